/*
 * Removes a photo from the new-share list when it is tapped twice within two seconds. The first
 * tap shows a prompt and vibrates for 100 ms. Each listener is bound to one position and remembers
 * its own last tap time and position.
 */
package cn.dratalia.bigxu;

import android.app.Service;
import android.os.Vibrator;
import android.view.View;
import android.widget.Toast;

class PhotoItemClickListener implements View.OnClickListener {
    private final int position;
    private long lastClickTime;
    private int lastClickPos;
    final PlaceShareActivity.NewFragment.PhotoAdapter adapter;

    PhotoItemClickListener(PlaceShareActivity.NewFragment.PhotoAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
        lastClickTime = 0;
        lastClickPos = -1;
    }

    @Override
    public void onClick(View v) {
        //两次点击限制在2s内
        if (lastClickPos == position && System.currentTimeMillis() - lastClickTime <= 2000) {
            //直接删除该图片
            adapter.newFragment.sharePhotoList.remove(position);
            // The adapter is notified right after the removal so the grid redraws without the
            // photo.
            adapter.newFragment.uploadPhotoAdapter.notifyDataSetChanged();
            // Resetting to -1 means the next tap on this item starts a new confirmation.
            lastClickPos = -1;
        } else {
            // This branch runs for a first tap or a late second tap. Taps at 0 ms and 1500 ms
            // delete the photo, while taps at 0 ms and 2500 ms only show the prompt again.
            lastClickTime = System.currentTimeMillis();
            //第一次点击，提示用户是否要删除该图片
            Toast.makeText(adapter.newFragment.getActivity(), "再按一次删除该图片", Toast.LENGTH_LONG).show();
            //手机震动一下
            Vibrator vibrator = (Vibrator) adapter.newFragment.getActivity().getSystemService(Service.VIBRATOR_SERVICE);
            vibrator.vibrate(100);
            lastClickPos = position;
        }
    }
}
