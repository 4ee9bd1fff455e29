/*
 * Relays a send-audio result from BigXuIMService to the fragment's sendAudioCallBackHandler, with
 * the result code as what and the IMMessage as obj, so it is handled on that handler's thread.
 */
package cn.dratalia.bigxu;

import cn.dratalia.data.IMMessage;
import cn.dratalia.xmpp.BigXuIMService;

class SecretChatSendAudioCallback implements BigXuIMService.SendAudioCallBack
{
	final SecretChatActivity.VoiceFragment fragment;
	SecretChatSendAudioCallback(SecretChatActivity.VoiceFragment fragment)
	{
		this.fragment=fragment;
	}

	@Override
	public void onSendAudioCallBack(int what, IMMessage theIMMessage) 
	{
		fragment.sendAudioCallBackHandler.obtainMessage(what, theIMMessage).sendToTarget();
	}
    
}
