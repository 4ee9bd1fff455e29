/*
 * Downloads city lists on background threads and replaces the matching rows in the local city
 * table, then notifies optional listeners. syncCity refreshes the children of one city id.
 * syncFromCounty2ProvinceCity takes a reply holding several groups of cities and replaces each
 * group by its parent id. Both pass the timeouts from initHttpTimeOut to IndexPage. They send code
 * 1 with the raw response after the write, and -100 with it when the response is not JSON.
 * Listeners run on the worker thread.
 */
package cn.dratalia.sync;

import android.content.Context;

import cn.dratalia.base.IndexPage;
import cn.dratalia.data.City;
import cn.dratalia.data.DBCity;
import cn.dratalia.lib.Functions;
import cn.dratalia.setting.Setting;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SyncIndex {
	
	private int httpConnectTimeOut = 30000;
	private int httpResponseTimeOut = 30000;
	
	/**
	 * This listener is null until setOnSyncCityCallBack is called, and each null check below skips
	 * notification in that case.
	 */
	private SyncCityCallBack syncCityCallBack = null;
	
	public void initHttpTimeOut(int httpConnectTimeOut,int httpResponseTimeOut){
		this.httpConnectTimeOut = httpConnectTimeOut;
		this.httpResponseTimeOut = httpResponseTimeOut;
	}
	
	public interface SyncCityCallBack{
		void onSyncCityCallBack(int code,String response);
	}
	
	public void setOnSyncCityCallBack(SyncCityCallBack callback){
		this.syncCityCallBack = callback;
	}
	
	public void onSyncCityCallBack(int code,String response){}
	
	/**
	 * deleteByParentId(cityId) runs before newCity with the parsed list; for example, cityId 5
	 * clears the rows filed under parent 5 and inserts whatever the server returned for it.
	 */
	public void syncCity(final Context context,final int cityId){
		new Thread(new Runnable(){

			public void run() {
				IndexPage indexPage = new IndexPage();
				indexPage.setHttpTimeOut(httpConnectTimeOut, httpResponseTimeOut);
				String response = indexPage.getCityList(cityId);
				DBCity dbCity = new DBCity(Setting.getDB(context));
				if(Functions.isJson(response)){
					// Children of cityId are cleared only after "data" is read. A JSONException
					// leaves them in place and fires no callback.
					try {
						JSONTokener JsonParser = new JSONTokener(response);
						JSONObject JSONObj = (JSONObject)JsonParser.nextValue();
						Gson gson = new Gson();
						// getString throws JSONException when "data" is absent, which takes the
						// silent catch path described above.
						LinkedList<City> citys = gson.fromJson(JSONObj.getString("data"), new TypeToken<LinkedList<City>>(){}.getType());
						dbCity.deleteByParentId(cityId);
						dbCity.newCity(citys);
						if(syncCityCallBack != null){
							syncCityCallBack.onSyncCityCallBack(1, response);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					if(syncCityCallBack != null){
						syncCityCallBack.onSyncCityCallBack(-100, response);
					}
				}
			}
			
		}).start();
	}
	
	
	public interface SyncCityFromCounty2ProvinceCallBack{
		void onSyncCityFromCounty2ProvinceCallBack(int code,String response);
	}
	
	private SyncCityFromCounty2ProvinceCallBack syncCityFromCounty2ProvinceCallBack = null;
	
	public void setOnSyncCityFromCounty2ProvinceCallBack(SyncCityFromCounty2ProvinceCallBack callback){
		this.syncCityFromCounty2ProvinceCallBack = callback;
	}
	
	public void onSyncCityFromCounty2ProvinceCallBack(int code,String response){}
	
	/**
	 * The reply's "data" is an array of objects, each carrying its own "data" string that holds
	 * one list of cities.
	 */
	public void syncFromCounty2ProvinceCity(final Context context,final int countyId){
		new Thread(new Runnable(){

			public void run() {
				IndexPage indexPage = new IndexPage();
				indexPage.setHttpTimeOut(httpConnectTimeOut, httpResponseTimeOut);
				String response = indexPage.getCityListFromCity2County(countyId);
				DBCity dbCity = new DBCity(Setting.getDB(context));
				if(Functions.isJson(response)){
					try {
						JSONTokener JsonParser = new JSONTokener(response);
						JSONObject JSONObj = (JSONObject)JsonParser.nextValue();
						JSONArray dataJSONArr = JSONObj.getJSONArray("data");
						
						LinkedList<City> allCityList = new LinkedList<City>();
						LinkedList<City> cityList = new LinkedList<City>();
						LinkedList<City> groupFirstCities = new LinkedList<City>();
						Gson gson = new Gson();
						
						int dataNums = dataJSONArr.length();
						for(int i = 0; i < dataNums; i++){
							JSONObject dataJSONObj = dataJSONArr.getJSONObject(i);
							String data = dataJSONObj.optString("data");
							// Inner strings of 2 characters or fewer, such as "[]", are skipped
							// without parsing.
							if(data.length() > 2){
								Type type = new TypeToken<LinkedList<City>>(){}.getType();
								cityList = gson.fromJson(data, type);
								if(cityList == null || cityList.isEmpty()){
									continue;
								}
								// Only each group's first city is kept as its key, and the delete
								// below uses that city's parentid for the whole group. For groups
								// [A(p=3), B(p=3)] and [C(p=7)], parents 3 and 7 are cleared and
								// A, B and C are inserted.
								groupFirstCities.add(cityList.get(0));
								allCityList.addAll(cityList);
							}
						}
						
						
						// Groups are cleared only after every group has parsed, then written in one
						// insert. A parse failure mid-loop leaves all groups as they were.
						for(City firstCity : groupFirstCities){
							dbCity.deleteByParentId(firstCity.parentid);
						}
						dbCity.newCity(allCityList);
						
						// Code 1 is sent even when every group was skipped and an empty list was
						// written.
						if(syncCityFromCounty2ProvinceCallBack != null){
							syncCityFromCounty2ProvinceCallBack.onSyncCityFromCounty2ProvinceCallBack(1, response);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					if(syncCityFromCounty2ProvinceCallBack != null){
						syncCityFromCounty2ProvinceCallBack.onSyncCityFromCounty2ProvinceCallBack(-100, response);
					}
				}
			}
			
		}).start();
	}
}
