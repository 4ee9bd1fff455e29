/*
 * Click listener that opens the photo viewer for the share at a fixed list position, passing index
 * 0 together with that share's photo list and text content.
 */
package cn.dratalia.bigxu;

import android.view.View;

class ProfileThreePhotosFirstClickListener implements View.OnClickListener{
	
	final ProfileActivity.PlaceholderFragment.ShareAdapter adapter;
	private final int position;

	ProfileThreePhotosFirstClickListener(ProfileActivity.PlaceholderFragment.ShareAdapter adapter,int position){
		this.adapter=adapter;
		this.position=position;
	}

	public void onClick(View paramView){
		// The captured position indexes whatever share sits in that slot of the two parallel lists
		// at click time.
		adapter.viewPhoto(adapter.fragment.sharePhotoList.get(position),adapter.fragment.shareList.get(position).content,0);
	}

}
