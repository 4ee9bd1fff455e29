/*
 * Handles the result of a like-list sync for the like fragment reached through the handler. When a
 * successful page is empty or shorter than offset, it sets isSyncAll. It then posts the result
 * with position 0 to loadLikeHandler and clears isLoading.
 */
package cn.dratalia.bigxu;

import cn.dratalia.bigxu.ShareDetailActivity.LikeFragment.InitLikeHandler;
import cn.dratalia.data.ShareLike;
import cn.dratalia.sync.SyncShare;

import java.util.List;

class InitLikeHandlerCallBack implements SyncShare.SyncShareLikeCallBack {
    final InitLikeHandler handler;

    InitLikeHandlerCallBack(InitLikeHandler initLikeHandler) {
        this.handler = initLikeHandler;
    }

    public void onSyncShareLikeCallBack(int result, List<ShareLike> shareLikes) {
        // shareLikes is only read when result is 1. For example, with offset 20, a successful page
        // of 7 sets isSyncAll and a page of 20 does not.
        if (result == 1 && (shareLikes.isEmpty() || shareLikes.size() < this.handler.theLikeFragment.offset)) {
            this.handler.theLikeFragment.isSyncAll = true;
        }
        this.handler.theLikeFragment.loadLikeHandler.obtainMessage(result, Integer.valueOf(0)).sendToTarget();
        this.handler.theLikeFragment.isLoading = false;
    }
}
