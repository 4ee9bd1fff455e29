package cn.dratalia.bigxu;

import android.view.View;

class ShowAlertTask implements Runnable {
	SecretActivity.ShowAlertHandler handler;
	ShowAlertTask(SecretActivity.ShowAlertHandler handler){
		this.handler=handler;
	}
	@Override
	public void run() {			   
		// An alert already closed by OK or back keeps the count they recorded.
		if (handler.theSecretActivity.findViewById(R.id.secret_activity_alert_outline).getVisibility() != View.VISIBLE) {
			return;
		}
		// Queues an empty message on hideAlertHandler, handled later on its looper thread.
		handler.theSecretActivity.hideAlertHandler.obtainMessage().sendToTarget();
		handler.theSecretActivity.updateMobileNotification(SecretActivity.alertNotificationString, 1);
	}        
	
}
