package cn.dratalia.bigxu;

import android.view.View;

/**
 * Photo click handler for a single row, using the position captured at bind time.
 */
class SecretPlaceSixPhotosThirdClickListener implements android.view.View.OnClickListener {
	final SecretActivity.PlaceFragment.SecretDescriptionAdapter adapter;
	private final int position;

	SecretPlaceSixPhotosThirdClickListener(SecretActivity.PlaceFragment.SecretDescriptionAdapter adapter,
			int position) {
		this.adapter = adapter;
		this.position = position;
	}

	public void onClick(View v) {
		// Photo list and description list must share indexes for the caption to match. Passes 2.
		adapter.viewPhoto(adapter.fragment.secretPhotos.get(position),
				adapter.fragment.secretDescriptions.get(position).content, 2);
	}
}
