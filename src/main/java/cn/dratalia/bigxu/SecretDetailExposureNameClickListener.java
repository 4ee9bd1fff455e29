/*
 * Forwards a click on the name to the adapter's avatarImageView through performClick, so that
 * field's own listener decides what happens.
 */
package cn.dratalia.bigxu;

import android.view.View;

class SecretDetailExposureNameClickListener
  implements View.OnClickListener
{
  final SecretDetailActivity.ExposureFragment.ExposureAdapter adapter;
  
  SecretDetailExposureNameClickListener(SecretDetailActivity.ExposureFragment.ExposureAdapter paramExposureAdapter)
  {
    this.adapter = paramExposureAdapter;
  }
  
  public void onClick(View paramView)
  {
    this.adapter.avatarImageView.performClick();
  }
}
