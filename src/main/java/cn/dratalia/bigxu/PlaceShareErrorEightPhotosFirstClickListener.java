package cn.dratalia.bigxu;

import android.view.View;
import cn.dratalia.data.SharePhoto;

import java.util.List;
import java.util.Map;

/**
 * Shows this row's photos from index 0. "photos" is cast without checking element types, and
 * "content" must not be null.
 */
class PlaceShareErrorEightPhotosFirstClickListener implements View.OnClickListener {

    final PlaceShareActivity.SendErrorFragment.ShareAdapter adapter;

    private final int position;

    PlaceShareErrorEightPhotosFirstClickListener(PlaceShareActivity.SendErrorFragment.ShareAdapter adapterTemp, int positionTemp) {
        adapter = adapterTemp;
        position = positionTemp;
    }

    @Override
    public void onClick(View v) {

        adapter.viewPhoto((List<SharePhoto>) adapter.fragment.shareList.get(position).get("photos"), adapter.fragment.shareList.get(position).get("content").toString(), 0);
    }
}
