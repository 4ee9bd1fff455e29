package cn.dratalia.bigxu;

import android.view.View;

class ChatActivity$PlaceholderFragment$4
  implements View.OnFocusChangeListener
{
  final ChatActivity.PlaceholderFragment fragment;
  
  ChatActivity$PlaceholderFragment$4(ChatActivity.PlaceholderFragment placeholderFragment)
  {
    this.fragment = placeholderFragment;
  }
  
  public void onFocusChange(View view, boolean hasFocus)
  {
    // Losing focus changes nothing.
    if (!hasFocus) {
      return;
    }
    // With the emoji grid visible (0), focus stays on the text field and the keyboard is hidden,
    // so grid and keyboard don't both show. Otherwise the grid is set to GONE (8).
    if (this.fragment.emotionGridView.getVisibility() == 0)
    {
      this.fragment.contentEditText.requestFocus();
      ChatActivity.inputMethodManager.hideSoftInputFromWindow(this.fragment.getActivity().getCurrentFocus().getWindowToken(), 2);
      return;
    }
    this.fragment.emotionGridView.setVisibility(8);
  }
}
