/*
 * Handles a tap on a chat row by looking at the message at a fixed list position and branching on
 * its messagetype. Type 2 passes the content to the fragment's playTiaoXi, type 3 plays a voice
 * clip, type 4 opens ViewPhotoActivity, and any other type does nothing. Voice playback shares the
 * static ChatActivity.mediaPlayer and the fragment's playingChatId with the ChatVoice listeners,
 * which clear both when playback ends or fails. Every branch rereads imMessageList at position, so
 * that index must still name the tapped message when the click arrives.
 */
package cn.dratalia.bigxu;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.View;

import cn.dratalia.data.BXAudio;
import cn.dratalia.data.BXPhoto;
import cn.dratalia.data.DBIMMessage;
import cn.dratalia.data.IMMessage;
import cn.dratalia.setting.Setting;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

class ChatContentClickListener
  implements View.OnClickListener
{
  /**
   * Left package-visible so the ChatVoice listeners can reach the fragment through this listener.
   */
  final ChatActivity.PlaceholderFragment.ChatAdapter adapter;
  /**
   * Index into adapter.fragment.imMessageList, fixed when the listener is created.
   */
  private final int position;
  
  ChatContentClickListener(ChatActivity.PlaceholderFragment.ChatAdapter chatAdapter, int position)
  {
    this.adapter = chatAdapter;
    this.position = position;
  }
  
  public void onClick(View view)
  {
    if (((IMMessage)this.adapter.fragment.imMessageList.get(this.position)).messagetype == 2)
    {
      this.adapter.fragment.playTiaoXi(((IMMessage)this.adapter.fragment.imMessageList.get(this.position)).content);
    }
    else if (((IMMessage)this.adapter.fragment.imMessageList.get(this.position)).messagetype == 3)
    {
      // Voice content is JSON decoded into BXAudio, and its localpath decides between playing and
      // marking the message broken.
      BXAudio bxAudio = (BXAudio)ChatActivity.gson.fromJson(((IMMessage)this.adapter.fragment.imMessageList.get(this.position)).content, BXAudio.class);
      // Any read value other than 1, including -1 from an earlier missing file, is written as 1 to
      // the database and to the in-memory copy first. If the file is still missing, the branch
      // below sets it back to -1.
      if (((IMMessage)this.adapter.fragment.imMessageList.get(this.position)).read != 1)
      {
        DBIMMessage dbIMMessage = new DBIMMessage(Setting.getDB(this.adapter.fragment.getActivity()));
        dbIMMessage.updateReadById(((IMMessage)this.adapter.fragment.imMessageList.get(this.position)).id, 1);
        ((IMMessage)this.adapter.fragment.imMessageList.get(this.position)).read = 1;
        this.adapter.fragment.chatAdapter.notifyDataSetChanged();
      }
      if (!bxAudio.localpath.equals("") && new File(bxAudio.localpath).exists())
      {
        try
        {
          // tapping the message that is playing stops it
          if (((IMMessage)this.adapter.fragment.imMessageList.get(this.position)).id.equals(this.adapter.fragment.playingChatId))
          {
            // If no player is held, this tap changes nothing and playingChatId keeps this id.
            if (ChatActivity.mediaPlayer != null)
            {
              ChatActivity.mediaPlayer.stop();
              ChatActivity.mediaPlayer.release();
              ChatActivity.mediaPlayer = null;
              this.adapter.fragment.playingChatId = "";
              this.adapter.fragment.chatAdapter.notifyDataSetChanged();
            }
          }
          else
          {
            // The marker is set and the list refreshed before preparing, so the adapter sees this
            // row as the playing one.
            this.adapter.fragment.playingChatId = ((IMMessage)this.adapter.fragment.imMessageList.get(this.position)).id;
            this.adapter.fragment.chatAdapter.notifyDataSetChanged();
            if (ChatActivity.mediaPlayer != null)
            {
              // A previous clip is released without being stopped, so only one shared player
              // exists at a time.
              ChatActivity.mediaPlayer.release();
              ChatActivity.mediaPlayer = null;
            }
            ChatActivity.mediaPlayer = new MediaPlayer();
            // Each listener receives this click listener so it can clear playingChatId and refresh
            // through adapter.fragment.
            ChatActivity.mediaPlayer.setOnBufferingUpdateListener(new ChatVoiceBufferingListener(this));
            ChatActivity.mediaPlayer.setOnCompletionListener(new ChatVoiceCompletionListener(this));
            ChatActivity.mediaPlayer.setOnErrorListener(new ChatVoiceErrorListener(this));
            ChatActivity.mediaPlayer.setDataSource(bxAudio.localpath);
            ChatActivity.mediaPlayer.setVolume(1.0F, 1.0F);
            // prepare() runs synchronously and throws on an unusable source, and that failure
            // lands in the catch below.
            ChatActivity.mediaPlayer.prepare();
            ChatActivity.mediaPlayer.start();
          }
        }
        catch (Exception e)
        {
          // Any setup failure releases the partly built player and clears the marker, so no row
          // stays marked as playing.
          e.printStackTrace();
          if (ChatActivity.mediaPlayer != null)
          {
            ChatActivity.mediaPlayer.release();
            ChatActivity.mediaPlayer = null;
          }
          this.adapter.fragment.playingChatId = "";
          this.adapter.fragment.chatAdapter.notifyDataSetChanged();
        }
      }
      else
      {
        // the audio file is missing: mark the message as broken
        ((IMMessage)this.adapter.fragment.imMessageList.get(this.position)).read = -1;
        this.adapter.fragment.chatAdapter.notifyDataSetChanged();
        ((Vibrator)this.adapter.fragment.getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200L);
        DBIMMessage dbIMMessage = new DBIMMessage(Setting.getDB(this.adapter.fragment.getActivity()));
        // The -1 is also stored in the database, so the broken state survives a reload of the
        // list.
        dbIMMessage.updateReadById(((IMMessage)this.adapter.fragment.imMessageList.get(this.position)).id, -1);
      }
    }
    else if (((IMMessage)this.adapter.fragment.imMessageList.get(this.position)).messagetype == 4)
    {
      // Builds an ordered window of at most nine photo messages around the tapped one for the
      // viewer.
      Intent intent = new Intent(this.adapter.fragment.getActivity(), ViewPhotoActivity.class);
      ArrayList<String> paths = new ArrayList<String>();
      ArrayList<String> thumbs = new ArrayList<String>();
      ArrayList<String> names = new ArrayList<String>();
      int i;
      // up to four earlier photos, collected backwards
      if (this.position > 0)
      {
        // Walks backward from the row before the tapped one and skips messages that are not
        // photos.
        for (i = this.position - 1; i >= 0; i--)
        {
          if (((IMMessage)this.adapter.fragment.imMessageList.get(i)).messagetype == 4)
          {
            BXPhoto tmpBXPhoto = (BXPhoto)ChatActivity.gson.fromJson(((IMMessage)this.adapter.fragment.imMessageList.get(i)).content, BXPhoto.class);
            String filePath = "drawable://2130837814";
            if (!tmpBXPhoto.localpath.equals("") && new File(tmpBXPhoto.localpath).exists()) {
              filePath = "file://" + tmpBXPhoto.localpath;
            }
            paths.add(filePath);
            thumbs.add(filePath);
            names.add("");
            if (paths.size() == 4) {
              break;
            }
          }
        }
      }
      if (!paths.isEmpty())
      {
        // Reversing restores list order, because the loop collected the nearest photo first.
        Collections.reverse(paths);
        Collections.reverse(thumbs);
        Collections.reverse(names);
      }
      // This is the tapped photo's index. For example, if indices 0 to 11 are all photos and 6 is
      // tapped, the loop picks 5, 4, 3, 2, reversal gives 2, 3, 4, 5, defaultPos is 4, and 6 lands
      // at index 4.
      int defaultPos = paths.size();
      BXPhoto bxPhoto = (BXPhoto)ChatActivity.gson.fromJson(((IMMessage)this.adapter.fragment.imMessageList.get(this.position)).content, BXPhoto.class);
      String filePath = "drawable://2130837814";
      if (!bxPhoto.localpath.equals("") && new File(bxPhoto.localpath).exists()) {
        filePath = "file://" + bxPhoto.localpath;
      }
      paths.add(filePath);
      thumbs.add(filePath);
      names.add("");
      // later photos, up to nine in total
      int imMessageNums = this.adapter.fragment.imMessageList.size();
      if (imMessageNums > this.position + 1)
      {
        for (i = this.position + 1; i < imMessageNums; i++)
        {
          if (((IMMessage)this.adapter.fragment.imMessageList.get(i)).messagetype == 4)
          {
            BXPhoto tmpBXPhoto = (BXPhoto)ChatActivity.gson.fromJson(((IMMessage)this.adapter.fragment.imMessageList.get(i)).content, BXPhoto.class);
            String tmpFilePath = "drawable://2130837814";
            if (!tmpBXPhoto.localpath.equals("") && new File(tmpBXPhoto.localpath).exists()) {
              tmpFilePath = "file://" + tmpBXPhoto.localpath;
            }
            paths.add(tmpFilePath);
            thumbs.add(tmpFilePath);
            names.add("");
            // The cap counts the whole list, so fewer earlier photos leave room for later ones.
            // Tapping index 1 in that example yields 0, 1, then 2 through 8.
            if (paths.size() == 9) {
              break;
            }
          }
        }
      }
      // paths and thumbs carry the same URIs, and names holds one empty string per photo.
      intent.putStringArrayListExtra("path", paths);
      intent.putStringArrayListExtra("thumb", thumbs);
      intent.putStringArrayListExtra("name", names);
      // "default" tells the viewer which entry to show first.
      intent.putExtra("default", defaultPos);
      this.adapter.fragment.startActivity(intent);
    }
  }
}
