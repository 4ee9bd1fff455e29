/*
 * Builds requests for the index endpoint. Each String method puts a "u" module and an "s" action
 * plus its arguments into a form map, then returns whatever the inherited post gives back for
 * indexURL and encoding. uploadCrashReport takes a separate path: it sends a file through its own
 * AsyncHttpClient and reports only through a FileUploadCallBack set with
 * SetOnFileUploadSuccessCallBack.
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

public class IndexPage extends HttpClient {
	/**
	 * Receives the crash-upload outcome. statusCode is not the HTTP status: it is 1 on success and
	 * -100 on any failure, and content is the response text.
	 */
	public interface FileUploadCallBack {
        public void onFileUploadSuccess(int statusCode, String content);
    }
	
    /**
     * Stays null until a callback is registered; both response handlers check for null, so with no
     * callback the upload result is dropped.
     */
    FileUploadCallBack fileUploadCallBack = null;
	
    /**
     * Copied from Setting when the instance is constructed, so reassigning Setting.indexURL later
     * does not affect an existing instance.
     */
    private String indexURL = Setting.indexURL;
    private String encoding = Setting.encoding;

    /**
     * The id is sent as decimal text, e.g. 110 becomes "110"; this differs from
     * getCityListFromCity2County only in the "s" action.
     */
    public String getCityList(int id){
        Map<String, String> params = new HashMap<String, String>();
        params.put("u", "signup");
        params.put("s", "city");
        params.put("id", String.valueOf(id));
        String content = post(indexURL, params, encoding);
        return content;
    }


    public String getCityListFromCity2County(int id){
        Map<String, String> params = new HashMap<String, String>();
        params.put("u", "signup");
        params.put("s", "city2county");
        params.put("id", String.valueOf(id));
        String content = post(indexURL, params, encoding);
        return content;
    }


    public String sendHSMSCaptcha(String mobile, String ip){
        Map<String, String> params = new HashMap<String, String>();
        params.put("u", "signup");
        params.put("s", "hsmscaptchasend");
        params.put("ip", ip);
        params.put("tel", mobile);
        String content = post(indexURL, params, encoding);
        return content;
    }

    /**
     * An empty userid returns "" without sending anything, and a null userid throws
     * NullPointerException at the length check.
     */
    public String verifyUserId(String userid){
        String content = "";
        if (userid.length() <= 0)
            return content;
        Map<String, String> params = new HashMap<String, String>();
        params.put("u", "signup");
        params.put("s", "verifyuserid");
        params.put("userid", userid);
        content = post(indexURL, params, encoding);
        return content;
    }

    public String signinByMobile(String mobile, String hsmscaptcha){
        Map<String, String> params = new HashMap<String, String>();
        params.put("u", "signin");
        params.put("s", "signinbymobile");
        params.put("mobile", mobile);
        params.put("hsmscaptcha", hsmscaptcha);
        String content = post(indexURL, params, encoding);
        return content;
    }


    /**
     * Uses the "forgetpasswd" module and sends loginid, whereas sendHSMSCaptcha uses "signup" and
     * sends tel.
     */
    public String getHSMSCaptcha(String loginid, String ip){
        Map<String, String> params = new HashMap<String, String>();
        params.put("u", "forgetpasswd");
        params.put("s", "gethsmscaptcha");
        params.put("loginid", loginid);
        params.put("ip", ip);
        String content = post(indexURL, params, encoding);
        return content;
    }

    /**
     * The username argument travels under the key "realname", and type is always "1".
     */
    public String signup(String username, String mobile, String hsmscaptcha, String passwd){
        Map<String, String> params = new HashMap<String, String>();
        params.put("u", "signup");
        params.put("s", "signup");
        params.put("mobile", mobile);
        params.put("hsmscaptcha", hsmscaptcha);
        params.put("passwd", passwd);
        params.put("realname", username);
        params.put("type", "1");
        String content = post(indexURL, params, encoding);
        return content;
    }

    /**
     * The password goes out under the key "pwd", not "passwd" as in signup.
     */
    public String signin(String hid, String passwd){
        Map<String, String> params = new HashMap<String, String>();
        params.put("u", "signin");
        params.put("s", "signin");
        params.put("hid", hid);
        params.put("pwd", passwd);
        String content = post(indexURL, params, encoding);
        return content;
    }


    public String getLatestVersion(int Type){
        Map<String, String> params = new HashMap<String, String>();
        params.put("u", "version");
        params.put("s", "getlatestversion");
        params.put("type", String.valueOf(Type));
        String content = post(indexURL, params, encoding);
        return content;
    }



    public String uploadCrashContent(String content){
        Map<String, String> params = new HashMap<String, String>();
        params.put("u", "sys");
        params.put("s", "crashcontent");
        params.put("content", content);
        String result = post(indexURL, params, encoding);
        return result;
    }
	
	public void SetOnFileUploadSuccessCallBack(FileUploadCallBack fileUploadCallBack) {  
        this.fileUploadCallBack = fileUploadCallBack;  
    } 
	
	public void onFileUploadSuccess(int statusCode, String content){
    }

	
	/**
	 * A missing file means no request and no callback. Otherwise a new client is built per call
	 * with the cookie from Setting, and the method returns without waiting for the response.
	 */
	public void uploadCrashReport(File upFile){
		if (upFile.exists()) {
			try {
				RequestParams params = new RequestParams();
				params.put("u", "sys");
				params.put("s", "crashreport");
				// Putting a File into RequestParams can throw FileNotFoundException, e.g. if the
				// file vanishes after the exists check; the catch only prints it and no callback
				// fires.
				params.put("upfile", upFile);
				AsyncHttpClient ssyncHttpClient = new AsyncHttpClient();
				ssyncHttpClient.addHeader("Cookie", Setting.getCookie());
				ssyncHttpClient.post(indexURL, params, new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						// The field is read when the response arrives, so a callback registered
						// after the upload started still gets the result.
						if(IndexPage.this.fileUploadCallBack != null)
							IndexPage.this.fileUploadCallBack.onFileUploadSuccess(1, responseString);
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						// Every failure is reported as -100, whatever its HTTP status; the
						// throwable is not passed on.
						if(IndexPage.this.fileUploadCallBack != null)
							IndexPage.this.fileUploadCallBack.onFileUploadSuccess(-100, responseString);
				    } 
				});
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
    /**
     * The three ints are sent as decimal text; the string arguments are put into the map as given.
     */
    public String installation(String model, String SDK, String version, String info, int oldversion, int newversion, int type, String src, String operator, String network){
        Map<String, String> params = new HashMap<String, String>();
        params.put("u", "sys");
        params.put("s", "installation");
        params.put("model", model);
        params.put("sdk", SDK);
        params.put("version", version);
        params.put("info", info);
        params.put("oldversion", String.valueOf(oldversion));
        params.put("newversion", String.valueOf(newversion));
        params.put("type", String.valueOf(type));
        params.put("src", src);
        params.put("operator", operator);
        params.put("network", network);
        String result = post(indexURL, params, encoding);
        return result;
    }
	
}
