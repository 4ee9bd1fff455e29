/*
 * Dialog option that resets the profile cover: it shows the fragment's progress bar, runs
 * DefaultCoverTask on a new thread and closes the dialog.
 */
package cn.dratalia.bigxu;

import android.view.View;

import cn.dratalia.bigxu.ProfileActivity.PlaceholderFragment.UploadCoverHandler;

class DefaultCoverListener implements View.OnClickListener {

	final ProfileAvatarClickListener outer;
	DefaultCoverListener(ProfileAvatarClickListener o) {
		outer = o;
		// One handler is built per listener and shared with every task it starts, which posts its
		// outcome code to it.
		uploadCoverHandler = new UploadCoverHandler(outer.fragment);
	}
	@Override
	public void onClick(View arg0) {
		outer.fragment.progressBar.setVisibility(View.VISIBLE);		
		(new Thread(new DefaultCoverTask(this))).start();
		outer.dialog.dismiss();
	}
	
	UploadCoverHandler uploadCoverHandler;

}
