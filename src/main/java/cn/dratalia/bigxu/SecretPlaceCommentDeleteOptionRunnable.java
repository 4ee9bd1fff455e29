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
 * Worker for the dialog's delete option. It calls the server, removes the local row on success and
 * reports to deleteCommentHandler.
 */
class SecretPlaceCommentDeleteOptionRunnable implements Runnable {

	final SecretPlaceCommentDeleteOptionClickListener clickListener;
	private final int position;

	SecretPlaceCommentDeleteOptionRunnable(SecretPlaceCommentDeleteOptionClickListener s, int i) {
		clickListener = s;
		position = i;
	}

	public void run() {
		// primid comes from the comment map as text and is parsed. A non-numeric value throws
		// NumberFormatException.
		String result = new SecretPage().deleteComment(Integer.parseInt(((Map) clickListener.listener.commentAdapter.secretDescriptionComments.get(position)).get("primid").toString()));
		if (Functions.isJson(result)) {
			JSONTokener JsonParser = new JSONTokener(result);
			JSONObject json;
			try {
				json = (JSONObject) JsonParser.nextValue();
				int resultcode = json.getInt("result");
				// Only code 1 deletes the local copy. primid is read again by position, so the
				// comment list must be unchanged until here.
				if (resultcode == 1) {
					DBSecretDescriptionComment db_secretdescriptioncomment = new DBSecretDescriptionComment(Setting.getDB(clickListener.listener.commentAdapter.adapter.fragment.getActivity()));
					db_secretdescriptioncomment.deleteByPrimid(Integer.parseInt(((Map) clickListener.listener.commentAdapter.secretDescriptionComments.get(position)).get("primid").toString()));
				}
				// The raw result code is forwarded whatever it is. If parsing throws
				// JSONException, -100 is sent instead.
				clickListener.listener.commentAdapter.adapter.fragment.deleteCommentHandler.obtainMessage(resultcode).sendToTarget();
			} catch (JSONException e) {
				e.printStackTrace();
				clickListener.listener.commentAdapter.adapter.fragment.deleteCommentHandler.obtainMessage(-100).sendToTarget();
			}
		} else {
			// -100 tells the handler the reply was not JSON.
			clickListener.listener.commentAdapter.adapter.fragment.deleteCommentHandler.obtainMessage(-100).sendToTarget();
		}
	}
}
