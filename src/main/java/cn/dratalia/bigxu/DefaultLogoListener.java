/*
 * Dialog option that resets the avatar logo: it shows the progress bar, runs DefaultLogoTask on a
 * new thread and closes the dialog.
 */
package cn.dratalia.bigxu;

import android.view.View;

import cn.dratalia.bigxu.ProfileActivity.PlaceholderFragment.UploadLogoHandler;

class DefaultLogoListener implements View.OnClickListener {

	final ProfileAvatarClickListener outer;
	DefaultLogoListener(ProfileAvatarClickListener o) {
		outer = o;
		// One handler is built per listener and shared with every task it starts, which posts its
		// outcome code to it.
		uploadLogoHandler = new UploadLogoHandler(outer.fragment);
	}
	@Override
	public void onClick(View arg0) {
		outer.fragment.progressBar.setVisibility(View.VISIBLE);		
		(new Thread(new DefaultLogoTask(this))).start();
		outer.dialog.dismiss();
	}
	
	UploadLogoHandler uploadLogoHandler;

}
