/*
 * Wraps the server's share actions as form requests to one address. Each call fills a map whose
 * "u" key picks a module ("share", or "placeshare" for the random list) and whose "s" key picks
 * the action. It then hands that map, with the stored address and encoding, to the inherited post
 * and returns its reply text. Photo upload is the exception: it sends a multipart form through its
 * own asynchronous client with the session cookie, and it reports back through a registered
 * callback instead of a return value. Register the callback before uploading, since the handler
 * reads the field only when the reply arrives.
 */
package cn.dratalia.base;

import cn.dratalia.lib.HttpClient;
import cn.dratalia.setting.Setting;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class SharePage extends HttpClient {
    /**
     * Receives the upload outcome: status is 1 when the request succeeded and -100 when it failed,
     * and response carries the server's reply text.
     */
    public interface OnUploadPhotoCallBack {
        public void onUploadPhoto(int status, String response); //status: 1 ok, -100 error
    }

    /**
     * Read by the response handler at reply time, so it may still be null then, and in that case
     * the upload result is dropped.
     */
    OnUploadPhotoCallBack onUploadPhotoCallBack = null;
    /**
     * Copied from Setting when the object is built, so later changes to Setting.homeURL or
     * Setting.encoding do not reach an existing instance.
     */
    private String homeURL = Setting.homeURL;
    private String encoding = Setting.encoding;

    public void SetOnUploadPhotoCallBack(OnUploadPhotoCallBack onUploadPhotoCallBack) {
        this.onUploadPhotoCallBack = onUploadPhotoCallBack;
    }

    public void onUploadPhoto(int status, String response) {

    }

    /**
     * Starts an upload of one image file for a share and returns at once; the outcome comes later
     * through onUploadPhotoCallBack. upfileName must not be null, because equals is called on it.
     * An empty name, or a path where no file exists, sends nothing and fires no callback.
     */
    public void uploadPhoto(String upfileName, int sharePrimid) {
        if (!upfileName.equals("")) {
            File fileImg = new File(upfileName);
            if (fileImg.exists()) {
                try {
                    RequestParams params = new RequestParams();
                    params.put("u", "share");
                    params.put("s", "uploadphoto");
                    // Adding a File can throw FileNotFoundException, which is why the block is
                    // wrapped. If any exception is thrown here, it is only printed and the
                    // callback is never called.
                    params.put("upfile", fileImg);
                    params.put("shareprimid", String.valueOf(sharePrimid));
                    AsyncHttpClient httpClient = new AsyncHttpClient();
                    // This client is separate from the inherited post, so the session cookie must
                    // be attached by hand for the server to tie the upload to the current session.
                    httpClient.addHeader("Cookie", Setting.getCookie());
                    httpClient.post(homeURL, params, new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                            if (onUploadPhotoCallBack != null) {
                                onUploadPhotoCallBack.onUploadPhoto(-100, responseString);
                            }
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            if (onUploadPhotoCallBack != null) {
                                onUploadPhotoCallBack.onUploadPhoto(1, responseString);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Removes one uploaded photo by its id and returns the raw reply from post.
     */
    public String deletePhoto(int id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("u", "share");
        params.put("s", "deletephoto");
        params.put("id", String.valueOf(id));
        return post(homeURL, params, encoding);
    }


    /**
     * Creates a share. Numbers are sent as decimal text: for example latitude 31.25 becomes
     * "31.25" and radius 500 becomes "500". latitude/longitude and poslatitude/poslongitude go out
     * as two separate coordinate pairs, and the string fields are put in the map as given.
     */
    public String newShare(String content, int type, int photoNums, double latitude, double longitude, int radius, double posLatitude, double posLongitude, String provinceName, String cityName, String districtName, String addDesc, int locationId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("u", "share");
        params.put("s", "newshare");
        params.put("content", content);
        params.put("type", String.valueOf(type));
        params.put("photonums", String.valueOf(photoNums));
        params.put("latitude", String.valueOf(latitude));
        params.put("longitude", String.valueOf(longitude));
        params.put("radius", String.valueOf(radius));
        params.put("poslatitude", String.valueOf(posLatitude));
        params.put("poslongitude", String.valueOf(posLongitude));
        params.put("provincename", provinceName);
        params.put("cityname", cityName);
        params.put("districtname", districtName);
        params.put("locationid", String.valueOf(locationId));
        params.put("adddesc", addDesc);
        return post(homeURL, params, encoding);
    }

    /**
     * Posts a comment on share id. It sends the same location keys as newShare, except radius, and
     * passes atuserprimid and hid through unchecked.
     */
    public String commentShare(int id, String content, int atuserprimid, int hid, int locationId, double locationLatitude, double locationLongitude, String provinceName, String cityName, String districtName, double posLatitude, double posLongitude) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("u", "share");
        params.put("s", "comment");
        params.put("id", String.valueOf(id));
        params.put("hid", String.valueOf(hid));
        params.put("content", content);
        params.put("atuserprimid", String.valueOf(atuserprimid));
        params.put("locationid", String.valueOf(locationId));

        params.put("latitude", String.valueOf(locationLatitude));
        params.put("longitude", String.valueOf(locationLongitude));
        params.put("provincename", provinceName);
        params.put("cityname", cityName);
        params.put("districtname", districtName);
        params.put("poslatitude", String.valueOf(posLatitude));
        params.put("poslongitude", String.valueOf(posLongitude));
        return post(homeURL, params, encoding);
    }

    /**
     * Same shape as deletePhoto, but with the "deletecomment" action.
     */
    public String deleteShareComment(int id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("u", "share");
        params.put("s", "deletecomment");
        params.put("id", String.valueOf(id));
        return post(homeURL, params, encoding);
    }

    /**
     * Shares the location key set of commentShare, minus content and atuserprimid.
     */
    public String likeShare(int id, int hid, int locationId, double locationLatitude, double locationLongitude, String provinceName, String cityName, String districtName, double posLatitude, double posLongitude) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("u", "share");
        params.put("s", "like");
        params.put("id", String.valueOf(id));
        params.put("hid", String.valueOf(hid));
        params.put("locationid", String.valueOf(locationId));
        params.put("latitude", String.valueOf(locationLatitude));
        params.put("longitude", String.valueOf(locationLongitude));
        params.put("provincename", provinceName);
        params.put("cityname", cityName);
        params.put("districtname", districtName);
        params.put("poslatitude", String.valueOf(posLatitude));
        params.put("poslongitude", String.valueOf(posLongitude));
        return post(homeURL, params, encoding);
    }

    /**
     * Only the id is sent; no location data goes with an unlike.
     */
    public String unLikeShare(int id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("u", "share");
        params.put("s", "unlike");
        params.put("id", String.valueOf(id));
        return post(homeURL, params, encoding);
    }

    public String deleteShare(int id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("u", "share");
        params.put("s", "deleteshare");
        params.put("id", String.valueOf(id));
        return post(homeURL, params, encoding);
    }

    /**
     * Lists a user's shares, passing begin and offset through as text. Here the time bounds go
     * under "begincreatetime" and "endcreatetime", whereas the like and comment lists send them as
     * "begintime" and "endtime".
     */
    public String getShareByUserPrimid(int id, String beginCreatetime, String endCreatetime, int begin, int offset) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("u", "share");
        params.put("s", "getsharelistbyuserprimid");
        params.put("id", String.valueOf(id));
        params.put("begin", String.valueOf(begin));
        params.put("offset", String.valueOf(offset));
        params.put("begincreatetime", beginCreatetime);
        params.put("endcreatetime", endCreatetime);
        return post(homeURL, params, encoding);
    }

    /**
     * Fetches one share, with hid, begin and offset sent alongside its id.
     */
    public String getShareById(int id, int hid, int begin, int offset) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("u", "share");
        params.put("s", "getshareinfobyid");
        params.put("id", String.valueOf(id));
        params.put("hid", String.valueOf(hid));
        params.put("begin", String.valueOf(begin));
        params.put("offset", String.valueOf(offset));
        return post(homeURL, params, encoding);
    }

    /**
     * Apart from the action name, this builds exactly the same request as getCommentListById.
     */
    public String getLikeListById(int id, int hid, String beginCreatetime, String endCreatetime, int begin, int offset) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("u", "share");
        params.put("s", "getlikelist");
        params.put("id", String.valueOf(id));
        params.put("hid", String.valueOf(hid));
        params.put("begin", String.valueOf(begin));
        params.put("offset", String.valueOf(offset));
        params.put("begintime", beginCreatetime);
        params.put("endtime", endCreatetime);
        return post(homeURL, params, encoding);
    }

    public String getCommentListById(int id, int hid, String beginCreatetime, String endCreatetime, int begin, int offset) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("u", "share");
        params.put("s", "getcommentlist");
        params.put("id", String.valueOf(id));
        params.put("hid", String.valueOf(hid));
        params.put("begin", String.valueOf(begin));
        params.put("offset", String.valueOf(offset));
        params.put("begintime", beginCreatetime);
        params.put("endtime", endCreatetime);
        return post(homeURL, params, encoding);
    }

    /**
     * Sends no id or paging keys, only the module and action.
     */
    public String getSendErrorList() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("u", "share");
        params.put("s", "getsenderrorlist");
        return post(homeURL, params, encoding);
    }

    /**
     * Resends the share with this id.
     */
    public String resendShare(int id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("u", "share");
        params.put("s", "resend");
        params.put("id", String.valueOf(id));
        return post(homeURL, params, encoding);
    }

    /**
     * Uses the "placeshare" module rather than "share", and bounds results by update time instead
     * of creation time.
     */
    public String getRandList(String beginUpdateTime, String endUpdateTime, int begin, int offset) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("u", "placeshare");
        params.put("s", "getrandsharelist");
        params.put("beginupdatetime", beginUpdateTime);
        params.put("endupdatetime", endUpdateTime);
        params.put("begin", String.valueOf(begin));
        params.put("offset", String.valueOf(offset));
        return post(homeURL, params, encoding);
    }

}
