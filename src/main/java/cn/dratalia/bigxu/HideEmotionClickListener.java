/*
 * Hides the fragment's emotion panel on click; GONE also removes the space it took in the layout.
 */
package cn.dratalia.bigxu;

import android.view.View;

import cn.dratalia.bigxu.SecretActivity.NewFragment;

class HideEmotionClickListener implements View.OnClickListener {

	final NewFragment fragment;

	HideEmotionClickListener(NewFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		fragment.emotionOutlineLinearLayout.setVisibility(View.GONE);
	}

}
