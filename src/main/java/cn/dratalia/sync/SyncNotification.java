/*
 * Fetches a page of notifications for the given begin and offset on a background thread, stores
 * them, and caches the accounts, user info, avatars and profile covers that came with them. The
 * related sections are read only when "data" is longer than 5 characters, so a reply without
 * notifications writes nothing else. Each related row is replaced by deleting its key first, while
 * the notifications are inserted as one batch with no delete. The listener runs on the worker
 * thread and receives the server's result with the parsed list.
 */
package cn.dratalia.sync;

import android.content.Context;

import cn.dratalia.base.NotificationPage;
import cn.dratalia.data.DBNotification;
import cn.dratalia.data.DBUserAccount;
import cn.dratalia.data.DBUserAvatar;
import cn.dratalia.data.DBUserInfo;
import cn.dratalia.data.Notification;
import cn.dratalia.data.UserAccount;
import cn.dratalia.data.UserAvatar;
import cn.dratalia.data.UserInfo;
import cn.dratalia.lib.Functions;
import cn.dratalia.setting.Setting;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SyncNotification {

	private int httpConnectTimeOut = 30000;
	private int httpResponseTimeOut = 30000;
	
	/**
	 * The constructor passes the field defaults back to initHttpTimeOut, so the values stay at
	 * 30000.
	 */
	public SyncNotification(){
		initHttpTimeOut(httpConnectTimeOut, httpResponseTimeOut);
	}
	
	public void initHttpTimeOut(int httpConnectTimeOut,int httpResponseTimeOut){
		this.httpConnectTimeOut = httpConnectTimeOut;
		this.httpResponseTimeOut = httpResponseTimeOut;
	}
	
	public interface SyncNotificationListCallBack{
		void onSyncNotificationListCallBack(int result,List<Notification> notification);
	}
	
	private SyncNotificationListCallBack syncNotificationListCallBack = null;
	
	public void setOnSyncNotificationCallBack(SyncNotificationListCallBack callback){
		this.syncNotificationListCallBack = callback;
	}
	
	public void onSyncNotificationListCallBack(int result,List<Notification> notification){}
	
	/**
	 * The argument order here is begin, offset, context, unlike the other sync classes, which take
	 * the context first.
	 */
	public void syncNotificationList(final int begin,final int offset,final Context context){
		new Thread(new Runnable(){

			public void run() {
				NotificationPage notificationPage = new NotificationPage();
				notificationPage.setHttpTimeOut(httpConnectTimeOut, httpResponseTimeOut);
				String response = notificationPage.getNotificationList(begin, offset);
				// The callback gets this empty list unless result is 1 and "data" parses. -100
				// means the response was not JSON or could not be parsed.
				List<Notification> notifications = new ArrayList<Notification>();
				if(Functions.isJson(response)){
					try {
						JSONTokener JsonParser = new JSONTokener(response);
						JSONObject JSONObj = (JSONObject)JsonParser.nextValue();
						int result = JSONObj.getInt("result");
						if(result  == 1){
							String dataString = JSONObj.optString("data", "");
							if(dataString.length() > 5){
								Gson gson = new Gson();
								// The listener later receives this same list object, after it has
								// been written to the database.
								notifications = gson.fromJson(dataString, new TypeToken<List<Notification>>(){}.getType());
								DBNotification dbNotification = new DBNotification(Setting.getDB(context));
								// No delete precedes this insert, so how a repeated notification
								// is stored depends on newNotifications.
								dbNotification.newNotifications(notifications);
								
								String accountString = JSONObj.optString("account");
								if(accountString.length() > 5){
									List<UserAccount> userAccounts = gson.fromJson(accountString, new TypeToken<List<UserAccount>>(){}.getType());
									if(!userAccounts.isEmpty()){
										DBUserAccount dbUserAccount = new DBUserAccount(Setting.getDB(context));
										for(UserAccount account : userAccounts){
											// Accounts here are keyed by primid, while SyncHome
											// replaces the signed-in account by hid.
											dbUserAccount.deleteByPrimid(account.primid);
											dbUserAccount.newAccount(account);
										}
									}
								}
								
								String userInfoString =  JSONObj.optString("userinfo");
								if(userInfoString.length() > 5){
									List<UserInfo> userInfos = gson.fromJson(userInfoString, new TypeToken<List<UserInfo>>(){}.getType());
									if(!userInfos.isEmpty()){
										DBUserInfo dbUserInfo = new DBUserInfo(Setting.getDB(context));
										for(UserInfo userInfo : userInfos){
											// The delete uses userprimid, so it removes the info
											// rows of that user before the new one is inserted.
											dbUserInfo.deleteByUserPrimid(userInfo.userprimid);
											dbUserInfo.newUserInfo(userInfo);
										}
									}
								}
								
								String userAvatarString = JSONObj.optString("useravatar");
								if(userAvatarString.length() > 5){
									List<UserAvatar> userAvatars = gson.fromJson(userAvatarString, new TypeToken<List<UserAvatar>>(){}.getType());
									if(!userAvatars.isEmpty()){
										DBUserAvatar dbUserAvatar = new DBUserAvatar(Setting.getDB(context));
										for(UserAvatar userAvatar : userAvatars){
											dbUserAvatar.deleteByPrimid(userAvatar.primid);
											dbUserAvatar.newUserAvatar(userAvatar);
										}
									}
								}
								
								String profileCoverString = JSONObj.optString("profilecover");
								if(profileCoverString.length() > 5){
									// Profile covers share the avatar table and are replaced with
									// the same delete-then-insert by primid as the avatars above.
									List<UserAvatar> userAvatars = gson.fromJson(profileCoverString, new TypeToken<List<UserAvatar>>(){}.getType());
									if(!userAvatars.isEmpty()){
										DBUserAvatar dbUserAvatar = new DBUserAvatar(Setting.getDB(context));
										for(UserAvatar userAvatar : userAvatars){
											dbUserAvatar.deleteByPrimid(userAvatar.primid);
											dbUserAvatar.newUserAvatar(userAvatar);
										}
									}
								}
								
								
							}
						}
						if(syncNotificationListCallBack != null){
							syncNotificationListCallBack.onSyncNotificationListCallBack(result, notifications);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if(syncNotificationListCallBack != null){
							syncNotificationListCallBack.onSyncNotificationListCallBack(-100, notifications);
						}
					}
				}else{
					if(syncNotificationListCallBack != null){
						syncNotificationListCallBack.onSyncNotificationListCallBack(-100, notifications);
					}
				}
			}
			
		}).start();
	}
}
