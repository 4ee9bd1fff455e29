/*
 * Long-pressing an emotion shows that emotion's content text in a toast.
 */
package cn.dratalia.bigxu;

import android.view.View;
import android.widget.Toast;

import cn.dratalia.bigxu.SecretActivity.NewFragment.EmotionAdapter;

class SecretNewEmotionLongClickListener implements View.OnLongClickListener {

	final EmotionAdapter adapter;
	private final int position;

	SecretNewEmotionLongClickListener(EmotionAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public boolean onLongClick(View view) {
		Toast.makeText(adapter.fragment.getActivity(),
				adapter.emotionList.get(position).content, Toast.LENGTH_LONG)
				.show();
		// Returning true consumes the long press, so no click is delivered for it.
		return true;
	}

}
