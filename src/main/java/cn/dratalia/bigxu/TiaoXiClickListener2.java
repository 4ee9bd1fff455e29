/*
 * Click handler that calls the fragment's tiaoXi with the fixed token "[??]" and the current
 * ChatActivity.imuserid.
 */
package cn.dratalia.bigxu;

import android.view.View;

class TiaoXiClickListener2 implements View.OnClickListener {
	final ChatActivity.TiaoXiFragment fragment;

	TiaoXiClickListener2(ChatActivity.TiaoXiFragment _fragment) {
		fragment = _fragment;
	}

	@Override
	public void onClick(View arg0) {
		fragment.tiaoXi("[??]", ChatActivity.imuserid);
	}
};
