package cn.dratalia.bigxu;

import android.view.View;

/**
 * Photo click handler bound to one row; the row's position is captured when the listener is built.
 */
class SecretPlaceSixPhotosSecondClickListener implements android.view.View.OnClickListener {
	final SecretActivity.PlaceFragment.SecretDescriptionAdapter adapter;
	private final int position;

	SecretPlaceSixPhotosSecondClickListener(SecretActivity.PlaceFragment.SecretDescriptionAdapter adapter,
			int position) {
		this.adapter = adapter;
		this.position = position;
	}

	public void onClick(View v) {
		// Both lists are indexed by the same position and must stay aligned. Passes 1 to
		// viewPhoto.
		adapter.viewPhoto(adapter.fragment.secretPhotos.get(position),
				adapter.fragment.secretDescriptions.get(position).content, 1);
	}
}
