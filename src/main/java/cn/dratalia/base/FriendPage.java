package cn.dratalia.base;

import cn.dratalia.lib.HttpClient;
import cn.dratalia.setting.Setting;

import java.util.HashMap;
import java.util.Map;

/**
 * Friends and friend requests: posts to Setting.homeURL with "u" = "friend".
 */
public class FriendPage extends HttpClient {
    private String homeURL = Setting.homeURL;
    private String encoding = Setting.encoding;

    public String getList(String begintime, String endtime, int begin, int offset) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("u", "friend");
        params.put("s", "getlist");
        params.put("begintime", begintime);
        params.put("endtime", endtime);
        params.put("begin", String.valueOf(begin));
        params.put("offset", String.valueOf(offset));
        return post(homeURL, params, encoding);
    }

    public String getListById(int fansPrimid, int begin, int offset, String begintime, String endtime) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("u", "friend");
        params.put("s", "getlistbyid");
        params.put("id", String.valueOf(fansPrimid));
        params.put("begin", String.valueOf(begin));
        params.put("offset", String.valueOf(offset));
        params.put("begintime", begintime);
        params.put("endtime", endtime);
        return post(homeURL, params, encoding);
    }

    public String getRequetList(int userPrimid, String begintime, String endtime, int begin, int offset) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("u", "friend");
        params.put("s", "getrequestlist");
        params.put("id", String.valueOf(userPrimid));
        params.put("begintime", begintime);
        params.put("endtime", endtime);
        params.put("begin", String.valueOf(begin));
        params.put("offset", String.valueOf(offset));
        return post(homeURL, params, encoding);
    }

    public String request(int hid, String content) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("u", "friend");
        params.put("s", "request");
        params.put("id", String.valueOf(hid));
        params.put("content", content);
        return post(homeURL, params, encoding);
    }

    public String approve(int friendRequestPrimid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("u", "friend");
        params.put("s", "approve");
        params.put("id", String.valueOf(friendRequestPrimid));
        return post(homeURL, params, encoding);
    }

    public String refuse(int friendRequestPrimid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("u", "friend");
        params.put("s", "refuse");
        params.put("id", String.valueOf(friendRequestPrimid));
        return post(homeURL, params, encoding);
    }

    public String ignore(int friendRequestPrimid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("u", "friend");
        params.put("s", "ignore");
        params.put("id", String.valueOf(friendRequestPrimid));
        return post(homeURL, params, encoding);
    }

    public String delete(int userPrimid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("u", "friend");
        params.put("s", "delete");
        params.put("id", String.valueOf(userPrimid));
        return post(homeURL, params, encoding);
    }
}
