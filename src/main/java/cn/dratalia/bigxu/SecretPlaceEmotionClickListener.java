/*
 * Inserts the tapped emotion's key into the comment box at the cursor. At the end of the text, it
 * appends the formatted emotion and moves the cursor to the end. Anywhere else, it splices the key
 * into the raw text, reformats the whole string and places the cursor just after the key.
 */
package cn.dratalia.bigxu;

import android.view.View;
import android.view.View.OnClickListener;

import cn.dratalia.bigxu.SecretActivity.PlaceFragment.EmotionAdapter;
import cn.dratalia.lib.ChatEmotion;
import cn.dratalia.setting.Setting;

class SecretPlaceEmotionClickListener implements OnClickListener {

	final EmotionAdapter adapter;
	private final int position;
	private String content;
	private int pos;
	private int length;

	SecretPlaceEmotionClickListener(EmotionAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
		content = "";
		pos = -1;
		length = 0;
	}


	@Override
	public void onClick(View v) {
		content = adapter.fragment.contentEditText.getText().toString();
		length = content.length();
		// The cursor position is compared with the text length to choose between appending and
		// splicing.
		pos = adapter.fragment.contentEditText.getSelectionStart();
		// 按照光标位置添加emotion
		// 判断光标的位置
		if (length == pos) {
			// 当前光标位于文本末尾
			adapter.fragment.contentEditText.append(ChatEmotion.formatWithEmotion(
					adapter.emotionList.get(position).key, adapter.emotionList,
					adapter.fragment.getActivity(),
					Setting.getEmotionSize(adapter.fragment.getActivity())));
			// After appending, the cursor moves to the new end so the next emotion also goes after
			// this one.
			adapter.fragment.contentEditText
					.setSelection(adapter.fragment.contentEditText
							.getText().length());
		} else {
			// 不在文本末尾
			String newContent = content.substring(0, pos)
					+ adapter.emotionList.get(position).key
					+ content.substring(pos, content.length());
			// Example: text "abcd" with the cursor at 2 and a three-character key gives a length
			// of 7, so the selection is 7 - (4 - 2) = 5, right after the key.
			int newLength = newContent.length();

			adapter.fragment.contentEditText.setText(ChatEmotion
					.formatWithEmotion(newContent, adapter.emotionList,
							adapter.fragment.getActivity(), Setting
									.getEmotionSize(adapter.fragment
											.getActivity())));
			// 光标置于插入的emotion之后
			adapter.fragment.contentEditText.setSelection(newLength
					- (length - pos));
		}
	}
}
