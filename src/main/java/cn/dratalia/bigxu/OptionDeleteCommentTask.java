/*
 * Server delete for a comment chosen from the author's option dialog. It reaches the fragment
 * through deleteListener.itemListener.adapter. It calls the server and parses the JSON reply. On
 * result 1 it removes the local row and lowers the comment count in memory and in the database by
 * one. The result code, or -100 when the reply is not JSON or fails to parse, is sent to
 * deleteCommentHandler, the same handler DeleteCommentTask uses.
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

class OptionDeleteCommentTask implements Runnable {
    final DeleteOptionListener deleteListener;
    private final int position;

    OptionDeleteCommentTask(DeleteOptionListener deleteoptionlistener, int commentPosition) {
        deleteListener = deleteoptionlistener;
        position = commentPosition;
    }

    public void run() {
        SecretPage secretpage = new SecretPage();
        // The position is fixed when the dialog opens, but the list entry is read only when this
        // thread runs.
        int commentPrimid = ((SecretDescriptionComment) deleteListener.itemListener.adapter.fragment.secretDescriptionComments.get(position)).primid;
        String response = secretpage.deleteComment(commentPrimid);
        if (Functions.isJson(response)) {
            try {
                JSONTokener JsonParser = new JSONTokener(response);
                JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
                int result = JSONObj.getInt("result");
                // Only result 1 changes local state. Other codes are passed through unchanged for
                // the handler to act on.
                if (result == 1) {
                    DBSecretDescriptionComment dbsecretdescriptioncomment = new DBSecretDescriptionComment(Setting.getDB(deleteListener.itemListener.adapter.fragment.getActivity()));
                    dbsecretdescriptioncomment.deleteByPrimid(((SecretDescriptionComment) deleteListener.itemListener.adapter.fragment.secretDescriptionComments.get(position)).primid);
                    // The static count is changed from this worker thread.
                    SecretDetailActivity.secretDescription.commentnums--;
                    DBSecretDescription dbsecretdescription = new DBSecretDescription(Setting.getDB(deleteListener.itemListener.adapter.fragment.getActivity()));
                    // The stored count moves by -1, matching the decrement above.
                    dbsecretdescription.updateCommentNumsByPrimid(SecretDetailActivity.id, -1);
                }
                // Sent on both success and failure, so the handler can act on every parsed
                // outcome.
                deleteListener.itemListener.adapter.fragment.deleteCommentHandler.obtainMessage(result).sendToTarget();
            } catch (JSONException jsonexception) {
                // A parse failure is reported like a non-JSON response.
                jsonexception.printStackTrace();
                deleteListener.itemListener.adapter.fragment.deleteCommentHandler.obtainMessage(-100).sendToTarget();
            }
        } else {
            deleteListener.itemListener.adapter.fragment.deleteCommentHandler.obtainMessage(-100).sendToTarget();
        }
    }
}
