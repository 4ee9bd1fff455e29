/*
 * Links one image load to the fragment's progress bar, reached through the handler given at
 * construction. The bar is shown when loading starts and hidden on every ending: failure,
 * completion or cancellation.
 */
package cn.dratalia.bigxu;

import android.graphics.Bitmap;
import android.view.View;

import cn.dratalia.bigxu.ProfileActivity.PlaceholderFragment.UploadCoverHandler;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class UploadCoverLoadingListener implements ImageLoadingListener{

	final UploadCoverHandler handler;
	
	UploadCoverLoadingListener(UploadCoverHandler uploadCoverHandler) {
		handler=uploadCoverHandler;
	}
	
	@Override
	public void onLoadingStarted(String arg0, View arg1) {
		handler.thePlaceholderFragment.progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
		handler.thePlaceholderFragment.progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
		handler.thePlaceholderFragment.progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onLoadingCancelled(String arg0, View arg1) {
		// Hiding the bar on cancel as well means no ending of the load leaves it visible.
		handler.thePlaceholderFragment.progressBar.setVisibility(View.GONE);
	}

}
