/*
 * Click handler that calls the fragment's tiaoXi with a fixed one-character bracketed token and
 * the current ChatActivity.imuserid.
 */
package cn.dratalia.bigxu;

import android.view.View;

class TiaoXiClickListener3 implements View.OnClickListener {
	final ChatActivity.TiaoXiFragment fragment;

	TiaoXiClickListener3(ChatActivity.TiaoXiFragment _fragment) {
		fragment = _fragment;
	}

	@Override
	public void onClick(View arg0) {
		fragment.tiaoXi("[\u5623]", ChatActivity.imuserid);
	}
};
