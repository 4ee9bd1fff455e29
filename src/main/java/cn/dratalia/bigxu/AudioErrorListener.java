/*
 * On a playback error, clears the playing marker, refreshes the chat list and releases the shared
 * static player. Returning false tells MediaPlayer the error was not handled, so it goes on to
 * call the completion listener.
 */
package cn.dratalia.bigxu;

import android.media.MediaPlayer;

class AudioErrorListener implements MediaPlayer.OnErrorListener {
	
	final ChatMessageClickListener parent;
	
	AudioErrorListener(ChatMessageClickListener parent){
		this.parent=parent;
	}

	@Override
	public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
		parent.adapter.fragment.playingChatId="";
		parent.adapter.fragment.chatAdapter.notifyDataSetChanged();
		if(SecretChatActivity.mediaPlayer!=null){
			SecretChatActivity.mediaPlayer.release();
			SecretChatActivity.mediaPlayer=null;
		}
		return false;
	}

}
