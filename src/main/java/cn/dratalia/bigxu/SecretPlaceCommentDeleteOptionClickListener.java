package cn.dratalia.bigxu;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.Toast;

/**
 * Delete option in the comment dialog. It needs a second click before the deletion starts.
 */
class SecretPlaceCommentDeleteOptionClickListener implements android.view.View.OnClickListener {

	final SecretPlaceCommentClickListener listener;
	private final int position;
	private long theLastClickTime;

	SecretPlaceCommentDeleteOptionClickListener(SecretPlaceCommentClickListener s, int i) {
		listener = s;
		position = i;
		theLastClickTime = 0L;
	}

	public void onClick(View view) {
		// a second click within two seconds confirms the deletion
		long thisClickTime = System.currentTimeMillis();
		// theLastClickTime starts at 0, so the first click only warns. It also warns again once
		// more than 2000 ms have passed.
		if (thisClickTime - theLastClickTime > 2000L) {
			theLastClickTime = System.currentTimeMillis();
			Toast.makeText(listener.commentAdapter.adapter.fragment.getActivity(), "\u518D\u6309\u4E00\u6B21\u5220\u9664\u8BE5\u79C1\u8BED\u8BC4\u8BBA", Toast.LENGTH_LONG).show();
			((Vibrator) listener.commentAdapter.adapter.fragment.getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100L);
		} else {
			// The progress bar is shown before the worker starts. The dialog closes at once,
			// without waiting for the server.
			SecretActivity.progressBar.setVisibility(View.VISIBLE);
			new Thread(new SecretPlaceCommentDeleteOptionRunnable(this, position)).start();
			listener.dialog.dismiss();
		}
	}
}
