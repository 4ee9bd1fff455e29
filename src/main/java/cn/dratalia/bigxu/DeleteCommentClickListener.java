/*
 * Guards deleting one comment behind a double tap and, once confirmed, hands the server call to a
 * background DeleteCommentDialogRunnable. Each listener instance keeps its own last-tap time, and
 * the comment action dialog is closed as soon as the worker starts.
 */
package cn.dratalia.bigxu;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.Toast;

class DeleteCommentClickListener implements View.OnClickListener {
    private final PlaceShareActivity.PlaceholderFragment fragment;
    private final PlaceShareActivity.PlaceholderFragment.ShareAdapter.CommentAdapter commentAdapter;
    private final CommentActionListener commentActionListener;
    private final int position;
    /**
     * Starts at 0, so the first tap always sees a gap above 2000 ms and only warns. A second tap
     * 1500 ms later deletes; one 2500 ms later warns again and restarts the window.
     */
    private long theLastClickTime;

    DeleteCommentClickListener(PlaceShareActivity.PlaceholderFragment fragment,
            PlaceShareActivity.PlaceholderFragment.ShareAdapter.CommentAdapter commentAdapter,
            CommentActionListener commentActionListener, int position) {
        this.fragment = fragment;
        this.commentAdapter = commentAdapter;
        this.commentActionListener = commentActionListener;
        this.position = position;
        theLastClickTime = 0;
    }

    @Override
    public void onClick(View v) {
        // The first tap only warns; a second tap within two seconds deletes the comment
        if ((System.currentTimeMillis() - theLastClickTime) > 2000) {
            theLastClickTime = System.currentTimeMillis();
            Toast.makeText(fragment.getActivity(),
                    "再按一次删除该简报评论",
                    Toast.LENGTH_LONG).show();
            Vibrator vibrator = (Vibrator) fragment.getActivity().getSystemService
                    (Context.VIBRATOR_SERVICE);
            vibrator.vibrate(100);
        } else {
            // The dialog closes right after the thread starts, without waiting for the server; the
            // outcome arrives later through the fragment's deleteCommentHandler.
            PlaceShareActivity.progressBar.setVisibility(View.VISIBLE);
            Thread work = new Thread(new DeleteCommentDialogRunnable(fragment, commentAdapter, position));
            work.start();
            commentActionListener.dialog.dismiss();
        }
    }
}
