/*
 * Refreshes one user's locations and their thumbnail images from LocationPage.getList on a
 * background thread. When "result" is 1, all stored locations for userPrimid are deleted before
 * "data" is parsed. Each returned location with status 1 is then inserted, and each "thumb" avatar
 * replaces any row with its primid. The listener gets the server's result for a parsed reply and
 * -100 for a non-JSON one, and it runs on the worker thread.
 */
package cn.dratalia.sync;

import android.content.Context;

import cn.dratalia.base.LocationPage;
import cn.dratalia.data.DBLocation;
import cn.dratalia.data.DBUserAvatar;
import cn.dratalia.data.Location;
import cn.dratalia.data.UserAvatar;
import cn.dratalia.lib.Functions;
import cn.dratalia.setting.Setting;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SyncLocation {

	private int httpConnectTimeOut = 30000;
	private int httpResponseTimeOut = 30000;
	
	public void initHttpTimeOut(int httpConnectTimeOut,int httpResponseTimeOut){
		this.httpConnectTimeOut = httpConnectTimeOut;
		this.httpResponseTimeOut = httpResponseTimeOut;
	}
	
	private SyncLocationCallBack syncLocationCallBack = null;

	public interface SyncLocationCallBack {
		void onSyncLocationCallBack(int result, String message);
	}

	public void setOnSyncLocationCallBack(SyncLocationCallBack callback) {
		this.syncLocationCallBack = callback;
	}

	public void onSyncLocationCallBack(int result, String message) {
	}

	/**
	 * userPrimid only selects which local rows to clear, because the request itself is made
	 * without it.
	 */
	public void syncLocation(final Context context, final int userPrimid) {
		new Thread(new Runnable() {
			public void run() {
				LocationPage locationPage = new LocationPage();
				locationPage.setHttpTimeOut(httpConnectTimeOut, httpResponseTimeOut);
				String response = locationPage.getList();
				if (Functions.isJson(response)) {
					try {
						JSONTokener JsonParser = new JSONTokener(response);
						JSONObject JSONObj = (JSONObject) JsonParser
								.nextValue();
						int result = JSONObj.getInt("result");
						if (result == 1) {
							Gson gson = new Gson();
							String dataString = JSONObj.optString("data");
							DBLocation dbLocation = new DBLocation(
									Setting.getDB(context));
							// Rows are cleared before parsing, so a reply with result 1 but a
							// short or missing "data" leaves this user with no stored locations.
							dbLocation.deleteByUserPrimid(userPrimid);
							if (dataString.length() > 5) {
								LinkedList<Location> locations = gson.fromJson(
										dataString,
										new TypeToken<LinkedList<Location>>() {
										}.getType());
								for (Location location : locations) {
									// This also removes a row with the same primid stored under
									// another user, and a location whose status is not 1 is not
									// reinserted.
									dbLocation.deleteByPrimid(location.primid);
									if (location.status == 1) {
										dbLocation.newLocation(location);
									}
								}
							}

							String thumbString = JSONObj.optString("thumb");
							// Thumbnails are read even when "data" was too short, and each one
							// replaces the avatar row with its primid.
							if (thumbString.length() > 5) {
								LinkedList<UserAvatar> userAvatars = gson
										.fromJson(
												thumbString,
												new TypeToken<LinkedList<UserAvatar>>() {
												}.getType());
								if (!userAvatars.isEmpty()) {
									DBUserAvatar dbUserAvatar = new DBUserAvatar(
											Setting.getDB(context));
									for (UserAvatar ua : userAvatars) {
										dbUserAvatar.deleteByPrimid(ua.primid);
										dbUserAvatar.newUserAvatar(ua);
									}
								}
							}
						}
						
						if(syncLocationCallBack != null){
							syncLocationCallBack.onSyncLocationCallBack(result, "");
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					if(syncLocationCallBack != null){
						syncLocationCallBack.onSyncLocationCallBack(-100, "");
					}
				}

			}
		}).start();
	}
}
