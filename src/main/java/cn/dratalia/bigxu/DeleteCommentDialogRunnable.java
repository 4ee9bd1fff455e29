/*
 * Deletes one comment of a share on a worker thread. The server is asked first, and only when it
 * answers result 1 does the code remove the comment from the local database, lower the share's
 * stored comment count by one and rebuild the share's "comments" entry from the database. The
 * rebuilt list goes into fragment.shareList before the outcome is posted to deleteCommentHandler,
 * so the handler sees updated data. commentAdapter.shareComments at position and
 * fragment.shareList at commentAdapter.sharePos must still point at the same comment and share
 * when run() executes.
 */
package cn.dratalia.bigxu;

import cn.dratalia.base.SharePage;
import cn.dratalia.data.DBShare;
import cn.dratalia.data.DBShareComment;
import cn.dratalia.data.DBUserAccount;
import cn.dratalia.data.ShareComment;
import cn.dratalia.lib.Functions;
import cn.dratalia.setting.Setting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

class DeleteCommentDialogRunnable implements Runnable {
    private final PlaceShareActivity.PlaceholderFragment fragment;
    private final PlaceShareActivity.PlaceholderFragment.ShareAdapter.CommentAdapter commentAdapter;
    private final int position;

    DeleteCommentDialogRunnable(PlaceShareActivity.PlaceholderFragment fragment,
            PlaceShareActivity.PlaceholderFragment.ShareAdapter.CommentAdapter commentAdapter, int position) {
        this.fragment = fragment;
        this.commentAdapter = commentAdapter;
        this.position = position;
    }

    @Override
    public void run() {
        SharePage sharepage = new SharePage();
        // The comment's primid is held as text in the adapter row and parsed here; the same value
        // is parsed again for the local delete.
        String ires = sharepage.deleteShareComment(Integer.parseInt(commentAdapter.shareComments
                .get(position).get("primid").toString()));
        // A response that is not JSON skips every local change and is reported as -100 in the else
        // branch.
        if (Functions.isJson(ires)) {
            try {
                JSONTokener JsonParser = new JSONTokener(ires);
                JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
                int result = JSONObj.getInt("result");
                // Any result other than 1 leaves the database and shareList untouched; the value
                // is still forwarded as the message's what.
                if (result == 1) {
                    DBShareComment dbShareComment = new DBShareComment(Setting.getDB(fragment
                            .getActivity()));
                    dbShareComment.deleteByPrimid(Integer.parseInt(commentAdapter.shareComments.get(position).get("primid").toString
                            ()));
                    DBShare dbShare = new DBShare(Setting.getDB(fragment.getActivity()));
                    // The share's comment count is adjusted by -1 locally rather than reloaded
                    // from the server.
                    dbShare.updateCommentNumsByPrimid(Integer.parseInt(fragment.shareList.get
                            (commentAdapter.sharePos).get("primid").toString
                            ()), -1);
                    List<Map<String, String>> shareComments = new ArrayList<>();
                    List<ShareComment> shareCommentList = new ArrayList<>();
                    // When the share's author (userprimid equal to the signed-in user's hid) is
                    // viewing, the list comes from getListBySharePrmid; anyone else reads through
                    // getVisibleListBySharePrmid, which also takes the viewer's hid. Both use the
                    // arguments 0, 10 and 1.
                    if (Integer.parseInt(fragment.shareList.get(commentAdapter.sharePos).get("userprimid").toString
                            ()) == Setting.userAccount.hid) {
                        shareCommentList = dbShareComment.getListBySharePrmid(Integer.parseInt
                                (fragment.shareList.get(commentAdapter.sharePos).get("primid").toString
                                        ()), 0, 10, 1);
                    } else {
                        shareCommentList = dbShareComment.getVisibleListBySharePrmid(Integer.parseInt
                                (fragment.shareList.get(commentAdapter.sharePos).get("primid").toString
                                        ()), Setting.userAccount.hid, 0, 10, 1);
                    }
                    if (!shareCommentList.isEmpty()) {
                        DBUserAccount dbUserAccount = new DBUserAccount(Setting.getDB(fragment.getActivity()));
                        for (ShareComment shareComment : shareCommentList) {
                            Map<String, String> shareCommentMap = new HashMap<>();
                            shareCommentMap.put("primid", String.valueOf(shareComment.primid));
                            shareCommentMap.put("userprimid", String.valueOf(shareComment.userprimid));
                            // Each author name is looked up in the local account table by
                            // userprimid, once per comment.
                            shareCommentMap.put("username", dbUserAccount.getInfoArrByPrimid(shareComment.userprimid).username);
                            shareCommentMap.put("content", shareComment.content);
                            shareComments.add(shareCommentMap);
                        }
                    }
                    // Replaces the whole "comments" entry, so removing the last visible comment
                    // leaves an empty list rather than the old one.
                    fragment.shareList.get(commentAdapter.sharePos).put("comments", shareComments);
                }
                // The server result is sent as what. A JSONException is reported as -100.
                fragment.deleteCommentHandler.obtainMessage(result).sendToTarget();
            } catch (JSONException e) {
                e.printStackTrace();
                fragment.deleteCommentHandler.obtainMessage(-100).sendToTarget();
            }
        } else {
            fragment.deleteCommentHandler.obtainMessage(-100).sendToTarget();
        }
    }
}
