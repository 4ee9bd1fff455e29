/*
 * Handles a short tap on a chat row according to messagetype: 2 passes the content to the
 * fragment's playTiaoXi, 3 toggles voice playback and 4 opens ViewPhotoActivity. Voice playback
 * shares two pieces of state: the static mediaPlayer and the fragment's playingChatId, which holds
 * the id of the message now playing so the adapter can mark its row. The three Playback listeners
 * get this object as owner and clear both when playback completes, fails, or buffers past the end.
 * A voice message without a usable local file is marked with read -1 both in the list and in the
 * database.
 */
package cn.dratalia.bigxu;

import static cn.dratalia.bigxu.SecretChatActivity.gson;
import static cn.dratalia.bigxu.SecretChatActivity.mediaPlayer;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.View;
import android.view.View.OnClickListener;

import cn.dratalia.bigxu.SecretChatActivity.PlaceholderFragment;
import cn.dratalia.data.BXAudio;
import cn.dratalia.data.BXPhoto;
import cn.dratalia.data.DBIMMessage;
import cn.dratalia.setting.Setting;

import java.io.File;
import java.util.ArrayList;

class SecretChatMessageClickListener implements OnClickListener {

	private final int position;
	/**
	 * Read by the Playback listeners through their owner field to reach the fragment and its
	 * chatAdapter.
	 */
	final PlaceholderFragment.ChatAdapter adapter;

	SecretChatMessageClickListener(PlaceholderFragment.ChatAdapter chatAdapter,  int inPosition) {
		adapter = chatAdapter;
		position = inPosition;
	}
	
	@Override
	public void onClick(View v) {
		
		if(adapter.fragment.imMessageList.get(position).messagetype == 2){
			adapter.fragment.playTiaoXi(adapter.fragment.imMessageList.get(position).content);
		}else if(adapter.fragment.imMessageList.get(position).messagetype == 3){
			BXAudio bxAudio = gson.fromJson(adapter.fragment.imMessageList.get(position).content, BXAudio.class);
			if(!bxAudio.localpath.equals("") && (new File(bxAudio.localpath)).exists()){
				try{
					// Tapping the message already marked as playing stops and releases the player
					// and clears the marker instead of restarting.
					if(adapter.fragment.imMessageList.get(position).id.equals(adapter.fragment.playingChatId)){
						if(mediaPlayer != null){
							mediaPlayer.stop();
							mediaPlayer.release();
							mediaPlayer = null;
							
							adapter.fragment.playingChatId = "";
							adapter.fragment.chatAdapter.notifyDataSetChanged();
						}
					}else{
						
						// The marker is set and the list redrawn before preparing, so the row
						// shows as playing at once; the catch below undoes both if preparing or
						// starting throws.
						adapter.fragment.playingChatId = adapter.fragment.imMessageList.get(position).id;
						adapter.fragment.chatAdapter.notifyDataSetChanged();
						
						// A player left over from another message is released first, so at most
						// one static player exists.
						if(mediaPlayer != null){
							mediaPlayer.release();
							mediaPlayer = null;
						}
						
						mediaPlayer = new MediaPlayer();	
						// Each listener gets this object so it can reach adapter.fragment when
						// playback ends, fails or stops buffering at the end.
						mediaPlayer.setOnBufferingUpdateListener(new PlaybackBufferingListener(this));
						mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));
						mediaPlayer.setOnErrorListener(new PlaybackErrorListener(this));
						mediaPlayer.setDataSource(bxAudio.localpath);
						mediaPlayer.setVolume(1.0f, 1.0f);								
						// prepare() is synchronous and reads the local file on the calling thread.
						// Any failure lands in the catch, which releases the player and clears the marker.
						mediaPlayer.prepare();
						mediaPlayer.start();
					}							
				}catch (Exception e){
					e.printStackTrace();
					if(mediaPlayer != null){
						mediaPlayer.release();
						mediaPlayer = null;
					}
					adapter.fragment.playingChatId = "";
					adapter.fragment.chatAdapter.notifyDataSetChanged();
				}
			}else{
				// No usable local file: read is set to -1 on the list entry and in the database by
				// id, with a 200 ms vibration and a redraw.
				adapter.fragment.imMessageList.get(position).read = -1;
				adapter.fragment.chatAdapter.notifyDataSetChanged();
				
				Vibrator vibrator = (Vibrator)adapter.fragment.getActivity().getSystemService(adapter.fragment.getActivity().VIBRATOR_SERVICE);
				vibrator.vibrate(200);
								
				DBIMMessage dbIMMessage = new DBIMMessage(Setting.getDB(adapter.fragment.getActivity()));
				dbIMMessage.updateReadById(adapter.fragment.imMessageList.get(position).id, -1);
				
			}
		}else if(adapter.fragment.imMessageList.get(position).messagetype == 4){
			BXPhoto bxPhoto = gson.fromJson(adapter.fragment.imMessageList.get(position).content, BXPhoto.class);
			Intent intent = new Intent(adapter.fragment.getActivity(), ViewPhotoActivity.class);
			ArrayList<String> imagePathArrayList = new ArrayList<String>();
			ArrayList<String> thumbPathArrayList = new ArrayList<String>();
			ArrayList<String> nameArrayList = new ArrayList<String>();
			 
			// An empty or missing localpath shows a fixed drawable resource in place of the photo.
			if(bxPhoto.localpath.equals("") || !(new File(bxPhoto.localpath)).exists()){
				imagePathArrayList.add("drawable://2130837814");
				thumbPathArrayList.add("drawable://2130837814");
			}else{
				imagePathArrayList.add("file://" + bxPhoto.localpath);
				thumbPathArrayList.add("file://" + bxPhoto.localpath);
			}

			// ViewPhotoActivity receives three single-item lists, path, thumb and name, plus
			// default index 0, so it opens on this one photo.
			nameArrayList.add("");
			
			intent.putStringArrayListExtra("path", imagePathArrayList);
			intent.putStringArrayListExtra("thumb", thumbPathArrayList);
			intent.putStringArrayListExtra("name", nameArrayList);
			intent.putExtra("default", 0);
			adapter.fragment.startActivity(intent);
		}
	
	}
}
