/*
 * Switches the fragment's emotion panel on and off. Opening it focuses the text field and hides
 * the soft keyboard, so the panel takes the keyboard's place.
 */
package cn.dratalia.bigxu;

import static cn.dratalia.bigxu.SecretActivity.inputMethodManager;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.dratalia.bigxu.SecretActivity.NewFragment;

class SecretNewEmotionToggleClickListener implements View.OnClickListener {

	final NewFragment fragment;

	SecretNewEmotionToggleClickListener(NewFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		if (fragment.emotionOutlineLinearLayout.getVisibility() == View.VISIBLE) {
			fragment.emotionOutlineLinearLayout.setVisibility(View.GONE);
		} else {
			fragment.emotionOutlineLinearLayout.setVisibility(View.VISIBLE);
			// Focusing the field first gives getCurrentFocus below a view whose window token is
			// used to hide the keyboard.
			fragment.contentEditText.requestFocus();
			inputMethodManager.hideSoftInputFromWindow(
					fragment.getActivity().getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);

		}

	}

}
