/*
 * Keeps the local friend tables in step with the server. Three sync methods fetch friends, friends
 * by id and friend requests through FriendPage, and three answer methods approve, deny or ignore a
 * pending request. Each public call starts its own thread and reads the shared timeout fields. It
 * parses the JSON reply, replaces matching local rows by deleting each primid and inserting again,
 * then calls the listener registered for that operation on the worker thread. Result 1 means
 * success and -100 marks a reply that was not JSON. Approve and deny leave an IM notice in the
 * public fields imMessage and imUserId, which callbacks reach through the SyncFriend instance they
 * are given.
 */
package cn.dratalia.sync;

import android.content.Context;

import cn.dratalia.base.FriendPage;
import cn.dratalia.data.BXIMMessage;
import cn.dratalia.data.DBFriend;
import cn.dratalia.data.DBFriendRequest;
import cn.dratalia.data.DBIMUser;
import cn.dratalia.data.DBLocation;
import cn.dratalia.data.DBUserAccount;
import cn.dratalia.data.DBUserAvatar;
import cn.dratalia.data.DBUserInfo;
import cn.dratalia.data.Friend;
import cn.dratalia.data.FriendRequest;
import cn.dratalia.data.IMUser;
import cn.dratalia.data.Location;
import cn.dratalia.data.UserAccount;
import cn.dratalia.data.UserAvatar;
import cn.dratalia.data.UserInfo;
import cn.dratalia.lib.Functions;
import cn.dratalia.lib.IMFunctions;
import cn.dratalia.setting.Setting;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

public class SyncFriend {
	/**
	 * Both timeouts default to 30000 and are passed to FriendPage.setHttpTimeOut at the start of
	 * every request; initHttpTimeOut changes them for later calls.
	 */
	private int httpConnectTimeOut = 30000;
	private int httpResponseTimeOut = 30000;
	/**
	 * Each operation has exactly one listener slot; a setter replaces the previous one, and a null
	 * slot means that operation's result is dropped.
	 */
	private SyncFriendCallBack syncFriendCallBack = null;
	private SyncFriendByIdCallBack syncFriendByIdCallBack = null;
	private SyncFriendRequestCallBack syncFriendRequestCallBack = null;
	private ApproveFriendCallBack approveFriendCallBack = null;
	private DenyFriendCallBack denyFriendCallBack = null;
	private IgnoreFriendCallBack ignoreFriendCallBack = null;

	public void setOnSynFriendCallBack(
			SyncFriendCallBack syncFriendCallBack) {
		this.syncFriendCallBack = syncFriendCallBack;
	}

	public void onSyncFriendCallBack(int result,String data) {
	}

	public void initHttpTimeOut(int httpConnectTimeOut, int httpResponseTimeOut) {
		this.httpConnectTimeOut = httpConnectTimeOut;
		this.httpResponseTimeOut = httpResponseTimeOut;
	}

	/**
	 * Fetches one page of friends in the begintime to endtime window, with begin and offset passed
	 * straight to FriendPage.getList, and writes every section of the reply into its table.
	 */
	public void syncFriend(final int fansPrimid, final String begintime,final String endtime, final int begin,final int offset, final Context context) {
		new Thread(new Runnable() {
			// One Gson per run, shared by every section parsed on this thread.
			private Gson gson = new Gson();
			@Override
			public void run() {
				FriendPage friendPage = new FriendPage();
				friendPage.setHttpTimeOut(httpConnectTimeOut, httpResponseTimeOut);
				String response = friendPage.getList(begintime,endtime,begin,offset);
				if (Functions.isJson(response)) {
					try {
						JSONTokener JsonParser = new JSONTokener(response);
						JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
						int result = JSONObj.getInt("result");
						// Each section below stands alone: a missing or short key skips only that
						// section, because optString returns "" for a missing key.
						if (result == 1) {
							String friendString = JSONObj.optString("friend");
							DBFriend dbFriend = new DBFriend(Setting.getDB(context));
							// The length check skips trivial payloads, for example "[]" (length
							// 2), so Gson is only called on a real list.
							if (friendString.length() > 5) {
								List<Friend> friends = gson.fromJson(friendString, new TypeToken<List<Friend>>() {}.getType());
								for(Friend friend:friends){
									// The friend row is always deleted but only reinserted when
									// status is 1. A friend coming back with status 0 is therefore
									// removed locally, which is how unfriending reaches this
									// device.
									dbFriend.deleteByPrimid(friend.primid);
									if(friend.status == 1){
										dbFriend.newFriend(friend);
									}
								}
							}

							String accountString = JSONObj.optString("account");
							if (accountString.length() > 5) {
								List<UserAccount> userAccounts = gson.fromJson(accountString, new TypeToken<List<UserAccount>>() {}.getType());
								// The length check above means Gson got a non-empty string, so the
								// list is not null here and only emptiness needs checking.
								if(!userAccounts.isEmpty()){
									DBUserAccount dbUserAccount = new DBUserAccount(Setting.getDB(context));
									for (UserAccount userAccount : userAccounts) {
										dbUserAccount.deleteByPrimid(userAccount.primid);
										dbUserAccount.newAccount(userAccount);
									}
								}
							}

							String userInfoString = JSONObj.optString("userinfo");
							if(userInfoString.length()>5){
								List<UserInfo> userInfos = gson.fromJson(userInfoString, new TypeToken<List<UserInfo>>() {}.getType());
								if(!userInfos.isEmpty()){
									DBUserInfo dbUserInfo = new DBUserInfo(Setting.getDB(context));
									for (UserInfo userInfo : userInfos) {
										dbUserInfo.deleteByUserPrimid(userInfo.userprimid);
										dbUserInfo.newUserInfo(userInfo);
									}
								}
							}

							String userAvatarString = JSONObj.optString("useravatar");
							if(userAvatarString.length()>5){
								List<UserAvatar> userAvatars = gson.fromJson(userAvatarString, new TypeToken<List<UserAvatar>>() {}.getType());
								if(!userAvatars.isEmpty()){
									DBUserAvatar dbUserAvatar = new DBUserAvatar(Setting.getDB(context));
									for (UserAvatar userAvatar : userAvatars) {
										dbUserAvatar.deleteByPrimid(userAvatar.primid);
										dbUserAvatar.newUserAvatar(userAvatar);
									}
								}
							}
							
							// IM user records follow the same replace-by-primid rule as accounts.
							String imUserString = JSONObj.optString("imuser");
							if(imUserString.length() > 5){
								List<IMUser> imUsers = gson.fromJson(imUserString, new TypeToken<List<IMUser>>() {}.getType());
								if(imUsers.isEmpty() == false){
									DBIMUser dbIMUser = new DBIMUser(Setting.getDB(context));
									for(IMUser imUser : imUsers){
										dbIMUser.deleteByPrimid(imUser.primid);
										dbIMUser.newIMUser(imUser);
									}
								}
							}

							// Profile covers share the UserAvatar shape and the avatar table, so
							// they are replaced by primid just like avatars.
							String profileCoverString = JSONObj.optString("profilecover");
							if (profileCoverString.length()>5) {
								List<UserAvatar> userAvatars = gson.fromJson(profileCoverString, new TypeToken<List<UserAvatar>>() {}.getType());
								if(!userAvatars.isEmpty()){
									DBUserAvatar dbUserAvatar1 = new DBUserAvatar(Setting.getDB(context));
									for (UserAvatar userAvatar : userAvatars) {
										dbUserAvatar1.deleteByPrimid(userAvatar.primid);
										dbUserAvatar1.newUserAvatar(userAvatar);
									}
								}
							}
							
							// Locations follow the friend rule: deleted by primid, kept only when
							// status is 1.
							String locationString = JSONObj.optString("location");
							if(locationString.length() > 5){
								LinkedList<Location> locations = gson.fromJson(locationString, new TypeToken<LinkedList<Location>>(){}.getType());
								DBLocation dbLocation = new DBLocation(Setting.getDB(context));
								for(Location location:locations){
									dbLocation.deleteByPrimid(location.primid);
									if(location.status == 1){
										dbLocation.newLocation(location);
									}
								}								
							}
							
							// Location thumbnails are also stored as UserAvatar rows in the avatar
							// table.
							String locationThumbString = JSONObj.optString("locationthumb");
							if(locationThumbString.length() > 5){
								LinkedList<UserAvatar> locationthumbs = gson.fromJson(locationThumbString, new TypeToken<LinkedList<UserAvatar>>(){}.getType());
								if(!locationthumbs.isEmpty()){
									DBUserAvatar dbLocationThumb = new DBUserAvatar(Setting.getDB(context));
									for(UserAvatar locationthumb:locationthumbs){
										dbLocationThumb.deleteByPrimid(locationthumb.primid);
										dbLocationThumb.newUserAvatar(locationthumb);
									}
								}								
							}
							
						}
						// This listener always receives "" as data; the synced rows are read back
						// from the database.
						if (syncFriendCallBack != null) {
							syncFriendCallBack.onSyncFriendCallBack(result,"");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					if (syncFriendCallBack != null) {
						syncFriendCallBack.onSyncFriendCallBack(-100,"");
					}
				}
			}
		}).start();
	}
	
	
	public interface SyncFriendCallBack {
		void onSyncFriendCallBack(int result,String data);
	}
	
	public void setOnSynFriendByIdCallBack(
			SyncFriendByIdCallBack syncFriendByIdCallBack) {
		this.syncFriendByIdCallBack = syncFriendByIdCallBack;
	}

	public void onSyncFriendByIdCallBack(int result,List<Friend> friendList) {
	}
	
	/**
	 * Fetches friends through getListById, passing fansPrimid with the paging and time window.
	 * Unlike syncFriend, it hands the parsed friend list to its callback.
	 */
	public void syncFriendById(final int fansPrimid, final int begin,final int offset,final String beginTime,final String endTime,final Context context){
		new Thread(new Runnable() {
			private Gson gson = new Gson();
			@Override
			public void run() {				
				FriendPage friendPage = new FriendPage();
				friendPage.setHttpTimeOut(httpConnectTimeOut, httpResponseTimeOut);
				String response = friendPage.getListById(fansPrimid,begin,offset,beginTime,endTime);
				List<Friend> friendList = new ArrayList<Friend>();
				if(Functions.isJson(response)){
					try {
						JSONTokener JsonParser = new JSONTokener(response);
						JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
						int result = JSONObj.getInt("result");
						if (result == 1) {
							String friendString = JSONObj.optString("friend");								
							// The account, userinfo, useravatar and profilecover sections are
							// nested inside this check, so they are skipped whenever "friend" is
							// empty or short.
							if (friendString.length() > 5) {
								// This list, including entries whose status is not 1, is what the
								// callback receives.
								friendList = gson.fromJson(friendString,new TypeToken<List<Friend>>() {}.getType());
								if(!friendList.isEmpty()){
									DBFriend dbFriend = new DBFriend(Setting.getDB(context));
									for(Friend friend:friendList){
										dbFriend.deleteByPrimid(friend.primid);
										if(friend.status == 1){
											dbFriend.newFriend(friend);
										}
									}
								}
																
								String accountString = JSONObj.optString("account");
								if(accountString.length()>5){
									DBUserAccount dbUserAccount = new DBUserAccount(Setting.getDB(context));
									List<UserAccount> userAccounts = gson.fromJson(accountString, new TypeToken<List<UserAccount>>(){}.getType());
									for(UserAccount userAccount:userAccounts){
										dbUserAccount.deleteByPrimid(userAccount.primid);
										dbUserAccount.newAccount(userAccount);
									}
								}
								
								String userInfoString = JSONObj.optString("userinfo");
								if(userInfoString.length()>5){
									DBUserInfo dbUserInfo = new DBUserInfo(Setting.getDB(context));
									List<UserInfo> userInfos = gson.fromJson(userInfoString, new TypeToken<List<UserInfo>>(){}.getType());
									for(UserInfo userInfo:userInfos){
										dbUserInfo.deleteByUserPrimid(userInfo.userprimid);
										dbUserInfo.newUserInfo(userInfo);
									}
								}							
																
								String userAvatarString = JSONObj.optString("useravatar");
								if(userAvatarString.length()>5){
									DBUserAvatar dbUserAvatar = new DBUserAvatar(Setting.getDB(context));
									List<UserAvatar> userAvatars = gson.fromJson(userAvatarString, new TypeToken<List<UserAvatar>>(){}.getType());;
									for(UserAvatar userAvatar:userAvatars){
										// Avatars here are insert-only: a primid already stored
										// keeps its old row, unlike syncFriend, which replaces it.
										if(dbUserAvatar.isExistByPrimid(userAvatar.primid) == false){
											dbUserAvatar.newUserAvatar(userAvatar);
										}
									}
								}
								
								String profileCoverString = JSONObj.optString("profilecover");
								if(profileCoverString.length()>5){
									DBUserAvatar dbUserAvatar1 = new DBUserAvatar(Setting.getDB(context));
									List<UserAvatar> userAvatars = gson.fromJson(profileCoverString, new TypeToken<List<UserAvatar>>() {}.getType());
									for (UserAvatar userAvatar : userAvatars) {
										// Same insert-only rule for profile covers.
										if(dbUserAvatar1.isExistByPrimid(userAvatar.primid) == false){
											dbUserAvatar1.newUserAvatar(userAvatar);
										}
									}																		
								}
							}
						}
						if(syncFriendByIdCallBack != null){
							syncFriendByIdCallBack.onSyncFriendByIdCallBack(result, friendList);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else {
					if(syncFriendByIdCallBack != null){
						syncFriendByIdCallBack.onSyncFriendByIdCallBack(-100, friendList);
					}
				}
			}
		}).start();
	}
	
	public interface SyncFriendByIdCallBack{
		void onSyncFriendByIdCallBack(int result,List<Friend> friendList);
	}
	
	public void setOnSynFriendRequestCallBack(SyncFriendRequestCallBack syncFriendRequestCallBack) {
		this.syncFriendRequestCallBack = syncFriendRequestCallBack;
	}

	public void onSyncFriendRequestCallBack(int result,List<FriendRequest> friendRequestList,List<FriendRequest> newFriendRequestList) {
	}
	
	/**
	 * Fetches friend requests for userPrimid in the time window and pages through begin and
	 * offset. It stores changed requests and reports which ones were not known locally before.
	 */
	public void syncFriendRequest(final int userPrimid,final Context context,final String beginTime,final String endTime,final int begin,final int offset) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				FriendPage friendPage = new FriendPage();
				friendPage.setHttpTimeOut(httpConnectTimeOut, httpResponseTimeOut);
				String response = friendPage.getRequetList(userPrimid,beginTime,endTime,begin,offset);
				List<FriendRequest> friendRequestList = new ArrayList<FriendRequest>();
				List<FriendRequest> newFriendRequestList = new ArrayList<FriendRequest>();
				if (Functions.isJson(response)) {
					try {
						JSONTokener JsonParser = new JSONTokener(response);
						JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
						int result = JSONObj.getInt("result");
						if (result == 1) {
							Gson gson = new Gson();
							String dataString = JSONObj.optString("data");
							// Created only when the request list is non-empty; the other sections
							// open their own table helpers.
							DBFriendRequest dbFriendRequest = null;
							if (dataString.length() > 5) {
								friendRequestList = gson.fromJson(dataString, new TypeToken<LinkedList<FriendRequest>>() {}.getType());
								if(!friendRequestList.isEmpty()){
									dbFriendRequest = new DBFriendRequest(Setting.getDB(context));
									for (FriendRequest friendRequest : friendRequestList) {
										// A looked-up record with primid 0 or less is treated as
										// "no local row", which decides between delete-and-replace
										// and "new request".
										FriendRequest theFriendRequest = dbFriendRequest.getInfoArrByPrimid(friendRequest.primid);
										// Requests whose updatetime matches the stored one are
										// skipped entirely, so unchanged requests cost no writes.
										if(!theFriendRequest.updatetime.equals(friendRequest.updatetime)){													
											// For example, a stored request 7 now sent with status
											// 2 is deleted and not reinserted. An unseen request
											// with status 1 is added to newFriendRequestList and
											// inserted.
											if(theFriendRequest.primid > 0){
												dbFriendRequest.deleteByPrimid(friendRequest.primid);
											}else{
												if(friendRequest.status == 1){
													newFriendRequestList.add(friendRequest);
												}
											}
											if(friendRequest.status == 1){
												dbFriendRequest.newFriendRequest(friendRequest);													
											}
										}													
									}
								}
							}

							String accountString = JSONObj.optString("account");
							if (accountString.length() > 5) {
								LinkedList<UserAccount> userAccounts = gson.fromJson(accountString, new TypeToken<LinkedList<UserAccount>>() {}.getType());
								DBUserAccount dbUserAccount = new DBUserAccount(Setting.getDB(context));
								for (UserAccount userAccount : userAccounts) {
									// Accounts with primid 0 or less are skipped rather than
									// written.
									if(userAccount.primid > 0){
										dbUserAccount.deleteByPrimid(userAccount.primid);
										dbUserAccount.newAccount(userAccount);
									}
								}
							}

							String userAvatarString = JSONObj.optString("useravatar");
							if (userAvatarString.length() > 5) {
								DBUserAvatar dbUserAvatar = new DBUserAvatar(Setting.getDB(context));
								List<UserAvatar> userAvatars = gson.fromJson(userAvatarString, new TypeToken<LinkedList<UserAvatar>>() {}.getType());
								for (UserAvatar userAvatar : userAvatars) {
									dbUserAvatar.deleteByPrimid(userAvatar.primid);
									dbUserAvatar.newUserAvatar(userAvatar);
								}
							}

							String userInfoString = JSONObj.optString("userinfo");
							// The helper is built even when the section is absent.
							DBUserInfo dbUserInfo = new DBUserInfo(Setting.getDB(context));
							if (userInfoString.length() > 5) {
								List<UserInfo> userInfos = gson.fromJson(userInfoString, new TypeToken<LinkedList<UserInfo>>() {}.getType());
								for (UserInfo userInfo : userInfos) {
									// The filter tests the info row's primid, but the delete uses
									// userprimid, so one user keeps a single info row.
									if(userInfo.primid > 0){
										dbUserInfo.deleteByUserPrimid(userInfo.userprimid);
										dbUserInfo.newUserInfo(userInfo);
									}
								}
							}							

							String profileCoverString = JSONObj.optString("profilecover");
							if (profileCoverString.length() > 5) {
								DBUserAvatar dbUserAvatar1 = new DBUserAvatar(Setting.getDB(context));
								List<UserAvatar> userAvatars1 = gson.fromJson(profileCoverString, new TypeToken<LinkedList<UserAvatar>>() {}.getType());
								for (UserAvatar userAvatar : userAvatars1) {
									dbUserAvatar1.deleteByPrimid(userAvatar.primid);
									dbUserAvatar1.newUserAvatar(userAvatar);
								}
							}
							
						}
						// friendRequestList holds every parsed request; newFriendRequestList holds
						// only those with status 1 that had no local row before this sync.
						if (syncFriendRequestCallBack != null) {
							syncFriendRequestCallBack.onSyncFriendRequestCallBack(result, friendRequestList,newFriendRequestList);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else {
					if (syncFriendRequestCallBack != null) {
						syncFriendRequestCallBack.onSyncFriendRequestCallBack(-100, friendRequestList,newFriendRequestList);
					}
				}
			}
		}).start();
	}
	
	public interface SyncFriendRequestCallBack {
		void onSyncFriendRequestCallBack(int result,List<FriendRequest> friendRequestList,List<FriendRequest> newFriendRequestList);
	}	

	/**
	 * After an approve or deny with result 1: the notice for the requester and the requester's IM id.
	 * The caller sends it, as it holds the IM service.
	 */
	public BXIMMessage imMessage = null;
	public String imUserId = "";

	public void setOnApproveFriendCallBack(ApproveFriendCallBack approveFriendCallBack) {
		this.approveFriendCallBack = approveFriendCallBack;
	}

	public void setOnDenyFriendCallBack(DenyFriendCallBack denyFriendCallBack) {
		this.denyFriendCallBack = denyFriendCallBack;
	}

	public void setOnIgnoreFriendCallBack(IgnoreFriendCallBack ignoreFriendCallBack) {
		this.ignoreFriendCallBack = ignoreFriendCallBack;
	}

	/**
	 * Action codes for answerFriendRequest: 1 approve, 2 deny, 3 ignore; each answers the request
	 * from userPrimid to hid.
	 */
	public void ApproveFriend(int hid, int userPrimid) {
		answerFriendRequest(hid, userPrimid, 1);
	}

	public void DenyFriend(int hid, int userPrimid) {
		answerFriendRequest(hid, userPrimid, 2);
	}

	public void IgnoreFriend(int hid, int userPrimid) {
		answerFriendRequest(hid, userPrimid, 3);
	}

	/**
	 * Answers the pending request from userPrimid to hid: 1 approve, 2 deny, 3 ignore. On result 1
	 * the request row is dropped and the IM user stored; an approve also stores the friend row.
	 */
	private void answerFriendRequest(final int hid, final int userPrimid, final int action) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Gson gson = new Gson();
				// No Context is passed in here, so the database is opened through
				// Setting.getInstance().
				DBFriendRequest dbFriendRequest = new DBFriendRequest(Setting.getDB(Setting.getInstance()));
				// Looks up the local request from userPrimid to hid with the status argument 1.
				// Its primid is the id sent to the server, so the request must already be stored
				// locally by syncFriendRequest.
				int requestPrimid = dbFriendRequest.getFriendRequestInfoByRequest(userPrimid, hid, 1).primid;
				FriendPage friendPage = new FriendPage();
				friendPage.setHttpTimeOut(httpConnectTimeOut, httpResponseTimeOut);
				// Action 1 calls approve, 2 calls refuse, and any other value calls ignore.
				String response = action == 1 ? friendPage.approve(requestPrimid) : (action == 2 ? friendPage.refuse(requestPrimid) : friendPage.ignore(requestPrimid));
				// Starts at -100, so a reply that is not JSON, or one whose result cannot be read,
				// is reported as -100.
				int result = -100;
				if (Functions.isJson(response)) {
					try {
						JSONObject JSONObj = (JSONObject) new JSONTokener(response).nextValue();
						result = JSONObj.getInt("result");
						if (result == 1) {
							// Removes the local request rows between the pair once the server
							// accepts the answer, so the request no longer shows as pending.
							dbFriendRequest.deleteByRequested(userPrimid, hid);
							String imUserString = JSONObj.optString("imuser");
							// "imuser" is a single object here, not a list, and is parsed only
							// when it is itself JSON.
							if (Functions.isJson(imUserString)) {
								IMUser imUser = gson.fromJson(imUserString, IMUser.class);
								DBIMUser dbIMUser = new DBIMUser(Setting.getDB(Setting.getInstance()));
								dbIMUser.deleteByPrimid(imUser.primid);
								dbIMUser.newIMUser(imUser);
								// Set for any action whose result is 1 when an IM user came back,
								// ignore included.
								imUserId = imUser.userid;
							}
							String dataString = JSONObj.optString("data");
							if (action == 1) {
								DBFriend dbFriend = new DBFriend(Setting.getDB(Setting.getInstance()));
								// Clears any existing friend row for the pair before the server's
								// copy is inserted, so the pair never ends up with two rows.
								dbFriend.deleteByUserPrimidAndFans(userPrimid, hid);
								if (Functions.isJson(dataString)) {
									Friend friend = gson.fromJson(dataString, Friend.class);
									// A parsed friend with primid 0 or less is not stored.
									if (friend.primid > 0) {
										dbFriend.newFriend(friend);
									}
								}
								// The approve notice is built from the "friend" key, while the
								// stored friend row came from "data".
								imMessage = IMFunctions.getFriendApprove(JSONObj.optString("friend"));
							} else if (action == 2 && Functions.isJson(dataString)) {
								// A deny notice is built only when "data" is JSON; otherwise
								// imMessage keeps its earlier value.
								imMessage = IMFunctions.getFriendRefuse(dataString);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The callback is chosen by action, not by the outcome. It runs after the try
				// block with whatever result was read, including -100 when the reply was not JSON.
				if (action == 1 && approveFriendCallBack != null) {
					approveFriendCallBack.onApproveFriendCallBack(result, SyncFriend.this);
				} else if (action == 2 && denyFriendCallBack != null) {
					denyFriendCallBack.onDenyFriendCallBack(result, SyncFriend.this);
				} else if (action == 3 && ignoreFriendCallBack != null) {
					ignoreFriendCallBack.onIgnoreFriendCallBack(result, SyncFriend.this);
				}
			}
		}).start();
	}

	/**
	 * Passing the SyncFriend instance lets the listener read imMessage and imUserId after an
	 * approve.
	 */
	public interface ApproveFriendCallBack {
		void onApproveFriendCallBack(int result, SyncFriend syncFriend);
	}

	public interface DenyFriendCallBack {
		void onDenyFriendCallBack(int result, SyncFriend syncFriend);
	}

	public interface IgnoreFriendCallBack {
		void onIgnoreFriendCallBack(int result, SyncFriend syncFriend);
	}
}
