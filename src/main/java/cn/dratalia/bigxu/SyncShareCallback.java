/*
 * Handles the result of a paged share sync started by the place-share list scroll listener. On
 * success with shares, it marks the fragment fully synced when fewer than offset rows came back.
 * It also records the covered createtime range in the mobile sync info table. Afterwards, for any
 * result, it posts countNums - 1 to loadPlaceShareListHandler and clears the fragment's isLoading
 * flag.
 */
package cn.dratalia.bigxu;

import cn.dratalia.data.DBMobileSyncInfo;
import cn.dratalia.data.MobileSyncInfo;
import cn.dratalia.data.Share;
import cn.dratalia.lib.Functions;
import cn.dratalia.setting.Setting;
import cn.dratalia.sync.SyncShare;

import java.util.List;

class SyncShareCallback implements SyncShare.SyncShareListByCreateTimeCallBack {
    final PlaceShareListScrollListener scrollListener;
    private int nums;

    SyncShareCallback(PlaceShareListScrollListener listener) {
        this.scrollListener = listener;
        nums = 0;
    }

    @Override
    public void onSyncShareListByCreateTimeCallBack(int result, List<Share> shareList, List<Share> updateFullShareList, List<Share> updateShareList) {
        if (result == 1) {
            //请求成功
            if (!shareList.isEmpty()) {
                //获取到数据
                nums = shareList.size();
                // With offset 20, receiving 12 shares sets isSyncAll because 12 < 20, while
                // receiving 20 leaves it unchanged.
                if (nums < scrollListener.fragment.offset) {
                    //获取数据小于请求数据条数，认为已下载完数据
                    scrollListener.fragment.isSyncAll = true;
                }
            }
            if (nums > 0) {
                DBMobileSyncInfo dbMobileSyncInfo = new DBMobileSyncInfo(Setting.getDB(scrollListener.fragment.getActivity()));
                MobileSyncInfo mobileSyncInfo = new MobileSyncInfo();
                mobileSyncInfo.userprimid = Setting.userAccount.hid;
                mobileSyncInfo.name = scrollListener.theMobileSyncInfoName;
                mobileSyncInfo.val = scrollListener.theMobileSyncInfoVal;
                mobileSyncInfo.updatetime = Functions.getDateTimeString(System.currentTimeMillis(), 0);
                // begintime takes the createtime of the last share in the list, and endtime takes
                // the first's.
                mobileSyncInfo.begintime = shareList.get(nums - 1).createtime;
                mobileSyncInfo.endtime = shareList.get(0).createtime;
                // Rows named "SHARE_LOCATION" are saved through setInfoWidthVal, and every other
                // name through setInfo.
                if (scrollListener.theMobileSyncInfoName.equals("SHARE_LOCATION")) {
                    dbMobileSyncInfo.setInfoWidthVal(mobileSyncInfo);
                } else {
                    dbMobileSyncInfo.setInfo(mobileSyncInfo);
                }
            }
        }
        // The message is sent whether or not the sync succeeded, with what 1 and countNums - 1
        // boxed in obj, so the list always hears back before isLoading is cleared.
        scrollListener.fragment.loadPlaceShareListHandler.obtainMessage(1, scrollListener.countNums - 1).sendToTarget();
        scrollListener.fragment.isLoading = false;
    }
}
