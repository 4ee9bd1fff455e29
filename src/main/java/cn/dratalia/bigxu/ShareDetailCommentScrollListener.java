/*
 * Loads more comments when the list stops scrolling near its end. Every idle state hides the
 * emotion grid. Then, unless a load is already running, a last visible position within two of the
 * item count does one of two things. It either reports that nothing is left, or requests offset
 * more comments after the last one shown, keyed by that comment's updatetime. isLoading blocks
 * overlapping loads until the callback clears it, and isSyncAll is set when a page comes back
 * empty or short.
 */
package cn.dratalia.bigxu;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.dratalia.data.ShareComment;
import cn.dratalia.sync.SyncShare;

import java.util.List;

class ShareDetailCommentScrollListener implements
		android.widget.AbsListView.OnScrollListener {
	/**
	 * The item count when the last load began; the callback reads this field when it fires, not a
	 * copy taken earlier.
	 */
	int countNums = 0;
	final ShareDetailActivity.CommentFragment fragment;

	ShareDetailCommentScrollListener(ShareDetailActivity.CommentFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			fragment.emotionGridView.setVisibility(View.GONE);
		}
		if (!fragment.isLoading
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// Example: with 20 items, a last visible position of 18 gives 20 >= 20 and triggers a
			// load; 17 does not.
			if (view.getLastVisiblePosition() + 2 >= (countNums = view
					.getCount())) {
				if (fragment.isSyncAll) {
					Toast.makeText(fragment.getActivity(), "没有更多的评论了", Toast.LENGTH_LONG)
							.show();
				} else {
					// Posts what 1 with the count as obj before the request starts; the callback
					// posts again with the real result.
					fragment.loadCommentHandler.obtainMessage(1, countNums)
							.sendToTarget();
					ShareDetailActivity.progressBar.setVisibility(ProgressBar.VISIBLE);
					fragment.isLoading = true;
					String endUpdateTime = "";
					if (!fragment.commentList.isEmpty()) {
						// countNums - 1 indexes commentList, so the view's item count must equal
						// commentList's size.
						endUpdateTime = fragment.commentList
								.get(countNums - 1).updatetime;
					}
					SyncShare syncShare = new SyncShare();
					syncShare
							.setOnSynShareCommentCallBack(new SyncShare.SyncShareCommentCallBack() {
								@Override
								public void onSyncShareCommentCallBack(
										int result,
										List<ShareComment> shareCommentes) {
									if (result == 1
											&& (shareCommentes.isEmpty() || shareCommentes
													.size() < fragment.offset)) {
										fragment.isSyncAll = true;
									}
									fragment.loadCommentHandler.obtainMessage(
											result, countNums).sendToTarget();
									fragment.isLoading = false;
								}
							});
					syncShare.syncShareComment(ShareDetailActivity.id, ShareDetailActivity.share.userprimid, "",
							endUpdateTime, 0, fragment.offset,
							fragment.getActivity());
				}
			}
		}
	}
}
