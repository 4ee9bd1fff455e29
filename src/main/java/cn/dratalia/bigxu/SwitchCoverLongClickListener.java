/*
 * Long press on the profile cover posts an empty message to switchProfileCoverHandler.
 */
package cn.dratalia.bigxu;

import android.view.View;

import cn.dratalia.bigxu.ProfileActivity.PlaceholderFragment;

class SwitchCoverLongClickListener implements View.OnLongClickListener {

	final PlaceholderFragment fragment;
	SwitchCoverLongClickListener(PlaceholderFragment o) {
		fragment = o;
	}
	
	@Override
	public boolean onLongClick(View arg0) {
		fragment.switchProfileCoverHandler.obtainMessage().sendToTarget();
		// Returning false leaves the long press unconsumed.
		return false;
	}

}
