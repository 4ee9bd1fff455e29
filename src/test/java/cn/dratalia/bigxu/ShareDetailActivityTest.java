package cn.dratalia.bigxu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import cn.dratalia.base.SharePage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** ShareDetailActivity (简报详情): the share, its likes and comments tabs, like, comment, reply, delete a comment. */
public class ShareDetailActivityTest extends PlaceShareTestBase {
    static final int PROGRESS = R.id.sharedetail_activity_progress, COMMENTS = R.id.sharedetailcomment_fragment_list;

    @Test
    public void openedFromTheFeedItLikesCommentsRepliesAndDeletesAComment() throws Exception {
        int bob = newUser("乙", "13800000002");
        int id = share("乙的简报", 1);
        new SharePage().uploadPhoto(photo("b.jpg").getPath(), id);
        idle(1000);
        new SharePage().commentShare(id, "乙自评", 0, bob, 0, 31.2, 121.5, "", "", "", 31.2, 121.5);
        int alice = newUser("甲", "13800000001");
        PlaceShareActivity feed = openFeed();
        ExpandableListView list = (ExpandableListView) feed.findViewById(R.id.placeshare_fragment_share);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = nextStarted(feed);
        assertEquals(id, intent.getIntExtra("id", 0));
        ShareDetailActivity d = launch(ShareDetailActivity.class, intent);
        settle(d, PROGRESS);
        assertEquals("乙", text(d, R.id.sharedetail_activity_name));
        assertEquals("乙的简报", text(d, R.id.sharedetail_fragment_detail));
        assertEquals(View.GONE, d.findViewById(R.id.sharedetail_activity_delete).getVisibility());
        tap(row(d, R.id.sharedetail_fragment_photo, 0), R.id.attachment_layout_photo1);
        assertEquals(ViewPhotoActivity.class.getName(), nextStarted(d).getComponent().getClassName());

        click(d, R.id.sharedetail_activity_like);
        click(d, R.id.sharedetaillike_fragment_like);
        settle(d, PROGRESS);
        assertEquals("赞", toast());
        assertEquals("赞1", text(d, R.id.sharedetail_activity_like));
        assertEquals("甲", text(row(d, R.id.sharedetaillike_fragment_list, 0), R.id.sharedetaillike_layout_name));
        assertTrue(new SharePage().getLikeListById(id, bob, "", "", 0, 20).contains("\"userprimid\":" + alice + ","));
        click(d, R.id.sharedetaillike_fragment_like);
        settle(d, PROGRESS);
        assertEquals("取消赞", toast());
        assertEquals("赞", text(d, R.id.sharedetail_activity_like));
        assertEquals(0, ((ListView) d.findViewById(R.id.sharedetaillike_fragment_list)).getCount());

        click(d, R.id.sharedetail_activity_comment);
        assertEquals("评论1", text(d, R.id.sharedetail_activity_comment));
        tap(row(d, COMMENTS, 0), R.id.sharecomment_layout_more); // 回复 on 乙's comment
        assertEquals("回复 : 乙", ((EditText) d.findViewById(R.id.sharedetailcomment_fragment_content)).getHint().toString());
        type(d, R.id.sharedetailcomment_fragment_content, "甲回复");
        click(d, R.id.sharedetailcomment_fragment_send);
        settle(d, PROGRESS);
        assertEquals("评论成功", toast());
        assertEquals("评论2", text(d, R.id.sharedetail_activity_comment));
        assertTrue(new SharePage().getCommentListById(id, bob, "", "", 0, 20).contains("\"content\":\"甲回复\",\"atuserprimid\":" + bob));
        View mine = row(d, COMMENTS, 0);
        assertEquals("甲回复", text(mine, R.id.sharecomment_layout_content));
        assertEquals("删除", text(mine, R.id.sharecomment_layout_more));
        tap(mine, R.id.sharecomment_layout_more);
        assertEquals("再按一次删除该评论", toast());
        tap(mine, R.id.sharecomment_layout_more);
        waitUntil("the delete", 10000, () -> "成功删除评论".equals(toast()));
        idle(100);
        assertEquals("评论1", text(d, R.id.sharedetail_activity_comment));
        assertEquals(1, ((ListView) d.findViewById(COMMENTS)).getCount());

        // NotifyActivity opens a like notice on the likes tab, a comment notice on the comments tab
        for (int tab = 1; tab <= 2; tab++) {
            ShareDetailActivity notice = launch(ShareDetailActivity.class, new Intent(app, ShareDetailActivity.class).putExtra("id", id).putExtra("tab", tab));
            assertEquals(tab, ((ViewPager) notice.findViewById(R.id.sharedetail_activity_viewpager)).getCurrentItem());
        }

        // the owner's 更多 on another's comment: its dialog closes on 回复 and when the confirmed 删除 starts
        new SharePage().commentShare(id, "甲再评", 0, alice, 0, 31.2, 121.5, "", "", "", 31.2, 121.5);
        signIn(bob, "secret123");
        ShareDetailActivity owner = launch(ShareDetailActivity.class, new Intent(app, ShareDetailActivity.class).putExtra("id", id).putExtra("tab", 1));
        settle(owner, PROGRESS);
        View other = row(owner, COMMENTS, 0);
        assertEquals("更多", text(other, R.id.sharecomment_layout_more));
        tap(other, R.id.sharecomment_layout_more);
        choose(R.id.sharecommentoption_layer_reply);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("回复 : 甲", ((EditText) owner.findViewById(R.id.sharedetailcomment_fragment_content)).getHint().toString());
        tap(other, R.id.sharecomment_layout_more);
        choose(R.id.sharecommentoption_layer_delete);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        choose(R.id.sharecommentoption_layer_delete);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        waitUntil("the owner's delete", 10000, () -> "成功删除评论".equals(toast()));
        String left = new SharePage().getCommentListById(id, bob, "", "", 0, 20);
        assertTrue(left.contains("乙自评"));
        assertFalse(left.contains("甲再评"));
    }

    @Test
    public void anEarlierDetailBackInFrontDeletesItsOwnShare() throws Exception {
        int bob = newUser("乙", "13800000002");
        int first = share("乙的第一条", 0), second = share("乙的第二条", 0);
        openFeed();
        ActivityController<ShareDetailActivity> older = Robolectric.buildActivity(ShareDetailActivity.class, new Intent(app, ShareDetailActivity.class).putExtra("id", first)).setup();
        settle(older.get(), PROGRESS);
        older.pause();
        ActivityController<ShareDetailActivity> newer = Robolectric.buildActivity(ShareDetailActivity.class, new Intent(app, ShareDetailActivity.class).putExtra("id", second)).setup();
        settle(newer.get(), PROGRESS);
        newer.pause().stop().destroy();
        older.resume();
        click(older.get(), R.id.sharedetail_activity_delete);
        click(older.get(), R.id.sharedetail_activity_delete);
        waitUntil("the delete", 10000, () -> "成功删除简报".equals(toast()));
        String left = new SharePage().getShareByUserPrimid(bob, "", "", 0, 20);
        assertFalse(left.contains("乙的第一条"));
        assertTrue(left.contains("乙的第二条"));
    }
}
