package cn.dratalia.bigxu;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.Toast;

import cn.dratalia.base.SharePage;
import cn.dratalia.data.DBShare;
import cn.dratalia.lib.Functions;
import cn.dratalia.setting.Setting;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Resend option. It needs two taps within 2000 ms: the first tap only shows a toast and vibrates,
 * and the second does the resend.
 */
class PlaceShareResendClickListener implements View.OnClickListener {

    final PlaceShareErrorOptionsClickListener optionListener;

    private final int position;

    /**
     * Zero means no earlier tap. The current time minus 0 is always over 2000, so the first tap
     * always takes the warning branch.
     */
    private long lastClickTime = 0;

    PlaceShareResendClickListener(PlaceShareErrorOptionsClickListener optionListenerTemp, int positionTemp) {
        optionListener = optionListenerTemp;
        position = positionTemp;
    }

    @Override
    public void onClick(View view) {

        /*2秒内再次点击才重发*/
        if (System.currentTimeMillis() - lastClickTime > 2000) {
            Toast.makeText(optionListener.adapter.fragment.getActivity(), "再按一次重发该简报", Toast.LENGTH_LONG).show();
            /*开启震动*/
            Vibrator vibrator = (Vibrator) optionListener.adapter.fragment.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(100);
            /*赋值本次点击时间*/
            lastClickTime = System.currentTimeMillis();
        } else {
            // The progress bar is shown on the UI thread before the network call runs on the
            // worker thread.
            PlaceShareActivity.progressBar.setVisibility(View.VISIBLE);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    SharePage page = new SharePage();

                    String jsonString = page.resendShare(Integer.parseInt(optionListener.adapter.fragment.shareList.get(position).get("primid").toString()));
                    if (Functions.isJson(jsonString)) {
                        try {
                            JSONTokener jsonTokener = new JSONTokener(jsonString);
                            JSONObject object = (JSONObject) jsonTokener.nextValue();
                            int result = object.getInt("result");

                            // Only result 1 sets the local row's status to 1. Every parsed result
                            // code is still sent to resendHandler as the message what.
                            if (result == 1) {
                                DBShare share = new DBShare(Setting.getDB(optionListener.adapter.fragment.getActivity()));
                                share.updateStatusByPrimid(Integer.parseInt(optionListener.adapter.fragment.shareList.get(position).get("primid").toString()), 1);
                            }

                            optionListener.adapter.fragment.resendHandler.obtainMessage(result).sendToTarget();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            optionListener.adapter.fragment.resendHandler.obtainMessage(-100).sendToTarget();
                        }
                    } else {
                        // -100 means the reply was not JSON. A reply that passes isJson but then
                        // fails to parse also sends -100.
                        optionListener.adapter.fragment.resendHandler.obtainMessage(-100).sendToTarget();
                    }
                }
            });
            thread.start();
            // The dialog closes right after the thread starts and does not wait for the reply.
            optionListener.dialog.dismiss();
        }
    }
}
