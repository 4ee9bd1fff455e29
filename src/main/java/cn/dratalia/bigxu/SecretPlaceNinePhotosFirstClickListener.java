package cn.dratalia.bigxu;

import android.view.View;

import cn.dratalia.data.SecretDescription;

import java.util.List;

/**
 * Opens the row's photos with the post text at index 0. secretPhotos and secretDescriptions must
 * share indexes, and position is fixed when the listener is created.
 */
class SecretPlaceNinePhotosFirstClickListener implements android.view.View.OnClickListener {

	final SecretActivity.PlaceFragment.SecretDescriptionAdapter adapter;
	private final int position;

	SecretPlaceNinePhotosFirstClickListener(SecretActivity.PlaceFragment.SecretDescriptionAdapter secretdescriptionadapter, int i) {
		adapter = secretdescriptionadapter;
		position = i;
	}

	/**
	 * If either list shrinks after this listener is bound, get(position) throws
	 * IndexOutOfBoundsException.
	 */
	public void onClick(View view) {
		adapter.viewPhoto((List) adapter.fragment.secretPhotos.get(position), ((SecretDescription) adapter.fragment.secretDescriptions.get(position)).content, 0);
	}
}
