/*
 * On a playback error, clears playingChatId, redraws the list, and releases and nulls the shared
 * static mediaPlayer.
 */
package cn.dratalia.bigxu;

import static cn.dratalia.bigxu.SecretChatActivity.mediaPlayer;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;

class PlaybackErrorListener implements OnErrorListener {


	final SecretChatMessageClickListener owner;

	PlaybackErrorListener(SecretChatMessageClickListener messageClickListener) {

		owner = messageClickListener;
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		
		owner.adapter.fragment.playingChatId = "";
		owner.adapter.fragment.chatAdapter.notifyDataSetChanged();

		if(mediaPlayer != null){
			mediaPlayer.release();
			mediaPlayer = null;
		}
		
		// Returning false reports the error as unhandled, so MediaPlayer also calls the completion
		// listener, which finds the player already null.
		return false;
	}
	
}
