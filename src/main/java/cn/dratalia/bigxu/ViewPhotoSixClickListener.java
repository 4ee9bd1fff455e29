/*
 * Opens the photo viewer for the share at position, giving ShareAdapter.viewPhoto the share's
 * "photos" list, its "content" text and the value 8.
 */
package cn.dratalia.bigxu;

import android.view.View;
import cn.dratalia.data.SharePhoto;

import java.util.List;
import java.util.Map;

class ViewPhotoSixClickListener implements View.OnClickListener {
    private final PlaceShareActivity.PlaceholderFragment.ShareAdapter shareAdapter;
    private final PlaceShareActivity.PlaceholderFragment fragment;
    private final int position;

    ViewPhotoSixClickListener(PlaceShareActivity.PlaceholderFragment.ShareAdapter shareAdapter,
            PlaceShareActivity.PlaceholderFragment fragment, int position) {
        this.shareAdapter = shareAdapter;
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The unchecked cast requires "photos" to hold a List<SharePhoto>; toString requires
        // "content" to be non-null.
        shareAdapter.viewPhoto((List<SharePhoto>) fragment.shareList.get(position).get("photos"), fragment.shareList.get(position).get("content").toString(), 8);
    }
}
