/*
 * Consumes group clicks on the place fragment's expandable list, so tapping a group does not
 * expand or collapse it.
 */
package cn.dratalia.bigxu;

import android.view.View;
import android.widget.ExpandableListView;

import cn.dratalia.bigxu.SecretActivity.PlaceFragment;

class DisableGroupClickListener implements ExpandableListView.OnGroupClickListener {

	final PlaceFragment fragment;

	DisableGroupClickListener(PlaceFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Returning true marks the click as handled, so the list skips its default toggle.
		return true;
	}

}
