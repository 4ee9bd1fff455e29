package cn.dratalia.bigxu;

import cn.dratalia.data.DBMobileSyncInfo;
import cn.dratalia.data.MobileSyncInfo;
import cn.dratalia.data.Share;
import cn.dratalia.lib.Functions;
import cn.dratalia.setting.Setting;
import cn.dratalia.sync.SyncShare;

import java.util.List;

/**
 * Handles the first create-time sync of the place share list. It stores the synced range and
 * always reloads from index 0.
 */
class PlaceShareInitSyncCallback implements SyncShare.SyncShareListByCreateTimeCallBack {
    private int nums = 0;
    final PlaceShareActivity.PlaceholderFragment.InitPlaceShareHandler handler;

    PlaceShareInitSyncCallback(PlaceShareActivity.PlaceholderFragment.InitPlaceShareHandler handler) {
        this.handler = handler;
    }

    public void onSyncShareListByCreateTimeCallBack(int rs, List<Share> theShareList, List<Share> listNewShhareList, List<Share> listUpdateShhareList) {
        if (rs == 1 && !theShareList.isEmpty()) {
            this.nums = theShareList.size();
            if (this.nums > 0) {
                // Remember the create-time range that has been synced
                DBMobileSyncInfo dbMobileSyncInfo = new DBMobileSyncInfo(Setting.getDB(this.handler.thePlaceholderFragment.getActivity()));
                MobileSyncInfo theMobileSyncInfo = new MobileSyncInfo();
                theMobileSyncInfo.userprimid = Setting.userAccount.hid;
                theMobileSyncInfo.name = this.handler.mobileSyncInfoName;
                theMobileSyncInfo.val = this.handler.mobileSyncInfoVal;
                theMobileSyncInfo.updatetime = Functions.getDateTimeString(System.currentTimeMillis(), 0L);
                // begintime comes from the last share and endtime from the first, the same way the
                // update-time callback does it.
                theMobileSyncInfo.begintime = ((Share) theShareList.get(this.nums - 1)).createtime;
                theMobileSyncInfo.endtime = ((Share) theShareList.get(0)).createtime;
                // Only the "SHARE_LOCATION" name is stored together with its val. Other names go
                // through setInfo.
                if (this.handler.mobileSyncInfoName.equals("SHARE_LOCATION")) {
                    dbMobileSyncInfo.setInfoWidthVal(theMobileSyncInfo);
                } else {
                    dbMobileSyncInfo.setInfo(theMobileSyncInfo);
                }
            }
        }
        // This runs even when rs is not 1 or the list is empty, so the list still reloads and
        // isLoading is cleared.
        this.handler.thePlaceholderFragment.loadPlaceShareListHandler.obtainMessage(1, Integer.valueOf(0)).sendToTarget();
        this.handler.thePlaceholderFragment.isLoading = false;
    }
}
