/*
 * When the shared player finishes, resets and releases it and nulls the static field. Unlike the
 * chat-row listeners, it touches no UI.
 */
package cn.dratalia.bigxu;

import android.media.MediaPlayer;

class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {

	final SecretChatActivity.PlaceholderFragment fragment;
	
	PlayerCompletionListener(SecretChatActivity.PlaceholderFragment f){
		fragment=f;
	}
	
	@Override
	public void onCompletion(MediaPlayer arg0) {
		SecretChatActivity.mediaPlayer.reset();
		SecretChatActivity.mediaPlayer.release();
		SecretChatActivity.mediaPlayer=null;
	}

}
