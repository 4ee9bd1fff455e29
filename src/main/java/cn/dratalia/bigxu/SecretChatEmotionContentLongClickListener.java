/*
 * Shows, on a long press of one emotion cell, a long toast with that emotion's content text,
 * looked up by the position fixed at construction.
 */
package cn.dratalia.bigxu;

import android.view.View;
import android.widget.Toast;

class SecretChatEmotionContentLongClickListener implements View.OnLongClickListener{
	final SecretChatActivity.PlaceholderFragment.EmotionAdapter adapter;
	private final int position;
	SecretChatEmotionContentLongClickListener(SecretChatActivity.PlaceholderFragment.EmotionAdapter adapter$, int position){
		adapter=adapter$;
		this.position=position;
	}
	  @Override
      public boolean onLongClick(View view) {
		  Toast.makeText(adapter.fragment.getActivity(),adapter.emotionList.get(position).content, Toast.LENGTH_LONG).show();
		  // Returning true consumes the long press, so no ordinary click follows it.
		  return true;
      }
}
