/*
 * Posts a comment to the server off the UI thread and mirrors a successful result in the local
 * database. It sends the selected share's ids, the comment text, the at-user id and the current
 * and place coordinates through SharePage. On result 1 it stores the returned comment, rebuilds
 * that share's comment maps from the first ten local rows and raises its stored comment count.
 * Each path except a JSONException ends with a commentHandler message whose what is the result
 * code, or -100 when the reply is not JSON.
 */
package cn.dratalia.bigxu;

import cn.dratalia.base.SharePage;
import cn.dratalia.data.DBShare;
import cn.dratalia.data.DBShareComment;
import cn.dratalia.data.DBUserAccount;
import cn.dratalia.data.ShareComment;
import cn.dratalia.data.UserAccount;
import cn.dratalia.lib.Functions;
import cn.dratalia.setting.Setting;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

class CommentRunnable implements Runnable {
    final CommentClickListener clickListener;

    CommentRunnable(CommentClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void run() {
        String responseStr;    //返回字符串
        SharePage shareinfoPage = new SharePage();
        // The "primid" and "userprimid" map values are parsed with Integer.parseInt, so both must
        // hold numeric text. The share is read by pos when this thread runs, so it follows
        // whatever pos the fragment holds at that moment.
        responseStr = shareinfoPage.commentShare(Integer.parseInt(clickListener.placeholderFragment.shareList.get(clickListener.placeholderFragment.pos).get("primid").toString()), clickListener.content, clickListener.placeholderFragment.atUserPrimid, Integer.parseInt(clickListener.placeholderFragment.shareList.get(clickListener.placeholderFragment.pos).get("userprimid").toString()), Setting.location.primid, Setting.location.latitude, Setting.location.longitude, Setting.location.provincename, Setting.location.cityname, Setting.location.districtname, Setting.placeLatitude, Setting.placeLongitude);
        if (Functions.isJson(responseStr)) {
            try {
                JSONObject JSONObj = (JSONObject) new JSONTokener(responseStr).nextValue(); //返回JSON
                int result = JSONObj.getInt("result");
                // Only result 1 writes anything locally. Any other code goes unchanged to the
                // handler below.
                if (result == 1) {
                    //请求成功
                    String json = JSONObj.optString("data", "");
                    // When data is absent or not JSON nothing is stored, yet the handler still
                    // receives result 1.
                    if (Functions.isJson(json)) {
                        Gson gson = new Gson();
                        //本次请求返回的分享评论
                        ShareComment responseShareComment = gson.fromJson(json, ShareComment.class);
                        //把本次请求返回的评论插入本地
                        DBShareComment dbShareComment = new DBShareComment(Setting.getDB(clickListener.placeholderFragment.getActivity()));
                        // The returned comment is inserted before the query below, so the new
                        // comment can appear among the ten rows read back.
                        dbShareComment.newShareComment(responseShareComment);
                        //存放该简报的部分评论，用于更新map
                        List<Map<String, String>> shareComments = new ArrayList<>();
                        List<ShareComment> shareCommentList = new ArrayList<>();
                        // The share's author gets the first ten of all its comments, while anyone
                        // else gets the first ten the current user may see. The 0 and 10 arguments
                        // select those ten, as the existing comments note.
                        if (Integer.parseInt(clickListener.placeholderFragment.shareList.get(clickListener.placeholderFragment.pos).get("userprimid").toString()) == Setting.userAccount.hid) {
                            //当前用户是该简报的发布者，获取所有评论的前10条
                            shareCommentList = dbShareComment.getListBySharePrmid(Integer.parseInt(clickListener.placeholderFragment.shareList.get(clickListener.placeholderFragment.pos).get("primid").toString()), 0, 10, 1);
                        } else {
                            //当前用户不是该简报的发布者，获取当前用户能看得见的评论的前10条
                            shareCommentList = dbShareComment.getVisibleListBySharePrmid(Integer.parseInt(clickListener.placeholderFragment.shareList.get(clickListener.placeholderFragment.pos).get("primid").toString()), Setting.userAccount.hid, 0, 10, 1);
                        }
                        // Each comment becomes a map of primid, userprimid, username and content,
                        // with the username looked up per comment in the local user table. The
                        // maps keep the order the query returned.
                        if (!shareCommentList.isEmpty()) {
                            //存在评论，获取评论相关的用户名等信息更新map
                            DBUserAccount dbUserAccount = new DBUserAccount(Setting.getDB(clickListener.placeholderFragment.getActivity()));
                            for (ShareComment shareComment : shareCommentList) {
                                Map<String, String> shareCommentMap = new HashMap<>();
                                shareCommentMap.put("primid", String.valueOf(shareComment.primid));
                                shareCommentMap.put("userprimid", String.valueOf(shareComment.userprimid));
                                UserAccount commentUserAccount = dbUserAccount.getInfoArrByPrimid(shareComment.userprimid);
                                shareCommentMap.put("username", commentUserAccount.username);
                                shareCommentMap.put("content", shareComment.content);
                                shareComments.add(shareCommentMap);
                            }
                        }
                        // The "comments" entry is replaced even when the list is empty, so the
                        // share's map always ends up holding this fresh list.
                        clickListener.placeholderFragment.shareList.get(clickListener.placeholderFragment.pos).put("comments", shareComments);
                        //评论数+1
                        DBShare dbShare = new DBShare(Setting.getDB(clickListener.placeholderFragment.getActivity()));
                        // The count is raised by 1 only after the comment itself has been stored.
                        dbShare.updateCommentNumsByPrimid(Integer.parseInt(clickListener.placeholderFragment.shareList.get(clickListener.placeholderFragment.pos).get("primid").toString()), 1);
                    }
                }
                // This is sent after every local write and the shareList update, so the handler
                // sees the updated data.
                clickListener.placeholderFragment.commentHandler.obtainMessage(result).sendToTarget();
            } catch (JSONException e) {
                // A parse failure only prints the trace and sends no message, so the handler hears
                // nothing for this attempt.
                e.printStackTrace();
            }
        } else {
            // -100 marks a reply that Functions.isJson rejects.
            clickListener.placeholderFragment.commentHandler.obtainMessage(-100).sendToTarget();
        }
    }
}
