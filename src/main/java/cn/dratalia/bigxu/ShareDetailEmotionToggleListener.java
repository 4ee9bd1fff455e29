/*
 * Shows or hides the emotion grid. When the grid is shown, the comment box takes focus and the
 * soft keyboard is hidden from the focused window, so the grid and the keyboard are not open
 * together.
 */
package cn.dratalia.bigxu;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

class ShareDetailEmotionToggleListener implements View.OnClickListener {
	final ShareDetailActivity.CommentFragment fragment;

	ShareDetailEmotionToggleListener(ShareDetailActivity.CommentFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (fragment.emotionGridView.getVisibility() == View.VISIBLE) {
			fragment.emotionGridView.setVisibility(View.GONE);
		} else {
			fragment.emotionGridView.setVisibility(View.VISIBLE);
			fragment.contentEditText.requestFocus();
			fragment.inputMethodManager.hideSoftInputFromWindow(fragment
					.getActivity().getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
