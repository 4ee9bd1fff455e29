package cn.dratalia.bigxu;

import static cn.dratalia.bigxu.SecretDetailActivityTest.dialog;
import static cn.dratalia.bigxu.SecretDetailActivityTest.postSecret;
import static cn.dratalia.bigxu.SecretDetailActivityTest.syncSecrets;
import static cn.dratalia.bigxu.SecretDetailActivityTest.tap;
import static cn.dratalia.bigxu.SecretDetailActivityTest.text;
import static cn.dratalia.bigxu.SecretDetailActivityTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import androidx.test.platform.app.InstrumentationRegistry;

import cn.dratalia.base.IndexPage;
import cn.dratalia.base.SecretPage;
import cn.dratalia.data.BXIMMessage;
import cn.dratalia.data.DBIMMessage;
import cn.dratalia.data.DBIMUser;
import cn.dratalia.data.IMMessage;
import cn.dratalia.data.IMUser;
import cn.dratalia.lib.Functions;
import cn.dratalia.lib.IMFunctions;
import cn.dratalia.setting.Setting;
import cn.dratalia.xmpp.BigXuIMService;
import cn.dratalia.xmpp.XMPP;

import com.google.gson.Gson;

import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The reader of a secret chats with its author. The author's side is a second XMPP client
 * logged in with the author's IM account; the author's server calls go through the app's pages under the
 * author's session.
 */
public class SecretChatActivityTest extends AppTestBase {
    final Gson gson = new Gson();
    final List<BXIMMessage> got = new CopyOnWriteArrayList<>();
    final List<Object> sounds = new CopyOnWriteArrayList<>();
    int author, reader, secret;
    IMUser authorIM;
    final List<ActivityController<SecretChatActivity>> screens = new java.util.ArrayList<>();
    BigXuIMService service;
    XMPP peer;

    /** The reader opens the chat about the author's secret, as the secret list's row tap does. */
    SecretChatActivity openChat() throws Exception {
        author = newUser("甲", "13800000011");
        authorIM = new DBIMUser(Setting.getDB(app)).getInfoArr(author, 1);
        secret = postSecret("求安慰", 0);
        reader = newUser("乙", "13800000012");
        syncSecrets();
        service = bindIMService();
        service.onStartCommand(null, 0, 0);
        peer = new XMPP("localhost", 5222);
        assertTrue(peer.auth(authorIM.userid, authorIM.passwd));
        DeliveryReceiptManager.getInstanceFor(peer.connection).enableAutoReceipts();
        peer.connection.addPacketListener(p -> { // first sends only, as the receiving service drops known resends
            if (!IMFunctions.parseChatId(p.getPacketID()).isresend) got.add(gson.fromJson(((Message) p).getBody(), BXIMMessage.class));
        }, new MessageTypeFilter(Message.Type.chat));
        ShadowMediaPlayer.setMediaInfoProvider(source -> { sounds.add(source); return new ShadowMediaPlayer.MediaInfo(500, 0); });
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        SecretChatActivity chat = start(new Intent(app, SecretChatActivity.class).putExtra("id", author).putExtra("sdid", secret));
        waitUntil("the dialog and the IM login", 10000, () -> SecretChatActivity.secretDialog.primid > 0 && service.isAlive());
        return chat;
    }

    /**
     * Its fragments are static (one chat at a time): as the system does once a chat has finished, every
     * screen started here is destroyed after the test, which frees them for the next one.
     */
    SecretChatActivity start(Intent intent) {
        ActivityController<SecretChatActivity> controller = Robolectric.buildActivity(SecretChatActivity.class, intent).setup();
        screens.add(controller);
        idle(200);
        return controller.get();
    }

    /** What the author sends from the other device. */
    void peerSends(BXIMMessage message) {
        peer.message(Functions.getChatId(authorIM.userid), Setting.imUser.userid, gson.toJson(message));
    }

    /** The author's own server call, under the author's session; the reader's session is restored after. */
    String asAuthor(java.util.function.Supplier<String> call) {
        new IndexPage().signin(String.valueOf(author), "secret123");
        String reply = call.get();
        new IndexPage().signin(String.valueOf(reader), "secret123");
        return reply;
    }

    BXIMMessage sent(int n) {
        waitUntil("message " + n + " at the author", 15000, () -> got.size() > n);
        BXIMMessage message = got.get(n);
        assertEquals(2, message.app);
        assertEquals(SecretChatActivity.secretDialog.primid, message.dialog);
        return message;
    }

    static boolean dialogShows(String text) {
        return ShadowDialog.getLatestDialog() != null && withText(dialog(), text) != null;
    }

    @After
    public void closeIM() {
        for (ActivityController<SecretChatActivity> screen : screens) screen.pause().stop().destroy();
        if (service != null) service.closeIM();
        if (peer != null) peer.disconnect();
    }

    @Test
    public void textEmotionTiaoxiVoicePhotoCopyDeleteExposeAndClose() throws Exception {
        SecretChatActivity chat = openChat();
        View root = chat.getWindow().getDecorView();
        assertEquals("楼主", text(chat, R.id.secretchat_activity_name));
        type(chat, R.id.secretchat_fragment_message, "你好");
        click(chat, R.id.secretchat_activity_name);
        assertEquals("曝光后可查看个人资料", ShadowToast.getTextOfLatestToast());
        click(chat, R.id.secretchat_fragment_send);
        assertEquals("你好", sent(0).content);

        click(chat, R.id.secretchat_fragment_more);
        ((GridView) chat.findViewById(R.id.secretchat_fragment_emotion)).getChildAt(0).findViewById(R.id.emotion_layout_photo).performClick();
        click(chat, R.id.secretchat_fragment_send);
        assertEquals("[微笑]", sent(1).content);

        click(chat, R.id.secretchat_activity_tiaoxi);
        click(chat, R.id.chatke_fragment_kiss);
        assertEquals("调戏 kiss", sent(2).content);
        assertEquals(2, sent(2).messagetype);
        assertEquals(1, sounds.size());

        click(chat, R.id.secretchat_activity_voice);
        ShadowToast.reset();
        ShadowEnvironment.setExternalStorageState("mounted");
        View button = chat.findViewById(R.id.chat_voice_button);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        waitUntil("two seconds of recording", 10000, () -> text(chat, R.id.chat_voice_second).equals("2''"));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(3, sent(3).messagetype);
        assertEquals(0, ShadowToast.shownToastCount());

        click(chat, R.id.secretchat_activity_photo);
        ((GridView) chat.findViewById(R.id.chatphoto_fragment_lit)).getChildAt(0).findViewById(R.id.chatphoto_layout_photo).performClick();
        Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(4, sent(4).messagetype);

        peerSends(IMFunctions.getMessage("在吗", 2, SecretChatActivity.secretDialog.primid));
        waitUntil("the author's message", 10000, () -> withText(root, "在吗") != null);
        assertTrue(text(chat, R.id.secretchat_activity_lefttime).startsWith("明"));
        tap(root, "3''");
        IMMessage voice = SecretChatActivity.placeholderFragment.imMessageList.get(3);
        assertEquals(voice.id, SecretChatActivity.placeholderFragment.playingChatId);
        assertEquals(3, sounds.size());

        withText(root, "在吗").performLongClick();
        tap(dialog(), "复制");
        assertEquals("成功复制内容", ShadowToast.getTextOfLatestToast());
        assertEquals("在吗", ((android.text.ClipboardManager) chat.getSystemService(android.content.Context.CLIPBOARD_SERVICE)).getText().toString());
        View bubble = withText(root, "3''");
        bubble.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle(800);
        bubble.dispatchTouchEvent(MotionEvent.obtain(0, 800, MotionEvent.ACTION_UP, 1, 1, 0));
        idle(100);
        assertEquals(3, sounds.size()); // the menu took the press: releasing it played nothing
        tap(dialog(), "删除");
        assertTrue(withText(root, "3''") == null);
        assertEquals("", new DBIMMessage(Setting.getDB(app)).getInfoArrById(voice.id).id);

        int dialog = SecretChatActivity.secretDialog.primid;
        asAuthor(() -> new SecretPage().dialogExposure(dialog, 1));
        peerSends(IMFunctions.getSecretExposure("请求私聊曝光", dialog));
        waitUntil("the exposure request", 10000, () -> dialogShows("请求私聊曝光，曝光后互相可以查看个人资料"));
        tap(dialog(), "拒绝");
        assertEquals(2, sent(5).contenttype);
        assertEquals(0, SecretChatActivity.secretDialog.request);

        click(chat, R.id.secretchat_activity_exposure);
        click(chat, R.id.secretchat_activity_exposure);
        assertEquals(1, sent(6).contenttype);
        click(chat, R.id.secretchat_activity_exposure);
        assertEquals("已发送曝光请求，等待对方同意", ShadowToast.getTextOfLatestToast());
        asAuthor(() -> new SecretPage().dialogExposure(dialog, 1));
        peerSends(IMFunctions.getSecretApproveExposure("通过私聊曝光请求", dialog));
        waitUntil("the exposure", 10000, () -> text(chat, R.id.secretchat_activity_name).equals("甲"));
        click(chat, R.id.secretchat_activity_name);
        assertEquals(author, nextStarted(chat).getIntExtra("id", 0));

        click(chat, R.id.secretchat_activity_delete);
        click(chat, R.id.secretchat_activity_delete);
        assertEquals(4, sent(7).contenttype);
        waitUntil("the chat closed", 10000, chat::isFinishing);
        assertEquals("已失联", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closedChatCannotBeReopened() throws Exception {
        SecretChatActivity chat = openChat();
        int dialog = SecretChatActivity.secretDialog.primid;
        asAuthor(() -> new SecretPage().closeDialog(dialog));
        peerSends(IMFunctions.getSecretDelete("私聊失联", dialog));
        waitUntil("the author's close", 10000, chat::isFinishing);
        assertEquals("已失联", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        SecretChatActivity again = start(new Intent(app, SecretChatActivity.class).putExtra("id", author).putExtra("sdid", secret));
        waitUntil("the refusal", 10000, again::isFinishing);
        assertEquals("已失联", ShadowToast.getTextOfLatestToast());

        SecretChatActivity bad = start(new Intent(app, SecretChatActivity.class).putExtra("id", author));
        assertEquals("不合法的私聊", ShadowToast.getTextOfLatestToast());
        assertTrue(bad.isFinishing());
    }
}
