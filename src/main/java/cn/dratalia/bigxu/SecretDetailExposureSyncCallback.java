/*
 * Receives each page loaded by SecretDetailExposureScrollListener. On success (paramInt 1), a page
 * smaller than SecretDetailActivity.offset marks the list fully synced. Example: with offset 10, a
 * page of 7 sets isSyncAll.
 */
package cn.dratalia.bigxu;

import cn.dratalia.data.SecretDescriptionUser;
import cn.dratalia.sync.SyncSecret;

import java.util.List;

class SecretDetailExposureSyncCallback
  implements SyncSecret.SyncSecretDescriptionUserListBySecretPrimidCallBack
{
  final SecretDetailExposureScrollListener outer;
  
  SecretDetailExposureSyncCallback(SecretDetailExposureScrollListener paramExposureScrollListener)
  {
    this.outer = paramExposureScrollListener;
  }
  
  public void onSyncSecretDescriptionUserListBySecretPrimidCallBack(int paramInt, List<SecretDescriptionUser> paramList)
  {
    // A short page means every exposure request has been fetched
    if ((paramInt == 1) && ((paramList.isEmpty()) || (paramList.size() < SecretDetailActivity.offset))) {
      this.outer.fragment.isSyncAll = true;
    }
    // The flag is cleared on every outcome, so a failed page can be retried on the next scroll.
    this.outer.fragment.isLoading = false;
  }
}
