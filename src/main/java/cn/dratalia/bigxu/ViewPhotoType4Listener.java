/*
 * Forwards a tap to the adapter's viewPhoto with the share's "photos" list, its "content" text and
 * the constant 4.
 */
package cn.dratalia.bigxu;

import android.view.View;

import java.util.List;
import java.util.Map;

class ViewPhotoType4Listener implements View.OnClickListener {
    private final int position;
    final PlaceShareActivity.PlaceholderFragment.ShareAdapter adapter;

    ViewPhotoType4Listener(PlaceShareActivity.PlaceholderFragment.ShareAdapter adapter, int pos) {
        this.adapter = adapter;
        position = pos;
    }

    /**
     * position is fixed when the listener is built, so the tap reads whatever entry is at that
     * index of shareList at that moment.
     */
    public void onClick(View view) {
        this.adapter.viewPhoto((List)((Map)adapter.fragment.shareList.get(position)).get("photos"), ((Map)adapter.fragment.shareList.get(position)).get("content").toString(), 4);
    }
}
