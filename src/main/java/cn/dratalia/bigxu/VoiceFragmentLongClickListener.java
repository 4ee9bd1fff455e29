/*
 * Starts a new voice recording on a long press of the record button, after checking that the peer
 * accepts messages and that external storage is mounted. Any earlier timer and recorder are torn
 * down first. A fresh recorder then writes to a cache file named by the current time, with the
 * fragment's recordHandler attached. It returns false on every path, so the long click is never
 * reported as consumed.
 */
package cn.dratalia.bigxu;

import android.app.Service;
import android.os.Environment;
import android.os.Vibrator;
import android.view.View;
import android.widget.Toast;

import cn.dratalia.audio.RecMicToMp3;
import cn.dratalia.lib.Functions;

class VoiceFragmentLongClickListener implements View.OnLongClickListener{ 
      
    /** 此处声明中间参数是为了获取外部类对象方法的使用权限 */ 
    final ChatActivity.VoiceFragment vFragment;

	VoiceFragmentLongClickListener(ChatActivity.VoiceFragment vfg) {  
        this.vFragment = vfg;  
    } 
	
	@Override
	public boolean onLongClick(View v) {
		// Both refusals return before any fragment state is touched, so a recording already in
		// progress is left as it is.
		if(!ChatActivity.isMyFans)
		{
			Toast.makeText(vFragment.getActivity(), "发送失败，该用户只接收好友信息", Toast.LENGTH_LONG).show();
			return false;
		}
		String state = Environment.getExternalStorageState();  
        if(!state.equals(Environment.MEDIA_MOUNTED)) { 
        	Toast.makeText(vFragment.getActivity(), "录音失败，没有找到手机存储卡", Toast.LENGTH_LONG).show();
        	return false;
        }
        int sampleRateInHz = 8000;
        // Cancelling and purging the old timer drops any tasks still queued on it, so they cannot
        // act on the new recording.
        if (vFragment.timer != null ) {
    	 	vFragment.timer.cancel();
    	 	vFragment.timer.purge();
    	 	vFragment.timer = null;
        }
    	if(vFragment.recMicToMp3 != null) {
    		if(vFragment.recMicToMp3.isRecording())vFragment.recMicToMp3.stop();
    		vFragment.recMicToMp3 = null;
    	}
 	    if (vFragment.recMicToMp3 == null) {
            vFragment.filePath = Functions.getCacheDir();
            // The millisecond timestamp gives each recording its own file, and playTime restarts
            // at 0 for the new count.
            vFragment.fileName = String.valueOf(System.currentTimeMillis());
            vFragment.playTime = 0;
	 		vFragment.recMicToMp3 = new RecMicToMp3(vFragment.filePath+vFragment.fileName, (int)sampleRateInHz);
	 		vFragment.recMicToMp3.setHandle(vFragment.recordHandler);
            Vibrator vib = (Vibrator)vFragment.getActivity().getSystemService(Service.VIBRATOR_SERVICE);
            vib.vibrate(100);
	        vFragment.recMicToMp3.start(); 
 	    }
 	    if(vFragment.recMicToMp3 == null)
 	    {
            Vibrator vib = (Vibrator)vFragment.getActivity().getSystemService(Service.VIBRATOR_SERVICE);
            vib.vibrate(300);  
            Toast.makeText(vFragment.getActivity(), "录音失败，请重试", Toast.LENGTH_LONG).show();
 	    }
 	    return false;
	}
}
