/*
 * Deletes the message at its position. For voice (3) and photo (4) messages, the local file named
 * in the JSON content is removed first. Then the database row is deleted by id, the dialog is
 * dismissed, the list entry is removed and the adapter redraws.
 */
package cn.dratalia.bigxu;

import static cn.dratalia.bigxu.SecretChatActivity.gson;

import android.view.View;
import android.view.View.OnClickListener;

import cn.dratalia.bigxu.SecretChatActivity.PlaceholderFragment;
import cn.dratalia.data.BXAudio;
import cn.dratalia.data.BXPhoto;
import cn.dratalia.data.DBIMMessage;
import cn.dratalia.setting.Setting;

import java.io.File;

class SecretChatDeleteMessageClickListener implements OnClickListener {

	private final int position;
	
	final PlaceholderFragment.ChatAdapter adapter;
	
	SecretChatDeleteMessageClickListener(PlaceholderFragment.ChatAdapter chatAdapter, int inPosition) {
		adapter = chatAdapter;
		
		position = inPosition;
	}

	@Override
	public void onClick(View v) {

		if(adapter.fragment.imMessageList.get(position).messagetype == 3){
			
			BXAudio bxAudio = gson.fromJson(adapter.fragment.imMessageList.get(position).content, BXAudio.class);
			
			// An empty localpath means there is no file, and a path whose file no longer exists is
			// skipped, so the database delete still runs.
			if(!bxAudio.localpath.equals("")){
				File file = new File(bxAudio.localpath);
				if(file.exists()){
					file.delete();
				}
			}
			
		}else if(adapter.fragment.imMessageList.get(position).messagetype == 4){
			
			BXPhoto bxPhoto = gson.fromJson(adapter.fragment.imMessageList.get(position).content, BXPhoto.class);
			
			if(!bxPhoto.localpath.equals("")){
				File file = new File(bxPhoto.localpath);
				if(file.exists()){
					file.delete();
				}
			}
		}
		
		DBIMMessage dbIMMessage = new DBIMMessage(Setting.getDB(adapter.fragment.getActivity()));
		// The id is read from the list before remove(position) below, since removal shifts every
		// later entry down by one.
		dbIMMessage.deleteById(adapter.fragment.imMessageList.get(position).id);
		adapter.dialog.dismiss();
		adapter.fragment.imMessageList.remove(position);
		adapter.fragment.chatAdapter.notifyDataSetChanged();
	}
}
