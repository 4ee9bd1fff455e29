package cn.dratalia.bigxu;

import android.view.View;

/**
 * Photo click handler bound to one row's position, captured when the row is bound.
 */
class SecretPlaceSixPhotosSixthClickListener implements android.view.View.OnClickListener {
	final SecretActivity.PlaceFragment.SecretDescriptionAdapter adapter;
	private final int position;

	SecretPlaceSixPhotosSixthClickListener(SecretActivity.PlaceFragment.SecretDescriptionAdapter adapter,
			int position) {
		this.adapter = adapter;
		this.position = position;
	}

	public void onClick(View v) {
		// Reads both lists at the same position; they must share indexes. Passes 5 to viewPhoto.
		adapter.viewPhoto(adapter.fragment.secretPhotos.get(position),
				adapter.fragment.secretDescriptions.get(position).content, 5);
	}
}
