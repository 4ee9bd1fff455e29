/*
 * Passes the end of a dialog sync on to the chat fragment's list-loading handler.
 */
package cn.dratalia.bigxu;

import cn.dratalia.bigxu.SecretActivity.ChatFragment.InitHandler;
import cn.dratalia.data.SecretDialog;
import cn.dratalia.sync.SyncSecret;

import java.util.List;

class InitSyncCallback implements SyncSecret.SyncDialogCallBack {

	final InitHandler handler;

	InitSyncCallback(InitHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onSyncDialogCallBack(int code,
			List<SecretDialog> newSecretDialogs) {
		// The sync code and dialog list are ignored, and a message with what 1 and obj 0 is posted
		// every time.
		handler.theChatFragment.loadListHandler.obtainMessage(1, 0)
				.sendToTarget();
	}

}
