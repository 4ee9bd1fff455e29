/*
 * Handles a creation-time sync result for PlaceScrollListener. On success it saves the synced time
 * range under the listener's sync name and marks the place fragment fully synced when a short page
 * returns. For every code it posts the code to the fragment's load handler and then clears its
 * loading flag.
 */
package cn.dratalia.bigxu;

import cn.dratalia.data.DBMobileSyncInfo;
import cn.dratalia.data.MobileSyncInfo;
import cn.dratalia.data.SecretDescription;
import cn.dratalia.lib.Functions;
import cn.dratalia.setting.Setting;
import cn.dratalia.sync.SyncSecret;

import java.util.List;

class SyncCreatetimeCallback implements
		SyncSecret.SyncSecretListByCreatetimeCallBack {
	
	final PlaceScrollListener listener;
	private int nums;

	SyncCreatetimeCallback(PlaceScrollListener listener) {
		this.listener = listener;
		nums = 0;
	}

	@Override
	public void onSyncSecretListByCreatetimeCallBack(int code,
			List<SecretDescription> newSecretDescriptions,
			List<SecretDescription> newAddedSecretDescriptions,
			List<SecretDescription> newUpdatedSecretDescriptions) {
		if (code == 1) {
			nums = newSecretDescriptions.size();
			// Fewer items than offset sets isSyncAll; for example offset 20 with 12 items
			// returned.
			if (nums < listener.placeFragment.offset) {
				listener.placeFragment.isSyncAll = true;
			}
			if (nums > 0) {
				// An empty success saves no range.
				DBMobileSyncInfo dbMobileSyncInfo = new DBMobileSyncInfo(
						Setting.getDB(listener.placeFragment
								.getActivity()));
				MobileSyncInfo mobileSyncInfo = new MobileSyncInfo();
				mobileSyncInfo.userprimid = Setting.userAccount.hid;
				mobileSyncInfo.name = listener.mobileSyncInfoName;
				mobileSyncInfo.val = listener.theMobileSyncInfoVal;
				mobileSyncInfo.updatetime = Functions
						.getDateTimeString(System.currentTimeMillis(), 0);
				// begintime comes from the last item and endtime from the first, which treats the
				// list as newest first.
				mobileSyncInfo.begintime = newSecretDescriptions
						.get(nums - 1).createtime;
				mobileSyncInfo.endtime = newSecretDescriptions.get(0).createtime;
				// The name "SECRET_LOCATION" is saved with setInfoWidthVal; every other name uses
				// setInfo.
				if (listener.mobileSyncInfoName
						.equals("SECRET_LOCATION")) {
					dbMobileSyncInfo.setInfoWidthVal(mobileSyncInfo);
				} else {
					dbMobileSyncInfo.setInfo(mobileSyncInfo);
				}
			}
		}
		
		// Posted for every code, with countNums as obj, so the fragment also learns of failures;
		// isLoading is cleared only after the post.
		listener.placeFragment.loadHandler.obtainMessage(code, listener.countNums)
				.sendToTarget();
		listener.placeFragment.isLoading = false;
	}

}
