/*
 * Posts requests to the home endpoint and returns the inherited post's string. setDefaultLogo uses
 * the "user" module rather than "notification".
 */
package cn.dratalia.base;

import cn.dratalia.lib.HttpClient;
import cn.dratalia.setting.Setting;

import java.util.HashMap;
import java.util.Map;

public class NotificationPage extends HttpClient {
	
    private String homeURL = Setting.homeURL;
    private String encoding = Setting.encoding;



    public String setDefaultLogo(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("u", "user");
		params.put("s", "setdefaultlogo");
        String content = post(homeURL, params, encoding);
        return content;
    }



    /**
     * begin and offset are sent as decimal text for paging, with no range checks here.
     */
    public String getNotificationList(int begin, int offset) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("u", "notification");
		params.put("s", "getlist");
		params.put("begin", String.valueOf(begin));
		params.put("offset", String.valueOf(offset));
        String content = post(homeURL, params, encoding);
        return content;
    }


    
}
