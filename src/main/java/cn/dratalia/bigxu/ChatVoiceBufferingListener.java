package cn.dratalia.bigxu;

import android.media.MediaPlayer;

class ChatVoiceBufferingListener
  implements MediaPlayer.OnBufferingUpdateListener
{
  final ChatContentClickListener clickListener;
  
  ChatVoiceBufferingListener(ChatContentClickListener listener)
  {
    this.clickListener = listener;
  }
  
  public void onBufferingUpdate(MediaPlayer player, int percent)
  {
    // Once the clip is no longer playing, clears the playing marker and refreshes the list so the
    // row is drawn as not playing, then frees the shared player if one is still held.
    if (player.isPlaying()) {
      return;
    }
    this.clickListener.adapter.fragment.playingChatId = "";
    this.clickListener.adapter.fragment.chatAdapter.notifyDataSetChanged();
    if (ChatActivity.mediaPlayer != null)
    {
      ChatActivity.mediaPlayer.release();
      ChatActivity.mediaPlayer = null;
    }
  }
}
