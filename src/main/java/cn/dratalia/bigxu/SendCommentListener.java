/*
 * Send button for the comment input. Empty text only moves focus back to the input. Any other text
 * is kept in content and sent by SendCommentTask on a new thread while the progress bar shows.
 */
package cn.dratalia.bigxu;

import android.view.View;

import cn.dratalia.bigxu.SecretDetailActivity.CommentFragment;

class SendCommentListener implements View.OnClickListener {
    final CommentFragment fragment;
    /**
     * SendCommentTask reads this field, so it is set before the thread starts.
     */
    String content;

    SendCommentListener(CommentFragment commentfragment) {
        fragment = commentfragment;
        content = "";
    }

    public void onClick(View view) {
        try {
            content = fragment.contentEditText.getText().toString();
            if (content.equals("")) {
                fragment.contentEditText.requestFocus();
            } else {
                SecretDetailActivity.progressBar.setVisibility(View.VISIBLE);
                (new Thread(new SendCommentTask(this))).start();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
