package cn.dratalia.bigxu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dratalia.base.SecretPage;
import cn.dratalia.data.DBSecretDescription;
import cn.dratalia.data.DBSecretDescriptionComment;
import cn.dratalia.setting.Setting;
import cn.dratalia.sync.SyncSecret;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The secret's detail screen, reached by its owner (and by commenters through notifications). */
public class SecretDetailActivityTest extends AppTestBase {

    /** Publishes a secret through SecretPage as the signed-in user, uploading photos (0 or 1); returns its primid. */
    static int postSecret(String content, int photos) throws Exception {
        JSONObject reply = new JSONObject(new SecretPage().updateDescription(content, 0, 0, photos, 30, 120, 1000, 30, 120, "", "", ""));
        int id = reply.getJSONObject("data").getInt("primid");
        if (photos == 0) return id;
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png");
        try (FileOutputStream out = new FileOutputStream(photo)) { out.write(new byte[64]); }
        AtomicInteger done = new AtomicInteger();
        SecretPage page = new SecretPage();
        page.SetOnUploadPhotoCallBack((code, response) -> done.set(code));
        page.uploadPhoto(photo.getPath(), id);
        waitUntil("the photo upload", 10000, () -> done.get() != 0);
        return id;
    }

    static void comment(int id, String content, int poster) {
        new SecretPage().comment(id, 0, 30, 120, 1000, "", "", "", 30, 120, content, 0, poster);
    }

    /** The list sync SecretActivity runs: stores secrets, photos, comments and secret users locally. */
    static void syncSecrets() {
        AtomicInteger result = new AtomicInteger();
        SyncSecret sync = new SyncSecret();
        sync.setOnSyncSecretListByCreatetimeCallBack((r, all, added, updated) -> result.set(r));
        sync.syncSecretListByCreatetime(0, 0, 0, 0, 20, "", "", RuntimeEnvironment.getApplication());
        waitUntil("the secret list sync", 10000, () -> result.get() != 0);
    }

    /** The first shown TextView under root whose text contains text, or null. */
    static View withText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text) && root.isShown()) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    static void tap(View root, String text) {
        View view = withText(root, text);
        assertTrue("no view showing " + text, view != null);
        view.performClick();
        idle(100);
    }


    static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    static JSONArray serverComments(int secret, int poster) throws Exception {
        return new JSONObject(new SecretPage().getCommentListBySecretId(secret, poster, "", "", 0, 20)).getJSONArray("comment");
    }

    @Test
    public void ownerRepliesDeletesHidesLikesExposesAndOpensAChat() throws Exception {
        int author = newUser("甲", "13800000001");
        int secret = postSecret("今天好开心", 1);
        int reader = newUser("乙", "13800000002");
        comment(secret, "沙发", author);
        signIn(author, "secret123");
        syncSecrets();

        SecretDetailActivity detail = launch(SecretDetailActivity.class, new Intent(app, SecretDetailActivity.class).putExtra("id", secret));
        View root = detail.getWindow().getDecorView();
        assertEquals("楼主", text(detail, R.id.secretdetail_activity_name));
        assertEquals("评论1", text(detail, R.id.secretdetail_activity_comment));
        assertEquals("今天好开心", text(detail, R.id.secretdetail_fragment_detail));
        click(detail, R.id.attachment_layout_photo1);
        assertEquals(ViewPhotoActivity.class.getName(), nextStarted(detail).getComponent().getClassName());

        click(detail, R.id.secretdetail_activity_comment);
        View list = detail.findViewById(R.id.secretdetailcomment_fragment_list);
        waitUntil("the comments", 10000, () -> withText(list, "沙发") != null);
        tap(list, "路人1");
        Intent chat = nextStarted(detail);
        assertEquals(SecretChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(reader, chat.getIntExtra("id", 0));
        assertEquals(secret, chat.getIntExtra("sdid", 0));

        tap(list, "更多");
        tap(dialog(), "回复");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("回复 : 路人1", ((TextView) detail.findViewById(R.id.secretdetailcomment_fragment_content)).getHint().toString());
        type(detail, R.id.secretdetailcomment_fragment_content, "谢谢");
        click(detail, R.id.secretdetailcomment_fragment_send);
        waitUntil("the reply", 10000, () -> withText(list, "谢谢") != null);
        assertEquals("评论2", text(detail, R.id.secretdetail_activity_comment));
        JSONObject reply = serverComments(secret, author).getJSONObject(0);
        assertEquals("谢谢", reply.getString("content"));
        assertEquals(reader, reply.getInt("atuserprimid"));

        tap(list, "删除");
        tap(list, "删除");
        waitUntil("the own comment deleted", 10000, () -> withText(list, "谢谢") == null);
        tap(list, "更多");
        View options = dialog();
        tap(options, "删除");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        tap(options, "删除");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        waitUntil("the reader's comment hidden", 10000, () -> withText(list, "沙发") == null);
        assertEquals("评论", text(detail, R.id.secretdetail_activity_comment));
        assertEquals(0, serverComments(secret, author).length());
        assertTrue(new DBSecretDescriptionComment(Setting.getDB(app)).getListBySecretPrimid(secret, 0, 50, 1).isEmpty());

        click(detail, R.id.secretdetail_activity_like);
        click(detail, R.id.secretdetaillike_fragment_like);
        waitUntil("the like", 10000, () -> withText(detail.findViewById(R.id.secretdetaillike_fragment_list), "楼主") != null);
        assertEquals("赞1", text(detail, R.id.secretdetail_activity_like));
        ImageView like = (ImageView) detail.findViewById(R.id.secretdetaillike_fragment_like);
        assertEquals(R.drawable.like_click, shadowOf(like.getDrawable()).getCreatedFromResId());

        click(detail, R.id.secretdetail_activity_exposure);
        click(detail, R.id.secretdetailexposure_fragment_exposure);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("再按一次曝光该私语"));
        click(detail, R.id.secretdetailexposure_fragment_exposure);
        waitUntil("the exposure", 10000, () -> text(detail, R.id.secretdetail_activity_name).equals("甲"));
        assertEquals("曝光1", text(detail, R.id.secretdetail_activity_exposure));
        assertEquals(1, new DBSecretDescription(Setting.getDB(app)).getInfoArrByPrimid(secret).exposurenums);
    }

    @Test
    public void ownSecretDeletesUnlessExposedWithinADay() throws Exception {
        int author = newUser("甲", "13800000003");
        int plain = postSecret("删掉我", 0);
        int exposed = postSecret("曝光了", 0);
        comment(exposed, "自己的评论", author);
        new SecretPage().exposure(exposed, 0, 30, 120, "", "", "", 30, 120, author);
        syncSecrets();

        SecretDetailActivity detail = launch(SecretDetailActivity.class, new Intent(app, SecretDetailActivity.class).putExtra("id", exposed));
        click(detail, R.id.secretdetail_activity_delete);
        click(detail, R.id.secretdetail_activity_delete);
        waitUntil("the refusal", 10000, () -> "私语曝光24小时内不能删除、取消".equals(ShadowToast.getTextOfLatestToast()));
        click(detail, R.id.secretdetail_activity_comment);
        View list = detail.findViewById(R.id.secretdetailcomment_fragment_list);
        waitUntil("the comments", 10000, () -> withText(list, "自己的评论") != null);
        tap(list, "删除");
        tap(list, "删除");
        waitUntil("the refusal", 10000, () -> "私语曝光24小时内不能删除评论".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(detail.isFinishing());
        assertEquals(1, serverComments(exposed, author).length());

        detail = launch(SecretDetailActivity.class, new Intent(app, SecretDetailActivity.class).putExtra("id", plain));
        click(detail, R.id.secretdetail_activity_delete);
        assertEquals("再点一次删除私语", ShadowToast.getTextOfLatestToast());
        click(detail, R.id.secretdetail_activity_delete);
        SecretDetailActivity deleting = detail;
        waitUntil("the deletion", 10000, deleting::isFinishing);
        assertEquals("成功删除私语", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new DBSecretDescription(Setting.getDB(app)).getInfoArrByPrimid(plain).primid);
        assertEquals(-1, new JSONObject(new SecretPage().deleteSecret(plain)).getInt("result"));

        detail = launch(SecretDetailActivity.class, new Intent(app, SecretDetailActivity.class).putExtra("id", plain));
        assertEquals("不合法访问", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
    }
}
