/*
 * Checks the trimmed text and starts one SendTask thread at a time, showing the shared progress
 * bar while it runs.
 */
package cn.dratalia.bigxu;

import static cn.dratalia.bigxu.SecretActivity.progressBar;

import android.view.View;
import android.widget.Toast;

import cn.dratalia.bigxu.SecretActivity.NewFragment;

class SecretSendClickListener implements View.OnClickListener {

	final NewFragment fragment;
	/**
	 * Trimmed text that SendTask reads and posts.
	 */
	String content;

	/**
	 * Set here and cleared by SendTask when it finishes; while it is true, further taps only show
	 * a toast.
	 */
	boolean isSending;

	SecretSendClickListener(NewFragment fragment) {
		this.fragment = fragment;
		isSending = false;
		content = "";
	}

	@Override
	public void onClick(View view) {
		content = fragment.contentEditText.getText().toString().trim();
		// The trimmed text must be 1 to 200 characters long.
		if (content.equals("") || (content.length() > 200)) {
			Toast.makeText(fragment.getActivity(), "请输入合法的私语",
					Toast.LENGTH_LONG).show();
		} else {
			if (isSending) {
				Toast.makeText(fragment.getActivity(), "正在发送...",
						Toast.LENGTH_LONG).show();
			} else {
				isSending = true;
				progressBar.setVisibility(View.VISIBLE);
				new Thread(new SendTask(this)).start();
			}
		} 
	}

}
