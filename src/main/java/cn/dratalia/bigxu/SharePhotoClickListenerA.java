/*
 * Opens the photo viewer for one row of SendErrorFragment's shareList, passing that row's photos
 * list, its content text and the fixed index 2.
 */
package cn.dratalia.bigxu;

import android.view.View;

import java.util.List;

class SharePhotoClickListenerA implements View.OnClickListener {

    /**
     * Row index fixed at construction; shareList must still hold that row when the tap arrives.
     */
    private final int position;
	final PlaceShareActivity.SendErrorFragment.ShareAdapter shareAdapter;

    SharePhotoClickListenerA(PlaceShareActivity.SendErrorFragment.ShareAdapter shareAdapter, int pos) {
		this.shareAdapter = shareAdapter;
        this.position = pos;
    }

	@Override
    public void onClick(View view) {
        shareAdapter.viewPhoto((List) shareAdapter.fragment.shareList.get(position).get("photos"), shareAdapter.fragment.shareList.get(position).get("content").toString(), 2);
    }
}
