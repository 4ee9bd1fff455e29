/*
 * Handles taps on the photo picker grid, but only when ChatActivity.isMyFans allows sending;
 * otherwise it shows a toast. Cell 0 launches the camera into a timestamped cache file after
 * checking that external storage is mounted. Any other cell must be tapped twice within two
 * seconds to send its image through ChatActivity.placeholderFragment.sendPhoto.
 */
package cn.dratalia.bigxu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import cn.dratalia.lib.Functions;

import java.io.File;
import java.util.Map;

class ChatPhotoClickListener implements View.OnClickListener
{
  final ChatActivity.PhotoFragment.PhotoAdapter adapter;
  private final int position;
  /**
   * Time of the last unconfirmed tap, held per listener instance, so both taps must reach the same
   * listener.
   */
  private long lastClickSendTime;
  /**
   * Is -1 until a first tap, then this cell's position. For example, a tap at 1000 ms followed by
   * one at 2500 ms is 1500 ms apart and sends, while one at 3200 ms is 2200 ms apart and only
   * restarts the prompt.
   */
  private int lastClickPosition;
  
  ChatPhotoClickListener(ChatActivity.PhotoFragment.PhotoAdapter photoAdapter, int position)
  {
    this.adapter = photoAdapter;
    this.position = position;
    lastClickSendTime = 0L;
    lastClickPosition = -1;
  }
  
  public void onClick(View view)
  {
    if (!ChatActivity.isMyFans)
    {
      Toast.makeText(this.adapter.fragment.getActivity(), "发送失败，该用户只接收好友信息", Toast.LENGTH_LONG).show();
      return;
    }
    // the first cell opens the camera
    if (this.position == 0)
    {
      if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
      {
        Toast.makeText(this.adapter.fragment.getActivity(), "拍照失败，没有找到手机存储卡", Toast.LENGTH_LONG).show();
        return;
      }
      Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      String fileName = "bigxu_" + System.currentTimeMillis() + ".jpg";
      intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Functions.getCacheDir(), fileName)));
      // Kept on the fragment so the result for request code 1 can locate the captured picture.
      this.adapter.fragment.capturePath = Functions.getCacheDir() + fileName;
      this.adapter.fragment.startActivityForResult(intent, 1);
      return;
    }
    // a second tap on the same photo within two seconds sends it
    if ((this.position == this.lastClickPosition) && (System.currentTimeMillis() - this.lastClickSendTime <= 2000L))
    {
      ChatActivity.placeholderFragment.sendPhoto(((Map)this.adapter.fragment.images.get(this.position)).get("path").toString(), ChatActivity.id, ChatActivity.imuserid, false, this.adapter.fragment.getActivity());
      ChatActivity.updateTab(0, true, this.adapter.fragment.getActivity());
      // Resetting means a third tap asks for confirmation again instead of sending a second copy.
      this.lastClickPosition = -1;
      return;
    }
    Toast.makeText(this.adapter.fragment.getActivity(), "再按一次，发送该图片", Toast.LENGTH_LONG).show();
    ((Vibrator)this.adapter.fragment.getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100L);
    this.lastClickPosition = this.position;
    this.lastClickSendTime = System.currentTimeMillis();
  }
}
