/*
 * Puts the tapped emotion's key into the comment input at the cursor. The text is then rendered
 * again through ChatEmotion.formatWithEmotion at the emotion size from Setting.
 */
package cn.dratalia.bigxu;

import android.view.View;

import cn.dratalia.bigxu.SecretDetailActivity.CommentFragment.EmotionAdapter;
import cn.dratalia.data.Emotion;
import cn.dratalia.lib.ChatEmotion;
import cn.dratalia.setting.Setting;

class SecretDetailEmotionClickListener implements View.OnClickListener {
    final EmotionAdapter adapter;
    private final int position;
    /**
     * content, pos and length are scratch values that each click overwrites.
     */
    private String content;
    private int pos;
    private int length;

    SecretDetailEmotionClickListener(EmotionAdapter emotionadapter, int emotionPosition) {
        adapter = emotionadapter;
        position = emotionPosition;
        content = "";
        pos = 0;
        length = 0;
    }

    public void onClick(View view) {
        content = adapter.fragment.contentEditText.getText().toString();
        length = content.length();
        pos = adapter.fragment.contentEditText.getSelectionStart();
        // When the cursor is at the end, only the key is formatted and appended, and the cursor
        // moves to the new end.
        if (length == pos) {
            // cursor at the end: append the emotion
            adapter.fragment.contentEditText.append(ChatEmotion.formatWithEmotion(((Emotion) adapter.emotionList.get(position)).key, adapter.emotionList, adapter.fragment.getActivity(), Setting.getEmotionSize(adapter.fragment.getActivity())));
            adapter.fragment.contentEditText.setSelection(adapter.fragment.contentEditText.getText().length());
        } else {
            // insert the emotion key at the cursor and keep the cursor after it
            String newContent = new StringBuilder(String.valueOf(content.substring(0, pos))).append(((Emotion) adapter.emotionList.get(position)).key).append(content.substring(pos, content.length())).toString();
            adapter.fragment.contentEditText.setText(ChatEmotion.formatWithEmotion(newContent, adapter.emotionList, adapter.fragment.getActivity(), Setting.getEmotionSize(adapter.fragment.getActivity())));
            // The cursor goes to the new length minus the characters that were after the cursor: 7
            // - (4 - 2) = 5, just after the key.
            adapter.fragment.contentEditText.setSelection(newContent.length() - (length - pos));
        }
    }
}
