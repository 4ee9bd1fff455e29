/*
 * Click listener that opens the photo viewer for the share at a fixed list position, passing index
 * 1 together with that share's photo list and text content.
 */
package cn.dratalia.bigxu;

import android.view.View;

class ProfileTwoPhotosSecondClickListener implements View.OnClickListener{
	
	final ProfileActivity.PlaceholderFragment.ShareAdapter adapter;
	private final int position;

	ProfileTwoPhotosSecondClickListener(ProfileActivity.PlaceholderFragment.ShareAdapter adapter,int position){
		this.adapter=adapter;
		this.position=position;
	}

	public void onClick(View paramView){
		// The position was fixed when the listener was built, so it indexes whichever share
		// occupies that slot of the parallel lists at click time.
		adapter.viewPhoto(adapter.fragment.sharePhotoList.get(position),adapter.fragment.shareList.get(position).content,1);
	}

}
