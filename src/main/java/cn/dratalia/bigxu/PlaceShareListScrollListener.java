package cn.dratalia.bigxu;

import android.view.View;
import android.widget.AbsListView;
import android.widget.Toast;

import cn.dratalia.data.DBMobileSyncInfo;
import cn.dratalia.data.DBShare;
import cn.dratalia.data.MobileSyncInfo;
import cn.dratalia.lib.Functions;
import cn.dratalia.setting.Setting;
import cn.dratalia.sync.SyncShare;

import java.util.Map;

/**
 * Scroll listener for the place share list. When scrolling stops, it closes the comment bar and
 * clears update marks. Near the end of the list it loads more: by create time first, then by
 * update time.
 */
class PlaceShareListScrollListener implements AbsListView.OnScrollListener {
    int countNums = 0;
    final PlaceShareActivity.PlaceholderFragment fragment;
    boolean isSyncAllUpdateTime = false;
    String theMobileSyncInfoName = "";
    String theMobileSyncInfoVal = "";
    String updateTimeMobileSyncInfoName = "";
    String updateTimeMobileSyncInfoVal = "";

    PlaceShareListScrollListener(PlaceShareActivity.PlaceholderFragment fragment) {
        this.fragment = fragment;
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            this.fragment.commentOutlineLinearLayout.setVisibility(View.GONE);
            this.fragment.pos = -1;
            this.fragment.atUserPrimid = 0;
            this.fragment.contentEditText.setHint("评论内容");
            // Clear the update marks of the shares now on screen
            DBShare db = new DBShare(Setting.getDB(this.fragment.getActivity()));
            // List positions are used directly as shareList indexes, so the adapter rows must
            // match shareList one to one.
            for (int i = view.getFirstVisiblePosition(); i <= view.getLastVisiblePosition(); i++) {
                if (Integer.parseInt(((Map) this.fragment.shareList.get(i)).get("updatestatus").toString()) > 0) {
                    db.updateUpdateStatusByPrimid(Integer.parseInt(((Map) this.fragment.shareList.get(i)).get("primid").toString()), -1);
                }
            }
        }
        // Load more when the list stops near its end
        if (!this.fragment.isLoading && scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() + 3 >= (this.countNums = view.getCount())) {
            // After isSyncAll, the toast shows only with the final row visible. Otherwise nothing
            // happens and isLoading stays false.
            if (this.fragment.isSyncAll && view.getLastVisiblePosition() + 1 >= view.getCount()) {
                Toast.makeText(this.fragment.getActivity(), "没有更多简报了", Toast.LENGTH_LONG).show();
                return;
            }
            // Set before any sync so later idle events do not start a second load. The sync
            // callbacks clear it.
            this.fragment.isLoading = true;
            PlaceShareActivity.progressBar.setVisibility(View.VISIBLE);
            // The list is refreshed from local data at once, before any network result arrives.
            this.fragment.loadPlaceShareListHandler.obtainMessage(1, Integer.valueOf(this.countNums - 1)).sendToTarget();
            DBMobileSyncInfo dbMobileSyncInfo = new DBMobileSyncInfo(Setting.getDB(this.fragment.getActivity()));
            this.theMobileSyncInfoName = Functions.getShareMobileSyncInfoName(PlaceShareActivity.scope, PlaceShareActivity.location);
            this.theMobileSyncInfoVal = Functions.getMobileSyncInfoVal(PlaceShareActivity.scope, PlaceShareActivity.location);
            MobileSyncInfo theMobileSyncInfo = dbMobileSyncInfo.getInfoByNameWithVal(Setting.userAccount.hid, this.theMobileSyncInfoName, this.theMobileSyncInfoVal);
            // If the last loaded share is later than the stored begintime, older shares by create
            // time are still missing. Otherwise update-time sync runs until isSyncAllUpdateTime is
            // set.
            if (Functions.getTimeByString(((Map) this.fragment.shareList.get(this.countNums - 1)).get("createtime").toString()) > Functions.getTimeByString(theMobileSyncInfo.begintime)) {
                SyncShare syncShare = new SyncShare();
                syncShare.setOnSynShareListByCreateTimeCallBack(new SyncShareCallback(this));
                syncShare.syncShareListByCreateTime(PlaceShareActivity.scope, PlaceShareActivity.location.primid, PlaceShareActivity.location.radius, "", theMobileSyncInfo.begintime, 0, this.fragment.offset, this.fragment.getActivity());
            } else if (!this.isSyncAllUpdateTime) {
                // Kept in fields because PlaceShareUpdateTimeSyncCallback reads them when storing
                // the synced range.
                this.updateTimeMobileSyncInfoName = Functions.getShareMobileSyncInfoNameByUpdateTime(PlaceShareActivity.scope, PlaceShareActivity.location);
                this.updateTimeMobileSyncInfoVal = Functions.getMobileSyncInfoVal(PlaceShareActivity.scope, PlaceShareActivity.location);
                MobileSyncInfo updateTimeMobileSyncInfo = dbMobileSyncInfo.getInfoByNameWithVal(Setting.userAccount.hid, this.updateTimeMobileSyncInfoName, this.updateTimeMobileSyncInfoVal);
                SyncShare syncShare2 = new SyncShare();
                syncShare2.setOnSynShareListByUpdateTimeCallBack(new PlaceShareUpdateTimeSyncCallback(this));
                syncShare2.syncShareListByUpdateTime(PlaceShareActivity.scope, PlaceShareActivity.location.primid, PlaceShareActivity.location.radius, "", updateTimeMobileSyncInfo.begintime, 0, this.fragment.offset, this.fragment.getActivity());
            } else {
                this.fragment.isLoading = false;
                PlaceShareActivity.progressBar.setVisibility(View.GONE);
            }
        }
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
