package cn.dratalia.base;

import cn.dratalia.lib.HttpClient;
import cn.dratalia.setting.Setting;

import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in user's own account: posts to Setting.homeURL with "u" = "home".
 */
public class HomePage extends HttpClient {
    private String homeURL = Setting.homeURL;
    private String encoding = Setting.encoding;

    public String getUserInfo() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("u", "home");
        params.put("s", "getuserinfo");
        return post(homeURL, params, encoding);
    }

    public String getServerTime() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("u", "home");
        params.put("s", "getservertime");
        return post(homeURL, params, encoding);
    }

    public String updateUserInfo(String username, int gender, String birthday, int hometown, int city, String description) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("u", "home");
        params.put("s", "updateuserinfo");
        params.put("username", username);
        params.put("gender", String.valueOf(gender));
        params.put("birthday", birthday);
        params.put("hometown", String.valueOf(hometown));
        params.put("city", String.valueOf(city));
        params.put("description", description);
        return post(homeURL, params, encoding);
    }

    public String initUserInfo(int gender, String birthday, int hometown, int city) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("u", "home");
        params.put("s", "inituserinfo");
        params.put("gender", String.valueOf(gender));
        params.put("birthday", birthday);
        params.put("hometown", String.valueOf(hometown));
        params.put("city", String.valueOf(city));
        return post(homeURL, params, encoding);
    }
}
