/*
 * Opens SecretChatActivity for one row of the chat fragment's dialog list, passing the other
 * participant's id and the dialog's parentid as "sdid".
 */
package cn.dratalia.bigxu;

import android.content.Intent;
import android.view.View;

import cn.dratalia.bigxu.SecretActivity.ChatFragment.DialogAdapter;
import cn.dratalia.setting.Setting;

class DialogItemClickListener implements View.OnClickListener {

	final DialogAdapter adapter;
	private final int position;

	DialogItemClickListener(DialogAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(adapter.fragment.getActivity(),
				SecretChatActivity.class);
		// If the current account is the dialog's userprimid, the partner is chatuserprimid;
		// otherwise the partner is userprimid. position is fixed at construction, so the list must
		// still hold that index when clicked.
		if (adapter.fragment.secretDialogs.get(position).userprimid == Setting.userAccount.hid) {
			intent.putExtra("id",
					adapter.fragment.secretDialogs.get(position).chatuserprimid);
		} else {
			intent.putExtra("id",
					adapter.fragment.secretDialogs.get(position).userprimid);
		}
		intent.putExtra("sdid",
				adapter.fragment.secretDialogs.get(position).parentid);
		adapter.fragment.startActivity(intent);
	}

}
