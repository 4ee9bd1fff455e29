/*
 * Sends one comment to the server on a background thread and mirrors the reply into the local
 * database. It takes the selected item from the fragment's secretDescriptions at pos, the location
 * from SecretActivity, and the text from the click listener. On result 1 it stores the returned
 * comment, bumps and saves the item's comment count, and replaces the cached user record. Every
 * path ends with one message to commentHandler: the server's result code, or -100 when the reply
 * is not JSON or fails to parse.
 */
package cn.dratalia.bigxu;

import cn.dratalia.base.SecretPage;
import cn.dratalia.data.DBSecretDescription;
import cn.dratalia.data.DBSecretDescriptionComment;
import cn.dratalia.data.DBSecretDescriptionUser;
import cn.dratalia.data.SecretDescriptionComment;
import cn.dratalia.data.SecretDescriptionUser;
import cn.dratalia.lib.Functions;
import cn.dratalia.setting.Setting;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

class CommentSendRunnable implements Runnable {

	final CommentSendClickListener clickListener;

	CommentSendRunnable(CommentSendClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void run() {
		SecretPage secretPage = new SecretPage();
		String JSONObjStr = "";
		JSONObject JSONObj = null;
		int result = 0;
		Gson gson;
		String dataStr;
		// 提交服务器
		JSONObjStr = secretPage.comment(
				clickListener.placeFragment.secretDescriptions
						.get(clickListener.placeFragment.pos).primid,
				SecretActivity.location.primid,
				SecretActivity.location.latitude,
				SecretActivity.location.longitude,
				SecretActivity.location.radius,
				SecretActivity.location.provincename,
				SecretActivity.location.cityname,
				SecretActivity.location.districtname, Setting.placeLatitude,
				Setting.placeLongitude, clickListener.content,
				clickListener.placeFragment.atUserPrimid,
				clickListener.placeFragment.secretDescriptions
						.get(clickListener.placeFragment.pos).userprimid);

		if (Functions.isJson(JSONObjStr)) {
			try {
				JSONObj = (JSONObject) new JSONTokener(JSONObjStr).nextValue();
				// getInt throws if "result" is missing. That lands in the catch, which sends -100.
				result = JSONObj.getInt("result");
				// Only result 1 touches the database; any other code goes to the handler
				// unchanged.
				if (result == 1) {
					gson = new Gson();
					dataStr = JSONObj.optString("data", "");

					// If data is not JSON, neither the comment nor the incremented count is saved.
					if (Functions.isJson(dataStr)) {

						SecretDescriptionComment secretDescriptionComment = gson
								.fromJson(dataStr,
										SecretDescriptionComment.class);
						// The comment row is written only for a positive primid, but the count
						// below still rises once data parses as JSON.
						if (secretDescriptionComment.primid > 0) {
							DBSecretDescriptionComment dbSecretDescriptionComment = new DBSecretDescriptionComment(
									Setting.getDB(clickListener.placeFragment
											.getActivity()));
							dbSecretDescriptionComment
									.newComment(secretDescriptionComment);
						}
						// This increments the in-memory item shared with the list before saving it
						// with updateInfo, so the list shows the new count without a reload.
						clickListener.placeFragment.secretDescriptions
								.get(clickListener.placeFragment.pos).commentnums++;
						DBSecretDescription dbSecretDescription = new DBSecretDescription(
								Setting.getDB(clickListener.placeFragment
										.getActivity()));
						dbSecretDescription
								.updateInfo(clickListener.placeFragment.secretDescriptions
										.get(clickListener.placeFragment.pos));
					}
					// The user block is handled independently of data, and gson was set above
					// inside the same result 1 branch.
					dataStr = JSONObj.optString("user", "");
					if (Functions.isJson(dataStr)) {
						SecretDescriptionUser secretDescriptionUser = gson
								.fromJson(dataStr, SecretDescriptionUser.class);
						if (secretDescriptionUser.primid > 0) {
							DBSecretDescriptionUser dbSecretDescriptionUser = new DBSecretDescriptionUser(
									Setting.getDB(clickListener.placeFragment
											.getActivity()));
							// Delete then insert replaces any cached user with the same primid
							// instead of adding a duplicate.
							dbSecretDescriptionUser
									.deleteByPrimid(secretDescriptionUser.primid);
							dbSecretDescriptionUser
									.newSecretDescriptionUser(secretDescriptionUser);
						}
					}
				}
				// The handler receives the result code as the message's what.
				clickListener.placeFragment.commentHandler.obtainMessage(result)
						.sendToTarget();
			} catch (JSONException e) {
				e.printStackTrace();
				clickListener.placeFragment.commentHandler.obtainMessage(-100).sendToTarget();
			}
		} else {
			clickListener.placeFragment.commentHandler.obtainMessage(-100)
					.sendToTarget();
		}
	}

}
