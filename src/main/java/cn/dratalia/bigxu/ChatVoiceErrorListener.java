/*
 * Runs when voice playback started by ChatContentClickListener fails. It clears playingChatId,
 * refreshes the list, and releases the shared player if held. Returning false marks the error
 * unhandled under the MediaPlayer contract.
 */
package cn.dratalia.bigxu;

import android.media.MediaPlayer;

class ChatVoiceErrorListener
  implements MediaPlayer.OnErrorListener
{
  final ChatContentClickListener clickListener;
  
  ChatVoiceErrorListener(ChatContentClickListener listener)
  {
    this.clickListener = listener;
  }
  
  public boolean onError(MediaPlayer player, int what, int extra)
  {
    this.clickListener.adapter.fragment.playingChatId = "";
    this.clickListener.adapter.fragment.chatAdapter.notifyDataSetChanged();
    if (ChatActivity.mediaPlayer != null)
    {
      ChatActivity.mediaPlayer.release();
      ChatActivity.mediaPlayer = null;
    }
    return false;
  }
}
