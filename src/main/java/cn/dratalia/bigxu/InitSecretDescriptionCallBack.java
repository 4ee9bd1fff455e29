/*
 * Handles the result of a create-time list sync for the place fragment. On result 1 with a
 * non-empty list, it records a sync window for the current user in the mobile sync info table,
 * using name and value taken from the handler. It then posts resultCode to loadHandler on every
 * result and clears isLoading, so the scroll listener can start the next load.
 */
package cn.dratalia.bigxu;

import cn.dratalia.bigxu.SecretActivity.PlaceFragment.InitSecretDescriptionHandler;
import cn.dratalia.data.DBMobileSyncInfo;
import cn.dratalia.data.MobileSyncInfo;
import cn.dratalia.data.SecretDescription;
import cn.dratalia.lib.Functions;
import cn.dratalia.setting.Setting;
import cn.dratalia.sync.SyncSecret;

import java.util.List;

class InitSecretDescriptionCallBack implements
		SyncSecret.SyncSecretListByCreatetimeCallBack {

	final InitSecretDescriptionHandler handler;

	InitSecretDescriptionCallBack(InitSecretDescriptionHandler handler) {
		this.handler = handler;
		nums = 0;
	}

	private int nums;

	@Override
	public void onSyncSecretListByCreatetimeCallBack(int resultCode,
			List<SecretDescription> secretDescriptions,
			List<SecretDescription> newSecretDescriptions,
			List<SecretDescription> updateSecretDescriptions) {
		if (resultCode == 1) {
			nums = secretDescriptions.size();
			if (nums > 0) {
				DBMobileSyncInfo dbMobileSyncInfo = new DBMobileSyncInfo(
						Setting.getDB(handler.thePlaceFragment.getActivity()));
				MobileSyncInfo mobileSyncInfo = new MobileSyncInfo();
				// 写入或更新
				mobileSyncInfo.userprimid = Setting.userAccount.hid;
				mobileSyncInfo.name = handler.mobileSyncInfoName;
				mobileSyncInfo.val = handler.mobileSyncInfoVal;
				mobileSyncInfo.updatetime = Functions
						.getDateTimeString(System.currentTimeMillis(), 0L);
				// Index nums - 1 supplies begintime and index 0 supplies endtime, so the window
				// runs from the list's last entry to its first.
				mobileSyncInfo.begintime = secretDescriptions.get(nums - 1).createtime;
				mobileSyncInfo.endtime = secretDescriptions.get(0).createtime;
				// Entries named "SECRET_LOCATION" are written with setInfoWidthVal, all others
				// with setInfo.
				if (mobileSyncInfo.name.equals("SECRET_LOCATION")) {
					dbMobileSyncInfo.setInfoWidthVal(mobileSyncInfo);
				} else {
					dbMobileSyncInfo.setInfo(mobileSyncInfo);
				}
			}
		}
		// 通知主线程
		handler.thePlaceFragment.loadHandler.obtainMessage(resultCode, 0)
				.sendToTarget();
		// isLoading is cleared after posting, whatever the result code, so a failed sync does not
		// block later loads.
		handler.thePlaceFragment.isLoading = false;
	}
}
