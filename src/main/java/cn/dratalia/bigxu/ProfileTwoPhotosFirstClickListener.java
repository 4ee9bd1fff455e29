/*
 * Click listener that opens the photo viewer for the share at a fixed list position, passing index
 * 0 together with that share's photo list and text content.
 */
package cn.dratalia.bigxu;

import android.view.View;

class ProfileTwoPhotosFirstClickListener implements View.OnClickListener{
	
	final ProfileActivity.PlaceholderFragment.ShareAdapter adapter;
	private final int position;

	ProfileTwoPhotosFirstClickListener(ProfileActivity.PlaceholderFragment.ShareAdapter adapter,int position){
		this.adapter=adapter;
		this.position=position;
	}

	public void onClick(View paramView){
		// Both lists are read at the same captured position, so they must stay parallel and hold
		// that position when clicked.
		adapter.viewPhoto(adapter.fragment.sharePhotoList.get(position),adapter.fragment.shareList.get(position).content,0);
	}

}
