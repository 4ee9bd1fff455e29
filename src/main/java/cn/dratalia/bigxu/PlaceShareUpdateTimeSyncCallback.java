package cn.dratalia.bigxu;

import cn.dratalia.data.DBMobileSyncInfo;
import cn.dratalia.data.MobileSyncInfo;
import cn.dratalia.data.Share;
import cn.dratalia.lib.Functions;
import cn.dratalia.setting.Setting;
import cn.dratalia.sync.SyncShare;

import java.util.List;

/**
 * Handles the update-time sync started by the scroll listener. It records the synced range, then
 * always reloads the list and clears isLoading, even when rs is not 1.
 */
class PlaceShareUpdateTimeSyncCallback implements SyncShare.SyncShareListByUpdateTimeCallBack {
    private int nums;
    final PlaceShareListScrollListener scrollListener;

    PlaceShareUpdateTimeSyncCallback(PlaceShareListScrollListener scrollListener) {
        this.scrollListener = scrollListener;
        this.nums = 0;
    }

    public void onSyncShareListByUpdateTimeCallBack(int rs, List<Share> theShareList, List<Share> listNewShhareList, List<Share> listUpdateShhareList) {
        if (rs == 1) {
            if (!theShareList.isEmpty()) {
                this.nums = theShareList.size();
                // Less than a full page means all updates have been fetched
                if (this.nums < this.scrollListener.fragment.offset) {
                    this.scrollListener.isSyncAllUpdateTime = true;
                }
            }
            // A new instance is made for each sync, so nums starts at 0. An empty result stores
            // nothing.
            if (this.nums > 0) {
                // Remember the update-time range that has been synced
                DBMobileSyncInfo dbMobileSyncInfo = new DBMobileSyncInfo(Setting.getDB(this.scrollListener.fragment.getActivity()));
                MobileSyncInfo theMobileSyncInfo = new MobileSyncInfo();
                theMobileSyncInfo.userprimid = Setting.userAccount.hid;
                theMobileSyncInfo.name = this.scrollListener.updateTimeMobileSyncInfoName;
                theMobileSyncInfo.val = this.scrollListener.updateTimeMobileSyncInfoVal;
                theMobileSyncInfo.updatetime = Functions.getDateTimeString(System.currentTimeMillis(), 0L);
                // begintime comes from the last share and endtime from the first, so the stored
                // range covers the whole returned page.
                theMobileSyncInfo.begintime = theShareList.get(this.nums - 1).createtime;
                theMobileSyncInfo.endtime = theShareList.get(0).createtime;
                // Only the "SHARE_LOCATION_UPDATE" name is stored together with its val.
                if (this.scrollListener.updateTimeMobileSyncInfoName.equals("SHARE_LOCATION_UPDATE")) {
                    dbMobileSyncInfo.setInfoWidthVal(theMobileSyncInfo);
                } else {
                    dbMobileSyncInfo.setInfo(theMobileSyncInfo);
                }
            }
        }
        // countNums - 1 is the index of the last row counted when loading began.
        this.scrollListener.fragment.loadPlaceShareListHandler.obtainMessage(1, Integer.valueOf(this.scrollListener.countNums - 1)).sendToTarget();
        this.scrollListener.fragment.isLoading = false;
    }
}
