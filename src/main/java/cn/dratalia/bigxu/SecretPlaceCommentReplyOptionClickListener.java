package cn.dratalia.bigxu;

import android.view.View;

import java.util.Map;

/**
 * Reply option in the comment dialog. It uses the same steps as a direct reply in the outer
 * listener.
 */
class SecretPlaceCommentReplyOptionClickListener implements android.view.View.OnClickListener {

	final SecretPlaceCommentClickListener listener;
	private final int position;

	SecretPlaceCommentReplyOptionClickListener(SecretPlaceCommentClickListener s, int i) {
		listener = s;
		position = i;
	}

	public void onClick(View view) {
		// The post index and the replied-to user are stored on the fragment before the input bar
		// is shown. userprimid must parse as an int.
		listener.commentAdapter.adapter.fragment.pos = listener.commentAdapter.secretPos;
		listener.commentAdapter.adapter.fragment.atUserPrimid = Integer.parseInt(((Map) listener.commentAdapter.secretDescriptionComments.get(position)).get("userprimid").toString());
		listener.commentAdapter.adapter.fragment.contentEditText.setHint((new StringBuilder("回复 : ")).append(((Map) listener.commentAdapter.secretDescriptionComments.get(position)).get("username").toString()).toString());
		listener.commentAdapter.adapter.fragment.commentLinearLayout.setVisibility(View.VISIBLE);
		listener.dialog.dismiss();
	}
}
