package cn.dratalia.bigxu;

import android.view.View;

/**
 * Photo click handler bound to a single row position, which is captured when the row is bound.
 */
class SecretPlaceFivePhotosFifthClickListener implements android.view.View.OnClickListener {
	final SecretActivity.PlaceFragment.SecretDescriptionAdapter adapter;
	private final int position;

	SecretPlaceFivePhotosFifthClickListener(SecretActivity.PlaceFragment.SecretDescriptionAdapter adapter,
			int position) {
		this.adapter = adapter;
		this.position = position;
	}

	public void onClick(View v) {
		// Reads photos and text at one position; both lists must stay aligned. Passes 4 to
		// viewPhoto.
		adapter.viewPhoto(adapter.fragment.secretPhotos.get(position),
				adapter.fragment.secretDescriptions.get(position).content, 4);
	}
}
