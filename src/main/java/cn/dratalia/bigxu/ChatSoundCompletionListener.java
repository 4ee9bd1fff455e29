/*
 * When a sound finishes, resets and releases the shared ChatActivity.mediaPlayer and clears it. It
 * leaves playingChatId untouched.
 */
package cn.dratalia.bigxu;

import android.media.MediaPlayer;

class ChatSoundCompletionListener
  implements MediaPlayer.OnCompletionListener
{
  final ChatActivity.PlaceholderFragment fragment;
  
  ChatSoundCompletionListener(ChatActivity.PlaceholderFragment placeholderFragment)
  {
    this.fragment = placeholderFragment;
  }
  
  public void onCompletion(MediaPlayer player)
  {
    ChatActivity.mediaPlayer.reset();
    ChatActivity.mediaPlayer.release();
    ChatActivity.mediaPlayer = null;
  }
}
