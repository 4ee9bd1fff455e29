/*
 * Handles the like option: it shows the progress bar, starts a LikeRunnable for this position on a
 * new thread and closes the options dialog.
 */
package cn.dratalia.bigxu;

import android.view.View;

class LikeClickListener implements View.OnClickListener {
    private final int position;
    final ShareOptionsListener optionsListener;

    LikeClickListener(ShareOptionsListener optionsListener, int pos) {
        this.optionsListener = optionsListener;
        position = pos;
    }

    public void onClick(View view) {
        PlaceShareActivity.progressBar.setVisibility(View.VISIBLE);
        new Thread(new LikeRunnable(this, position)).start();
        optionsListener.dialog.dismiss();
    }
}
