/*
 * Click handler that calls the fragment's tiaoXi with the fixed token "[哟]" and the current
 * ChatActivity.imuserid.
 */
package cn.dratalia.bigxu;

import android.view.View;

class TiaoXiClickListener6 implements View.OnClickListener {
	final ChatActivity.TiaoXiFragment fragment;

	TiaoXiClickListener6(ChatActivity.TiaoXiFragment _fragment) {
		fragment = _fragment;
	}

	@Override
	public void onClick(View arg0) {
		fragment.tiaoXi("[哟]", ChatActivity.imuserid);
	}
};
