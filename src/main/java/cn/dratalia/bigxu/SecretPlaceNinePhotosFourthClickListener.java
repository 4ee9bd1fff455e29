package cn.dratalia.bigxu;

import android.view.View;

import cn.dratalia.data.SecretDescription;

import java.util.List;

/**
 * Starts the viewer at photo index 3. The photo list at this position needs at least four entries
 * for that index.
 */
class SecretPlaceNinePhotosFourthClickListener implements android.view.View.OnClickListener {

	final SecretActivity.PlaceFragment.SecretDescriptionAdapter adapter;
	private final int position;

	SecretPlaceNinePhotosFourthClickListener(SecretActivity.PlaceFragment.SecretDescriptionAdapter secretdescriptionadapter, int i) {
		adapter = secretdescriptionadapter;
		position = i;
	}

	public void onClick(View view) {
		adapter.viewPhoto((List) adapter.fragment.secretPhotos.get(position), ((SecretDescription) adapter.fragment.secretDescriptions.get(position)).content, 3);
	}
}
