/*
 * Opens ProfileActivity for the chat partner ChatActivity.id with "from" set to true. It is
 * started for result with request code 20 so the fragment can recognise this return.
 */
package cn.dratalia.bigxu;

import android.content.Intent;
import android.view.View;

class ChatPartnerProfileClickListener
  implements View.OnClickListener
{
  final ChatActivity.PlaceholderFragment.ChatAdapter adapter;
  
  ChatPartnerProfileClickListener(ChatActivity.PlaceholderFragment.ChatAdapter chatAdapter)
  {
    this.adapter = chatAdapter;
  }
  
  public void onClick(View view)
  {
    Intent intent = new Intent(this.adapter.fragment.getActivity(), ProfileActivity.class);
    intent.putExtra("id", ChatActivity.id);
    intent.putExtra("from", true);
    this.adapter.fragment.startActivityForResult(intent, 20);
  }
}
