package cn.dratalia.bigxu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;

import cn.dratalia.base.HomePage;
import cn.dratalia.data.DBUserAccount;
import cn.dratalia.data.DBUserInfo;
import cn.dratalia.setting.Setting;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Backend;

public class SettingActivityTest extends AppTestBase {

    /** A new user from the launcher: Welcome imports the city list and routes to Home. */
    static void startFromLauncher() {
        Activity welcome = launch(WelcomeActivity.class, new Intent());
        waitUntil("the launcher's route", 5000, () -> shadowOf(welcome).peekNextStartedActivity() != null);
    }

    static SettingActivity settings(int tab) {
        return launch(SettingActivity.class, new Intent().putExtra("tab", tab));
    }


    static JSONObject server(String key) throws Exception {
        return new JSONObject(new HomePage().getUserInfo()).getJSONObject(key);
    }

    /** Taps the city picker's cells by name, level by level. */
    static void pick(String... names) {
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.infosettinglocation_layer_citys);
        for (String name : names) {
            for (int i = 0; ; i++) {
                android.widget.TextView cell = (android.widget.TextView) grid.getAdapter().getView(i, null, grid)
                        .findViewById(R.id.locationsettingcityitem_layer_city);
                if (cell.getText().toString().equals(name)) { cell.performClick(); break; }
            }
        }
    }

    @Test
    public void infoTab_name_signature_birthday_gender_city_hometown() throws Exception {
        int hid = newUser("小明", "13800000001");
        startFromLauncher();
        SettingActivity settings = settings(0);

        click(settings, R.id.infosetting_fragment_nameoutline);
        Intent next = nextStarted(settings);
        assertEquals(InfoSettingNameActivity.class.getName(), next.getComponent().getClassName());
        Activity name = launch(InfoSettingNameActivity.class, next);
        type(name, R.id.infosettingname_fragment_name, "");
        click(name, R.id.infosettingname_fragment_namebtn);
        assertEquals("请填写合法的姓名", ShadowToast.getTextOfLatestToast());
        type(name, R.id.infosettingname_fragment_name, "小红");
        click(name, R.id.infosettingname_fragment_namebtn);
        toast("成功更新姓名");
        assertTrue(name.isFinishing());
        assertEquals("小红", new DBUserAccount(Setting.getDB(app)).getInfoArrByPrimid(hid).username);

        click(settings, R.id.infosetting_fragment_descriptionoutline);
        Activity description = launch(InfoSettingDescriptionActivity.class, nextStarted(settings));
        type(description, R.id.infosettingdescription_fragment_description, "你好世界");
        assertEquals("46", ((android.widget.TextView) description.findViewById(R.id.infosettingdescription_fragment_leftnums)).getText().toString());
        click(description, R.id.infosettingdescription_fragment_descriptionbtn);
        toast("成功更新签名");
        assertEquals("你好世界", new DBUserInfo(Setting.getDB(app)).getInfoByUserPrimid(hid).description);

        click(settings, R.id.infosetting_fragment_birthdayoutline);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.settingdatepicker_layer_datetime)).updateDate(1991, 2, 7);
        dialog.findViewById(R.id.settingdatepicker_layer_okbtn).performClick();
        toast("成功更新个人资料");

        click(settings, R.id.infosetting_fragment_gender);
        idle(300);
        click(settings, R.id.infosetting_fragment_liveoutline);
        pick("广东", "深圳市", "南山区");
        idle(300);
        click(settings, R.id.infosetting_fragment_hometownoutline);
        pick("浙江", "杭州市", "西湖区");
        assertEquals("浙江杭州市西湖区", ((android.widget.TextView) settings.findViewById(R.id.infosetting_fragment_hometown)).getText().toString());
        waitUntil("the hometown on the server", 10000, () -> {
            try {
                return server("userinfo").getInt("hometown") == 501;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        JSONObject info = server("userinfo");
        assertEquals("小红", server("account").getString("username"));
        assertEquals("你好世界", info.getString("description"));
        assertEquals("1991-03-07", info.getString("birthday"));
        assertEquals(2, info.getInt("gender"));
        assertEquals(411, info.getInt("city"));
        idle(500);
        cn.dratalia.data.UserInfo stored = new DBUserInfo(Setting.getDB(app)).getInfoByUserPrimid(hid);
        assertEquals("1991-03-07 2 411 501", stored.birthday + " " + stored.gender + " " + stored.city + " " + stored.hometown);
    }

    @Test
    public void passwordTab_wrongOldPasswordRefused() throws Exception {
        int hid = newUser("小明", "13800000001");
        SettingActivity settings = settings(1);
        type(settings, R.id.settingpasswd_fragment_oldpasswd, "wrong12");
        type(settings, R.id.settingpasswd_fragment_passwd, "newpass1");
        type(settings, R.id.settingpasswd_fragment_confirmpasswd, "newpass2");
        click(settings, R.id.settingemail_fragment_okbtn);
        assertEquals("新的密码与确认密码不一致", ShadowToast.getTextOfLatestToast());
        type(settings, R.id.settingpasswd_fragment_confirmpasswd, "newpass1");
        click(settings, R.id.settingemail_fragment_okbtn);
        toast("密码设置失败，原密码错误");
        type(settings, R.id.settingpasswd_fragment_oldpasswd, "secret123");
        click(settings, R.id.settingemail_fragment_okbtn);
        toast("密码设置成功");
        assertTrue(settings.isFinishing());
        assertEquals(1, new JSONObject(new cn.dratalia.base.IndexPage().signin(String.valueOf(hid), "newpass1")).getInt("result"));
    }

    @Test
    public void mobileTab_codeCountdownAndNewMobile() throws Exception {
        signUp("别人", "13800000009", "secret123");
        int hid = newUser("小明", "13800000001");
        SettingActivity settings = settings(2);
        Button send = (Button) settings.findViewById(R.id.settinggmobile_fragment_sendbtn);
        type(settings, R.id.settingmobile_fragment_newmobile, "1380000");
        send.performClick();
        assertEquals("请填写合法的手机号码", ShadowToast.getTextOfLatestToast());
        type(settings, R.id.settingmobile_fragment_newmobile, "13800000009");
        send.performClick();
        toast("该手机号码已绑定");
        type(settings, R.id.settingmobile_fragment_newmobile, "13900000002");
        send.performClick();
        toast("验证码已发出，可能需要等待1分钟");
        waitUntil("the countdown", 5000, () -> send.getText().toString().equals("58秒"));
        assertFalse(send.isEnabled());
        type(settings, R.id.settingmobile_fragment_hsmscaptcha, "0000");
        click(settings, R.id.settingmobile_fragment_okbtn);
        toast("设置失败，验证码错误");
        assertTrue(settings.findViewById(R.id.settingmobile_fragment_okbtn).isEnabled());
        type(settings, R.id.settingmobile_fragment_hsmscaptcha, Backend.captcha("13900000002"));
        click(settings, R.id.settingmobile_fragment_okbtn);
        toast("成功更新绑定手机号码");
        assertEquals("13900000002", new DBUserAccount(Setting.getDB(app)).getInfoArrByPrimid(hid).tel);
        assertEquals("13900000002", server("account").getString("tel"));
    }

    @Test
    public void emailAndFeedbackTabs() throws Exception {
        signIn(signUp("别人", "13800000009", "secret123"), "secret123");
        new cn.dratalia.base.SettingPage().updateEmail("taken@example.com");
        int hid = newUser("小明", "13800000001");
        SettingActivity settings = settings(3);
        type(settings, R.id.settingemail_fragment_newemail, "xiaoming");
        click(settings, R.id.settingemail_fragment_okbtn);
        assertEquals("请填写合法的邮箱地址", ShadowToast.getTextOfLatestToast());
        type(settings, R.id.settingemail_fragment_newemail, "taken@example.com");
        click(settings, R.id.settingemail_fragment_okbtn);
        toast("发送失败，该邮箱已经被占用");
        type(settings, R.id.settingemail_fragment_newemail, "ming@example.com");
        click(settings, R.id.settingemail_fragment_okbtn);
        toast("发送成功，请通过邮件激活该邮箱");
        assertEquals("待激活邮箱：ming@example.com", ((android.widget.TextView) settings.findViewById(R.id.setting_activity_description)).getText().toString());
        cn.dratalia.data.UserAccount account = new DBUserAccount(Setting.getDB(app)).getInfoArrByPrimid(hid);
        assertEquals("ming@example.com -1", account.userid + " " + account.active);
        assertEquals("ming@example.com", server("account").getString("userid"));

        settings = settings(4);
        click(settings, R.id.feedback_fragment_btn);
        assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());
        type(settings, R.id.feedback_fragment_content, "地图打不开");
        click(settings, R.id.feedback_fragment_btn);
        toast("我们已收到你的意见反馈");
        assertTrue(settings.isFinishing());
    }
}
