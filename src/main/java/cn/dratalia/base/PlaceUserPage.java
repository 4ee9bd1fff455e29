/*
 * Looks up users around a place or coordinate through the "placeuser" module on the home endpoint,
 * and also offers a clear action. Every method posts a flat string map and returns post's result
 * unchanged.
 */
package cn.dratalia.base;

import cn.dratalia.lib.HttpClient;
import cn.dratalia.setting.Setting;

import java.util.HashMap;
import java.util.Map;

public class PlaceUserPage extends HttpClient {
	
    private String homeURL = Setting.homeURL;
    private String encoding = Setting.encoding;
    
	/**
	 * The placeid argument is sent as "id" and isAvatar as "avatar". The two update-time strings
	 * go in unchanged.
	 */
	public String getPlaceUserList(int isAvatar, int placeid, double latitude, double longitude, int radius, int gender, String beginupdatetime, String endupdatetime, int begin, int offset){
		Map<String, String> params = new HashMap<String, String>();
		params.put("u", "placeuser");
		params.put("s", "getuserlist");
        params.put("id", String.valueOf(placeid));
        params.put("avatar", String.valueOf(isAvatar));
        params.put("latitude", String.valueOf(latitude));
        params.put("longitude", String.valueOf(longitude));
        params.put("radius", String.valueOf(radius));
        params.put("gender", String.valueOf(gender));
        params.put("begin", String.valueOf(begin));
        params.put("offset", String.valueOf(offset));
        params.put("endupdatetime", endupdatetime);
        params.put("beginupdatetime", beginupdatetime);
        String content = post(homeURL, params, encoding);
        return content;
	}



    /**
     * Sends only the module and action, with no arguments.
     */
    public String clear(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("u", "placeuser");
		params.put("s", "clear");
        String content = post(homeURL, params, encoding);
        return content;
    }



    /**
     * No place id is sent. The request carries only the coordinates, gender, avatar, the
     * mindistance and radius bounds, and paging.
     */
    public String getLocationUserList(int avatar, double latitude, double longitude, int gender,
			int radius, int mindistance, int begin, int offset) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("u", "placeuser");
		params.put("s", "getlocationuserlist");
        params.put("avatar", String.valueOf(avatar));
        params.put("latitude", String.valueOf(latitude));
        params.put("longitude", String.valueOf(longitude));
        params.put("gender", String.valueOf(gender));
        // The parameter order here is gender, radius, mindistance, whereas getPlaceUserList takes
        // radius before gender, so positional calls are easy to swap.
        params.put("mindistance", String.valueOf(mindistance));
        params.put("radius", String.valueOf(radius));
        params.put("begin", String.valueOf(begin));
        params.put("offset", String.valueOf(offset));
        String content = post(homeURL, params, encoding);
        return content;
    }



    /**
     * Sends no coordinates or place id. gender comes before avatar here, the reverse of
     * getLocationUserList's order.
     */
    public String getRandLocationUserList(int gender, int avatar, String beginupdatetime, String endupdatetime, int begin, int offset) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("u", "placeuser");
		params.put("s", "getrandlist");
        params.put("gender", String.valueOf(gender));
        params.put("avatar", String.valueOf(avatar));
        params.put("beginupdatetime", beginupdatetime);
        params.put("endupdatetime", endupdatetime);
        params.put("begin", String.valueOf(begin));
        params.put("offset", String.valueOf(offset));
        String content = post(homeURL, params, encoding);
        return content;
    }
	
}
