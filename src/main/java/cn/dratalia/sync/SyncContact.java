/*
 * Sends the caller's contact content to the server through ContactPage on a background thread. It
 * then writes the returned accounts, user info, avatars and profile covers into the local database
 * and reports the server result to one registered listener. The two timeout fields are read when
 * the thread runs, so initHttpTimeOut should come before syncContact. Setting the listener again
 * replaces the earlier one.
 */
package cn.dratalia.sync;

import android.content.Context;

import cn.dratalia.base.ContactPage;
import cn.dratalia.data.DBUserAccount;
import cn.dratalia.data.DBUserAvatar;
import cn.dratalia.data.DBUserInfo;
import cn.dratalia.data.UserAccount;
import cn.dratalia.data.UserAvatar;
import cn.dratalia.data.UserInfo;
import cn.dratalia.lib.Functions;
import cn.dratalia.setting.Setting;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

public class SyncContact {	

	/**
	 * Both timeouts default to 30000 and are handed unchanged to ContactPage.setHttpTimeOut on
	 * every sync.
	 */
	private int httpConnectTimeOut = 30000;
	private int httpResponseTimeOut = 30000;
	/**
	 * The only listener; the worker thread reads this field when it finishes, so a null here means
	 * results are dropped silently.
	 */
	private SyncContactCallBack syncContactCallBack = null;
	
	public void setOnSyncContactCallBack(SyncContactCallBack syncContactCallBack){
		this.syncContactCallBack = syncContactCallBack;
	};
	
	public void OnSyncContactCallBack(int result,List<UserAccount> userAccounts){};
	
	public void initHttpTimeOut(int httpConnectTimeOut, int httpResponseTimeOut){
		this.httpConnectTimeOut = httpConnectTimeOut;
		this.httpResponseTimeOut = httpResponseTimeOut;
	}
	
	/**
	 * Each call starts its own thread, and the callback runs on that thread. Result -100 means the
	 * response was not JSON. Any other value is the server's "result", and local writes happen
	 * only when it is 1. If parsing or a database call throws, the callback gets -100.
	 */
	public void syncContact(final String content, final Context context){
		new Thread(new Runnable() {		
			@Override
			public void run() {
				ContactPage contactPage = new ContactPage();
				contactPage.setHttpTimeOut(httpConnectTimeOut, httpResponseTimeOut);
				String response = contactPage.updateContact(content);
				// Starts empty, so the callback gets an empty list rather than null when the reply
				// is not JSON, result is not 1, or "account" is too short.
				List<UserAccount> userAccounts = new ArrayList<UserAccount>();
				if(Functions.isJson(response)){
					try {
						JSONTokener JsonParser = new JSONTokener(response);
						// A reply whose top level is an array makes this cast throw, which ends in
						// the -100 callback.
						JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
						int result = JSONObj.getInt("result");
						if (result == 1) {
							Gson gson = new Gson();
							String accountString = JSONObj.optString("account", "");		
							// The length check skips empty or trivial payloads; for example "[]"
							// has length 2 and "null" has length 4, so neither is parsed. The
							// userinfo, useravatar and profilecover sections sit inside this
							// check, so they run only when "account" passed it.
							if(accountString.length() > 5){
								userAccounts = gson.fromJson(accountString, new TypeToken<List<UserAccount>>(){}.getType());
								if(userAccounts.size() > 0){
									DBUserAccount dbUserAccount = new DBUserAccount(Setting.getDB(context));
									for(UserAccount userAccount:userAccounts){
										// Delete-then-insert by primid replaces any local copy, so
										// a repeated sync does not duplicate rows.
										dbUserAccount.deleteByPrimid(userAccount.primid);
										dbUserAccount.newAccount(userAccount);
									}
								}
								String userInfoString = JSONObj.optString("userinfo", "");
								// Gson returns null for an empty string, which is why the null
								// check below is needed.
								List<UserInfo> userInfos = gson.fromJson(userInfoString, new TypeToken<List<UserInfo>>(){}.getType());
								if(userInfos != null && !userInfos.isEmpty()){
									DBUserInfo dbUserInfo = new DBUserInfo(Setting.getDB(context));
									for(UserInfo userInfo:userInfos){
										dbUserInfo.deleteByUserPrimid(userInfo.userprimid);
										dbUserInfo.newUserInfo(userInfo);
									}
								}
								
								String userAvatarString = JSONObj.optString("useravatar", "");
								List<UserAvatar> userAvatars = gson.fromJson(userAvatarString, new TypeToken<List<UserAvatar>>(){}.getType());
								if(userAvatars != null && !userAvatars.isEmpty()){
									DBUserAvatar dbUserAvatar = new DBUserAvatar(Setting.getDB(context));
									for(UserAvatar userAvatar:userAvatars){
										dbUserAvatar.deleteByPrimid(userAvatar.primid);
										dbUserAvatar.newUserAvatar(userAvatar);
									}
								}
								
								// Profile covers use the UserAvatar shape and go into the same
								// avatar table, keyed by primid.
								String profileCoverString = JSONObj.optString("profilecover", "");
								List<UserAvatar> userAvatars1 = gson.fromJson(profileCoverString, new TypeToken<List<UserAvatar>>(){}.getType());
								if(userAvatars1 != null && !userAvatars1.isEmpty()){
									DBUserAvatar dbUserAvatar1 = new DBUserAvatar(Setting.getDB(context));
									for(UserAvatar userAvatar:userAvatars1){
										dbUserAvatar1.deleteByPrimid(userAvatar.primid);
										dbUserAvatar1.newUserAvatar(userAvatar);
									}
								}
							}
						}
						// The callback runs on the worker thread for any parsed result, with the
						// accounts list filled only when result was 1.
						if (syncContactCallBack != null) {
							syncContactCallBack.OnSyncContactCallBack(result, userAccounts);
						}
					} catch (Exception e) {
						e.printStackTrace();						
						if (syncContactCallBack != null) {
							syncContactCallBack.OnSyncContactCallBack(-100, userAccounts);
						}
					}					
				}else {
					if (syncContactCallBack != null) {
						syncContactCallBack.OnSyncContactCallBack(-100, userAccounts);
					}
				}
			}
		}).start();
	}
	
	public interface SyncContactCallBack {
		void OnSyncContactCallBack(int result,List<UserAccount> userAccounts);
	}
}
