package cn.dratalia.bigxu;

import android.view.View;

import cn.dratalia.data.Emotion;
import cn.dratalia.lib.ChatEmotion;
import cn.dratalia.setting.Setting;

/**
 * Click on one emotion in the picker adds its key to the comment text at the cursor.
 */
class PlaceShareEmotionClickListener implements View.OnClickListener {
    private final int position;
    final PlaceShareActivity.PlaceholderFragment.EmotionAdapter adapter;

    PlaceShareEmotionClickListener(PlaceShareActivity.PlaceholderFragment.EmotionAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    public void onClick(View v) {
        String sContent = this.adapter.fragment.contentEditText.getText().toString();
        int iCursorStart = this.adapter.fragment.contentEditText.getSelectionStart();
        int iCursorEnd = sContent.length();
        // iCursorEnd is the text length, not the selection end. When the cursor sits at the end,
        // the formatted key is appended.
        if (iCursorEnd == iCursorStart) {
            this.adapter.fragment.contentEditText.append(ChatEmotion.formatWithEmotion(((Emotion) this.adapter.emotionList.get(this.position)).key, this.adapter.emotionList, this.adapter.fragment.getActivity(), Setting.getEmotionSize(this.adapter.fragment.getActivity())));
            this.adapter.fragment.contentEditText.setSelection(this.adapter.fragment.contentEditText.getText().length());
            return;
        }
        // Insert the emotion key at the cursor and keep the cursor after it
        String sBegin = sContent.substring(0, iCursorStart);
        sContent = sBegin + ((Emotion) this.adapter.emotionList.get(this.position)).key + sContent.substring(iCursorStart, sContent.length());
        int iNewLength = sContent.length();
        this.adapter.fragment.contentEditText.setText(ChatEmotion.formatWithEmotion(sContent, this.adapter.emotionList, this.adapter.fragment.getActivity(), Setting.getEmotionSize(this.adapter.fragment.getActivity())));
        // iNewLength is measured on the plain text before formatting. Example: text "abcd", cursor
        // 2, a 3-character key gives 7 - (4 - 2) = 5, right after the key.
        this.adapter.fragment.contentEditText.setSelection(iNewLength - (iCursorEnd - iCursorStart));
    }
}
