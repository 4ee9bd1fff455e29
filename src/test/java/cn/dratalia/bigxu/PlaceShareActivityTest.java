package cn.dratalia.bigxu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import cn.dratalia.base.PlaceSharePage;
import cn.dratalia.base.SharePage;
import cn.dratalia.data.DBShare;
import cn.dratalia.data.DBSharePhoto;
import cn.dratalia.data.SharePhoto;
import cn.dratalia.lib.Functions;
import cn.dratalia.setting.Setting;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** PlaceShareActivity (现场): compose and send, the failed-share tab, the feed's actions, paging and newer shares. */
@Config(qualifiers = "h1200dp") // every row of these feeds on screen
public class PlaceShareActivityTest extends PlaceShareTestBase {
    static final int FEED = R.id.placeshare_fragment_share, PROGRESS = R.id.placeshare_activity_progress;

    /** The server's place list (newest first), as the feed syncs it. */
    static String serverFeed() {
        return new PlaceSharePage().getListByCreateTime(0, 0, 0, "", "", 0, 200);
    }

    static boolean shown(PlaceShareActivity a, String content) {
        return ((PlaceShareActivity.PlaceholderFragment) a.getSupportFragmentManager().getFragments().get(0)).shareList
                .stream().anyMatch(share -> share.get("content").equals(content));
    }

    @Test
    public void composeFromTheLauncherWithEmotionAndNinePhotosShowsTheShareInTheFeed() throws Exception {
        newUser("甲", "13800000001");
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < 10; i++) paths.add(photo("p" + i + ".jpg").getPath());
        gallery(paths);
        setPosition(31.2, 121.5);
        bindIMService();
        WelcomeActivity welcome = launch(WelcomeActivity.class, new Intent());
        waitUntil("the launcher's route", 10000, () -> shadowOf(welcome).peekNextStartedActivity() != null);
        home = launch(HomeActivity.class, nextStarted(welcome));
        waitUntil("the place", 15000, () -> Setting.location.primid > 0);
        click(home, R.id.home_activity_bigxu);
        PlaceShareActivity a = openFeed();
        click(a, R.id.placeshare_activity_new);
        click(a, R.id.share_fragment_okbtn);
        assertEquals("请填写简报内容", toast());

        EditText content = (EditText) a.findViewById(R.id.share_fragment_content);
        content.setText("今天天气好");
        content.setSelection(content.length());
        shadowOf(a).setCurrentFocus(content); // the focus Robolectric's getCurrentFocus reports
        click(a, R.id.share_fragment_emotionbtn);
        tap(row(a, R.id.share_fragment_emotion_list, 0), R.id.emotion_layout_photo);
        assertEquals("今天天气好[微笑]", content.getText().toString());
        assertEquals("191", text(a, R.id.share_fragment_leftnums));

        click(a, R.id.share_fragment_photobtn);
        Intent pick = nextStarted(a);
        assertEquals(0, pick.getIntExtra("nums", -1));
        PhotoSelectorActivity selector = launch(PhotoSelectorActivity.class, pick);
        for (int i = 1; i <= 10; i++) tap(row(selector, R.id.photoselector_activity_list, i), R.id.photoselector_layout_photo);
        assertEquals("已超出数量限制", toast());
        assertEquals("[9/9]", text(selector, R.id.photoselector_activity_nums));
        click(selector, R.id.photoselector_activity_okbtn);
        shadowOf(a).receiveResult(pick, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        idle(100);
        assertEquals(9, ((GridView) a.findViewById(R.id.share_fragment_photolist)).getCount());
        click(a, R.id.share_fragment_photobtn);
        assertEquals("超出数量限制", toast());
        assertNull(nextStarted(a));

        click(a, R.id.share_fragment_okbtn);
        waitUntil("the sent share", 10000, () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent detail = nextStarted(a);
        assertEquals(ShareDetailActivity.class.getName(), detail.getComponent().getClassName());
        int id = detail.getIntExtra("id", 0);
        settle(a, PROGRESS);
        assertEquals("", content.getText().toString());
        assertEquals("今天天气好[微笑]", text(row(a, FEED, 0), R.id.placeshare_layout_content));
        DBSharePhoto photos = new DBSharePhoto(Setting.getDB(app));
        waitUntil("the nine uploads", 15000, () -> {
            List<SharePhoto> list = photos.getListBySharePrimid(id, 0, 20);
            return list.size() == 9 && list.stream().allMatch(p -> p.primid > 0 && p.path.startsWith("http"));
        });
        assertTrue(serverFeed().contains("\"primid\":" + id + ",\"userprimid\""));
    }

    @Test
    public void aFailedShareWaitsInTheFailedTabToBeResentOrDeleted() throws Exception {
        newUser("甲", "13800000001");
        int first = share("照片没发出一", 1), second = share("照片没发出二", 1);
        openFeed();
        DBShare shares = new DBShare(Setting.getDB(app));
        // what BigXuService writes when the server lists them as failed (photos never came; BigXuServiceTest)
        shares.updateStatusByPrimid(first, -100);
        shares.updateStatusByPrimid(second, -100);
        PlaceShareActivity a = openFeed();
        ViewPager pager = (ViewPager) a.findViewById(R.id.placeshare_activity_viewpager);
        assertEquals(View.VISIBLE, a.findViewById(R.id.placeshare_activity_error).getVisibility());
        assertEquals(2, pager.getCurrentItem());

        int failed = R.id.placesenderrorshare_fragment_share; // row 0 is the header
        int resent = text(row(a, failed, 1), R.id.placeshare_layout_content).equals("照片没发出一") ? first : second;
        tap(row(a, failed, 1), R.id.placeshare_layout_more);
        choose(R.id.shareerroroption_layer_resend);
        assertEquals("再按一次重发该简报", toast());
        choose(R.id.shareerroroption_layer_resend);
        waitUntil("the resend", 10000, () -> "成功重发简报".equals(toast()));
        settle(a, PROGRESS);
        assertEquals(1, shares.getInfoArrByPrimid(resent).status);
        assertEquals(View.VISIBLE, a.findViewById(R.id.placeshare_activity_error).getVisibility());

        tap(row(a, failed, 1), R.id.placeshare_layout_more);
        choose(R.id.shareerroroption_layer_delete);
        assertEquals("再按一次删除该简报", toast());
        choose(R.id.shareerroroption_layer_delete);
        waitUntil("the delete", 10000, () -> "成功删除简报".equals(toast()));
        settle(a, PROGRESS);
        int deleted = first + second - resent;
        assertEquals(0, shares.getInfoArrByPrimid(deleted).primid);
        assertEquals(View.GONE, a.findViewById(R.id.placeshare_activity_error).getVisibility());
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertTrue(serverFeed().contains("\"primid\":" + resent + ","));
        assertFalse(serverFeed().contains("\"primid\":" + deleted + ","));
    }

    @Test
    public void feedLikeCommentReplyDeleteAndOpenPhotoProfileLocation() throws Exception {
        int bob = newUser("乙", "13800000002");
        int bobs = share("乙的简报", 1);
        new SharePage().uploadPhoto(photo("b.jpg").getPath(), bobs);
        waitUntil("the upload", 10000, () -> serverFeed().contains("\"shareprimid\":" + bobs));
        int alice = newUser("甲", "13800000001");
        int alices = share("甲的简报", 0);
        signIn(bob, "secret123");
        new SharePage().commentShare(alices, "乙说好", 0, alice, 0, 31.2, 121.5, "", "", "", 31.2, 121.5);
        signIn(alice, "secret123");
        PlaceShareActivity a = openFeed();
        int b = text(row(a, FEED, 0), R.id.placeshare_layout_content).equals("乙的简报") ? 0 : 1, own = 1 - b;
        assertEquals("乙", text(row(a, FEED, b), R.id.placeshare_layout_name));

        tap(row(a, FEED, b), R.id.placeshare_layout_more);
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.shareoption_layer_delete).getVisibility());
        choose(R.id.shareoption_layer_like);
        settle(a, PROGRESS);
        assertEquals("赞", toast());
        assertTrue(new SharePage().getLikeListById(bobs, bob, "", "", 0, 20).contains("\"userprimid\":" + alice));
        assertEquals("赞：甲", text(row(a, FEED, b), R.id.placeshare_layout_likes)); // her own like shows, though she has no friends
        tap(row(a, FEED, b), R.id.placeshare_layout_more);
        assertEquals("-赞", text(ShadowDialog.getLatestDialog().findViewById(R.id.shareoption_layer_like), R.id.shareoption_layer_like));
        choose(R.id.shareoption_layer_like);
        settle(a, PROGRESS);
        assertEquals("取消赞", toast());

        tap(row(a, FEED, b), R.id.placeshare_layout_more);
        choose(R.id.shareoption_layer_comment);
        type(a, R.id.placeshare_fragment_content, "甲评论");
        click(a, R.id.placeshare_fragment_send);
        settle(a, PROGRESS);
        assertEquals("成功评论简报", toast());
        View mine = row(row(a, FEED, b), R.id.placeshare_layout_comments, 0);
        assertEquals("甲 : 甲评论", text(mine, R.id.sharecomments_layout_content));
        tap(mine, R.id.sharecomments_layout_content);
        assertEquals("再按一次删除该评论", toast());
        tap(mine, R.id.sharecomments_layout_content);
        settle(a, PROGRESS);
        assertEquals("成功删除简报评论", toast());
        assertEquals(View.GONE, row(a, FEED, b).findViewById(R.id.placeshare_layout_comments).getVisibility());

        View bobsComment = row(row(a, FEED, own), R.id.placeshare_layout_comments, 0);
        tap(bobsComment, R.id.sharecomments_layout_content);
        choose(R.id.sharecommentoption_layer_reply);
        assertEquals("回复 : 乙", ((EditText) a.findViewById(R.id.placeshare_fragment_content)).getHint().toString());
        type(a, R.id.placeshare_fragment_content, "甲回复");
        click(a, R.id.placeshare_fragment_send);
        settle(a, PROGRESS);
        assertEquals(2, ((ListView) row(a, FEED, own).findViewById(R.id.placeshare_layout_comments)).getCount());
        assertTrue(new SharePage().getCommentListById(alices, alice, "", "", 0, 20).contains("\"content\":\"甲回复\",\"atuserprimid\":" + bob));

        tap(row(a, FEED, b), R.id.attachment_layout_photo1);
        Intent viewer = nextStarted(a);
        assertEquals(ViewPhotoActivity.class.getName(), viewer.getComponent().getClassName());
        assertTrue(viewer.getStringArrayListExtra("path").get(0).startsWith("http"));
        tap(row(a, FEED, b), R.id.placeshare_layout_avatar);
        assertEquals(bob, nextStarted(a).getIntExtra("id", 0));
        tap(row(a, FEED, b), R.id.placeshare_layout_location);
        Dialog place = ShadowDialog.getLatestDialog();
        assertEquals("浦东新区", text(place.findViewById(R.id.sharelocation_layer_name), R.id.sharelocation_layer_name));
        place.dismiss();

        tap(row(a, FEED, own), R.id.placeshare_layout_more);
        choose(R.id.shareoption_layer_delete);
        assertEquals("再按一次删除该简报", toast());
        choose(R.id.shareoption_layer_delete);
        settle(a, PROGRESS);
        assertEquals("成功删除简报", toast());
        assertEquals(1, ((AbsListView) a.findViewById(FEED)).getCount());
        assertFalse(serverFeed().contains("\"primid\":" + alices + ","));
    }

    @Test
    public void scrollingToTheEndPagesOlderSharesAndReenteringPullsNewerOnes() throws Exception {
        int bob = newUser("乙", "13800000002");
        share("乙最早", 0);
        String second = Functions.getDateTimeString(System.currentTimeMillis(), 0);
        waitUntil("the next second", 2000, () -> !second.equals(Functions.getDateTimeString(System.currentTimeMillis(), 0)));
        for (int i = 0; i < 100; i++) share("乙" + i, 0);
        int alice = newUser("甲", "13800000001");
        PlaceShareActivity a = openFeed();
        AbsListView list = (AbsListView) a.findViewById(FEED);
        assertEquals(100, list.getCount());
        for (int scroll = 0; scroll < 2; scroll++) { // the second pages past the first sync's update-time range
            list.setSelection(list.getCount() - 1);
            idle(100);
            comeToRest(list);
            settle(a, PROGRESS);
        }
        assertEquals(101, list.getCount());
        assertTrue(shown(a, "乙最早"));

        signIn(bob, "secret123");
        share("乙最新", 0);
        signIn(alice, "secret123");
        a = openFeed();
        assertTrue(shown(a, "乙最新"));
    }
}
