/*
 * Manages saved locations on the home endpoint under the "location" module. newLocation, getList,
 * setDefault and deleteLocation each post a map and return post's string. newLocationWithThumb
 * sends the same fields as newLocation plus an image file asynchronously. Its outcome reaches the
 * caller only through a NewLocationWithThumbCallBack registered with
 * SetOnNewLocationWithThumbCallBack.
 */
package cn.dratalia.base;

import cn.dratalia.lib.HttpClient;
import cn.dratalia.setting.Setting;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class LocationPage extends HttpClient {
	
	/**
	 * statusCode is 1 on success or -100 on any failure, not the HTTP status.
	 */
	public interface NewLocationWithThumbCallBack {
		public void onOnNewLocationWithThumb(int statusCode, String content);

	}

	/**
	 * Null until registered; the handlers check it, so with no callback the thumbnail upload's
	 * result is discarded.
	 */
	NewLocationWithThumbCallBack newLocationWithThumbCallBack = null;
	
	
    /**
     * Copied from Setting when the instance is built, so later changes to Setting.homeURL do not
     * reach it.
     */
    private String homeURL = Setting.homeURL;
    private String encoding = Setting.encoding;


    /**
     * Coordinates go through String.valueOf, which switches to exponent form for magnitudes below
     * 0.001. For example 0.0005 is sent as "5.0E-4" while 0.001 stays "0.001". The time strings
     * are sent unchanged.
     */
    public String newLocation(int id, String name, String description,
			double latitude, double longitude, int radius, int instant,
			String provincename, String cityname, String districtname,
			int manual, int type, String begintime, String endtime) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("u", "location");
		params.put("s", "newlocation");
		params.put("id", String.valueOf(id));
		params.put("name", name);
        params.put("description", description);
        params.put("latitude", String.valueOf(latitude));
        params.put("longitude", String.valueOf(longitude));
        params.put("radius", String.valueOf(radius));
        params.put("instant", String.valueOf(instant));
        params.put("provincename", provincename);
        params.put("cityname", cityname);
        params.put("districtname", districtname);
        params.put("manual", String.valueOf(manual));
        params.put("type", String.valueOf(type));
        params.put("begintime", begintime);
        params.put("endtime", endtime);
        String content = post(homeURL, params, encoding);
        return content;
    }


    public void SetOnNewLocationWithThumbCallBack(
			NewLocationWithThumbCallBack newLocationWithThumbCallBack) {
		this.newLocationWithThumbCallBack = newLocationWithThumbCallBack;
	}
	
	public void onOnNewLocationWithThumb(int statusCode, String content){
    }
	
	/**
	 * Uses the same "s" action and keys as newLocation plus "upfile", but sends them as multipart
	 * through a new AsyncHttpClient carrying the Setting cookie. A missing file means no request
	 * and no callback.
	 */
	public void newLocationWithThumb(int id, File upFile, String name, String description, double latitude, double longitude, int radius, int instant, String provincename, String cityname, String districtname, int manual, int type, String begintime, String endtime){
		if (upFile.exists()) {
			try {
				RequestParams params = new RequestParams();
				params.put("u", "location");
				params.put("s", "newlocation");
				// This put can throw FileNotFoundException if the file cannot be opened; the catch
				// prints it and no callback fires.
				params.put("upfile", upFile);
				params.put("name", name);
		        params.put("description", description);
		        params.put("id", String.valueOf(id));
		        params.put("latitude", String.valueOf(latitude));
		        params.put("longitude", String.valueOf(longitude));
		        params.put("radius", String.valueOf(radius));
		        params.put("instant", String.valueOf(instant));
		        params.put("provincename", provincename);
		        params.put("cityname", cityname);
		        params.put("districtname", districtname);
		        params.put("manual", String.valueOf(manual));
		        params.put("type", String.valueOf(type));
		        params.put("begintime", begintime);
		        params.put("endtime", endtime);
				AsyncHttpClient ssyncHttpClient = new AsyncHttpClient();
				ssyncHttpClient.addHeader("Cookie", Setting.getCookie());
				ssyncHttpClient.post(homeURL, params, new TextHttpResponseHandler() {
					
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable){
						// All failures become -100, dropping the HTTP status and throwable.
						if(LocationPage.this.newLocationWithThumbCallBack != null)
							LocationPage.this.newLocationWithThumbCallBack.onOnNewLocationWithThumb(-100, responseString);
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						// The field is read at response time, so registering the callback after
						// the call still works.
						if(LocationPage.this.newLocationWithThumbCallBack != null)
							LocationPage.this.newLocationWithThumbCallBack.onOnNewLocationWithThumb(1, responseString);
					}

				});
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}


    public String getList() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("u", "location");
		params.put("s", "getlist");
        String content = post(homeURL, params, encoding);
        return content;
    }


    /**
     * setDefault and deleteLocation send the same id key and differ only in the "s" action.
     */
    public String setDefault(int id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("u", "location");
		params.put("s", "default");
		params.put("id", String.valueOf(id));
        String content = post(homeURL, params, encoding);
        return content;
    }


    public String deleteLocation(int id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("u", "location");
		params.put("s", "delete");
		params.put("id", String.valueOf(id));
        String content = post(homeURL, params, encoding);
        return content;
    }
    
}
