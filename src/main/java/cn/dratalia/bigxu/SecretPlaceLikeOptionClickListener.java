package cn.dratalia.bigxu;

import android.view.View;

class SecretPlaceLikeOptionClickListener implements android.view.View.OnClickListener {
	final SecretActivity$PlaceFragment$SecretDescriptionAdapter$3 parent;
	private final int position;

	SecretPlaceLikeOptionClickListener(SecretActivity$PlaceFragment$SecretDescriptionAdapter$3 parent,
			int position) {
		super();
		this.parent = parent;
		this.position = position;
	}

	/**
	 * The dialog closes and the shared progress bar shows before the like request starts on a new
	 * thread.
	 */
	public void onClick(View v) {
		parent.dialog.dismiss();
		SecretActivity.progressBar.setVisibility(View.VISIBLE);
		new Thread(new SecretPlaceLikeRunnable(this, position)).start();
	}
}
