/*
 * Shows the long-pressed emotion's content in a toast and returns true, so no click follows.
 */
package cn.dratalia.bigxu;

import android.view.View;
import android.widget.Toast;

class EmotionLongClickListener implements View.OnLongClickListener {
	private final int position;
	final ChatActivity.PlaceholderFragment.EmotionAdapter adapter;

	EmotionLongClickListener(ChatActivity.PlaceholderFragment.EmotionAdapter _adapter, int _position) {
		adapter = _adapter;
		position = _position;
	}

	@Override
	public boolean onLongClick(View v) {
		Toast.makeText(adapter.fragment.getActivity(),
                adapter.emotionList.get(position).content,
				Toast.LENGTH_LONG).show();
		return true;
	}
}
