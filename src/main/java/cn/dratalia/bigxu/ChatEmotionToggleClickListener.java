package cn.dratalia.bigxu;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

class ChatEmotionToggleClickListener
  implements View.OnClickListener
{
  final ChatActivity.PlaceholderFragment fragment;
  
  ChatEmotionToggleClickListener(ChatActivity.PlaceholderFragment placeholderFragment)
  {
    this.fragment = placeholderFragment;
  }
  
  public void onClick(View view)
  {
    // Toggles the emoji grid.
    if (this.fragment.emotionGridView.getVisibility() == View.VISIBLE)
    {
      this.fragment.emotionGridView.setVisibility(View.GONE);
      return;
    }
    this.fragment.emotionGridView.setVisibility(View.VISIBLE);
    // Showing the grid hides the soft keyboard while keeping focus in the text field.
    this.fragment.contentEditText.requestFocus();
    ChatActivity.inputMethodManager.hideSoftInputFromWindow(this.fragment.getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
  }
}
