package cn.dratalia.bigxu;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Shows the dialog's progress bar while the location thumbnail loads. Failure, completion and
 * cancellation each hide it, so the bar does not stay visible after loading ends.
 */
class PlaceShareLocationThumbLoadingListener implements ImageLoadingListener {
    final PlaceShareLocationClickListener clickListener;

    PlaceShareLocationThumbLoadingListener(PlaceShareLocationClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void onLoadingStarted(String arg0, View view) {
        this.clickListener.progressBarLocation.setVisibility(View.VISIBLE);
    }

    public void onLoadingFailed(String arg0, View view, FailReason arg2) {
        this.clickListener.progressBarLocation.setVisibility(View.GONE);
    }

    public void onLoadingComplete(String arg0, View view, Bitmap arg2) {
        this.clickListener.progressBarLocation.setVisibility(View.GONE);
    }

    public void onLoadingCancelled(String arg0, View view) {
        this.clickListener.progressBarLocation.setVisibility(View.GONE);
    }
}
