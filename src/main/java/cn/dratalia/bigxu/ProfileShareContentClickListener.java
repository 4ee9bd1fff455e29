/*
 * Click listener that opens ShareDetailActivity for the share at a captured list position, passing
 * that share's primid as the "id" extra.
 */
package cn.dratalia.bigxu;

import android.content.Intent;
import android.view.View;

class ProfileShareContentClickListener implements View.OnClickListener{
	
	final ProfileActivity.PlaceholderFragment.ShareAdapter adapter;
	
	private final int position;

	ProfileShareContentClickListener(ProfileActivity.PlaceholderFragment.ShareAdapter adapter,int position){
		this.adapter=adapter;
		this.position=position;
	}

	public void onClick(View paramView){
		// The intent is started from the fragment, so the fragment must be attached to an activity
		// when the click happens.
		Intent intent=new Intent(adapter.fragment.getActivity(),ShareDetailActivity.class);
		intent.putExtra("id",adapter.fragment.shareList.get(position).primid);
		adapter.fragment.startActivity(intent);
	}

}
