package cn.dratalia.bigxu;

import android.view.View;

/**
 * Photo click handler for one row; the position is captured once and never refreshed.
 */
class SecretPlaceSixPhotosFifthClickListener implements android.view.View.OnClickListener {
	final SecretActivity.PlaceFragment.SecretDescriptionAdapter adapter;
	private final int position;

	SecretPlaceSixPhotosFifthClickListener(SecretActivity.PlaceFragment.SecretDescriptionAdapter adapter,
			int position) {
		this.adapter = adapter;
		this.position = position;
	}

	public void onClick(View v) {
		// Photos and descriptions must stay index-aligned, or the wrong text is shown. Passes 4.
		adapter.viewPhoto(adapter.fragment.secretPhotos.get(position),
				adapter.fragment.secretDescriptions.get(position).content, 4);
	}
}
