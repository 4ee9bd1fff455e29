/*
 * Loads the exposure list in pages when it comes to rest near its end. The isLoading and isSyncAll
 * flags live on the fragment and are shared with SecretDetailExposureSyncCallback. This listener
 * sets isLoading; the callback clears it and sets isSyncAll once a short page arrives. Each load
 * posts message 1 to loadExposureListHandler and starts a SyncSecret request.
 */
package cn.dratalia.bigxu;

import android.view.View;
import android.widget.AbsListView;
import android.widget.Toast;

import cn.dratalia.sync.SyncSecret;

class SecretDetailExposureScrollListener
  implements AbsListView.OnScrollListener
{
  final SecretDetailActivity.ExposureFragment fragment;
  private int countNums;
  
  SecretDetailExposureScrollListener(SecretDetailActivity.ExposureFragment paramExposureFragment)
  {
    this.fragment = paramExposureFragment;
    this.countNums = 0;
  }
  
  /**
   * Loading is driven only by scroll-state changes, so this callback is left empty.
   */
  public void onScroll(AbsListView paramAbsListView, int paramInt1, int paramInt2, int paramInt3) {}
  
  public void onScrollStateChanged(AbsListView paramAbsListView, int paramInt)
  {
    // isLoading is set below and cleared by SecretDetailExposureSyncCallback, so at most one page request is
    // in flight.
    if (this.fragment.isLoading) {
      return;
    }
    if (paramInt != SCROLL_STATE_IDLE) {
      return;
    }
    // Only load the next page once the list has come to rest near its end
    this.countNums = (paramAbsListView.getCount() - 1);
    if (paramAbsListView.getLastVisiblePosition() + 2 < this.countNums) {
      return;
    }
    if (this.fragment.isSyncAll)
    {
      Toast.makeText(this.fragment.getActivity(), "没有更多曝光请求了", Toast.LENGTH_LONG).show();
      return;
    }
    // The flag is set before the request starts, so further idle events return early until the
    // callback clears it.
    this.fragment.isLoading = true;
    SecretDetailActivity.progressBar.setVisibility(View.VISIBLE);
    this.fragment.loadExposureListHandler.obtainMessage(1, Integer.valueOf(this.countNums)).sendToTarget();
    SyncSecret localSyncSecret = new SyncSecret();
    int i = SecretDetailActivity.id;
    int j = SecretDetailActivity.secretDescription.userprimid;
    int k = SecretDetailActivity.offset;
    // The callback is registered before the sync call, so a reply that arrives early still reaches
    // it.
    localSyncSecret.setOnSyncSecretDescriptionUserListBySecretPrimidCallBack(new SecretDetailExposureSyncCallback(this));
    localSyncSecret.syncSecretDescriptionUserListBySecretPrimid(i, j, this.countNums, k, this.fragment.getActivity());
  }
}
