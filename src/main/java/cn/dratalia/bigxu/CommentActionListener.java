/*
 * Handles a tap on one comment under a share and picks an action by comparing ids with
 * Setting.userAccount.hid. If the user wrote the comment, a first tap warns with a toast and a
 * short vibration, and a second tap within two seconds starts a DeleteCommentRunnable thread. If
 * the user owns the share but not the comment, a dialog offers delete and reply through
 * DeleteCommentClickListener and ReplyClickListener, which both receive this listener. Otherwise
 * the fragment's reply state is set and its comment input row is shown.
 */
package cn.dratalia.bigxu;

import android.app.Dialog;
import android.content.Context;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import cn.dratalia.setting.Setting;

class CommentActionListener implements View.OnClickListener {

    /**
     * Index into commentAdapter.shareComments, fixed when this listener is built and read again on
     * every tap.
     */
    private final int position;
	final PlaceShareActivity.PlaceholderFragment.ShareAdapter.CommentAdapter commentAdapter;

    private long lastClickTime = 0;
    /**
     * Starts at -1 so a first tap falls into the warning branch; it is reset to -1 once a delete
     * starts, so another quick tap asks for confirmation again.
     */
    private int lastClickPos = -1;

	Dialog dialog = null;
	private TextView deleteTextView = null;
	private TextView replyTextView = null;

    CommentActionListener(PlaceShareActivity.PlaceholderFragment.ShareAdapter.CommentAdapter commentAdapter, int pos) {
		this.commentAdapter = commentAdapter;
        this.position = pos;
    }

	@Override
    public void onClick(View view) {
        if (Integer.parseInt(commentAdapter.shareComments.get(position).get("userprimid").toString()) == Setting.userAccount.hid) {
            // a second tap on the same own comment within two seconds deletes it
            if (System.currentTimeMillis() - lastClickTime <= 2000 && lastClickPos == position) {
                // Example: taps at 1000 ms and 2500 ms differ by 1500, inside the 2000 ms window,
                // so the second tap shows the shared progress bar and deletes off the UI thread.
                PlaceShareActivity.progressBar.setVisibility(View.VISIBLE);
                new Thread(new DeleteCommentRunnable(commentAdapter.shareAdapter.fragment, commentAdapter, position)).start();
                lastClickPos = -1;
            } else {
                Toast.makeText(commentAdapter.shareAdapter.fragment.getActivity(), "再按一次删除该评论", Toast.LENGTH_LONG).show();
                ((Vibrator) commentAdapter.shareAdapter.fragment.getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
                lastClickPos = position;
                lastClickTime = System.currentTimeMillis();
            }
        } else if (Integer.parseInt(commentAdapter.shareAdapter.fragment.shareList.get(commentAdapter.sharePos).get("userprimid").toString()) == Setting.userAccount.hid) {
			// This dialog is only built when the current user owns the share the comment belongs
			// to.
			dialog = new Dialog(commentAdapter.shareAdapter.fragment.getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View layout=LayoutInflater.from(commentAdapter.shareAdapter.fragment.getActivity()).inflate(R.layout.layer_share_comment_option, null);
			dialog.setContentView(layout);
			dialog.show();

			deleteTextView = (TextView) layout.findViewById(R.id.sharecommentoption_layer_delete);
			replyTextView = (TextView) layout.findViewById(R.id.sharecommentoption_layer_reply);
			deleteTextView.setOnClickListener(new DeleteCommentClickListener(commentAdapter.shareAdapter.fragment, commentAdapter, this, position));
			replyTextView.setOnClickListener(new ReplyClickListener(commentAdapter.shareAdapter.fragment, commentAdapter, this, position));
		} else {
			// Records the share row and the comment author's id on the fragment, and puts the
			// author's name in the input hint, before revealing the input row.
			commentAdapter.shareAdapter.fragment.pos = commentAdapter.sharePos;
			commentAdapter.shareAdapter.fragment.atUserPrimid = Integer.parseInt(commentAdapter.shareComments.get(position).get("userprimid").toString());
			commentAdapter.shareAdapter.fragment.contentEditText.setHint("回复 : " + commentAdapter.shareComments.get(position).get("username").toString());
			commentAdapter.shareAdapter.fragment.commentOutlineLinearLayout.setVisibility(View.VISIBLE);
        }
    }

}
