/*
 * On click, calls adapter.viewPhoto with the photo and description content found at the position
 * fixed at construction, plus the constant 3. A position outside either list throws.
 */
package cn.dratalia.bigxu;

import android.view.View;

class PhotoViewListener35 implements View.OnClickListener {
	private final int position;
	final SecretActivity.PlaceFragment.SecretDescriptionAdapter adapter;
	PhotoViewListener35(SecretActivity.PlaceFragment.SecretDescriptionAdapter adapter, int position){
		this.adapter = adapter;
		this.position = position;
    }
	@Override
	public void onClick(View v) {
		adapter.viewPhoto(adapter.fragment.secretPhotos.get(position), 
			adapter.fragment.secretDescriptions.get(position).content, 3);
	}

}
