/*
 * Asks for a two-tap confirmation before deleting a share: a first tap shows a toast and vibrates,
 * and a second tap within two seconds shows the progress bar, starts a DeleteRunnable on a new
 * thread and closes the options dialog.
 */
package cn.dratalia.bigxu;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.Toast;

class DeleteClickListener implements View.OnClickListener {
    private final int position;
    private long lastClickTime;
    final ShareOptionsListener optionsListener;

    DeleteClickListener(ShareOptionsListener optionsListener, int pos) {
        this.optionsListener = optionsListener;
        position = pos;
        // Zero makes the first tap always a warning tap, since the current time is far more than
        // 2000 ms past it.
        lastClickTime = 0;
    }

    public void onClick(View view) {
        // a second tap within two seconds confirms the delete
        if (System.currentTimeMillis() - lastClickTime > 2000) {
            Toast.makeText(optionsListener.adapter.fragment.getActivity(), "再按一次删除该简报", Toast.LENGTH_LONG).show();
            Vibrator vibrator = (Vibrator)optionsListener.adapter.fragment.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(100);
            // This is only reset on a warning tap, so taps at 0 s and 1.5 s delete, while taps at
            // 0 s and 2.5 s just warn twice.
            lastClickTime = System.currentTimeMillis();
        }else {
            PlaceShareActivity.progressBar.setVisibility(View.VISIBLE);
            new Thread(new DeleteRunnable(this, position)).start();
            optionsListener.dialog.dismiss();
        }
    }
}
