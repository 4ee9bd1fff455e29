/*
 * Toggles the emotion panel of the new-share fragment. Showing the panel focuses the editor and
 * hides the soft keyboard, so the panel and the keyboard do not share the screen.
 */
package cn.dratalia.bigxu;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

class EmotionToggleClickListener implements View.OnClickListener {
    final PlaceShareActivity.NewFragment newFragment;

    EmotionToggleClickListener(PlaceShareActivity.NewFragment fragment) {
        this.newFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (newFragment.emotionLinearLayout.getVisibility() == View.VISIBLE) {
            newFragment.emotionLinearLayout.setVisibility(View.GONE);
        } else {
            newFragment.emotionLinearLayout.setVisibility(View.VISIBLE);
            // Focus is requested before the keyboard call because getCurrentFocus() below needs a
            // focused view to supply the window token.
            newFragment.contentEditText.requestFocus();
            PlaceShareActivity.inputMethodManager.hideSoftInputFromWindow(newFragment.getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
