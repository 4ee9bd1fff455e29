/*
 * Deletes the message at a fixed list index. For voice (type 3) and photo (type 4) messages, it
 * first removes the local file named in the JSON content, skipping an empty path or a file that
 * does not exist. It then deletes the database row by id, closes the menu dialog, drops the item
 * from the in-memory list and redraws.
 */
package cn.dratalia.bigxu;

import android.view.View;

import cn.dratalia.data.BXAudio;
import cn.dratalia.data.BXPhoto;
import cn.dratalia.data.DBIMMessage;
import cn.dratalia.setting.Setting;

import java.io.File;

class DeleteMessageClickListener implements View.OnClickListener {

	final MessageMenuListener parent;
	private final int position;
	
	DeleteMessageClickListener(MessageMenuListener parent,int p){
		this.parent=parent;
		position=p;
	}
	
	@Override
	public void onClick(View arg0) {
		// remove the local media file before deleting the message
		if(parent.adapter.fragment.imMessageList.get(position).messagetype==3){
			BXAudio audio=SecretChatActivity.gson.fromJson(parent.adapter.fragment.imMessageList.get(position).content,BXAudio.class);
			if(!audio.localpath.equals("")){
				File file=new File(audio.localpath);
				if(file.exists()){
					file.delete();
				}
			}
		}else if(parent.adapter.fragment.imMessageList.get(position).messagetype==4){
			BXPhoto photo=SecretChatActivity.gson.fromJson(parent.adapter.fragment.imMessageList.get(position).content,BXPhoto.class);
			if(!photo.localpath.equals("")){
				File file=new File(photo.localpath);
				if(file.exists()){
					file.delete();
				}
			}
		}
		// The id is read before the in-memory remove below, because that remove shifts later items
		// down and would leave position pointing at another message.
		DBIMMessage db=new DBIMMessage(Setting.getDB(parent.adapter.fragment.getActivity()));
		db.deleteById(parent.adapter.fragment.imMessageList.get(position).id);
		parent.adapter.dialog.dismiss();
		parent.adapter.fragment.imMessageList.remove(position);
		parent.adapter.fragment.chatAdapter.notifyDataSetChanged();
	}

}
