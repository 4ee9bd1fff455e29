/*
 * Runs when a voice clip started by ChatContentClickListener finishes. It vibrates for 200 ms,
 * clears playingChatId, refreshes the chat list, and then resets and releases the shared player.
 * The null check covers a player already released by another listener.
 */
package cn.dratalia.bigxu;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

class ChatVoiceCompletionListener
  implements MediaPlayer.OnCompletionListener
{
  final ChatContentClickListener clickListener;
  
  ChatVoiceCompletionListener(ChatContentClickListener listener)
  {
    this.clickListener = listener;
  }
  
  public void onCompletion(MediaPlayer player)
  {
    ((Vibrator)this.clickListener.adapter.fragment.getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200L);
    this.clickListener.adapter.fragment.playingChatId = "";
    this.clickListener.adapter.fragment.chatAdapter.notifyDataSetChanged();
    if (ChatActivity.mediaPlayer != null)
    {
      ChatActivity.mediaPlayer.reset();
      ChatActivity.mediaPlayer.release();
      ChatActivity.mediaPlayer = null;
    }
  }
}
