/*
 * Toggles the emotion grid under the comment box; when it opens, the keyboard is put away.
 */
package cn.dratalia.bigxu;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.dratalia.bigxu.ProfileActivity.PlaceholderFragment;

class EmotionToggleListener implements View.OnClickListener {

	final PlaceholderFragment fragment;
	EmotionToggleListener(PlaceholderFragment o) {
		fragment = o;
	}
	@Override
	public void onClick(View arg0) {
		if (fragment.emotionGridView.getVisibility() == View.VISIBLE) {
			fragment.emotionGridView.setVisibility(View.GONE);
		} else {
			fragment.emotionGridView.setVisibility(View.VISIBLE);
			fragment.contentEditText.requestFocus();
	      	// Focus goes to the edit text first, and the window token of the view that then has
	      	// focus is used to hide the soft keyboard.
	      	fragment.inputMethodManager.hideSoftInputFromWindow(fragment.getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
