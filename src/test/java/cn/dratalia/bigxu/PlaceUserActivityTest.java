package cn.dratalia.bigxu;

import static cn.dratalia.bigxu.LocationSettingActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.dratalia.base.LocationPage;
import cn.dratalia.base.PlaceUserPage;
import cn.dratalia.data.DBLocation;
import cn.dratalia.data.Location;
import cn.dratalia.setting.Setting;
import cn.dratalia.sync.SyncPlaceUser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PlaceUserActivityTest extends AppTestBase {

    static ListView list(Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    /** The name on a row, and where tapping the row goes. */
    static String open(Activity activity, ListView list, int outline, int name) {
        android.view.View row = list.getAdapter().getView(0, null, list);
        row.findViewById(outline).performClick();
        Intent profile = nextStarted(activity);
        return ((TextView) row.findViewById(name)).getText().toString() + " " + profile.getComponent().getShortClassName() + " " + profile.getIntExtra("id", 0);
    }

    /** The users' locations near a point, as the 位置 tab's sync asks for them with the avatar filter given. */
    int located(int isavatar) throws Exception {
        CountDownLatch synced = new CountDownLatch(1);
        List<Location> found = new ArrayList<>();
        SyncPlaceUser sync = new SyncPlaceUser();
        sync.setOnSyncLocationUsersCallBack((result, locations) -> { found.addAll(locations); synced.countDown(); });
        sync.syncLocationUserList(isavatar, 31.2397, 121.4998, 0, 2000, 0, 0, 20, app);
        synced.await();
        return found.size();
    }

    @Test
    public void theAvatarFilterLeavesOutLocatedUsersWithoutAnAvatar() throws Exception {
        newUser("小红", "13800000002");
        new LocationPage().newLocation(0, "附近", "", 31.2397, 121.4998, 1000, 1, "上海市", "上海市", "浦东新区", 0, 1, "", "");
        newUser("小明", "13800000001");
        assertEquals(1, located(0));
        assertEquals(0, located(1));
    }

    @Test
    public void usersNearThePlace_tabs_radius_profile() throws Exception {
        int her = newUser("小红", "13800000002");
        int lujiazui = PrivacyActivityTest.place("陆家嘴", 31.2397, 121.4998, 4);
        new PlaceUserPage().getPlaceUserList(0, lujiazui, 31.2397, 121.4998, 2000, 0, "", "", 0, 20);
        new LocationPage().newLocation(0, "附近", "", 31.2397, 121.4998, 1000, 1, "上海市", "上海市", "浦东新区", 0, 1, "", "");
        int me = newUser("小明", "13800000001");
        new LocationPage().newLocation(0, "人民广场", "", 31.2304, 121.4737, 5000, 0, "上海市", "上海市", "黄浦区", 1, 11, "", "");
        signIn(me, "secret123");
        Setting.location = new DBLocation(Setting.getDB(app)).getDefaultLocationInfoArr(me); // as HomeActivity does at start

        PlaceUserActivity activity = launch(PlaceUserActivity.class, new Intent());
        assertEquals("上海市 · 人民广场", text(activity, R.id.placeuser_activity_name));
        ListView latest = list(activity, R.id.placeuser_fragment_userlist);
        waitUntil("the users at the place", 10000, () -> latest.getAdapter().getCount() == 1);
        assertEquals("小红 .ProfileActivity " + her, open(activity, latest, R.id.placeuser_layout_outline, R.id.placeuser_layout_name));

        click(activity, R.id.placeuser_activity_location);
        ListView located = list(activity, R.id.placeuserplace_fragment_userlist);
        waitUntil("the users' locations", 10000, () -> located.getAdapter().getCount() == 1);
        assertEquals("小红 .ProfileActivity " + her, open(activity, located, R.id.placelocationuser_layout_outline, R.id.placelocationuser_layout_name));

        // the 位置 tab's sync stores the accounts again and again while the 最新 list reloads (as its own sync's answer
        // makes it): no reload finds her account missing
        PlaceUserActivity.PlaceholderFragment fragment = null;
        for (Object f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof PlaceUserActivity.PlaceholderFragment) fragment = (PlaceUserActivity.PlaceholderFragment) f;
        AtomicBoolean reading = new AtomicBoolean(true);
        Thread syncs = new Thread(() -> {
            for (int i = 0; i < 100 && reading.get(); i++) {
                CountDownLatch synced = new CountDownLatch(1);
                SyncPlaceUser sync = new SyncPlaceUser();
                sync.setOnSyncLocationUsersCallBack((result, locations) -> synced.countDown());
                sync.syncLocationUserList(PlaceUserActivity.mobileLocationUserSetting.isavatar, PlaceUserActivity.location.latitude,
                        PlaceUserActivity.location.longitude, PlaceUserActivity.mobileLocationUserSetting.gender, PlaceUserActivity.location.radius, 0, 0, 100, app);
                try { synced.await(); } catch (InterruptedException e) { return; }
            }
        });
        syncs.start();
        try {
            while (syncs.isAlive()) {
                fragment.loadListHandler.obtainMessage(1, 0).sendToTarget();
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(1, latest.getAdapter().getCount());
                assertEquals("小红", ((TextView) latest.getAdapter().getView(0, null, latest).findViewById(R.id.placeuser_layout_name)).getText().toString());
            }
        } finally {
            reading.set(false);
            syncs.join();
        }

        click(activity, R.id.placeuser_activity_radius);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.placeuserradius_layer_seekbar)).setProgress(40);
        assertEquals("100米", ((TextView) dialog.findViewById(R.id.placeuserradius_layer_radius)).getText().toString());
        dialog.findViewById(R.id.placeuserradius_layer_btn).performClick();
        idle(500);
        assertEquals("100米", text(activity, R.id.placeuser_activity_radius));
        waitUntil("nobody within 100 m", 10000, () -> latest.getAdapter().getCount() == 0 && located.getAdapter().getCount() == 0);

        click(activity, R.id.placeuser_activity_setting);
        click(activity, R.id.placeuser_activity_setting);
        waitUntil("clearing the active state", 10000, activity::isFinishing);
    }
}
