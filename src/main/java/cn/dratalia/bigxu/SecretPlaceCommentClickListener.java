package cn.dratalia.bigxu;

import android.app.Dialog;
import android.content.Context;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import cn.dratalia.data.SecretDescription;
import cn.dratalia.setting.Setting;

import java.util.Map;

/**
 * Click handler for one comment row. What it does depends on who wrote the comment and who owns
 * the post.
 */
class SecretPlaceCommentClickListener implements android.view.View.OnClickListener {

	final SecretActivity.PlaceFragment.SecretDescriptionAdapter.CommentAdapter commentAdapter;
	private final int position;
	private long lastClickTime;
	private int lastClickPos;
	Dialog dialog;
	private TextView deleteTextView;
	private TextView replyTextView;

	SecretPlaceCommentClickListener(SecretActivity.PlaceFragment.SecretDescriptionAdapter.CommentAdapter commentadapter, int i) {
		commentAdapter = commentadapter;
		position = i;
		lastClickTime = 0L;
		lastClickPos = -1;
		dialog = null;
		deleteTextView = null;
		replyTextView = null;
	}

	public void onClick(View view) {
		// There are three cases. Own comment: double click deletes it. Comment on own post: a
		// dialog offers delete and reply. Anything else: reply directly. A non-numeric userprimid
		// throws NumberFormatException.
		if (Integer.parseInt(((Map) commentAdapter.secretDescriptionComments.get(position)).get("userprimid").toString()) == Setting.userAccount.hid) {
			// own comment: a second click on the same comment within two seconds deletes it
			long thisClickTime = System.currentTimeMillis();
			// position is final, so lastClickPos is only -1 or position. Being -1 at first and
			// after each delete forces a fresh warning, even within 2000 ms.
			if (thisClickTime - lastClickTime > 2000L || lastClickPos != position) {
				lastClickTime = System.currentTimeMillis();
				Toast.makeText(commentAdapter.adapter.fragment.getActivity(), "再按一次删除该评论", Toast.LENGTH_LONG).show();
				((Vibrator) commentAdapter.adapter.fragment.getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100L);
				lastClickPos = position;
			} else {
				// The progress bar is shown before the worker thread starts. The worker reports
				// through deleteCommentHandler.
				SecretActivity.progressBar.setVisibility(View.VISIBLE);
				new Thread(new SecretPlaceDeleteOwnCommentRunnable(this, position)).start();
				lastClickPos = -1;
			}
		} else if (((SecretDescription) commentAdapter.adapter.fragment.secretDescriptions.get(commentAdapter.secretPos)).userprimid == Setting.userAccount.hid) {
			// A new dialog is built on every click. The option listeners reach it through the
			// dialog field to dismiss it.
			dialog = new Dialog(commentAdapter.adapter.fragment.getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View layout = LayoutInflater.from(commentAdapter.adapter.fragment.getActivity()).inflate(R.layout.layer_share_comment_option, null);
			dialog.setContentView(layout);
			dialog.show();
			deleteTextView = (TextView) layout.findViewById(R.id.sharecommentoption_layer_delete);
			replyTextView = (TextView) layout.findViewById(R.id.sharecommentoption_layer_reply);
			deleteTextView.setOnClickListener(new SecretPlaceCommentDeleteOptionClickListener(this, position));
			replyTextView.setOnClickListener(new SecretPlaceCommentReplyOptionClickListener(this, position));
		} else {
			// Reply to another user's comment on someone else's post. It records the post index
			// and target user, then shows the input bar with their name as the hint.
			commentAdapter.adapter.fragment.pos = commentAdapter.secretPos;
			commentAdapter.adapter.fragment.atUserPrimid = Integer.parseInt(((Map) commentAdapter.secretDescriptionComments.get(position)).get("userprimid").toString());
			commentAdapter.adapter.fragment.contentEditText.setHint((new StringBuilder("回复 : ")).append(((Map) commentAdapter.secretDescriptionComments.get(position)).get("username").toString()).toString());
			commentAdapter.adapter.fragment.commentLinearLayout.setVisibility(View.VISIBLE);
		}
	}
}
