package cn.dratalia.bigxu;

import android.view.View;

class SecretDetailActivity$ExposureFragment$ExposureAdapter$AvatarClickListener
  implements View.OnClickListener
{
  final SecretDetailActivity.ExposureFragment.ExposureAdapter adapter;
  
  SecretDetailActivity$ExposureFragment$ExposureAdapter$AvatarClickListener(SecretDetailActivity.ExposureFragment.ExposureAdapter paramExposureAdapter)
  {
    this.adapter = paramExposureAdapter;
  }
  
  /**
   * Forwards the click to whatever listener avatarImageView holds at click time.
   */
  public void onClick(View paramView)
  {
    this.adapter.avatarImageView.performClick();
  }
}
