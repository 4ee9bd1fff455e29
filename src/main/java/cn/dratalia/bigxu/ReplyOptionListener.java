/*
 * Reply button of the author's comment dialog. It makes the comment's author the fragment's reply
 * target, puts that author's display name into the input hint, clears the input and closes the
 * dialog, just as the reply branch of CommentItemClickListener does without a dialog.
 */
package cn.dratalia.bigxu;

import android.view.View;

import cn.dratalia.data.SecretDescriptionComment;
import cn.dratalia.data.SecretDescriptionUser;
import cn.dratalia.data.SecretUserInfo;

class ReplyOptionListener implements View.OnClickListener {
    final CommentItemClickListener itemListener;
    private final int position;

    ReplyOptionListener(CommentItemClickListener commentitemclicklistener, int commentPosition) {
        itemListener = commentitemclicklistener;
        position = commentPosition;
    }

    public void onClick(View view) {
        itemListener.adapter.fragment.atUserPrimid = ((SecretDescriptionComment) itemListener.adapter.fragment.secretDescriptionComments.get(position)).userprimid;
        itemListener.adapter.fragment.contentEditText.setHint(
            (new StringBuilder("\u56DE\u590D : ")).append(SecretDetailActivity.getSecretName((SecretDescriptionUser) itemListener.adapter.fragment.secretDescriptionUsers.get(position), (SecretUserInfo) itemListener.adapter.fragment.secretUserInfos.get(position))).toString()
        );
        itemListener.adapter.fragment.contentEditText.setText("");
        // dialog was assigned in CommentItemClickListener before this listener was attached, so it
        // is set by the time a press arrives.
        itemListener.dialog.dismiss();
    }
}
