/*
 * Opens PhotoSelectorActivity with the number of photos already chosen, unless nine or more are
 * attached.
 */
package cn.dratalia.bigxu;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import cn.dratalia.bigxu.SecretActivity.NewFragment;

class SelectPhotoClickListener implements View.OnClickListener {

	final NewFragment fragment;
	private int sharePhotoNums;

	SelectPhotoClickListener(NewFragment fragment) {
		this.fragment = fragment;
		sharePhotoNums = 0;
	}

	@Override
	public void onClick(View view) {
		sharePhotoNums = fragment.secretPhotoList.size();
		if (sharePhotoNums >= 9) {
			Toast.makeText(fragment.getActivity(), "超出数量限制",
					Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent(fragment.getActivity(),
					PhotoSelectorActivity.class);
			// The current count goes to the picker as "nums", and request code 1 identifies the
			// result when it comes back to the fragment.
			intent.putExtra("nums", sharePhotoNums);
			fragment.startActivityForResult(intent, 1);
		}
	}

}
