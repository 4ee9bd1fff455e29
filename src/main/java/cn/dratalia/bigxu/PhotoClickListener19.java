/*
 * On click, passes the captured photo list and the static share's content to the handler's
 * viewPhoto, with the fixed index 3.
 */
package cn.dratalia.bigxu;

import android.view.View;

import cn.dratalia.bigxu.ShareDetailActivity.PlaceholderFragment.InitContentHandler;

import java.util.List;

class PhotoClickListener19 implements View.OnClickListener {
    private final List sharePhotos;
    final InitContentHandler handler;

    PhotoClickListener19(InitContentHandler initContentHandler, List sharePhotos) {
        this.handler = initContentHandler;
        this.sharePhotos = sharePhotos;
    }

    /**
     * The list reference given to the constructor is read at click time.
     */
    public void onClick(View v) {
        this.handler.viewPhoto(this.sharePhotos, ShareDetailActivity.share.content, 3);
    }
}
