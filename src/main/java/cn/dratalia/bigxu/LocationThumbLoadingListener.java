/*
 * Keeps the location dialog's progress bar in step with the image loader: it is shown when the
 * thumbnail load starts and hidden when the load fails, completes or is cancelled.
 */
package cn.dratalia.bigxu;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class LocationThumbLoadingListener implements ImageLoadingListener {
	/**
	 * mProgressBar is read at callback time, so ShowLocationClickListener must assign it before
	 * calling displayImage, which its onClick does.
	 */
	final ShowLocationClickListener listener;

	LocationThumbLoadingListener(ShowLocationClickListener o) {
		this.listener = o;
	}

	@Override
    public void onLoadingStarted(String imageUri, View view) {
        listener.mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        listener.mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        listener.mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        listener.mProgressBar.setVisibility(View.GONE);
    }
}
