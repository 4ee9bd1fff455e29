/*
 * Links one image load to the fragment's progress bar, reached through the handler given at
 * construction. The bar is shown when loading starts and hidden when the load completes or fails.
 */
package cn.dratalia.bigxu;

import android.graphics.Bitmap;
import android.view.View;

import cn.dratalia.bigxu.ProfileActivity.PlaceholderFragment.SwitchProfileCoverHandler;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class SwitchProfileCoverLoadingListener implements ImageLoadingListener{

	final SwitchProfileCoverHandler handler;
	
	SwitchProfileCoverLoadingListener(SwitchProfileCoverHandler switchProfileCoverHandler) {
		handler=switchProfileCoverHandler;
	}
	
	@Override
	public void onLoadingCancelled(String arg0, View arg1) {

	}

	@Override
	public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
		handler.thePlaceholderFragment.progressBar.setVisibility(View.GONE);
		
	}

	@Override
	public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
		handler.thePlaceholderFragment.progressBar.setVisibility(View.GONE);
		
	}

	@Override
	public void onLoadingStarted(String arg0, View arg1) {	
		handler.thePlaceholderFragment.progressBar.setVisibility(View.VISIBLE);
	}
}
