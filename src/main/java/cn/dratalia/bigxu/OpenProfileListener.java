/*
 * Opens ProfileActivity for the author of the comment at this listener's fixed position, passing
 * that author's userprimid as the "id" extra.
 */
package cn.dratalia.bigxu;

import android.content.Intent;
import android.view.View;

class OpenProfileListener implements View.OnClickListener {
	final ShareDetailActivity.CommentFragment.CommentAdapter adapter;
	private final int position;

	OpenProfileListener(ShareDetailActivity.CommentFragment.CommentAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(adapter.fragment.getActivity(),
				ProfileActivity.class);
		// position was fixed when the listener was made, so commentList must still hold that
		// comment at this index.
		intent.putExtra("id",
				adapter.fragment.commentList.get(position).userprimid);
		adapter.fragment.startActivity(intent);
	}
}
