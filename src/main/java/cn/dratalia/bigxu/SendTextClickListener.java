/*
 * Sends the text-box content as a chat message through the service, clears the box, and hands the
 * returned message to newMessageHandler with code 1. Empty text only returns focus to the box.
 */
package cn.dratalia.bigxu;

import android.view.View;

import cn.dratalia.data.IMMessage;
import cn.dratalia.lib.Functions;
import cn.dratalia.lib.IMFunctions;
import cn.dratalia.setting.Setting;

class SendTextClickListener implements View.OnClickListener {

	final SecretChatActivity.PlaceholderFragment fragment;
	private String content;
	
	SendTextClickListener(SecretChatActivity.PlaceholderFragment f){
		fragment=f;
		content="";
	}
	
	@Override
	public void onClick(View arg0) {
		content=fragment.contentEditText.getText().toString();
		// Only the exact empty string is rejected; whitespace-only text is still sent.
		if(content.equals("")){
			fragment.contentEditText.requestFocus();
		}else{
			IMMessage imMessage=SecretChatActivity.bigXuIMService.sendMessage(Functions.getChatId(Setting.imUser.userid),IMFunctions.getMessage(content,2,SecretChatActivity.secretDialog.primid),SecretChatActivity.imuserid);
			fragment.contentEditText.setText("");
			fragment.newMessageHandler.obtainMessage(1,imMessage).sendToTarget();
		}
	}

}
