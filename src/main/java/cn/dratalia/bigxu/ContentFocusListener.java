/*
 * Shows how many of the 200 allowed characters remain in the fragment's content field while it has
 * focus, and blanks the counter when focus leaves.
 */
package cn.dratalia.bigxu;

import android.view.View;

import cn.dratalia.bigxu.SecretActivity.NewFragment;

class ContentFocusListener implements View.OnFocusChangeListener {

	final NewFragment fragment;
	private int length;

	ContentFocusListener(NewFragment fragment) {
		this.fragment = fragment;
		length = 0;
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		length = fragment.contentEditText.getText().toString().length();
		// At exactly 200 characters this check fails, so the counter is blanked rather than
		// showing 0.
		if (hasFocus
				&& ((200 - fragment.contentEditText.getText().toString()
						.length() > 0))) {
			fragment.leftNumsTextView.setText(String.valueOf(200 - length));
		} else {
			fragment.leftNumsTextView.setText("");
		}
	}

}
