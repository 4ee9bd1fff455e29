package cn.dratalia.bigxu;

import android.os.Message;

class AlertNotificationRunnable implements Runnable {

	final PlaceShareActivity.ShowAlertHandler handler;
	
	AlertNotificationRunnable(PlaceShareActivity.ShowAlertHandler handler) {
		this.handler = handler;
	}
	
	@Override
	public void run() {
		// sendToTarget only queues the hide on hideAlertHandler's looper, so hiding may happen
		// after the notification update below.
		Message hideAlertMsg = handler.thePlaceShareActivity.hideAlertHandler.obtainMessage();
		hideAlertMsg.sendToTarget();
		handler.thePlaceShareActivity.updateMobileNotification(PlaceShareActivity.alertNotificationString, 1);

	}
	

}
