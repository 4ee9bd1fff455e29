package cn.dratalia.base;

import cn.dratalia.lib.HttpClient;
import cn.dratalia.setting.Setting;

import java.util.HashMap;
import java.util.Map;

/**
 * Matches the phone's contacts with registered users: posts to Setting.homeURL with "u" = "contact".
 */
public class ContactPage extends HttpClient {
    private String homeURL = Setting.homeURL;
    private String encoding = Setting.encoding;

    public String updateContact(String content) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("u", "contact");
        params.put("s", "update");
        params.put("content", content);
        return post(homeURL, params, encoding);
    }
}
