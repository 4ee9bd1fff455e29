/*
 * Handles a tap on one chat row by the message's messagetype: 2 passes the content to the
 * fragment's playTiaoXi, 3 toggles playback of a voice clip, and 4 opens ViewPhotoActivity on the
 * photo, while other types do nothing. Playback uses one static player on SecretChatActivity plus
 * the fragment's playingChatId, which holds the id of the message being played. The three Audio
 * listeners attached here clear both of these when playback ends.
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

class ChatMessageClickListener implements View.OnClickListener {

	final SecretChatActivity.PlaceholderFragment.ChatAdapter adapter;
	/**
	 * Index into the fragment's imMessageList, fixed when the row's listener is built; the list
	 * must still hold the same message at that index when the tap arrives.
	 */
	private final int position;
	
	ChatMessageClickListener(SecretChatActivity.PlaceholderFragment.ChatAdapter a,int p){
		adapter=a;
		position=p;
	}
	
	@Override
	public void onClick(View arg0) {
		if(adapter.fragment.imMessageList.get(position).messagetype==2){
			// tiaoxi click
			adapter.fragment.playTiaoXi(adapter.fragment.imMessageList.get(position).content);
		}else if(adapter.fragment.imMessageList.get(position).messagetype==3){
			// audio click
			BXAudio audio=SecretChatActivity.gson.fromJson(adapter.fragment.imMessageList.get(position).content,BXAudio.class);
			// The first tap on an unread clip marks it read (1) in the database and in memory,
			// before the file is checked.
			if(adapter.fragment.imMessageList.get(position).read!=1){
				DBIMMessage db1=new DBIMMessage(Setting.getDB(adapter.fragment.getActivity()));
				db1.updateReadById(adapter.fragment.imMessageList.get(position).id,1);
				adapter.fragment.imMessageList.get(position).read=1;
				adapter.fragment.chatAdapter.notifyDataSetChanged();
			}
			// A read value of -1 marks the clip as missing. It is set in memory first so the
			// redraw shows it, then stored, overwriting the 1 written just above.
			if(audio.localpath.equals("") || !new File(audio.localpath).exists()){
				// audio file is missing: mark the message as unplayable
				adapter.fragment.imMessageList.get(position).read=-1;
				adapter.fragment.chatAdapter.notifyDataSetChanged();
				Vibrator vibrator=(Vibrator)adapter.fragment.getActivity().getSystemService(Service.VIBRATOR_SERVICE);
				vibrator.vibrate(200);
				DBIMMessage db=new DBIMMessage(Setting.getDB(adapter.fragment.getActivity()));
				db.updateReadById(adapter.fragment.imMessageList.get(position).id,-1);
			}else{
				try {
					// Tapping the clip that is playing stops it; tapping any other clip releases
					// whatever was playing and starts this one.
					if(adapter.fragment.imMessageList.get(position).id.equals(adapter.fragment.playingChatId)){
						if(SecretChatActivity.mediaPlayer!=null){
							SecretChatActivity.mediaPlayer.stop();
							SecretChatActivity.mediaPlayer.release();
							SecretChatActivity.mediaPlayer=null;
							adapter.fragment.playingChatId="";
							adapter.fragment.chatAdapter.notifyDataSetChanged();
						}
					}else{
						// The marker is set and the list redrawn before preparing, so the row
						// shows as playing at once; the catch block undoes this if setup fails.
						adapter.fragment.playingChatId=adapter.fragment.imMessageList.get(position).id;
						adapter.fragment.chatAdapter.notifyDataSetChanged();
						if(SecretChatActivity.mediaPlayer!=null){
							SecretChatActivity.mediaPlayer.release();
							SecretChatActivity.mediaPlayer=null;
						}
						SecretChatActivity.mediaPlayer=new MediaPlayer();
						SecretChatActivity.mediaPlayer.setOnBufferingUpdateListener(new AudioBufferingListener(this));
						SecretChatActivity.mediaPlayer.setOnCompletionListener(new AudioCompletionListener(this));
						SecretChatActivity.mediaPlayer.setOnErrorListener(new AudioErrorListener(this));
						SecretChatActivity.mediaPlayer.setDataSource(audio.localpath);
						SecretChatActivity.mediaPlayer.setVolume(1,1);
						// prepare() is synchronous and may throw. Failures release the player and
						// clear playingChatId.
						SecretChatActivity.mediaPlayer.prepare();
						SecretChatActivity.mediaPlayer.start();
					}
				} catch(Exception e){
					// Any failure in stop, setDataSource, prepare or start lands here: the player
					// is released, the marker is cleared and a 200 ms vibration signals the
					// failure.
					e.printStackTrace();
					if(SecretChatActivity.mediaPlayer!=null){
						SecretChatActivity.mediaPlayer.release();
						SecretChatActivity.mediaPlayer=null;
					}
					adapter.fragment.playingChatId="";
					adapter.fragment.chatAdapter.notifyDataSetChanged();
					Vibrator vibrator=(Vibrator)adapter.fragment.getActivity().getSystemService(Service.VIBRATOR_SERVICE);
					vibrator.vibrate(200);
				}
			}
		}else if(adapter.fragment.imMessageList.get(position).messagetype==4){
			// photo click
			BXPhoto photo=SecretChatActivity.gson.fromJson(adapter.fragment.imMessageList.get(position).content,BXPhoto.class);
			Intent viewMPhotoIntent=new Intent(adapter.fragment.getActivity(),ViewPhotoActivity.class);
			ArrayList<String> pathList=new ArrayList<String>();
			ArrayList<String> thumbList=new ArrayList<String>();
			ArrayList<String> nameList=new ArrayList<String>();
			String photoPath="drawable://2130837814";
			if(!photo.localpath.equals("") && new File(photo.localpath).exists()){
				photoPath="file://"+photo.localpath;
			}
			// The viewer gets parallel one-element lists for path, thumbnail and name, and default
			// 0 selects that single entry.
			pathList.add(photoPath);
			thumbList.add(photoPath);
			nameList.add("");
			viewMPhotoIntent.putStringArrayListExtra("path",pathList);
			viewMPhotoIntent.putStringArrayListExtra("thumb",thumbList);
			viewMPhotoIntent.putStringArrayListExtra("name",nameList);
			viewMPhotoIntent.putExtra("default",0);
			adapter.fragment.startActivity(viewMPhotoIntent);
		}
	}

}
