/*
 * Inserts the tapped emotion's key into the comment box at the cursor and renders the text at the
 * configured emotion size with ChatEmotion.formatWithEmotion. When the cursor is at the end, only
 * the formatted key is appended. Otherwise the whole text is rebuilt with the key spliced in and
 * formatted again.
 */
package cn.dratalia.bigxu;

import android.view.View;

import cn.dratalia.lib.ChatEmotion;
import cn.dratalia.setting.Setting;

class EmotionInsertListener implements View.OnClickListener {
	final ShareDetailActivity.CommentFragment.EmotionAdapter adapter;
	private final int position;
	private String content = "";
	/**
	 * Scratch values, overwritten on every click.
	 */
	private int pos = 0, length = 0;

	EmotionInsertListener(ShareDetailActivity.CommentFragment.EmotionAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		content = adapter.fragment.contentEditText.getText().toString();
		pos = adapter.fragment.contentEditText.getSelectionStart();
		length = content.length();
		if (content.length() == pos) {
			adapter.fragment.contentEditText.append(ChatEmotion
					.formatWithEmotion(adapter.emotionList.get(position).key, adapter.emotionList, adapter.fragment.getActivity(),
							Setting.getEmotionSize(adapter.fragment.getActivity())));
			adapter.fragment.contentEditText.setSelection(adapter.fragment.contentEditText
					.getText().length());
		} else {
			// Example: with "abcd", the cursor at 2 and a three-character key, newContent has 7
			// characters. Then 7 - (4 - 2) = 5, which is 2 + 3.
			String newContent = content.substring(0, pos)
					+ adapter.emotionList.get(position).key
					+ content.substring(pos, content.length());
			adapter.fragment.contentEditText.setText(ChatEmotion.formatWithEmotion(
					newContent, adapter.emotionList, adapter.fragment.getActivity(),
					Setting.getEmotionSize(adapter.fragment.getActivity())));
			// cursor goes right after the inserted emotion
			adapter.fragment.contentEditText.setSelection(newContent.length()
					- (length - pos));
		}
	}
}
