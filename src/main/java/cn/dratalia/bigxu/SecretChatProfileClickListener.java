/*
 * Opens ProfileActivity when the view this listener is attached to is tapped, but only while
 * secretDialog.visible equals 1; any other value ignores the tap.
 */
package cn.dratalia.bigxu;

import static cn.dratalia.bigxu.SecretChatActivity.secretDialog;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import cn.dratalia.bigxu.SecretChatActivity.PlaceholderFragment;

class SecretChatProfileClickListener implements OnClickListener{

	/**
	 * Used only to reach the fragment's activity, which starts ProfileActivity.
	 */
	final PlaceholderFragment.ChatAdapter adapter;
	@Override
	public void onClick(View v) {
		if(secretDialog.visible == 1){
			Intent intent = new Intent(adapter.fragment.getActivity(), ProfileActivity.class);
			adapter.fragment.getActivity().startActivity(intent);
		}	
	}
	
	SecretChatProfileClickListener(PlaceholderFragment.ChatAdapter chatAdapter) {
		adapter = chatAdapter;
	};
}
