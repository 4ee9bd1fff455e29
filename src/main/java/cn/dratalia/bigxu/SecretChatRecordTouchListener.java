/*
 * Drives the hold-to-talk record button, sharing recorder, timer, playTime and isCancel with the
 * VoiceFragment, its long-click listener and its timer task. Sliding below the button, or a cancel
 * or outside event, drops the recorder and flags the take as cancelled. Lifting the finger on the
 * button clears the timer and recorder and, once playTime has reached 60, plays a sound, uploads
 * the file and switches to the first tab.
 */
package cn.dratalia.bigxu;

import android.content.Context;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

class SecretChatRecordTouchListener implements View.OnTouchListener
{
	final SecretChatActivity.VoiceFragment fragment;

	SecretChatRecordTouchListener(SecretChatActivity.VoiceFragment fragment){
		this.fragment=fragment;
	}

		@Override public boolean onTouch(View v, MotionEvent motionEvent) {
	        final int action = motionEvent.getAction();
	        // getY is relative to the view, so a value above getHeight means the finger is below
	        // the button's bottom edge.
	        if ((action == MotionEvent.ACTION_UP && motionEvent.getY() > v.getHeight())
	                || (action == MotionEvent.ACTION_MOVE && motionEvent.getY() > v.getHeight())
	                || (action == MotionEvent.ACTION_CANCEL)
	                || (action == MotionEvent.ACTION_OUTSIDE)
	        ) { // 手指移出按钮下方或触摸被取消：取消录音
				if(fragment.recMicToMp3!=null)
				{
					if(fragment.recMicToMp3.isRecording())
						fragment.recMicToMp3.stop();
					fragment.recMicToMp3=null;  
				}
	            fragment.isCancel = true;
	            // Both branches return false so the view keeps its own touch handling, which the
	            // long press that starts recording depends on.
	            return false;
	        } else {
	            if (action == MotionEvent.ACTION_UP) {
	            	//清理定时器
	            	if(fragment.timer!=null){
	    				  fragment.timer.cancel();
	    				  fragment.timer.purge();
	    				  fragment.timer=null;
	    			  }
	            	//清理recMicToMp3
	            	if(fragment.recMicToMp3!=null)
					{
						if(fragment.recMicToMp3.isRecording())
							fragment.recMicToMp3.stop();
						fragment.recMicToMp3=null;  
					}
	            	if(fragment.playTime>=60){
	            		Vibrator vibrator=(Vibrator) fragment.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
	                    vibrator.vibrate(200);
	            		SecretChatActivity.placeholderFragment.playRawSound("voice");
	            		// The upload runs before playTime is reset, so the recorded length is what
	            		// gets sent.
	            		fragment.uploadAudio(fragment.filePath+fragment.fileName, fragment.playTime, fragment.getActivity(),SecretChatActivity.id,SecretChatActivity.imuserid);//发送语音
		            	SecretChatActivity.viewPager.setCurrentItem(0);
		            	SecretChatActivity.updateTab(0);
		            	fragment.initHandler.obtainMessage().sendToTarget();
	            		fragment.playTime=0;
	            	}
	            	fragment.isCancel=false;
	            } else if (fragment.playTime>=60) {
	            	Vibrator vibrator=(Vibrator) fragment.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
	                vibrator.vibrate(1000);
	            }
	            return false;
	        }
	    }
}
