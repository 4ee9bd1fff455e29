/*
 * Opens SettingActivity from the avatar options dialog, then closes the dialog.
 */
package cn.dratalia.bigxu;

import android.content.Intent;
import android.view.View;

class SettingsMenuListener implements View.OnClickListener {

	final ProfileAvatarClickListener outer;
	SettingsMenuListener(ProfileAvatarClickListener o) {
		outer = o;
	}
	@Override
	public void onClick(View arg0) {
		Intent intent = new Intent(outer.fragment.getActivity(), SettingActivity.class);
		// The integer 0 is passed to the settings screen under the extra key "tab".
		intent.putExtra("tab", 0);
		outer.fragment.startActivity(intent);
		outer.dialog.dismiss();
	}

}
