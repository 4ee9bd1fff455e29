package cn.dratalia.bigxu;

import android.view.View;

import java.util.List;
import java.util.Map;

class PlaceShareThreePhotosThirdClickListener implements View.OnClickListener {
    private final int position;
    final PlaceShareActivity.PlaceholderFragment.ShareAdapter adapter;

    PlaceShareThreePhotosThirdClickListener(PlaceShareActivity.PlaceholderFragment.ShareAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    public void onClick(View v) {
        // Opens the share's photos and content through viewPhoto with 2 as the last argument, the
        // same call as PlaceShareFourPhotosThirdClickListener.
        this.adapter.viewPhoto((List) ((Map) this.adapter.fragment.shareList.get(this.position)).get("photos"), ((Map) this.adapter.fragment.shareList.get(this.position)).get("content").toString(), 2);
    }
}
