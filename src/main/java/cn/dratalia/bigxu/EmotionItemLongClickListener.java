/*
 * A long press shows a toast with the content field of the emotion at this listener's fixed
 * position in the adapter's list.
 */
package cn.dratalia.bigxu;

import android.view.View;
import android.widget.Toast;

class EmotionItemLongClickListener implements View.OnLongClickListener {
    private final int position;
    final PlaceShareActivity.NewFragment.EmotionAdapter adapter;

    EmotionItemLongClickListener(PlaceShareActivity.NewFragment.EmotionAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
        Toast.makeText(adapter.newFragment.getActivity(), adapter.emotionList.get(position).content, Toast.LENGTH_LONG).show();
        // Returning true consumes the long press, so Android does not also fire the click listener
        // that would insert the emotion.
        return true;
    }
}
