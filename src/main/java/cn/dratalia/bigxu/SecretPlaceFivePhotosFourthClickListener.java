package cn.dratalia.bigxu;

import android.view.View;

/**
 * Click handler for one photo in a post row; the row position is fixed when the listener is
 * created.
 */
class SecretPlaceFivePhotosFourthClickListener implements android.view.View.OnClickListener {
	final SecretActivity.PlaceFragment.SecretDescriptionAdapter adapter;
	private final int position;

	SecretPlaceFivePhotosFourthClickListener(SecretActivity.PlaceFragment.SecretDescriptionAdapter adapter,
			int position) {
		this.adapter = adapter;
		this.position = position;
	}

	public void onClick(View v) {
		// Uses the same position in both lists, so the photo and text lists must stay
		// index-aligned. Passes 3.
		adapter.viewPhoto(adapter.fragment.secretPhotos.get(position),
				adapter.fragment.secretDescriptions.get(position).content, 3);
	}
}
