/*
 * Prepares the fragment's comment box to reply to one comment. It records the share index and the
 * comment author's id on the fragment, puts the author's name in the input hint, shows the input
 * area and closes the comment action dialog. Nothing is sent to the server here.
 */
package cn.dratalia.bigxu;

import android.view.View;

class ReplyClickListener implements View.OnClickListener {
    private final PlaceShareActivity.PlaceholderFragment fragment;
    private final PlaceShareActivity.PlaceholderFragment.ShareAdapter.CommentAdapter commentAdapter;
    private final CommentActionListener commentActionListener;
    private final int position;

    ReplyClickListener(PlaceShareActivity.PlaceholderFragment fragment,
            PlaceShareActivity.PlaceholderFragment.ShareAdapter.CommentAdapter commentAdapter,
            CommentActionListener commentActionListener, int position) {
        this.fragment = fragment;
        this.commentAdapter = commentAdapter;
        this.commentActionListener = commentActionListener;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        fragment.pos = commentAdapter.sharePos;
        // The author id is held as text in the comment row and parsed here.
        fragment.atUserPrimid = Integer.parseInt(commentAdapter.shareComments.get(position)
                .get("userprimid").toString());
        fragment.contentEditText.setHint("回复 : " + commentAdapter.shareComments
                .get(position).get
                        ("username").toString());
        fragment.commentOutlineLinearLayout.setVisibility(View.VISIBLE);
        commentActionListener.dialog.dismiss();
    }
}
