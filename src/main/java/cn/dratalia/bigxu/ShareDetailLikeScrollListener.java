/*
 * Pages more likes into the like list when scrolling stops near the end. Nothing happens while
 * fragment.isLoading is set. A load sets it, shows the progress bar, posts a loading message, and
 * asks SyncShare for a page keyed by the last item's updatetime. The callback sets isSyncAll on an
 * empty or short page, posts the result with countNums, and clears isLoading.
 */
package cn.dratalia.bigxu;

import android.view.View;
import android.widget.AbsListView;
import android.widget.Toast;

import cn.dratalia.bigxu.ShareDetailActivity.LikeFragment;
import cn.dratalia.data.ShareLike;
import cn.dratalia.sync.SyncShare;

import java.util.List;

class ShareDetailLikeScrollListener implements AbsListView.OnScrollListener {
    /**
     * Item count from the last near-end check; the callback and the else branch reuse it as the
     * message object.
     */
    int countNums;
    final LikeFragment fragment;

    ShareDetailLikeScrollListener(LikeFragment likeFragment) {
        this.fragment = likeFragment;
        this.countNums = 0;
    }

    /**
     * Left empty; all paging is driven by scroll state changes.
     */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (!this.fragment.isLoading) {
            // Load the next page once scrolling stops near the end of the list
            if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() + 2 >= (this.countNums = view.getCount())) {
                String updatetime;
                // Once every like is synced, only a toast is shown and no request is sent.
                if (this.fragment.isSyncAll) {
                    Toast.makeText(this.fragment.getActivity(), "没有更多赞简报的人了", Toast.LENGTH_LONG).show();
                    return;
                }
                ShareDetailActivity.progressBar.setVisibility(View.VISIBLE);
                this.fragment.isLoading = true;
                // Posted before the request, with what 1 and the current count.
                this.fragment.loadLikeHandler.obtainMessage(1, Integer.valueOf(this.countNums)).sendToTarget();
                updatetime = "";
                if (!this.fragment.likeList.isEmpty()) {
                    // Reads the item at the view's count minus one as the last loaded like.
                    updatetime = ((ShareLike) this.fragment.likeList.get(this.countNums - 1)).updatetime;
                }
                SyncShare syncShare = new SyncShare();
                syncShare.setOnSynShareLikeCallBack(new SyncShare.SyncShareLikeCallBack() {
                    public void onSyncShareLikeCallBack(int result, List<ShareLike> shareLikes) {
                        if (result == 1 && (shareLikes.isEmpty() || shareLikes.size() < ShareDetailLikeScrollListener.this.fragment.offset)) {
                            ShareDetailLikeScrollListener.this.fragment.isSyncAll = true;
                        }
                        ShareDetailLikeScrollListener.this.fragment.loadLikeHandler.obtainMessage(result, Integer.valueOf(ShareDetailLikeScrollListener.this.countNums)).sendToTarget();
                        ShareDetailLikeScrollListener.this.fragment.isLoading = false;
                    }
                });
                // offset is passed as the page size, the same value the callback compares the
                // returned size against.
                syncShare.syncShareLike(ShareDetailActivity.id, ShareDetailActivity.share.userprimid, "", updatetime, 0, this.fragment.offset, this.fragment.getActivity());
            } else {
                // When scrolling is not idle or not near the end, the handler still gets what 1
                // with the last stored count.
                this.fragment.loadLikeHandler.obtainMessage(1, Integer.valueOf(this.countNums)).sendToTarget();
            }
        }
    }
}
