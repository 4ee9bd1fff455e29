package cn.dratalia.bigxu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dratalia.base.FriendPage;
import cn.dratalia.data.BXAudio;
import cn.dratalia.data.BXPhoto;
import cn.dratalia.data.DBFriend;
import cn.dratalia.data.DBFriendRequest;
import cn.dratalia.data.IMMessage;
import cn.dratalia.lib.Functions;
import cn.dratalia.lib.IMFunctions;
import cn.dratalia.setting.Setting;
import cn.dratalia.sync.SyncFriend;
import cn.dratalia.xmpp.BigXuIMService;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class ChatActivityTest extends ChatTestBase {
    BigXuIMService serviceA, serviceB;
    ActivityController<ChatActivity> controller;

    /** Friends A and B (each asks the other), each with a running IM service; A opens the chat with B as HomeActivity does. Each of others, already signed up, becomes A's friend too. */
    ChatActivity chatOfFriends(int... others) throws Exception {
        twoUsers();
        for (int other : others) { new FriendPage().request(other, ""); as(other); new FriendPage().request(a, ""); as(a); }
        new FriendPage().request(b, "");
        as(b);
        new FriendPage().request(a, "");
        syncFriends(b);
        serviceB = startIM();
        as(a);
        syncFriends(a);
        serviceA = startIM();
        return open(bIm);
    }

    void syncFriends(int hid) {
        AtomicInteger result = new AtomicInteger();
        SyncFriend sync = new SyncFriend();
        sync.setOnSynFriendCallBack((r, s) -> result.set(r));
        sync.syncFriend(hid, "", "", 0, 500, app);
        waitUntil("the friend sync", 10000, () -> result.get() != 0);
    }

    @After
    public void closeChat() {
        if (controller != null) controller.pause().stop().destroy();
    }

    ChatActivity open(String peer) {
        closeChat();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        controller = Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class).putExtra("imuserid", peer)).setup();
        idle(300);
        return controller.get();
    }

    static ListView list(ChatActivity chat) {
        return (ListView) chat.findViewById(R.id.chat_fragment_list);
    }

    /** The bubble of row i as the list draws it. */
    static TextView bubble(ChatActivity chat, int i) {
        View row = list(chat).getAdapter().getView(i, null, list(chat));
        View content = row.findViewById(R.id.chatme_layout_content);
        return (TextView) (content != null ? content : row.findViewById(R.id.chat_layout_content));
    }

    @Test
    public void textWithEmotionIsStoredOnceAndReceipted() throws Exception {
        ChatActivity chat = chatOfFriends();
        assertEquals("乙", ((TextView) chat.findViewById(R.id.chat_activity_name)).getText().toString());
        EditText edit = (EditText) chat.findViewById(R.id.chat_fragment_message);
        edit.setText("\n");
        click(chat, R.id.chat_fragment_send);
        assertTrue(sent(aIm, bIm).isEmpty());
        click(chat, R.id.chat_fragment_more);
        GridView emotions = (GridView) chat.findViewById(R.id.chate_fragment_emotion);
        assertEquals(View.VISIBLE, emotions.getVisibility());
        edit.setText("你好");
        edit.setSelection(2);
        emotions.getAdapter().getView(0, null, emotions).findViewById(R.id.emotion_layout_photo).performClick();
        assertEquals("你好[微笑]", edit.getText().toString());
        click(chat, R.id.chat_fragment_send);
        List<IMMessage> sent = sent(aIm, bIm);
        assertEquals(1, sent.size());
        assertEquals("你好[微笑]", sent.get(0).content);
        assertEquals(1, list(chat).getAdapter().getCount());
        assertEquals("你好[微笑]", bubble(chat, 0).getText().toString());
        assertEquals(1, ((Spanned) bubble(chat, 0).getText()).getSpans(0, 6, ImageSpan.class).length);
        View row = list(chat).getAdapter().getView(0, null, list(chat));
        assertEquals(View.GONE, row.findViewById(R.id.chatme_layout_error).getVisibility());
        waitUntil("B's receipt", 10000, () -> sent(aIm, bIm).get(0).receipt == 1);
        assertEquals("你好[微笑]", received(bIm, aIm).get(0).content);

        serviceB.sendMessage(Functions.getChatId(bIm), IMFunctions.getMessage("收到", 1, 0), aIm);
        waitUntil("B's answer on the screen", 10000, () -> list(chat).getAdapter().getCount() == 2);
        assertEquals("收到", bubble(chat, 1).getText().toString());
        // Coming to rest with the last row on screen keeps the send icon and every row seen (status -1).
        comeToRest(list(chat));
        assertNotEquals(R.drawable.chat_new, shadowOf(((ImageView) chat.findViewById(R.id.chat_fragment_send)).getDrawable()).getCreatedFromResId());
        assertEquals(-1, received(aIm, bIm).get(0).status);
        assertEquals(-1, sent(aIm, bIm).get(0).status);

        open(aIm);
        assertEquals("无效聊天", ShadowToast.getTextOfLatestToast());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void tiaoxiIsSentAndPlayedOnArrival() throws Exception {
        ChatActivity chat = chatOfFriends();
        click(chat, R.id.chat_activity_tiaoxi);
        click(chat, R.id.chatke_fragment_hello);
        assertEquals("调戏 hello", sent(aIm, bIm).get(0).content);
        assertEquals(2, sent(aIm, bIm).get(0).messagetype);
        assertEquals(1, list(chat).getAdapter().getCount());
        waitUntil("B's copy", 10000, () -> received(bIm, aIm).size() == 1);
        waitUntil("the own sound to end", 5000, () -> ChatActivity.mediaPlayer == null);

        serviceB.sendMessage(Functions.getChatId(bIm), IMFunctions.getTiaoXi("调戏 yo", 1, 0), aIm);
        waitUntil("the tiaoxi on the screen", 10000, () -> list(chat).getAdapter().getCount() == 2);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(ChatActivity.mediaPlayer).getState());
    }

    static void touch(View view, int action) {
        touch(view, action, view.getHeight() / 2f);
    }

    static void touch(View view, int action, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, android.os.SystemClock.uptimeMillis(), action, view.getWidth() / 2f, y, 0));
    }

    @Test
    public void voiceIsRecordedSentAndPlayedByThePeer() throws Exception {
        ChatActivity chat = chatOfFriends();
        click(chat, R.id.chat_activity_voice);
        View button = chat.findViewById(R.id.chat_voice_button);
        touch(button, MotionEvent.ACTION_DOWN);
        idle(200);
        touch(button, MotionEvent.ACTION_UP);
        idle(200);
        assertEquals("发送失败，录音时间太短", ShadowToast.getTextOfLatestToast());
        touch(button, MotionEvent.ACTION_DOWN);
        idle(1700);
        touch(button, MotionEvent.ACTION_MOVE, button.getHeight() + 50);
        touch(button, MotionEvent.ACTION_UP, button.getHeight() + 50);
        idle(200);
        assertTrue(sent(aIm, bIm).isEmpty());
        touch(button, MotionEvent.ACTION_DOWN);
        idle(1000);
        touch(button, MotionEvent.ACTION_MOVE);
        idle(1000);
        assertEquals("1''", ((TextView) chat.findViewById(R.id.chat_voice_second)).getText().toString());
        touch(button, MotionEvent.ACTION_UP);
        waitUntil("B's copy", 10000, () -> received(bIm, aIm).size() == 1);
        BXAudio sent = new Gson().fromJson(sent(aIm, bIm).get(0).content, BXAudio.class), received = new Gson().fromJson(received(bIm, aIm).get(0).content, BXAudio.class);
        assertEquals(2, received.playtime);
        assertEquals(new File(sent.localpath).length(), new File(received.localpath).length());

        switchTo(b, serviceB);
        chat = open(aIm);
        bubble(chat, 0).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(ChatActivity.mediaPlayer).getState());
        assertEquals(DataSource.toDataSource(received.localpath), shadowOf(ChatActivity.mediaPlayer).getDataSource());
    }

    /** Taps the camera tile of the photo tab; the camera writes a picture (or not) and returns RESULT_OK. */
    static void takePhoto(ChatActivity chat, boolean write) throws Exception {
        GridView grid = (GridView) chat.findViewById(R.id.chatphoto_fragment_lit);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.chatphoto_layout_photo).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        if (write) try (FileOutputStream out = new FileOutputStream(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        idle(100);
    }

    @Test
    public void photoFromTheCameraReachesThePeersViewer() throws Exception {
        ChatActivity chat = chatOfFriends();
        click(chat, R.id.chat_activity_photo);
        takePhoto(chat, false);
        assertEquals("图片文件错误", ShadowToast.getTextOfLatestToast());
        click(chat, R.id.chat_activity_photo);
        takePhoto(chat, true);
        waitUntil("B's copy", 10000, () -> received(bIm, aIm).size() == 1);
        assertEquals(1, list(chat).getAdapter().getCount());
        BXPhoto received = new Gson().fromJson(received(bIm, aIm).get(0).content, BXPhoto.class);
        assertTrue(new File(received.localpath).length() > 0);

        switchTo(b, serviceB);
        chat = open(aIm);
        bubble(chat, 0).performClick();
        Intent viewer = nextStarted(chat);
        assertEquals(ViewPhotoActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("[file://" + received.localpath + "]", viewer.getStringArrayListExtra("path").toString());
        View photo = launch(ViewPhotoActivity.class, viewer).findViewById(R.id.viewphoto_fragment_img);
        waitUntil("the photo in the viewer", 5000, () -> photo.getVisibility() == View.VISIBLE);
    }

    /** Peer B sends a file message (through its service's upload) to A. */
    void peerSends(boolean photo, String path) throws Exception {
        java.nio.file.Files.write(new File(path).toPath(), "data".getBytes());
        Object file;
        if (photo) { BXPhoto p = new BXPhoto(); p.localpath = path; p.touserprimid = a; file = p; }
        else { BXAudio v = new BXAudio(); v.localpath = path; v.touserprimid = a; v.playtime = 2; file = v; }
        String json = new Gson().toJson(file), id = Functions.getChatId(bIm);
        if (photo) serviceB.sendPhoto(id, IMFunctions.getPhoto(json, 1, 0), aIm);
        else serviceB.sendAudio(id, IMFunctions.getAudio(json, 1, 0), aIm);
    }

    /** Long-presses row i and taps the menu entry. */
    static void menu(ChatActivity chat, int i, int entry) {
        bubble(chat, i).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
        idle(100);
    }

    static int rowOfType(ChatActivity chat, int type) {
        for (int i = 0; i < list(chat).getAdapter().getCount(); i++)
            if (((IMMessage) list(chat).getAdapter().getItem(i)).messagetype == type) return i;
        return -1;
    }

    /** Long-presses the first row of the type, 转发, and picks the friend by name in ForwardActivity. */
    static void forward(ChatActivity chat, int type, String friend) {
        menu(chat, rowOfType(chat, type), R.id.chatmessage_layer_forward);
        ShadowActivity.IntentForResult forward = shadowOf(chat).getNextStartedActivityForResult();
        ForwardActivity target = launch(ForwardActivity.class, forward.intent);
        click(target, R.id.forward_activity_friend);
        ListView friends = (ListView) target.findViewById(R.id.forwardfriend_fragment_list);
        for (int i = 0; !target.isFinishing(); i++) {
            View row = friends.getAdapter().getView(i, null, friends);
            if (((TextView) row.findViewById(R.id.notificationfriend_layout_name)).getText().toString().equals(friend))
                row.findViewById(R.id.notificationfriend_layout_outline).performClick();
        }
        shadowOf(chat).receiveResult(forward.intent, shadowOf(target).getResultCode(), shadowOf(target).getResultIntent());
        assertEquals("信息转发成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void messageMenuCopiesSavesForwardsDeletesAndClears() throws Exception {
        int c = newUser("丙", "13800000003");
        ChatActivity chat = chatOfFriends(c);
        String cIm = new cn.dratalia.data.DBIMUser(Setting.getDB(app)).getInfoArr(c, 1).userid;
        type(chat, R.id.chat_fragment_message, "你好");
        click(chat, R.id.chat_fragment_send);
        peerSends(false, Functions.getCacheDir() + "v.mp3");
        peerSends(true, Functions.getCacheDir() + "p.jpg");
        waitUntil("B's voice and photo", 10000, () -> list(chat).getAdapter().getCount() == 3);

        menu(chat, 0, R.id.chatmessage_layer_copy);
        assertEquals("成功复制内容", ShadowToast.getTextOfLatestToast());
        assertEquals("你好", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        for (int type : new int[] {3, 4}) {
            menu(chat, rowOfType(chat, type), R.id.chatmessage_layer_save);
            String[] toast = ShadowToast.getTextOfLatestToast().split(":", 2);
            assertEquals(type == 3 ? "语言已保存到" : "图片已保存到", toast[0]);
            assertEquals(4, new File(toast[1]).length());
        }

        // forwarded to B, the open chat's peer: shown in this chat
        forward(chat, 4, "乙");
        waitUntil("the forwarded photo at B", 10000, () -> received(bIm, aIm).size() == 2);
        assertEquals(4, received(bIm, aIm).get(1).messagetype);
        assertEquals(4, list(chat).getAdapter().getCount());
        // forwarded to C: stored under C as they go out, and not shown in the chat with B
        forward(chat, 4, "丙");
        forward(chat, 3, "丙");
        assertEquals("[3, 4]", sent(aIm, cIm).stream().map(m -> m.messagetype).sorted().collect(java.util.stream.Collectors.toList()).toString());
        waitUntil("the uploads to C", 10000, () -> sent(aIm, cIm).stream().allMatch(m -> new Gson().fromJson(m.content, BXPhoto.class).primid > 0));
        assertEquals(4, list(chat).getAdapter().getCount());

        int count = list(chat).getAdapter().getCount();
        menu(chat, 0, R.id.chatmessage_layer_delete);
        assertEquals(count - 1, list(chat).getAdapter().getCount());
        assertFalse(sent(aIm, bIm).stream().anyMatch(m -> m.content.equals("你好")));

        click(chat, R.id.chat_activity_more);
        assertEquals("再按一次删除聊天记录", ShadowToast.getTextOfLatestToast());
        click(chat, R.id.chat_activity_more);
        assertTrue(rows(aIm, bIm, -11).isEmpty());
        assertTrue(chat.isFinishing());
    }

    @Test
    public void sendingIsRefusedUntilThePeersRequestIsApproved() throws Exception {
        twoUsers();
        as(b);
        serviceB = startIM();
        String request = new JSONObject(new FriendPage().request(a, "我是乙")).getString("data");
        as(a);
        serviceA = startIM();
        serviceB.sendMessage(Functions.getChatId(bIm), IMFunctions.getFriendRequest(request), aIm);
        waitUntil("the request at A", 10000, () -> new DBFriendRequest(Setting.getDB(app)).isFriendRequestExist(b, a));
        ChatActivity chat = open(bIm);
        TextView friend = (TextView) chat.findViewById(R.id.chat_activity_friend);
        assertEquals("通过", friend.getText().toString());

        type(chat, R.id.chat_fragment_message, "你好");
        click(chat, R.id.chat_fragment_send);
        assertEquals("发送失败，该用户只接收好友信息", ShadowToast.getTextOfLatestToast());
        click(chat, R.id.chat_activity_tiaoxi);
        click(chat, R.id.chatke_fragment_hello);
        assertEquals("调戏失败，该用户只接收好友信息", ShadowToast.getTextOfLatestToast());
        click(chat, R.id.chat_activity_voice);
        touch(chat.findViewById(R.id.chat_voice_button), MotionEvent.ACTION_DOWN);
        idle(200);
        assertEquals("发送失败，该用户只接收好友信息", ShadowToast.getTextOfLatestToast());
        touch(chat.findViewById(R.id.chat_voice_button), MotionEvent.ACTION_UP);
        click(chat, R.id.chat_activity_photo);
        GridView grid = (GridView) chat.findViewById(R.id.chatphoto_fragment_lit);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.chatphoto_layout_photo).performClick();
        assertEquals("发送失败，该用户只接收好友信息", ShadowToast.getTextOfLatestToast());
        assertTrue(sent(aIm, bIm).isEmpty());

        friend.performClick();
        waitUntil("the approval", 10000, () -> "成功通过好友请求".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, friend.getVisibility());
        DBFriend friends = new DBFriend(Setting.getDB(app));
        assertEquals(2, friends.relationShip(b, a));
        waitUntil("B's friend row", 10000, () -> friends.relationShip(a, b) == 2);
        click(chat, R.id.chat_activity_name);
        type(chat, R.id.chat_fragment_message, "你好");
        click(chat, R.id.chat_fragment_send);
        assertEquals("你好", sent(aIm, bIm).get(sent(aIm, bIm).size() - 1).content);
    }
}
