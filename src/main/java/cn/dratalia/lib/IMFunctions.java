/*
 * Builds BXIMMessage objects for each kind of chat or notice message by filling in fixed type
 * codes, copies the shared fields between IMMessage and BXIMMessage, and packs or unpacks a resend
 * count inside a chat id string. Each factory returns a new object whose sendnums and
 * timelacktofirst start at 0. The factories differ only in messagetype, contenttype, invisible,
 * app and dialog. getResendChatId and parseChatId are inverses around the "__r__" separator.
 * getIdByIMUserId pulls one segment out of an underscore-separated user id.
 */
package cn.dratalia.lib;

import cn.dratalia.data.BXIMMessage;
import cn.dratalia.data.ChatId;
import cn.dratalia.data.IMMessage;

public class IMFunctions {
    /**
     * Same layout as getMessage, but messagetype is 2; caller-supplied app and dialog are copied
     * unchanged and invisible is 1.
     */
    public static BXIMMessage getTiaoXi(String content,int app,int dialog)
    {
        BXIMMessage bxMessage = new BXIMMessage();
        bxMessage.content = content;
        bxMessage.messagetype = 2;
        bxMessage.contenttype = 1;
        bxMessage.sendnums = 0;
        bxMessage.timelacktofirst = 0L;
        bxMessage.invisible = 1;
        bxMessage.app = app;
        bxMessage.dialog = dialog;
        return bxMessage;
    }

    /**
     * Plain content message: messagetype 1, contenttype 1, invisible 1.
     */
    public static BXIMMessage getMessage(String content,int app,int dialog)
    {
        BXIMMessage bxMessage = new BXIMMessage();
        bxMessage.content = content;
        bxMessage.messagetype = 1;
        bxMessage.contenttype = 1;
        bxMessage.sendnums = 0;
        bxMessage.timelacktofirst = 0L;
        bxMessage.invisible = 1;
        bxMessage.app = app;
        bxMessage.dialog = dialog;
        return bxMessage;
    }

    /**
     * Differs from getMessage only in messagetype 3.
     */
    public static BXIMMessage getAudio(String content,int app,int dialog)
    {
        BXIMMessage bxMessage = new BXIMMessage();
        bxMessage.content = content;
        bxMessage.messagetype = 3;
        bxMessage.contenttype = 1;
        bxMessage.sendnums = 0;
        bxMessage.timelacktofirst = 0L;
        bxMessage.invisible = 1;
        bxMessage.app = app;
        bxMessage.dialog = dialog;
        return bxMessage;
    }

    /**
     * Differs from getMessage only in messagetype 4.
     */
    public static BXIMMessage getPhoto(String content,int app,int dialog)
    {
        BXIMMessage bxMessage = new BXIMMessage();
        bxMessage.content = content;
        bxMessage.messagetype = 4;
        bxMessage.contenttype = 1;
        bxMessage.sendnums = 0;
        bxMessage.timelacktofirst = 0L;
        bxMessage.invisible = 1;
        bxMessage.app = app;
        bxMessage.dialog = dialog;
        return bxMessage;
    }

    /**
     * The five friend factories share messagetype 5, app fixed at 1, dialog 0 and invisible 0, and
     * differ only by contenttype: request 1, approve 2, refuse 3, delete 4, ignore 5.
     */
    public static BXIMMessage getFriendApprove(String content)
    {
        BXIMMessage bxMessage = new BXIMMessage();
        bxMessage.content = content;
        bxMessage.messagetype = 5;
        bxMessage.contenttype = 2;
        bxMessage.sendnums = 0;
        bxMessage.timelacktofirst = 0L;
        bxMessage.invisible = 0;
        bxMessage.app = 1;
        bxMessage.dialog = 0;
        return bxMessage;
    }

    public static BXIMMessage getFriendRequest(String content)
    {
        BXIMMessage bxMessage = new BXIMMessage();
        bxMessage.content = content;
        bxMessage.messagetype = 5;
        bxMessage.contenttype = 1;
        bxMessage.sendnums = 0;
        bxMessage.timelacktofirst = 0L;
        bxMessage.invisible = 0;
        bxMessage.app = 1;
        bxMessage.dialog = 0;
        return bxMessage;
    }

    public static BXIMMessage getFriendRefuse(String content)
    {
        BXIMMessage bxMessage = new BXIMMessage();
        bxMessage.content = content;
        bxMessage.messagetype = 5;
        bxMessage.contenttype = 3;
        bxMessage.sendnums = 0;
        bxMessage.timelacktofirst = 0L;
        bxMessage.invisible = 0;
        bxMessage.app = 1;
        bxMessage.dialog = 0;
        return bxMessage;
    }

    public static BXIMMessage getFriendDelete(String content)
    {
        BXIMMessage bxMessage = new BXIMMessage();
        bxMessage.content = content;
        bxMessage.messagetype = 5;
        bxMessage.contenttype = 4;
        bxMessage.sendnums = 0;
        bxMessage.timelacktofirst = 0L;
        bxMessage.invisible = 0;
        bxMessage.app = 1;
        bxMessage.dialog = 0;
        return bxMessage;
    }

    public static BXIMMessage getFriendRequestIgnore(String content)
    {
        BXIMMessage bxMessage = new BXIMMessage();
        bxMessage.content = content;
        bxMessage.messagetype = 5;
        bxMessage.contenttype = 5;
        bxMessage.sendnums = 0;
        bxMessage.timelacktofirst = 0L;
        bxMessage.invisible = 0;
        bxMessage.app = 1;
        bxMessage.dialog = 0;
        return bxMessage;
    }

    /**
     * Example: chatId "abc" with sendnums 2 gives "abc__r__2", which parseChatId splits back into
     * "abc" and 2.
     */
    public static String getResendChatId(String chatId,int sendnums)
    {
        return chatId + "__r__" + sendnums;
    }

    /**
     * Example: "abc__r__2" yields id "abc", resendnums 2 and isresend true. "abc__r__0" yields
     * resendnums 0 and leaves isresend untouched. A suffix that is not an integer makes parseInt
     * throw NumberFormatException, and a null argument throws at split.
     */
    public static ChatId parseChatId(String chatIdstr)
    {
        ChatId  c = new ChatId();
        // The whole string stays as the id unless exactly one separator splits it into two parts,
        // so an id containing "__r__" twice is kept whole.
        c.id = chatIdstr;
        String[]  idArr = chatIdstr.split("__r__");
        if(idArr.length == 2)
        {
            c.id = idArr[0];
            c.resendnums = Integer.parseInt(idArr[1]);
            // Only a positive count marks the id as a resend.
            if(c.resendnums > 0)
            {
                c.isresend = true;
            }
        }
        return c;
    }

    /**
     * Overwrites seven fields on the passed imMessage and returns that same instance;
     * timelacktofirst is not carried over.
     */
    public static IMMessage setIMMessageByBXIMMessage(IMMessage  imMessage,BXIMMessage  bxIMMessage)
    {
        imMessage.content = bxIMMessage.content;
        imMessage.messagetype = bxIMMessage.messagetype;
        imMessage.contenttype = bxIMMessage.contenttype;
        imMessage.invisible    = bxIMMessage.invisible;
        imMessage.sendnums = bxIMMessage.sendnums;
        imMessage.app = bxIMMessage.app;
        imMessage.dialog = bxIMMessage.dialog;
        return imMessage ;
    }

    /**
     * Reverse of setIMMessageByBXIMMessage: mutates and returns the passed bxIMMessage, leaving
     * its timelacktofirst as it was.
     */
    public static BXIMMessage getBXIMMessageByIMMessage(IMMessage  imMessage,BXIMMessage  bxIMMessage)
    {
        bxIMMessage.content = imMessage.content;
        bxIMMessage.messagetype = imMessage.messagetype;
        bxIMMessage.contenttype = imMessage.contenttype;
        bxIMMessage.sendnums = imMessage.sendnums;
        bxIMMessage.invisible = imMessage.invisible;
        bxIMMessage.app = imMessage.app;
        bxIMMessage.dialog = imMessage.dialog;
        return bxIMMessage ;
    }

    /**
     * The four secret factories share messagetype 5, app 2 and invisible 1, take dialog from the
     * caller, and differ by contenttype: exposure 1, refuse 2, approve 3, delete 4; app is what
     * separates them from the friend set, which reuses contenttypes 1 to 4.
     */
    public static BXIMMessage getSecretExposure(String content,int dialog)
    {
        BXIMMessage bxMessage = new BXIMMessage();
        bxMessage.content = content;
        bxMessage.messagetype = 5;
        bxMessage.contenttype = 1;
        bxMessage.sendnums = 0;
        bxMessage.timelacktofirst = 0L;
        bxMessage.invisible = 1;
        bxMessage.app = 2;
        bxMessage.dialog = dialog;

        return bxMessage;
    }

    public static BXIMMessage getSecretRefuseExposure(String content,int dialog)
    {
        BXIMMessage bxMessage = new BXIMMessage();
        bxMessage.content = content;
        bxMessage.messagetype = 5;
        bxMessage.contenttype = 2;
        bxMessage.sendnums = 0;
        bxMessage.timelacktofirst = 0L;
        bxMessage.invisible = 1;
        bxMessage.app = 2;
        bxMessage.dialog = dialog;

        return bxMessage;
    }

    public static BXIMMessage getSecretApproveExposure(String content,int dialog)
    {
        BXIMMessage bxMessage = new BXIMMessage();
        bxMessage.content = content;
        bxMessage.messagetype = 5;
        bxMessage.contenttype = 3;
        bxMessage.sendnums = 0;
        bxMessage.timelacktofirst = 0L;
        bxMessage.invisible = 1;
        bxMessage.app = 2;
        bxMessage.dialog = dialog;

        return bxMessage;
    }

    public static BXIMMessage getSecretDelete(String content,int dialog)
    {
        BXIMMessage bxMessage = new BXIMMessage();
        bxMessage.content = content;
        bxMessage.messagetype = 5;
        bxMessage.contenttype = 4;
        bxMessage.sendnums = 0;
        bxMessage.timelacktofirst = 0L;
        bxMessage.invisible = 1;
        bxMessage.app = 2;
        bxMessage.dialog = dialog;

        return bxMessage;
    }

    /**
     * Returns the third underscore-separated part only when the id splits into exactly five parts,
     * otherwise the input unchanged. Example: "a_b_c_d_e" gives "c", while "a_b_c" is returned as
     * is. A null argument throws at equals.
     */
    public static String getIdByIMUserId(String imuserid)
    {
        String  id = imuserid;
        if(!imuserid.equals("")){
            String[] idArr = imuserid.split("_");
            if(idArr.length == 5){
                id = idArr[2];
            }
        }
        return id;
    }
}
