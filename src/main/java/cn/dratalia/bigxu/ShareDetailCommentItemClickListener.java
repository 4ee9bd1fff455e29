/*
 * Handles a tap on a comment, choosing what to do by who wrote it and who owns the share. The
 * user's own comment is deleted on a second tap at the same position within 2000 ms; the first tap
 * only toasts and vibrates. On the user's own share, another user's comment opens a dialog
 * offering delete, which has its own two-tap check, or reply. Any other comment becomes the reply
 * target. Deletes run on a background thread and send the server's result, or -100, to
 * deleteHandler.
 */
package cn.dratalia.bigxu;

import android.app.Dialog;
import android.app.Service;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import cn.dratalia.base.SharePage;
import cn.dratalia.data.DBShare;
import cn.dratalia.data.DBShareComment;
import cn.dratalia.lib.Functions;
import cn.dratalia.setting.Setting;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Map;

class ShareDetailCommentItemClickListener implements View.OnClickListener {
	final ShareDetailActivity.CommentFragment.CommentAdapter adapter;
	private final int position;

	ShareDetailCommentItemClickListener(ShareDetailActivity.CommentFragment.CommentAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	/**
	 * Holds the dialog built on the latest owner tap; the dialog's buttons dismiss whichever
	 * dialog is stored here.
	 */
	private Dialog dialog = null;
	private long lastClickTime = 0;
	/**
	 * With lastClickTime, records the first tap of the two-tap delete; -1 means no tap is pending.
	 */
	private int lastClickPos = -1;
	private TextView deleteTextView = null;
	TextView replyTextView = null;

	@Override
	public void onClick(View v) {
		// Compares the author's userprimid with the signed-in account's hid to tell whether the
		// user wrote this comment.
		if (adapter.fragment.commentList.get(position).userprimid == Setting.userAccount.hid) { //如果是自己的评论
			if (System.currentTimeMillis() - lastClickTime <= 2000
					&& lastClickPos == position) {
				// Reset so that a third tap starts the confirmation over instead of deleting
				// again.
				lastClickPos = -1;
				//删除
				new Thread(new Runnable() {
					@Override
					public void run() {
						SharePage sharePage = new SharePage();
						// This is a network call, so it runs off the UI thread.
						String result = sharePage
								.deleteShareComment(adapter.fragment.commentList
										.get(position).primid);
						if (Functions.isJson(result)) {
							JSONTokener JsonParser = new JSONTokener(result);
							JSONObject JSONObj;

							try {
								JSONObj = (JSONObject) JsonParser.nextValue();
								int r = JSONObj.getInt("result");
								// Only a result of 1 changes local data. The comment row is
								// removed, and the share's comment count drops by one in the
								// database and in the in-memory share, so the two stay equal.
								if (r == 1) {
									DBShareComment dbShareComment = new DBShareComment(
											Setting.getDB(adapter.fragment
													.getActivity()));
									dbShareComment
											.deleteByPrimid(adapter.fragment.commentList
													.get(position).primid);
									DBShare dbShare = new DBShare(Setting
											.getDB(adapter.fragment
													.getActivity()));
									dbShare.updateCommentNumsByPrimid(ShareDetailActivity.id, -1);
									ShareDetailActivity.share.commentnums--;
								}
								// Every parsed result, success or not, is passed on as the
								// message's what.
								adapter.fragment.deleteHandler.obtainMessage(r)
										.sendToTarget();
							} catch (JSONException e) {
								e.printStackTrace();
								adapter.fragment.deleteHandler.obtainMessage(-100).sendToTarget();
							}
						} else {
							adapter.fragment.deleteHandler.obtainMessage(-100)
									.sendToTarget();
						}
					}
				}).start();
			} else {
				// 1 is the value of Toast.LENGTH_LONG.
				Toast.makeText(adapter.fragment.getActivity(), "再按一次删除该评论",
						1).show();
				Vibrator vibrator = (Vibrator) adapter.fragment.getActivity()
						.getSystemService(Service.VIBRATOR_SERVICE);
				vibrator.vibrate(100);
				// Arms the delete for this position. Example: a first tap at time t and a second
				// at t+1500 deletes; a second tap at t+2500 re-arms instead.
				lastClickPos = position;
				lastClickTime = System.currentTimeMillis();
			}
		} else if (ShareDetailActivity.share.userprimid == Setting.userAccount.hid && 
				adapter.fragment.commentList.get(position).userprimid != Setting.userAccount.hid) {
			//自己发的微享，别人的评论
			dialog = new Dialog(adapter.fragment.getActivity());
			// requestWindowFeature must run before setContentView, so the title bar is removed
			// first.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View layout = LayoutInflater.from(adapter.fragment.getActivity())
					.inflate(R.layout.layer_share_comment_option, null);
			dialog.setContentView(layout);
			dialog.show();
			deleteTextView = (TextView) layout
					.findViewById(R.id.sharecommentoption_layer_delete);
			replyTextView = (TextView) layout
					.findViewById(R.id.sharecommentoption_layer_reply);
			deleteTextView.setOnClickListener(new View.OnClickListener() { //删除自己微享下别人的评论

						// This separate timestamp makes the dialog's delete button need its own
						// second click within 2000 ms, with no position check; the dialog closes
						// when the delete starts.
						private long lastClickTime = 0;

						@Override
						public void onClick(View v) {
							if (System.currentTimeMillis() - lastClickTime <= 2000) {
								new Thread(new Runnable() {

									@Override
									public void run() {
										SharePage sharePage = new SharePage();
										String result = sharePage
												.deleteShareComment(adapter.fragment.commentList
														.get(position).primid);
										if (Functions.isJson(result)) {
											JSONTokener JsonParser = new JSONTokener(
													result);
											JSONObject JSONObj;

											try {
												JSONObj = (JSONObject) JsonParser
														.nextValue();
												int r = JSONObj.getInt("result");
												// The same local cleanup as the author's own delete:
												// the row is removed and both counts drop by one.
												if (r == 1) {
													DBShareComment dbShareComment = new DBShareComment(
															Setting.getDB(adapter.fragment
																	.getActivity()));
													dbShareComment
															.deleteByPrimid(adapter.fragment.commentList
																	.get(position).primid);
													DBShare dbShare = new DBShare(
															Setting.getDB(adapter.fragment
																	.getActivity()));
													dbShare.updateCommentNumsByPrimid(
															ShareDetailActivity.id, -1);
													ShareDetailActivity.share.commentnums--;
												}
												adapter.fragment.deleteHandler.obtainMessage(r)
														.sendToTarget();
											} catch (JSONException e) {
												e.printStackTrace();
												adapter.fragment.deleteHandler.obtainMessage(-100).sendToTarget();
											}
										} else {
											adapter.fragment.deleteHandler
													.obtainMessage(-100)
													.sendToTarget();
										}
									}
								}).start();
								// Closes the dialog as soon as the delete starts; the outcome
								// arrives later through deleteHandler.
								dialog.dismiss();
							} else {
								Toast.makeText(adapter.fragment.getActivity(),
										"再按一次删除该评论", 1).show();
								Vibrator vibrator = (Vibrator) adapter.fragment
										.getActivity().getSystemService(
												Service.VIBRATOR_SERVICE);
								vibrator.vibrate(100);
								lastClickTime = System.currentTimeMillis();
							}
						}
					});
			// Reply sets the reply target and hint, clears the text box and closes the dialog; the
			// name comes from userList at the same position, so it must line up with commentList.
			replyTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					adapter.fragment.atUserPrimid = adapter.fragment.commentList
							.get(position).userprimid;
					adapter.fragment.contentEditText
							.setHint("回复 : "
									+ ((String) ((Map) adapter.fragment.userList
											.get(position))
											.get("name")).toString());
					adapter.fragment.contentEditText.setText("");
					dialog.dismiss();
				}
			});
		} else { //回复该评论
			// Later sends use atUserPrimid as the reply target. The hint's name comes from
			// userList at the same position, and the box is cleared for the reply.
			adapter.fragment.atUserPrimid = adapter.fragment.commentList.get(position).userprimid;
			adapter.fragment.contentEditText.setHint("回复 : "
					+ ((String) ((Map) adapter.fragment.userList.get(position))
							.get("name")).toString());
			adapter.fragment.contentEditText.setText("");
		}
	}
}
