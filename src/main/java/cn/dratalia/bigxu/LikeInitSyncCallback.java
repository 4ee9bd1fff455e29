/*
 * Finishes the first load of the like list by handling the sync result for the secret's liking
 * users.
 */
package cn.dratalia.bigxu;

import cn.dratalia.data.SecretDescriptionUser;
import cn.dratalia.sync.SyncSecret;

import java.util.List;

class LikeInitSyncCallback implements SyncSecret.SyncSecretDescriptionUserListBySecretPrimidCallBack {
    final SecretDetailActivity.LikeFragment.InitLikeListHandler handler;

    LikeInitSyncCallback(SecretDetailActivity.LikeFragment.InitLikeListHandler o){
        handler = o;
    }

    @Override
    public void onSyncSecretDescriptionUserListBySecretPrimidCallBack(int arg0, List<SecretDescriptionUser> secretDescriptionUsers) {
        // Only result code 1 can mark the list complete. Any other code leaves isSyncAll
        // unchanged, so a later scroll may try again.
        if(arg0 == 1){

            // If offset is 20 and 20 rows come back, another page may exist. If 19 or fewer come
            // back, the list is complete.
            if(secretDescriptionUsers.isEmpty()
                    || secretDescriptionUsers.size() < SecretDetailActivity.offset){
                handler.theLikeFragment.isSyncAll = true;
            }
        }

        // Cleared whatever the outcome, after the list is reread from the local database.
        handler.theLikeFragment.loadLikeListHandler.obtainMessage(1,0).sendToTarget();
        handler.theLikeFragment.isLoading = false;
    }
}
