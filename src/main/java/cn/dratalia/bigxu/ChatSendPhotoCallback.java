/*
 * Receives the outcome of a photo upload from BigXuIMService. On result 1 with a message, it swaps
 * that message into imMessageList at the position of the entry with the same id. It then always
 * posts the result code to the fragment's sendPhotoHandler.
 */
package cn.dratalia.bigxu;

import cn.dratalia.data.IMMessage;
import cn.dratalia.xmpp.BigXuIMService;

class ChatSendPhotoCallback
  implements BigXuIMService.SendPhotoCallBack
{
  final ChatActivity.PlaceholderFragment fragment;
  
  ChatSendPhotoCallback(ChatActivity.PlaceholderFragment placeholderFragment)
  {
    this.fragment = placeholderFragment;
  }
  
  public void onSendPhotoCallBack(int result, IMMessage theIMMessage)
  {
    // replace the pending message with the one returned after upload
    if ((result == 1) && (theIMMessage != null))
    {
      int imMessageNums = this.fragment.imMessageList.size();
      int i = imMessageNums - 1;
      // Scans from the newest entry and stops at the first id match; if no entry matches, the list
      // is unchanged.
      while (i >= 0)
      {
        if (((IMMessage)this.fragment.imMessageList.get(i)).id.equals(theIMMessage.id))
        {
          this.fragment.imMessageList.remove(i);
          this.fragment.imMessageList.add(i, theIMMessage);
          break;
        }
        i -= 1;
      }
    }
    this.fragment.sendPhotoHandler.obtainMessage(result).sendToTarget();
  }
}
