/*
 * Adds paging to the like list. When scrolling stops near the bottom, it first rereads the rows
 * the list already shows, then syncs the next page from the server. The fragment's isLoading flag
 * blocks overlapping requests until LikeScrollSyncCallback clears it. Once isSyncAll is set, a
 * toast replaces the request.
 */
package cn.dratalia.bigxu;

import android.view.View;
import android.widget.AbsListView;
import android.widget.Toast;

import cn.dratalia.sync.SyncSecret;

class LikeScrollListener implements AbsListView.OnScrollListener {
    /**
     * The list's item count at the last qualifying idle event, used as the server start index for
     * the next page.
     */
    private int countNums;
    final SecretDetailActivity.LikeFragment fragment;

    LikeScrollListener(SecretDetailActivity.LikeFragment o){
        fragment = o;
        countNums = 0;
    }

    @Override
    public void onScrollStateChanged(AbsListView arg0, int arg1) {
        if(!fragment.isLoading){
            // The assignment to countNums happens only when the state is idle. With 20 rows,
            // stopping with item 17 last visible gives 17 + 3 >= 20, so the next page loads.
            if(arg1 == SCROLL_STATE_IDLE
                    && arg0.getLastVisiblePosition() + 3 >= (countNums = arg0.getCount()) ){
                if(fragment.isSyncAll){
                    Toast.makeText(fragment.getActivity(), "没有更多赞私语的人了", Toast.LENGTH_LONG).show();
                }
                else{
                    // Set before the request starts so that further idle events do nothing until
                    // the callback clears it.
                    fragment.isLoading = true;
                    SecretDetailActivity.progressBar.setVisibility(View.VISIBLE);
                    // Passes the current count as the message object, so the adapter's handler can
                    // reload the rows already shown.
                    fragment.loadLikeListHandler.obtainMessage(1,countNums).sendToTarget();
                    SyncSecret syncSecret = new SyncSecret();
                    syncSecret.syncSecretDescriptionUserListBySecretPrimid(SecretDetailActivity.id,
                            SecretDetailActivity.secretDescription.userprimid,
                            countNums,
                            SecretDetailActivity.offset,
                            fragment.getActivity());
                    // LikeScrollSyncCallback gets this listener so that it can reach the
                    // fragment's flags.
                    syncSecret.setOnSyncSecretDescriptionUserListBySecretPrimidCallBack(new LikeScrollSyncCallback(this));
                }

            }
        }

    }

    @Override
    public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

    }
}
