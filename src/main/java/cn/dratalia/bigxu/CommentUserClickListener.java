/*
 * Opens a screen for the author of a tapped comment. When the secret's invisible field is 1, it
 * opens ProfileActivity with the author's id. Otherwise it opens SecretChatActivity with the
 * author's id and the secret's id, unless the author is the current user, in which case the tap
 * does nothing.
 */
package cn.dratalia.bigxu;

import android.content.Intent;
import android.view.View;

import cn.dratalia.bigxu.SecretDetailActivity.CommentFragment.CommentAdapter;
import cn.dratalia.data.SecretDescriptionComment;
import cn.dratalia.setting.Setting;

class CommentUserClickListener implements View.OnClickListener {
    final CommentAdapter adapter;
    private final int position;

    CommentUserClickListener(CommentAdapter commentadapter, int commentPosition) {
        adapter = commentadapter;
        position = commentPosition;
    }

    public void onClick(View view) {
        if (SecretDetailActivity.secretDescription.invisible == 1) {
            adapter.fragment.startActivity(new Intent(adapter.fragment.getActivity(), ProfileActivity.class).putExtra("id", ((SecretDescriptionComment) adapter.fragment.secretDescriptionComments.get(position)).userprimid));
        } else if (((SecretDescriptionComment) adapter.fragment.secretDescriptionComments.get(position)).userprimid != Setting.userAccount.hid) {
            Intent intent = new Intent(adapter.fragment.getActivity(), SecretChatActivity.class);
            int userPrimid = ((SecretDescriptionComment) adapter.fragment.secretDescriptionComments.get(position)).userprimid;
            intent.putExtra("id", userPrimid);
            intent.putExtra("sdid", SecretDetailActivity.id);
            adapter.fragment.startActivity(intent);
        }
    }
}
