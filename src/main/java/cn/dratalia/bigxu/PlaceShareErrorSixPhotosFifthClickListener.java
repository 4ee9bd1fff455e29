package cn.dratalia.bigxu;

import android.view.View;
import cn.dratalia.data.SharePhoto;

import java.util.List;
import java.util.Map;

/**
 * Opens this row's photos at index 4. "photos" must hold a List of SharePhoto, and "content" must be
 * non-null for toString.
 */
class PlaceShareErrorSixPhotosFifthClickListener implements View.OnClickListener {

    final PlaceShareActivity.SendErrorFragment.ShareAdapter adapter;

    private final int position;

    PlaceShareErrorSixPhotosFifthClickListener(PlaceShareActivity.SendErrorFragment.ShareAdapter adapterTemp, int positionTemp) {
        adapter = adapterTemp;
        position = positionTemp;
    }

    @Override
    public void onClick(View v) {

        adapter.viewPhoto((List<SharePhoto>) adapter.fragment.shareList.get(position).get("photos"), adapter.fragment.shareList.get(position).get("content").toString(), 4);
    }
}
