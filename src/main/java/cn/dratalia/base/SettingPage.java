/*
 * Wraps account and settings requests: mobile, email and password changes, saved addresses,
 * feedback, and logo and profile cover images. Each synchronous method builds a string map whose u
 * entry is user or setting and whose s entry names the action. It then returns what the inherited
 * post gives back for the URL and encoding copied from Setting. The two upload methods instead
 * send a multipart request through a new AsyncHttpClient and report later through the listener
 * stored by the matching setter, giving 1 on success and -100 on failure.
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

public class SettingPage extends HttpClient {
    /**
     * Copied from Setting once per instance, so a later reassignment of Setting.homeURL does not
     * reach an instance that already exists.
     */
    private String homeURL = Setting.homeURL;
    private String encoding = Setting.encoding;

    /**
     * 更换手机号码
     *
     * @return JSON
     */
    public String updateMobile(String mobile, String hsmscaptcha)
    {
        // Neither value is checked or trimmed; both are sent as given, null included.
        Map<String, String> args = new HashMap<>();

        args.put("u", "user");
        args.put("s", "updatemobile");
        args.put("hsmscaptcha", hsmscaptcha);
        args.put("mobile", mobile);

        return post(homeURL, args, encoding);
    }

    /**
     * 更换邮箱
     *
     * @return JSON
     */
    public String updateEmail(String email)
    {
        Map<String, String> args = new HashMap<>();

        args.put("u", "user");
        args.put("s", "updateemail");
        args.put("email", email);

        return post(homeURL, args, encoding);
    }

    /**
     * 更换登录密码
     *
     * @return JSON
     */
    public String updatePasswd(String passwd, String newPasswd)
    {
        // The current password goes under passwd and the new one under the key new, both placed in
        // the map unchanged.
        Map<String, String> args = new HashMap<>();

        args.put("u", "user");
        args.put("s", "updatepasswd");
        args.put("passwd", passwd);
        args.put("new", newPasswd);

        return post(homeURL, args, encoding);
    }

    /**
     * 设置登录密码
     *
     * @return JSON
     */
    public String updatePasswdByHSMSCaptcha(String passwd, String hsmscaptcha)
    {
        // Unlike updatePasswd, this goes to u=setting and sends hsmscaptcha in place of the old
        // password.
        Map<String, String> args = new HashMap<>();

        args.put("u", "setting");
        args.put("s", "setpasswdbyhsmscaptcha");
        args.put("passwd", passwd);
        args.put("hsmscaptcha", hsmscaptcha);

        return post(homeURL, args, encoding);
    }

    /**
     * 添加新常用地址
     *
     * @return JSON
     */
    public String newAddress(String address, String latitude, String longitude)
    {
        // Coordinates arrive here as strings, unlike the double parameters in SecretPage, so their
        // text format is whatever the caller produced.
        Map<String, String> args = new HashMap<>();

        args.put("u", "setting");
        args.put("s", "newaddress");
        args.put("address", address);
        args.put("latitude", latitude);
        args.put("longitude", longitude);

        return post(homeURL, args, encoding);
    }

    /**
     * 删除地址
     *
     * @return JSON
     */
    public String deleteAddress(int primid)
    {
        // The primid argument is sent under the key id.
        Map<String, String> args = new HashMap<>();

        args.put("u", "setting");
        args.put("s", "deleteaddress");
        args.put("id", String.valueOf(primid));

        return post(homeURL, args, encoding);
    }

    /**
     * 发送二维码到邮箱
     *
     * @return JSON
     */
    public String sendQRCodeToEmail(String email)
    {
        Map<String, String> args = new HashMap<>();

        args.put("u", "setting");
        args.put("s", "sendqrcodetoemail");
        args.put("email", email);

        return post(homeURL, args, encoding);
    }

    /**
     * 设置默认的LOGO
     *
     * @return JSON
     */
    public String setDefaultLogo()
    {
        Map<String, String> args = new HashMap<>();

        args.put("u", "user");
        args.put("s", "setdefaultlogo");

        return post(homeURL, args, encoding);
    }

    /**
     * The logo upload handler reads this field when the response arrives; while it is null, the
     * result is dropped.
     */
    LogoUploadCallBack logoUploadCallBack = null;

    /**
     * logo上传回调
     */
    public interface LogoUploadCallBack {
        /**
         * Called for both outcomes despite its name: 1 after success and -100 after failure, each
         * with the response body text.
         */
        public abstract void onLogoUplodSuccess(int stateCode, String response);
    }



    /**
     * logo上传回调设置
     *
     * @param logoUploadCallBack
     */
    public void setOnLogoUploadCallBack(LogoUploadCallBack logoUploadCallBack) {
        // Replaces any earlier listener; one listener serves all logo uploads from this instance.
        this.logoUploadCallBack = logoUploadCallBack;
    }

    /**
     * 上传头像回调
     *
     * @param stateCode
     * @param response
     */
    public void onLogoUplodSuccess(int stateCode, String response) {
    }



    /**
     * 上传LOGO
     *
     * @param filePath
     */
    public void uploadLogo(String filePath) {
        // An empty path returns with no callback; a null path throws NullPointerException from
        // equals.
        if (filePath.equals("")) {
            return;
        }

        File upFile = new File(filePath);

        if (!upFile.exists()) {
            return;
        }

        try {
            RequestParams params =  new RequestParams();

            params.put("u", "user");
            params.put("s", "uploadlogo");
            params.put("upfile", upFile);

            // A new client per upload, carrying the Cookie header from Setting.getCookie(). The
            // post returns immediately and a handler method runs when the request completes.
            AsyncHttpClient AsyncHttpClientObj = new AsyncHttpClient();
            AsyncHttpClientObj.addHeader("Cookie", Setting.getCookie());

            AsyncHttpClientObj.post(homeURL, params, new TextHttpResponseHandler() {

                @Override
                public void onSuccess(int arg0, Header[] arg1, String arg2) {//成功
                    if (logoUploadCallBack != null) {
                        logoUploadCallBack.onLogoUplodSuccess(1, arg2);
                    }
                }

                @Override
                public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {//失败
                    if (logoUploadCallBack != null) {
                        logoUploadCallBack.onLogoUplodSuccess(-100, arg2);
                    }
                }

            });

        } catch (FileNotFoundException e) {
            // Only FileNotFoundException from putting the file is caught; it is printed and no
            // listener call follows.
            e.printStackTrace();
        }
    }

    /**
     * 反馈
     *
     * @param content 反馈内容
     *
     * @return JSON
     */
    public String feedBack(String content)
    {
        Map<String, String> args = new HashMap<>();

        args.put("u", "setting");
        args.put("s", "feedback");
        args.put("content", content);

        return post(homeURL, args, encoding);
    }

    /**
     * A listener separate from the logo one, so logo and cover uploads can report to different
     * receivers.
     */
    ProfileCoverUploadCallBack profileCoverUploadCallBack = null;

    /**
     * 封面上传回调
     */
    public interface ProfileCoverUploadCallBack {
        public abstract void onProfileCoverUplodSuccess(int stateCode, String response);
    }


    /**
     * 封面上传回调设置
     *
     * @param profileCoverUploadCallBack
     */
    public void setOnProfileCoverUploadCallBack(ProfileCoverUploadCallBack profileCoverUploadCallBack) {
        this.profileCoverUploadCallBack = profileCoverUploadCallBack;
    }

    /**
     * 封面上传回调
     *
     * @param stateCode
     * @param response
     */
    public void onProfileCoverUplodSuccess(int stateCode, String response)
    {
    }


    /**
     * 上传封面
     *
     * @param filePath
     */
    public void uploadProfileCover(String filePath)
    {
        // Same checks as uploadLogo: an empty path or a missing file returns with no callback.
        if (filePath.equals(""))
        {
            return;
        }

        File upFile = new File(filePath);

        if (!upFile.exists())
        {
            return;
        }

        try {
            RequestParams params =  new RequestParams();

            params.put("u", "user");
            params.put("s", "uploadprofilecover");
            params.put("upfile", upFile);

            AsyncHttpClient AsyncHttpClientObj = new AsyncHttpClient();
            AsyncHttpClientObj.addHeader("Cookie", Setting.getCookie());

            AsyncHttpClientObj.post(homeURL, params, new TextHttpResponseHandler() {

                @Override
                public void onSuccess(int arg0, Header[] arg1, String arg2) {//成功
                    if (profileCoverUploadCallBack != null) {
                        profileCoverUploadCallBack.onProfileCoverUplodSuccess(1, arg2);
                    }
                }

                @Override
                public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {//失败
                    if (profileCoverUploadCallBack != null) {
                        profileCoverUploadCallBack.onProfileCoverUplodSuccess(-100, arg2);
                    }
                }

            });

        } catch (Exception e) {
            // Catches any Exception, wider than uploadLogo, so any failure while building or
            // starting the request is printed and swallowed without a callback.
            e.printStackTrace();
        }
    }

    /**
     * 重置为默认封面
     *
     * @return JSON
     */
    public String defaultProfileCover()
    {
        // Only the routing entries are sent; the reset goes through the user module.
        Map<String, String> args = new HashMap<>();

        args.put("u", "user");
        args.put("s", "defaultprofilecover");

        return post(homeURL, args, encoding);
    }
}
