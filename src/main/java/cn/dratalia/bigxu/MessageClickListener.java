/*
 * Handles a tap on a chat message row according to the type of the message at the bound position.
 * Type 2 content goes to the fragment's playTiaoXi. Type 3 decodes the audio JSON and toggles
 * playback through the single static ChatActivity.mediaPlayer, with the fragment's playingChatId
 * marking which row is playing so the adapter can redraw it. Type 4 gathers a window of photo URIs
 * around the tapped photo and opens ViewPhotoActivity. Any other type does nothing. Every path
 * that ends playback clears playingChatId, redraws, and releases and nulls the shared player, so
 * at most one clip plays at a time.
 */
package cn.dratalia.bigxu;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.View;

import cn.dratalia.data.BXAudio;
import cn.dratalia.data.BXPhoto;
import cn.dratalia.data.DBIMMessage;
import cn.dratalia.setting.Setting;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Created per row by the chat adapter; holds no playback state of its own, since all of it lives
 * in the fragment and ChatActivity statics.
 */
class MessageClickListener implements View.OnClickListener {
    final ChatActivity.PlaceholderFragment.ChatAdapter adapter;
    /**
     * Index into imMessageList, fixed when the listener is built, so every read below fetches the
     * message at this index at tap time.
     */
    private final int position;

    MessageClickListener(ChatActivity.PlaceholderFragment.ChatAdapter chatAdapter, int position) {
        this.adapter = chatAdapter;
        this.position = position;
    }

    public void onClick(View view) {
        if (adapter.fragment.imMessageList.get(this.position).messagetype == 2) {
            adapter.fragment.playTiaoXi(adapter.fragment.imMessageList.get(this.position).content);
        } else if (adapter.fragment.imMessageList.get(this.position).messagetype == 3) {
            BXAudio tmpBXAudio = ChatActivity.gson.fromJson(adapter.fragment.imMessageList.get(this.position).content, BXAudio.class);
            // An empty localpath or a file that no longer exists goes to the failure branch below
            // instead of trying to play.
            if ((!tmpBXAudio.localpath.equals("")) && (new File(tmpBXAudio.localpath).exists())) {
                try {
                    // Clicking the message that is playing stops it
                    if (adapter.fragment.imMessageList.get(this.position).id.equals(adapter.fragment.playingChatId)) {
                        // If the player is already gone, the tap changes nothing, and
                        // playingChatId keeps its value.
                        if (ChatActivity.mediaPlayer != null) {
                            ChatActivity.mediaPlayer.stop();
                            ChatActivity.mediaPlayer.release();
                            ChatActivity.mediaPlayer = null;
                            adapter.fragment.playingChatId = "";
                            adapter.fragment.chatAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // The new id is set and the list redrawn before preparing, so the row
                        // shows its playing state at once; if prepare or start throws, the catch
                        // block clears it again.
                        adapter.fragment.playingChatId = adapter.fragment.imMessageList.get(this.position).id;
                        adapter.fragment.chatAdapter.notifyDataSetChanged();
                        // Releases any clip still held for another message, so starting a new one
                        // always replaces the old one.
                        if (ChatActivity.mediaPlayer != null) {
                            ChatActivity.mediaPlayer.release();
                            ChatActivity.mediaPlayer = null;
                        }
                        ChatActivity.mediaPlayer = new MediaPlayer();
                        // Each callback clears the playing id, redraws, and releases the shared
                        // player; the buffering one only once the clip is no longer playing. The
                        // null checks cover a player that another path has already released.
                        ChatActivity.mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

                            public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
                                // The percent value is ignored; the callback only acts once the
                                // player reports it is not playing.
                                if (mediaPlayer.isPlaying()) {
                                    return;
                                }
                                adapter.fragment.playingChatId = "";
                                adapter.fragment.chatAdapter.notifyDataSetChanged();
                                if (ChatActivity.mediaPlayer != null) {
                                    ChatActivity.mediaPlayer.release();
                                    ChatActivity.mediaPlayer = null;
                                }
                            }
                        });
                        ChatActivity.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            public void onCompletion(MediaPlayer mediaPlayer) {
                                // A 200 ms vibration signals the end of a clip before the shared
                                // state is cleared.
                                Vibrator vibrator = (Vibrator) adapter.fragment.getActivity().getSystemService(Service.VIBRATOR_SERVICE);
                                vibrator.vibrate(200L);
                                adapter.fragment.playingChatId = "";
                                adapter.fragment.chatAdapter.notifyDataSetChanged();
                                if (ChatActivity.mediaPlayer != null) {
                                    // Reset comes before release so the player leaves its playback
                                    // state first.
                                    ChatActivity.mediaPlayer.reset();
                                    ChatActivity.mediaPlayer.release();
                                    ChatActivity.mediaPlayer = null;
                                }
                            }
                        });
                        ChatActivity.mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                                adapter.fragment.playingChatId = "";
                                adapter.fragment.chatAdapter.notifyDataSetChanged();
                                if (ChatActivity.mediaPlayer != null) {
                                    ChatActivity.mediaPlayer.release();
                                    ChatActivity.mediaPlayer = null;
                                }
                                // Returning false tells MediaPlayer the error was not handled, so
                                // it then calls the completion listener as well. That listener
                                // vibrates and redraws again, but skips the release because
                                // ChatActivity.mediaPlayer is already null.
                                return false;
                            }
                        });
                        ChatActivity.mediaPlayer.setDataSource(tmpBXAudio.localpath);
                        ChatActivity.mediaPlayer.setVolume(1.0f, 1.0f);
                        // Prepare runs synchronously on the calling thread. A bad or unreadable
                        // file throws here and falls into the catch below.
                        ChatActivity.mediaPlayer.prepare();
                        ChatActivity.mediaPlayer.start();
                    }
                } catch (Exception e) {
                    // Any failure while setting up or starting is logged, and the same cleanup as
                    // the listeners runs, so no half-built player is left in the static field.
                    e.printStackTrace();
                    adapter.fragment.playingChatId = "";
                    adapter.fragment.chatAdapter.notifyDataSetChanged();
                    if (ChatActivity.mediaPlayer != null) {
                        ChatActivity.mediaPlayer.release();
                        ChatActivity.mediaPlayer = null;
                    }
                }
            } else {
                // Audio file is missing: mark the message as failed
                adapter.fragment.imMessageList.get(this.position).read = -1;
                // read is set to -1 in memory and redrawn here, then written to the database
                // below, so the failed mark persists across reloads.
                adapter.fragment.chatAdapter.notifyDataSetChanged();
                Vibrator vibrator = (Vibrator) adapter.fragment.getActivity().getSystemService(Service.VIBRATOR_SERVICE);
                vibrator.vibrate(200L);

                DBIMMessage tmpDBM = new DBIMMessage(Setting.getDB(adapter.fragment.getActivity()));
                tmpDBM.updateReadById(adapter.fragment.imMessageList.get(this.position).id, -1);
            }
        } else if (adapter.fragment.imMessageList.get(this.position).messagetype == 4) {
            Intent intent = new Intent(adapter.fragment.getActivity(), ViewPhotoActivity.class);
            // Three parallel lists, kept the same length at every step; names always holds empty
            // strings.
            ArrayList<String> paths = new ArrayList<String>();
            ArrayList<String> thumbs = new ArrayList<String>();
            ArrayList<String> names = new ArrayList<String>();
            // Collect up to 4 earlier photos, walking backwards
            for (int i = this.position - 1; i >= 0; i--) {
                if (adapter.fragment.imMessageList.get(i).messagetype == 4) {
                    String filePath;
                    BXPhoto tmpBXPhoto = ChatActivity.gson.fromJson(adapter.fragment.imMessageList.get(i).content, BXPhoto.class);
                    if ((!tmpBXPhoto.localpath.equals("")) && (new File(tmpBXPhoto.localpath).exists())) {
                        filePath = "file://" + tmpBXPhoto.localpath;
                    } else {
                        filePath = "drawable://2130837814";
                    }
                    paths.add(filePath);
                    thumbs.add(filePath);
                    names.add("");
                    // Stops after four earlier photos, so the viewer shows at most four photos
                    // before the tapped one.
                    if (paths.size() == 4) {
                        break;
                    }
                }
            }

            // The backward walk collected photos newest first. Reversing restores message order:
            // with photos at positions 3, 7 and 9 and a tap at 10, the walk yields 9, 7, 3 and
            // reversal gives 3, 7, 9.
            if (!paths.isEmpty()) {
                Collections.reverse(paths);
                Collections.reverse(thumbs);
                Collections.reverse(names);
            }
            // The tapped photo is appended next, so its index equals the count of earlier photos.
            // In the example above, defaultPos is 3.
            int defaultPos = paths.size();
            BXPhoto bxPhoto = ChatActivity.gson.fromJson(adapter.fragment.imMessageList.get(this.position).content, BXPhoto.class);
            String filePath;
            if ((!bxPhoto.localpath.equals("")) && (new File(bxPhoto.localpath).exists())) {
                filePath = "file://" + bxPhoto.localpath;
            } else {
                filePath = "drawable://2130837814";
            }
            paths.add(filePath);
            thumbs.add(filePath);
            names.add("");
            int imMessageNums = adapter.fragment.imMessageList.size();
            // Skipped when the tapped message is the last in the list.
            if (imMessageNums > this.position + 1) {
                // Then later photos, up to 9 in total
                for (int i = this.position + 1; i < imMessageNums; i++) {
                    if (adapter.fragment.imMessageList.get(i).messagetype == 4) {
                        String tmpFilePath;
                        BXPhoto tmpBXPhoto = ChatActivity.gson.fromJson(adapter.fragment.imMessageList.get(i).content, BXPhoto.class);
                        if ((!tmpBXPhoto.localpath.equals("")) && (new File(tmpBXPhoto.localpath).exists())) {
                            tmpFilePath = "file://" + tmpBXPhoto.localpath;
                        } else {
                            tmpFilePath = "drawable://2130837814";
                        }
                        paths.add(tmpFilePath);
                        thumbs.add(tmpFilePath);
                        names.add("");
                        // The cap of 9 counts earlier photos and the tapped one. Four earlier plus
                        // the tapped one leaves room for up to four later photos; with none
                        // earlier, up to eight later.
                        if (paths.size() == 9) {
                            break;
                        }
                    }
                }
            }
            intent.putStringArrayListExtra("path", paths);
            intent.putStringArrayListExtra("thumb", thumbs);
            intent.putStringArrayListExtra("name", names);
            // The viewer receives the three lists under path, thumb and name, and opens at index
            // defaultPos.
            intent.putExtra("default", defaultPos);
            this.adapter.fragment.startActivity(intent);
        }
    }
}
