package cn.dratalia.bigxu;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

class ChatInputFocusListener
  implements View.OnFocusChangeListener
{
  final ChatActivity.PlaceholderFragment fragment;
  
  ChatInputFocusListener(ChatActivity.PlaceholderFragment placeholderFragment)
  {
    this.fragment = placeholderFragment;
  }
  
  public void onFocusChange(View view, boolean hasFocus)
  {
    // Losing focus changes nothing.
    if (!hasFocus) {
      return;
    }
    // With the emoji grid visible, focus stays on the text field and the keyboard is hidden,
    // so grid and keyboard don't both show. Otherwise the grid is set to GONE.
    if (this.fragment.emotionGridView.getVisibility() == View.VISIBLE)
    {
      this.fragment.contentEditText.requestFocus();
      ChatActivity.inputMethodManager.hideSoftInputFromWindow(this.fragment.getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
      return;
    }
    this.fragment.emotionGridView.setVisibility(View.GONE);
  }
}
