/*
 * Deletes content before the cursor in the fragment's text field through
 * ChatEmotion.deleteContent. It then re-renders emotion codes as images and keeps the cursor at
 * the same distance from the end of the text.
 */
package cn.dratalia.bigxu;

import android.text.SpannableString;
import android.view.View;

import cn.dratalia.bigxu.SecretActivity.NewFragment;
import cn.dratalia.lib.ChatEmotion;
import cn.dratalia.setting.Setting;

class SecretNewDeleteClickListener implements View.OnClickListener {

	final NewFragment fragment;
	private String content;

	SecretNewDeleteClickListener(NewFragment fragment) {
		this.fragment = fragment;
		content = "";
	}

	@Override
	public void onClick(View view) {
		content = fragment.contentEditText.getText().toString();
		// Empty text has nothing to delete, so the field is only given focus.
		if (content.equals("")) {
			fragment.contentEditText.requestFocus();
		} else {
			int pos = fragment.contentEditText.getSelectionStart();
			SpannableString spannableString = new SpannableString(content);
			int oldSpan = spannableString.length();
			fragment.contentEditText
					.setText(ChatEmotion.formatWithEmotion(ChatEmotion.deleteContent(content, pos,
							Setting.getEmotions()), Setting.getEmotions(),
							fragment.getActivity(), Setting.getEmotionSize(fragment
									.getActivity())));
			SpannableString newSpannableString = new SpannableString(
					fragment.contentEditText.getText().toString());
			int newSpan = newSpannableString.length();
			// The cursor keeps its offset from the end. Old length 10, pos 6 and new length 7 give
			// 7 - (10 - 6) = 3.
			fragment.contentEditText.setSelection(newSpan - (oldSpan - pos));

		}
	}

}
