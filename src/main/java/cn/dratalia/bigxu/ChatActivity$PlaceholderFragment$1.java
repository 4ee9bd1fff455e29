package cn.dratalia.bigxu;

import android.media.MediaPlayer;

class ChatActivity$PlaceholderFragment$1
  implements MediaPlayer.OnCompletionListener
{
  final ChatActivity.PlaceholderFragment fragment;
  
  ChatActivity$PlaceholderFragment$1(ChatActivity.PlaceholderFragment placeholderFragment)
  {
    this.fragment = placeholderFragment;
  }
  
  /**
   * Uses the shared static player rather than the argument, then nulls it so later code sees that
   * nothing is playing.
   */
  public void onCompletion(MediaPlayer player)
  {
    ChatActivity.mediaPlayer.reset();
    ChatActivity.mediaPlayer.release();
    ChatActivity.mediaPlayer = null;
  }
}
