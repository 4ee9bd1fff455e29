/*
 * Handles the comment send button: it checks the selected share, trims the typed text and starts
 * CommentPostTask on a new thread, which reads the content field from there.
 */
package cn.dratalia.bigxu;

import android.view.View;
import android.widget.Toast;

import cn.dratalia.bigxu.ProfileActivity.PlaceholderFragment;

class CommentSendListener implements View.OnClickListener {

	final PlaceholderFragment fragment;
	String content = "";

	CommentSendListener(PlaceholderFragment o) {
		fragment = o;
	}
	@Override
	public void onClick(View arg0) {
		// Example: pos 3 in a list of 3 shares fails the bound check, so only a toast is shown and
		// nothing is sent.
		if ((fragment.pos < 0) || (fragment.pos >= fragment.shareList.size()) || fragment.shareList.get(fragment.pos).primid <= 0) {
			Toast.makeText(fragment.getActivity(),"评论失败", Toast.LENGTH_LONG).show();
		} else {
			content = fragment.contentEditText.getText().toString().trim();
			// Empty or whitespace-only input sends nothing and just returns focus to the edit box.
			if (content.equals("")) {
				fragment.contentEditText.requestFocus();
			} else {
				fragment.progressBar.setVisibility(View.VISIBLE);
				(new Thread(new CommentPostTask(this))).start();
			}
		}
	}

}
