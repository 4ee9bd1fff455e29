/*
 * Handles a paged like-list sync. Its only effect is on the fragment's isSyncAll and isLoading
 * flags.
 */
package cn.dratalia.bigxu;

import cn.dratalia.data.SecretDescriptionUser;
import cn.dratalia.sync.SyncSecret;

import java.util.List;

class LikeScrollSyncCallback implements SyncSecret.SyncSecretDescriptionUserListBySecretPrimidCallBack {
    final LikeScrollListener scrollListener;

    LikeScrollSyncCallback(LikeScrollListener o){
        scrollListener = o;
    }

    @Override
    public void onSyncSecretDescriptionUserListBySecretPrimidCallBack(int arg0,
                                                                      List<SecretDescriptionUser> secretDescriptionUsers) {
        // A short or empty page marks the list complete only when the result code is 1.
        if(arg0 == 1){
            //如果返回的是空值
            if(secretDescriptionUsers.isEmpty()
                    || secretDescriptionUsers.size() < SecretDetailActivity.offset){
                scrollListener.fragment.isSyncAll = true;
            }

        }
        // Cleared for every result code, so the next idle scroll near the bottom can request
        // again.
        scrollListener.fragment.isLoading = false;
    }
}
