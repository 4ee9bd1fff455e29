/*
 * On click, passes the list item's secretPhotos entry, its content text and the value 3 to the
 * adapter's viewPhoto. The position is fixed at construction and indexes both lists.
 */
package cn.dratalia.bigxu;

import android.view.View;
import android.view.View.OnClickListener;

import cn.dratalia.bigxu.SecretActivity.PlaceFragment.SecretDescriptionAdapter;

class SecretPhotoThreeClickListener implements OnClickListener {

	final SecretDescriptionAdapter adapter;
	private final int position;

	SecretPhotoThreeClickListener(SecretDescriptionAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		adapter.viewPhoto(adapter.fragment.secretPhotos.get(position),
				adapter.fragment.secretDescriptions.get(position).content, 3);
	}
}
