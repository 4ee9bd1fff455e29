/*
 * Copies the stored content string of the message at its position to the system clipboard, closes
 * the adapter's dialog and shows a confirmation toast.
 */
package cn.dratalia.bigxu;

import android.content.ClipboardManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import cn.dratalia.bigxu.SecretChatActivity.PlaceholderFragment;

class SecretChatCopyMessageClickListener implements OnClickListener {

	
	private final int position;
	
	
	final PlaceholderFragment.ChatAdapter adapter;
	
	SecretChatCopyMessageClickListener(PlaceholderFragment.ChatAdapter chatAdapter, int inPosition) {
		
		adapter = chatAdapter;
		
		position = inPosition;
	}

	@Override
	public void onClick(View v) {
		
		ClipboardManager cmb = (ClipboardManager)adapter.fragment.getActivity().getSystemService(adapter.fragment.getActivity().CLIPBOARD_SERVICE);
    	// The content is copied exactly as stored; the long-press dialogs wire this listener only
    	// for messagetype 1.
    	cmb.setText(adapter.fragment.imMessageList.get(position).content);
    	adapter.dialog.dismiss();
		Toast.makeText(adapter.fragment.getActivity(), "成功复制内容", Toast.LENGTH_LONG).show();
		
	}
	
}
