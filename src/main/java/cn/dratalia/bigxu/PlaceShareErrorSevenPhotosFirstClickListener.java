package cn.dratalia.bigxu;

import android.view.View;
import cn.dratalia.data.SharePhoto;

import java.util.List;
import java.util.Map;

/**
 * Starts the photo viewer at index 0 for this row. The List cast is unchecked, and a null
 * "content" throws on toString.
 */
class PlaceShareErrorSevenPhotosFirstClickListener implements View.OnClickListener {

    final PlaceShareActivity.SendErrorFragment.ShareAdapter adapter;

    private final int position;

    PlaceShareErrorSevenPhotosFirstClickListener(PlaceShareActivity.SendErrorFragment.ShareAdapter adapterTemp, int positionTemp) {
        adapter = adapterTemp;
        position = positionTemp;
    }

    @Override
    public void onClick(View v) {

        adapter.viewPhoto((List<SharePhoto>) adapter.fragment.shareList.get(position).get("photos"), adapter.fragment.shareList.get(position).get("content").toString(), 0);
    }
}
