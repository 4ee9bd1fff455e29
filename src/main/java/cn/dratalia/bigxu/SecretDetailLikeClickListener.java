package cn.dratalia.bigxu;

import android.view.View;

class SecretDetailLikeClickListener implements View.OnClickListener {
    final SecretDetailActivity.LikeFragment fragment;

    SecretDetailLikeClickListener(SecretDetailActivity.LikeFragment o){
        fragment = o;
    }

    @Override
    public void onClick(View arg0) {
        SecretDetailActivity.progressBar.setVisibility(View.VISIBLE);
        // The network call must not run on the UI thread; SecretDetailLikeRunnable reports back through
        // likeHandler.
        new Thread(new SecretDetailLikeRunnable(this)).start();
    }
}
