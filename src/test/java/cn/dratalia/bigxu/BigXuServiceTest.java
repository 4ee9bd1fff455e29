package cn.dratalia.bigxu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import cn.dratalia.base.FriendPage;
import cn.dratalia.base.SecretPage;
import cn.dratalia.base.SharePage;
import cn.dratalia.data.DBFriend;
import cn.dratalia.data.DBFriendRequest;
import cn.dratalia.data.DBIMUser;
import cn.dratalia.data.DBSecretDescription;
import cn.dratalia.data.DBShare;
import cn.dratalia.lib.Functions;
import cn.dratalia.setting.Setting;
import cn.dratalia.sync.SyncFriend;
import cn.dratalia.sys.BigXuService;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import server.Backend;

/** BigXuService's timed syncs and the badge counters they set; SyncFriend's answers to a request as ProfileActivity makes them. */
public class BigXuServiceTest extends FriendsTestBase {

    /** Makes the stand-in's rows of the named table look untouched for a day (their photos never came). */
    static void age(String table) throws Exception {
        Field db = Backend.class.getDeclaredField("d");
        db.setAccessible(true);
        Field rows = db.getType().getDeclaredField(table);
        rows.setAccessible(true);
        for (Object row : (List<?>) rows.get(db.get(null))) row.getClass().getField("updatetime").set(row, Functions.getDateTimeString(System.currentTimeMillis() - 86400000L, 0));
    }

    @Test
    public void startSyncsFriendsRequestsClockVersionCrashLogsAndFailedPosts() throws Exception {
        int carol = newUser("Carol", "13800000003"), dan = newUser("Dan", "13800000004");
        int bob = newUser("Bob", "13800000002"), alice = newUser("Alice", "13800000001");
        befriend(bob, alice);
        befriend(bob, dan);
        request(carol, alice);
        signIn(alice, PW);
        int share = new JSONObject(new SharePage().newShare("照片稍后", 1, 1, 31.2, 121.5, 1000, 31.2, 121.5, "", "", "", "", 0)).getJSONObject("data").getInt("primid");
        int secret = new JSONObject(new SecretPage().updateDescription("秘密", 1, 0, 1, 31.2, 121.5, 1000, 31.2, 121.5, "", "", "")).getJSONObject("data").getInt("primid");
        age("shares");
        age("secrets");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File crash = new File(Functions.getLogDir(), "crash.hcf");
        Files.write(crash.toPath(), "java.lang.NullPointerException".getBytes());
        Backend.latestVersion = 2;
        BigXuService service = Robolectric.buildService(BigXuService.class).create().get();
        try {
            service.onStartCommand(new Intent(), 0, 1);
            waitUntil("friend sync", 10000, () -> new DBFriend(Setting.getDB(app)).relationShip(bob, alice) == 2);
            waitUntil("request sync", 10000, () -> counter("FRIEND_REQUEST") == 1);
            assertEquals(1, counter("FRIEND"));
            assertEquals(1, counter("FRIEND_RECOMMEND"));
            DBFriendRequest requests = new DBFriendRequest(Setting.getDB(app));
            assertEquals(1, requests.getFriendRequestInfoByRequest(carol, alice, 1).status);
            assertEquals(1, requests.getFriendRequestInfoByRequest(dan, alice, 2).status);
            waitUntil("clock, version, crash log", 10000, () -> Setting.getFoundNewVersion() == 2 && !crash.exists());
            assertEquals(1, counter("BIGXU_NEW_VERSION"));
            assertTrue(Math.abs(Setting.getTimeLack()) < 5000 && Setting.getTimeLack() != -100);
            waitUntil("failed posts", 10000, () -> counter("BIGXU") == 2);
            assertEquals(1, counter("SHARE_SEND_ERROR"));
            assertEquals(1, counter("SECRET_SEND_ERROR"));
            assertEquals(-100, new DBShare(Setting.getDB(app)).getInfoArrByPrimid(share).status);
            assertEquals(-100, new DBSecretDescription(Setting.getDB(app)).getInfoArrByPrimid(secret).status);
        } finally {
            service.clearRunning();
            Backend.latestVersion = 1;
        }
        bindIMService();
        RequestedActivity requested = launch(RequestedActivity.class, new Intent(app, RequestedActivity.class));
        assertEquals(0, counter("FRIEND_REQUEST"));
        assertEquals(View.VISIBLE, requested.findViewById(R.id.requested_activity_recommend_notification).getVisibility());
        click(requested, R.id.requested_activity_recommend);
        assertEquals(0, counter("FRIEND_RECOMMEND"));
        assertEquals(View.GONE, requested.findViewById(R.id.requested_activity_recommend_notification).getVisibility());
    }

    /** Answers requester's request as ProfileActivity does: the callback's result; done[0] is the SyncFriend it hands back. */
    static int answer(BiConsumer<SyncFriend, Integer> action, int requester, SyncFriend[] done) {
        AtomicInteger result = new AtomicInteger(0);
        SyncFriend sync = new SyncFriend();
        sync.setOnApproveFriendCallBack((r, s) -> result.set(r));
        sync.setOnDenyFriendCallBack((r, s) -> result.set(r));
        sync.setOnIgnoreFriendCallBack((r, s) -> result.set(r));
        action.accept(sync, requester);
        waitUntil("answer", 10000, () -> result.get() != 0);
        done[0] = sync;
        return result.get();
    }

    @Test
    public void approveRefuseIgnoreEndTheRequestAndLeaveTheRequesterANotice() throws Exception {
        int bob = newUser("Bob", "13800000002"), carol = newUser("Carol", "13800000003"), dan = newUser("Dan", "13800000004");
        int alice = newUser("Alice", "13800000001");
        for (int requester : new int[] {bob, carol, dan}) request(requester, alice);
        signIn(alice, PW);
        syncRequests();
        SyncFriend[] s = new SyncFriend[1];
        DBIMUser imUsers = new DBIMUser(Setting.getDB(app));

        assertEquals(1, answer((sync, id) -> sync.ApproveFriend(alice, id), bob, s));
        assertEquals(2, s[0].imMessage.contenttype);
        assertEquals(imUsers.getInfoArr(bob, 1).userid, s[0].imUserId);
        assertEquals(2, new DBFriend(Setting.getDB(app)).relationShip(bob, alice));
        assertEquals(1, answer((sync, id) -> sync.DenyFriend(alice, id), carol, s));
        assertEquals(3, s[0].imMessage.contenttype);
        assertEquals(imUsers.getInfoArr(carol, 1).userid, s[0].imUserId);
        assertEquals(1, answer((sync, id) -> sync.IgnoreFriend(alice, id), dan, s));
        assertNull(s[0].imMessage);
        assertEquals(0, new DBFriendRequest(Setting.getDB(app)).getNumsByRequest(alice, 1, -11));
        JSONArray onServer = new JSONObject(new FriendPage().getRequetList(alice, "", "", 0, 20)).getJSONArray("data");
        for (int i = 0; i < onServer.length(); i++) {
            JSONObject request = onServer.getJSONObject(i);
            int requester = request.getInt("userprimid");
            assertEquals(requester == bob ? 2 : requester == carol ? -1 : 0, request.getInt("status"));
        }
        assertEquals(-1, answer((sync, id) -> sync.ApproveFriend(alice, id), bob, s));
    }
}
