package cn.dratalia.bigxu;

import android.view.View;

import cn.dratalia.data.SecretDescription;

import java.util.List;

/**
 * Starts the viewer at photo index 6. Photos and text for the row come from lists that share one
 * index.
 */
class SecretPlaceNinePhotosSeventhClickListener implements android.view.View.OnClickListener {

	final SecretActivity.PlaceFragment.SecretDescriptionAdapter adapter;
	private final int position;

	SecretPlaceNinePhotosSeventhClickListener(SecretActivity.PlaceFragment.SecretDescriptionAdapter secretdescriptionadapter, int i) {
		adapter = secretdescriptionadapter;
		position = i;
	}

	public void onClick(View view) {
		adapter.viewPhoto((List) adapter.fragment.secretPhotos.get(position), ((SecretDescription) adapter.fragment.secretDescriptions.get(position)).content, 6);
	}
}
