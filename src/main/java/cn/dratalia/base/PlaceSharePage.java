/*
 * Fetches shared place entries from the "placeshare" module on the home endpoint in three
 * variants. All three send the same scope, location, radius and paging keys. They differ only in
 * the "s" action and in the names of their time-range keys.
 */
package cn.dratalia.base;

import cn.dratalia.lib.HttpClient;
import cn.dratalia.setting.Setting;

import java.util.HashMap;
import java.util.Map;

public class PlaceSharePage extends HttpClient {
	
    private String homeURL = Setting.homeURL;
    private String encoding = Setting.encoding;



    public String getList(int scope, int placeid, int radius,
			String beginupdatetime, String endupdatetime, int begin, int offset) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("u", "placeshare");
		params.put("s", "getlist");
        params.put("scope", String.valueOf(scope));
        // The placeid argument is sent under the key "locationid".
        params.put("locationid", String.valueOf(placeid));
        params.put("radius", String.valueOf(radius));
        // This method names its range keys beginupdatetime and endupdatetime, while the two
        // sort-specific variants send begintime and endtime.
        params.put("beginupdatetime", beginupdatetime);
        params.put("endupdatetime", endupdatetime);
        params.put("begin", String.valueOf(begin));
        params.put("offset", String.valueOf(offset));
        String content = post(homeURL, params, encoding);
        return content;
    }



    /**
     * Identical to getListByUpdateTime except for the "s" action; the time strings are passed
     * through as given.
     */
    public String getListByCreateTime(int scope, int placeid, int radius,
			String begintime, String endtime, int begin, int offset) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("u", "placeshare");
		params.put("s", "getlistbycreatetime");
        params.put("scope", String.valueOf(scope));
        params.put("locationid", String.valueOf(placeid));
        params.put("radius", String.valueOf(radius));
        params.put("begintime", begintime);
        params.put("endtime", endtime);
        params.put("begin", String.valueOf(begin));
        params.put("offset", String.valueOf(offset));
        String content = post(homeURL, params, encoding);
        return content;
    }



    public String getListByUpdateTime(int scope, int placeid, int radius,
			String begintime, String endtime, int begin, int offset) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("u", "placeshare");
		params.put("s", "getlistbyupdatetime");
        params.put("scope", String.valueOf(scope));
        params.put("locationid", String.valueOf(placeid));
        params.put("radius", String.valueOf(radius));
        params.put("begintime", begintime);
        params.put("endtime", endtime);
        params.put("begin", String.valueOf(begin));
        params.put("offset", String.valueOf(offset));
        String content = post(homeURL, params, encoding);
        return content;
    }


    
}
