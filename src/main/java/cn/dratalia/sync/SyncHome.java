/*
 * Fetches the signed-in user's account bundle on a background thread, writes each part into the
 * local database and then reports the outcome to a registered listener. syncUserAccount calls
 * HomePage.getUserInfo with the timeouts stored by initHttpTimeOut. Only when the top-level
 * "result" is 1 and "account" holds JSON does it store the account, its hid and the optional
 * userinfo, useravatar, imuser, profilecover, location and locationthumb sections. The listener
 * receives the server's result for any reply that parsed, and -100 when the reply is not JSON or
 * any exception is thrown. Timeouts and listener should be set before syncUserAccount, because the
 * worker thread reads both fields.
 */
package cn.dratalia.sync;

import android.content.Context;

import cn.dratalia.base.HomePage;
import cn.dratalia.data.DBIMUser;
import cn.dratalia.data.DBLocation;
import cn.dratalia.data.DBUserAccount;
import cn.dratalia.data.DBUserAvatar;
import cn.dratalia.data.DBUserInfo;
import cn.dratalia.data.IMUser;
import cn.dratalia.data.Location;
import cn.dratalia.data.UserAccount;
import cn.dratalia.data.UserAvatar;
import cn.dratalia.data.UserInfo;
import cn.dratalia.lib.Functions;
import cn.dratalia.setting.Setting;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedList;

import org.json.JSONObject;
import org.json.JSONTokener;

public class SyncHome {

	/**
	 * These defaults apply until initHttpTimeOut replaces them, and both are passed unchanged to
	 * HomePage.setHttpTimeOut.
	 */
	private int httpConnectTimeOut = 30000;
	private int httpResponseTimeOut = 30000;
	
	public SyncHome(){}
	
	/**
	 * The listener is invoked on the worker thread, not the caller's thread, so UI code must hand
	 * results back itself; when it is null, results are dropped.
	 */
	private SyncUserAccountCallBack syncUserAccountCallBack = null;

	public interface SyncUserAccountCallBack {
		void OnSyncUserAccountCallBack(int result, String message);
	}

	public void setOnSyncUserAccountCallBack(SyncUserAccountCallBack callback) {
		this.syncUserAccountCallBack = callback;
	}
	
	public void OnSyncUserAccountCallBack(int result,String response){}
	
	public void initHttpTimeOut(int httpConnectTimeOut,int httpResponseTimeOut){
		this.httpConnectTimeOut = httpConnectTimeOut;
		this.httpResponseTimeOut = httpResponseTimeOut;
	}

	public void syncUserAccount(final Context context) {
		new Thread(new Runnable() {

			public void run() {
				HomePage homePage = new HomePage();
				homePage.setHttpTimeOut(httpConnectTimeOut, httpResponseTimeOut);
				String getUserInfoResponse = homePage.getUserInfo();
				if (Functions.isJson(getUserInfoResponse)) {
					try {
						JSONTokener JsonParser = new JSONTokener(
								getUserInfoResponse);
						JSONObject JSONObj = (JSONObject) JsonParser
								.nextValue();
						// getInt throws if "result" is missing or not numeric, which ends in the
						// catch below and reports -100.
						int getUserInfoResult = JSONObj.getInt("result");
						if (getUserInfoResult == 1) {
							Gson gson = new Gson();
							String accoutString = JSONObj.optString("account");
							// Nothing is written unless the account section is JSON, because every
							// other section is handled inside this branch.
							if (Functions.isJson(accoutString)) {
								UserAccount userAccount = gson.fromJson(
										accoutString, UserAccount.class);
								// The hid is saved before any database write, so it stays stored
								// even if a later step throws.
								Setting.saveHid(userAccount.hid);
								DBUserAccount dbUserAccount = new DBUserAccount(
										Setting.getDB(context));
								// Deleting by hid before the insert replaces an existing row for
								// this account instead of adding a second one.
								dbUserAccount
										.deleteByPrimid(userAccount.hid);
								dbUserAccount.newAccount(userAccount);
								String userInfoString = JSONObj
										.optString("userinfo");
								if (Functions.isJson(userInfoString)) {
									UserInfo userInfo = gson.fromJson(
											userInfoString, UserInfo.class);
									DBUserInfo dbUserInfo = new DBUserInfo(
											Setting.getDB(context));
									dbUserInfo
											.deleteByUserPrimid(userInfo.userprimid);
									dbUserInfo.newUserInfo(userInfo);
								}
								String userAvatarString = JSONObj
										.optString("useravatar");
								if (Functions.isJson(userAvatarString)) {
									UserAvatar userAvatar = gson.fromJson(
											userAvatarString, UserAvatar.class);
									// An avatar with primid 0 or above is inserted only when no
									// row has that primid, so an existing row keeps its old
									// values; a negative primid is skipped.
									if (userAvatar.primid >= 0) {
										DBUserAvatar dbUserAvatar = new DBUserAvatar(
												Setting.getDB(context));
										if (!dbUserAvatar
												.isExistByPrimid(userAvatar.primid)) {
											dbUserAvatar
													.newUserAvatar(userAvatar);
										}
									}
								}
								String imUserString = JSONObj
										.optString("imuser");
								if(Functions.isJson(imUserString)){
									IMUser imUser = gson.fromJson(imUserString, IMUser.class);
									// Unlike the avatar, imuser and profile cover need a primid
									// above 0 and replace any stored row outright.
									if(imUser.primid > 0){
										DBIMUser dbIMUser = new DBIMUser(Setting.getDB(context));
										dbIMUser.deleteByPrimid(imUser.primid);
										dbIMUser.newIMUser(imUser);
									}
								}
								String profileCoverString = JSONObj.optString("profilecover");
								if (Functions.isJson(profileCoverString)) {
									UserAvatar profileCover = gson.fromJson(profileCoverString, UserAvatar.class);
									if (profileCover.primid > 0) {
										DBUserAvatar dbUserAvatar = new DBUserAvatar(Setting.getDB(context));
										dbUserAvatar.deleteByPrimid(profileCover.primid);
										dbUserAvatar.newUserAvatar(profileCover);
									}
								}
								String locationData = JSONObj.optString("location");
								// A value of 5 characters or fewer, such as "[]" or the empty
								// string optString returns for a missing key, counts as no
								// locations.
								if (locationData.length() > 5) {
									LinkedList<Location> locationList = gson.fromJson(locationData,
											new TypeToken<LinkedList<Location>>() {}.getType());
									DBLocation dbLocation = new DBLocation(Setting.getDB(context));
									// Each returned location's row is removed, and it is
									// reinserted only when status is 1, so a location with any
									// other status ends up deleted locally.
									for (Location location : locationList) {
										dbLocation.deleteByPrimid(location.primid);
										if (location.status == 1) {
											dbLocation.newLocation(location);
										}
									}
								}
								
								String locationThumbString = JSONObj.optString("locationthumb");
								if (locationThumbString.length() > 5) {
									LinkedList<UserAvatar> userAvatars = gson.fromJson(locationThumbString,
											new TypeToken<LinkedList<UserAvatar>>() {}.getType());
									if (!userAvatars.isEmpty()) {
										DBUserAvatar dbUserAvatar = new DBUserAvatar(Setting.getDB(context));
										for (UserAvatar avatar : userAvatars) {
											dbUserAvatar.deleteByPrimid(avatar.primid);
											dbUserAvatar.newUserAvatar(avatar);
										}
									}
								}
								
							}
						}
						// This runs for every reply that parsed, whatever its result, and always
						// before the listener is told.
						Setting.getLoginData(context);
						if(syncUserAccountCallBack != null){
							syncUserAccountCallBack.OnSyncUserAccountCallBack(getUserInfoResult, "");
						}
					} catch (Exception e) {
						e.printStackTrace();
						if(syncUserAccountCallBack != null){
							syncUserAccountCallBack.OnSyncUserAccountCallBack(-100, "");
						}
					}
				}else{
					if(syncUserAccountCallBack != null){
						syncUserAccountCallBack.OnSyncUserAccountCallBack(-100, "");
					}
				}
			}

		}).start();
	}
}
