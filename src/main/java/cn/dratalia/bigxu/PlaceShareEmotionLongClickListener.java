package cn.dratalia.bigxu;

import android.view.View;
import android.widget.Toast;

import cn.dratalia.data.Emotion;

class PlaceShareEmotionLongClickListener implements View.OnLongClickListener {
    private final int position;
    final PlaceShareActivity.PlaceholderFragment.EmotionAdapter adapter;

    PlaceShareEmotionLongClickListener(PlaceShareActivity.PlaceholderFragment.EmotionAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    /**
     * Shows the emotion's content as a long toast. Returning true consumes the long press, so no
     * click follows it.
     */
    public boolean onLongClick(View v) {
        Toast.makeText(this.adapter.fragment.getActivity(), ((Emotion) this.adapter.emotionList.get(this.position)).content, Toast.LENGTH_LONG).show();
        return true;
    }
}
