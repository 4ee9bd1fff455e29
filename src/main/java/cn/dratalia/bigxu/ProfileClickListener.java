/*
 * Opens ProfileActivity from the fragment's activity on any tap, with no extras, so the tapped
 * view and its message play no part.
 */
package cn.dratalia.bigxu;

import android.content.Intent;
import android.view.View;

class ProfileClickListener implements View.OnClickListener {
    final ChatActivity.PlaceholderFragment.ChatAdapter adapter;

    ProfileClickListener(ChatActivity.PlaceholderFragment.ChatAdapter chatAdapter) {
        this.adapter = chatAdapter;
    }

    public void onClick(View view) {
        this.adapter.fragment.getActivity().startActivity(new Intent(this.adapter.fragment.getActivity(), ProfileActivity.class));
    }
}
