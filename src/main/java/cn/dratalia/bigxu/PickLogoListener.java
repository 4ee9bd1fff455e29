/*
 * Opens ProfilePhotoSelectorActivity to pick a new avatar logo, then closes the options dialog.
 */
package cn.dratalia.bigxu;

import android.content.Intent;
import android.view.View;

class PickLogoListener implements View.OnClickListener {

	final ProfileAvatarClickListener outer;
	PickLogoListener(ProfileAvatarClickListener o) {
		outer = o;
	}
	@Override
	public void onClick(View arg0) {
		Intent intent = new Intent(outer.fragment.getActivity(), ProfilePhotoSelectorActivity.class);
		// Request code 1 marks the picked photo as a logo, while PickCoverListener uses 2 for the
		// same activity.
		outer.fragment.startActivityForResult(intent, 1);
		outer.dialog.dismiss();
	}

}
