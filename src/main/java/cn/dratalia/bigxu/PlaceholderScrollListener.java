/*
 * Loads older chat messages when the list comes to rest at its top. onScroll records the first
 * visible index and the total item count, and onScrollStateChanged reads them once scrolling goes
 * idle. Rest counts as the top when the first or second row leads, and isLoading blocks a repeat
 * load.
 */
package cn.dratalia.bigxu;

import android.view.View;
import android.widget.AbsListView;
import android.widget.Toast;

class PlaceholderScrollListener implements AbsListView.OnScrollListener {

	private int top;
	private int total;
	final SecretChatActivity.PlaceholderFragment fragment;

	PlaceholderScrollListener(SecretChatActivity.PlaceholderFragment f){
		fragment=f;
		top=0;
		total=0;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
		// load older messages once the list stops at the top
		if(arg1==AbsListView.OnScrollListener.SCROLL_STATE_IDLE && top<=1 && !fragment.isLoading){
			if(fragment.noMoreData){
				Toast.makeText(fragment.getActivity(),"没有找到更多的信息",Toast.LENGTH_LONG).show();
			}else{
				fragment.isLoading=true;
				fragment.progressBar.setVisibility(View.VISIBLE);
				fragment.loadList(total,fragment.offset);
				// The list size minus the count seen before loading goes to scrollHandler as the
				// message code, e.g. 40 rows after and 20 before gives 20.
				fragment.scrollHandler.obtainMessage(fragment.imMessageList.size()-total).sendToTarget();
			}
		}
		
	}

	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
		top=arg1;
		total=arg3;
	}

}
