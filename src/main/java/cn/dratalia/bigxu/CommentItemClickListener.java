/*
 * Handles a tap on one comment row and picks one of three outcomes by who wrote the comment and
 * who wrote the secret. The current user's own comment needs two taps on the same row within 2000
 * ms, and the second tap starts a DeleteCommentTask on a new thread. When the user wrote the
 * secret but not the comment, a dialog offers delete and reply, and those listeners reach the
 * adapter and the dialog through this object. In any other case the tap makes the comment's author
 * the reply target and puts that author's name in the input hint.
 */
package cn.dratalia.bigxu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import cn.dratalia.bigxu.SecretDetailActivity.CommentFragment.CommentAdapter;
import cn.dratalia.data.SecretDescriptionComment;
import cn.dratalia.data.SecretDescriptionUser;
import cn.dratalia.data.SecretUserInfo;
import cn.dratalia.setting.Setting;

class CommentItemClickListener implements View.OnClickListener {
    final CommentAdapter adapter;
    private final int position;
    /**
     * Built in the dialog branch and kept in a field so that DeleteOptionListener and
     * ReplyOptionListener can dismiss it.
     */
    Dialog dialog;
    private long lastClickTime;
    /**
     * Together with lastClickTime, this holds the first tap of the two-tap delete. The value -1
     * means no tap is pending, since no list position is negative.
     */
    private int lastClickPos;
    private TextView deleteTextView;
    private TextView replyTextView;

    CommentItemClickListener(CommentAdapter commentadapter, int commentPosition) {
        adapter = commentadapter;
        position = commentPosition;
        dialog = null;
        lastClickTime = 0;
        lastClickPos = -1;
        deleteTextView = null;
        replyTextView = null;
    }

    public void onClick(View view) {
        // Equal ids mean the comment belongs to the signed-in user.
        if (((SecretDescriptionComment) adapter.fragment.secretDescriptionComments.get(position)).userprimid == Setting.userAccount.hid) {
            // own comment: a second press on the same item within two seconds deletes it
            long now = System.currentTimeMillis();
            // Example: a first tap at t=10000 stores the time and position. A tap at t=11500 gives
            // 1500 <= 2000 and deletes. A tap at t=12500 only shows the prompt again.
            if (now - lastClickTime <= 2000 && lastClickPos == position) {
                // Reset before the task starts, so a further tap begins with the prompt again
                // instead of sending a second delete.
                lastClickPos = -1;
                // DeleteCommentTask reports its outcome through the fragment's
                // deleteCommentHandler.
                SecretDetailActivity.progressBar.setVisibility(View.VISIBLE);
                Thread thread = new Thread(new DeleteCommentTask(this, position));
                thread.start();
            } else {
                Activity activity = adapter.fragment.getActivity();
                String message = "\u518D\u6309\u4E00\u6B21\u5220\u9664\u8BE5\u8BC4\u8BBA";
                Toast toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);
                toast.show();
                Vibrator vibrator = (Vibrator) adapter.fragment.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(100L);
                // Both the position and the time are stored, because the next tap must match both.
                lastClickPos = position;
                lastClickTime = System.currentTimeMillis();
            }
        } else if (SecretDetailActivity.secretDescription.userprimid == Setting.userAccount.hid && ((SecretDescriptionComment) adapter.fragment.secretDescriptionComments.get(position)).userprimid != Setting.userAccount.hid) {
            // the secret's author may delete or reply to others' comments
            dialog = new Dialog(adapter.fragment.getActivity());
            // The title must be dropped before setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater layoutinflater = LayoutInflater.from(adapter.fragment.getActivity());
            View dialogView = layoutinflater.inflate(R.layout.layer_share_comment_option, null);
            dialog.setContentView(dialogView);
            dialog.show();
            deleteTextView = (TextView) dialogView.findViewById(R.id.sharecommentoption_layer_delete);
            replyTextView = (TextView) dialogView.findViewById(R.id.sharecommentoption_layer_reply);
            // Each option listener gets this listener and the row position, so it can reach the
            // fragment's lists and close the dialog.
            deleteTextView.setOnClickListener(new DeleteOptionListener(this, position));
            replyTextView.setOnClickListener(new ReplyOptionListener(this, position));
        } else {
            // SendCommentTask sends atUserPrimid as the reply target and sets it back to 0 after a
            // successful send.
            int atUserPrimid = ((SecretDescriptionComment) adapter.fragment.secretDescriptionComments.get(position)).userprimid;
            adapter.fragment.atUserPrimid = atUserPrimid;
            TextView textview = adapter.fragment.contentEditText;
            // The hint is the fixed prefix followed by the display name that getSecretName builds
            // from the user and info entries at the same position as the comment.
            String hint = new StringBuilder("\u56DE\u590D : ").append(
                    SecretDetailActivity.getSecretName(
                            (SecretDescriptionUser) adapter.fragment.secretDescriptionUsers.get(position),
                            (SecretUserInfo) adapter.fragment.secretUserInfos.get(position)))
                    .toString();
            textview.setHint(hint);
            textview = adapter.fragment.contentEditText;
            // Clears any text already typed, so the reply starts empty.
            textview.setText("");
        }
    }
}
