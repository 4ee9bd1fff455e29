/*
 * Consumes every group click on an ExpandableListView. Returning true marks the click as handled,
 * so the list skips its default expand or collapse.
 */
package cn.dratalia.bigxu;

import android.view.View;
import android.widget.ExpandableListView;

class SendErrorGroupClickListener implements ExpandableListView.OnGroupClickListener {
	final PlaceShareActivity.SendErrorFragment fragment;

	SendErrorGroupClickListener(PlaceShareActivity.SendErrorFragment fragment) {
		this.fragment = fragment;
	}

	@Override
    public boolean onGroupClick(ExpandableListView parent, View view, int pos, long id) {

        return true;
    }

}
