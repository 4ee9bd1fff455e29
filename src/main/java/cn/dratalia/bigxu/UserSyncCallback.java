/*
 * Sync completion callback that ignores both arguments and posts an empty message to
 * initPlaceholderFragmentHandler.
 */
package cn.dratalia.bigxu;

import cn.dratalia.bigxu.ProfileActivity.PlaceholderFragment;
import cn.dratalia.sync.SyncUser;

class UserSyncCallback implements SyncUser.SyncUserCallBack {

	final PlaceholderFragment fragment;
	UserSyncCallback(PlaceholderFragment o) {
		fragment = o;
	}
	
	@Override
	public void onSyncUserCallBack(int arg0, String arg1) {
		// The message is posted for any code, so success and failure reach the handler the same
		// way.
		fragment.initPlaceholderFragmentHandler.obtainMessage().sendToTarget(); 
	}

}
