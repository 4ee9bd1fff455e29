/*
 * Forwards a click to the adapter's avatarImageView through performClick, so this view runs the
 * avatar's own click handling.
 */
package cn.dratalia.bigxu;

import android.view.View;

class AvatarClickListener implements View.OnClickListener {
    final SecretDetailActivity.LikeFragment.LikeAdapter adapter;

    AvatarClickListener(SecretDetailActivity.LikeFragment.LikeAdapter o){
        adapter = o;
    }

    @Override
    public void onClick(View arg0) {
        adapter.avatarImageView.performClick();
    }
}
