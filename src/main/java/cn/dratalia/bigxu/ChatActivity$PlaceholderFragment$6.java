package cn.dratalia.bigxu;

import android.view.View;

class ChatActivity$PlaceholderFragment$6
  implements View.OnClickListener
{
  final ChatActivity.PlaceholderFragment fragment;
  
  ChatActivity$PlaceholderFragment$6(ChatActivity.PlaceholderFragment placeholderFragment)
  {
    this.fragment = placeholderFragment;
  }
  
  public void onClick(View view)
  {
    // Toggles the emoji grid, where 0 is VISIBLE and 8 is GONE.
    if (this.fragment.emotionGridView.getVisibility() == 0)
    {
      this.fragment.emotionGridView.setVisibility(8);
      return;
    }
    this.fragment.emotionGridView.setVisibility(0);
    // Showing the grid hides the soft keyboard (flag 2, HIDE_NOT_ALWAYS) while keeping focus in
    // the text field.
    this.fragment.contentEditText.requestFocus();
    ChatActivity.inputMethodManager.hideSoftInputFromWindow(this.fragment.getActivity().getCurrentFocus().getWindowToken(), 2);
  }
}
