/*
 * Group click handler for the fragment's expandable list.
 */
package cn.dratalia.bigxu;

import android.view.View;
import android.widget.ExpandableListView;

import cn.dratalia.bigxu.ProfileActivity.PlaceholderFragment;

class GroupClickListener implements ExpandableListView.OnGroupClickListener {

	final PlaceholderFragment fragment;
	GroupClickListener(PlaceholderFragment o) {
		fragment = o;
	}
	
	@Override
	public boolean onGroupClick(ExpandableListView arg0, View arg1, int arg2,
			long arg3) {
		// Returning true marks every group click as handled, so the list never expands or
		// collapses a group itself.
		return true;
	}

}
