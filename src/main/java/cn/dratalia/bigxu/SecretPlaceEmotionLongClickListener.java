/*
 * On long press, shows the emotion's content text in a long toast. It returns true so the long
 * press is consumed and no click follows.
 */
package cn.dratalia.bigxu;

import android.view.View;
import android.view.View.OnLongClickListener;
import android.widget.Toast;

import cn.dratalia.bigxu.SecretActivity.PlaceFragment.EmotionAdapter;

class SecretPlaceEmotionLongClickListener implements OnLongClickListener {

	final EmotionAdapter adapter;
	private final int position;

	SecretPlaceEmotionLongClickListener(EmotionAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public boolean onLongClick(View v) {

		Toast.makeText(adapter.fragment.getActivity(),
				adapter.emotionList.get(position).content, Toast.LENGTH_LONG)
				.show();
		return true;
	}
}
