/*
 * When a voice clip finishes, gives a 200 ms vibration and clears playingChatId so the list
 * redraws without a playing row. It then resets, releases and nulls the shared static mediaPlayer,
 * so the next tap builds a fresh player.
 */
package cn.dratalia.bigxu;

import static cn.dratalia.bigxu.SecretChatActivity.mediaPlayer;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Vibrator;

class PlaybackCompletionListener implements OnCompletionListener {

	final SecretChatMessageClickListener owner;
	
	PlaybackCompletionListener(SecretChatMessageClickListener messageClickListener) {

		owner = messageClickListener;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		
		Vibrator vibrator = (Vibrator) owner.adapter.fragment.getActivity().getSystemService(owner.adapter.fragment.getActivity().VIBRATOR_SERVICE);
		vibrator.vibrate(200);
		
		owner.adapter.fragment.playingChatId = "";
		owner.adapter.fragment.chatAdapter.notifyDataSetChanged();

		// The static field is checked for null, so nothing is released twice if another listener
		// has already cleared it.
		if(mediaPlayer != null){
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			
		}
		
	}

}
