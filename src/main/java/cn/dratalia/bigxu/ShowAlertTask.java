package cn.dratalia.bigxu;

class ShowAlertTask implements Runnable {
	SecretActivity.ShowAlertHandler handler;
	ShowAlertTask(SecretActivity.ShowAlertHandler handler){
		this.handler=handler;
	}
	@Override
	public void run() {			   
		// Queues an empty message on hideAlertHandler, handled later on its looper thread.
		handler.theSecretActivity.hideAlertHandler.obtainMessage().sendToTarget();
		handler.theSecretActivity.updateMobileNotification(SecretActivity.alertNotificationString, 1);
	}        
	
}
