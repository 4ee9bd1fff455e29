package cn.dratalia.bigxu;

import android.view.View;

/**
 * Photo click handler for one row; the position is fixed when the listener is made.
 */
class SecretPlaceSevenPhotosFirstClickListener implements android.view.View.OnClickListener {
	final SecretActivity.PlaceFragment.SecretDescriptionAdapter adapter;
	private final int position;

	SecretPlaceSevenPhotosFirstClickListener(SecretActivity.PlaceFragment.SecretDescriptionAdapter adapter,
			int position) {
		this.adapter = adapter;
		this.position = position;
	}

	public void onClick(View v) {
		// The photo and text lists must stay aligned by index for the caption to match. Passes 0.
		adapter.viewPhoto(adapter.fragment.secretPhotos.get(position),
				adapter.fragment.secretDescriptions.get(position).content, 0);
	}
}
