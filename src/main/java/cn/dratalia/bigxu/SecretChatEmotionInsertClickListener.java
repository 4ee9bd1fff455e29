/*
 * Inserts the tapped emotion's key into the fragment's content field at the cursor, rendering keys
 * as icons through ChatEmotion.formatWithEmotion.
 */
package cn.dratalia.bigxu;

import android.view.View;

import cn.dratalia.lib.ChatEmotion;

class SecretChatEmotionInsertClickListener implements View.OnClickListener
{
	final SecretChatActivity.PlaceholderFragment.EmotionAdapter adapter;
	private final int position;
	SecretChatEmotionInsertClickListener(SecretChatActivity.PlaceholderFragment.EmotionAdapter adapter$, int position)
	{
		adapter=adapter$;
		this.position=position;
	}

	 @Override
     public void onClick(View view) {
	     String new_text;
	     String old_text=adapter.fragment.contentEditText.getText().toString();
	     int index = adapter.fragment.contentEditText.getSelectionStart(); // 获取光标所在位置   
	     int totalCount=old_text.length();
	     // At the end of the text only the formatted key is appended, so the existing text and its
	     // spans stay as they are.
	     if(totalCount==index)//表情放在最后
	     {
	    	 adapter.fragment.contentEditText.append(ChatEmotion.formatWithEmotion(adapter.emotionList.get(position).key, adapter.emotionList, adapter.fragment.getActivity(),SecretChatActivity.contentIconSize));
		     adapter.fragment.contentEditText.setSelection(adapter.fragment.contentEditText.getText().length());  //设置光标在最末尾
	     }
	     else//插入表情
	     {
		     // Mid-text, the plain string is rebuilt around the cursor and formatted again as a
		     // whole.
		     new_text=old_text.substring(0, index)+adapter.emotionList.get(position).key+old_text.substring(index, old_text.length());
		     int cursor_pos = new_text.length();       
		     adapter.fragment.contentEditText.setText(ChatEmotion.formatWithEmotion(new_text, adapter.emotionList, adapter.fragment.getActivity(),SecretChatActivity.contentIconSize));//设置content
		     // The target is index plus key length: for "abcd", cursor 1 and a three-character
		     // key, 7-(4-1)=4.
		     adapter.fragment.contentEditText.setSelection(cursor_pos-(totalCount-index));      //设置光标在插入的表情之后   
	     }
     }
}
