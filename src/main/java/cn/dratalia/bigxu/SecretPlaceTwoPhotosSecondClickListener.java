package cn.dratalia.bigxu;

import android.view.View;

import cn.dratalia.data.SecretDescription;

import java.util.List;

/**
 * Starts the viewer at photo index 1 for the row at the captured position. Photos and descriptions
 * share indexes.
 */
class SecretPlaceTwoPhotosSecondClickListener implements android.view.View.OnClickListener {

	final SecretActivity.PlaceFragment.SecretDescriptionAdapter adapter;
	private final int position;

	SecretPlaceTwoPhotosSecondClickListener(SecretActivity.PlaceFragment.SecretDescriptionAdapter secretdescriptionadapter, int i) {
		adapter = secretdescriptionadapter;
		position = i;
	}

	public void onClick(View view) {
		adapter.viewPhoto((List) adapter.fragment.secretPhotos.get(position), ((SecretDescription) adapter.fragment.secretDescriptions.get(position)).content, 1);
	}
}
