package cn.dratalia.bigxu;

import cn.dratalia.base.SecretPage;
import cn.dratalia.data.DBSecretDescriptionComment;
import cn.dratalia.lib.Functions;
import cn.dratalia.setting.Setting;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Deletes the user's own comment on a worker thread. The outcome reaches the UI only through
 * deleteCommentHandler.
 */
class SecretPlaceDeleteOwnCommentRunnable implements Runnable {

	final SecretPlaceCommentClickListener listener;
	private final int position;

	SecretPlaceDeleteOwnCommentRunnable(SecretPlaceCommentClickListener s, int i) {
		listener = s;
		position = i;
	}

	public void run() {
		// primid is stored as text in the map. A non-numeric value throws NumberFormatException
		// before any request is sent.
		String result = new SecretPage().deleteComment(Integer.parseInt(((Map) listener.commentAdapter.secretDescriptionComments.get(position)).get("primid").toString()));
		if (Functions.isJson(result)) {
			JSONTokener JsonParser = new JSONTokener(result);
			JSONObject json;
			try {
				json = (JSONObject) JsonParser.nextValue();
				int resultcode = json.getInt("result");
				// The local row is removed only on result 1. It is looked up again by position, so
				// the list must not change meanwhile.
				if (resultcode == 1) {
					DBSecretDescriptionComment db_secretdescriptioncomment = new DBSecretDescriptionComment(Setting.getDB(listener.commentAdapter.adapter.fragment.getActivity()));
					db_secretdescriptioncomment.deleteByPrimid(Integer.parseInt(((Map) listener.commentAdapter.secretDescriptionComments.get(position)).get("primid").toString()));
				}
				// Every parsed code goes to the handler, failures included. A JSONException, such
				// as a missing "result", prints the trace and is reported like a non-JSON reply.
				listener.commentAdapter.adapter.fragment.deleteCommentHandler.obtainMessage(resultcode).sendToTarget();
			} catch (JSONException e) {
				e.printStackTrace();
				listener.commentAdapter.adapter.fragment.deleteCommentHandler.obtainMessage(-100).sendToTarget();
			}
		} else {
			// -100 marks a reply that is not JSON.
			listener.commentAdapter.adapter.fragment.deleteCommentHandler.obtainMessage(-100).sendToTarget();
		}
	}
}
