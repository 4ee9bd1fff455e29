/*
 * Drives paging of the fragment's share list. When scrolling comes to rest, it hides the comment
 * outline. If no load is running, it decides whether to ask SyncShare for the next page.
 * ShareListSyncCallback later clears isLoading and posts the refresh message. countNums carries
 * the list position from this request to that callback, and shareNums is filled in by the
 * callback.
 */
package cn.dratalia.bigxu;

import android.view.View;
import android.widget.AbsListView;
import android.widget.Toast;

import cn.dratalia.bigxu.ProfileActivity.PlaceholderFragment;
import cn.dratalia.lib.Functions;
import cn.dratalia.sync.SyncShare;

class ShareListScrollListener implements AbsListView.OnScrollListener {

	final PlaceholderFragment fragment;
	/**
	 * This is set inside the load condition to the adapter count minus 2, and the callback reads
	 * it back.
	 */
	int countNums = 0;
	int shareNums = 0;
	
	ShareListScrollListener(PlaceholderFragment o) {
		fragment = o;
	}
	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
		if (arg1 == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			fragment.commentOutlineLinearLayout.setVisibility(View.GONE);
		}
		// When scrolling stops near the end of the list, sync the next page of shares
		if (!fragment.isLoading && arg1 == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& (arg0.getLastVisiblePosition() + 2 >= (countNums = arg0.getCount() - 2) 
				|| fragment.syncEndCreateTime.equals("") 
				|| Functions.getTimeByString(fragment.syncEndCreateTime) <= Functions.getTimeByString(fragment.shareList.get(countNums - 1).createtime))) {
			// countNums is assigned in the first operand, which is always evaluated, so the later
			// operands see it. Example: 20 items give countNums 18, and a last visible position of
			// 16 gives 18 >= 18, so a load starts. ifSyncShare stays true until a short or empty
			// page comes back.
			if (fragment.ifSyncShare) {
				fragment.footerProgressBar.setVisibility(View.VISIBLE);
				// Message 1 with countNums is posted before the sync starts, and isLoading blocks
				// further requests until the callback clears it.
				fragment.loadShareListHandler.obtainMessage(1,countNums).sendToTarget();  
				fragment.isLoading = true;
				SyncShare syncShare = new SyncShare();
				syncShare.setOnSynShareByUserPrimidCallBack(new ShareListSyncCallback(this));
				// The request passes the end create time as a cursor and shareOffset as the page
				// size that the callback compares against.
				syncShare.syncShareByUserPrimid(fragment.id, "", fragment.syncEndCreateTime, 0, fragment.shareOffset, fragment.getActivity());
			} else {
				Toast.makeText(fragment.getActivity(), "没有更多简报了", Toast.LENGTH_LONG).show();
			}    
		}
	}
	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
		
	}

}
