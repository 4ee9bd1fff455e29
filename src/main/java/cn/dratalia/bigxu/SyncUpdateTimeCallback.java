/*
 * Handles an update-time sync result for PlaceScrollListener. On success it saves the range under
 * the listener's update-time sync name and value, and marks the listener's update-time sync
 * finished when a short page returns. For every code it posts the code to the place fragment's
 * load handler and then clears the fragment's loading flag.
 */
package cn.dratalia.bigxu;

import cn.dratalia.data.DBMobileSyncInfo;
import cn.dratalia.data.MobileSyncInfo;
import cn.dratalia.data.SecretDescription;
import cn.dratalia.lib.Functions;
import cn.dratalia.setting.Setting;
import cn.dratalia.sync.SyncSecret;

import java.util.List;

class SyncUpdateTimeCallback implements
		SyncSecret.SyncSecretListByUpdateTimeCallBack {

	final PlaceScrollListener listener;
	private int nums;

	SyncUpdateTimeCallback(PlaceScrollListener listener) {
		this.listener = listener;
		nums = 0;
	}


	@Override
	public void onSyncSecretListByUpdateTimeCallBack(int code, List<SecretDescription> updateSecretDescriptions,
			List<SecretDescription> newAddedSecretDescriptions, List<SecretDescription> newUpdatedSecretDescriptions) {
		if (code == 1) {
			nums = updateSecretDescriptions.size();
			// A page with fewer items than offset sets isSyncAllUpdateTime on the listener, not
			// isSyncAll on the fragment; for example offset 20 with 5 items returned.
			if (nums < listener.placeFragment.offset) {
				listener.isSyncAllUpdateTime = true;
			}
			if (nums > 0) {
				// An empty success saves no range.
				DBMobileSyncInfo dbMobileSyncInfo = new DBMobileSyncInfo(
						Setting.getDB(listener.placeFragment
								.getActivity()));
				MobileSyncInfo mobileSyncInfo = new MobileSyncInfo();
				mobileSyncInfo.userprimid = Setting.userAccount.hid;
				mobileSyncInfo.name = listener.updateTimeMobileSyncInfoName;
				mobileSyncInfo.val = listener.updateTimeMobileSyncInfoVal;
				mobileSyncInfo.updatetime = Functions
						.getDateTimeString(System.currentTimeMillis(), 0);
				// The range again uses createtime, last item as begin and first as end, not any
				// update time.
				mobileSyncInfo.begintime = updateSecretDescriptions
						.get(nums - 1).createtime;
				mobileSyncInfo.endtime = updateSecretDescriptions.get(0).createtime;
				// This compares updateTimeMobileSyncInfoName to pick
				// setInfoWidthVal or setInfo.
				if (listener.updateTimeMobileSyncInfoName
						.equals("SECRET_LOCATION_UPDATE")) {
					dbMobileSyncInfo.setInfoWidthVal(mobileSyncInfo);
				} else {
					dbMobileSyncInfo.setInfo(mobileSyncInfo);
				}
			}
		}
		// Posted for every code, with countNums as obj, before isLoading is cleared so the
		// fragment can start the next load.
		listener.placeFragment.loadHandler.obtainMessage(code, listener.countNums)
				.sendToTarget();
		listener.placeFragment.isLoading = false;
	}

}
