/*
 * Handles taps in the photo picker grid. Cell 0 starts the camera with its output aimed at a
 * timestamped file in the cache directory. Any other cell sends its image only after two taps on
 * it within two seconds. After a send, the view switches back to the first tab.
 */
package cn.dratalia.bigxu;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import cn.dratalia.lib.Functions;

import java.io.File;

class SecretChatPhotoItemClickListener implements View.OnClickListener {
	
	final SecretChatActivity.PhotoFragment.PhotoAdapter adapter;
	private final int position;
	/**
	 * Time and cell of the last arming tap. lastClickPosition is -1 when nothing is armed, and it
	 * returns to -1 after a send so that a third tap only arms again.
	 */
	private long lastClickSendTime;
	private int lastClickPosition;
	
	SecretChatPhotoItemClickListener(SecretChatActivity.PhotoFragment.PhotoAdapter a,int p){
		adapter=a;
		position=p;
		lastClickSendTime=0;
		lastClickPosition=-1;
	}
	
	@Override
	public void onClick(View arg0) {
		if(position==0){
			if(!Environment.getExternalStorageState().equals("mounted")){
				Toast.makeText(adapter.fragment.getActivity(),"拍照失败，没有找到手机存储卡",Toast.LENGTH_LONG).show();
			}else{
				Intent photoIntent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				String photoFileName="bigxu_"+System.currentTimeMillis()+".jpg";
				// The same cache directory and file name build both capturePath and the camera's
				// EXTRA_OUTPUT URI, so both name one file; the result comes back with request code
				// 1.
				adapter.fragment.capturePath=Functions.getCacheDir()+photoFileName;
				photoIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(Functions.getCacheDir(),photoFileName)));
				adapter.fragment.startActivityForResult(photoIntent,1);
			}
		}else{
			// a second tap on the same photo within two seconds sends it
			if(position==lastClickPosition && System.currentTimeMillis()-lastClickSendTime<=2000){
				SecretChatActivity.placeholderFragment.sendPhoto(adapter.fragment.images.get(position).get("path").toString(),SecretChatActivity.id,SecretChatActivity.imuserid,false,adapter.fragment.getActivity());
				SecretChatActivity.viewPager.setCurrentItem(0);
				SecretChatActivity.updateTab(0);
				lastClickPosition=-1;
			}else{
				Toast.makeText(adapter.fragment.getActivity(),"再按一次，发送该图片",Toast.LENGTH_LONG).show();
				Vibrator vibrator=(Vibrator)adapter.fragment.getActivity().getSystemService(Service.VIBRATOR_SERVICE);
				vibrator.vibrate(100);
				lastClickPosition=position;
				lastClickSendTime=System.currentTimeMillis();
			}
		}
	}
}
