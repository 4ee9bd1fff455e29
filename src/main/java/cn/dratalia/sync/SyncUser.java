/*
 * Fetches user records from the server through UserPage on a background thread, stores them in the
 * local database, then reports to a registered listener. Each of the three sync methods follows
 * the same path: build a UserPage with the stored timeouts, fetch a reply, parse it with org.json,
 * decode each section with Gson, and replace matching rows through the DB* helpers. Only a reply
 * whose "result" is 1 changes the database; any other value is passed to the listener unchanged.
 * Each kind of sync has its own listener field, so set the listener before starting that sync.
 */
package cn.dratalia.sync;

import android.content.Context;

import cn.dratalia.base.UserPage;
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

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SyncUser {

	/////////////////////////////////////////////////////////////
	private int httpConnectTimeOut = 30 * 1000;
	private int httpResponseTimeOut = 30 * 1000;
	/**
	 * Set this before starting a sync so the new values are in place when the worker thread reads
	 * the fields.
	 */
	public void initHttpTimeOut(int ConnectTimeOut, int ResponseTimeOut)
	{
		this.httpConnectTimeOut = ConnectTimeOut;
		this.httpResponseTimeOut = ResponseTimeOut;
	}
	
	/////////////////////////////////////////////////////////////
	//获取用户信息
	public interface SyncUserCallBack
	{
		/**
		 * The result is either the server's "result" value or -100. The message is always the
		 * empty string in this class.
		 */
		public void onSyncUserCallBack(int result, String message);
	}
	/**
	 * Only one listener is held; setting it again replaces the earlier one, and null means results
	 * are dropped.
	 */
	private SyncUserCallBack syncUserCallBack = null;
	public void setOnSyncUserCallBack(SyncUserCallBack syncUserCallBack)
	{
		this.syncUserCallBack = syncUserCallBack;
	}
	public void onSyncUserCallBack(int result, String message)
	{

	}
	/**
	 * Reports the server's own result code, or -100 when the reply is not JSON. If a JSONException
	 * is thrown, the stack trace is printed and the callback gets -100.
	 */
	public void syncUser(final Context context, final int userPrimid)
	{
		// The call returns at once. The fetch, the database writes and the callback all run on
		// this new thread, so the listener is not called on the caller's thread.
		new Thread(new Runnable()
        {
			public void run()
            {
            	UserPage userPage = new UserPage();
        		userPage.setHttpTimeOut(httpConnectTimeOut, httpResponseTimeOut);
				String Response = userPage.getUserInfo(userPrimid);
				if(Functions.isJson(Response))
				{
					try 
					{
						JSONTokener JsonParser = new JSONTokener(Response);
						// If "result" is missing, getInt throws JSONException, which the catch
						// below turns into -100.
						JSONObject JSONObj = (JSONObject)JsonParser.nextValue();
						
						int result = JSONObj.getInt("result");
						// Only 1 triggers storage. For any other value the server's code goes to
						// the listener and no rows are touched.
						if(result == 1)
						{
							Gson gson = new Gson();
							// Each section is handled on its own: optString gives an empty string
							// for a missing key, and the section is decoded only when
							// Functions.isJson accepts the text.
							String accountString = JSONObj.optString("account");
							if(Functions.isJson(accountString))
							{
								UserAccount userAccount = gson.fromJson(accountString, UserAccount.class);
								
								//Db
								DBUserAccount dbAccount = new DBUserAccount(Setting.getDB(context));
								// Deleting before inserting replaces the stored account that has
								// this hid instead of adding a duplicate row.
								dbAccount.deleteByPrimid(userAccount.hid);
								dbAccount.newAccount(userAccount);
							}
							String userInfoString = JSONObj.optString("userinfo");
							if(Functions.isJson(userInfoString))
							{
								UserInfo userInfo = gson.fromJson(userInfoString, UserInfo.class);
								
								//Db
								DBUserInfo dbUserInfo = new DBUserInfo(Setting.getDB(context));
								dbUserInfo.deleteByUserPrimid(userInfo.userprimid);
								dbUserInfo.newUserInfo(userInfo);
							}
							String userAvatarString = JSONObj.optString("useravatar");
							if(Functions.isJson(userAvatarString))
							{
								UserAvatar userAvatar = gson.fromJson(userAvatarString, UserAvatar.class);
								
								// The avatar is only added when absent, so an existing row with
								// the same primid is kept as it is. A primid of 0 passes here,
								// while the imuser and cover sections below require a primid above
								// 0.
								if(userAvatar.primid >= 0)
								{
									//Db
									DBUserAvatar dbUserAvatar = new DBUserAvatar(Setting.getDB(context));
									if(!dbUserAvatar.isExistByPrimid(userAvatar.primid))
										dbUserAvatar.newUserAvatar(userAvatar);
								}
							}
							String imUserString = JSONObj.optString("imuser");
							if(Functions.isJson(imUserString))
							{
								IMUser imUser = gson.fromJson(imUserString, IMUser.class);
								
								//Db
								if(imUser.primid > 0)
								{
									//Db
									DBIMUser dbIMUser = new DBIMUser(Setting.getDB(context));
									dbIMUser.deleteByPrimid(imUser.primid);
									dbIMUser.newIMUser(imUser);
								}
							}
							String profileCoverString = JSONObj.optString("profilecover");
							if(Functions.isJson(profileCoverString))
							{
								UserAvatar userAvatar = gson.fromJson(profileCoverString, UserAvatar.class);
								
								if(userAvatar.primid > 0)
								{
									//Db
									DBUserAvatar dbUserAvatar = new DBUserAvatar(Setting.getDB(context));
									// The profile cover goes into the same avatar table, replacing
									// any row that has the same primid.
									dbUserAvatar.deleteByPrimid(userAvatar.primid);
									dbUserAvatar.newUserAvatar(userAvatar);
								}
							}
							String locationString = JSONObj.optString("location");
							// optString returns "" for a missing key, so length 0 fails this
							// check, and so does an empty array "[]" with length 2.
							if(locationString.length() > 5)
							{
							    LinkedList<Location> locationList = gson.fromJson(locationString, new TypeToken<LinkedList<Location>>(){}.getType());
							    DBLocation dbLocation = new DBLocation(Setting.getDB(context));
							    for(Location location : locationList)
							    {
							    	// Every listed location is deleted first, but only those with
							    	// status 1 are re-inserted. A location with any other status
							    	// is therefore removed from the local table.
							    	dbLocation.deleteByPrimid(location.primid);
					        		if(location.status == 1)
							    		dbLocation.newLocation(location);
							    }
							}
							String locationThumbString = JSONObj.optString("locationthumb");
					        if(locationThumbString.length() > 5)
					        {
							    LinkedList<UserAvatar> missionLocationList = gson.fromJson(locationThumbString, new TypeToken<LinkedList<UserAvatar>>(){}.getType());
							    // Location thumbnails are stored as UserAvatar rows in the avatar
							    // table, each replacing the row with the same primid.
							    if(!missionLocationList.isEmpty())
							    {
								    //Db
								    DBUserAvatar dbUserAvatar = new DBUserAvatar(Setting.getDB(context));
					        		for(UserAvatar userAvatar : missionLocationList)
					        		{
					        			dbUserAvatar.deleteByPrimid(userAvatar.primid);
					        			dbUserAvatar.newUserAvatar(userAvatar);
					        		}
							    }
					        }
						}
						// The listener is called only after every section has been written, so
						// reading the database in the callback sees the new rows.
						if(syncUserCallBack != null) 
							 syncUserCallBack.onSyncUserCallBack(result, "");
					} 
					catch (JSONException e) 
					{
						e.printStackTrace();
						if(syncUserCallBack != null) 
							syncUserCallBack.onSyncUserCallBack(-100, "");
					}
				}
				else
				{
					if(syncUserCallBack != null) 
						syncUserCallBack.onSyncUserCallBack(-100, "");
				}
    	    }
		}).start();
	}
	
	/////////////////////////////////////////////////////////////
	//获取用戶的IMUser信息
	public interface SyncUserByIMUserIdCallBack
	{
		public void onSyncUserByIMUserIdCallBack(int result, IMUser imUser);
	}
	private SyncUserByIMUserIdCallBack syncUserByIMUserIdCallBack = null;
	public void setOnSyncUserByIMUserIdCallBack(SyncUserByIMUserIdCallBack syncUserByIMUserIdCallBack)
	{
		this.syncUserByIMUserIdCallBack = syncUserByIMUserIdCallBack;
	}
	public void onSyncUserByIMUserIdCallBack(int result, IMUser imUser)
	{
	}
	public void syncUserByIMUserId(final Context context, final String imUserId)
	{
		// Unlike syncUser, this method hands an IMUser to the listener. Every section after
		// "account" is nested inside the account branch.
		new Thread(new Runnable()
        {
			public void run()
            {
            	UserPage userPage = new UserPage();
        		userPage.setHttpTimeOut(httpConnectTimeOut, httpResponseTimeOut);
			    String Response = userPage.getUserInfoByIMUserId(imUserId);
				// This empty IMUser is what the listener gets when the reply is not JSON, when
				// result is not 1, or when the reply has no imuser section.
				IMUser imUser = new IMUser();
				if(Functions.isJson(Response))
				{
					try 
					{
						JSONTokener JsonParser = new JSONTokener(Response);
						JSONObject JSONObj = (JSONObject)JsonParser.nextValue();
						
						int result = JSONObj.getInt("result");
						if(result == 1)
						{
							Gson gson = new Gson();
							String accountString = JSONObj.optString("account");
							if(Functions.isJson(accountString))
							{
								UserAccount userAccount = gson.fromJson(accountString, UserAccount.class);
								
								//Db
								DBUserAccount dbAccount = new DBUserAccount(Setting.getDB(context));
								dbAccount.deleteByPrimid(userAccount.hid);
								dbAccount.newAccount(userAccount);
								
								// Because this sits inside the account branch, a reply without a
								// usable account section stores nothing else, even when it has
								// result 1.
								String userInfoString = JSONObj.optString("userinfo");
								if(Functions.isJson(userInfoString))
								{
									UserInfo userInfo = gson.fromJson(userInfoString, UserInfo.class);
									
									//Db
									DBUserInfo dbUserInfo = new DBUserInfo(Setting.getDB(context));
									dbUserInfo.deleteByUserPrimid(userInfo.userprimid);
									dbUserInfo.newUserInfo(userInfo);
								}
								String userAvatarString = JSONObj.optString("useravatar");
								if(Functions.isJson(userAvatarString))
								{
									UserAvatar userAvatar = gson.fromJson(userAvatarString, UserAvatar.class);
									
									if(userAvatar.primid >= 0)
									{
										//Db
										DBUserAvatar dbUserAvatar = new DBUserAvatar(Setting.getDB(context));
										if(!dbUserAvatar.isExistByPrimid(userAvatar.primid))
											dbUserAvatar.newUserAvatar(userAvatar);
									}
								}
								String imUserString = JSONObj.optString("imuser");
								if(Functions.isJson(imUserString))
								{
									// The parsed IMUser replaces the default one and is passed to
									// the listener even when its primid is 0 or below; it is just
									// not stored in that case.
									imUser = gson.fromJson(imUserString, IMUser.class);
									
									//Db
									if(imUser.primid > 0)
									{
										//Db
										DBIMUser dbIMUser = new DBIMUser(Setting.getDB(context));
										dbIMUser.deleteByPrimid(imUser.primid);
										dbIMUser.newIMUser(imUser);
									}
								}
								String profileCoverString = JSONObj.optString("profilecover");
								if(Functions.isJson(profileCoverString))
								{
									UserAvatar userAvatar = gson.fromJson(profileCoverString, UserAvatar.class);
									
									if(userAvatar.primid > 0)
									{
										//Db
										DBUserAvatar dbUserAvatar = new DBUserAvatar(Setting.getDB(context));
										dbUserAvatar.deleteByPrimid(userAvatar.primid);
										dbUserAvatar.newUserAvatar(userAvatar);
									}
								}
								String locationString = JSONObj.optString("location");
								if(locationString.length() > 5)
								{
								    LinkedList<Location> locationList = gson.fromJson(locationString, new TypeToken<LinkedList<Location>>(){}.getType());
								    DBLocation dbLocation = new DBLocation(Setting.getDB(context));
								    for(Location location : locationList)
								    {
						        		// Same rule as in syncUser: every listed location is
						        		// removed, and only status 1 is written back.
						        		dbLocation.deleteByPrimid(location.primid);
						        		if(location.status == 1)
								    		dbLocation.newLocation(location);
								    }
								}
								String locationThumbString = JSONObj.optString("locationthumb");
						        if(locationThumbString.length() > 5)
						        {
								    LinkedList<UserAvatar> missionLocationList = gson.fromJson(locationThumbString, new TypeToken<LinkedList<UserAvatar>>(){}.getType());
								    if(!missionLocationList.isEmpty())
								    {
									    //Db
									    DBUserAvatar dbUserAvatar = new DBUserAvatar(Setting.getDB(context));
						        		for(UserAvatar userAvatar : missionLocationList)
						        		{
						        			dbUserAvatar.deleteByPrimid(userAvatar.primid);
						        			dbUserAvatar.newUserAvatar(userAvatar);
						        		}
								    }
						        }
							}
						}
						// The server's result is forwarded together with whichever IMUser was
						// reached: the parsed one or the default.
						if(syncUserByIMUserIdCallBack != null) 
							syncUserByIMUserIdCallBack.onSyncUserByIMUserIdCallBack(result, imUser);
					} 
					catch (JSONException e) 
					{
						e.printStackTrace();
					}
				}
				else
				{
					if(syncUserByIMUserIdCallBack != null) 
						syncUserByIMUserIdCallBack.onSyncUserByIMUserIdCallBack(-100, imUser);
				}
    	    }
		}).start();
	}

	/////////////////////////////////////////////////////////////
	//通过查询关键字
	public interface SyncUserByKeywordCallBack
	{
		/**
		 * userAccountLists holds the parsed "data" accounts when result is 1 and data passes the
		 * length check; otherwise it is an empty list.
		 */
		public void onSyncUserByKeywordCallBack(int result, List<UserAccount> userAccountLists);
	}
	private SyncUserByKeywordCallBack syncUserByKeywordCallBack = null;
	public void setOnSyncUserByKeywordCallBack(SyncUserByKeywordCallBack syncUserByKeywordCallBack)
	{
		this.syncUserByKeywordCallBack = syncUserByKeywordCallBack;
	}
	public void onSyncUserByKeywordCallBack(int result, List<UserAccount> userAccountLists)
	{

	}
	public void syncUserByKeyword(final Context context, final int userPrimid, final String key, final int begin, final int offset)
	{
		// begin and offset go straight to getUserListByKeyword. userPrimid is used only to skip
		// the caller's own records when storing.
		new Thread(new Runnable()
        {
			public void run()
            {
            	UserPage userPage = new UserPage();
        		userPage.setHttpTimeOut(httpConnectTimeOut, httpResponseTimeOut);
        		String Response = userPage.getUserListByKeyword(key, begin, offset);

        		// Starting with an empty list means the -100 paths and results other than 1 still
        		// pass a list to the listener.
        		List<UserAccount> userAccountList = new ArrayList<UserAccount>();
				if(Functions.isJson(Response))
				{
					try 
					{
						JSONTokener JsonParser = new JSONTokener(Response);
						JSONObject JSONObj = (JSONObject)JsonParser.nextValue();
						
						int result = JSONObj.getInt("result");
						if(result == 1)
						{
							Gson gson = new Gson();
							String tempString = JSONObj.optString("data", "");
					        if(tempString.length() > 5)
					        {
							    // The list handed to the listener is this parsed list, which still
							    // includes the account whose primid equals userPrimid; the filter
							    // below affects only the database.
							    userAccountList = gson.fromJson(tempString, new TypeToken<LinkedList<UserAccount>>(){}.getType());
							    if(!userAccountList.isEmpty())
							    {
									DBUserAccount dbUserAccount = new DBUserAccount(Setting.getDB(context));
					        		for(UserAccount userAccount : userAccountList)
					        		{
					        			// The caller's own account is left untouched locally, so a
					        			// search result cannot overwrite it. For example, with
					        			// userPrimid 7, a listed account with primid 7 is skipped.
					        			if(userAccount.primid != userPrimid)
					        			{
					        				dbUserAccount.deleteByPrimid(userAccount.primid);
					        				dbUserAccount.newAccount(userAccount);
					        			}
					        		}
							    }
						        // The userinfo, avatar and profilecover sections are nested inside
						        // the data check. They are processed only when "data" is longer
						        // than 5 characters.
						        String tempString2 = JSONObj.optString("userinfo", "");
						        if(tempString2.length() > 5)
						        {
								    List<UserInfo> userInfoLists = gson.fromJson(tempString2, new TypeToken<LinkedList<UserInfo>>(){}.getType());
								    if(!userInfoLists.isEmpty())
								    {
										DBUserInfo dbUserInfo = new DBUserInfo(Setting.getDB(context));
						        		for(UserInfo userInfo : userInfoLists)
						        		{
						        			// The same skip applies to user info, matched on
						        			// userprimid instead of primid.
						        			if(userInfo.userprimid != userPrimid)
						        			{
						        				dbUserInfo.deleteByUserPrimid(userInfo.userprimid);
						        				dbUserInfo.newUserInfo(userInfo);
						        			}
						        		}
								    }
						        }
						        String tempString3 = JSONObj.optString("avatar", "");
						        if(tempString3.length() > 5)
						        {
								    List<UserAvatar> userAvatarLists = gson.fromJson(tempString3, new TypeToken<LinkedList<UserAvatar>>(){}.getType());
								    if(!userAvatarLists.isEmpty())
								    {
										DBUserAvatar dbUserAvatar = new DBUserAvatar(Setting.getDB(context));
						        		for(UserAvatar userAvatar : userAvatarLists)
						        		{
						        			// Avatars and profile covers share one table through
						        			// delete and insert. If an avatar and a cover have the
						        			// same primid, the cover, written later, is the row
						        			// that remains.
						        			dbUserAvatar.deleteByPrimid(userAvatar.primid);
						        			dbUserAvatar.newUserAvatar(userAvatar);
						        		}
								    }
						        }
						        String tempString4 = JSONObj.optString("profilecover", "");
						        if(tempString4.length() > 5)
						        {
								    List<UserAvatar> userProfileLists = gson.fromJson(tempString4, new TypeToken<LinkedList<UserAvatar>>(){}.getType());
								    if(!userProfileLists.isEmpty())
								    {
										DBUserAvatar dbUserAvatar = new DBUserAvatar(Setting.getDB(context));
						        		for(UserAvatar userAvatar : userProfileLists)
						        		{
						        			dbUserAvatar.deleteByPrimid(userAvatar.primid);
						        			dbUserAvatar.newUserAvatar(userAvatar);
						        		}
								    }
						        }
					        }
						}
						// The listener receives the server's result with the parsed list, or with
						// the empty list when result was not 1 or data was too short.
						if(syncUserByKeywordCallBack != null) 
							syncUserByKeywordCallBack.onSyncUserByKeywordCallBack(result, userAccountList);
					} 
					catch (JSONException e) 
					{
						e.printStackTrace();
						// On a parse failure the listener gets -100 with the list as it stood,
						// which is empty when the failure happens before Gson decoding.
						if(syncUserByKeywordCallBack != null) 
							syncUserByKeywordCallBack.onSyncUserByKeywordCallBack(-100, userAccountList);
					}
				}
				else
				{
					// -100 marks a reply that was not JSON or had no valid result. The list is
					// still the empty one created above.
					if(syncUserByKeywordCallBack != null) 
						syncUserByKeywordCallBack.onSyncUserByKeywordCallBack(-100, userAccountList);
				}
    	    }
		}).start();
	}
}
