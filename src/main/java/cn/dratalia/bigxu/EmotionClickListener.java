/*
 * Inserts the tapped emotion's key into the chat input at the cursor, re-renders the text through
 * ChatEmotion.formatWithEmotion, and leaves the cursor just after the insertion.
 */
package cn.dratalia.bigxu;

import android.view.View;

import cn.dratalia.lib.ChatEmotion;
import cn.dratalia.setting.Setting;

class EmotionClickListener implements View.OnClickListener {
	private final int position;
	final ChatActivity.PlaceholderFragment.EmotionAdapter adapter;

	EmotionClickListener(ChatActivity.PlaceholderFragment.EmotionAdapter _adapter, int _position) {
		adapter = _adapter;
		position = _position;
	}

	@Override
	public void onClick(View v) {
		String oldString = adapter.fragment.contentEditText.getText().toString();
		int currentIndex = adapter.fragment.contentEditText
				.getSelectionStart();

		int oldLength = oldString.length();

		// Cursor at the end: append the formatted key and move the cursor to the new end.
		if (oldLength == currentIndex) {
			adapter.fragment.contentEditText.append(ChatEmotion
					.formatWithEmotion(adapter.emotionList
							.get(position).key, adapter.emotionList,
							adapter.fragment.getActivity(), Setting.getEmotionSize(adapter.fragment.getActivity())));

			adapter.fragment.contentEditText.setSelection(adapter.fragment.contentEditText.getText().length());
		} else {
			String newString = oldString.substring(0, currentIndex)
					+ adapter.emotionList.get(position).key
					+ oldString.substring(currentIndex,
							oldString.length());

			adapter.fragment.contentEditText.setText(ChatEmotion
					.formatWithEmotion(newString, adapter.emotionList,
							adapter.fragment.getActivity(),
                            Setting.getEmotionSize(adapter.fragment.getActivity())));

			// Cursor is placed counting back from the end: old "abcd" with cursor 2 and key "[x]"
			// gives "ab[x]cd", length 7, and 7 - (4 - 2) = 5.
			adapter.fragment.contentEditText
					.setSelection(newString.length()
							- (oldLength - currentIndex));
		}
	}
}
