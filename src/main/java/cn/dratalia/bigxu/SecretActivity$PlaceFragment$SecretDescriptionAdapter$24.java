package cn.dratalia.bigxu;

import android.view.View;

/**
 * Photo click handler bound to one row's position, captured when the row is bound.
 */
class SecretActivity$PlaceFragment$SecretDescriptionAdapter$24 implements android.view.View.OnClickListener {
	final SecretActivity.PlaceFragment.SecretDescriptionAdapter adapter;
	private final int position;

	SecretActivity$PlaceFragment$SecretDescriptionAdapter$24(SecretActivity.PlaceFragment.SecretDescriptionAdapter adapter,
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
