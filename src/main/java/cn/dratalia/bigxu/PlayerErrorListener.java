/*
 * On a playback error, releases the shared static player if one exists and nulls it. Returning
 * false lets MediaPlayer go on to call the completion listener.
 */
package cn.dratalia.bigxu;

import android.media.MediaPlayer;

class PlayerErrorListener implements MediaPlayer.OnErrorListener {

	final SecretChatActivity.PlaceholderFragment fragment;
	
	PlayerErrorListener(SecretChatActivity.PlaceholderFragment f){
		fragment=f;
	}
	
	@Override
	public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
		if(SecretChatActivity.mediaPlayer!=null){
			SecretChatActivity.mediaPlayer.release();
			SecretChatActivity.mediaPlayer=null;
		}
		return false;
	}

}
