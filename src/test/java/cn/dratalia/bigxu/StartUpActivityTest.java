package cn.dratalia.bigxu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import cn.dratalia.setting.Setting;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import server.Backend;

/** The 皕需/支持/设置 hub that Home's explore tiles open. */
public class StartUpActivityTest extends StartTestBase {

    static StartUpActivity startUp(int tab) {
        return launch(StartUpActivity.class, new Intent().putExtra("tab", tab));
    }

    @Test
    public void about_updateCheck_feedback_contact_support_pages() {
        StartUpActivity activity = startUp(0);
        assertEquals("皕需", text(activity, R.id.startup_activity_name));
        tap(activity, R.id.startup_fragment_version_outline, "V" + Setting.getVersionName() + "已是最新版本，无需升级");
        Backend.latestVersion = Setting.getVersion() + 1;
        try {
            click(activity, R.id.startup_fragment_version_outline);
            StartUpActivity startUp = activity;
            waitUntil("the download", 5000, () -> shadowOf(startUp).peekNextStartedActivity() != null);
            assertTrue(nextStarted(activity).getDataString().endsWith("/files/bigxu_" + Backend.latestVersion + ".apk"));
        } finally {
            Backend.latestVersion = 1;
        }
        click(activity, R.id.startup_fragment_feedback_outline);
        assertEquals(4, next(activity, SettingActivity.class).getIntExtra("tab", 0));
        click(activity, R.id.startup_fragment_contactus_outline);
        assertEquals(Intent.ACTION_DIAL, nextStarted(activity).getAction());

        activity = startUp(1);
        assertEquals("支持", text(activity, R.id.startup_activity_name));
        click(activity, R.id.support_fragment_term);
        Intent term = next(activity, WebViewerActivity.class);
        WebView page = (WebView) launch(WebViewerActivity.class, term).findViewById(R.id.webviewer_activity_webview);
        assertEquals(term.getStringExtra("url"), shadowOf(page).getLastLoadedUrl());
        assertTrue(term.getStringExtra("url").endsWith("s=term"));
        click(activity, R.id.support_fragment_feature);
        assertTrue(next(activity, WebViewerActivity.class).getStringExtra("url").endsWith("s=feature"));
    }

    @Test
    public void settings_account_alerts_rows_cache_signOut() throws Exception {
        int hid = newUser("小明", "13800000051");
        bindIMService();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.pause();
        StartUpActivity activity = startUp(2);
        assertEquals(hid + " 13800000051 未绑定", text(activity, R.id.setting_fragment_id) + " "
                + text(activity, R.id.setting_fragment_mobile) + " " + text(activity, R.id.setting_fragment_email));
        tap(activity, R.id.setting_fragment_notification, "可以通过长按主面板提醒图标切换提醒模式");
        assertFalse(Setting.getNotification(hid));
        int[] rows = {R.id.setting_fragment_info_outline, R.id.setting_fragment_passwd_outline, R.id.setting_fragment_mobile_outline, R.id.setting_fragment_email_outline};
        for (int tab = 0; tab < rows.length; tab++) {
            click(activity, rows[tab]);
            assertEquals(tab, next(activity, SettingActivity.class).getIntExtra("tab", -1));
        }
        // back from a mobile change (SettingActivity sets the account's new tel), the row shows it
        Setting.userAccount.tel = "13900000051";
        shadowOf(activity).receiveResult(new Intent(activity, SettingActivity.class).putExtra("tab", 2), android.app.Activity.RESULT_OK, null);
        idle(100);
        assertEquals("13900000051", text(activity, R.id.setting_fragment_mobile));
        click(activity, R.id.setting_fragment_permission_outline);
        assertEquals(0, next(activity, PermissionActivity.class).getIntExtra("from", 0));
        tap(activity, R.id.setting_fragment_cache_outline, "再按一次清理皕需缓存");
        tap(activity, R.id.setting_fragment_cache_outline, "成功清理皕需缓存");

        tap(activity, R.id.setting_fragment_signout, "再按一次注销皕需");
        click(activity, R.id.setting_fragment_signout);
        waitUntil("the sign-out", 5000, activity::isFinishing);
        assertEquals(0, Setting.getHid());
        // back on Home, the signed-out user is sent to sign in
        home.resume();
        next(home.get(), SigninActivity.class);
    }
}
