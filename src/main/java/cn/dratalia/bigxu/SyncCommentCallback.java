/*
 * Receives the result of the comment sync started by CommentScrollListener. A successful batch
 * smaller than SecretDetailActivity.offset sets isSyncAll, which stops further requests. For
 * example, with an offset of 20, a batch of 7 marks the list complete. After that check,
 * loadListHandler gets the result and the current list size, and isLoading is cleared so scrolling
 * can trigger loads again.
 */
package cn.dratalia.bigxu;

import cn.dratalia.data.SecretDescriptionComment;
import cn.dratalia.sync.SyncSecret;

import java.util.List;

class SyncCommentCallback implements SyncSecret.SyncSecretCommentCallBack {
    final CommentScrollListener scrollListener;

    SyncCommentCallback(CommentScrollListener commentscrolllistener)
    {
        scrollListener = commentscrolllistener;
    }

    public void onSyncSecretCommentCallBack(int result, List<SecretDescriptionComment> secretDescriptionComments)
    {
        if (result == 1)
        {
            if (secretDescriptionComments.size() < SecretDetailActivity.offset)
                scrollListener.fragment.isSyncAll = true;
        }
        scrollListener.fragment.loadListHandler.obtainMessage(result, Integer.valueOf(scrollListener.fragment.secretDescriptionComments.size())).sendToTarget();
        scrollListener.fragment.isLoading = false;
    }
}
