/*
 * Sends the typed text as a chat message, unless ChatActivity.isMyFans is false, in which case it
 * shows a toast. Empty input only refocuses the edit box. Otherwise the text goes through
 * ChatActivity.bigXuIMService, the box is cleared, and the returned IMMessage is posted to the
 * fragment's newMessageHandler with what 1 and the message as obj.
 */
package cn.dratalia.bigxu;

import android.view.View;
import android.widget.Toast;

import cn.dratalia.data.IMMessage;
import cn.dratalia.lib.Functions;
import cn.dratalia.lib.IMFunctions;
import cn.dratalia.setting.Setting;

class ChatSendClickListener
  implements View.OnClickListener
{
  final ChatActivity.PlaceholderFragment fragment;
  private String content;
  
  ChatSendClickListener(ChatActivity.PlaceholderFragment placeholderFragment)
  {
    this.fragment = placeholderFragment;
    this.content = "";
  }
  
  public void onClick(View view)
  {
    if (!ChatActivity.isMyFans)
    {
      Toast.makeText(this.fragment.getActivity(), "发送失败，该用户只接收好友信息", Toast.LENGTH_LONG).show();
      return;
    }
    this.content = this.fragment.contentEditText.getText().toString();
    if (this.content.equals(""))
    {
      this.fragment.contentEditText.requestFocus();
      return;
    }
    IMMessage imMessage = ChatActivity.bigXuIMService.sendMessage(Functions.getChatId(Setting.imUser.userid), IMFunctions.getMessage(this.content, 1, 0), ChatActivity.imuserid);
    this.fragment.contentEditText.setText("");
    this.fragment.newMessageHandler.obtainMessage(1, imMessage).sendToTarget();
  }
}
