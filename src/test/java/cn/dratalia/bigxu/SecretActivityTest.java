package cn.dratalia.bigxu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.dratalia.base.SecretPage;
import cn.dratalia.data.DBMobileNofitication;
import cn.dratalia.data.DBSecretDescriptionUser;
import cn.dratalia.data.SecretDescription;
import cn.dratalia.setting.Setting;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** SecretActivity (私语): the place list, the actions on a secret and their 24-hour locks, row taps, private chats, compose, the alert. */
public class SecretActivityTest extends AppTestBase {
    private ActivityController<SecretActivity> controller;
    private SecretActivity secret;

    @Before
    public void resetScreen() {
        SecretActivity.scope = 3;
        SecretActivity.setLocationType = 2;
    }

    @After
    public void closeScreen() {
        if (controller != null) controller.pause().stop().destroy();
        controller = null;
    }

    /** A secret posted through SecretPage by the signed-in user; returns its primid. */
    private static int post(String text, double latitude, double longitude) throws Exception {
        String reply = new SecretPage().updateDescription(text, 2, 0, 0, latitude, longitude, 1000, latitude, longitude, "上海", "上海市", "浦东新区");
        return new JSONObject(reply).getJSONObject("data").getInt("primid");
    }

    private void start(Intent intent) {
        bindIMService();
        controller = Robolectric.buildActivity(SecretActivity.class, intent).setup();
        secret = controller.get();
    }

    private void open(Intent intent) {
        start(intent);
        settle();
    }

    /** Waits for the list sync the screen started (its progress bar). */
    private void settle() {
        idle(200);
        waitUntil("the list sync", 15000, () -> secret.findViewById(R.id.secret_activity_progress).getVisibility() != View.VISIBLE);
    }

    private String text(int id) {
        return ((TextView) secret.findViewById(id)).getText().toString();
    }

    private ExpandableListView list() {
        return (ExpandableListView) secret.findViewById(R.id.secretplace_fragment_list);
    }

    private List<String> contents() {
        List<String> contents = new ArrayList<String>();
        for (int i = 0; i < list().getExpandableListAdapter().getGroupCount(); i++)
            contents.add(((SecretDescription) list().getExpandableListAdapter().getGroup(i)).content);
        return contents;
    }

    /** The row of the secret with this text, as the list draws it (null if not listed). */
    private View row(String content) {
        int i = contents().indexOf(content);
        return i < 0 ? null : list().getExpandableListAdapter().getGroupView(i, false, null, list());
    }

    private String likes(String content) {
        TextView likes = (TextView) row(content).findViewById(R.id.secretdescription_layout_likes);
        return likes.getVisibility() == View.VISIBLE ? likes.getText().toString() : "";
    }

    private TextView comment(String content, int i) {
        ListView comments = (ListView) row(content).findViewById(R.id.secretdescription_layout_comments);
        return (TextView) comments.getAdapter().getView(i, null, comments).findViewById(R.id.sharecomments_layout_content);
    }

    /** Runs the action and returns the toast it ends with. */
    private static String toast(Runnable action) {
        ShadowToast.reset();
        action.run();
        waitUntil("a toast", 15000, () -> ShadowToast.shownToastCount() > 0);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Picks an entry of the row's more dialog (赞, 曝光, 评论, 删除). */
    private String more(String content, int option) {
        return toast(() -> {
            row(content).findViewById(R.id.secretdescription_layout_more).performClick();
            ShadowDialog.getLatestDialog().findViewById(option).performClick();
        });
    }

    private String send(String comment) {
        ((TextView) secret.findViewById(R.id.secretplace_fragment_content)).setText(comment);
        return toast(() -> secret.findViewById(R.id.secretplace_fragment_send).performClick());
    }

    private Intent tapRow(String content) {
        list().performItemClick(row(content), contents().indexOf(content), 0);
        return nextStarted(secret);
    }

    private static String target(Intent intent) {
        return intent.getComponent().getShortClassName().substring(1) + " " + intent.getIntExtra("id", 0) + " " + intent.getIntExtra("sdid", 0);
    }

    private void back() {
        secret.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        secret.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(50);
    }

    /** From Home's 私语 tile: all secrets, then those near the live place (附近, 5 km), a wider radius, newer ones on return. */
    @Test
    public void placeList_byPlaceAndRadius_newerOnReturn() throws Exception {
        int bob = newUser("Bob", "13800000061");
        post("远处的私语", 31.29, 121.54);
        post("附近的私语", 31.221, 121.54);
        int amy = newUser("Amy", "13800000062");
        setPosition(31.22, 121.54);
        bindIMService();
        HomeActivity home = launch(HomeActivity.class, new Intent());
        waitUntil("the nearby location", 15000, () -> "附近".equals(Setting.location.name));
        click(home, R.id.home_activity_bigxu);
        click(home, R.id.explore_fragment_secret);
        open(nextStarted(home));
        assertEquals("全部私语", text(R.id.secret_activity_name));
        assertEquals(2, contents().size());

        click(secret, R.id.secret_activity_logo);
        ListView places = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.placeshare_layer_locationlist);
        places.getAdapter().getView(1, null, places).findViewById(R.id.placeuserlocation_layout_outline).performClick();
        settle();
        assertEquals(" · 附近 5公里", text(R.id.secret_activity_name) + " " + text(R.id.secret_activity_radius));
        assertEquals("[附近的私语]", contents().toString());

        click(secret, R.id.secret_activity_radius);
        Dialog radius = ShadowDialog.getLatestDialog();
        ((SeekBar) radius.findViewById(R.id.placeuserradius_layer_seekbar)).setProgress(10000);
        radius.findViewById(R.id.placeuserradius_layer_btn).performClick();
        settle();
        assertEquals("10公里", text(R.id.secret_activity_radius));
        assertTrue(contents().contains("远处的私语"));

        signIn(bob, "secret123");
        post("新的私语", 31.2201, 121.54);
        signIn(amy, "secret123");
        controller.pause().resume();
        settle();
        assertEquals("新的私语", contents().get(0));
        assertEquals(3, contents().size());
    }

    /** Scrolling to the end of the list brings the secrets older than the first page of 100. */
    @Test
    public void placeList_paging() throws Exception {
        newUser("Bob", "13800000063");
        post("最早的私语", 30.0, 120.0);
        Thread.sleep(1100);
        for (int i = 0; i < 100; i++) post("私语" + i, 30.0, 120.0);
        newUser("Amy", "13800000064");
        open(new Intent());
        assertEquals(100, contents().size());
        assertFalse(contents().contains("最早的私语"));
        for (int i = 0; i < 3 && contents().size() == 100; i++) {
            list().setSelection(list().getCount() - 1);
            shadowOf(list()).populateItems();
            comeToRest(list());
            settle();
        }
        assertEquals(101, contents().size());
        assertTrue(contents().contains("最早的私语"));
    }

    /** Like, expose (locked for 24 hours), comment, delete an own comment, reply, delete own secrets. */
    @Test
    public void actions_and24HourLocks() throws Exception {
        int bob = newUser("Bob", "13800000065");
        int bobs = post("Bob的私语", 30.0, 120.0);
        post("没参与的私语", 30.0, 120.0);
        int amy = newUser("Amy", "13800000066");
        post("要删的私语", 30.0, 120.0);
        int mine = post("Amy的私语", 30.0, 120.0);
        signIn(bob, "secret123");
        new SecretPage().comment(mine, 0, 30, 120, 1000, "", "", "", 30, 120, "Bob说", 0, amy);
        signIn(amy, "secret123");
        open(new Intent());

        assertEquals("赞", more("Bob的私语", R.id.secretdescription_dialog_likeoutline));
        assertEquals("1赞[我]", likes("Bob的私语"));
        assertEquals(1, new DBSecretDescriptionUser(Setting.getDB(app)).isLike(amy, bobs));

        row("Bob的私语").findViewById(R.id.secretdescription_layout_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.secretdescription_dialog_commentoutline).performClick();
        assertEquals(View.VISIBLE, secret.findViewById(R.id.secretplace_fragment_comment_outline).getVisibility());
        assertEquals("评论成功", send("你好"));
        TextView own = comment("Bob的私语", 0);
        assertEquals("路人1 : 你好", own.getText().toString());
        assertEquals("再按一次删除该评论", toast(own::performClick));
        assertEquals("成功删除私语评论", toast(own::performClick));
        assertEquals("1赞[我]", likes("Bob的私语"));

        // an exposure locks the secret for 24 hours: no taking it back, no deleting its comments
        assertEquals("曝光", more("Bob的私语", R.id.secretdescription_dialog_exposureoutline));
        assertEquals("1赞[我]1曝光[我]", likes("Bob的私语"));
        assertEquals("私语曝光24小时内不能删除、取消", more("Bob的私语", R.id.secretdescription_dialog_exposureoutline));
        row("Bob的私语").findViewById(R.id.secretdescription_layout_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.secretdescription_dialog_commentoutline).performClick();
        assertEquals("评论成功", send("再见"));
        TextView locked = comment("Bob的私语", 0);
        toast(locked::performClick);
        assertEquals("私语曝光24小时内不能删除评论", toast(locked::performClick));

        // Bob's comment on Amy's secret: reply to it
        comment("Amy的私语", 0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sharecommentoption_layer_reply).performClick();
        assertEquals("回复 : 路人1", ((TextView) secret.findViewById(R.id.secretplace_fragment_content)).getHint().toString());
        assertEquals("评论成功", send("谢谢"));
        assertEquals("楼主 : 谢谢", comment("Amy的私语", 0).getText().toString());
        JSONObject reply = new JSONObject(new SecretPage().getCommentListBySecretId(mine, amy, "", "", 0, 10)).getJSONArray("comment").getJSONObject(0);
        assertEquals("谢谢 " + bob, reply.getString("content") + " " + reply.getInt("atuserprimid"));

        assertEquals("成功删除", more("要删的私语", R.id.secretdescription_dialog_delete));
        assertFalse(contents().contains("要删的私语"));
        assertEquals("曝光", more("Amy的私语", R.id.secretdescription_dialog_exposureoutline));
        assertEquals("私语曝光24小时内不能删除、取消", more("Amy的私语", R.id.secretdescription_dialog_delete));
        assertTrue(contents().contains("Amy的私语"));

        // 参与私语: the secrets Amy took part in
        click(secret, R.id.secret_activity_logo);
        ShadowDialog.getLatestDialog().findViewById(R.id.layersecretlocationlistheader_layer_outline).performClick();
        settle();
        assertEquals("参与私语", text(R.id.secret_activity_name));
        assertTrue(contents().contains("Bob的私语") && contents().contains("Amy的私语"));
        assertFalse(contents().contains("没参与的私语"));
    }

    /** Row taps: another's secret opens the secret chat, an exposed one the profile, an own one its detail; the avatar the anonymous profile. */
    @Test
    public void rowTaps_andAnonymousProfile() throws Exception {
        int bob = newUser("Bob", "13800000067");
        int hidden = post("匿名的私语", 30.0, 120.0);
        int shown = post("曝光的私语", 30.0, 120.0);
        new SecretPage().exposure(shown, 0, 30, 120, "", "", "", 30, 120, bob);
        newUser("Amy", "13800000068");
        int mine = post("我的私语", 30.0, 120.0);
        open(new Intent());
        assertEquals("SecretChatActivity " + bob + " " + hidden, target(tapRow("匿名的私语")));
        assertEquals("ProfileActivity " + bob + " 0", target(tapRow("曝光的私语")));
        assertEquals("SecretDetailActivity " + mine + " 0", target(tapRow("我的私语")));
        assertEquals("楼主", ((TextView) row("匿名的私语").findViewById(R.id.secretdescription_layout_name)).getText().toString());
        assertEquals("Bob", ((TextView) row("曝光的私语").findViewById(R.id.secretdescription_layout_name)).getText().toString());

        row("匿名的私语").findViewById(R.id.secretdescription_layout_avatar).performClick();
        Intent profile = nextStarted(secret);
        assertEquals("SecretUserInfoActivity " + bob + " 0", target(profile));
        Activity info = launch(SecretUserInfoActivity.class, profile);
        assertEquals("女,36", ((TextView) info.findViewById(R.id.secretuserinfo_activity_genderage)).getText().toString());
    }

    /** The private-chat tab lists the secret's dialog under the other side's alias; a tap opens the secret chat. */
    @Test
    public void chatList_opensSecretChat() throws Exception {
        int bob = newUser("Bob", "13800000069");
        int secretId = post("Bob的私语", 30.0, 120.0);
        newUser("Amy", "13800000070");
        new SecretPage().newDialogBySecretDescrition(secretId, bob, Setting.userAccount.hid);
        open(new Intent());
        click(secret, R.id.secret_activity_chat);
        assertEquals("私聊24小时不联系将失联", text(R.id.secret_activity_name));
        ListView dialogs = (ListView) secret.findViewById(R.id.secretchatlist_fragment_userlist);
        assertEquals(1, dialogs.getAdapter().getCount());
        View dialog = dialogs.getAdapter().getView(0, null, dialogs);
        assertEquals("楼主", ((TextView) dialog.findViewById(R.id.secretdialoglist_layout_name)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.secretdialoglist_layout_time)).getText().toString().endsWith("失联"));
        dialog.findViewById(R.id.secretdialoglist_layout_outline).performClick();
        assertEquals("SecretChatActivity " + bob + " " + secretId, target(nextStarted(secret)));
    }

    /** Compose: the 300-character counter and limit, an emotion, two photos, send; a draft asks before leaving. */
    @Test
    public void compose_send_andDraftGuard() throws Exception {
        newUser("Amy", "13800000071");
        open(new Intent());
        waitUntil("the alert hides", 5000, () -> secret.findViewById(R.id.secret_activity_alert_outline).getVisibility() != View.VISIBLE);
        click(secret, R.id.secret_activity_new);
        assertEquals("随机发送到某个热点", text(R.id.secret_activity_name));
        EditText content = (EditText) secret.findViewById(R.id.secretsetting_fragment_description);
        content.setText(new String(new char[301]).replace('\0', '字'));
        assertEquals("超出1字", text(R.id.secretsetting_fragment_leftnums));
        assertEquals("超出1字,不能说:-(", toast(() -> secret.findViewById(R.id.share_fragment_okbtn).performClick()));

        content.setText("我的秘密");
        content.setSelection(4);
        click(secret, R.id.secretsetting_fragment_emotionbtn);
        GridView grid = (GridView) secret.findViewById(R.id.secretsetting_fragment_emotion_list);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.emotion_layout_photo).performClick();
        assertEquals("我的秘密[微笑]还能说292字", content.getText().toString() + text(R.id.secretsetting_fragment_leftnums));

        click(secret, R.id.secretsetting_fragment_photobtn);
        Intent pick = nextStarted(secret);
        assertEquals("PhotoSelectorActivity 0", pick.getComponent().getShortClassName().substring(1) + " " + pick.getIntExtra("nums", -1));
        StringBuilder paths = new StringBuilder();
        for (int i = 0; i < 2; i++) {
            File photo = new File(app.getCacheDir(), "photo" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            paths.append(i == 0 ? "" : ",").append(photo.getPath());
        }
        shadowOf(secret).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("paths", paths.toString()));
        assertEquals(2, ((GridView) secret.findViewById(R.id.secretsetting_fragment_photolist)).getAdapter().getCount());

        assertEquals("成功发布私语", toast(() -> secret.findViewById(R.id.share_fragment_okbtn).performClick()));
        Intent detail = nextStarted(secret);
        assertEquals("SecretDetailActivity", detail.getComponent().getShortClassName().substring(1));
        assertEquals("", content.getText().toString());
        waitUntil("the photo uploads", 10000, () -> {
            try {
                JSONObject list = new JSONObject(new SecretPage().getSecretListByCreateTime(3, 0, 0, 0, 10, "", ""));
                return list.getJSONArray("photo").length() == 2;
            } catch (Exception e) {
                return false;
            }
        });
        JSONObject sent = new JSONObject(new SecretPage().getSecretListByCreateTime(3, 0, 0, 0, 10, "", "")).getJSONArray("data").getJSONObject(0);
        assertEquals("我的秘密[微笑] 2 " + detail.getIntExtra("id", 0), sent.getString("content") + " " + sent.getInt("photonums") + " " + sent.getInt("primid"));

        content.setText("草稿");
        back();
        assertEquals(View.GONE, secret.findViewById(R.id.secretsetting_fragment_emotion_outline).getVisibility());
        back();
        assertEquals("再按一次，将放弃并退出编辑", ShadowToast.getTextOfLatestToast());
        assertFalse(secret.isFinishing());
        back();
        assertTrue(secret.isFinishing());
    }

    /** The location alert hides itself after 3 s and shows again next time; OK (or back) hides it for good. */
    @Test
    public void locationAlert_dismissedAndRemembered() throws Exception {
        int amy = newUser("Amy", "13800000072");
        start(new Intent());
        View alert = secret.findViewById(R.id.secret_activity_alert_outline);
        assertEquals(View.VISIBLE, alert.getVisibility());
        waitUntil("the alert hides", 5000, () -> alert.getVisibility() != View.VISIBLE);
        closeScreen();
        start(new Intent());
        assertEquals(View.VISIBLE, secret.findViewById(R.id.secret_activity_alert_outline).getVisibility());
        click(secret, R.id.secret_activity_okbtn);
        assertEquals(View.GONE, secret.findViewById(R.id.secret_activity_alert_outline).getVisibility());
        closeScreen();
        open(new Intent());
        idle(500);
        assertEquals(View.GONE, secret.findViewById(R.id.secret_activity_alert_outline).getVisibility());
        assertTrue(new DBMobileNofitication(Setting.getDB(app)).getNumsByName(amy, SecretActivity.alertNotificationString) >= 3);
    }
}
