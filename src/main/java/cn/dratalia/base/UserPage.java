/*
 * Wraps user and store lookups as form requests. Each method builds a map whose "u" key picks the
 * module and whose "s" key picks the action. It sends that map to the inherited post, together
 * with the address and encoding copied from Setting, and returns the reply text.
 */
package cn.dratalia.base;

import cn.dratalia.lib.HttpClient;
import cn.dratalia.setting.Setting;

import java.util.HashMap;
import java.util.Map;

public class UserPage extends HttpClient {

    private String homeURL = Setting.homeURL;
    private String encoding = Setting.encoding;

    public String getUserInfo(int id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("u", "user");
        params.put("s", "getuserinfo");
        params.put("id", String.valueOf(id));
        return post(homeURL, params, encoding);
    }

    /**
     * Looks a user up by a string id passed as given, unlike getUserInfo, which converts its int
     * id to text.
     */
    public String getUserInfoByIMUserId(String imUserId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("u", "user");
        params.put("s", "getuserinfobyimuserid");
        params.put("imuserid", imUserId);
        return post(homeURL, params, encoding);
    }

    /**
     * Keyword search that passes begin and offset through as text. getStoreListByKeyword sends the
     * same keys, but to the "store" module.
     */
    public String getUserListByKeyword(String key, int begin, int offset) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("u", "user");
        params.put("s", "getuserlistbykeyword");
        params.put("key", key);
        params.put("begin", String.valueOf(begin));
        params.put("offset", String.valueOf(offset));
        return post(homeURL, params, encoding);
    }

    public String getStoreListByKeyword(String key, int begin, int offset) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("u", "store");
        params.put("s", "getstorelistbykeyword");
        params.put("key", key);
        params.put("begin", String.valueOf(begin));
        params.put("offset", String.valueOf(offset));
        return post(homeURL, params, encoding);
    }
}
