/*
 * Watches the finger on the record button to end a recording. Dragging below the button, releasing
 * below it, or a cancel or outside event clears the recorder and sets isCancel. A plain release
 * cancels the timer and stops the recorder; at the 60 limit it also uploads the file. It always
 * returns false, so the view still receives each event.
 */
package cn.dratalia.bigxu;

import android.app.Service;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

class VoiceFragmentTouchListener implements View.OnTouchListener {
    /** 此处声明中间参数是为了获取外部类对象方法的使用权限 */ 
    final ChatActivity.VoiceFragment vFragment;

	VoiceFragmentTouchListener(ChatActivity.VoiceFragment vfg) {  
        this.vFragment = vfg;  
    } 
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        // The y test uses view coordinates, so only going below the bottom edge cancels; with
        // height 120, y 150 cancels while y -30 does not.
        if ((action == MotionEvent.ACTION_UP && event.getY() > v.getHeight()) || 
        		action == MotionEvent.ACTION_MOVE && event.getY() > v.getHeight() || 
        		action == MotionEvent.ACTION_CANCEL || 
        		action == MotionEvent.ACTION_OUTSIDE)
        {
	    	if(vFragment.recMicToMp3 != null) {
	    		if(vFragment.recMicToMp3.isRecording())vFragment.recMicToMp3.stop();
	    		vFragment.recMicToMp3 = null;
	    	}
	    	vFragment.isCancel = true;
        }
        else
        {
		     if (action == MotionEvent.ACTION_UP) {
		    	 //松开按钮时停止录音并中止timer
		    	 if (vFragment.timer != null ) {
		    	 	vFragment.timer.cancel();
		    	 	vFragment.timer.purge();
		    	 	vFragment.timer = null;
		    	 }
		    	if(vFragment.recMicToMp3 != null) {
		    		if(vFragment.recMicToMp3.isRecording())vFragment.recMicToMp3.stop();
		    		vFragment.recMicToMp3 = null;
		    	}
		        // Uploading here covers only the 60 limit. playTime is reset after the upload so
		        // the next recording counts from 0.
		        if(vFragment.playTime >= 60){
		            Vibrator vib = (Vibrator)vFragment.getActivity().getSystemService(Service.VIBRATOR_SERVICE);
		            vib.vibrate(200);
		            ChatActivity.placeholderFragment.playRawSound("voice");
		            vFragment.uploadAudio( vFragment.filePath+vFragment.fileName,vFragment.playTime,vFragment.getActivity(),ChatActivity.id,ChatActivity.imuserid);
		            ChatActivity.updateTab(0,true,vFragment.getActivity());
		            vFragment.initHandler.obtainMessage().sendToTarget();
		            vFragment.playTime = 0;
		         }
		    	 vFragment.isCancel = false;
		     }
		     else
		     {
		    	 if (vFragment.playTime >= 60) {
			         Vibrator vib = (Vibrator)vFragment.getActivity().getSystemService(Service.VIBRATOR_SERVICE);
			         vib.vibrate(1000);  
				}
		     }
        }
        return false;
    }
}
