package cn.dratalia.bigxu;

import android.view.View;

/**
 * Photo click handler for one row; position is captured at bind time, not read at click time.
 */
class SecretPlaceSixPhotosFirstClickListener implements android.view.View.OnClickListener {
	final SecretActivity.PlaceFragment.SecretDescriptionAdapter adapter;
	private final int position;

	SecretPlaceSixPhotosFirstClickListener(SecretActivity.PlaceFragment.SecretDescriptionAdapter adapter,
			int position) {
		this.adapter = adapter;
		this.position = position;
	}

	public void onClick(View v) {
		// Photo list and description list must share indexes, or the wrong caption shows. Passes
		// 0.
		adapter.viewPhoto(adapter.fragment.secretPhotos.get(position),
				adapter.fragment.secretDescriptions.get(position).content, 0);
	}
}
