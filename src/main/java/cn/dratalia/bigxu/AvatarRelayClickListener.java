/*
 * Forwards a click on the view it is attached to into a click on the adapter's avatarImageView, so
 * that view's own handler runs.
 */
package cn.dratalia.bigxu;

import android.view.View;

import cn.dratalia.bigxu.SecretDetailActivity.CommentFragment.CommentAdapter;

class AvatarRelayClickListener implements View.OnClickListener {
    final CommentAdapter adapter;

    AvatarRelayClickListener(CommentAdapter commentadapter) {
        adapter = commentadapter;
    }

    public void onClick(View view) {
        adapter.avatarImageView.performClick();
    }
}
