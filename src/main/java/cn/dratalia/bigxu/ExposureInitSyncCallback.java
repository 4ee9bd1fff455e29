/*
 * Finishes the first load of the exposure list, once the sync of the secret's description users
 * for the exposure tab has returned.
 */
package cn.dratalia.bigxu;

import cn.dratalia.data.SecretDescriptionUser;
import cn.dratalia.sync.SyncSecret;

import java.util.List;

class ExposureInitSyncCallback implements SyncSecret.SyncSecretDescriptionUserListBySecretPrimidCallBack {
    final SecretDetailActivity.ExposureFragment.InitExposureListHandler handler;

    ExposureInitSyncCallback(SecretDetailActivity.ExposureFragment.InitExposureListHandler o){
        handler = o;
    }

    @Override
    public void onSyncSecretDescriptionUserListBySecretPrimidCallBack(int arg0, List<SecretDescriptionUser> secretDescriptionUsers) {
        // The paging check runs only for result code 1. Other codes still reload the list and
        // release the loading flag.
        if(arg0 == 1){
            // With offset 20, a page of 7 rows means there is no further page, so isSyncAll stops
            // later fetches.
            if(secretDescriptionUsers.isEmpty() || secretDescriptionUsers.size() < SecretDetailActivity.offset){
                handler.theExposureFragment.isSyncAll = true;
            }
        }
        // The Integer 0 goes as the message object, so the list is reread from the start.
        handler.theExposureFragment.loadExposureListHandler.obtainMessage(1,0).sendToTarget();
        handler.theExposureFragment.isLoading = false;
    }
}
