/*
 * Shows the long-pressed emotion's content text as a long toast. Returning true marks the long
 * press as consumed, so no click follows it.
 */
package cn.dratalia.bigxu;

import android.view.View;
import android.widget.Toast;

class ShareDetailEmotionLongClickListener implements View.OnLongClickListener {
	final ShareDetailActivity.CommentFragment.EmotionAdapter adapter;
	private final int position;

	ShareDetailEmotionLongClickListener(ShareDetailActivity.CommentFragment.EmotionAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public boolean onLongClick(View v) {
		Toast.makeText(adapter.fragment.getActivity(),
				adapter.emotionList.get(position).content, 1).show();
		return true;
	}

}
