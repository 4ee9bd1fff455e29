/*
 * Returns true for every group click, which consumes it, so the ExpandableListView never expands
 * or collapses a group when tapped.
 */
package cn.dratalia.bigxu;

import android.view.View;
import android.widget.ExpandableListView;

class ExpandableGroupClickListener implements ExpandableListView.OnGroupClickListener {
    final PlaceShareActivity.PlaceholderFragment placeholderFragment;

    ExpandableGroupClickListener(PlaceShareActivity.PlaceholderFragment fragment) {
        this.placeholderFragment = fragment;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View view, int i, long l) {
        return true;
    }
}
