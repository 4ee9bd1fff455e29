/*
 * Drives paging for the place list from scroll events. Each time the list comes to rest, it hides
 * the comment box, clears the selected position and @-target, and resets update markers for the
 * visible rows. If no load is running and the last visible row is within three of the end, it
 * either reports that nothing more exists or sets isLoading, shows the progress bar and starts a
 * sync. The sync is by create time while the oldest loaded item is newer than the stored window's
 * begintime, and by update time otherwise until isSyncAllUpdateTime is set. The sync callbacks
 * receive this listener.
 */
package cn.dratalia.bigxu;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Toast;

import cn.dratalia.bigxu.SecretActivity.PlaceFragment;
import cn.dratalia.data.DBMobileSyncInfo;
import cn.dratalia.data.DBSecretDescription;
import cn.dratalia.data.Location;
import cn.dratalia.data.MobileSyncInfo;
import cn.dratalia.lib.Functions;
import cn.dratalia.setting.Setting;
import cn.dratalia.sync.SyncSecret;

class PlaceScrollListener implements OnScrollListener {

	final PlaceFragment placeFragment;
	private Location theLocation;

	PlaceScrollListener(PlaceFragment placeFragment) {
		this.placeFragment = placeFragment;
		countNums = 0;
		theLocation = new Location();
		mobileSyncInfoName = "";
		theMobileSyncInfoVal = "";
		updateTimeMobileSyncInfoName = "";
		updateTimeMobileSyncInfoVal = "";
		isSyncAllUpdateTime = false;
	}

	int countNums;
	String mobileSyncInfoName;
	String theMobileSyncInfoVal;
	String updateTimeMobileSyncInfoName;
	String updateTimeMobileSyncInfoVal;
	boolean isSyncAllUpdateTime;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// This runs each time the list comes to rest.
		if (scrollState == SCROLL_STATE_IDLE) {

			// 滚动结束，隐藏留言框
			placeFragment.commentLinearLayout.setVisibility(View.GONE);
			// A pos of -1 means no item is selected for commenting.
			placeFragment.pos = -1;

			// @用户
			placeFragment.atUserPrimid = 0;
			placeFragment.contentEditText.setHint("评论内容");
			// 去掉当前界面内的UpdateStatus
			DBSecretDescription dbSecretDescription = new DBSecretDescription(Setting.getDB(placeFragment.getActivity()));
			// Visible adapter positions index secretDescriptions directly, so the two must stay
			// aligned. Only the database row is set to -1; the in-memory item keeps its
			// updatestatus.
			for (int i = view.getFirstVisiblePosition(); i <= view
					.getLastVisiblePosition(); i++) {
				if (placeFragment.secretDescriptions.get(i).updatestatus > 0) {
					dbSecretDescription.updateUpdateStatusByPrimid(
							placeFragment.secretDescriptions.get(i).primid, -1);
				}
			}
		}

		// countNums is assigned inside the condition. Example: with 20 rows, a last visible
		// position of 17 gives 20 >= 20 and starts loading, while 16 gives 19 and does not.
		if (!placeFragment.isLoading && scrollState == SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() + 3 >= (countNums = view
						.getCount())) {

			// The toast needs both isSyncAll and the very last row on screen; near the end but not
			// at it, a sync is still attempted.
			if (placeFragment.isSyncAll
					&& view.getLastVisiblePosition() + 1 == view.getCount()) {
				Toast.makeText(placeFragment.getActivity(), "没有更多私语了", Toast.LENGTH_LONG)
						.show();
			} else {
				// 滑动结束，并且达到底部，开始同步私语列表数据
				placeFragment.isLoading = true;
				SecretActivity.progressBar.setVisibility(View.VISIBLE);
				// loadHandler gets what 1 and the index of the last loaded row as the message
				// object.
				placeFragment.loadHandler.obtainMessage(1, countNums - 1)
						.sendToTarget();

				// 当前location
				theLocation = SecretActivity.location;
				mobileSyncInfoName = Functions
						.getSecretMobileSyncInfoName(SecretActivity.scope,
								theLocation);
				theMobileSyncInfoVal = PlaceUserActivity.PlaceholderFragment.getMobileSyncInfoVal(
						SecretActivity.scope, theLocation);

				// 同步及数据获取
				// 加载当前Location的SecretDescription的mobilesyncinfo
				DBMobileSyncInfo dbMobileSyncInfo = new DBMobileSyncInfo(
						Setting.getDB(placeFragment.getActivity()));
				MobileSyncInfo mobileSyncInfo = dbMobileSyncInfo
						.getInfoByNameWithVal(Setting.userAccount.hid,
								mobileSyncInfoName, theMobileSyncInfoVal);
				// 判断是否此位置需同步
				if (Functions.getTimeByString(placeFragment.secretDescriptions
						.get(countNums - 1).createtime) > Functions
						.getTimeByString(mobileSyncInfo.begintime)) {
					/** 同步列表数据 **/
					// 准备同步
					SyncSecret syncSecret = new SyncSecret();
					syncSecret
							.setOnSyncSecretListByCreatetimeCallBack(new SyncCreatetimeCallback(
									this));
					syncSecret
							.syncSecretListByCreatetime(SecretActivity.scope,
									SecretActivity.location.primid,
									SecretActivity.location.radius,
									0,
									placeFragment.offset,
									"",
									mobileSyncInfo.begintime,
									placeFragment.getActivity());
				} else {
					// Once isSyncAllUpdateTime is set, this branch requests nothing and clears isLoading.
					if (!isSyncAllUpdateTime) {
						// 同步UpdateTime
						updateTimeMobileSyncInfoName = Functions
								.getSecretMobileSyncInfoNameByUpdateTime(
										SecretActivity.scope,
										SecretActivity.location);
						updateTimeMobileSyncInfoVal = PlaceUserActivity.PlaceholderFragment
								.getMobileSyncInfoVal(SecretActivity.scope,
										SecretActivity.location);
						MobileSyncInfo updateTimeMobileSyncInfo = dbMobileSyncInfo
								.getInfoByNameWithVal(
										Setting.userAccount.hid,
										updateTimeMobileSyncInfoName,
										updateTimeMobileSyncInfoVal);
						SyncSecret syncSecret = new SyncSecret();
						syncSecret
								.setOnSyncSecretListByUpdateTimeCallBack(new SyncUpdateTimeCallback(
										this));
						syncSecret
								.syncSecretListByUpdateTime(
										SecretActivity.scope,
										SecretActivity.location.primid,
										SecretActivity.location.radius,
										0,
										placeFragment.offset,
										"",
										updateTimeMobileSyncInfo.begintime,
										placeFragment.getActivity());
					} else {
						// Nothing is requested here and no callback will run, so the loading flag
						// and progress bar are reset directly.
						placeFragment.isLoading = false;
						SecretActivity.progressBar.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}
}
