package cn.dratalia.bigxu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.dratalia.base.FriendPage;
import cn.dratalia.base.HomePage;
import cn.dratalia.base.SharePage;
import cn.dratalia.data.DBLocation;
import cn.dratalia.data.DBShare;
import cn.dratalia.setting.Setting;
import cn.dratalia.sync.SyncFriend;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import server.Backend;

/** Home: its gate, the nearby location, the share sync, the tabs and their links, the bell, the new-version dialog. */
public class HomeActivityTest extends StartTestBase {

    @Test
    public void gate_signedOut_accountError() throws Exception {
        next(launch(HomeActivity.class, new Intent()), SigninActivity.class);
        signIn(signUp("小红", "13800000041", "secret123"), "secret123");
        Setting.userAccount.status = -100;
        next(launch(HomeActivity.class, new Intent()), AccountErrorActivity.class);
        Activity error = launch(AccountErrorActivity.class, new Intent());
        click(error, R.id.accounterror_activity_dial);
        Intent dial = nextStarted(error);
        assertEquals(Intent.ACTION_DIAL + " tel:0123456789", dial.getAction() + " " + dial.getData());
    }

    /** Home as a signed-in user sees it: a friend Bob, and a share another user posted. */
    @Test
    public void home_location_shareSync_tabs() throws Exception {
        int me = newUser("小明", "13800000042");
        int bob = signUp("Bob", "13800000043", "secret123");
        new FriendPage().request(me, "");
        new SharePage().newShare("你好", 0, 0, 31.2, 121.5, 5000, 31.2, 121.5, "上海", "上海市", "浦东新区", "", 0);
        signIn(me, "secret123");
        new FriendPage().request(bob, "");
        AtomicInteger synced = new AtomicInteger();
        SyncFriend syncFriend = new SyncFriend();
        syncFriend.setOnSynFriendCallBack((result, data) -> synced.set(result));
        syncFriend.syncFriend(me, "", "", 0, 100, app);
        waitUntil("the friend sync", 10000, () -> synced.get() != 0);
        setPosition(31.22, 121.54);
        bindIMService();
        HomeActivity home = launch(HomeActivity.class, new Intent());
        assertEquals("小明 " + me, text(home, R.id.home_activity_name) + " " + text(home, R.id.home_activity_id));
        assertEquals("cn.dratalia.sys.BigXuService", shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("cn.dratalia.xmpp.BigXuIMService", shadowOf(app).getNextStartedService().getComponent().getClassName());

        // the fix makes the live "附近" location, on the server and here
        waitUntil("the nearby location", 15000, () -> "附近".equals(Setting.location.name));
        JSONObject nearby = new JSONObject(new HomePage().getUserInfo()).getJSONArray("location").getJSONObject(0);
        assertEquals("附近 31.22 " + Setting.location.primid, nearby.getString("name") + " " + nearby.getDouble("latitude") + " " + nearby.getInt("primid"));
        assertEquals("附近", new DBLocation(Setting.getDB(app)).getInfoArrByPrimid(Setting.location.primid).name);

        // the share sync: Bob's share is stored and the explore badge shows
        waitUntil("the share sync", 10000, () -> !new DBShare(Setting.getDB(app)).getList(me, 0, 0, 10, 1).isEmpty());
        waitUntil("the explore badge", 5000, () -> home.findViewById(R.id.home_activity_bigxu_notification).getVisibility() == View.VISIBLE);

        // friends: Bob under B, the location header; the letter index
        click(home, R.id.home_activity_fans);
        ListView friends = (ListView) home.findViewById(R.id.friend_fragment_followlist);
        waitUntil("the friend list", 5000, () -> friends.getAdapter().getCount() == 3);
        View row = friends.getAdapter().getView(1, null, friends);
        assertEquals("B Bob", ((TextView) row.findViewById(R.id.followstorelist_layout_char)).getText() + " "
                + ((TextView) row.findViewById(R.id.followstorelist_layout_name)).getText());
        assertEquals("1位联系人", text(home, R.id.friendfooter_layout_friendnums));
        assertTrue(text(home, R.id.friendheader_layout_location).contains("附近"));
        ListView index = (ListView) home.findViewById(R.id.friend_fragment_index);
        index.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, index.getHeight() * 1.5f / 27, 0));
        assertEquals("B", text(home, R.id.friend_fragment_indexchar));
        row.findViewById(R.id.followstorelist_layout_outline).performClick();
        assertEquals(bob, next(home, ProfileActivity.class).getIntExtra("id", 0));

        // explore tiles
        click(home, R.id.home_activity_bigxu);
        assertEquals(View.GONE, home.findViewById(R.id.home_activity_bigxu_notification).getVisibility());
        int[] tiles = {R.id.explore_fragment_startup, R.id.explore_fragment_help, R.id.explore_fragment_setting, R.id.explore_fragment_cash,
                R.id.explore_fragment_together, R.id.explore_fragment_live, R.id.explore_fragment_secret};
        Class<?>[] screens = {StartUpActivity.class, StartUpActivity.class, StartUpActivity.class, PrivacyActivity.class,
                PlaceUserActivity.class, PlaceShareActivity.class, SecretActivity.class};
        int[] tabs = {0, 1, 2, 0, -1, -1, -1};
        for (int i = 0; i < tiles.length; i++) {
            click(home, tiles[i]);
            assertEquals(tabs[i], next(home, screens[i]).getIntExtra("tab", -1));
        }

        // header: the bell (long press toggles alerts), find, own profile
        assertTrue(Setting.getNotification(me));
        home.findViewById(R.id.home_activity_notify).performLongClick();
        toast("静音模式");
        assertFalse(Setting.getNotification(me));
        assertTrue(Setting.getNotification(me + 1)); // another account on the phone has its own setting,
        assertFalse(Setting.getNotification(me)); // and the mute is read back from this account's row
        home.findViewById(R.id.home_activity_notify).performLongClick();
        toast("提醒模式");
        assertTrue(Setting.getNotification(me));
        click(home, R.id.home_activity_notify);
        next(home, NotifyActivity.class);
        click(home, R.id.home_activity_find);
        assertEquals(2, next(home, RequestedActivity.class).getIntExtra("tab", 0));
        click(home, R.id.home_activity_avatar);
        assertEquals(-1, next(home, ProfileActivity.class).getIntExtra("id", -1));

        // a later fix more than 100 m away moves the same live location
        int nearbyId = Setting.location.primid;
        setPosition(31.25, 121.54);
        launch(HomeActivity.class, new Intent());
        waitUntil("the moved location", 15000, () -> Setting.location.latitude == 31.25);
        assertEquals(nearbyId, Setting.location.primid);
    }

    @Test
    public void newVersionDialog_download() throws Exception {
        newUser("小刚", "13800000044");
        Backend.latestVersion = Setting.getVersion() + 1;
        try {
            Setting.saveFoundNewVersion(Setting.getVersion() + 1);
            bindIMService();
            HomeActivity home = launch(HomeActivity.class, new Intent());
            ShadowDialog.getLatestDialog().findViewById(R.id.newversionhome_layer_download).performClick();
            waitUntil("the download", 10000, () -> shadowOf(home).peekNextStartedActivity() != null);
            Intent download = nextStarted(home);
            assertEquals(Intent.ACTION_VIEW, download.getAction());
            assertTrue(download.getDataString().endsWith("/files/bigxu_" + (Setting.getVersion() + 1) + ".apk"));
        } finally {
            Backend.latestVersion = 1;
        }
    }
}
