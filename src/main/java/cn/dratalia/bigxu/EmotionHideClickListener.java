/*
 * Hides the emotion panel of the new-share fragment by setting it to GONE, so it takes no space
 * until the toggle listener shows it again.
 */
package cn.dratalia.bigxu;

import android.view.View;

class EmotionHideClickListener implements View.OnClickListener {
    final PlaceShareActivity.NewFragment newFragment;

    EmotionHideClickListener(PlaceShareActivity.NewFragment fragment) {
        this.newFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        newFragment.emotionLinearLayout.setVisibility(View.GONE);
    }
}
