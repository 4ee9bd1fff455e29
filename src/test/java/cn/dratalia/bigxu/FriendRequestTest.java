package cn.dratalia.bigxu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dratalia.base.FriendPage;
import cn.dratalia.data.DBFriend;
import cn.dratalia.data.DBFriendRequest;
import cn.dratalia.data.DBIMMessage;
import cn.dratalia.data.DBIMUser;
import cn.dratalia.data.IMMessage;
import cn.dratalia.setting.Setting;
import cn.dratalia.xmpp.BigXuIMService;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** RequestedActivity (requests, recommendations, search, contacts, QR card), FriendRequestActivity, SearchResultActivity, ContactActivity, Home's friend deletion. */
public class FriendRequestTest extends FriendsTestBase {

    @Test
    public void approvingARequestMakesFriendsAndRecommendsTheirFriends() throws Exception {
        int carol = newUser("Carol", "13800000003"), bob = newUser("Bob", "13800000002"), alice = newUser("Alice", "13800000001");
        befriend(carol, bob);
        request(carol, alice);
        signIn(alice, PW);
        String aliceIm = Setting.imUser.userid;
        BigXuIMService service = im();
        syncRequests();
        RequestedActivity requested = launch(RequestedActivity.class, new Intent(app, RequestedActivity.class));
        ListView requests = list(requested, R.id.requested_fragment_list);
        assertEquals(1, requests.getCount());
        assertEquals("Carol", text(requests, 0, R.id.friend_layout_name));
        tap(requests, 0, R.id.friend_layout_approvebtn);
        toast("成功通过好友请求");
        assertEquals(0, requests.getCount());
        assertEquals(2, new DBFriend(Setting.getDB(app)).relationShip(carol, alice));
        assertFalse(new DBFriendRequest(Setting.getDB(app)).isFriendRequestExist(carol, alice));
        assertTrue(new FriendPage().getList("", "", 0, 20).contains("\"userprimid\":" + carol + ",\"fans\":" + alice));
        String carolIm = new DBIMUser(Setting.getDB(app)).getInfoArr(carol, 1).userid;
        List<IMMessage> sent = new DBIMMessage(Setting.getDB(app)).getListByToAndFrom(aliceIm, carolIm, -1, -11, -11, 0, 10, 1);
        assertEquals(1, sent.size());
        assertEquals(2, sent.get(0).contenttype);

        syncRequests();
        requested = launch(RequestedActivity.class, new Intent(app, RequestedActivity.class).putExtra("tab", 1));
        ListView recommended = list(requested, R.id.recommend_fragment_list);
        assertEquals(1, recommended.getCount());
        assertEquals("Bob", text(recommended, 0, R.id.friendrecommend_layout_name));
        assertEquals("共同好友：Carol", text(recommended, 0, R.id.friendrecommend_layout_description));
        tap(recommended, 0, R.id.friendrecommend_layout_approvebtn);
        assertEquals(bob, next(requested, FriendRequestActivity.class).getIntExtra("hid", 0));
        tap(recommended, 0, R.id.friendrecommend_layout_outline);
        assertEquals(bob, next(requested, ProfileActivity.class).getIntExtra("id", 0));

        switchTo(service, carol);
        waitUntil("the approval over IM", 20000, () -> new DBFriend(Setting.getDB(app)).relationShip(alice, carol) == 2);
    }

    @Test
    public void qrCardIsSavedMailedAndScannedBackToTheProfile() throws Exception {
        int alice = newUser("Alice", "13800000001");
        bindIMService();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        RequestedActivity requested = launch(RequestedActivity.class, new Intent(app, RequestedActivity.class).putExtra("tab", 3));
        click(requested, R.id.qrcode_fragment_save_row);
        File card = new File(toast().replace("名片已经保存到:", ""));
        assertEquals("bigxu_profile_1_" + alice + ".jpg", card.getName());
        assertTrue(card.length() > 0);

        click(requested, R.id.qrcode_fragment_sendemail_row);
        type(requested, R.id.qrcode_fragment_email, "alice");
        click(requested, R.id.qrcode_fragment_sendemailbtn);
        toast("请填写合法的邮箱地址");
        type(requested, R.id.qrcode_fragment_email, "alice@example.cn");
        click(requested, R.id.qrcode_fragment_sendemailbtn);
        toast("名片已经成功发送到邮箱");

        click(requested, R.id.qrcode_fragment_scan_row);
        CaptureQRCodeActivity capture = launch(CaptureQRCodeActivity.class, next(requested, CaptureQRCodeActivity.class));
        Intent camera = nextStarted(capture);
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        Bitmap shown = ((BitmapDrawable) ((ImageView) requested.findViewById(R.id.qrcode_fragment_qrcode)).getDrawable()).getBitmap();
        shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", shown));
        assertEquals(alice, next(capture, ProfileActivity.class).getIntExtra("id", 0));
        assertTrue(capture.isFinishing());

        capture = launch(CaptureQRCodeActivity.class, new Intent(app, CaptureQRCodeActivity.class));
        Bitmap blank = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        shadowOf(capture).receiveResult(nextStarted(capture), Activity.RESULT_OK, new Intent().putExtra("data", blank));
        toast("没有识别到皕需名片");
        assertNull(nextStarted(capture));
    }

    @Test
    public void friendRequestIsSentOverIMAndAnAnswerBackMakesFriends() throws Exception {
        int bob = newUser("Bob", "13800000002");
        String bobIm = Setting.imUser.userid;
        int alice = newUser("Alice", "13800000001");
        String aliceIm = Setting.imUser.userid;
        BigXuIMService service = im();
        FriendRequestActivity screen = launch(FriendRequestActivity.class, new Intent(app, FriendRequestActivity.class).putExtra("hid", bob));
        assertEquals("Bob", ((TextView) screen.findViewById(R.id.request_fragment_name)).getText().toString());
        click(screen, R.id.request_fragment_thumb);
        Intent photo = next(screen, ViewPhotoActivity.class);
        assertEquals("Bob", photo.getStringArrayListExtra("name").get(0));
        assertEquals(1, photo.getStringArrayListExtra("path").size());
        type(screen, R.id.request_fragment_content, "我是Alice");
        click(screen, R.id.request_fragment_okbtn);
        toast("成功发送好友请求");
        assertTrue(screen.isFinishing());
        assertTrue(new DBFriendRequest(Setting.getDB(app)).isFriendRequestExist(alice, bob));

        switchTo(service, bob);
        waitUntil("the request over IM", 20000, () -> new DBIMMessage(Setting.getDB(app)).getNumsByToAndFrom(bobIm, aliceIm, 1, -11, -11, 1) == 1);
        assertEquals(1, counter("FRIEND_REQUEST"));
        screen = launch(FriendRequestActivity.class, new Intent(app, FriendRequestActivity.class).putExtra("hid", alice));
        click(screen, R.id.request_fragment_okbtn);
        toast("你通过了他的好友请求");
        assertEquals(2, new DBFriend(Setting.getDB(app)).relationShip(alice, bob));
        assertEquals(0, counter("FRIEND_REQUEST"));

        screen = launch(FriendRequestActivity.class, new Intent(app, FriendRequestActivity.class).putExtra("hid", alice));
        click(screen, R.id.request_fragment_okbtn);
        toast("已经是好友");
        assertFalse(screen.isFinishing());
        for (int hid : new int[] {999999, bob}) {
            screen = launch(FriendRequestActivity.class, new Intent(app, FriendRequestActivity.class).putExtra("hid", hid));
            assertEquals("无效的好友请求", toast());
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void searchFindsPeopleByNameOrMobile() throws Exception {
        int bob = newUser("Bob", "13800000002"), alice = newUser("Alice", "13800000001");
        bindIMService();
        RequestedActivity requested = launch(RequestedActivity.class, new Intent(app, RequestedActivity.class).putExtra("tab", 2));
        click(requested, R.id.addfriend_fragment_searchbtn);
        assertEquals("请输入皕需号/手机/邮箱/名称", toast());
        assertNull(nextStarted(requested));
        type(requested, R.id.addfriend_fragment_key, " Bob ");
        click(requested, R.id.addfriend_fragment_searchbtn);
        SearchResultActivity search = launch(SearchResultActivity.class, next(requested, SearchResultActivity.class));
        ListView results = list(search, R.id.searchresult_fragment_result);
        View progress = search.findViewById(R.id.searchresult_fragment_progress);
        waitUntil("results", 10000, () -> progress.getVisibility() == View.GONE);
        assertEquals(1, results.getCount());
        assertEquals("Bob", text(results, 0, R.id.searchuserresult_layout_name));
        tap(results, 0, R.id.searchuserresult_layout_outline);
        assertEquals(bob, next(search, FriendRequestActivity.class).getIntExtra("hid", 0));

        type(search, R.id.searchresult_fragment_key, "13800000001");
        click(search, R.id.searchresult_fragment_search);
        waitUntil("results", 10000, () -> progress.getVisibility() == View.GONE);
        tap(results, 0, R.id.searchuserresult_layout_outline);
        assertEquals(alice, next(search, ProfileActivity.class).getIntExtra("id", 0));
        type(search, R.id.searchresult_fragment_key, "Nobody");
        click(search, R.id.searchresult_fragment_search);
        waitUntil("results", 10000, () -> progress.getVisibility() == View.GONE);
        assertEquals(0, results.getCount());
        assertEquals("没有找到结果", ((TextView) search.findViewById(R.id.searchuserresult_fragment_notfound)).getText().toString());
        type(search, R.id.searchresult_fragment_key, " ");
        click(search, R.id.searchresult_fragment_search);
        assertEquals("请输入皕需号/邮箱/手机/名称", toast());
    }

    /** The phone book as the contacts provider hands it out: contacts, then each one's phone rows. */
    public static class PhoneBook extends ContentProvider {
        static final String[][] CONTACTS = {{"1", "Bob", "+86 138-0000-0002"}, {"2", "Zed", "13900000009"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            boolean phones = uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            MatrixCursor cursor = new MatrixCursor(phones ? new String[] {"data1", "data2"} : new String[] {"_id", "display_name", "has_phone_number"});
            for (String[] c : CONTACTS) {
                if (!phones) cursor.addRow(new Object[] {c[0], c[1], 1});
                else if (c[0].equals(args[0])) cursor.addRow(new Object[] {c[2], 2});
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void contactsOnTheAppCanBeAskedTheOthersInvitedBySms() throws Exception {
        int bob = newUser("Bob", "13800000002"), alice = newUser("Alice", "13800000001");
        bindIMService();
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        RequestedActivity requested = launch(RequestedActivity.class, new Intent(app, RequestedActivity.class).putExtra("tab", 2));
        click(requested, R.id.addfriend_fragment_contacts_row);
        ContactActivity contacts = launch(ContactActivity.class, next(requested, ContactActivity.class));
        TextView friendTab = (TextView) contacts.findViewById(R.id.contact_activity_friend);
        waitUntil("matched contacts", 10000, () -> friendTab.getText().toString().equals("好友1"));
        assertEquals("邀请2", ((TextView) contacts.findViewById(R.id.contact_activity_invite)).getText().toString());
        ListView matched = list(contacts, R.id.contactfriend_fragment_list);
        assertEquals("Bob", text(matched, 0, R.id.contactfriend_layout_name));
        tap(matched, 0, R.id.contactfriend_layout_approvebtn);
        assertEquals(bob, next(contacts, FriendRequestActivity.class).getIntExtra("hid", 0));
        tap(matched, 0, R.id.contactfriend_layout_outline);
        assertEquals(bob, next(contacts, ProfileActivity.class).getIntExtra("id", 0));
        tap(list(contacts, R.id.contact_fragment_list), 1, R.id.contact_layout_outline);
        Intent sms = nextStarted(contacts);
        assertEquals("smsto:13900000009", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").endsWith("皖需号：" + alice));
    }

    @Test
    public void homeDeletesAFriendAndTellsThemOverIM() throws Exception {
        int bob = newUser("Bob", "13800000002"), alice = newUser("Alice", "13800000001");
        befriend(alice, bob);
        BigXuIMService service = im();
        setPosition(31.2, 121.5);
        HomeActivity home = launch(HomeActivity.class, new Intent(app, HomeActivity.class));
        ListView friends = list(home, R.id.friend_fragment_followlist);
        assertEquals("Bob", text(friends, 1, R.id.followstorelist_layout_name));
        row(friends, 1, R.id.followstorelist_layout_outline).performLongClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.friendhome_layer_delete).performClick();
        toast("成功删除好友");
        assertEquals(-1, new DBFriend(Setting.getDB(app)).relationShip(bob, alice));
        assertTrue(new FriendPage().getList("", "", 0, 20).contains("\"status\":0"));

        switchTo(service, bob);
        waitUntil("the deletion over IM", 20000, () -> new DBFriend(Setting.getDB(app)).getInfoArr(alice, bob).isfriend == -1);
    }
}
