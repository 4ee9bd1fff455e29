/*
 * Removes a photo from the fragment's photo list only on a second tap within two seconds; the
 * first tap shows a toast, vibrates and arms the delete.
 */
package cn.dratalia.bigxu;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.Toast;

import cn.dratalia.bigxu.SecretActivity.NewFragment.PhotoAdapter;

class PhotoClickListener implements View.OnClickListener {

	final PhotoAdapter adapter;
	private final int position;
	private long lastClickTime;
	private int lastClickPos;

	PhotoClickListener(PhotoAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
		lastClickTime = 0L;
		lastClickPos = -1;
	}

	@Override
	public void onClick(View view) {
		// State lives in this one listener, so both taps must reach it. Example: first tap at 0
		// ms, second at 1500 ms gives 1500 <= 2000 and removes the photo; a second tap at 2500 ms
		// only re-arms it.
		if ((lastClickPos == position)
				&& (System.currentTimeMillis() - lastClickTime <= 2000)) {
			// Reset to -1 so a third tap starts the sequence over.
			lastClickPos = -1;
			adapter.fragment.secretPhotoList.remove(position);
			adapter.fragment.photoAdapter.notifyDataSetChanged();
		} else {
			Toast.makeText(adapter.fragment.getActivity(), "再按一次删除该图片",
					Toast.LENGTH_LONG).show();
			((Vibrator) adapter.fragment.getActivity().getSystemService(
					Context.VIBRATOR_SERVICE)).vibrate(100);
			lastClickPos = position;
			lastClickTime = System.currentTimeMillis();
		}
	}

}
