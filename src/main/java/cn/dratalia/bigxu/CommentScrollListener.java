/*
 * Loads older comments when the list stops scrolling near its end. It sets the fragment's
 * isLoading flag, posts a message to loadListHandler, and asks SyncSecret for the next batch,
 * which ends at the createtime of the last loaded comment. SyncCommentCallback clears isLoading,
 * and it sets isSyncAll when a batch comes back short. Once isSyncAll is set, reaching the end
 * only shows a toast.
 */
package cn.dratalia.bigxu;

import android.view.View;
import android.widget.AbsListView;
import android.widget.Toast;

import cn.dratalia.bigxu.SecretDetailActivity.CommentFragment;
import cn.dratalia.data.SecretDescriptionComment;
import cn.dratalia.sync.SyncSecret;

class CommentScrollListener implements AbsListView.OnScrollListener {
    final CommentFragment fragment;
    private int countNums;

    CommentScrollListener(CommentFragment commentfragment) {
        fragment = commentfragment;
        countNums = 0;
    }

    /**
     * Left empty, because all the work happens when scrolling settles.
     */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public void onScrollStateChanged(AbsListView listView, int scrollState) {
        // This check runs once when scrolling stops.
        if (!fragment.isLoading && scrollState == SCROLL_STATE_IDLE) {
            countNums = listView.getCount();
            // load more when the list is scrolled near its end
            if (listView.getLastVisiblePosition() + 3 >= countNums)
                if (fragment.isSyncAll) {
                    Toast.makeText(fragment.getActivity(), "\u6CA1\u6709\u66F4\u591A\u8BC4\u8BBA\u4E86", Toast.LENGTH_LONG).show();
                } else {
                    // Set before the request, so further idle events do nothing until the callback
                    // clears the flag.
                    fragment.isLoading = true;
                    SecretDetailActivity.progressBar.setVisibility(View.VISIBLE);
                    fragment.loadListHandler.obtainMessage(1, Integer.valueOf(countNums)).sendToTarget();
                    // Stays empty when no comments are loaded yet.
                    String syncEndCreateTime = "";
                    if (!fragment.secretDescriptionComments.isEmpty())
                        syncEndCreateTime = ((SecretDescriptionComment) fragment.secretDescriptionComments.get((countNums - 1))).createtime;
                    SyncSecret syncsecret = new SyncSecret();
                    int secretId = SecretDetailActivity.id;
                    int userPrimid = SecretDetailActivity.secretDescription.userprimid;
                    String syncStartCreateTime = "";
                    int offset = SecretDetailActivity.offset;
                    syncsecret.setOnSyncSecretCommentCallBack(new SyncCommentCallback(this));
                    // The batch size is SecretDetailActivity.offset, and SyncCommentCallback
                    // compares the result against the same value.
                    syncsecret.syncSecretComment(secretId, userPrimid, syncStartCreateTime, syncEndCreateTime, 0, offset, fragment.getActivity());
                }
        }
    }
}
