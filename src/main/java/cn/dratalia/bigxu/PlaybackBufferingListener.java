/*
 * Clears voice playback state from the buffering callback once the player is neither playing nor
 * short of the clip's duration. It empties playingChatId and redraws the list, then releases and
 * nulls the shared static mediaPlayer.
 */
package cn.dratalia.bigxu;

import static cn.dratalia.bigxu.SecretChatActivity.mediaPlayer;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;

class PlaybackBufferingListener implements OnBufferingUpdateListener {

	final SecretChatMessageClickListener owner;
	
	PlaybackBufferingListener(SecretChatMessageClickListener messageClickListener) {

		owner = messageClickListener;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		
		// Any update while playing, or before the current position reaches the duration, is
		// ignored.
		if (mp.isPlaying() || mp.getCurrentPosition() < mp.getDuration()) {
			return;
		}
		
		owner.adapter.fragment.playingChatId = "";
		owner.adapter.fragment.chatAdapter.notifyDataSetChanged();

		if(mediaPlayer != null){
			mediaPlayer.release();
			mediaPlayer = null;
		}
		
	}

}
