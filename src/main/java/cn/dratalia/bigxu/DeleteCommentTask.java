/*
 * Deletes one comment on a background thread, started by CommentItemClickListener on the second
 * tap. It calls the server and parses the JSON reply. On result 1 it removes the comment from the
 * local database and lowers the secret's comment count both in memory and in the database. The
 * server's result code, or -100 when the reply is not JSON or fails to parse, is sent to
 * deleteCommentHandler.
 */
package cn.dratalia.bigxu;

import cn.dratalia.base.SecretPage;
import cn.dratalia.data.DBSecretDescription;
import cn.dratalia.data.DBSecretDescriptionComment;
import cn.dratalia.data.SecretDescriptionComment;
import cn.dratalia.lib.Functions;
import cn.dratalia.setting.Setting;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

class DeleteCommentTask implements Runnable {
    final CommentItemClickListener itemListener;
    private final int position;

    DeleteCommentTask(CommentItemClickListener commentitemclicklistener, int commentPosition) {
        itemListener = commentitemclicklistener;
        position = commentPosition;
    }

    public void run() {
        SecretPage secretpage = new SecretPage();
        // The comment is read by position when the thread runs, not when the tap happened.
        int commentPrimid = ((SecretDescriptionComment) itemListener.adapter.fragment.secretDescriptionComments.get(position)).primid;
        String response = secretpage.deleteComment(commentPrimid);
        if (Functions.isJson(response)) {
            try {
                JSONTokener JsonParser = new JSONTokener(response);
                JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
                int result = JSONObj.getInt("result");
                // Local changes happen only on result 1. Any other code goes to the handler
                // unchanged.
                if (result == 1) {
                    DBSecretDescriptionComment dbsecretdescriptioncomment = new DBSecretDescriptionComment(Setting.getDB(itemListener.adapter.fragment.getActivity()));
                    dbsecretdescriptioncomment.deleteByPrimid(((SecretDescriptionComment) itemListener.adapter.fragment.secretDescriptionComments.get(position)).primid);
                    // commentnums is a shared static field and is changed here from the worker
                    // thread.
                    SecretDetailActivity.secretDescription.commentnums--;
                    DBSecretDescription dbsecretdescription = new DBSecretDescription(Setting.getDB(itemListener.adapter.fragment.getActivity()));
                    // A delta of -1 keeps the stored count in step with the in-memory decrement
                    // above.
                    dbsecretdescription.updateCommentNumsByPrimid(SecretDetailActivity.id, -1);
                }
                itemListener.adapter.fragment.deleteCommentHandler.obtainMessage(result).sendToTarget();
            } catch (JSONException jsonexception) {
                // A parse failure is reported like a non-JSON response.
                jsonexception.printStackTrace();
                itemListener.adapter.fragment.deleteCommentHandler.obtainMessage(-100).sendToTarget();
            }
        } else {
            itemListener.adapter.fragment.deleteCommentHandler.obtainMessage(-100).sendToTarget();
        }
    }
}
