/*
 * Handles the result of the first comment load. A successful result with no rows, or fewer rows
 * than offset, marks every comment as fetched. The result then goes to loadCommentHandler, and
 * isLoading is cleared so later loads may start.
 */
package cn.dratalia.bigxu;

import cn.dratalia.data.ShareComment;
import cn.dratalia.sync.SyncShare;

import java.util.List;

class InitCommentCallBack implements SyncShare.SyncShareCommentCallBack {
	final ShareDetailActivity.CommentFragment.InitCommentHandler handler;

	InitCommentCallBack(ShareDetailActivity.CommentFragment.InitCommentHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onSyncShareCommentCallBack(int result,
			List<ShareComment> shareCommentes) {
		if (result == 1 && (shareCommentes.isEmpty() || shareCommentes.size() < handler.theCommentFragment.offset)) {
			handler.theCommentFragment.isSyncAll = true;
		}
		// The 0 is boxed as the message's obj, the same slot where the scroll listener puts the
		// item count it loaded from.
		handler.theCommentFragment.loadCommentHandler.obtainMessage(result, 0)
				.sendToTarget();
		handler.theCommentFragment.isLoading = false;
	}
}
