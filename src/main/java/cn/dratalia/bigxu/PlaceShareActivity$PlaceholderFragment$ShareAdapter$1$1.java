package cn.dratalia.bigxu;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Shows the dialog's progress bar while the location thumbnail loads. Failure, completion and
 * cancellation each hide it, so the bar does not stay visible after loading ends.
 */
class PlaceShareActivity$PlaceholderFragment$ShareAdapter$1$1 implements ImageLoadingListener {
    final PlaceShareActivity$PlaceholderFragment$ShareAdapter$1 clickListener;

    PlaceShareActivity$PlaceholderFragment$ShareAdapter$1$1(PlaceShareActivity$PlaceholderFragment$ShareAdapter$1 clickListener) {
        this.clickListener = clickListener;
    }

    public void onLoadingStarted(String arg0, View view) {
        this.clickListener.progressBarLocation.setVisibility(0);
    }

    public void onLoadingFailed(String arg0, View view, FailReason arg2) {
        this.clickListener.progressBarLocation.setVisibility(8);
    }

    public void onLoadingComplete(String arg0, View view, Bitmap arg2) {
        this.clickListener.progressBarLocation.setVisibility(8);
    }

    public void onLoadingCancelled(String arg0, View view) {
        this.clickListener.progressBarLocation.setVisibility(8);
    }
}
