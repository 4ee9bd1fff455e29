/*
 * Fetches pages of place users and location users from the server through PlaceUserPage, copies
 * the returned records into the local database and reports the outcome to a listener. Each of the
 * three sync methods starts its own thread. That thread gets the JSON body and reads its integer
 * result; only when result is 1 and the data array is present does it replace local rows for the
 * records, user accounts, user info, avatars and profile covers. All database writes run under one
 * lock on the class object, so overlapping syncs of any kind never interleave their
 * delete-then-insert steps. A body that is not JSON or has no readable result gives the code -100.
 */
package cn.dratalia.sync;

import android.content.Context;

import cn.dratalia.base.PlaceUserPage;
import cn.dratalia.data.DBLocation;
import cn.dratalia.data.DBPlaceUser;
import cn.dratalia.data.DBUserAccount;
import cn.dratalia.data.DBUserAvatar;
import cn.dratalia.data.DBUserInfo;
import cn.dratalia.data.Location;
import cn.dratalia.data.PlaceUser;
import cn.dratalia.lib.Functions;
import cn.dratalia.setting.Setting;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 *	同步用户掘地与定位并下载用户资料
 */
public class SyncPlaceUser {
	/**
	 * Defaults used when initHttpTimeOut is never called. The worker thread reads these fields
	 * when it runs, not when the sync is started, and hands them unchanged to
	 * PlaceUserPage.setHttpTimeOut.
	 */
	private int httpConnectTimeOut = 30000;
	private int httpResponseTimeOut = 30000;
	
	/**
	 * Set these before starting a sync; each hands them to PlaceUserPage.setHttpTimeOut.
	 */
	public void initHttpTimeOut(int httpConnectTimeOut, int httpResponseTimeOut){
		// Nothing checks the range, so zero or negative values reach setHttpTimeOut as given.
		this.httpConnectTimeOut = httpConnectTimeOut;	//Http连接超时时间
		this.httpResponseTimeOut = httpResponseTimeOut; //Http应答超时时间
	}
	
	/****发生掘地同步并同步拉取的用户资料*****/
	public interface SyncPlaceUsersCallBack {
		/**
		 * result is the server's result field when the body parsed, or -100 otherwise. The list is
		 * empty unless result was 1 and data held more than five characters. This runs on the
		 * sync's worker thread, not on the caller's thread.
		 */
		void onSyncPlaceUsersCallBack(int result, List<PlaceUser> placeUserList);
	}
	
	/**
	 * The worker reads this at the end of a sync, so the listener set at that moment is the one
	 * called. While it is null, the outcome is dropped.
	 */
	private SyncPlaceUsersCallBack mOnSyncPlaceUsersCallBack = null;
	public void setOnSyncPlaceUsersCallBack (SyncPlaceUsersCallBack onSyncPlaceUsersCallBack) {
	    mOnSyncPlaceUsersCallBack = onSyncPlaceUsersCallBack;
	}
	
	public void onSyncPlaceUsersCallBack(int result, List<PlaceUser> placeUserList) {
	}
	/**
	 * 
	 * @param isavatar		是否下载头像
	 * @param locationid	定位id
	 * @param latitude		拉取的人定位纬度
	 * @param longitude		拉取的人定位经度
	 * @param radius		拉取的半径
	 * @param gender		拉取的人的性别
	 * @param beginupdatetime	拉取的人最早更新时间
	 * @param endupdatetime		拉取的人最晚更新时间
	 * @param begin			从第几条数据开始拉取
	 * @param offset		距begin几条到end这页的数据数量
	 */
	public void syncPlaceUsers(final int isavatar, final int locationid, final double latitude,
			final double longitude, final int radius, final int gender,
			final String beginupdatetime, final String endupdatetime, 
			final int begin, final int offset, final Context context) {
		// A new thread is started on every call, with no queue and no cancel. The caller returns
		// at once and learns the outcome only through the listener.
		new Thread(new Runnable(){            
            public void run(){
		    	PlaceUserPage mPlaceUserPage = new PlaceUserPage();
		    	// Each worker builds its own PlaceUserPage, so concurrent syncs never share a
		    	// request object or its timeouts.
		    	mPlaceUserPage.setHttpTimeOut(httpConnectTimeOut, httpResponseTimeOut);
				String urldatacontent = mPlaceUserPage.getPlaceUserList(isavatar, locationid, latitude, longitude,
						radius, gender, beginupdatetime, endupdatetime, begin, offset);
				// The list starts empty and is replaced by the parsed list only on the successful
				// path, so every failure branch hands the listener an empty list rather than null.
				List<PlaceUser> placeUserList = new ArrayList<PlaceUser>();
				// Functions.isJson decides whether to parse, a failed check giving the -100 callback; the raw string
				// is not inspected any further before tokenizing.
				if (Functions.isJson(urldatacontent)) {
					try {
						JSONObject jsonobj;
						JSONTokener jsonParser = new JSONTokener(urldatacontent);  
	    				jsonobj = (JSONObject)jsonParser.nextValue();
	    				// getInt throws JSONException when result is missing or not a number.
	    				// Control then goes to the catch below, which reports -100. This call and
	    				// nextValue come before the lock.
	    				int result = jsonobj.getInt("result");
	    				Gson gson = new Gson();
		    			// One sync stores at a time, and the screen's list reads wait for it: each
		    			// deletes then inserts the same accounts, and a read between the two finds none.
		    			synchronized (SyncPlaceUser.class) {
		    			// Any result other than 1 stores nothing and is passed on unchanged with
		    			// the empty list; for example, result 0 gives a callback of (0, empty
		    			// list).
		    			if (result == 1) {
		    				/**获取掘地数据**/
		    				String placeuserlist = jsonobj.optString("data", "");
		    				// The five-character threshold skips an absent or trivial field:
		    				// optString's default has length 0, and an empty array [] has length
		    				// 2. When data is skipped, the account, info, avatar and cover
		    				// sections nested inside this branch are skipped too, even if they are
		    				// present.
		    				if (placeuserlist.length() > 5) {
		    					placeUserList = gson.fromJson(placeuserlist, new TypeToken<List<PlaceUser>>(){}.getType());
		    					/**数据入库**/
		    					DBPlaceUser dbPlaceUser = new DBPlaceUser(Setting.getDB(context));
		    					// Each record is deleted by primid first, so a record that arrives
		    					// again replaces the local copy instead of adding a second row.
		    					for (PlaceUser placeUser : placeUserList) {
		    						dbPlaceUser.deleteByPrimid(placeUser.primid);
		    						// Only invisible == 1 puts the row back; with any other value
		    						// the record stays deleted locally. Either way, the record
		    						// remains in the list handed to the listener.
		    						if (placeUser.invisible == 1) {	//判断invisible ，删除的不插入
		    							dbPlaceUser.newPlaceUser(placeUser);
		    						}
		    					}
		    				
		    					/**获取用户有效信息**/
		    					String accountlist = jsonobj.optString("account", "");
		    					if (accountlist.length() > 5) {
		    						// Accounts are replaced one by one by primid with no filter,
		    						// so every account in the response ends up stored.
		    						List<cn.dratalia.data.UserAccount> useraccountlist = gson.fromJson(accountlist, new TypeToken<List<cn.dratalia.data.UserAccount>>(){}.getType());
		    						/**数据入库**/
		    						DBUserAccount mDBUserAccount = new DBUserAccount(Setting.getDB(context));
		    						for (cn.dratalia.data.UserAccount useraccount : useraccountlist) {
		    							mDBUserAccount.deleteByPrimid(useraccount.primid);
		    							mDBUserAccount.newAccount(useraccount);
		    						}
		    					}
		    		    			
		    					/**获取用户信息**/
		    					String userinfolist = jsonobj.optString("userinfo", "");
		    					if (userinfolist.length() > 5) {
		    						List<cn.dratalia.data.UserInfo> UserInfolist = gson.fromJson(userinfolist, new TypeToken<List<cn.dratalia.data.UserInfo>>(){}.getType());
		    						/**数据入库**/
		    						DBUserInfo dbUserInfo = new DBUserInfo(Setting.getDB(context));
		    						for (cn.dratalia.data.UserInfo userInfo : UserInfolist) {
		    							// User info is deleted by userprimid, the owning user's
		    							// id, rather than by a row primid, and then the new row is
		    							// inserted.
		    							dbUserInfo.deleteByUserPrimid(userInfo.userprimid);
		    							dbUserInfo.newUserInfo(userInfo);
		    						}
		    					}
			    				
		    					/**获取用户头像信息**/
		    					String useravatarlist = jsonobj.optString("useravatar", "");
		    					// Avatars use the same delete-then-insert by primid as accounts.
		    					if (useravatarlist.length() > 5) {
		    						List<cn.dratalia.data.UserAvatar> UserAvatarlist = gson.fromJson(useravatarlist, new TypeToken<List<cn.dratalia.data.UserAvatar>>(){}.getType());
		    						/**数据入库**/
		    						DBUserAvatar DBUserAvatar = new DBUserAvatar(Setting.getDB(context));
		    						for (cn.dratalia.data.UserAvatar useravatar : UserAvatarlist) {
		    							DBUserAvatar.deleteByPrimid(useravatar.primid);
		    							DBUserAvatar.newUserAvatar(useravatar);
		    						}
		    					}
		    					/**获取用户背景信息**/
		    					String profilecoverlist = jsonobj.optString("profilecover", "");
		    					// Profile covers are parsed as UserAvatar and go through the same
		    					// DBUserAvatar deleteByPrimid and newUserAvatar calls as avatars.
		    					if (profilecoverlist.length() > 5) {
		    						List<cn.dratalia.data.UserAvatar> UserAvatarlist = gson.fromJson(profilecoverlist, new TypeToken<List<cn.dratalia.data.UserAvatar>>(){}.getType());
		    						/**数据入库**/
		    						DBUserAvatar DBUserAvatar = new DBUserAvatar(Setting.getDB(context));
		    						for (cn.dratalia.data.UserAvatar useravatar : UserAvatarlist) {
		    							DBUserAvatar.deleteByPrimid(useravatar.primid);
		    							DBUserAvatar.newUserAvatar(useravatar);
		    						}
		    					}
		    				}
		    			}
		    			}
		    			/**
		    			 * 回调同步结果
		    			 */
		    			if (mOnSyncPlaceUsersCallBack != null)
							mOnSyncPlaceUsersCallBack.onSyncPlaceUsersCallBack(result, placeUserList);
					} catch (JSONException e) {
						// This is reached when a body that passed Functions.isJson still fails in
						// nextValue or has no integer result. Both calls come before placeUserList
						// is reassigned, so the list sent here is empty.
						e.printStackTrace();
						if (mOnSyncPlaceUsersCallBack != null)
							mOnSyncPlaceUsersCallBack.onSyncPlaceUsersCallBack(-100, placeUserList);
					}
				} else {
					// -100 means the response was not usable JSON. In that case the callback gets an
					// empty list and the local database is not touched.
					if (mOnSyncPlaceUsersCallBack != null)
						mOnSyncPlaceUsersCallBack.onSyncPlaceUsersCallBack(-100, placeUserList);
				}
            }
		}).start(); 
	}
	
	/****同步定位用户列表*****/
	public interface SyncLocationUsersCallBack {
		/**
		 * The result codes are the same as for the place-user callback. The list holds every
		 * location returned, including those whose status is not 1 and that were not stored.
		 */
		void onSyncLocationUsersCallBack(int result, List<Location> locatonlist);
	}
	
	/**
	 * This listener is separate from the other two, so one SyncPlaceUser can run all three kinds
	 * of sync at once with different handlers.
	 */
	private SyncLocationUsersCallBack mOnSyncLocationUsersCallBack = null;
	public void setOnSyncLocationUsersCallBack (SyncLocationUsersCallBack onSyncLocationUsersCallBack) {
		mOnSyncLocationUsersCallBack = onSyncLocationUsersCallBack;
	}
	
	public void onSyncLocationUsersCallBack(int result, List<Location> locatonlist) {
	}
	/**
	 * 
	 * @param isavatar		是否下载头像
	 * @param latitude		拉取的人定位纬度
	 * @param longitude		拉取的人定位经度
	 * @param gender		拉取的人的性别
	 * @param radius		拉取的半径
	 * @param mindistance	拉取的人的最小距离
	 * @param begin			从第几条数据开始拉取
	 * @param offset		距begin几条到end这页的数据数量
	 * @param context
	 */
	public void syncLocationUserList(final int isavatar, final double latitude, final double longitude,
			final int gender, final int radius, final int mindistance,
			final int begin, final int offset, final Context context) {
		// Runs on a new thread per call; overlapping calls store one at a time, as in syncPlaceUsers.
		new Thread(new Runnable(){            
            public void run(){
		    	// The flow matches syncPlaceUsers, but the request goes to the location list,
		    	// which takes a minimum distance and no update-time window.
		    	PlaceUserPage mPlaceUserPage = new PlaceUserPage();
		    	mPlaceUserPage.setHttpTimeOut(httpConnectTimeOut, httpResponseTimeOut);
				String urldatacontent = mPlaceUserPage.getLocationUserList(isavatar, latitude, longitude, gender,
						radius, mindistance,	begin, offset);
				List<Location> locationlist = new ArrayList<Location>();
				if (Functions.isJson(urldatacontent)) {
					try {
						JSONObject jsonobj;
						JSONTokener jsonParser = new JSONTokener(urldatacontent);  
	    				jsonobj = (JSONObject)jsonParser.nextValue();
	    				int result = jsonobj.getInt("result");
		    			synchronized (SyncPlaceUser.class) { // one sync stores at a time, as in syncPlaceUsers
		    			// Unlike syncPlaceUsers, the Gson instance is created only inside this
		    			// branch, after the lock is taken. A result other than 1 gives the
		    			// callback (result, empty list).
		    			if (result == 1) {
		    				Gson gson = new Gson();
		    				/**获取定位数据**/
		    				String location = jsonobj.optString("data", "");
		    				// The same five-character threshold applies, and the nested user
		    				// sections depend on data passing it.
		    				if (location.length() > 5) {
		    					locationlist = gson.fromJson(location, new TypeToken<List<Location>>(){}.getType());
		    					/**数据入库**/
		    					DBLocation DBLocation = new DBLocation(Setting.getDB(context));
		    					for (Location loc : locationlist) {
		    						DBLocation.deleteByPrimid(loc.primid);
		    						// status == 1 is the only value that is reinserted; a location
		    						// with any other status is deleted by primid and not added
		    						// back.
		    						if (loc.status == 1) {	//判断status ，删除的不插入
		    							DBLocation.newLocation(loc);
		    						}
		    					}
		    					/**获取用户有效信息**/
		    					String accountlist = jsonobj.optString("account", "");
		    					// The user tables written here are the same ones syncPlaceUsers
		    					// writes. The lock is on SyncPlaceUser.class rather than on this
		    					// instance, so writers from different SyncPlaceUser objects are
		    					// also kept apart.
		    					if (accountlist.length() > 5) {
		    						List<cn.dratalia.data.UserAccount> useraccountlist = gson.fromJson(accountlist, new TypeToken<List<cn.dratalia.data.UserAccount>>(){}.getType());
		    						/**数据入库**/
		    						DBUserAccount mDBUserAccount = new DBUserAccount(Setting.getDB(context));
		    						for (cn.dratalia.data.UserAccount useraccount : useraccountlist) {
		    							mDBUserAccount.deleteByPrimid(useraccount.primid);
		    							mDBUserAccount.newAccount(useraccount);
		    						}
		    					}
		    		    			
		    					/**获取用户信息**/
		    					String userinfolist = jsonobj.optString("userinfo", "");
		    					if (userinfolist.length() > 5) {
		    						List<cn.dratalia.data.UserInfo> UserInfolist = gson.fromJson(userinfolist, new TypeToken<List<cn.dratalia.data.UserInfo>>(){}.getType());
		    						/**数据入库**/
		    						DBUserInfo dbUserInfo = new DBUserInfo(Setting.getDB(context));
		    						for (cn.dratalia.data.UserInfo userInfo : UserInfolist) {
		    							// Keyed by userprimid, as in syncPlaceUsers.
		    							dbUserInfo.deleteByUserPrimid(userInfo.userprimid);
		    							dbUserInfo.newUserInfo(userInfo);
		    						}
		    					}
			    				
		    					/**获取用户头像信息**/
		    					String useravatarlist = jsonobj.optString("useravatar", "");
		    					if (useravatarlist.length() > 5) {
		    						List<cn.dratalia.data.UserAvatar> UserAvatarlist = gson.fromJson(useravatarlist, new TypeToken<List<cn.dratalia.data.UserAvatar>>(){}.getType());
		    						/**数据入库**/
		    						DBUserAvatar DBUserAvatar = new DBUserAvatar(Setting.getDB(context));
		    						for (cn.dratalia.data.UserAvatar useravatar : UserAvatarlist) {
		    							DBUserAvatar.deleteByPrimid(useravatar.primid);
		    							DBUserAvatar.newUserAvatar(useravatar);
		    						}
		    					}
		    					/**获取用户背景信息**/
		    					String profilecoverlist = jsonobj.optString("profilecover", "");
		    					// Covers are again stored through DBUserAvatar with the avatar
		    					// calls.
		    					if (profilecoverlist.length() > 5) {
		    						List<cn.dratalia.data.UserAvatar> UserAvatarlist = gson.fromJson(profilecoverlist, new TypeToken<List<cn.dratalia.data.UserAvatar>>(){}.getType());
		    						/**数据入库**/
		    						DBUserAvatar DBUserAvatar = new DBUserAvatar(Setting.getDB(context));
		    						for (cn.dratalia.data.UserAvatar useravatar : UserAvatarlist) {
		    							DBUserAvatar.deleteByPrimid(useravatar.primid);
		    							DBUserAvatar.newUserAvatar(useravatar);
		    						}
		    					}
		    				}
		    			}
		    			}
		    			/**
		    			 * 回调同步结果
		    			 */
		    			if (mOnSyncLocationUsersCallBack != null)
		    				mOnSyncLocationUsersCallBack.onSyncLocationUsersCallBack(result, locationlist);
		    				
					} catch (JSONException e) {
						e.printStackTrace();
						// As in syncPlaceUsers, the failing calls come before locationlist is
						// reassigned, so the listener gets -100 with an empty list.
						if (mOnSyncLocationUsersCallBack != null)
							mOnSyncLocationUsersCallBack.onSyncLocationUsersCallBack(-100, locationlist);
					}
				} else {
					// When Functions.isJson rejects the body, nothing is stored and the listener
					// gets -100 with an empty list.
					if (mOnSyncLocationUsersCallBack != null)
						mOnSyncLocationUsersCallBack.onSyncLocationUsersCallBack(-100, locationlist);
				}
            }
		}).start(); 
	}

	
	/****随机拉取定位同步*****/
	public interface SyncRandLocationUserListCallBack {
		/**
		 * The result codes and list contents follow the same rules as for the location-user
		 * callback.
		 */
		void onSyncRandLocationUserListCallBack(int result, List<Location> locatonlist);
	}
	
	/**
	 * This listener is read by the worker at the end of each random sync, independently of the
	 * other two.
	 */
	private SyncRandLocationUserListCallBack mOnSyncRandLocationUserListCallBack = null;
	public void setOnSyncRandLocationUserListCallBack (SyncRandLocationUserListCallBack onSyncRandLocationUserListCallBack) {
		mOnSyncRandLocationUserListCallBack = onSyncRandLocationUserListCallBack;
	}
	
	public void onSyncRandLocationUserListCallBack(int result, List<Location> locatonlist) {
	}
	/**
	 * 
	 * @param gender		拉取人的性别
	 * @param avatar		头像拉取条件
	 * @param beginupdatetime	拉取的人最早更新时间
	 * @param endupdatetime		拉取的人最晚更新时间
	 * @param begin			从第几条数据开始拉取
	 * @param offset		距begin几条到end这页的数据数量
	 * @param context
	 */
	public void syncRandLocationUserList(final int gender, final int avatar,
			final String beginupdatetime, final String endupdatetime,
			final int begin, final int offset, final Context context) {
		// Works like syncLocationUserList, but the request carries no coordinates. It filters by
		// gender, avatar, an update-time window and a page, and handles the response the same way.
		new Thread(new Runnable(){            
            public void run(){
		    	PlaceUserPage mPlaceUserPage = new PlaceUserPage();
		    	mPlaceUserPage.setHttpTimeOut(httpConnectTimeOut, httpResponseTimeOut);
				// begin and offset select the page: begin is the record to start from and offset
				// the number of records; for example, begin 20 and offset 10 ask for ten records
				// starting at record 20.
				String urldatacontent = mPlaceUserPage.getRandLocationUserList(gender, avatar, beginupdatetime,
						endupdatetime, begin, offset);
				List<Location> locationlist = new ArrayList<Location>();
				if (Functions.isJson(urldatacontent)) {
					try {
						JSONObject jsonobj;
						JSONTokener jsonParser = new JSONTokener(urldatacontent);  
	    				jsonobj = (JSONObject)jsonParser.nextValue();
	    				int result = jsonobj.getInt("result");
		    			synchronized (SyncPlaceUser.class) { // one sync stores at a time, as in syncPlaceUsers
		    			// A result other than 1 skips all storing, and the listener gets (result,
		    			// empty list).
		    			if (result == 1) {
		    				Gson gson = new Gson();
		    				/**获取定位数据**/
		    				String location = jsonobj.optString("data", "");
		    				if (location.length() > 5) {
		    					locationlist = gson.fromJson(location, new TypeToken<List<Location>>(){}.getType());
		    					/**数据入库**/
		    					DBLocation DBLocation = new DBLocation(Setting.getDB(context));
		    					for (Location loc : locationlist) {
		    						DBLocation.deleteByPrimid(loc.primid);
		    						// Only status == 1 is reinserted after the delete by primid,
		    						// as in syncLocationUserList.
		    						if (loc.status == 1) {	//判断status ，删除的不插入
		    							DBLocation.newLocation(loc);
		    						}
		    					}
		    					/**获取用户有效信息**/
		    					String accountlist = jsonobj.optString("account", "");
		    					if (accountlist.length() > 5) {
		    						List<cn.dratalia.data.UserAccount> useraccountlist = gson.fromJson(accountlist, new TypeToken<List<cn.dratalia.data.UserAccount>>(){}.getType());
		    						/**数据入库**/
		    						DBUserAccount mDBUserAccount = new DBUserAccount(Setting.getDB(context));
		    						for (cn.dratalia.data.UserAccount useraccount : useraccountlist) {
		    							mDBUserAccount.deleteByPrimid(useraccount.primid);
		    							mDBUserAccount.newAccount(useraccount);
		    						}
		    					}
		    		    			
		    					/**获取用户信息**/
		    					String userinfolist = jsonobj.optString("userinfo", "");
		    					// User info is replaced by userprimid, as in the other two syncs.
		    					if (userinfolist.length() > 5) {
		    						List<cn.dratalia.data.UserInfo> UserInfolist = gson.fromJson(userinfolist, new TypeToken<List<cn.dratalia.data.UserInfo>>(){}.getType());
		    						/**数据入库**/
		    						DBUserInfo dbUserInfo = new DBUserInfo(Setting.getDB(context));
		    						for (cn.dratalia.data.UserInfo userInfo : UserInfolist) {
		    							dbUserInfo.deleteByUserPrimid(userInfo.userprimid);
		    							dbUserInfo.newUserInfo(userInfo);
		    						}
		    					}
			    				
		    					/**获取用户头像信息**/
		    					String useravatarlist = jsonobj.optString("useravatar", "");
		    					if (useravatarlist.length() > 5) {
		    						List<cn.dratalia.data.UserAvatar> UserAvatarlist = gson.fromJson(useravatarlist, new TypeToken<List<cn.dratalia.data.UserAvatar>>(){}.getType());
		    						/**数据入库**/
		    						DBUserAvatar DBUserAvatar = new DBUserAvatar(Setting.getDB(context));
		    						for (cn.dratalia.data.UserAvatar useravatar : UserAvatarlist) {
		    							DBUserAvatar.deleteByPrimid(useravatar.primid);
		    							DBUserAvatar.newUserAvatar(useravatar);
		    						}
		    					}
		    					/**获取用户背景信息**/
		    					String profilecoverlist = jsonobj.optString("profilecover", "");
		    					// Covers go through DBUserAvatar exactly like avatars.
		    					if (profilecoverlist.length() > 5) {
		    						List<cn.dratalia.data.UserAvatar> UserAvatarlist = gson.fromJson(profilecoverlist, new TypeToken<List<cn.dratalia.data.UserAvatar>>(){}.getType());
		    						/**数据入库**/
		    						DBUserAvatar DBUserAvatar = new DBUserAvatar(Setting.getDB(context));
		    						for (cn.dratalia.data.UserAvatar useravatar : UserAvatarlist) {
		    							DBUserAvatar.deleteByPrimid(useravatar.primid);
		    							DBUserAvatar.newUserAvatar(useravatar);
		    						}
		    					}
		    				}
		    			}
		    			}
		    			/**
		    			 * 回调同步结果
		    			 */
		    			if (mOnSyncRandLocationUserListCallBack != null)
		    				mOnSyncRandLocationUserListCallBack.onSyncRandLocationUserListCallBack(result, locationlist);
		    				
					} catch (JSONException e) {
						e.printStackTrace();
						// The failure happens before locationlist is reassigned, so the listener
						// gets -100 with an empty list.
						if (mOnSyncRandLocationUserListCallBack != null)
							mOnSyncRandLocationUserListCallBack.onSyncRandLocationUserListCallBack(-100, locationlist);
					}
				} else {
					// A body rejected by Functions.isJson leaves the database untouched and
					// reports -100 with an empty list.
					if (mOnSyncRandLocationUserListCallBack != null)
						mOnSyncRandLocationUserListCallBack.onSyncRandLocationUserListCallBack(-100, locationlist);
				}
            }
		}).start(); 
	}
}
