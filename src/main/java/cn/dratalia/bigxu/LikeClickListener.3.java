package cn.dratalia.bigxu;

import android.view.View;

class LikeClickListener implements View.OnClickListener {
    final SecretDetailActivity.LikeFragment fragment;

    LikeClickListener(SecretDetailActivity.LikeFragment o){
        fragment = o;
    }

    @Override
    public void onClick(View arg0) {
        SecretDetailActivity.progressBar.setVisibility(View.VISIBLE);
        // The network call must not run on the UI thread; LikeRunnable reports back through
        // likeHandler.
        new Thread(new LikeRunnable(this)).start();
    }
}
