/*
 * Starts posting a new share from the trimmed editor text on a background SendRunnable, which
 * reads content and clears isSending when it finishes. Empty text shows a toast and refocuses the
 * editor. A click while isSending is true only shows a toast, so this listener starts one send at
 * a time.
 */
package cn.dratalia.bigxu;

import android.view.View;
import android.widget.Toast;

class SendClickListener implements View.OnClickListener {
    final PlaceShareActivity.NewFragment newFragment;
    String content;
    /**
     * Set on the UI thread just before the worker starts, and cleared by SendRunnable at the end
     * of its run.
     */
    boolean isSending;

    SendClickListener(PlaceShareActivity.NewFragment fragment) {
        this.newFragment = fragment;
        content = "";
        isSending = false;
    }

    @Override
    public void onClick(View v) {
        content = newFragment.contentEditText.getText().toString().trim();
        if (content.equals("")) {
            //没有填写简报内容
            Toast.makeText(newFragment.getActivity(), "请填写简报内容", Toast.LENGTH_LONG).show();
            newFragment.contentEditText.requestFocus();
        } else {
            if (isSending) {
                //正在发送,防止重复点击
                Toast.makeText(newFragment.getActivity(), "正在发送...", Toast.LENGTH_LONG).show();
            } else {
                isSending = true;
                Thread newShare = new Thread(new SendRunnable(this));
                newShare.start();
            }
        }
    }
}
