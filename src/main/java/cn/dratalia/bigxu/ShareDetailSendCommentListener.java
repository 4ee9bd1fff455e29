/*
 * Sends the comment box text as a comment on the current share, with the reply target and the
 * stored location fields. Empty text only refocuses the box. The request runs on a background
 * thread. On a result of 1, the returned comment is saved locally if its data parses and has a
 * positive primid, and the share's comment count rises by one in memory and in the database. Each
 * path ends by sending a result code to commentHandler.
 */
package cn.dratalia.bigxu;

import android.view.View;

import cn.dratalia.base.SharePage;
import cn.dratalia.data.DBShare;
import cn.dratalia.data.DBShareComment;
import cn.dratalia.data.ShareComment;
import cn.dratalia.lib.Functions;
import cn.dratalia.setting.Setting;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

class ShareDetailSendCommentListener implements View.OnClickListener {
	final ShareDetailActivity.CommentFragment fragment;
	/**
	 * Copied from the box on each click and read by the worker thread.
	 */
	String content = "";

	ShareDetailSendCommentListener(ShareDetailActivity.CommentFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		content = fragment.contentEditText.getText().toString();
		if (content.equals("")) {
			fragment.contentEditText.requestFocus();
		} else {
			ShareDetailActivity.progressBar.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {
				@Override
				public void run() {
					SharePage sharePage = new SharePage();
					String result = sharePage.commentShare(ShareDetailActivity.id, content,
							fragment.atUserPrimid,
							ShareDetailActivity.share.userprimid,
							Setting.location.primid,
							Setting.location.latitude,
							Setting.location.longitude,
							Setting.location.provincename,
							Setting.location.cityname,
							Setting.location.districtname,
							Setting.placeLatitude, Setting.placeLongitude);
					// A non-JSON reply or a JSONException is reported as -100.
					if (Functions.isJson(result)) {
						JSONObject JSONObj = null;
						try {
							JSONTokener JsonParser = new JSONTokener(result);
							int res = 0;
							int primid = 0;
							JSONObj = (JSONObject) JsonParser.nextValue();
							res = JSONObj.getInt("result");
							if (res == 1) {
								// optString returns the default instead of throwing when data is
								// missing.
								String data = JSONObj.optString("data", "");
								if (Functions.isJson(data)) {
									Gson gson = new Gson();
									ShareComment shareComment = gson.fromJson(
											data, ShareComment.class);
									primid = shareComment.primid;
									// A primid of 0 or less means no usable comment came back, so
									// neither the table nor the counts change.
									if (primid > 0) {
										DBShareComment dbShareComment = new DBShareComment(
												Setting.getDB(fragment
														.getActivity()));
										dbShareComment
												.newShareComment(shareComment);
										ShareDetailActivity.share.commentnums++;
										DBShare dbShare = new DBShare(
												Setting.getDB(fragment
														.getActivity()));
										dbShare.updateCommentNumsByPrimid(ShareDetailActivity.id, 1);
									}
								}
								// Any result of 1 clears the reply target, even when nothing was
								// saved, so the next comment is not sent as a reply.
								fragment.atUserPrimid = 0;
							}
							fragment.commentHandler.obtainMessage(res)
									.sendToTarget();
						} catch (JSONException e) {
							e.printStackTrace();
							fragment.commentHandler.obtainMessage(-100).sendToTarget();
						}
					} else {
						fragment.commentHandler.obtainMessage(-100).sendToTarget();
					}
				}
			}).start();
		}
	}

}
