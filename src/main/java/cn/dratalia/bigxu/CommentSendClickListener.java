/*
 * Reads the comment text from the fragment's edit box on each click. Empty text only moves focus
 * back to the box. Otherwise it shows the shared progress bar and starts a CommentSendRunnable
 * thread, which reads content from this listener.
 */
package cn.dratalia.bigxu;

import android.view.View;
import android.view.View.OnClickListener;

import cn.dratalia.bigxu.SecretActivity.PlaceFragment;

class CommentSendClickListener implements OnClickListener {

	final PlaceFragment placeFragment;

	CommentSendClickListener(PlaceFragment placeFragment) {
		this.placeFragment = placeFragment;
		content = "";
	}

	String content;

	@Override
	public void onClick(View v) {

		// The text is kept in a field so the background runnable can read it after this method
		// returns.
		content = placeFragment.contentEditText.getText().toString();
		
		if(content.equals("")){
			placeFragment.contentEditText.requestFocus();
			return;
		}
		
		// 显示一个进度条
		SecretActivity.progressBar.setVisibility(View.VISIBLE);

		// 新开一个线程，提交评论
		new Thread(new CommentSendRunnable(this)).start();
	}
}
