package cn.dratalia.bigxu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import cn.dratalia.base.FriendPage;
import cn.dratalia.base.IndexPage;
import cn.dratalia.base.LocationPage;
import cn.dratalia.base.SharePage;
import cn.dratalia.base.UserPage;
import cn.dratalia.data.DBFriend;
import cn.dratalia.data.DBShareLike;
import cn.dratalia.data.DBUserAccount;
import cn.dratalia.data.Location;
import cn.dratalia.data.Share;
import cn.dratalia.lib.Functions;
import cn.dratalia.setting.Setting;
import cn.dratalia.sync.SyncFriend;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Backend;

/** One's own profile and another user's profile, with the error paths they check. */
public class ProfileActivityTest extends AppTestBase {
    static String albumPhoto;

    /** The device's photo album as MediaStore answers ProfilePhotoSelectorActivity: one picture. */
    public static class Album extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{albumPhoto});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    static void picture(String path) throws Exception {
        try (FileOutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Opens a profile as its callers do: HomeActivity passes no id (own profile), the others pass `id`. */
    ProfileActivity open(int id) {
        bindIMService();
        Intent intent = new Intent(app, ProfileActivity.class);
        if (id > 0) intent.putExtra("id", id);
        ProfileActivity p = launch(ProfileActivity.class, intent);
        waitUntil("the header", 10000, () -> !text(p, R.id.profileheader_fragment_name).isEmpty());
        return p;
    }


    static ExpandableListView list(ProfileActivity p) {
        ExpandableListView list = (ExpandableListView) p.findViewById(R.id.profile_fragment_share);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    static int shares(ProfileActivity p) { return list(p).getExpandableListAdapter().getGroupCount(); }

    /** Share row i's admin image, then an entry of the options dialog it opens. */
    static void option(ProfileActivity p, int row, int entry) {
        list(p).getChildAt(row + 1).findViewById(R.id.profileshare_layout_admin).performClick();
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
        idle(100);
    }

    static String buttons(ProfileActivity p) {
        String s = "";
        int[] ids = {R.id.profileheader_fragment_approvebtn, R.id.profileheader_fragment_refusebtn, R.id.profileheader_fragment_ignorebtn,
                R.id.profileheader_fragment_addbtn, R.id.profileheader_fragment_chatbtn, R.id.profileheader_fragment_aboutbtn, R.id.profileheader_fragment_sharebtn};
        String[] names = {"approve", "refuse", "ignore", "add", "chat", "about", "share"};
        for (int i = 0; i < ids.length; i++) if (p.findViewById(ids[i]).getVisibility() == View.VISIBLE) s += names[i] + " ";
        return s.trim();
    }

    static void waitToast(String toast) { waitUntil(toast, 10000, () -> toast.equals(ShadowToast.getTextOfLatestToast())); }

    static int share(String content) throws Exception {
        return new JSONObject(new SharePage().newShare(content, 0, 0, 31.8, 117.2, 1000, 31.8, 117.2, "安徽省", "合肥市", "蜀山区", "", 0)).getJSONObject("data").getInt("primid");
    }

    /** Avatar menu entry → ProfilePhotoSelectorActivity → a photo from the camera or the album → back to the profile. */
    static ProfilePhotoSelectorActivity pick(ProfileActivity p, int entry, boolean camera, int resultCode) throws Exception {
        click(p, R.id.profileheader_fragment_avatar);
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
        Intent pickIntent = nextStarted(p);
        ProfilePhotoSelectorActivity selector = launch(ProfilePhotoSelectorActivity.class, pickIntent);
        GridView grid = (GridView) selector.findViewById(R.id.profilephotoselector_activity_list);
        grid.getChildAt(camera ? 0 : 1).findViewById(R.id.profilephotoselector_layout_photo).performClick();
        if (camera) {
            Intent capture = nextStarted(selector);
            if (capture == null) return selector;
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
            if (resultCode == Activity.RESULT_OK) picture(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
            shadowOf(selector).receiveResult(capture, resultCode, null);
        }
        if (selector.isFinishing()) shadowOf(p).receiveResult(pickIntent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        return selector;
    }

    /** Friends (with their places) and pending requests reach the local tables as BigXuService fetches them. */
    void syncFriends(int hid) {
        AtomicInteger friends = new AtomicInteger(), requests = new AtomicInteger();
        SyncFriend syncFriend = new SyncFriend();
        syncFriend.setOnSynFriendCallBack((r, s) -> friends.set(r));
        syncFriend.setOnSynFriendRequestCallBack((r, all, fresh) -> requests.set(r));
        syncFriend.syncFriend(hid, "", "", 0, 500, app);
        syncFriend.syncFriendRequest(hid, app, "", "", 0, 100);
        waitUntil("the friend sync", 10000, () -> friends.get() != 0 && requests.get() != 0);
    }

    @Test
    public void ownProfileChangesAvatarAndCoverAndOpensSettings() throws Exception {
        int hid = newUser("小红", "13800000001");
        albumPhoto = Functions.getTmpDir() + "album.jpg";
        picture(albumPhoto);
        Robolectric.buildContentProvider(Album.class).create("media");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ProfileActivity p = open(0);
        assertEquals("小红", text(p, R.id.profileheader_fragment_name));
        assertEquals("about share", buttons(p));

        pick(p, R.id.profileavatar_layer_logo, false, 0);
        waitUntil("the avatar upload", 10000, () -> Setting.userAccount.avatar > 0);
        JSONObject server = new JSONObject(new UserPage().getUserInfo(hid));
        assertEquals(Setting.userAccount.avatar, server.getJSONObject("account").getInt("avatar"));
        assertEquals(Setting.userAccount.avatar, new DBUserAccount(Setting.getDB(app)).getInfoArrByPrimid(hid).avatar);

        pick(p, R.id.profileavatar_layer_cover, true, Activity.RESULT_OK);
        waitUntil("the cover upload", 10000, () -> Setting.userInfo.profilecover > 0);
        server = new JSONObject(new UserPage().getUserInfo(hid));
        assertEquals(Setting.userInfo.profilecover, server.getJSONObject("userinfo").getInt("profilecover"));
        assertTrue(server.getJSONObject("profilecover").getString("path").startsWith("http://127.0.0.1:"));

        click(p, R.id.profileheader_fragment_avatar);
        ShadowDialog.getLatestDialog().findViewById(R.id.profileavatar_layer_setting).performClick();
        Intent settings = nextStarted(p);
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(0, settings.getIntExtra("tab", -1));
    }

    @Test
    public void ownSharesPageLikeCommentAndDelete() throws Exception {
        int hid = newUser("小红", "13800000001");
        int oldest = share("最早的简报");
        long second = System.currentTimeMillis() / 1000;
        waitUntil("the next second", 2000, () -> System.currentTimeMillis() / 1000 > second);
        for (int i = 0; i < 100; i++) share("简报" + i);
        ProfileActivity p = open(0);
        waitUntil("the first page", 10000, () -> shares(p) == 100);

        comeToRest(list(p));
        waitUntil("the next page", 10000, () -> shares(p) == 101);
        assertEquals(oldest, ((Share) list(p).getExpandableListAdapter().getGroup(100)).primid);
        comeToRest(list(p));
        waitToast("没有更多简报了");

        Share first = (Share) list(p).getExpandableListAdapter().getGroup(0);
        option(p, 0, R.id.shareoption_layer_like);
        waitToast("赞");
        assertTrue(new DBShareLike(Setting.getDB(app)).isLike(hid, first.primid));

        option(p, 0, R.id.shareoption_layer_comment);
        assertEquals(View.VISIBLE, p.findViewById(R.id.profile_fragment_comment_outline).getVisibility());
        type(p, R.id.profile_fragment_content, "写得好");
        click(p, R.id.profile_fragment_send);
        waitToast("评论成功");
        assertTrue(new SharePage().getCommentListById(first.primid, hid, "", "", 0, 20).contains("写得好"));

        list(p).getChildAt(1).findViewById(R.id.profileshare_layout_admin).performClick();
        View delete = ShadowDialog.getLatestDialog().findViewById(R.id.shareoption_layer_delete);
        delete.performClick();
        delete.performClick();
        waitUntil("the delete", 10000, () -> shares(p) == 100);
        assertFalse(new SharePage().getShareByUserPrimid(hid, "", "", 0, 200).contains("\"primid\":" + first.primid + ","));
    }

    @Test
    public void ownProfileErrorPaths() throws Exception {
        int hid = newUser("小红", "13800000001");
        int only = share("一条简报");
        ProfileActivity p = open(0);
        waitUntil("the share", 10000, () -> shares(p) == 1);

        // No storage card, then a camera that returns nothing: the selector stays open.
        pick(p, R.id.profileavatar_layer_logo, true, 0);
        assertEquals("拍照失败，没有找到手机存储卡", ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertFalse(pick(p, R.id.profileavatar_layer_logo, true, Activity.RESULT_CANCELED).isFinishing());
        assertEquals("拍照失败", ShadowToast.getTextOfLatestToast());

        // An empty text, then a share tapped again (no share chosen), posts nothing; one tap on delete only warns.
        option(p, 0, R.id.shareoption_layer_comment);
        type(p, R.id.profile_fragment_content, "  ");
        click(p, R.id.profile_fragment_send);
        list(p).performItemClick(list(p).getChildAt(1), 1, 0);
        type(p, R.id.profile_fragment_content, "没选简报");
        click(p, R.id.profile_fragment_send);
        assertEquals("评论失败", ShadowToast.getTextOfLatestToast());
        option(p, 0, R.id.shareoption_layer_delete);
        assertEquals("再按一次删除该简报", ShadowToast.getTextOfLatestToast());
        idle(500);
        JSONObject server = new JSONObject(new SharePage().getShareByUserPrimid(hid, "", "", 0, 20));
        assertEquals(only, server.getJSONArray("share").getJSONObject(0).getInt("primid"));
        assertEquals(0, server.getJSONArray("share").getJSONObject(0).getInt("commentnums"));
        assertEquals(1, shares(p));

        // The server gone: the upload reports a network error and the avatar stays.
        Backend.stop();
        pick(p, R.id.profileavatar_layer_logo, true, Activity.RESULT_OK);
        waitToast("网络错误，请重试");
        assertEquals(0, Setting.userAccount.avatar);
    }

    @Test
    public void anotherUsersProfileAddApproveChatAboutAndDelete() throws Exception {
        int bob = signUp("小明", "13800000002", "secret123");
        new IndexPage().signin(String.valueOf(bob), "secret123");
        share("小明的简报");
        int alice = newUser("小红", "13800000001");
        new LocationPage().newLocation(0, "公司", "", 31.8, 117.2, 500, 0, "安徽省", "合肥市", "蜀山区", 1, 2, "2014-01-01", "");

        ProfileActivity p = open(bob);
        assertEquals("小明", text(p, R.id.profileheader_fragment_name));
        waitUntil("their share", 10000, () -> shares(p) == 1);
        assertEquals("add", buttons(p));
        list(p).getChildAt(1).findViewById(R.id.profileshare_layout_admin).performClick();
        assertEquals("好友才能进行简报互动", ShadowToast.getTextOfLatestToast());
        click(p, R.id.profilefooter_layout_top);
        assertEquals("你们还不是朋友,请先加好友", ShadowToast.getTextOfLatestToast());

        click(p, R.id.profileheader_fragment_addbtn);
        Intent request = nextStarted(p);
        assertEquals(FriendRequestActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(bob, request.getIntExtra("hid", 0));
        FriendRequestActivity requestScreen = launch(FriendRequestActivity.class, request);
        click(requestScreen, R.id.request_fragment_okbtn);
        waitToast("成功发送好友请求");

        signIn(bob, "secret123");
        syncFriends(bob);
        ProfileActivity q = open(alice);
        assertEquals("approve refuse ignore", buttons(q));
        click(q, R.id.profileheader_fragment_approvebtn);
        waitToast("成功通过好友请求");
        idle(200);
        assertEquals("chat about", buttons(q));
        assertEquals(2, new DBFriend(Setting.getDB(app)).relationShip(alice, bob));
        assertTrue(new FriendPage().getList("", "", 0, 20).contains("\"userprimid\":" + alice + ",\"fans\":" + bob));

        click(q, R.id.profileheader_fragment_chatbtn);
        Intent chat = nextStarted(q);
        assertEquals(new JSONObject(new UserPage().getUserInfo(alice)).getJSONObject("imuser").getString("userid"), chat.getStringExtra("imuserid"));
        assertFalse(launch(ChatActivity.class, chat).isFinishing());

        click(q, R.id.profileheader_fragment_aboutbtn);
        Intent aboutIntent = nextStarted(q);
        syncFriends(bob);
        ProfileAboutActivity about = launch(ProfileAboutActivity.class, aboutIntent);
        assertEquals("小红", text(about, R.id.profileabout_activity_name));
        ListView places = (ListView) about.findViewById(R.id.profileaboutlocation_fragment_list);
        assertEquals(1, places.getCount());
        assertEquals("公司", ((Location) places.getItemAtPosition(0)).name);
        click(about, R.id.profileabout_activity_more);
        assertEquals(String.valueOf(alice), text(about, R.id.profileaboutinfo_fragment_id));
        assertEquals("女", text(about, R.id.profileaboutinfo_fragment_gender));
        click(about, R.id.profileaboutinfo_fragment_delete);
        assertEquals("再按一次删除该好友", ShadowToast.getTextOfLatestToast());
        click(about, R.id.profileaboutinfo_fragment_delete);
        waitToast("成功删除该好友");
        assertTrue(about.isFinishing());
        assertEquals(-1, new DBFriend(Setting.getDB(app)).relationShip(alice, bob));
        assertTrue(new FriendPage().getList("", "", 0, 20).contains("\"isfriend\":0,\"status\":0"));

        // The profile below still offers About: the page now turns a non-friend away.
        assertTrue(launch(ProfileAboutActivity.class, aboutIntent).isFinishing());
        assertEquals("只有好友才能访问", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void friendRequestRefuseIgnoreAndFailedApprove() throws Exception {
        int[] from = {signUp("小红", "13800000001", "secret123"), signUp("小刚", "13800000003", "secret123"), signUp("小丽", "13800000004", "secret123")};
        int bob = signUp("小明", "13800000002", "secret123");
        for (int hid : from) {
            new IndexPage().signin(String.valueOf(hid), "secret123");
            assertEquals(1, new JSONObject(new FriendPage().request(bob, "你好")).getInt("result"));
        }
        signIn(bob, "secret123");
        syncFriends(bob);
        int[] button = {R.id.profileheader_fragment_refusebtn, R.id.profileheader_fragment_ignorebtn};
        String[] toast = {"成功拒绝好友请求", "成功忽略好友请求"};
        for (int i = 0; i < 2; i++) {
            ProfileActivity p = open(from[i]);
            click(p, button[i]);
            waitToast(toast[i]);
            idle(200);
            assertEquals("add", buttons(p));
        }
        JSONArray requests = new JSONObject(new FriendPage().getRequetList(bob, "", "", 0, 20)).getJSONArray("data");
        JSONObject[] byUser = new JSONObject[3];
        for (int i = 0; i < requests.length(); i++)
            for (int j = 0; j < 3; j++) if (requests.getJSONObject(i).getInt("userprimid") == from[j]) byUser[j] = requests.getJSONObject(i);
        assertEquals(-1, byUser[0].getInt("status"));
        assertEquals(0, byUser[1].getInt("status"));

        // Answered elsewhere in the meantime: the server refuses the approve.
        assertEquals(1, byUser[2].getInt("status"));
        new FriendPage().ignore(byUser[2].getInt("primid"));
        ProfileActivity p = open(from[2]);
        assertEquals("approve refuse ignore", buttons(p));
        click(p, R.id.profileheader_fragment_approvebtn);
        waitToast("通过好友请求失败");
        assertEquals(-1, new DBFriend(Setting.getDB(app)).relationShip(from[2], bob));
    }
}
