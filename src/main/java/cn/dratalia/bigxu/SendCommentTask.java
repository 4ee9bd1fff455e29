/*
 * Posts the comment text on a background thread, together with the secret id, the stored location
 * and place coordinates, the reply target and the secret author's id. On result 1 it parses the
 * data field with Gson and saves the comment locally when its primid is positive. It then raises
 * the comment count in memory and in the database, and resets the reply target to 0. The result
 * code, or -100 when the reply is not JSON or fails to parse, goes to commentHandler.
 */
package cn.dratalia.bigxu;

import cn.dratalia.base.SecretPage;
import cn.dratalia.data.DBSecretDescription;
import cn.dratalia.data.DBSecretDescriptionComment;
import cn.dratalia.data.SecretDescriptionComment;
import cn.dratalia.lib.Functions;
import cn.dratalia.setting.Setting;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

class SendCommentTask implements Runnable {
    final SendCommentListener clickListener;

    SendCommentTask(SendCommentListener sendcommentlistener) {
        clickListener = sendcommentlistener;
    }

    public void run() {
        JSONObject JSONObj = null;
        try {
            SecretPage secretpage = new SecretPage();
            // The text comes from SendCommentListener.content, which was set on the UI thread
            // before this thread started.
            String response = secretpage.comment(SecretDetailActivity.id, Setting.location.primid,
                    Setting.location.latitude, Setting.location.longitude, Setting.location.radius,
                    Setting.location.provincename, Setting.location.cityname, Setting.location.districtname,
                    Setting.placeLatitude, Setting.placeLongitude, clickListener.content,
                    clickListener.fragment.atUserPrimid, SecretDetailActivity.secretDescription.userprimid);
            if (Functions.isJson(response)) {
                try {
                    JSONObj = (JSONObject) (new JSONTokener(response)).nextValue();
                    int result = JSONObj.getInt("result");
                    if (result == 1) {
                        Gson gson = new Gson();
                        String dataString = JSONObj.optString("data", "");
                        // The local save and the count increase happen only when data holds JSON.
                        if (Functions.isJson(dataString)) {
                            SecretDescriptionComment secretdescriptioncomment = (SecretDescriptionComment) gson.fromJson(dataString, SecretDescriptionComment.class);
                            // The count below is raised whenever data is JSON, even when primid is
                            // not positive and nothing is stored.
                            if (secretdescriptioncomment.primid > 0) {
                                DBSecretDescriptionComment dbsecretdescriptioncomment = new DBSecretDescriptionComment(Setting.getDB(clickListener.fragment.getActivity()));
                                dbsecretdescriptioncomment.newComment(secretdescriptioncomment);
                            }
                            SecretDetailActivity.secretDescription.commentnums++;
                            DBSecretDescription dbsecretdescription = new DBSecretDescription(Setting.getDB(clickListener.fragment.getActivity()));
                            dbsecretdescription.updateCommentNumsByPrimid(SecretDetailActivity.id, 1);
                        }
                        // The reply target is cleared only on result 1, so a failed send keeps it.
                        clickListener.fragment.atUserPrimid = 0;
                    }
                    clickListener.fragment.commentHandler.obtainMessage(result).sendToTarget();
                } catch (JSONException jsonexception) {
                    // A parse failure is reported like a response that is not JSON.
                    jsonexception.printStackTrace();
                    clickListener.fragment.commentHandler.obtainMessage(-100).sendToTarget();
                }
            } else {
                clickListener.fragment.commentHandler.obtainMessage(-100).sendToTarget();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
