/*
 * Starts a like toggle for the share at position: it shows the shared progress bar on the UI
 * thread, then runs PlaceShareLikeRunnable on a new thread for each tap.
 */
package cn.dratalia.bigxu;

import android.view.View;

//点赞事件监听器
class PlaceShareLikeClickListener implements View.OnClickListener {
    private final PlaceShareActivity.PlaceholderFragment fragment;
    private final int position;

    PlaceShareLikeClickListener(PlaceShareActivity.PlaceholderFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        PlaceShareActivity.progressBar.setVisibility(View.VISIBLE);
        Thread work = new Thread(new PlaceShareLikeRunnable(fragment, position));
        work.start();
    }
}
