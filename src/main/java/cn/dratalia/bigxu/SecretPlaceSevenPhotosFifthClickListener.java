package cn.dratalia.bigxu;

import android.view.View;

/**
 * Photo click handler for a single row; the position is captured once.
 */
class SecretPlaceSevenPhotosFifthClickListener implements android.view.View.OnClickListener {
	final SecretActivity.PlaceFragment.SecretDescriptionAdapter adapter;
	private final int position;

	SecretPlaceSevenPhotosFifthClickListener(SecretActivity.PlaceFragment.SecretDescriptionAdapter adapter,
			int position) {
		this.adapter = adapter;
		this.position = position;
	}

	public void onClick(View v) {
		// Photo list and description list must stay index-aligned for the caption. Passes 4.
		adapter.viewPhoto(adapter.fragment.secretPhotos.get(position),
				adapter.fragment.secretDescriptions.get(position).content, 4);
	}
}
