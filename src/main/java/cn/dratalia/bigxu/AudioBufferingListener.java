package cn.dratalia.bigxu;

import android.media.MediaPlayer;

class AudioBufferingListener implements MediaPlayer.OnBufferingUpdateListener {
	
	final ChatMessageClickListener parent;
	
	AudioBufferingListener(ChatMessageClickListener parent){
		this.parent=parent;
	}
	
	@Override
	public void onBufferingUpdate(MediaPlayer arg0, int arg1) {
		// Once the clip is no longer playing, performs the same reset as the completion and error
		// listeners: clears the playing marker and releases the shared player.
		if(arg0.isPlaying()){
			return;
		}
		parent.adapter.fragment.playingChatId="";
		parent.adapter.fragment.chatAdapter.notifyDataSetChanged();
		if(SecretChatActivity.mediaPlayer!=null){
			SecretChatActivity.mediaPlayer.release();
			SecretChatActivity.mediaPlayer=null;
		}
	}

}
