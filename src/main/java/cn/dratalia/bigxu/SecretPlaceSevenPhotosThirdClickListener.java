package cn.dratalia.bigxu;

import android.view.View;

/**
 * Photo click handler for one row; the position is taken when the listener is created.
 */
class SecretPlaceSevenPhotosThirdClickListener implements android.view.View.OnClickListener {
	final SecretActivity.PlaceFragment.SecretDescriptionAdapter adapter;
	private final int position;

	SecretPlaceSevenPhotosThirdClickListener(SecretActivity.PlaceFragment.SecretDescriptionAdapter adapter,
			int position) {
		this.adapter = adapter;
		this.position = position;
	}

	public void onClick(View v) {
		// Photos and descriptions must share indexes, or the caption will mismatch. Passes 2.
		adapter.viewPhoto(adapter.fragment.secretPhotos.get(position),
				adapter.fragment.secretDescriptions.get(position).content, 2);
	}
}
