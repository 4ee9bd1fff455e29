/*
 * Deletes text at the cursor of the new-share editor and redraws the remaining text with emotion
 * images. ChatEmotion.deleteContent removes content at the cursor position, and formatWithEmotion
 * re-renders the result with the current emotion set and size. The cursor is then placed at the
 * same distance from the end of the text as before.
 */
package cn.dratalia.bigxu;

import android.text.SpannableString;
import android.view.View;

import cn.dratalia.lib.ChatEmotion;
import cn.dratalia.setting.Setting;

class EmotionDeleteClickListener implements View.OnClickListener {
    final PlaceShareActivity.NewFragment newFragment;
    private String content;

    EmotionDeleteClickListener(PlaceShareActivity.NewFragment fragment) {
        this.newFragment = fragment;
        content = "";
    }

    @Override
    public void onClick(View v) {
        content = newFragment.contentEditText.getText().toString();
        // An empty field has nothing to delete, so the click only returns focus to the editor.
        if (content.equals("")) {
            newFragment.contentEditText.requestFocus();
        } else {
            int pos = newFragment.contentEditText.getSelectionStart();
            SpannableString spannableString = new SpannableString(content);
            int oldLength = spannableString.length();
            newFragment.contentEditText.setText(ChatEmotion.formatWithEmotion(ChatEmotion.deleteContent(content, pos, Setting.getEmotions()), Setting.getEmotions(), newFragment.getActivity(), Setting.getEmotionSize(newFragment.getActivity())));
            spannableString = new SpannableString(newFragment.contentEditText.getText().toString());
            int length = spannableString.length();
            // The number of characters after the cursor stays fixed. With old length 12 and cursor
            // 8, a deletion of 4 leaves length 8, giving selection 8 - (12 - 8) = 4.
            newFragment.contentEditText.setSelection(length - (oldLength - pos));
        }
    }
}
