package cn.dratalia.bigxu;

import android.view.View;

/**
 * Photo click handler bound to one row's position, which is fixed at bind time.
 */
class SecretPlaceSevenPhotosFourthClickListener implements android.view.View.OnClickListener {
	final SecretActivity.PlaceFragment.SecretDescriptionAdapter adapter;
	private final int position;

	SecretPlaceSevenPhotosFourthClickListener(SecretActivity.PlaceFragment.SecretDescriptionAdapter adapter,
			int position) {
		this.adapter = adapter;
		this.position = position;
	}

	public void onClick(View v) {
		// Both lists are read at one index, so they must stay aligned. Passes 3 to viewPhoto.
		adapter.viewPhoto(adapter.fragment.secretPhotos.get(position),
				adapter.fragment.secretDescriptions.get(position).content, 3);
	}
}
