/*
 * Shows how many of the 200 allowed characters remain while the new-share editor has focus. Losing
 * focus, or reaching 200 or more characters, clears the counter; 150 characters with focus show
 * 50.
 */
package cn.dratalia.bigxu;

import android.view.View;

class LeftNumsFocusListener implements View.OnFocusChangeListener {
    final PlaceShareActivity.NewFragment newFragment;
    private int length;

    LeftNumsFocusListener(PlaceShareActivity.NewFragment fragment) {
        this.newFragment = fragment;
        length = 0;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        length = newFragment.contentEditText.getText().toString().length();
        if (hasFocus && 200 - length > 0) {
            newFragment.leftNumsTextView.setText(String.valueOf(200 - length));
        } else {
            newFragment.leftNumsTextView.setText("");
        }
    }
}
