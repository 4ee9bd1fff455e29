/*
 * Drives the exposure button by turning presses into a request run on a background thread. For the
 * secret's author, a press made more than two seconds after the previous one only vibrates, shows
 * a warning toast and stores its time in lastClickTime. Any other press shows the shared progress
 * bar and starts SecretDetailExposureRequestRunnable on a new thread.
 */
package cn.dratalia.bigxu;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.Toast;

import cn.dratalia.setting.Setting;

class SecretDetailExposureClickListener
  implements View.OnClickListener
{
  final SecretDetailActivity.ExposureFragment fragment;
  private long lastClickTime;
  
  SecretDetailExposureClickListener(SecretDetailActivity.ExposureFragment paramExposureFragment)
  {
    this.fragment = paramExposureFragment;
    this.lastClickTime = 0L;
  }
  
  public void onClick(View paramView)
  {
    // The author must press twice within two seconds to toggle exposure
    if ((SecretDetailActivity.secretDescription.userprimid == Setting.userAccount.hid) && (System.currentTimeMillis() - this.lastClickTime > 2000L))
    {
      ((Vibrator)this.fragment.getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100L);
      if (SecretDetailActivity.secretDescription.invisible == 1) {
        Toast.makeText(this.fragment.getActivity(), "再按一次取消曝光", Toast.LENGTH_LONG).show();
      } else {
        Toast.makeText(this.fragment.getActivity(), "再按一次曝光该私语，曝光后24小时内不能取消曝光", Toast.LENGTH_LONG).show();
      }
      // Example: a press at 10000 ms with lastClickTime 0 stores 10000, and a press at 11500 ms
      // comes 1500 ms later, so it falls through to the request.
      this.lastClickTime = System.currentTimeMillis();
      return;
    }
    // Clearing the time makes the next press after a request count as a first press again. A
    // non-author never enters the warning branch and requests on every press.
    this.lastClickTime = 0L;
    SecretDetailActivity.progressBar.setVisibility(View.VISIBLE);
    new Thread(new SecretDetailExposureRequestRunnable(this)).start();
  }
}
