/*
 * Keeps the new-share editor at 200 characters or fewer after each edit and updates the
 * remaining-count label. An empty editor clears the label, and lengths from 1 to 200 show 200
 * minus the length.
 */
package cn.dratalia.bigxu;

import android.text.Editable;
import android.text.TextWatcher;

class LeftNumsTextWatcher implements TextWatcher {
    final PlaceShareActivity.NewFragment newFragment;
    private int length;

    LeftNumsTextWatcher(PlaceShareActivity.NewFragment fragment) {
        this.newFragment = fragment;
        length = 0;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        length = newFragment.contentEditText.getText().toString().length();
        if (length <= 0) {
            newFragment.leftNumsTextView.setText("");
        } else if (length > 200) {
            // Text beyond 200 characters is cut to the first 200. That setText runs
            // afterTextChanged again, which sees length 200 and takes the last branch, also
            // writing "0".
            newFragment.contentEditText.setText(newFragment.contentEditText.getText().toString().substring(0, 200));
            newFragment.leftNumsTextView.setText("0");
        } else {
            newFragment.leftNumsTextView.setText(String.valueOf(200 - length));
        }
    }
}
