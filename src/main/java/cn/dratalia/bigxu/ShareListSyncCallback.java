/*
 * Receives a page of shares synced for the profile user. On success it stores the last share's
 * createtime as the fragment's paging cursor and stops paging when the page is short or empty. It
 * always clears isLoading and posts message 1 with the listener's countNums, whatever the status
 * code.
 */
package cn.dratalia.bigxu;

import cn.dratalia.data.Share;
import cn.dratalia.sync.SyncShare;

import java.util.List;

class ShareListSyncCallback implements SyncShare.SyncShareByUserPrimidCallBack {
	
	final ShareListScrollListener outer;
	ShareListSyncCallback(ShareListScrollListener o) {
		outer = o;
	}
	@Override
	public void onSyncShareByUserPrimidCallBack(int arg0,
			List<Share> arg1) {
		if (arg0 == 1) {
			if (!arg1.isEmpty()) {
				outer.shareNums = arg1.size();
				if (outer.shareNums > 0) {
					outer.fragment.syncEndCreateTime = arg1.get(outer.shareNums -1).createtime;
				}
			}
			if (!arg1.isEmpty()) {
				outer.shareNums = arg1.size();
				// Example: with shareOffset 10, a page of 7 ends paging, while a full page of 10
				// leaves it enabled.
				if (outer.shareNums < outer.fragment.shareOffset) {
					outer.fragment.ifSyncShare = false;
				}  
			} else {
				outer.fragment.ifSyncShare = false;
			}
		}
		outer.fragment.isLoading = false;
		outer.fragment.loadShareListHandler.obtainMessage(1,outer.countNums).sendToTarget();
	}

}
