/*
 * Makes the same viewPhoto call as SecretPhotoTwoClickListener: the item's secretPhotos entry, its
 * content and the value 2. The position is fixed at construction and indexes both lists.
 */
package cn.dratalia.bigxu;

import android.view.View;
import android.view.View.OnClickListener;

import cn.dratalia.bigxu.SecretActivity.PlaceFragment.SecretDescriptionAdapter;

class SecretPhotoTwoRepeatClickListener implements OnClickListener {

	final SecretDescriptionAdapter adapter;
	private final int position;

	SecretPhotoTwoRepeatClickListener(SecretDescriptionAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View arg0) {
		adapter.viewPhoto(adapter.fragment.secretPhotos.get(position),
				adapter.fragment.secretDescriptions.get(position).content, 2);
	}

}
