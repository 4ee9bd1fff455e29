/*
 * Keeps the fragment's content field at no more than 200 characters and updates the
 * remaining-count label after every edit.
 */
package cn.dratalia.bigxu;

import android.text.Editable;
import android.text.TextWatcher;

import cn.dratalia.bigxu.SecretActivity.NewFragment;

class ContentTextWatcher implements TextWatcher {

	final NewFragment fragment;
	private int length;

	ContentTextWatcher(NewFragment fragment) {
		this.fragment = fragment;
		length = 0;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void afterTextChanged(Editable editable) {
		length = fragment.contentEditText.getText().toString().length();
		if (length <= 0) {
			fragment.leftNumsTextView.setText("");
		} else if (length > 200) {
			fragment.contentEditText.setText(fragment.contentEditText.getText()
					.toString().substring(0, 200));
			fragment.leftNumsTextView.setText("0");
		} else {
			fragment.leftNumsTextView.setText(String.valueOf(200 - length));
		}
	}

}
