package cn.dratalia.bigxu;

import android.view.View;

/**
 * Photo click handler bound to a single row position, captured at bind time.
 */
class SecretPlaceSevenPhotosSecondClickListener implements android.view.View.OnClickListener {
	final SecretActivity.PlaceFragment.SecretDescriptionAdapter adapter;
	private final int position;

	SecretPlaceSevenPhotosSecondClickListener(SecretActivity.PlaceFragment.SecretDescriptionAdapter adapter,
			int position) {
		this.adapter = adapter;
		this.position = position;
	}

	public void onClick(View v) {
		// Both lists are indexed by the same position and must stay aligned. Passes 1 here.
		adapter.viewPhoto(adapter.fragment.secretPhotos.get(position),
				adapter.fragment.secretDescriptions.get(position).content, 1);
	}
}
