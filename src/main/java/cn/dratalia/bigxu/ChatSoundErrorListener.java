/*
 * On a playback error, releases and clears the shared ChatActivity.mediaPlayer if one is held.
 * Returning false leaves the error unhandled under the MediaPlayer contract.
 */
package cn.dratalia.bigxu;

import android.media.MediaPlayer;

class ChatSoundErrorListener
  implements MediaPlayer.OnErrorListener
{
  final ChatActivity.PlaceholderFragment fragment;
  
  ChatSoundErrorListener(ChatActivity.PlaceholderFragment placeholderFragment)
  {
    this.fragment = placeholderFragment;
  }
  
  public boolean onError(MediaPlayer player, int what, int extra)
  {
    if (ChatActivity.mediaPlayer != null)
    {
      ChatActivity.mediaPlayer.release();
      ChatActivity.mediaPlayer = null;
    }
    return false;
  }
}
