package cn.dratalia.bigxu;

import android.view.View;

import java.util.List;
import java.util.Map;

class PlaceShareFourPhotosSecondClickListener implements View.OnClickListener {
    private final int position;
    final PlaceShareActivity.PlaceholderFragment.ShareAdapter adapter;

    PlaceShareFourPhotosSecondClickListener(PlaceShareActivity.PlaceholderFragment.ShareAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    public void onClick(View v) {
        // Opens the share's photos and content through viewPhoto with 1 as the last argument.
        // Other handlers pass 0, 2 or 3.
        this.adapter.viewPhoto((List) ((Map) this.adapter.fragment.shareList.get(this.position)).get("photos"), ((Map) this.adapter.fragment.shareList.get(this.position)).get("content").toString(), 1);
    }
}
