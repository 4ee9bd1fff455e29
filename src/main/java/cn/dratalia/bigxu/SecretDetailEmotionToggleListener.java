/*
 * Toggles the emotion grid under the comment input. Hiding it only sets it GONE. Showing it first
 * focuses the input, then hides the soft keyboard using the window token of the focused view, and
 * then makes the grid visible.
 */
package cn.dratalia.bigxu;

import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.dratalia.bigxu.SecretDetailActivity.CommentFragment;

class SecretDetailEmotionToggleListener implements View.OnClickListener {
    final CommentFragment fragment;

    SecretDetailEmotionToggleListener(CommentFragment commentfragment) {
        fragment = commentfragment;
    }

    public void onClick(View view) {
        if (fragment.emotionGridView.getVisibility() == View.VISIBLE) {
            fragment.emotionGridView.setVisibility(View.GONE);
        } else {
            EditText edittext = fragment.contentEditText;
            int hideFlags = 2;
            // Focusing the input first gives getCurrentFocus a view to return for the token.
            edittext.requestFocus();
            InputMethodManager inputmethodmanager = fragment.inputMethodManager;
            IBinder windowToken = fragment.getActivity().getCurrentFocus().getWindowToken();
            inputmethodmanager.hideSoftInputFromWindow(windowToken, hideFlags);
            fragment.emotionGridView.setVisibility(View.VISIBLE);
        }
    }
}
