package cn.dratalia.bigxu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dratalia.base.HomePage;
import cn.dratalia.data.DBIMMessage;
import cn.dratalia.data.DBUserAvatar;
import cn.dratalia.setting.Setting;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** A new user's first profile: avatar, birthday, gender, city and hometown, then the permission guide and Home. */
public class InitUserInfoActivityTest extends StartTestBase {

    /** Taps the picker's cells by name, level by level. */
    static void pick(String... names) {
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.infosettinglocation_layer_citys);
        for (String name : names) {
            for (int i = 0; ; i++) {
                TextView cell = grid.getAdapter().getView(i, null, grid).findViewById(R.id.locationsettingcityitem_layer_city);
                if (cell.getText().toString().equals(name)) { cell.performClick(); break; }
            }
        }
    }

    @Test
    public void newUser_avatar_birthday_gender_city_hometown_save_permission_home() throws Exception {
        route();
        int hid = signUp("小明", "13800000031", "secret123");
        signIn(hid, "secret123");
        // Home sends a user with no gender or birthday here
        next(launch(HomeActivity.class, new Intent()), InitUserInfoActivity.class);
        Activity activity = launch(InitUserInfoActivity.class, new Intent());
        assertEquals("小明", text(activity, R.id.inituserinfo_fragment_name));

        click(activity, R.id.signin_activity_avatar);
        Intent selector = next(activity, ProfilePhotoSelectorActivity.class);
        File photo = new File(app.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(selector, Activity.RESULT_OK, new Intent().putExtra("path", photo.getPath()));
        toast("头像设置成功");
        assertEquals(Setting.avatar.primid, new DBUserAvatar(Setting.getDB(app)).getInfoArrByPrimid(Setting.userAccount.avatar).primid);

        tap(activity, R.id.inituserinfo_fragment_savebtn, "请设置生日");
        click(activity, R.id.inituserinfo_fragment_birthdayoutline);
        ((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.settingdatepicker_layer_datetime)).updateDate(1990, 0, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.settingdatepicker_layer_okbtn).performClick();
        assertEquals("1990-01-02", text(activity, R.id.inituserinfo_fragment_birthday));
        tap(activity, R.id.inituserinfo_fragment_savebtn, "请设置现居");
        click(activity, R.id.inituserinfo_fragment_liveoutline);
        pick("上海", "上海市", "浦东新区");
        assertEquals("上海上海市浦东新区", text(activity, R.id.inituserinfo_fragment_live));
        tap(activity, R.id.inituserinfo_fragment_savebtn, "请设置家乡");
        click(activity, R.id.inituserinfo_fragment_hometownoutline);
        pick("广东", "广州市", "天河区");
        // the toggle reads what is saved: gender 1 (女) until tapped, then 2 (男)
        assertEquals("女", text(activity, R.id.inituserinfo_fragment_gender));
        click(activity, R.id.inituserinfo_fragment_gender);
        assertEquals("男", text(activity, R.id.inituserinfo_fragment_gender));
        click(activity, R.id.inituserinfo_fragment_savebtn);
        Intent permission = next(activity, PermissionActivity.class);
        JSONObject info = new JSONObject(new HomePage().getUserInfo()).getJSONObject("userinfo");
        assertEquals("2 1990-01-02 1978 401", info.getInt("gender") + " " + info.getString("birthday") + " " + info.getInt("city") + " " + info.getInt("hometown"));
        assertEquals(2, Setting.userInfo.gender);

        // the permission guide: the app's system settings, then 完成 opens Home
        activity = launch(PermissionActivity.class, permission);
        assertEquals("完成", text(activity, R.id.permission_activity_okbtn));
        click(activity, R.id.permission_activity_settingbtn);
        Intent settings = nextStarted(activity);
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS package:cn.dratalia.bigxu", settings.getAction() + " " + settings.getData());
        click(activity, R.id.permission_activity_okbtn);
        next(activity, HomeActivity.class);

        // Home's conversations: the welcome message from the official account
        assertEquals(1, new DBIMMessage(Setting.getDB(app)).getDialogNums(Setting.imUser.userid, 1));
        bindIMService();
        HomeActivity home = launch(HomeActivity.class, new Intent());
        ListView list = (ListView) home.findViewById(R.id.message_fragment_list);
        assertEquals(1, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("瘾需", ((TextView) row.findViewById(R.id.feeds_layout_name)).getText().toString());
        row.performClick();
        assertEquals("bigxu_im_10000_3_333333", next(home, ChatActivity.class).getStringExtra("imuserid"));
    }

    @Test
    public void signOut_tapTwice() throws Exception {
        signIn(signUp("小红", "13800000032", "secret123"), "secret123");
        Activity activity = launch(InitUserInfoActivity.class, new Intent());
        tap(activity, R.id.inituserinfo_fragment_signoutbtn, "再按一次注销皕需");
        assertTrue(Setting.getHid() > 0);
        click(activity, R.id.inituserinfo_fragment_signoutbtn);
        next(activity, SigninActivity.class);
        assertEquals(0, Setting.getHid());
        assertEquals(SigninActivity.class.getName(), route());
    }
}
