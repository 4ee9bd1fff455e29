/*
 * Delete button in the dialog that the secret's author sees for other users' comments. A press
 * more than 2000 ms after the last recorded prompt shows a toast, vibrates for 100 ms and records
 * the time. A press within 2000 ms starts OptionDeleteCommentTask on a new thread and closes the
 * dialog.
 */
package cn.dratalia.bigxu;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.Toast;

class DeleteOptionListener implements View.OnClickListener {
    final CommentItemClickListener itemListener;
    private final int position;
    /**
     * Starts at 0, so the first press always prompts, because the current time is far more than
     * 2000 ms past the epoch.
     */
    private long lastClickTime;

    DeleteOptionListener(CommentItemClickListener commentitemclicklistener, int commentPosition) {
        itemListener = commentitemclicklistener;
        position = commentPosition;
        lastClickTime = 0L;
    }

    public void onClick(View view) {
        long now = System.currentTimeMillis();
        // a second press within two seconds confirms the deletion
        if (now - lastClickTime > 2000L) {
            Toast toast = Toast.makeText(itemListener.adapter.fragment.getActivity(), "\u518D\u6309\u4E00\u6B21\u5220\u9664\u8BE5\u8BC4\u8BBA", Toast.LENGTH_LONG);
            toast.show();
            Vibrator vibrator = (Vibrator) itemListener.adapter.fragment.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(100L);
            // Each prompt restarts the 2000 ms window.
            lastClickTime = System.currentTimeMillis();
        } else {
            // The bar shows while the delete runs on a new thread, and the
            // dialog closes at once.
            SecretDetailActivity.progressBar.setVisibility(View.VISIBLE);
            Thread thread = new Thread(new OptionDeleteCommentTask(this, position));
            thread.start();
            itemListener.dialog.dismiss();
        }
    }
}
