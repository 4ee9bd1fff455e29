/*
 * Inserts the tapped emotion's key into the fragment's text field at the cursor and renders it as
 * an image with the emotion list and the configured emotion size.
 */
package cn.dratalia.bigxu;

import android.view.View;

import cn.dratalia.bigxu.SecretActivity.NewFragment.EmotionAdapter;
import cn.dratalia.lib.ChatEmotion;
import cn.dratalia.setting.Setting;

class SecretNewEmotionClickListener implements View.OnClickListener {

	final EmotionAdapter adapter;
	private final int position;
	private int pos, length;
	private String content;

	SecretNewEmotionClickListener(EmotionAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
		pos = 0;
		length = 0;
		content = "";
	}

	@Override
	public void onClick(View view) {
		content = adapter.fragment.contentEditText.getText().toString();
		length = content.length();
		pos = adapter.fragment.contentEditText.getSelectionStart();
		// With the cursor at the end, only the new key is formatted and appended, the existing
		// text is left alone, and the cursor moves to the end.
		if (length == pos) {
			adapter.fragment.contentEditText
					.append(ChatEmotion.formatWithEmotion(
							adapter.emotionList.get(position).key,
							adapter.emotionList, adapter.fragment.getActivity(),
							Setting.getEmotionSize(adapter.fragment.getActivity())));
			adapter.fragment.contentEditText.setSelection(adapter.fragment.contentEditText
					.getText().length());
		} else {
			// Otherwise the key is spliced into the plain text, the whole field is reformatted,
			// and the cursor keeps its distance from the end. Length 10, pos 4 and a 3-character
			// key give 13 - (10 - 4) = 7, just after the key.
			String newContent = content.substring(0, pos)
					+ adapter.emotionList.get(position).key
					+ content.substring(pos, content.length());
			adapter.fragment.contentEditText.setText(ChatEmotion.formatWithEmotion(newContent,
					adapter.emotionList, adapter.fragment.getActivity(),
					Setting.getEmotionSize(adapter.fragment.getActivity())));
			adapter.fragment.contentEditText.setSelection(newContent.length()
					- (length - pos));
		}

	}

}
