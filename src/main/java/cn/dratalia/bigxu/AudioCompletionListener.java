/*
 * When a voice clip finishes, vibrates for 200 ms and clears the fragment's playing marker so the
 * list redraws without a playing row. It then resets and releases the shared static player and
 * nulls it, so the next click builds a fresh one.
 */
package cn.dratalia.bigxu;

import android.app.Service;
import android.media.MediaPlayer;
import android.os.Vibrator;

class AudioCompletionListener implements MediaPlayer.OnCompletionListener {
	
	final ChatMessageClickListener parent;
	
	AudioCompletionListener(ChatMessageClickListener parent){
		this.parent=parent;
	}

	@Override
	public void onCompletion(MediaPlayer arg0) {
		Vibrator vibrator=(Vibrator)parent.adapter.fragment.getActivity().getSystemService(Service.VIBRATOR_SERVICE);
		vibrator.vibrate(200);
		parent.adapter.fragment.playingChatId="";
		parent.adapter.fragment.chatAdapter.notifyDataSetChanged();
		if(SecretChatActivity.mediaPlayer!=null){
			SecretChatActivity.mediaPlayer.reset();
			SecretChatActivity.mediaPlayer.release();
			SecretChatActivity.mediaPlayer=null;
		}
	}

}
