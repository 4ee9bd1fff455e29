/*
 * Toggles the fragment's emotion grid on each click: a visible grid becomes GONE, and any other
 * state, INVISIBLE included, becomes VISIBLE.
 */
package cn.dratalia.bigxu;

import android.view.View;
import android.view.View.OnClickListener;

import cn.dratalia.bigxu.SecretActivity.PlaceFragment;

class PlaceEmotionToggleListener implements OnClickListener {

	final PlaceFragment placeFragment;

	PlaceEmotionToggleListener(PlaceFragment placeFragment) {
		this.placeFragment = placeFragment;
	}

	@Override
	public void onClick(View v) {
		if (placeFragment.emotionGridView.getVisibility() == View.VISIBLE) {
			// 隐藏
			placeFragment.emotionGridView.setVisibility(View.GONE);
		} else {
			// 显示
			placeFragment.emotionGridView.setVisibility(View.VISIBLE);
		}
	}
}
