/*
 * Relays the audio-send result to the fragment's sendAudioCallBackHandler, with the code as the
 * message's what and the IMMessage as its obj, so the result is handled on that handler's thread.
 */
package cn.dratalia.bigxu;

import android.os.Message;

import cn.dratalia.data.IMMessage;
import cn.dratalia.xmpp.BigXuIMService;

class VoiceFragmentSendCallBack implements BigXuIMService.SendAudioCallBack {

	final ChatActivity.VoiceFragment voiceFragment;
	
	VoiceFragmentSendCallBack(ChatActivity.VoiceFragment theF) {
		this.voiceFragment = theF;
	}

	// 将发送结果转交给 sendAudioCallBackHandler 处理
	@Override
	public void onSendAudioCallBack(int code, IMMessage newMessage) {
		Message message = voiceFragment.sendAudioCallBackHandler.obtainMessage(code, newMessage);
		message.sendToTarget();
	}

	
}
