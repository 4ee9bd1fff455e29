/*
 * Inserts the key of the clicked emotion at the cursor of the new-share editor and renders it
 * through ChatEmotion with the adapter's emotion list. Each listener is bound to one adapter
 * position.
 */
package cn.dratalia.bigxu;

import android.view.View;

import cn.dratalia.lib.ChatEmotion;
import cn.dratalia.setting.Setting;

class EmotionItemClickListener implements View.OnClickListener {
    private final int position;
    final PlaceShareActivity.NewFragment.EmotionAdapter adapter;

    EmotionItemClickListener(PlaceShareActivity.NewFragment.EmotionAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        String content = adapter.newFragment.contentEditText.getText().toString();
        int pos = adapter.newFragment.contentEditText.getSelectionStart();
        int length = content.length();
        // With the cursor at the end, only the formatted key is appended, leaving the existing
        // text as it is, and the cursor moves to the new end.
        if (length == pos) {
            //在最后插入表情
            adapter.newFragment.contentEditText.append(ChatEmotion.formatWithEmotion(adapter.emotionList.get(position).key, adapter.emotionList, adapter.newFragment.getActivity(), Setting.getEmotionSize(adapter.newFragment.getActivity())));
            adapter.newFragment.contentEditText.setSelection(adapter.newFragment.contentEditText.getText().length());
        } else {
            //在中间插入表情
            content = content.substring(0, pos) + adapter.emotionList.get(position).key + content.substring(pos, content.length());
            int newlength = content.length();
            adapter.newFragment.contentEditText.setText(ChatEmotion.formatWithEmotion(content, adapter.emotionList, adapter.newFragment.getActivity(), Setting.getEmotionSize(adapter.newFragment.getActivity())));
            adapter.newFragment.contentEditText.setSelection(newlength - (length - pos));
        }
    }
}
