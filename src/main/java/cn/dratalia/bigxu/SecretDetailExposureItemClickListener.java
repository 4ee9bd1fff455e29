/*
 * Handles a tap on one row of the exposure list. The row's user is looked up in the fragment's
 * secretDescriptionUsers when the row is tapped, using the position captured when the listener was
 * built. An exposed secret (invisible == 1) opens ProfileActivity for that user. Otherwise
 * SecretChatActivity is opened with the user's id under "id" and the current secret id under
 * "sdid".
 */
package cn.dratalia.bigxu;

import android.content.Intent;
import android.view.View;

import cn.dratalia.data.SecretDescriptionUser;
import cn.dratalia.setting.Setting;

class SecretDetailExposureItemClickListener
  implements View.OnClickListener
{
  final SecretDetailActivity.ExposureFragment.ExposureAdapter adapter;
  /**
   * The position is fixed when the row's listener is created, so the list must still hold the same
   * user at that index when it is read on click.
   */
  private final int position;
  
  SecretDetailExposureItemClickListener(SecretDetailActivity.ExposureFragment.ExposureAdapter paramExposureAdapter, int paramInt)
  {
    this.adapter = paramExposureAdapter;
    this.position = paramInt;
  }
  
  public void onClick(View paramView)
  {
    // Exposed secrets open the profile; otherwise start an anonymous chat with anyone but oneself
    if (SecretDetailActivity.secretDescription.invisible == 1)
    {
      Intent localIntent = new Intent(this.adapter.fragment.getActivity(), ProfileActivity.class);
      localIntent.putExtra("id", ((SecretDescriptionUser)this.adapter.fragment.secretDescriptionUsers.get(this.position)).userprimid);
      this.adapter.fragment.startActivity(localIntent);
      return;
    }
    if (((SecretDescriptionUser)this.adapter.fragment.secretDescriptionUsers.get(this.position)).userprimid != Setting.userAccount.hid)
    {
      Intent localIntent = new Intent(this.adapter.fragment.getActivity(), SecretChatActivity.class);
      localIntent.putExtra("id", ((SecretDescriptionUser)this.adapter.fragment.secretDescriptionUsers.get(this.position)).userprimid);
      // SecretDetailActivity.id is read at click time, so the chat is tied to whichever secret the
      // activity currently shows.
      localIntent.putExtra("sdid", SecretDetailActivity.id);
      this.adapter.fragment.startActivity(localIntent);
    }
  }
}
