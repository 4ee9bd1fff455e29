package cn.dratalia.bigxu;

import android.view.View;

import cn.dratalia.data.SecretDescription;

import java.util.List;

/**
 * Starts the viewer at photo index 4. The photo and description lists are read with the same row
 * position.
 */
class SecretPlaceNinePhotosFifthClickListener implements android.view.View.OnClickListener {

	final SecretActivity.PlaceFragment.SecretDescriptionAdapter adapter;
	private final int position;

	SecretPlaceNinePhotosFifthClickListener(SecretActivity.PlaceFragment.SecretDescriptionAdapter secretdescriptionadapter, int i) {
		adapter = secretdescriptionadapter;
		position = i;
	}

	public void onClick(View view) {
		adapter.viewPhoto((List) adapter.fragment.secretPhotos.get(position), ((SecretDescription) adapter.fragment.secretDescriptions.get(position)).content, 4);
	}
}
