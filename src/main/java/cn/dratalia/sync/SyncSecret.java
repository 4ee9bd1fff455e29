/*
 * Pulls dialogs, secrets, comments and the user records around them from the server through
 * SecretPage, and mirrors them into local tables opened from Setting.getDB. Every public sync
 * method starts its own thread and fetches one response string. If that string is JSON with result
 * 1, the method re-parses the nested sections with Gson and, for most sections, writes each record
 * by deleting its row and inserting it again, often only when its status is 1. Each method then
 * reports on the worker thread to its own single callback slot, with the server's result or -100
 * on a failure path. syncDialog and the two secret-list syncs share one class-wide lock; the other
 * methods run without it.
 */
package cn.dratalia.sync;

import android.content.Context;

import cn.dratalia.base.SecretPage;
import cn.dratalia.data.DBSecretDescription;
import cn.dratalia.data.DBSecretDescriptionComment;
import cn.dratalia.data.DBSecretDescriptionUser;
import cn.dratalia.data.DBSecretDialog;
import cn.dratalia.data.DBSecretPhoto;
import cn.dratalia.data.DBSecretUserInfo;
import cn.dratalia.data.DBUserAccount;
import cn.dratalia.data.DBUserAvatar;
import cn.dratalia.data.DBUserInfo;
import cn.dratalia.data.SecretDescription;
import cn.dratalia.data.SecretDescriptionComment;
import cn.dratalia.data.SecretDescriptionUser;
import cn.dratalia.data.SecretDialog;
import cn.dratalia.data.SecretPhoto;
import cn.dratalia.data.SecretUserInfo;
import cn.dratalia.data.UserAccount;
import cn.dratalia.data.UserAvatar;
import cn.dratalia.data.UserInfo;
import cn.dratalia.lib.Functions;
import cn.dratalia.setting.Setting;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SyncSecret {

	/**
	 * Only syncDialog hands these two values to SecretPage.setHttpTimeOut. No other method here
	 * calls setHttpTimeOut, so changing them affects only the dialog-list request.
	 */
	private int httpConnectTimeOut = 30000;
	private int httpResponseTimeOut = 30000;

	/**
	 * syncDialog's worker reads both fields when it reaches setHttpTimeOut, not when syncDialog is
	 * called. A call made after starting a sync can therefore still change that sync's timeouts,
	 * as long as the worker has not reached that point yet.
	 */
	public void initHttpTimeOut(int connectTimeOut, int responseTimeOut) {
		this.httpConnectTimeOut = connectTimeOut;
		this.httpResponseTimeOut = responseTimeOut;
	}

	public SyncSecret() {
	}

	/* 更新私信 */
	public interface UpdateDialogCallBack {
		/**
		 * Called on the worker thread, not the caller's. result is the server's result field, or
		 * -100 when the response was not JSON. secretDialog is a freshly constructed SecretDialog
		 * unless result was 1 and data parsed.
		 */
		void onUpdateDialogCallBack(int result, SecretDialog secretDialog);
	}

	/**
	 * Holds one listener per operation: setting it again replaces the old one, and null means no
	 * report. As with every slot below, the field is read when a worker finishes, so a listener
	 * swapped in while a request is running is the one that hears about it. Two overlapping calls
	 * report to the same listener, and only the delete slot hands back an id to tell them apart.
	 */
	private UpdateDialogCallBack updateDialogCallBack = null;

	public void setOnUpdateDialogCallBack(UpdateDialogCallBack callBack) {
		updateDialogCallBack = callBack;
	}

	public void onUpdateDialogCallBack(int result, SecretDialog secretDialog) {
	}

	/**
	 * Fetches dialog id from the server and refreshes its local row. The row is removed whenever
	 * the parsed dialog has a positive primid, and stored again only if its status is 1, so a
	 * dialog reported with another status disappears locally.
	 */
	public void updateDialog(final int id, final Context mContext) {
		// The whole round trip runs off the calling thread, including the database writes and the
		// callback. A listener that touches views must post back to the UI thread itself.
		new Thread(new Runnable() {
			@Override
			public void run() {
				SecretPage secretPage = new SecretPage();
				String resultStr = secretPage.updateDialog(id);
				SecretDialog secretDialog = new SecretDialog();

				// A response that Functions.isJson rejects goes straight to the -100 report below,
				// whatever the reason, and never touches the database.
				if (Functions.isJson(resultStr)) {
					try {
						JSONTokener JsonParser = new JSONTokener(resultStr);
						JSONObject JSONObj = (JSONObject) JsonParser
								.nextValue();

						// getInt throws JSONException when result is absent or cannot be read as
						// an int. That exception lands in the catch below, which only prints, so
						// the listener hears nothing for such a response.
						int result = JSONObj.getInt("result");

						if (result == 1) {
							// optString returns a nested object as its JSON text, which Gson then
							// parses again into a SecretDialog.
							String dataString = JSONObj
									.optString("data", "");
							if (Functions.isJson(dataString)) {
								Gson gson = new Gson();
								secretDialog = gson.fromJson(
										dataString,
										SecretDialog.class);
								// Only a dialog with a positive primid touches the table. A dialog
								// whose data carried no usable id is still handed to the listener.
								if (secretDialog.primid > 0) {
									DBSecretDialog dbSecretDialog = new DBSecretDialog(Setting.getDB(mContext));
									// The delete runs before the insert so that the insert
									// replaces the row for this primid rather than sitting beside
									// an older copy.
									dbSecretDialog
											.deleteByPrimid(secretDialog.primid);
									
									// Only a status of 1 stores the fresh copy; any other status
									// leaves the dialog deleted locally. Example: primid 12
									// arrives with status 0, so its row is removed and nothing is
									// reinserted.
									if(secretDialog.status==1)
										dbSecretDialog
										.newSecretDialog(secretDialog);
								}
							}
						}

						// Reached for every parsed result, including non-1 codes from the server,
						// which arrive with the blank dialog.
						if (updateDialogCallBack != null) {
							updateDialogCallBack.onUpdateDialogCallBack(result,
									secretDialog);
						}

					} catch (JSONException e) {
						// Only prints: the listener gets no call on this path, so a caller waiting
						// for the callback cannot count on one arriving.
						e.printStackTrace();
					}
				} else {
					// -100 marks a response that is not JSON. The dialog passed here is the blank
					// one built above.
					if (updateDialogCallBack != null) {
						updateDialogCallBack.onUpdateDialogCallBack(-100,
								secretDialog);
					}
				}

			}
		}).start();

	}
	
	
	
	
	
	/* 通过秘密新建私信 */
	public interface NewDialogBySecretDescriptionCallBack {
		/**
		 * Follows the same contract as the update callback: it runs on the worker thread and gets
		 * the server's result or -100, with a blank dialog unless data parsed.
		 */
		void onNewDialogBySecretDescriptionCallBack(int result, SecretDialog secretDialog);
	}

	private NewDialogBySecretDescriptionCallBack newDialogBySecretDescriptionCallBack = null;

	public void setOnNewDialogBySecretDescriptionCallBack(NewDialogBySecretDescriptionCallBack callBack) {
		newDialogBySecretDescriptionCallBack = callBack;
	}

	public void onNewDialogBySecretDescriptionCallBack(int result, SecretDialog secretDialog) {
	}

	/**
	 * Asks the server to open a dialog tied to secret id with the given chatid and hid, then
	 * stores the dialog it returns. Unlike updateDialog, the row is reinserted whatever its
	 * status, so any returned dialog with a positive primid ends up in the table.
	 */
	public void newDialogBySecretDescription(final int id, final int chatid, final int hid, final Context mContext) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				SecretPage secretPage = new SecretPage();
				String resultStr = secretPage.newDialogBySecretDescrition(id,chatid,hid);
				SecretDialog secretDialog = new SecretDialog();

				if (Functions.isJson(resultStr)) {
					try {
						JSONTokener JsonParser = new JSONTokener(resultStr);
						JSONObject JSONObj = (JSONObject) JsonParser
								.nextValue();

						int result = JSONObj.getInt("result");

						if (result == 1) {
							String dataString = JSONObj
									.optString("data", "");
							if (Functions.isJson(dataString)) {
								Gson gson = new Gson();
								secretDialog = gson.fromJson(
										dataString,
										SecretDialog.class);
								if (secretDialog.primid > 0) {
									DBSecretDialog dbSecretDialog = new DBSecretDialog(Setting.getDB(mContext));
									dbSecretDialog
											.deleteByPrimid(secretDialog.primid);
									// No status test here: the row is written back even when
									// status is not 1.
									dbSecretDialog
											.newSecretDialog(secretDialog);
								}
							}
						}

						// Also called for non-1 results. A JSONException is printed in the catch
						// below and produces no callback.
						if (newDialogBySecretDescriptionCallBack != null) {
							newDialogBySecretDescriptionCallBack.onNewDialogBySecretDescriptionCallBack(result,
									secretDialog);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					if (newDialogBySecretDescriptionCallBack != null) {
						newDialogBySecretDescriptionCallBack.onNewDialogBySecretDescriptionCallBack(-100, secretDialog);
					}
				}

			}
		}).start();

	}
	
	
	
	/* 通过秘密更新/同步私信 */
	public interface SyncDialogBySecretDescriptionCallBack {
		void onSyncDialogBySecretDescriptionCallBack(int result, SecretDialog secretDialog);
	}

	private SyncDialogBySecretDescriptionCallBack syncDialogBySecretDescriptionCallBack = null;

	public void setOnSyncDialogBySecretDescriptionCallBack(SyncDialogBySecretDescriptionCallBack callBack) {
		syncDialogBySecretDescriptionCallBack = callBack;
	}

	public void onSyncDialogBySecretDescriptionCallBack(int result, SecretDialog secretDialog) {
	}

	/**
	 * Fetches the dialog for secret id and chatid and refreshes it locally as updateDialog does,
	 * but without the primid > 0 guard. A parsed dialog with primid 0 therefore still runs
	 * deleteByPrimid(0).
	 */
	public void SyncDialogBySecretDescription(final int id, final int chatid, final Context mContext) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				SecretPage secretPage = new SecretPage();
				String resultStr = secretPage.getDialogInfoBySecretDescription(id,chatid);
				SecretDialog secretDialog = new SecretDialog();

				if (Functions.isJson(resultStr)) {
					try {
						JSONTokener JsonParser = new JSONTokener(resultStr);
						JSONObject JSONObj = (JSONObject) JsonParser
								.nextValue();

						int result = JSONObj.getInt("result");

						if (result == 1) {
							String dataString = JSONObj
									.optString("data", "");
							if (Functions.isJson(dataString)) {
								Gson gson = new Gson();
								secretDialog = gson.fromJson(
										dataString,
										SecretDialog.class);
								
								DBSecretDialog dbSecretDialog = new DBSecretDialog(Setting.getDB(mContext));
								dbSecretDialog
										.deleteByPrimid(secretDialog.primid);
								// A status of 1 keeps the row; anything else leaves it deleted, as
								// in updateDialog.
								if(secretDialog.status==1)
									dbSecretDialog
											.newSecretDialog(secretDialog);
							}
						}

						// Reports like the other dialog calls: the server's result plus the
						// dialog, which stays blank when data was absent or rejected by isJson.
						if (syncDialogBySecretDescriptionCallBack != null) {
							syncDialogBySecretDescriptionCallBack.onSyncDialogBySecretDescriptionCallBack(result,
									secretDialog);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					if (syncDialogBySecretDescriptionCallBack != null) {
						syncDialogBySecretDescriptionCallBack.onSyncDialogBySecretDescriptionCallBack(-100, secretDialog);
					}
				}

			}
		}).start();

	}

	/* 获取调戏该秘密的用户信息 */
	public interface SyncSecretDescriptionUserListBySecretPrimidCallBack {
		/**
		 * result is the server's code, or -100 for a response that is not JSON or fails to parse.
		 * The list holds every parsed entry, including those whose status was not 1 and which were
		 * removed locally rather than stored.
		 */
		void onSyncSecretDescriptionUserListBySecretPrimidCallBack(int result,
				List<SecretDescriptionUser> secretDescriptionUsers);
	}

	private SyncSecretDescriptionUserListBySecretPrimidCallBack syncSecretDescriptionUserListBySecretPrimidCallBack = null;

	public void setOnSyncSecretDescriptionUserListBySecretPrimidCallBack(
			SyncSecretDescriptionUserListBySecretPrimidCallBack callBack) {
		syncSecretDescriptionUserListBySecretPrimidCallBack = callBack;
	}

	public void onSyncSecretDescriptionUserListBySecretPrimidCallBack(
			int result, List<SecretDescriptionUser> secretDescriptionUsers) {
	}

	/**
	 * Loads one page (begin, offset) of the users attached to secret secretPrimid for hid, and
	 * mirrors both those entries and the secretuserinfo records that come with them. Unlike the
	 * dialog calls, a JSONException here still reaches the listener, as -100.
	 */
	public void syncSecretDescriptionUserListBySecretPrimid(
			final int secretPrimid, final int hid, final int begin, final int offset, final Context mContext) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				SecretPage secretPage = new SecretPage();
				String resultStr = secretPage.getSecretDescriptionUserListBySecretPrimid(secretPrimid, hid, begin, offset);
				List<SecretDescriptionUser> secretDescriptionUsers = new ArrayList<SecretDescriptionUser>();

				if (Functions.isJson(resultStr)) {
					try {
						JSONTokener JsonParser = new JSONTokener(resultStr);
						JSONObject JSONObj = (JSONObject) JsonParser
								.nextValue();

						int result = JSONObj.getInt("result");

						if (result == 1) {

							Gson gson = new Gson();

							String secretDescriptionUserInfoString = JSONObj
									.optString("data", "");
							// The length > 5 test skips an absent key (the empty fallback) and
							// short payloads. "[]" has length 2 and "[{}]" has length 4, so both
							// are skipped; anything longer goes to Gson as a JSON array.
							if (secretDescriptionUserInfoString.length() > 5) {
								secretDescriptionUsers = gson
										.fromJson(
												secretDescriptionUserInfoString,
												new TypeToken<List<SecretDescriptionUser>>() {
												}
														.getType());

								DBSecretDescriptionUser dbSecretDescriptionUser = new DBSecretDescriptionUser(
										Setting.getDB(mContext));
								// Each entry is keyed by primid: it is deleted, then reinserted
								// only when its status is 1, so an entry with any other status
								// works as a removal.
								for (SecretDescriptionUser secretDescriptionUser : secretDescriptionUsers) {
									dbSecretDescriptionUser
											.deleteByPrimid(secretDescriptionUser.primid);
									if (secretDescriptionUser.status == 1)
										dbSecretDescriptionUser
												.newSecretDescriptionUser(secretDescriptionUser);
								}
							}
							
							// The secretuserinfo section is read on its own, whether or not the
							// data section was long enough. Its rows are replaced by userprimid
							// rather than by primid.
							String secretUserInfoString = JSONObj.optString(
									"secretuserinfo", "");
							if (secretUserInfoString.length() > 5) {
								List<SecretUserInfo> secretUserInfos = gson
										.fromJson(
												secretUserInfoString,
												new TypeToken<List<SecretUserInfo>>() {
												}

														.getType());
								if (!secretUserInfos.isEmpty()) {
									DBSecretUserInfo dbSecretUserInfo = new DBSecretUserInfo(
											Setting.getDB(mContext));
									for (SecretUserInfo secretUserInfo : secretUserInfos) {
										dbSecretUserInfo
												.deleteByUserPrimid(secretUserInfo.userprimid);
										if (secretUserInfo.status == 1)
											dbSecretUserInfo
													.newSecretUserInfo(secretUserInfo);
									}
								}
							}
							

						}

						// The list is the full Gson result, so a listener that wants only live
						// entries must check status itself.
						if (syncSecretDescriptionUserListBySecretPrimidCallBack != null) {
							syncSecretDescriptionUserListBySecretPrimidCallBack
									.onSyncSecretDescriptionUserListBySecretPrimidCallBack(
											result, secretDescriptionUsers);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						// Only nextValue and getInt throw JSONException in this block, and both
						// run before the list is filled, so this path reports -100 with the empty
						// list.
						if (syncSecretDescriptionUserListBySecretPrimidCallBack != null) {
							syncSecretDescriptionUserListBySecretPrimidCallBack
									.onSyncSecretDescriptionUserListBySecretPrimidCallBack(
											-100, secretDescriptionUsers);
						}
					}
				} else {
					if (syncSecretDescriptionUserListBySecretPrimidCallBack != null) {
						syncSecretDescriptionUserListBySecretPrimidCallBack
								.onSyncSecretDescriptionUserListBySecretPrimidCallBack(
										-100, secretDescriptionUsers);
					}
				}

			}
		}).start();
	}

	/* 读取点评以及点评者的点评者头像信息 */
	public interface SyncSecretCommentCallBack {
		/**
		 * The listener gets the parsed comment list, including entries whose status is not 1. On
		 * -100 or a non-1 result it gets an empty list.
		 */
		void onSyncSecretCommentCallBack(int result,
				List<SecretDescriptionComment> secretDescriptionComments);
	}

	private SyncSecretCommentCallBack syncSecretCommentCallBack = null;

	public void setOnSyncSecretCommentCallBack(
			SyncSecretCommentCallBack callBack) {
		syncSecretCommentCallBack = callBack;
	}

	public void onSyncSecretCommentCallBack(int result,
			List<SecretDescriptionComment> secretDescriptionComments) {
	}

	/**
	 * Loads one page of comments on secret id for hid, passing the two create-time bounds and
	 * begin/offset to SecretPage. It then mirrors the comments and every user-related section sent
	 * with them: comment users, secretuserinfo, account, userinfo, avatar and profilecover.
	 */
	public void syncSecretComment(final int id, final int hid, String begincreatetime,
			String endcreatetime, final int begin, final int offset, final Context mContext) {

		// Final copies let the anonymous Runnable capture the two string parameters, which are not
		// declared final.
		final String beginCreateTime = begincreatetime;
		final String endCreateTime = endcreatetime;
		new Thread(new Runnable() {
			@Override
			public void run() {
				SecretPage secretPage = new SecretPage();
				String resultStr = secretPage.getCommentListBySecretId(id, hid, beginCreateTime, endCreateTime, begin, offset);
				List<SecretDescriptionComment> secretDescriptionComments = new ArrayList<SecretDescriptionComment>();

				if (Functions.isJson(resultStr)) {
					try {
						JSONTokener JsonParser = new JSONTokener(resultStr);
						JSONObject JSONObj = (JSONObject) JsonParser
								.nextValue();

						int result = JSONObj.getInt("result");

						if (result == 1) {

							Gson gson = new Gson();

							// Comments arrive under the comment key here, not under data.
							String commentString = JSONObj.optString(
									"comment", "");
							if (commentString.length() > 5) {
								secretDescriptionComments = gson
										.fromJson(
												commentString,
												new TypeToken<List<SecretDescriptionComment>>() {
												}
														.getType());

								DBSecretDescriptionComment dbSecretDescriptionComment = new DBSecretDescriptionComment(
										Setting.getDB(mContext));
								for (SecretDescriptionComment secretDescriptionComment : secretDescriptionComments) {
									dbSecretDescriptionComment
											.deleteByPrimid(secretDescriptionComment.primid);
									// Only comments with status 1 are reinserted; any other status
									// leaves the comment deleted locally.
									if (secretDescriptionComment.status == 1)
										dbSecretDescriptionComment
												.newComment(secretDescriptionComment);
								}
							}

							String secretDescriptionUserInfoString = JSONObj
									.optString("secretdescriptionuser", "");
							// The comment-user section is read whether or not the comment section
							// was long enough, and it follows the same status rule.
							if (secretDescriptionUserInfoString.length() > 5) {
								List<SecretDescriptionUser> secretDescriptionUsers = gson
										.fromJson(
												secretDescriptionUserInfoString,
												new TypeToken<List<SecretDescriptionUser>>() {
												}

														.getType());

								DBSecretDescriptionUser dbSecretDescriptionUser = new DBSecretDescriptionUser(
										Setting.getDB(mContext));
								for (SecretDescriptionUser secretDescriptionUser : secretDescriptionUsers) {
									dbSecretDescriptionUser
											.deleteByPrimid(secretDescriptionUser.primid);
									if (secretDescriptionUser.status == 1)
										dbSecretDescriptionUser
												.newSecretDescriptionUser(secretDescriptionUser);
								}
							}

							String secretUserInfoString = JSONObj.optString(
									"secretuserinfo", "");
							if (secretUserInfoString.length() > 5) {
								List<SecretUserInfo> secretUserInfos = gson
										.fromJson(
												secretUserInfoString,
												new TypeToken<List<SecretUserInfo>>() {
												}

														.getType());
								if (!secretUserInfos.isEmpty()) {
									DBSecretUserInfo dbSecretUserInfo = new DBSecretUserInfo(
											Setting.getDB(mContext));
									for (SecretUserInfo secretUserInfo : secretUserInfos) {
										dbSecretUserInfo
												.deleteByUserPrimid(secretUserInfo.userprimid);
										// Unlike in syncDialog, secretuserinfo rows here are
										// reinserted only when their status is 1.
										if (secretUserInfo.status == 1)
											dbSecretUserInfo
													.newSecretUserInfo(secretUserInfo);
									}
								}
							}

							// Accounts, user info, avatars and profile covers are reinserted with
							// no status test, so every entry sent replaces its row.
							String accountString = JSONObj.optString(
									"account", "");
							if (accountString.length() > 5) {
								List<UserAccount> accounts = gson.fromJson(
										accountString,
										new TypeToken<List<UserAccount>>() {
										}.getType());

								DBUserAccount dbUserAccount = new DBUserAccount(
										Setting.getDB(mContext));
								for (UserAccount account : accounts) {
									dbUserAccount.deleteByPrimid(account.primid);
									dbUserAccount.newAccount(account);
								}
							}

							String userInfoString = JSONObj.optString("userinfo", "");
							if (userInfoString.length() > 5) {
								List<UserInfo> userInfos = gson.fromJson(userInfoString,
										new TypeToken<List<UserInfo>>() {
										}.getType());
								DBUserInfo dbUserInfo = new DBUserInfo(
										Setting.getDB(mContext));
								for (UserInfo userInfo : userInfos) {
									// User info is replaced by userprimid, not by primid.
									dbUserInfo.deleteByUserPrimid(userInfo.userprimid);
									dbUserInfo.newUserInfo(userInfo);
								}
							}

							String avatarString = JSONObj
									.optString("avatar", "");
							if (avatarString.length() > 5) {
								List<UserAvatar> avatars = gson.fromJson(
										avatarString,
										new TypeToken<List<UserAvatar>>() {
										}.getType());
								DBUserAvatar dbUserAvatar = new DBUserAvatar(
										Setting.getDB(mContext));
								for (UserAvatar avatar : avatars) {
									dbUserAvatar.deleteByPrimid(avatar.primid);
									dbUserAvatar.newUserAvatar(avatar);
								}
							}
							
							// Profile covers are parsed as UserAvatar and written through the same
							// DBUserAvatar helper as avatars, with the same delete-by-primid and
							// insert.
							String profileCoverString = JSONObj
									.optString("profilecover", "");
							if (profileCoverString.length() > 5) {
								List<UserAvatar> profileCovers = gson.fromJson(
										profileCoverString,
										new TypeToken<List<UserAvatar>>() {
										}.getType());
								DBUserAvatar dbUserAvatar = new DBUserAvatar(
										Setting.getDB(mContext));
								for (UserAvatar profileCover : profileCovers) {
									dbUserAvatar.deleteByPrimid(profileCover.primid);
									dbUserAvatar.newUserAvatar(profileCover);
								}
							}
						}

						// Reports the server's result with the comment list. When result is not 1,
						// the list is the empty one created above.
						if (syncSecretCommentCallBack != null) {
							syncSecretCommentCallBack.onSyncSecretCommentCallBack(
									result, secretDescriptionComments);
						}

					} catch (Exception e) {
						// This catch takes any exception, not only JSONException. A failing parse
						// or database write here is reported as -100.
						e.printStackTrace();
						if (syncSecretCommentCallBack != null) {
							syncSecretCommentCallBack.onSyncSecretCommentCallBack(
									-100, secretDescriptionComments);
						}
					}
				} else {
					if (syncSecretCommentCallBack != null) {
						syncSecretCommentCallBack.onSyncSecretCommentCallBack(
								-100, secretDescriptionComments);
					}
				}

			}
		}).start();
	}

	/* 读取用户信息 */
	public interface SyncUserInfoCallBack {
		/**
		 * secretUserInfo is the parsed data object. It is a freshly built one when result is not
		 * 1, when data is rejected by isJson, or when the response itself is not JSON.
		 */
		void onSyncUserInfoCallBack(int result, SecretUserInfo secretUserInfo);
	}

	private SyncUserInfoCallBack syncUserInfoCallBack = null;

	public void setOnSyncUserInfoCallBack(SyncUserInfoCallBack callBack) {
		syncUserInfoCallBack = callBack;
	}

	public void onSyncUserInfoCallBack(int result,
			SecretUserInfo secretUserInfo) {
	}

	/**
	 * Fetches the record that SecretPage.userInfo returns, a call that takes no id, and stores it
	 * in the secret-user table.
	 */
	public void syncUserInfo(final Context mContext) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				SecretPage secretPage = new SecretPage();
				String resultStr = secretPage.userInfo();
				SecretUserInfo secretUserInfo = new SecretUserInfo();

				if (Functions.isJson(resultStr)) {
					try {
						JSONTokener JsonParser = new JSONTokener(resultStr);
						JSONObject JSONObj = (JSONObject) JsonParser
								.nextValue();

						int result = JSONObj.getInt("result");

						if (result == 1) {

							Gson gson = new Gson();
							
							String dataString = JSONObj.optString("data", "");
							if(Functions.isJson(dataString))
							{
								
							
							secretUserInfo = gson.fromJson(
									dataString,
									SecretUserInfo.class);
							// The guard tests primid, but the delete goes by userprimid, so the
							// row replaced is the one for that user. No status test applies.
							if (secretUserInfo.primid > 0) {
								DBSecretUserInfo dbSecretUserInfo = new DBSecretUserInfo(
										Setting.getDB(mContext));
								dbSecretUserInfo
										.deleteByUserPrimid(secretUserInfo.userprimid);
								dbSecretUserInfo
										.newSecretUserInfo(secretUserInfo);
							}
						}}

						// Reached for every parsed result. A JSONException is only printed, with
						// no callback.
						if (syncUserInfoCallBack != null) {
							syncUserInfoCallBack.onSyncUserInfoCallBack(result,
									secretUserInfo);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					if (syncUserInfoCallBack != null) {
						syncUserInfoCallBack.onSyncUserInfoCallBack(-100,
								secretUserInfo);
					}
				}

			}
		}).start();
	}

	/* 读取私信列表 */
	public interface SyncDialogCallBack {
		/**
		 * The list is the LinkedList that Gson builds below. On failure, or on a non-1 result, it
		 * is an empty ArrayList.
		 */
		void onSyncDialogCallBack(int result,
				List<SecretDialog> secretDialogs);
	}

	private SyncDialogCallBack syncDialogCallBack = null;

	public void setOnSyncDialogCallBack(SyncDialogCallBack callBack) {
		syncDialogCallBack = callBack;
	}

	public void onSyncDialogCallBack(int result,
			List<SecretDialog> secretDialogs) {
	}

	/**
	 * Loads one page of dialogs, passing the two update-time bounds and begin/offset to
	 * getDialogList, and mirrors them together with the users and images sent alongside. It is the
	 * only method here that applies the configured HTTP timeouts. Everything, the request
	 * included, runs under the class lock shared with both secret-list syncs, so a slow response
	 * holds those up too.
	 */
	public void syncDialog(final Context mContext,
			String beginupdatetime, String endupdatetime, final int begin, final int offset) {
		final String beginUpdateTime = beginupdatetime;
		final String endUpdateTime = endupdatetime;

		new Thread(new Runnable() {
			@Override
			public void run() {
				// One sync writes the local tables at a time: the screen starts several at once, and
				// their delete-then-insert steps would otherwise interleave into duplicate rows.
				synchronized (SyncSecret.class) {
				try {
					SecretPage secretPage = new SecretPage();
					// Must run before getDialogList so the request uses the values from
					// initHttpTimeOut or the 30000 defaults.
					secretPage.setHttpTimeOut(httpConnectTimeOut, httpResponseTimeOut);
					String resultStr = secretPage.getDialogList(beginUpdateTime,
							endUpdateTime, begin, offset);
					List<SecretDialog> secretDialogs = new ArrayList<SecretDialog>();

					if (Functions.isJson(resultStr)) {
						try {
							JSONTokener JsonParser = new JSONTokener(resultStr);
							JSONObject JSONObj = (JSONObject) JsonParser
									.nextValue();

							int result = JSONObj.getInt("result");

							// One Gson instance serves every section below.
							Gson gson = new Gson();

							if (result == 1) {
								String secretDialogString = JSONObj.optString(
										"data", "");
								// Every other section is nested inside this test. If data is 5
								// characters or fewer, the users, accounts, avatars and covers in
								// the same response are not written.
								if (secretDialogString.length() > 5) {
									DBSecretDialog dbSecretDialog = new DBSecretDialog(
											Setting.getDB(mContext));
									// The parsed LinkedList replaces the empty list, and it is
									// what the listener receives.
									secretDialogs = gson
											.fromJson(
													secretDialogString,
													new TypeToken<LinkedList<SecretDialog>>() {
													}
															.getType());
									for (SecretDialog secretDialog : secretDialogs) {
										dbSecretDialog
												.deleteByPrimid(secretDialog.primid);
										// Only status 1 dialogs are reinserted; others stay
										// deleted, though they remain in the list sent to the
										// listener.
										if (secretDialog.status == 1)
											dbSecretDialog
													.newSecretDialog(secretDialog);
									}

									String secretUserInfoString = JSONObj
											.optString("secretuserinfo", "");
									if (secretUserInfoString.length() > 5) {
										List<SecretUserInfo> secretUserInfos = gson
												.fromJson(
														secretUserInfoString,
														new TypeToken<List<SecretUserInfo>>() {
														}

																.getType());
										if (!secretUserInfos.isEmpty()) {
											DBSecretUserInfo dbSecretUserInfo = new DBSecretUserInfo(
													Setting.getDB(mContext));
											for (SecretUserInfo secretUserInfo : secretUserInfos) {
												dbSecretUserInfo
														.deleteByUserPrimid(secretUserInfo.userprimid);
												// Unlike the secret-list syncs, secretuserinfo rows
												// here are reinserted regardless of status.
												dbSecretUserInfo
														.newSecretUserInfo(secretUserInfo);
											}
										}
									}

									String accountString = JSONObj.optString(
											"account", "");
									if (accountString.length() > 5) {
										List<UserAccount> accounts = gson.fromJson(
												accountString,
												new TypeToken<List<UserAccount>>() {
												}.getType());
										DBUserAccount dbUserAccount = new DBUserAccount(
												Setting.getDB(mContext));
										for (UserAccount account : accounts) {
											dbUserAccount.deleteByPrimid(account.primid);
											dbUserAccount.newAccount(account);
										}
									}

									String userInfoString = JSONObj.optString("userinfo", "");
									if (userInfoString.length() > 5) {
										List<UserInfo> userInfos = gson.fromJson(userInfoString,
												new TypeToken<List<UserInfo>>() {
												}.getType());
										DBUserInfo dbUserInfo = new DBUserInfo(
												Setting.getDB(mContext));
										for (UserInfo userInfo : userInfos) {
											dbUserInfo.deleteByUserPrimid(userInfo.userprimid);
											dbUserInfo.newUserInfo(userInfo);
										}
									}

									String avatarString = JSONObj
											.optString("avatar", "");
									if (avatarString.length() > 5) {
										List<UserAvatar> avatars = gson.fromJson(
												avatarString,
												new TypeToken<List<UserAvatar>>() {
												}.getType());
										DBUserAvatar dbUserAvatar = new DBUserAvatar(
												Setting.getDB(mContext));
										for (UserAvatar avatar : avatars) {
											dbUserAvatar.deleteByPrimid(avatar.primid);
											dbUserAvatar.newUserAvatar(avatar);
										}
									}
									
									String profileCoverString = JSONObj
											.optString("profilecover", "");
									if (profileCoverString.length() > 5) {
										List<UserAvatar> profileCovers = gson.fromJson(
												profileCoverString,
												new TypeToken<List<UserAvatar>>() {
												}.getType());
										DBUserAvatar dbUserAvatar = new DBUserAvatar(
												Setting.getDB(mContext));
										for (UserAvatar profileCover : profileCovers) {
											dbUserAvatar.deleteByPrimid(profileCover.primid);
											dbUserAvatar.newUserAvatar(profileCover);
										}
									}
									
								}
							}

							// Any JSONException, or any runtime error from Gson or the tables
							// before this point, skips the callback, because the catch below only
							// prints.
							if (syncDialogCallBack != null) {
								syncDialogCallBack
										.onSyncDialogCallBack(result, secretDialogs);
							}

						} catch (Exception e) {
							// Only prints; the listener gets no call for a response that failed
							// while being parsed or written.
							e.printStackTrace();
						}
					} else {
						if (syncDialogCallBack != null) {
							syncDialogCallBack
									.onSyncDialogCallBack(-100, secretDialogs);
						}
					}

				} catch (Exception e) {
					// Takes failures from outside the inner try, such as from SecretPage itself,
					// and only prints them with no callback. The lock is released as the
					// synchronized block exits either way.
					e.printStackTrace();
				}
				}
			}
		}).start();
	}
	
	
	
	
	/* 读取单个秘密 */
	public interface SyncSecretByIdCallBack {
		/**
		 * syncSecretById always passes "" as the string, so the database is the only place its
		 * fetched data ends up.
		 */
		void onSyncSecretByIdCallBack(int result,
				String secretDescriptions);
	}

	private SyncSecretByIdCallBack syncSecretByIdCallBack = null;

	public void setOnSyncSecretByIdCallBack(SyncSecretByIdCallBack callBack) {
		syncSecretByIdCallBack = callBack;
	}

	public void onSyncSecretByIdCallBack(int result,
			String secretDescriptions) {
	}

	/**
	 * Fetches secret id, with hid and offset, and stores it along with its photos, comments and
	 * the users and images around it. The listener learns only the result code.
	 */
	public void syncSecretById(final int id, final int hid, final int offset,
			final Context mContext) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				SecretPage secretPage = new SecretPage();
				String resultStr = secretPage.getSecretById(id, hid, offset);

				if (Functions.isJson(resultStr)) {
					try {
						JSONTokener JsonParser = new JSONTokener(resultStr);
						JSONObject JSONObj = (JSONObject) JsonParser
								.nextValue();

						int result = JSONObj.getInt("result");

						if (result == 1) {
							Gson gson = new Gson();
							
							String dataString = JSONObj
									.optString("data", "");

							// Every section below sits inside this test, so a data value that
							// isJson rejects skips all writes, even when other sections are
							// present.
							if(Functions.isJson(dataString))
							{
								
							
							SecretDescription secretDescription = gson
									.fromJson(dataString,
											SecretDescription.class);
							// A secret with a positive primid is replaced and reinserted whatever
							// its status, unlike in the list syncs, which reinsert only status 1
							// secrets.
							if (secretDescription.primid > 0) {
								DBSecretDescription dbSecretDescription = new DBSecretDescription(
										Setting.getDB(mContext));
								dbSecretDescription
										.deleteByPrimid(secretDescription.primid);
								dbSecretDescription.newShare(secretDescription);
							}

							// Photos are gated by isJson here, not by the length > 5 test used for
							// the other sections.
							String photosString = JSONObj.optString("photo", "");
							if (Functions.isJson(photosString)) {
								List<SecretPhoto> secretPhotos = gson
										.fromJson(
												photosString,
												new TypeToken<List<SecretPhoto>>() {
												}
														.getType());
								DBSecretPhoto dbSecretPhoto = new DBSecretPhoto(
										Setting.getDB(mContext));
								// All stored photos for the secret's primid are cleared, and the
								// new list goes in through one newPhotos call, rather than photo
								// by photo as in the list syncs.
								dbSecretPhoto
										.deleteBySecretPrimid(secretDescription.primid);
								dbSecretPhoto.newPhotos(secretPhotos);
							}

							String commentString = JSONObj.optString("comment", "");
							if (Functions.isJson(commentString)) {
								List<SecretDescriptionComment> secretDescriptionComments = gson
										.fromJson(
												commentString,
												new TypeToken<List<SecretDescriptionComment>>() {
												}
														.getType());
								
								DBSecretDescriptionComment dbSecretDescriptionComment = new DBSecretDescriptionComment(
										Setting.getDB(mContext));
								// Comments follow the status rule: each is deleted by primid and
								// reinserted only with status 1.
								for (SecretDescriptionComment secretDescriptionComment : secretDescriptionComments) {
									dbSecretDescriptionComment
											.deleteByPrimid(secretDescriptionComment.primid);
									if (secretDescriptionComment.status == 1)
										dbSecretDescriptionComment
												.newComment(secretDescriptionComment);
								}
								
							}

							/* 点评者信息 */
							String secretDescriptionUserInfoString = JSONObj
									.optString("secretdescriptionuser", "");
							// The users and images below are gated by length > 5, as in the other
							// syncs.
							if (secretDescriptionUserInfoString.length() > 5) {
								List<SecretDescriptionUser> secretDescriptionUsers = gson
										.fromJson(
												secretDescriptionUserInfoString,
												new TypeToken<List<SecretDescriptionUser>>() {
												}

														.getType());

								DBSecretDescriptionUser dbSecretDescriptionUser = new DBSecretDescriptionUser(Setting.getDB(mContext));
								for (SecretDescriptionUser secretDescriptionUser : secretDescriptionUsers) {
									dbSecretDescriptionUser
											.deleteByPrimid(secretDescriptionUser.primid);
									if (secretDescriptionUser.status == 1)
										dbSecretDescriptionUser
												.newSecretDescriptionUser(secretDescriptionUser);
								}
							}

							String secretUserInfoString = JSONObj.optString(
									"secretuserinfo", "");
							if (secretUserInfoString.length() > 5) {
								List<SecretUserInfo> secretUserInfos = gson
										.fromJson(
												secretUserInfoString,
												new TypeToken<List<SecretUserInfo>>() {
												}

														.getType());
								if (!secretUserInfos.isEmpty()) {
									DBSecretUserInfo dbSecretUserInfo = new DBSecretUserInfo(Setting.getDB(mContext));
									for (SecretUserInfo secretUserInfo : secretUserInfos) {
										dbSecretUserInfo
												.deleteByUserPrimid(secretUserInfo.userprimid);
										// Here secretuserinfo rows are reinserted with no status
										// test.
										dbSecretUserInfo
												.newSecretUserInfo(secretUserInfo);
									}
								}
							}
							
							String accountString = JSONObj.optString(
									"account", "");
							if (accountString.length() > 5) {
								List<UserAccount> accounts = gson.fromJson(
										accountString,
										new TypeToken<List<UserAccount>>() {
										}.getType());
								DBUserAccount dbUserAccount = new DBUserAccount(
										Setting.getDB(mContext));
								for (UserAccount account : accounts) {
									dbUserAccount.deleteByPrimid(account.primid);
									dbUserAccount.newAccount(account);
								}
							}
							

							String userInfoString = JSONObj.optString("userinfo", "");
							if (userInfoString.length() > 5) {
								List<UserInfo> userInfos = gson.fromJson(userInfoString,
										new TypeToken<List<UserInfo>>() {
										}.getType());
								DBUserInfo dbUserInfo = new DBUserInfo(
										Setting.getDB(mContext));
								for (UserInfo userInfo : userInfos) {
									dbUserInfo.deleteByUserPrimid(userInfo.userprimid);
									dbUserInfo.newUserInfo(userInfo);
								}
							}

							String avatarString = JSONObj
									.optString("avatar", "");
							if (avatarString.length() > 5) {
								List<UserAvatar> avatars = gson.fromJson(
										avatarString,
										new TypeToken<List<UserAvatar>>() {
										}.getType());
								DBUserAvatar dbUserAvatar = new DBUserAvatar(
										Setting.getDB(mContext));
								for (UserAvatar avatar : avatars) {
									dbUserAvatar.deleteByPrimid(avatar.primid);
									dbUserAvatar.newUserAvatar(avatar);
								}
							}
							
							String profileCoverString = JSONObj
									.optString("profilecover", "");
							if (profileCoverString.length() > 5) {
								List<UserAvatar> profileCovers = gson.fromJson(
										profileCoverString,
										new TypeToken<List<UserAvatar>>() {
										}.getType());
								DBUserAvatar dbUserAvatar = new DBUserAvatar(
										Setting.getDB(mContext));
								for (UserAvatar profileCover : profileCovers) {
									dbUserAvatar.deleteByPrimid(profileCover.primid);
									dbUserAvatar.newUserAvatar(profileCover);
								}
							}
							
							}
						}

						// Reached for every parsed result, always with "". A JSONException is
						// printed with no callback.
						if (syncSecretByIdCallBack != null) {
							syncSecretByIdCallBack.onSyncSecretByIdCallBack(result,"");
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					if (syncSecretByIdCallBack != null) {
						syncSecretByIdCallBack
								.onSyncSecretByIdCallBack(-100, "");
					}
				}

			}
		}).start();
	}

	/* 读取私信info信息 */
	public interface SyncDialogInfoCallBack {
		/**
		 * secretDialog is the parsed dialog, or a blank one when result is not 1, data was
		 * rejected by isJson, or the response was not JSON.
		 */
		void onSyncDialogInfoCallBack(int result, SecretDialog secretDialog);
	}

	private SyncDialogInfoCallBack syncDialogInfoCallBack = null;

	public void setOnSyncDialogInfoCallBack(SyncDialogInfoCallBack callBack) {
		syncDialogInfoCallBack = callBack;
	}

	public void onSyncDialogInfoCallBack(int result, SecretDialog secretDialog) {
	}

	/**
	 * Fetches dialog id and stores it along with a single secretuserinfo object and a single
	 * secretdescriptionuser object. In this response both are parsed as objects, not as the arrays
	 * the other calls read.
	 */
	public void SyncDialogInfo(final int id, final Context mContext) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				SecretPage secretPage = new SecretPage();
				String resultStr = secretPage.dialogInfo(id);
				SecretDialog secretDialog = new SecretDialog();

				if (Functions.isJson(resultStr)) {
					try {
						JSONTokener JsonParser = new JSONTokener(resultStr);
						JSONObject JSONObj = (JSONObject) JsonParser
								.nextValue();

						int result = JSONObj.getInt("result");

						if (result == 1) {
							String dataString = JSONObj
									.optString("data", "");
							if(Functions.isJson(dataString))
							{
								
								Gson gson = new Gson();
								secretDialog = gson.fromJson(
										dataString,
										SecretDialog.class);
								// The dialog is replaced without a status test whenever it has a
								// positive primid.
								if (secretDialog.primid > 0) {
									DBSecretDialog dbSecretDialog = new DBSecretDialog(Setting.getDB(mContext));
									dbSecretDialog
											.deleteByPrimid(secretDialog.primid);
									dbSecretDialog
											.newSecretDialog(secretDialog);
								}

								String secretUserInfoString = JSONObj.optString("secretuserinfo", "");
								// Read only when data was JSON. Each nested object needs a
								// positive primid to be written, and it is then replaced without a
								// status test.
								if (Functions.isJson(secretUserInfoString)) {
									SecretUserInfo secretUserInfo = gson.fromJson(
											secretUserInfoString, SecretUserInfo.class);
									if (secretUserInfo.primid > 0) {
										DBSecretUserInfo dbSecretUserInfo = new DBSecretUserInfo(Setting.getDB(mContext));
										// The guard checks primid but the delete goes by
										// userprimid, as in syncUserInfo.
										dbSecretUserInfo.deleteByUserPrimid(secretUserInfo.userprimid);
										dbSecretUserInfo.newSecretUserInfo(secretUserInfo);
									}
								}

								
								String secretDescrptionUserString = JSONObj.optString("secretdescriptionuser", "");
								if (Functions.isJson(secretDescrptionUserString)) {
									SecretDescriptionUser secretDescriptionUser = gson.fromJson(
											secretDescrptionUserString, SecretDescriptionUser.class);
									if (secretDescriptionUser.primid > 0) {
										DBSecretDescriptionUser dbSecretDescriptionUser = new DBSecretDescriptionUser(Setting.getDB(mContext));
										dbSecretDescriptionUser.deleteByPrimid(secretDescriptionUser.primid);
										dbSecretDescriptionUser.newSecretDescriptionUser(secretDescriptionUser);
									}
								}
							}
						}

						// Reached for every parsed result. A JSONException only prints, with no
						// callback.
						if (syncDialogInfoCallBack != null) {
							syncDialogInfoCallBack.onSyncDialogInfoCallBack(result,
									secretDialog);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					if (syncDialogInfoCallBack != null) {
						syncDialogInfoCallBack.onSyncDialogInfoCallBack(-100,
								secretDialog);
					}
				}

			}
		}).start();
	}
	

	/* 删除秘密 */
	public interface SyncSecretDeleteCallBack {
		/**
		 * result as in the other callbacks; secretPrimid is the id that was asked for.
		 */
		void onSyncSecretDeleteCallBack(int result, int secretPrimid);
	}

	private SyncSecretDeleteCallBack syncSecretDeleteCallBack = null;

	public void setOnSyncSecretDeleteCallBack(SyncSecretDeleteCallBack callBack) {
		syncSecretDeleteCallBack = callBack;
	}

	/**
	 * Deletes secret id on the server. On result 1 its local rows go too: users, comments, photos
	 * and the secret itself.
	 */
	public void syncSecretDelete(final int id, final Context mContext) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				SecretPage secretPage = new SecretPage();
				String resultStr = secretPage.deleteSecret(id);

				if (Functions.isJson(resultStr)) {
					try {
						JSONTokener JsonParser = new JSONTokener(resultStr);
						JSONObject JSONObj = (JSONObject) JsonParser.nextValue();

						int result = JSONObj.getInt("result");

						// The local delete follows only a server result of 1; on any other result
						// the local rows stay. The users, comments and photos are removed by the
						// secret's id before the secret row itself.
						if (result == 1) {
							new DBSecretDescriptionUser(Setting.getDB(mContext)).deleteBySecretPrimid(id);
							new DBSecretDescriptionComment(Setting.getDB(mContext)).deleteBySecretPrimid(id);
							new DBSecretPhoto(Setting.getDB(mContext)).deleteBySecretPrimid(id);
							new DBSecretDescription(Setting.getDB(mContext)).deleteByPrimid(id);
						}

						if (syncSecretDeleteCallBack != null) {
							// The id goes back with the result, so a listener serving several
							// deletes can tell which one finished.
							syncSecretDeleteCallBack.onSyncSecretDeleteCallBack(result, id);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if (syncSecretDeleteCallBack != null) {
							syncSecretDeleteCallBack.onSyncSecretDeleteCallBack(-100, id);
						}
					}
				} else {
					if (syncSecretDeleteCallBack != null) {
						syncSecretDeleteCallBack.onSyncSecretDeleteCallBack(-100, id);
					}
				}
			}
		}).start();
	}

	/* 读取秘密列表 */
	public interface SyncSecretListByCreatetimeCallBack {
		/**
		 * Carries three lists: every secret parsed, those newly stored (updatestatus 1), and those
		 * replacing a stored copy (updatestatus -1). On -100 all three are empty.
		 */
		void onSyncSecretListByCreatetimeCallBack(int result,
				List<SecretDescription> secretDescriptions,
				List<SecretDescription> newsecretDescriptions,
				List<SecretDescription> updateSecretDescriptions);
	}

	private SyncSecretListByCreatetimeCallBack syncSecretListByCreatetimeCallBack = null;

	public void setOnSyncSecretListByCreatetimeCallBack(
			SyncSecretListByCreatetimeCallBack callBack) {
		syncSecretListByCreatetimeCallBack = callBack;
	}

	public void onSyncSecretListByCreatetimeCallBack(int result,
			List<SecretDescription> secretDescriptions,
			List<SecretDescription> newSecretDescriptions,
			List<SecretDescription> updateSecretDescriptions) {
	}

	/**
	 * Loads one page of secrets for scope, locationid and radius, passing the two create-time
	 * bounds and begin/offset, and merges them into the local tables. It sorts them into new and
	 * updated lists for the listener, then mirrors the users, photos, comments, accounts and
	 * images sent alongside.
	 */
	public void syncSecretListByCreatetime(final int scope, final int locationid, final int radius, final int begin, final int offset,
							              String beginCreateTime, String endCreateTime, final Context mContext) {

		final String beginCreatetime = beginCreateTime;
		final String endCreatetime = endCreateTime;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The lock is held for the whole request too, so this sync waits for, and blocks,
				// syncDialog and syncSecretListByUpdateTime on any instance.
				synchronized (SyncSecret.class) { // one sync at a time, as in syncDialog
				SecretPage secretPage = new SecretPage();
				String resultStr = secretPage.getSecretListByCreateTime(scope, locationid, radius, begin, offset, beginCreatetime, endCreatetime);

				// All three lists start empty, so every report path, -100 included, hands the
				// listener non-null lists.
				List<SecretDescription> secretDescriptions = new ArrayList<SecretDescription>();
				List<SecretDescription> newSecretDescriptions = new ArrayList<SecretDescription>();
				List<SecretDescription> updateSecretDescriptions = new ArrayList<SecretDescription>();

				if (Functions.isJson(resultStr)) {
					try {
						JSONTokener JsonParser = new JSONTokener(resultStr);
						JSONObject JSONObj = (JSONObject) JsonParser
								.nextValue();

						int result = JSONObj.getInt("result");

						if (result == 1) {

							String secretDescriptionString = JSONObj.optString("data", "");
							// A data value of 5 characters or fewer, such as "[]", leaves every
							// list empty and skips all writes.
							if (secretDescriptionString.length() > 5) {
								Gson gson = new Gson();
								secretDescriptions = gson
										.fromJson(
												secretDescriptionString,
												new TypeToken<List<SecretDescription>>() {
												}.getType());

								// Every section after data is nested inside this test, so a
								// response with an empty data list writes no users, photos or
								// comments even if it carries them. The comment and photo helpers
								// made here are also the ones used further down.
								if (!secretDescriptions.isEmpty()) {
									DBSecretDescription dbSecretDescription = new DBSecretDescription(
											Setting.getDB(mContext));
									DBSecretDescriptionUser dbSecretDescriptionUser = new DBSecretDescriptionUser(
											Setting.getDB(mContext));
									DBSecretDescriptionComment dbSecretDescriptionComment = new DBSecretDescriptionComment(
											Setting.getDB(mContext));
									DBSecretPhoto dbSecretPhoto = new DBSecretPhoto(
											Setting.getDB(mContext));
										for (SecretDescription secretDescription : secretDescriptions) {
											// The stored copy is looked up before anything is
											// deleted, because it decides both whether the row is
											// touched and which list the secret joins.
											SecretDescription theSecretDescription = dbSecretDescription.getInfoArrByPrimid(secretDescription.primid);
											// Only rows whose updatetime or list (mtype, mlocation,
											// muserprimid) differs from the stored copy are touched.
											// A secret already stored for this list with the
											// same updatetime is left alone and goes into neither
											// the new list nor the update list, though it stays in
											// the full list passed to the callback. The primid > 0
											// test below tells a stored secret from one
											// getInfoArrByPrimid did not find.
											if(!theSecretDescription.updatetime.equals(secretDescription.updatetime) || theSecretDescription.mtype != secretDescription.mtype
													|| theSecretDescription.mlocation != secretDescription.mlocation || theSecretDescription.muserprimid != secretDescription.muserprimid)
											{
												// Example: a stored secret has primid 7 and
												// updatetime A, and the incoming one has primid 7,
												// updatetime B and status 1. Its row is deleted, it
												// joins the update list with updatestatus -1, and it
												// is inserted again. An incoming primid 9 with no
												// stored copy and status 1 joins the new list with
												// updatestatus 1.
												if(theSecretDescription.primid > 0)
												{
													// The delete key uses the incoming mtype, mlocation
													// and muserprimid, not the values on the stored
													// copy.
													dbSecretDescription.deleteByMInfo(secretDescription.primid
															, secretDescription.mtype
															, secretDescription.mlocation
															, secretDescription.muserprimid);
													if(secretDescription.status == 1)
													{
														updateSecretDescriptions.add(secretDescription);
														// updatestatus is set after the add, which still
														// works because the list holds the same object. The
														// value is already on that object when newShare
														// stores it.
														secretDescription.updatestatus = -1;
													}
												}
												else
												{
													// A secret not stored before whose status is not 1
													// is neither listed nor stored.
													if(secretDescription.status == 1)
													{
														newSecretDescriptions.add(secretDescription);
														secretDescription.updatestatus = 1;
													}
												}
												// A stored secret whose incoming status is not 1
												// ends up deleted and not reinserted, and it is in
												// neither the new list nor the update list.
												if(secretDescription.status==1)
													dbSecretDescription.newShare(secretDescription);
											}
										}
										
									
									
									String secretDescriptionUserString = JSONObj
											.optString("secretdescriptionuser", "");
									if (secretDescriptionUserString.length() > 5) {
										List<SecretDescriptionUser> secretDescriptionUsers = gson
												.fromJson(
														secretDescriptionUserString,
														new TypeToken<List<SecretDescriptionUser>>() {
														}
																.getType());

										// Comment users follow the status rule: each is deleted by
										// primid and reinserted only with status 1.
										for (SecretDescriptionUser secretDescriptionUser : secretDescriptionUsers) {
											dbSecretDescriptionUser
													.deleteByPrimid(secretDescriptionUser.primid);
											if (secretDescriptionUser.status == 1)
												dbSecretDescriptionUser
														.newSecretDescriptionUser(secretDescriptionUser);
										}
									}

									String secretUserInfoString = JSONObj
											.optString("secretuserinfo", "");
									if (secretUserInfoString.length() > 5) {
										List<SecretUserInfo> secretUserInfos = gson
												.fromJson(
														secretUserInfoString,
														new TypeToken<List<SecretUserInfo>>() {
														}
																.getType());

										DBSecretUserInfo dbSecretUserInfo = new DBSecretUserInfo(
												Setting.getDB(mContext));
										for (SecretUserInfo secretUserInfo : secretUserInfos) {
											dbSecretUserInfo
													.deleteByUserPrimid(secretUserInfo.userprimid);
											// secretuserinfo rows are reinserted only with status
											// 1, unlike in syncDialog.
											if (secretUserInfo.status == 1)
												dbSecretUserInfo
														.newSecretUserInfo(secretUserInfo);
										}
									}

									String photoString = JSONObj.optString(
											"photo", "");
									if (photoString.length() > 5) {
										List<SecretPhoto> photos = gson
												.fromJson(
														photoString,
														new TypeToken<List<SecretPhoto>>() {
														}.getType());

										// Photos are replaced one at a time by primid, with no
										// status test.
										for (SecretPhoto photo : photos) {
											dbSecretPhoto.deletePrimd(photo.primid);
											dbSecretPhoto.newPhoto(photo);
										}
									}

									String secretCommentString = JSONObj
											.optString("secretcomment", "");
									if (secretCommentString.length() > 5) {
										List<SecretDescriptionComment> secretComments = gson
												.fromJson(
														secretCommentString,
														new TypeToken<List<SecretDescriptionComment>>() {
														}.getType());

										if (!secretComments.isEmpty()) {
											// Set when at least one comment with status 1 was not
											// in the local table before.
											boolean isUpdate = false;
											for (SecretDescriptionComment secretComment : secretComments) {
												SecretDescriptionComment theSecretDescriptionComment = dbSecretDescriptionComment.getInfoArrByPrimid(secretComment.primid);
												// A stored comment is deleted first, whatever its
												// new status. A status 1 comment is then inserted,
												// so an existing comment with any other status ends
												// up removed.
												if(theSecretDescriptionComment.primid > 0)
												{
													dbSecretDescriptionComment.deleteByPrimid(secretComment.primid);
												}
												else
												{
													if(secretComment.status==1)
													{
														isUpdate = true;
													}
												}
												if(secretComment.status == 1)
												{
													dbSecretDescriptionComment.newComment(secretComment);
												}
											}
											
											if(isUpdate)
											{
												// Only the first comment's secretdescriptionprimid
												// is looked up and possibly given updatestatus 2, so
												// at most one secret per response gets that mark.
												SecretDescription secretDescription = dbSecretDescription.getInfoArrByPrimid(secretComments.get(0).secretdescriptionprimid);
												if(secretDescription.status != 1)
												{
													dbSecretDescription.updateUpdateStatusByPrimid(secretComments.get(0).secretdescriptionprimid,2);
												}
											}

										}
									}

									String accountString = JSONObj.optString(
											"account", "");
									if (accountString.length() > 5) {
										List<UserAccount> accounts = gson.fromJson(
												accountString,
												new TypeToken<List<UserAccount>>() {
												}.getType());

										DBUserAccount dbUserAccount = new DBUserAccount(
												Setting.getDB(mContext));
										for (UserAccount account : accounts) {
											dbUserAccount.deleteByPrimid(account.primid);
											// Accounts, user info, avatars and covers are replaced
											// with no status test, as in the other syncs.
											dbUserAccount.newAccount(account);
										}
									}

									String userInfoString = JSONObj.optString("userinfo", "");
									if (userInfoString.length() > 5) {
										List<UserInfo> userInfos = gson.fromJson(userInfoString,
												new TypeToken<List<UserInfo>>() {
												}.getType());

										DBUserInfo dbUserInfo = new DBUserInfo(
												Setting.getDB(mContext));
										for (UserInfo userInfo : userInfos) {
											dbUserInfo.deleteByUserPrimid(userInfo.userprimid);
											dbUserInfo.newUserInfo(userInfo);
										}
									}

									String avatarString = JSONObj.optString("avatar", "");
									if (avatarString.length() > 5) {
										List<UserAvatar> avatars = gson.fromJson(avatarString,
												new TypeToken<List<UserAvatar>>() {
												}.getType());

										DBUserAvatar dbUserAvatar = new DBUserAvatar(
												Setting.getDB(mContext));
										for (UserAvatar avatar : avatars) {
											dbUserAvatar.deleteByPrimid(avatar.primid);
											dbUserAvatar.newUserAvatar(avatar);
										}
									}
									
									String profileCoverString = JSONObj
											.optString("profilecover", "");
									if (profileCoverString.length() > 5) {
										List<UserAvatar> profileCovers = gson.fromJson(
												profileCoverString,
												new TypeToken<List<UserAvatar>>() {
												}.getType());
										DBUserAvatar dbUserAvatar = new DBUserAvatar(
												Setting.getDB(mContext));
										for (UserAvatar profileCover : profileCovers) {
											dbUserAvatar.deleteByPrimid(profileCover.primid);
											dbUserAvatar.newUserAvatar(profileCover);
										}
									}
									
								}
							}
						}

						// Reached for every parsed result; non-1 results come with three empty
						// lists.
						if (syncSecretListByCreatetimeCallBack != null) {
							syncSecretListByCreatetimeCallBack
									.onSyncSecretListByCreatetimeCallBack(result, secretDescriptions, newSecretDescriptions, updateSecretDescriptions);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// Only nextValue and getInt throw JSONException here, and both run before
						// any list is filled, so -100 arrives with empty lists.
						if (syncSecretListByCreatetimeCallBack != null) {
							syncSecretListByCreatetimeCallBack
									.onSyncSecretListByCreatetimeCallBack(-100,
											secretDescriptions, newSecretDescriptions, updateSecretDescriptions);
						}
					}
				} else {
					if (syncSecretListByCreatetimeCallBack != null) {
						syncSecretListByCreatetimeCallBack
								.onSyncSecretListByCreatetimeCallBack(-100,
										secretDescriptions, newSecretDescriptions, updateSecretDescriptions);
					}
				}

				}
			}
		}).start();
	}

	/* 按更新时间读取秘密列表 */
	public interface SyncSecretListByUpdateTimeCallBack {
		/**
		 * Has the same three lists as the create-time callback: all parsed, newly stored with
		 * updatestatus 1, and replacing a stored copy with updatestatus -1.
		 */
		void onSyncSecretListByUpdateTimeCallBack(int result,
				List<SecretDescription> secretDescriptions, List<SecretDescription> newSecretDescriptions, List<SecretDescription> updateSecretDescriptions);
	}

	private SyncSecretListByUpdateTimeCallBack syncSecretListByUpdateTimeCallBack = null;

	public void setOnSyncSecretListByUpdateTimeCallBack(
			SyncSecretListByUpdateTimeCallBack callBack) {
		syncSecretListByUpdateTimeCallBack = callBack;
	}

	public void onSyncSecretListByUpdateTimeCallBack(int result,
			List<SecretDescription> secretDescriptions, List<SecretDescription> newSecretDescriptions, List<SecretDescription> updateSecretDescriptions) {
	}

	/**
	 * Performs the same merge as syncSecretListByCreatetime, fed by getSecretListByUpdateTime, but
	 * with no comparison against the stored copy, so every incoming secret is processed.
	 */
	public void syncSecretListByUpdateTime(final int scope, final int locationid, final int radius, final int begin, final int offset,
            String beginUpdateTime, String endUpdateTime, final Context mContext) {

		final String beginUpdatetime = beginUpdateTime;
		final String endUpdatetime = endUpdateTime;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// As in the create-time sync, the lock also covers the request, so this waits for
				// syncDialog and the create-time sync on any instance.
				synchronized (SyncSecret.class) { // one sync at a time, as in syncDialog
				SecretPage secretPage = new SecretPage();
				String resultStr = secretPage
						.getSecretListByUpdateTime(scope, locationid, radius, begin, offset, beginUpdatetime, endUpdatetime);

				List<SecretDescription> secretDescriptions = new ArrayList<SecretDescription>();
				List<SecretDescription> newSecretDescriptions = new ArrayList<SecretDescription>();
				List<SecretDescription> updateSecretDescriptions = new ArrayList<SecretDescription>();

				
				if (Functions.isJson(resultStr)) {
					try {
						JSONTokener JsonParser = new JSONTokener(resultStr);
						JSONObject JSONObj = (JSONObject) JsonParser
								.nextValue();

						int result = JSONObj.getInt("result");

						if (result == 1) {

							String secretDescriptionString = JSONObj.optString("data", "");
							if (secretDescriptionString.length() > 5) {
								Gson gson = new Gson();
								secretDescriptions = gson
										.fromJson(
												secretDescriptionString,
												new TypeToken<List<SecretDescription>>() {
												}.getType());

								if (!secretDescriptions.isEmpty()) {

									DBSecretDescription dbSecretDescription = new DBSecretDescription(
											Setting.getDB(mContext));
									DBSecretDescriptionUser dbSecretDescriptionUser = new DBSecretDescriptionUser(
											Setting.getDB(mContext));
									DBSecretDescriptionComment dbSecretDescriptionComment = new DBSecretDescriptionComment(
											Setting.getDB(mContext));
									DBSecretPhoto dbSecretPhoto = new DBSecretPhoto(
											Setting.getDB(mContext));

									// Without the updatetime check, a stored secret with status 1
									// joins the update list on every sync, even when unchanged.
									// Example: primid 7 stored with updatetime A and sent again
									// with updatetime A still goes to the update list with
									// updatestatus -1 and is rewritten.
									for (SecretDescription secretDescription : secretDescriptions) {
										SecretDescription theSecretDescription = dbSecretDescription.getInfoArrByPrimid(secretDescription.primid);
										if(theSecretDescription.primid > 0)
										{
											dbSecretDescription.deleteByMInfo(secretDescription.primid
													, secretDescription.mtype
													, secretDescription.mlocation
													, secretDescription.muserprimid);
											if(secretDescription.status == 1)
											{
												updateSecretDescriptions.add(secretDescription);
												secretDescription.updatestatus = -1;
											}
										}
										else
										{
											if(secretDescription.status == 1)
											{
												newSecretDescriptions.add(secretDescription);
												secretDescription.updatestatus = 1;
											}
										}
										// Only status 1 secrets are stored again; a stored secret
										// arriving with another status stays deleted and is in
										// neither the new list nor the update list.
										if(secretDescription.status==1)
											dbSecretDescription.newShare(secretDescription);
									}
									String secretDescriptionUserString = JSONObj
											.optString("secretdescriptionuser", "");
									if (secretDescriptionUserString.length() > 5) {
										List<SecretDescriptionUser> secretDescriptionUsers = gson
												.fromJson(
														secretDescriptionUserString,
														new TypeToken<List<SecretDescriptionUser>>() {
														}
																.getType());
										for (SecretDescriptionUser secretDescriptionUser : secretDescriptionUsers) {
											dbSecretDescriptionUser
													.deleteByPrimid(secretDescriptionUser.primid);
											if (secretDescriptionUser.status == 1)
												dbSecretDescriptionUser
														.newSecretDescriptionUser(secretDescriptionUser);
										}
									}

									String secretUserInfoString = JSONObj
											.optString("secretuserinfo", "");
									if (secretUserInfoString.length() > 5) {
										List<SecretUserInfo> secretUserInfos = gson
												.fromJson(
														secretUserInfoString,
														new TypeToken<List<SecretUserInfo>>() {
														}
																.getType());
										DBSecretUserInfo dbSecretUserInfo = new DBSecretUserInfo(
												Setting.getDB(mContext));
										for (SecretUserInfo secretUserInfo : secretUserInfos) {
											dbSecretUserInfo
													.deleteByUserPrimid(secretUserInfo.userprimid);
											if (secretUserInfo.status == 1)
												dbSecretUserInfo
														.newSecretUserInfo(secretUserInfo);
										}
									}

									String photoString = JSONObj.optString(
											"photo", "");
									if (photoString.length() > 5) {
										List<SecretPhoto> photos = gson
												.fromJson(
														photoString,
														new TypeToken<List<SecretPhoto>>() {
														}.getType());
										for (SecretPhoto photo : photos) {
											// Photos are replaced one at a time by primid with no
											// status test, as in the create-time sync.
											dbSecretPhoto.deletePrimd(photo.primid);
											dbSecretPhoto.newPhoto(photo);
										}
									}
									String secretCommentString = JSONObj
											.optString("secretcomment", "");
									if (secretCommentString.length() > 5) {
										List<SecretDescriptionComment> secretComments = gson
												.fromJson(
														secretCommentString,
														new TypeToken<List<SecretDescriptionComment>>() {
														}.getType());
										if (!secretComments.isEmpty()) {
											
											boolean isUpdate = false;
											
											// Comments are merged exactly as in the create-time
											// sync: stored ones are deleted first, and only status
											// 1 ones are inserted.
											for (SecretDescriptionComment secretComment : secretComments) {
												SecretDescriptionComment theSecretDescriptionComment = dbSecretDescriptionComment.getInfoArrByPrimid(secretComment.primid);
												if(theSecretDescriptionComment.primid > 0)
												{
													dbSecretDescriptionComment.deleteByPrimid(secretComment.primid);
												}
												else
												{
													if(secretComment.status==1)
													{
														isUpdate = true;
													}
												}
												if(secretComment.status == 1)
												{
													dbSecretDescriptionComment.newComment(secretComment);
												}
											}
											
											if(isUpdate)
											{
												// As before, only the first comment's secret is
												// looked up and possibly given updatestatus 2.
												SecretDescription secretDescription = dbSecretDescription.getInfoArrByPrimid(secretComments.get(0).secretdescriptionprimid);
												if(secretDescription.status != 1)
												{
													dbSecretDescription.updateUpdateStatusByPrimid(secretComments.get(0).secretdescriptionprimid,2);
												}
											}
										}
									}
									String accountString = JSONObj.optString(
											"account", "");
									if (accountString.length() > 5) {
										List<UserAccount> accounts = gson.fromJson(
												accountString,
												new TypeToken<List<UserAccount>>() {
												}.getType());
										DBUserAccount dbUserAccount = new DBUserAccount(
												Setting.getDB(mContext));
										for (UserAccount account : accounts) {
											dbUserAccount.deleteByPrimid(account.primid);
											dbUserAccount.newAccount(account);
										}
									}

									String userInfoString = JSONObj.optString("userinfo", "");
									if (userInfoString.length() > 5) {
										List<UserInfo> userInfos = gson.fromJson(userInfoString,
												new TypeToken<List<UserInfo>>() {
												}.getType());
										DBUserInfo dbUserInfo = new DBUserInfo(
												Setting.getDB(mContext));
										for (UserInfo userInfo : userInfos) {
											dbUserInfo.deleteByUserPrimid(userInfo.userprimid);
											dbUserInfo.newUserInfo(userInfo);
										}
									}

									String avatarString = JSONObj.optString("avatar", "");
									if (avatarString.length() > 5) {
										List<UserAvatar> avatars = gson.fromJson(avatarString,
												new TypeToken<List<UserAvatar>>() {
												}.getType());
										DBUserAvatar dbUserAvatar = new DBUserAvatar(
												Setting.getDB(mContext));
										for (UserAvatar avatar : avatars) {
											dbUserAvatar.deleteByPrimid(avatar.primid);
											dbUserAvatar.newUserAvatar(avatar);
										}
									}
									
									String profileCoverString = JSONObj
											.optString("profilecover", "");
									if (profileCoverString.length() > 5) {
										List<UserAvatar> profileCovers = gson.fromJson(
												profileCoverString,
												new TypeToken<List<UserAvatar>>() {
												}.getType());
										DBUserAvatar dbUserAvatar = new DBUserAvatar(
												Setting.getDB(mContext));
										for (UserAvatar profileCover : profileCovers) {
											dbUserAvatar.deleteByPrimid(profileCover.primid);
											dbUserAvatar.newUserAvatar(profileCover);
										}
									}
									
								}
							}
						}

						// Reached for every parsed result; when result is not 1 all three lists
						// are empty.
						if (syncSecretListByUpdateTimeCallBack != null) {
							syncSecretListByUpdateTimeCallBack
									.onSyncSecretListByUpdateTimeCallBack(result,
											secretDescriptions, newSecretDescriptions, updateSecretDescriptions);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// Only nextValue and getInt throw JSONException here, before any list is
						// filled, so -100 arrives with empty lists.
						if (syncSecretListByUpdateTimeCallBack != null) {
							syncSecretListByUpdateTimeCallBack
									.onSyncSecretListByUpdateTimeCallBack(-100,
											secretDescriptions, newSecretDescriptions, updateSecretDescriptions);
						}
					}
				} else {
					// -100 marks a response that isJson rejected; nothing was written to the
					// database.
					if (syncSecretListByUpdateTimeCallBack != null) {
						syncSecretListByUpdateTimeCallBack
								.onSyncSecretListByUpdateTimeCallBack(-100,
										secretDescriptions, newSecretDescriptions, updateSecretDescriptions);
					}
				}

				}
			}
		}).start();
	}
}
