/*
 * Click listener that shows a long toast saying that adding as a friend unlocks more content. The
 * toast's context is the activity of the fragment reached through the handler.
 */
package cn.dratalia.bigxu;

import android.view.View;
import android.widget.Toast;

class ProfileAddFriendHintClickListener implements View.OnClickListener{
	
	final ProfileActivity.PlaceholderFragment.InitPlaceholderFragmentHandler handler;
	
	ProfileAddFriendHintClickListener(ProfileActivity.PlaceholderFragment.InitPlaceholderFragmentHandler handler){
		this.handler=handler;
	}


	public void onClick(View paramView) {
		Toast.makeText(handler.thePlaceholderFragment.getActivity(), "加为好友，可以查看更多内容", Toast.LENGTH_LONG).show();
	}

}
