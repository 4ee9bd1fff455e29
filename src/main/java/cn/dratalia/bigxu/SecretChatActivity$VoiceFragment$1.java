package cn.dratalia.bigxu;

import cn.dratalia.data.IMMessage;
import cn.dratalia.xmpp.BigXuIMService;

class SecretChatActivity$VoiceFragment$1 implements BigXuIMService.SendAudioCallBack
{
	final SecretChatActivity.VoiceFragment fragment;
	SecretChatActivity$VoiceFragment$1(SecretChatActivity.VoiceFragment fragment)
	{
		this.fragment=fragment;
	}

	@Override
	public void onSendAudioCallBack(int what, IMMessage theIMMessage) 
	{
		// Forwards what and the message to sendAudioCallBackHandler, so the result is handled on
		// that handler's thread.
		fragment.sendAudioCallBackHandler.obtainMessage(what, theIMMessage).sendToTarget();
	}
    
}
