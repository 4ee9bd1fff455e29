/*
 * Hides the place-share alert if it is still on screen and then updates the mobile notification
 * with the alert text and 1; if the alert is already gone, it does neither.
 */
package cn.dratalia.bigxu;

import android.os.Message;
import android.view.View;

class AlertNotificationRunnable implements Runnable {

	final PlaceShareActivity.ShowAlertHandler handler;
	
	AlertNotificationRunnable(PlaceShareActivity.ShowAlertHandler handler) {
		this.handler = handler;
	}
	
	@Override
	public void run() {
		// An alert already closed by OK or back keeps the count they recorded.
		if (handler.thePlaceShareActivity.findViewById(R.id.placeshare_activity_alert_outline).getVisibility() != View.VISIBLE) {
			return;
		}
		// The message is queued on hideAlertHandler, so the alert is hidden later on that
		// handler's looper, and the notification update below need not wait for it.
		Message hideAlertMsg = handler.thePlaceShareActivity.hideAlertHandler.obtainMessage();
		hideAlertMsg.sendToTarget();
		handler.thePlaceShareActivity.updateMobileNotification(PlaceShareActivity.alertNotificationString, 1);

	}
	

}
