/*
 * Handles the comment option: it records the share's position in the fragment's pos field, closes
 * the options dialog and makes the fragment's commentOutlineLinearLayout visible.
 */
package cn.dratalia.bigxu;

import android.view.View;

class ShareOptionCommentClickListener implements View.OnClickListener {
    private final int position;
    final ShareOptionsListener optionsListener;

    ShareOptionCommentClickListener(ShareOptionsListener optionsListener, int pos) {
        this.optionsListener = optionsListener;
        position = pos;
    }

    public void onClick(View view) {
        optionsListener.adapter.fragment.pos = position;
        optionsListener.dialog.dismiss();
        optionsListener.adapter.fragment.commentOutlineLinearLayout.setVisibility(View.VISIBLE);
    }
}
