/*
 * Checks a comment typed under a share in the list fragment and starts posting it in the
 * background. A click first makes sure the fragment's pos points inside its shareList and that the
 * trimmed text is not empty. It then shows the shared progress bar and runs a CommentRunnable on a
 * new thread, which reads content and the fragment back through this listener.
 */
package cn.dratalia.bigxu;

import android.view.View;
import android.widget.Toast;

class CommentClickListener implements View.OnClickListener {
    final PlaceShareActivity.PlaceholderFragment placeholderFragment;
    /**
     * Overwritten on each click that passes the position check, and read later by CommentRunnable
     * on its worker thread.
     */
    String content;

    CommentClickListener(PlaceShareActivity.PlaceholderFragment fragment) {
        this.placeholderFragment = fragment;
        content = "";
    }

    @Override
    public void onClick(View v) {
        // This range check keeps CommentRunnable's shareList.get(pos) in bounds. A negative pos,
        // or one equal to the list size, shows the invalid-comment toast instead.
        if (placeholderFragment.pos >= 0 && placeholderFragment.pos < placeholderFragment.shareList.size()) {
            content = placeholderFragment.contentEditText.getText().toString().trim();
            if (content.equals("")) {
                placeholderFragment.contentEditText.requestFocus();
            } else {
                PlaceShareActivity.progressBar.setVisibility(View.VISIBLE);
                CommentRunnable commentRunnable = new CommentRunnable(this);
                Thread thread = new Thread(commentRunnable);
                thread.start();
            }
        } else {
            Toast.makeText(placeholderFragment.getActivity(), "无效评论", Toast.LENGTH_LONG).show();
        }
    }
}
