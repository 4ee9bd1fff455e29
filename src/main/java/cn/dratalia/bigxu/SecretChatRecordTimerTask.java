/*
 * Runs on the Timer's thread and checks the record button on each run. If the button is released,
 * the recording is reset through initHandler. If playTime is over 60, the recorder is stopped.
 * Otherwise playTime is posted to timerHandler and advanced.
 */
package cn.dratalia.bigxu;

import android.content.Context;
import android.os.Vibrator;

import java.io.File;
import java.util.TimerTask;

class SecretChatRecordTimerTask extends TimerTask
{
	final SecretChatActivity.VoiceFragment.RecordHandler handler;

	SecretChatRecordTimerTask(SecretChatActivity.VoiceFragment.RecordHandler handler){
		this.handler=handler;
	}
	@Override
	public void run() 
	{
		if(!handler.theVoiceFragment.buttonImageView.isPressed())
		{
			// With no live recorder left, the leftover file at filePath+fileName is deleted before
			// the reset message.
			if(handler.theVoiceFragment.recMicToMp3==null){
				// 判断是否存在此文件
				File file=new File(handler.theVoiceFragment.filePath+handler.theVoiceFragment.fileName);
				if(file.exists()){
					file.delete();
				}
			}
			//初始化录音
			handler.theVoiceFragment.initHandler.obtainMessage().sendToTarget();
		}else if(handler.theVoiceFragment.playTime > 60){
			// 录音时间超过上限，停止录音
			if(handler.theVoiceFragment.recMicToMp3!=null){
				if(handler.theVoiceFragment.recMicToMp3.isRecording())
					handler.theVoiceFragment.recMicToMp3.stop();
				handler.theVoiceFragment.recMicToMp3=null;
			}
			Vibrator vibrator=(Vibrator) handler.theVoiceFragment.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(1000);
		}else{
			// The count is posted before the increment, so the handler sees 0 on the first run.
			handler.theVoiceFragment.timerHandler.obtainMessage(handler.theVoiceFragment.playTime).sendToTarget();
			handler.theVoiceFragment.playTime++;
		}
		
	}
}
