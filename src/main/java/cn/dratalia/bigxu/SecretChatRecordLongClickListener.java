/*
 * Starts a fresh voice recording on a long press when external storage is mounted, first clearing
 * the fragment's timer and any running recorder. The new RecMicToMp3 writes to a cache-directory
 * file named by the current time in milliseconds, and reports to the fragment's recordHandler.
 */
package cn.dratalia.bigxu;

import android.content.Context;
import android.os.Environment;
import android.os.Vibrator;
import android.view.View;
import android.widget.Toast;

import cn.dratalia.audio.RecMicToMp3;
import cn.dratalia.lib.Functions;

class SecretChatRecordLongClickListener implements View.OnLongClickListener
{
	final SecretChatActivity.VoiceFragment fragment;

	SecretChatRecordLongClickListener(SecretChatActivity.VoiceFragment fragment){
		this.fragment=fragment;
	}

	  @Override
      public boolean onLongClick(View view) {
		  String status = Environment.getExternalStorageState();  
		  if(!status.equals(Environment.MEDIA_MOUNTED)) {
			  Toast.makeText(fragment.getActivity(),"录音失败，没有找到手机存储卡", Toast.LENGTH_LONG).show();
		  }else{
			  //清理定时器
			  if(fragment.timer!=null){
				  // Cancelling the old timer stops its task from firing against the fields that
				  // are reset below.
				  fragment.timer.cancel();
				  fragment.timer.purge();
				  fragment.timer=null;
			  }
			  if(fragment.recMicToMp3!=null)
			  {
				  if(fragment.recMicToMp3.isRecording())
					  fragment.recMicToMp3.stop();
				  fragment.recMicToMp3=null;  
			  }
			  if(fragment.recMicToMp3==null){
				  // playTime restarts at zero for the new file, and the timer task then counts it
				  // up.
				  fragment.filePath=Functions.getCacheDir();
				  fragment.fileName=String.valueOf(System.currentTimeMillis());
				  fragment.playTime=0;
				  fragment.recMicToMp3 = new RecMicToMp3(fragment.filePath + fragment.fileName, 8000);
				  fragment.recMicToMp3.setHandle(fragment.recordHandler);
				  Vibrator vibrator=(Vibrator) fragment.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
				  vibrator.vibrate(100);
				  fragment.recMicToMp3.start();
			  }
			  if(fragment.recMicToMp3==null){
				  Vibrator vibrator=(Vibrator) fragment.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
				  vibrator.vibrate(300);
				  Toast.makeText(fragment.getActivity(),"录音失败，请重试", Toast.LENGTH_LONG).show();
			  }else{
					  fragment.initHandler.obtainMessage(0).sendToTarget();
			  }
		  }
          // Returning false leaves the long press unconsumed.
          return false;
      }
}
