/*
 * Requires two taps before deleting a share. A tap more than 2000 ms after the last recorded one
 * warns and records the time. A tap inside that window shows the progress bar, starts
 * DeleteShareTask on a new thread and dismisses the options dialog.
 */
package cn.dratalia.bigxu;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.Toast;

class ConfirmDeleteShareListener implements View.OnClickListener {

	private final int position;
	final PlaceShareErrorOptionsClickListener optionListener;

	/**
	 * Zero puts the first tap in the warning branch, since the current time is far more than 2000
	 * ms past it.
	 */
	private long lastClickTime = 0;

	ConfirmDeleteShareListener(PlaceShareErrorOptionsClickListener o, int pos) {
		this.optionListener = o;
		this.position = pos;
	}

	@Override
	public void onClick(View v) {
		// the share is deleted only on a second tap within two seconds
		if (System.currentTimeMillis() - lastClickTime > 2000) {
			Toast.makeText(optionListener.adapter.fragment.getActivity(), "再按一次删除该简报", Toast.LENGTH_LONG).show();
			((Vibrator) optionListener.adapter.fragment.getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
			lastClickTime = System.currentTimeMillis();
		} else {
			PlaceShareActivity.progressBar.setVisibility(View.VISIBLE);
			new Thread(new DeleteShareTask(this, position)).start();
			optionListener.dialog.dismiss();
		}
	}
}
