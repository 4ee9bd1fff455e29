package cn.dratalia.bigxu;

import android.content.Intent;
import android.view.View;

import cn.dratalia.setting.Setting;

/**
 * Click handler for a post row that opens one of three screens, based on the post's fields.
 */
class SecretPlacePostClickListener implements android.view.View.OnClickListener {
	final SecretActivity.PlaceFragment.SecretDescriptionAdapter adapter;
	private final int position;

	SecretPlacePostClickListener(SecretActivity.PlaceFragment.SecretDescriptionAdapter adapter,
			int position) {
		this.adapter = adapter;
		this.position = position;
	}

	public void onClick(View v) {
		// A post with invisible == 1 opens the poster's profile, whoever the poster is.
		if (adapter.fragment.secretDescriptions.get(position).invisible == 1) {
			Intent intent = new Intent(adapter.fragment.getActivity(), ProfileActivity.class);
			intent.putExtra("id", adapter.fragment.secretDescriptions.get(position).userprimid);
			adapter.fragment.startActivity(intent);
		} else if (adapter.fragment.secretDescriptions.get(position).userprimid == Setting.userAccount.hid) {
			Intent intent = new Intent(adapter.fragment.getActivity(), SecretDetailActivity.class);
			intent.putExtra("id", adapter.fragment.secretDescriptions.get(position).primid);
			adapter.fragment.startActivity(intent);
		} else {
			Intent intent = new Intent(adapter.fragment.getActivity(), SecretChatActivity.class);
			intent.putExtra("id", adapter.fragment.secretDescriptions.get(position).userprimid);
			// The "sdid" extra ties the chat to this post as well as to the poster.
			intent.putExtra("sdid", adapter.fragment.secretDescriptions.get(position).primid);
			adapter.fragment.startActivity(intent);
		}
	}
}
