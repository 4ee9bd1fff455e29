/*
 * Forwards a click on another view to the adapter's avatar image view, so both views run that
 * view's click listener.
 */
package cn.dratalia.bigxu;

import android.view.View;

class AvatarClickForwarder implements View.OnClickListener {
	final ShareDetailActivity.CommentFragment.CommentAdapter adapter;

	AvatarClickForwarder(ShareDetailActivity.CommentFragment.CommentAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		adapter.avatarImageView.performClick();
	}
}
