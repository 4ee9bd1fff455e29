/*
 * Queries stores, productions and promotions near a coordinate under the "place" module on the
 * home endpoint. Each method fills a string map, posts it and returns the result unchanged.
 */
package cn.dratalia.base;

import cn.dratalia.lib.HttpClient;
import cn.dratalia.setting.Setting;

import java.util.HashMap;
import java.util.Map;

public class PlacePage extends HttpClient {

    private String homeURL = Setting.homeURL;
    private String encoding = Setting.encoding;

    /**
     * Sends no begin or offset, unlike getProductions and getPromotions.
     */
    public String getStores(double latitude, double longitude, int type) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("u", "place");
		params.put("s", "getstores");
		// A double such as 31.23 is sent as "31.23", but below 0.001 String.valueOf uses exponent
		// form, e.g. "5.0E-4".
		params.put("latitude", String.valueOf(latitude));
		params.put("longitude", String.valueOf(longitude));
		params.put("type", String.valueOf(type));
        String content = post(homeURL, params, encoding);
        return content;
    }
    

	/**
	 * ptype is sent as its own key beside type, and begin and offset page the result; none of them
	 * is validated here.
	 */
	public String getProductions(double latitude, double longitude, int type, int ptype, int begin, int offset) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("u", "place");
		params.put("s", "getproductions");
		params.put("latitude", String.valueOf(latitude));
		params.put("longitude", String.valueOf(longitude));
		params.put("type", String.valueOf(type));
		params.put("ptype", String.valueOf(ptype));
		params.put("begin", String.valueOf(begin));
		params.put("offset", String.valueOf(offset));
        String content = post(homeURL, params, encoding);
        return content;
	}


    public String getPromotions(double latitude, double longitude, int type, int begin, int offset){
		Map<String, String> params = new HashMap<String, String>();
		params.put("u", "place");
		params.put("s", "getpromotions");
		params.put("latitude", String.valueOf(latitude));
		params.put("longitude", String.valueOf(longitude));
		params.put("type", String.valueOf(type));
		params.put("begin", String.valueOf(begin));
		params.put("offset", String.valueOf(offset));
        String content = post(homeURL, params, encoding);
        return content;
    }


    
}
