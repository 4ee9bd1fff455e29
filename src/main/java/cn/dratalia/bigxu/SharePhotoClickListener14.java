/*
 * Opens the adapter's photo viewer for one share row, passing the row's "content" text, its
 * "photos" list and 0.
 */
package cn.dratalia.bigxu;

import android.view.View;
import cn.dratalia.data.SharePhoto;

import java.util.List;
import java.util.Map;

class SharePhotoClickListener14 implements View.OnClickListener {
	
	private final int position;
	final PlaceShareActivity.SendErrorFragment.ShareAdapter adapter;

	SharePhotoClickListener14(PlaceShareActivity.SendErrorFragment.ShareAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {

		// The row is looked up when clicked, so position must still be valid in shareList.
		String usercontent = adapter.fragment.shareList.get(position).get("content").toString();
		// The cast is unchecked, so wrong element types fail only when the viewer reads them.
		adapter.viewPhoto((List<SharePhoto>) adapter.fragment.shareList.get(position).get("photos"), usercontent, 0);
		
	}

}
