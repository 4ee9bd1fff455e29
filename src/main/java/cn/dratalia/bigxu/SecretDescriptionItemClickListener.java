/*
 * Opens a screen for the tapped list item. Items with invisible 1 open the sender's profile.
 * Otherwise, the current user's own items open the detail screen by item primid, and anyone else's
 * items open a chat, passing both the sender id and the item id as sdid.
 */
package cn.dratalia.bigxu;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import cn.dratalia.bigxu.SecretActivity.PlaceFragment.SecretDescriptionAdapter;
import cn.dratalia.setting.Setting;

class SecretDescriptionItemClickListener implements OnClickListener {

	final SecretDescriptionAdapter adapter;
	/**
	 * Fixed when the row is bound, so it must still index the same item in secretDescriptions when
	 * the click arrives.
	 */
	private final int position;

	SecretDescriptionItemClickListener(SecretDescriptionAdapter adapter,
			int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		if (adapter.fragment.secretDescriptions.get(position).invisible == 1) {
			// 打开发送者资料
			Intent intent = new Intent(adapter.fragment.getActivity(),
					ProfileActivity.class);
			intent.putExtra("id",
					adapter.fragment.secretDescriptions.get(position).userprimid);
			adapter.fragment.startActivity(intent);
		} else {
			if (adapter.fragment.secretDescriptions.get(position).userprimid == Setting.userAccount.hid) {
				// 自身发送，进入私语信息
				Intent intent = new Intent(adapter.fragment.getActivity(),
						SecretDetailActivity.class);
				intent.putExtra("id",
						adapter.fragment.secretDescriptions.get(position).primid);
				adapter.fragment.startActivity(intent);
			} else {
				// 点击了，其他发送者
				Intent intent = new Intent(adapter.fragment.getActivity(),
						SecretChatActivity.class);
				intent.putExtra("id",
						adapter.fragment.secretDescriptions.get(position).userprimid);
				intent.putExtra("sdid",
						adapter.fragment.secretDescriptions.get(position).primid);
				adapter.fragment.startActivity(intent);
			}
		}
	}
}
