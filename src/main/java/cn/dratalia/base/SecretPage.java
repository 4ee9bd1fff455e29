/*
 * Wraps the server calls for secrets, their descriptions, comments, photos and chat dialogs, with
 * one method per action. Each synchronous method fills a string map whose u entry is secret and
 * whose s entry names the action. It turns numbers into text with String.valueOf and returns
 * whatever the inherited post gives back for the URL and encoding copied from Setting. uploadPhoto
 * is the one asynchronous path: it sends a multipart request through a new AsyncHttpClient and
 * reports the result later through the listener stored by SetOnUploadPhotoCallBack.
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

/**
 * 秘密
 */
public class SecretPage extends HttpClient {
    /**
     * Copied from Setting once, when the instance is created, so an instance keeps this URL even
     * if Setting.homeURL is reassigned later. Every request in this class, the photo upload
     * included, goes to this one address.
     */
    private String homeURL = Setting.homeURL;
    /**
     * Also copied once per instance; it is passed to each post call but not used by the
     * asynchronous upload.
     */
    private String encoding = Setting.encoding;


    /**
     * 获取自己的秘密总数信息
     *
     * @return JSON
     */
    public String userInfo()
    {
        // Only the two routing entries are sent; no user identifier is part of the map.
        Map<String, String> args = new HashMap<>();

        args.put("u", "secret");
        args.put("s", "userinfo");

        return post(homeURL, args, encoding);
    }

    /**
     * 更新秘密
     *
     * @param pnums 图片个数
     * @param locationId 位置ID
     * @param latitude 纬度
     * @param longitude 经度
     * @param radius 半径米
     * @param provinceName 省名
     * @param cityName 市名
     * @param districtName 区名
     * @param posLatitude 真实位置纬度
     * @param posLongitude 真实位置经度
     *
     * @return JSON
     */
    public String updateDescription(String content, int setLocationType, int locationId, int pnums, double latitude, double longitude, int radius, double posLatitude, double posLongitude, String provinceName, String cityName, String districtName)
    {
        // Each argument becomes one form field. Doubles go through String.valueOf, so a latitude
        // of 39.9 is sent as 39.9, an unset 0 as 0.0, and 0.0005 as 5.0E-4. String arguments such
        // as content are stored unchanged, and HashMap keeps a null value as null.
        Map<String, String> args = new HashMap<>();

        args.put("u", "secret");
        args.put("s", "description");
        args.put("content", content);
        args.put("pnums", String.valueOf(pnums));
        args.put("locationid", String.valueOf(locationId));
        args.put("setlocationtype", String.valueOf(setLocationType));
        // Two coordinate pairs are sent: latitude and longitude belong with locationid and radius,
        // while poslatitude and poslongitude carry the real position. Both pairs are plain
        // doubles, so swapping them at a call site compiles without complaint.
        args.put("latitude", String.valueOf(latitude));
        args.put("longitude", String.valueOf(longitude));
        args.put("radius", String.valueOf(radius));
        args.put("poslatitude", String.valueOf(posLatitude));
        args.put("poslongitude", String.valueOf(posLongitude));
        args.put("provincename", provinceName);
        args.put("cityname", cityName);
        args.put("districtname", districtName);

        return post(homeURL, args, encoding);
    }

    /**
     * 获取对话框列表
     *
     * @return JSON
     */
    public String getDialogList(String beginupdatetime, String endupdatetime, int begin, int offset) {
        // Time bounds pass through as given. begin and offset become decimal text, so begin 20
        // with offset 10 sends "20" and "10"; the create-time overload's Javadoc describes offset
        // as the number of items to fetch.
        Map<String, String> args = new HashMap<>();

        args.put("u", "secret");
        args.put("s", "getdialoglist");
        args.put("beginupdatetime", beginupdatetime);
        args.put("endupdatetime", endupdatetime);
        args.put("begin", String.valueOf(begin));
        args.put("offset", String.valueOf(offset));

        return post(homeURL, args, encoding);
    }

    /**
     * 获取用户列表
     *
     * @param gender 性别
     * @param locationId 位置ID
     *
     * @return JSON
     */
    public String getUserList(int gender, int locationId, double latitude, double longitude, int radius, String beginupdatetime, String endupdatetime, int begin, int offset) {
        // Gender comes first in the signature but is added after locationid; HashMap keeps no
        // insertion order, so the order of these put calls carries no meaning anywhere in this
        // class.
        Map<String, String> args = new HashMap<>();

        args.put("u", "secret");
        args.put("s", "getuserlist");
        args.put("locationid", String.valueOf(locationId));
        args.put("gender", String.valueOf(gender));
        args.put("latitude", String.valueOf(latitude));
        args.put("longitude", String.valueOf(longitude));
        args.put("radius", String.valueOf(radius));
        args.put("beginupdatetime", beginupdatetime);
        args.put("endupdatetime", endupdatetime);
        args.put("begin", String.valueOf(begin));
        args.put("offset", String.valueOf(offset));

        return post(homeURL, args, encoding);
    }

    /**
     * 对话框信息
     *
     * @return JSON
     */
    public String dialogInfo(int id) {
        // The dialog is addressed only by its numeric id, and values of 0 or below are sent as
        // they are, without a check.
        Map<String, String> args = new HashMap<>();

        args.put("u", "secret");
        args.put("s", "dialoginfo");
        args.put("id", String.valueOf(id));

        return post(homeURL, args, encoding);
    }



    /**
     * 新建一个聊天对话框
     *
     * @param id userprimid
     *
     * @return JSON
     */
    public String newDialog(int id) {
        // Takes a numeric user id under the plain key id, whereas newDialogByIMUserid sends a
        // string under imuserid; both start a dialog but through different s actions.
        Map<String, String> args = new HashMap<>();

        args.put("u", "secret");
        args.put("s", "dialog");
        args.put("id", String.valueOf(id));

        return post(homeURL, args, encoding);
    }

    /**
     * 新建一个聊天对话框
     *
     * @param id imuserid
     *
     * @return JSON
     */
    public String newDialogByIMUserid(String id) {
        // The string id is stored unconverted, so a null argument leaves a null value in the map.
        Map<String, String> args = new HashMap<>();

        args.put("u", "secret");
        args.put("s", "newdialogbyimuserid");
        args.put("imuserid", id);

        return post(homeURL, args, encoding);
    }

    /**
     * 更新聊天对话框
     *
     * @param id dialogprimid
     *
     * @return JSON
     */
    public String updateDialog(int id) {
        // Same id-only shape as dialogInfo, lostDialog and closeDialog; only the s action differs.
        Map<String, String> args = new HashMap<>();

        args.put("u", "secret");
        args.put("s", "updatedialog");
        args.put("id", String.valueOf(id));

        return post(homeURL, args, encoding);
    }

    /**
     * 删除聊天对话框
     *
     * @return JSON
     */
    public String deleteDialogs(String ids) {
        // Takes ids as one ready-made string rather than a collection, so the caller decides how
        // several dialog ids are joined; it is sent unchanged under ids.
        Map<String, String> args = new HashMap<>();

        args.put("u", "secret");
        args.put("s", "deletedialog");
        args.put("ids", ids);

        return post(homeURL, args, encoding);
    }

    /**
     * 丢弃掉一个聊天对话框
     *
     * @param id dialogprimid
     *
     * @return JSON
     */
    public String lostDialog(int id) {
        Map<String, String> args = new HashMap<>();

        args.put("u", "secret");
        args.put("s", "lostdialog");
        args.put("id", String.valueOf(id));

        return post(homeURL, args, encoding);
    }

    /**
     * 通过秘密描述新建一个聊天对话框
     *
     * @param id secretdescriptionprimid
     *
     * @return JSON
     */
    public String newDialogBySecretDescrition(int id, int chatid, int hid) {
        // chatid and hid travel with the description id as decimal text;
        // getDialogInfoBySecretDescription reads a dialog by the same id and chatid pair under the
        // same key names.
        Map<String, String> args = new HashMap<>();

        args.put("u", "secret");
        args.put("s", "newdialogbysecretdescription");
        args.put("id", String.valueOf(id));
        args.put("chatid", String.valueOf(chatid));
        args.put("hid", String.valueOf(hid));

        return post(homeURL, args, encoding);
    }

    /**
     * 获取秘密列表 条件（地址位置秘密列表）
     *
     * @return JSON
     */
    public String getSecretListByCreateTime(int scope, int locationId, int radius, String begintime, String endtime,
                                            int begin, int offset) {
        // Builds the same action and keys as the later overload that takes begin and offset before
        // the two time strings. The types differ at positions four to seven, so the compiler picks
        // between the two without ambiguity.
        Map<String, String> args = new HashMap<>();

        args.put("u", "secret");
        args.put("s", "getsecretlistbycreatetime");
        args.put("scope", String.valueOf(scope));
        args.put("locationid", String.valueOf(locationId));
        args.put("radius", String.valueOf(radius));
        args.put("begintime", begintime);
        args.put("endtime", endtime);
        args.put("begin", String.valueOf(begin));
        args.put("offset", String.valueOf(offset));


        return post(homeURL, args, encoding);
    }

    /**
     * 喜欢秘密
     *
     * @param id secretdescriptionprimid
     * @param locationId 用户新定位的locationid
     * @param latitude 用户新定位的纬度
     * @param longitude 用户新定位的经度
     * @param provincename 用户新定位的省名
     * @param cityname 用户新定位的市名
     * @param districtname 用户新定位的区名
     * @param poslatitude 真实位置纬度
     * @param poslongitude 真实位置经度
     *
     * @return JSON
     */
    public String like(int id, int locationId, double latitude, double longitude, String provincename, String cityname, String districtname, double poslatitude, double poslongitude, int hid) {
        // Sends the user's new location with the like: locationid, coordinates and place names,
        // plus the real position and hid. exposure sends exactly the same field set under a
        // different s action.
        Map<String, String> args = new HashMap<>();

        args.put("u", "secret");
        args.put("s", "secretlike");
        args.put("id", String.valueOf(id));
        args.put("locationid", String.valueOf(locationId));
        args.put("latitude", String.valueOf(latitude));
        args.put("longitude", String.valueOf(longitude));
        args.put("provincename", provincename);
        args.put("cityname", cityname);
        args.put("districtname", districtname);
        args.put("poslatitude", String.valueOf(poslatitude));
        args.put("poslongitude", String.valueOf(poslongitude));
        args.put("hid", String.valueOf(hid));

        return post(homeURL, args, encoding);
    }

    /**
     * 秘密曝光
     *
     * @param id secretdescriptionprimid
     * @param locationId 用户新定位的locationid
     * @param latitude 用户新定位的纬度
     * @param longitude 用户新定位的经度
     * @param provincename 用户新定位的省名
     * @param cityname 用户新定位的市名
     * @param districtname 用户新定位的区名
     * @param poslatitude 真实位置纬度
     * @param poslongitude 真实位置经度
     *
     * @return JSON
     */
    public String exposure(int id, int locationId, double latitude, double longitude, String provincename, String cityname, String districtname, double poslatitude, double poslongitude, int hid) {
        // Matches like key for key, so the two methods keep the same request shape and differ only
        // in the s value.
        Map<String, String> args = new HashMap<>();

        args.put("u", "secret");
        args.put("s", "exposure");
        args.put("id", String.valueOf(id));
        args.put("locationid", String.valueOf(locationId));
        args.put("latitude", String.valueOf(latitude));
        args.put("longitude", String.valueOf(longitude));
        args.put("provincename", provincename);
        args.put("cityname", cityname);
        args.put("districtname", districtname);
        args.put("poslatitude", String.valueOf(poslatitude));
        args.put("poslongitude", String.valueOf(poslongitude));
        args.put("hid", String.valueOf(hid));

        return post(homeURL, args, encoding);
    }

    /**
     * 对秘密评论
     *
     * @param id secretdescriptionprimid
     * @param locationId 用户新定位的locationid
     * @param latitude 用户新定位的纬度
     * @param longitude 用户新定位的经度
     * @param radius 半径
     * @param provincename 用户新定位的省名
     * @param cityname 用户新定位的市名
     * @param districtname 用户新定位的区名
     * @param poslatitude 真实位置纬度
     * @param poslongitude 真实位置经度
     * @param content 内容
     * @param atuserprimid @userprimid
     *
     * @return JSON
     */
    public String comment(int id, int locationId, double latitude, double longitude, int radius, String provincename,
                          String cityname, String districtname, double poslatitude, double poslongitude,
                          String content, int atuserprimid, int hid) {
        // Extends the like field set with radius, content and atuserprimid. atuserprimid is an
        // int, so a comment that mentions nobody still sends a number; for example, 0 is sent as
        // "0".
        Map<String, String> args = new HashMap<String, String>();

        args.put("u", "secret");
        args.put("s", "comment");
        args.put("id", String.valueOf(id));
        args.put("locationid", String.valueOf(locationId));
        args.put("latitude", String.valueOf(latitude));
        args.put("longitude", String.valueOf(longitude));
        args.put("radius", String.valueOf(radius));
        args.put("provincename", provincename);
        args.put("cityname", cityname);
        args.put("districtname", districtname);
        args.put("poslatitude", String.valueOf(poslatitude));
        args.put("poslongitude", String.valueOf(poslongitude));
        args.put("content", content);
        args.put("atuserprimid", String.valueOf(atuserprimid));
        args.put("hid", String.valueOf(hid));

        return post(homeURL, args, encoding);
    }

    /**
     * 删除评论
     *
     * @param id commentprimid
     *
     * @return JSON
     */
    public String deleteComment(int id)
    {
        Map<String, String> args = new HashMap<String, String>();

        args.put("u", "secret");
        args.put("s", "deletecomment");
        args.put("id", String.valueOf(id));


        return post(homeURL, args, encoding);
    }

    /**
     * 获取秘密的评论列表
     *
     * @return JSON
     */
    public String getCommentListBySecretId(int id, int hid, String begincreatetime, String endcreatetime, int begin, int offset)
    {
        // Pages with begin and offset inside a window whose keys name creation time,
        // begincreatetime and endcreatetime, rather than the update-time keys used by the dialog
        // and user lists.
        Map<String, String> args = new HashMap<String, String>();

        args.put("u", "secret");
        args.put("s", "getcommentlistbysecretid");
        args.put("id", String.valueOf(id));
        args.put("hid", String.valueOf(hid));
        args.put("begincreatetime", begincreatetime);
        args.put("endcreatetime", endcreatetime);
        args.put("begin", String.valueOf(begin));
        args.put("offset", String.valueOf(offset));

        return post(homeURL, args, encoding);
    }

    /**
     * 删除秘密
     *
     * @param id secretprimid
     *
     * @return JSON
     */
    public String deleteSecret(int id)
    {
        Map<String, String> args = new HashMap<String, String>();

        args.put("u", "secret");
        args.put("s", "delete");
        args.put("id", String.valueOf(id));


        return post(homeURL, args, encoding);
    }

    /**
     * The response handler reads this field when the response arrives, not when uploadPhoto is
     * called, so replacing or clearing it in between changes who is told; while it is null,
     * results are dropped.
     */
    OnUploadPhotoCallBack onUploadPhotoCallBack = null;

    /**
     * 上传图片回调
     */
    public interface OnUploadPhotoCallBack {
        /**
         * Called for both outcomes: stateCode is 1 after onSuccess and -100 after onFailure.
         * response is the body text in either case, and the HTTP status itself is not passed on.
         */
        public abstract void onUploadPhoto(int stateCode, String response);
    }

    /**
     * 上传图片回调设置
     *
     * @param onUploadPhotoCallBack
     */
    public void SetOnUploadPhotoCallBack(OnUploadPhotoCallBack onUploadPhotoCallBack) {
        // Holds one listener only; a later call replaces the earlier one, and that listener serves
        // every upload started from this instance.
        this.onUploadPhotoCallBack = onUploadPhotoCallBack;
    }

    /**
     * 上传图片回调
     *
     * @param stateCode
     * @param response
     */
    public void onUploadPhoto(int stateCode, String response) {
    }

    /**
     * 上传图片
     *
     * @param path
     * @param secretprimid
     */
    public void uploadPhoto(String path, final int secretprimid) {
        // A non-positive secret id or an empty path ends the call quietly with no callback. A null
        // path throws NullPointerException here, because equals is called on it.
        if (secretprimid <= 0 || path.equals("")) {
            return;
        }

        File upFile = new File(path);

        // A missing file also returns before any request is built, again without notifying the
        // listener.
        if (!upFile.exists()) {
            return;
        }

        try {
            // Multipart parameters: the same routing keys as the form posts, plus the file under
            // upfile. Putting the File is the call declared to throw FileNotFoundException.
            RequestParams params =  new RequestParams();

            params.put("u", "secret");
            params.put("s", "uploadphoto");
            params.put("secretprimid", String.valueOf(secretprimid));
            params.put("upfile", upFile);

            // A new client per upload, carrying the Cookie header value from Setting.getCookie()
            // at this moment. The post returns at once, and one of the handler methods below runs
            // when the request completes.
            AsyncHttpClient AsyncHttpClientObj = new AsyncHttpClient();
            AsyncHttpClientObj.addHeader("Cookie", Setting.getCookie());

            AsyncHttpClientObj.post(homeURL, params, new TextHttpResponseHandler() {

                @Override
                public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {//数据请求失败 返回内容
                    // Failure is reported as -100 together with the body text the library passes
                    // in.
                    if (onUploadPhotoCallBack != null) {
                        onUploadPhotoCallBack.onUploadPhoto(-100, arg2);
                    }
                }

                @Override
                public void onSuccess(int arg0, Header[] arg1, String arg2) {//成功上传图片 返回内容
                    // Success is reported as 1 together with the response text.
                    if (onUploadPhotoCallBack != null) {
                        onUploadPhotoCallBack.onUploadPhoto(1, arg2);
                    }
                }

            });

        } catch (FileNotFoundException e) {
            // Only FileNotFoundException is caught here. It is printed and neither the caller nor
            // the listener hears of it; other exceptions propagate out of uploadPhoto.
            e.printStackTrace();
        }
    }

    /**
     * 删除图片
     *
     * @param id secretdescriptionphotoprimid
     *
     * @return JSON
     */
    public String deletePhoto(int id)
    {
        // Deletes by photo id alone; unlike uploadPhoto, it needs no secretprimid.
        Map<String, String> args = new HashMap<String, String>();

        args.put("u", "secret");
        args.put("s", "deletephoto");
        args.put("id", String.valueOf(id));

        return post(homeURL, args, encoding);
    }

    /**
     * 删除秘密描述
     *
     * @param id secretdescriptionprimid
     *
     * @return JSON
     */
    public String deleteSecretDescription(int id)
    {
        Map<String, String> args = new HashMap<String, String>();

        args.put("u", "secret");
        args.put("s", "delete");
        args.put("id", String.valueOf(id));

        return post(homeURL, args, encoding);
    }

    /**
     * 秘密详情 秘密描述ID
     *
     * @param id secretdescriptionprimid
     *
     * @return JSON
     */
    public String getSecretById(int id, int hid, int offset)
    {
        Map<String, String> args = new HashMap<String, String>();

        args.put("u", "secret");
        args.put("s", "getsecretbyid");
        args.put("id", String.valueOf(id));
        args.put("hid", String.valueOf(hid));
        args.put("offset", String.valueOf(offset));

        return post(homeURL, args, encoding);
    }

    /**
     * 喜欢秘密描述的用户
     *
     * @param id secretdescriptionprimid
     *
     * @return JSON
     */
    public String getSecretDescriptionUserListBySecretPrimid(int id, int hid, int begin, int offset)
    {
        // Pages with begin and offset like the other list calls, sending id and hid alongside
        // them.
        Map<String, String> args = new HashMap<String, String>();

        args.put("u", "secret");
        args.put("s", "getsecretdescriptionuserlistbysecretid");
        args.put("id", String.valueOf(id));
        args.put("hid", String.valueOf(hid));
        args.put("begin", String.valueOf(begin));
        args.put("offset", String.valueOf(offset));


        return post(homeURL, args, encoding);
    }

    /**
     * 获取秘密描述的对话信息
     *
     * @param secretdescriptionprimid
     * @param chatid
     *
     * @return JSON
     */
    public String getDialogInfoBySecretDescription(int secretdescriptionprimid, int chatid)
    {
        Map<String, String> args = new HashMap<String, String>();

        args.put("u", "secret");
        args.put("s", "getdialoginfobysecretdescription");
        args.put("id", String.valueOf(secretdescriptionprimid));
        args.put("chatid", String.valueOf(chatid));

        return post(homeURL, args, encoding);
    }

    /**
     * 关闭对话
     *
     * @param dialogprimid
     *
     * @return JSON
     */
    public String closeDialog(int dialogprimid)
    {
        // The dialogprimid argument goes under the generic key id, as in dialogInfo and
        // lostDialog.
        Map<String, String> args = new HashMap<String, String>();

        args.put("u", "secret");
        args.put("s", "closedialog");
        args.put("id", String.valueOf(dialogprimid));

        return post(homeURL, args, encoding);
    }

    /**
     * 曝光对话
     *
     * @param dialogprimid
     * @param exposure
     *
     * @return JSON
     */
    public String dialogExposure(int dialogprimid, int exposure)
    {
        // exposure is an int sent as decimal text; no range is checked before sending.
        Map<String, String> args = new HashMap<String, String>();

        args.put("u", "secret");
        args.put("s", "dialogexposure");
        args.put("id", String.valueOf(dialogprimid));
        args.put("exposure", String.valueOf(exposure));

        return post(homeURL, args, encoding);
    }

    /**
     * 获取发送错误的列表
     *
     * @return JSON
     */
    public String getSendErrorList()
    {
        // Only the routing entries are sent, as in userInfo.
        Map<String, String> args = new HashMap<String, String>();

        args.put("u", "secret");
        args.put("s", "getsenderrorlist");

        return post(homeURL, args, encoding);
    }

    /**
     * 再次发送
     *
     * @param id secretdescriptionprimid
     *
     * @return JSON
     */
    public String resend(int id)
    {
        Map<String, String> args = new HashMap<String, String>();

        args.put("u", "secret");
        args.put("s", "resend");
        args.put("id", String.valueOf(id));

        return post(homeURL, args, encoding);
    }

    /**
     * 获取秘密列表
     *
     * @param scope 范围
     * @param locationId 位置ID
     * @param radius 半径
     * @param begin 获取的开始
     * @param offset 要获取的总数
     * @param beginTime 开始时间
     * @param endTime 结束时间
     *
     * @return JSON
     */
    public String getSecretListByCreateTime(int scope, int locationId, int radius, int begin, int offset, String beginTime, String endTime)
    {
        // Same action and keys as the earlier overload; only the signature order differs. For
        // example, scope 1, locationId 5, radius 1000, begin 0 and offset 20 send "1", "5",
        // "1000", "0" and "20", plus the two time strings unchanged.
        Map<String, String> args = new HashMap<String, String>();

        args.put("u", "secret");
        args.put("s", "getsecretlistbycreatetime");
        args.put("scope", String.valueOf(scope));
        args.put("locationid", String.valueOf(locationId));
        args.put("radius", String.valueOf(radius));
        args.put("begin", String.valueOf(begin));
        args.put("offset", String.valueOf(offset));
        args.put("begintime", beginTime);
        args.put("endtime", endTime);

        return post(homeURL, args, encoding);
    }

    /**
     * 按更新时间获取秘密列表
     *
     * @return JSON
     */
    public String getSecretListByUpdateTime(int scope, int locationId, int radius, int begin, int offset, String beginTime, String endTime) {
        // Same keys and parameter order as the create-time overload just above; only the s value
        // differs, naming update time instead of creation time.
        Map<String, String> args = new HashMap<String, String>();

        args.put("u", "secret");
        args.put("s", "getsecretlistbyupdatetime");
        args.put("scope", String.valueOf(scope));
        args.put("locationid", String.valueOf(locationId));
        args.put("radius", String.valueOf(radius));
        args.put("begin", String.valueOf(begin));
        args.put("offset", String.valueOf(offset));
        args.put("begintime", beginTime);
        args.put("endtime", endTime);

        return post(homeURL, args, encoding);

    }
}
