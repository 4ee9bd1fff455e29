/*
 * Receives a photo-send result. When the result is 1 and a message comes back, it replaces the
 * imMessageList entry with the same id at that index, searching from the newest end. The result
 * code is always passed on to sendPhotoHandler, whether or not the send succeeded.
 */
package cn.dratalia.bigxu;

import cn.dratalia.data.IMMessage;
import cn.dratalia.xmpp.BigXuIMService;

class SendPhotoCallback implements BigXuIMService.SendPhotoCallBack {

	final SecretChatActivity.PlaceholderFragment fragment;
	
	SendPhotoCallback(SecretChatActivity.PlaceholderFragment f){
		fragment=f;
	}
	
	@Override
	public void onSendPhotoCallBack(int result, IMMessage theIMMessage) {
		// replace the pending message with the one returned after sending
		if(result==1 && theIMMessage!=null){
			int imMessageNums=fragment.imMessageList.size();
			for(int i=imMessageNums-1;i>=0;i--){
				if(fragment.imMessageList.get(i).id.equals(theIMMessage.id)){
					fragment.imMessageList.remove(i);
					fragment.imMessageList.add(i,theIMMessage);
					break;
				}
			}
		}
		fragment.sendPhotoHandler.obtainMessage(result).sendToTarget();
	}

}
