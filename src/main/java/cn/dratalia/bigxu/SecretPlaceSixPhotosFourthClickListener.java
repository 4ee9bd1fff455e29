package cn.dratalia.bigxu;

import android.view.View;

/**
 * Photo click handler bound to one row position, which is fixed when the listener is created.
 */
class SecretPlaceSixPhotosFourthClickListener implements android.view.View.OnClickListener {
	final SecretActivity.PlaceFragment.SecretDescriptionAdapter adapter;
	private final int position;

	SecretPlaceSixPhotosFourthClickListener(SecretActivity.PlaceFragment.SecretDescriptionAdapter adapter,
			int position) {
		this.adapter = adapter;
		this.position = position;
	}

	public void onClick(View v) {
		// Both lists are read at the same index, so they must stay aligned. Passes 3 here.
		adapter.viewPhoto(adapter.fragment.secretPhotos.get(position),
				adapter.fragment.secretDescriptions.get(position).content, 3);
	}
}
