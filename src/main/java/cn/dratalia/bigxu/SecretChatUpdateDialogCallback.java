/*
 * Acts on a SyncSecret dialog update only when its type is 1 and the dialog is non-null with a
 * positive primid. It stores the dialog in SecretChatActivity.secretDialog and then pings
 * leftTimeHandler.
 */
package cn.dratalia.bigxu;

import cn.dratalia.data.SecretDialog;
import cn.dratalia.sync.SyncSecret;

class SecretChatUpdateDialogCallback implements SyncSecret.UpdateDialogCallBack
{
	final SecretChatActivity.PlaceholderFragment.NewMessageHandler handler;
	SecretChatUpdateDialogCallback(SecretChatActivity.PlaceholderFragment.NewMessageHandler handler)
	{
		this.handler=handler;
	}

	@Override
	public void onUpdateDialogCallBack(int updatetype,SecretDialog theSecretDialog)
	{
		if(updatetype==1&&theSecretDialog!=null&&theSecretDialog.primid>0)
		{
			// The dialog is assigned before the message is posted, so the handler sees the new
			// dialog.
			SecretChatActivity.secretDialog=theSecretDialog;
			SecretChatActivity.leftTimeHandler.obtainMessage().sendToTarget();
		}
	}
}
