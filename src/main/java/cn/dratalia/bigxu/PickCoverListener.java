/*
 * Opens ProfilePhotoSelectorActivity to pick a new profile cover, then closes the options dialog.
 */
package cn.dratalia.bigxu;

import android.content.Intent;
import android.view.View;

class PickCoverListener implements View.OnClickListener {

	final ProfileAvatarClickListener outer;
	PickCoverListener(ProfileAvatarClickListener o) {
		outer = o;
	}
	@Override
	public void onClick(View arg0) {
		Intent intent = new Intent(outer.fragment.getActivity(), ProfilePhotoSelectorActivity.class);
		// Request code 2 marks the picked photo as a cover, since PickLogoListener opens the same
		// activity with 1.
		outer.fragment.startActivityForResult(intent, 2);
		outer.dialog.dismiss();
	}

}
