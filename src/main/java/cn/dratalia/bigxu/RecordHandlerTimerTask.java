/*
 * Runs as one tick of a hold-to-record voice timer, reading and updating shared state on the voice
 * fragment through the record handler. Each run checks two things in order: whether the record
 * button has been released, and whether the count has reached 60. If neither holds, it posts the
 * current count to timerHandler and increments it.
 */
package cn.dratalia.bigxu;

import android.app.Service;
import android.os.Vibrator;

import java.io.File;
import java.util.TimerTask;

class RecordHandlerTimerTask extends TimerTask {
	 
	final ChatActivity.VoiceFragment.RecordHandler recordHandler;
	
	RecordHandlerTimerTask(ChatActivity.VoiceFragment.RecordHandler theR) {
		this.recordHandler = theR;
	}
	@Override
	public void run() {
	    //按钮已松开时不再计时；录音已中止则删除录音文件
	    if(recordHandler.theVoiceFragment.buttonImageView.isPressed() == false)
	    {
	    	// When the recorder is already null at release, the file at filePath+fileName is
	    	// deleted before initHandler is signalled.
	    	if(recordHandler.theVoiceFragment.recMicToMp3 == null) {
	    		File file = new File(recordHandler.theVoiceFragment.filePath+recordHandler.theVoiceFragment.fileName);
	    		if(file.exists())file.delete();
	    	}
	    	recordHandler.theVoiceFragment.initHandler.obtainMessage().sendToTarget();
	    }
	    else if (recordHandler.theVoiceFragment.playTime >= 60) {
	         //录音时长达到上限，停止录音
	    	if(recordHandler.theVoiceFragment.recMicToMp3 != null) {
	    		// The limit stops and clears the recorder but does not cancel the timer, so each
	    		// later run vibrates again until the button is released.
	    		if(recordHandler.theVoiceFragment.recMicToMp3.isRecording())recordHandler.theVoiceFragment.recMicToMp3.stop();
	    		recordHandler.theVoiceFragment.recMicToMp3 = null;
	    	}
	        Vibrator vib = (Vibrator)recordHandler.theVoiceFragment.getActivity().getSystemService(Service.VIBRATOR_SERVICE);
	        vib.vibrate(1000);  
		}
	    else
	    {
	    	// Post-increment means the message carries the old count as its what; playTime 5 sends
	    	// 5 and leaves 6.
	    	recordHandler.theVoiceFragment.timerHandler.obtainMessage(recordHandler.theVoiceFragment.playTime++).sendToTarget();
	    }            
	}
}
