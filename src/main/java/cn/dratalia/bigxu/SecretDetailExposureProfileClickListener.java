/*
 * Opens ProfileActivity with the row user's userprimid under "id", building the same intent as the
 * exposed branch of SecretDetailExposureItemClickListener. The user is read from the fragment's
 * secretDescriptionUsers when clicked, so that list must still have an entry at the captured
 * position.
 */
package cn.dratalia.bigxu;

import android.content.Intent;
import android.view.View;

import cn.dratalia.data.SecretDescriptionUser;

/**
 * Opens ProfileActivity for the row's user without checking invisible, unlike
 * SecretDetailExposureItemClickListener. The position is fixed at construction.
 */
class SecretDetailExposureProfileClickListener
  implements View.OnClickListener
{
  final SecretDetailActivity.ExposureFragment.ExposureAdapter adapter;
  private final int position;
  
  SecretDetailExposureProfileClickListener(SecretDetailActivity.ExposureFragment.ExposureAdapter paramExposureAdapter, int paramInt)
  {
    this.adapter = paramExposureAdapter;
    this.position = paramInt;
  }
  
  public void onClick(View paramView)
  {
    Intent localIntent = new Intent(this.adapter.fragment.getActivity(), ProfileActivity.class);
    localIntent.putExtra("id", ((SecretDescriptionUser)this.adapter.fragment.secretDescriptionUsers.get(this.position)).userprimid);
    this.adapter.fragment.startActivity(localIntent);
  }
}
