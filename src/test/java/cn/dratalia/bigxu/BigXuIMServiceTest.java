package cn.dratalia.bigxu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import cn.dratalia.data.BXAudio;
import cn.dratalia.data.BXPhoto;
import cn.dratalia.data.DBMobileNofitication;
import cn.dratalia.data.IMMessage;
import cn.dratalia.lib.Functions;
import cn.dratalia.lib.IMFunctions;
import cn.dratalia.setting.Setting;
import cn.dratalia.xmpp.BigXuIMService;

import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class BigXuIMServiceTest extends ChatTestBase {

    /** A sends while B is offline: no receipt, so the resend timer sends it again; B, once online, stores it once and its receipt marks A's copy. */
    @Test
    public void textIsResentUntilTheReceiptComes() throws Exception {
        twoUsers();
        BigXuIMService serviceA = startIM();
        String id = Functions.getChatId(aIm);
        assertEquals(1, serviceA.sendMessage(id, IMFunctions.getMessage("你好", 1, 0), bIm).send);
        IMMessage sent = sent(aIm, bIm).get(0);
        assertEquals(id, sent.id);
        assertEquals(-1, sent.receipt);
        waitUntil("the resend", 15000, () -> sent(aIm, bIm).get(0).sendnums == 1);

        as(b);
        startIM();
        waitUntil("B's copy", 10000, () -> received(bIm, aIm).size() == 1);
        IMMessage received = received(bIm, aIm).get(0);
        assertEquals("你好", received.content);
        assertEquals(1, received.type);
        waitUntil("the receipt", 10000, () -> sent(aIm, bIm).get(0).receipt == 1);
        idle(500);
        assertEquals(1, received(bIm, aIm).size());
        assertEquals(1, new DBMobileNofitication(Setting.getDB(app)).getNumsByName(b, "MESSAGE"));
    }

    /** A's photo and voice go up to the server (ChatPage) and B's service downloads them into its copies. */
    @Test
    public void photoAndVoiceAreUploadedAndDownloaded() throws Exception {
        twoUsers();
        as(b);
        startIM();
        as(a);
        BigXuIMService serviceA = startIM();
        Gson gson = new Gson();
        byte[] photoBytes = "photo".getBytes(), voiceBytes = "voice".getBytes();
        AtomicInteger photoResult = new AtomicInteger(), voiceResult = new AtomicInteger();
        serviceA.setOnSendPhotoCallBack((result, message) -> photoResult.set(result));
        serviceA.setOnSendAudioCallBack((result, message) -> voiceResult.set(result));
        BXPhoto photo = new BXPhoto();
        photo.touserprimid = b;
        photo.localpath = write("p.jpg", photoBytes);
        serviceA.sendPhoto(Functions.getChatId(aIm), IMFunctions.getPhoto(gson.toJson(photo), 1, 0), bIm);
        BXAudio voice = new BXAudio();
        voice.touserprimid = b;
        voice.playtime = 3;
        voice.localpath = write("v.mp3", voiceBytes);
        serviceA.sendAudio(Functions.getChatId(aIm) + "v", IMFunctions.getAudio(gson.toJson(voice), 1, 0), bIm);
        waitUntil("the uploads", 10000, () -> photoResult.get() == 1 && voiceResult.get() == 1);

        waitUntil("B's copies", 10000, () -> received(bIm, aIm).size() == 2);
        List<IMMessage> received = received(bIm, aIm);
        for (IMMessage message : received) {
            BXAudio file = gson.fromJson(message.content, BXAudio.class); // BXPhoto has the same primid and localpath
            assertArrayEquals(message.messagetype == 4 ? photoBytes : voiceBytes, Files.readAllBytes(new File(file.localpath).toPath()));
            if (message.messagetype == 3) assertEquals(3, file.playtime);
        }
    }

    private String write(String name, byte[] bytes) throws Exception {
        File file = new File(Functions.getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        return file.getPath();
    }
}
