/*
 * Long-pressing an emotion shows a toast with that emotion's content field. Returning true
 * consumes the long press, so no normal click follows it.
 */
package cn.dratalia.bigxu;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import cn.dratalia.bigxu.SecretDetailActivity.CommentFragment.EmotionAdapter;
import cn.dratalia.data.Emotion;

class SecretDetailEmotionLongClickListener implements View.OnLongClickListener {
    final EmotionAdapter adapter;
    private final int position;

    SecretDetailEmotionLongClickListener(EmotionAdapter emotionadapter, int emotionPosition) {
        adapter = emotionadapter;
        position = emotionPosition;
    }

    public boolean onLongClick(View view) {
        Activity activity = adapter.fragment.getActivity();
        String emotionContent = ((Emotion) adapter.emotionList.get(position)).content;
        Toast.makeText(activity, emotionContent, Toast.LENGTH_LONG).show();
        return true;
    }
}
