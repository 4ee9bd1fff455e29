/*
 * Click listener that calls the adapter's viewPhoto with mode 1. It passes the sharePhotoList
 * entry and the shareList content at the position fixed at construction, so both lists must still
 * hold that index when clicked.
 */
package cn.dratalia.bigxu;

import android.view.View;

import cn.dratalia.bigxu.ProfileActivity.PlaceholderFragment.ShareAdapter;

import java.util.List;

class ShareViewPhotoClickListenerMode1 implements View.OnClickListener{

	private final int position;
	final ShareAdapter adapter;
	
	ShareViewPhotoClickListenerMode1(ShareAdapter shareAdapter,int position) {
		adapter=shareAdapter;
		this.position = position;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void onClick(View v) {
		adapter.viewPhoto(adapter.fragment.sharePhotoList.get(position), adapter.fragment.shareList.get(position).content, 1);
	}

}
