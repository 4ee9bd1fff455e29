/*
 * Opens ProfileActivity for the chat partner's SecretChatActivity.id with the "from" flag set,
 * using request code 20. It does this only when the secret dialog's visible field equals 1;
 * otherwise the tap is ignored.
 */
package cn.dratalia.bigxu;

import android.content.Intent;
import android.view.View;

class ChatProfileClickListener implements View.OnClickListener {
	
	final SecretChatActivity.PlaceholderFragment.ChatAdapter adapter;
	
	ChatProfileClickListener(SecretChatActivity.PlaceholderFragment.ChatAdapter a){
		adapter=a;
	}

	@Override
	public void onClick(View arg0) {
		if(SecretChatActivity.secretDialog.visible==1){
			Intent profile=new Intent(adapter.fragment.getActivity(),ProfileActivity.class);
			profile.putExtra("id",SecretChatActivity.id);
			profile.putExtra("from",true);
			adapter.fragment.startActivityForResult(profile,20);
		}
		
	}

}
