/*
 * Toggles the emotion grid under the comment editor of the share list fragment. When showing the
 * grid, it focuses the editor first, then hides the soft keyboard using the focused view's window
 * token, so only the grid is on screen.
 */
package cn.dratalia.bigxu;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

class PlaceholderEmotionToggleClickListener implements View.OnClickListener {
    final PlaceShareActivity.PlaceholderFragment placeholderFragment;

    PlaceholderEmotionToggleClickListener(PlaceShareActivity.PlaceholderFragment fragment) {
        this.placeholderFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (placeholderFragment.emotionGridView.getVisibility() == View.VISIBLE) {
            placeholderFragment.emotionGridView.setVisibility(View.GONE);
        } else {
            placeholderFragment.contentEditText.requestFocus();
            placeholderFragment.emotionGridView.setVisibility(View.VISIBLE);
            // getCurrentFocus() needs a focused view, which the requestFocus call above provides.
            PlaceShareActivity.inputMethodManager.hideSoftInputFromWindow(placeholderFragment.getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
