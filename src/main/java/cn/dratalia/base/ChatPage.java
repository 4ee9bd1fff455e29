package cn.dratalia.base;

import cn.dratalia.lib.HttpClient;
import cn.dratalia.setting.Setting;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;

import org.apache.http.Header;

/**
 * Voice and photo files of the chat: uploads post to Setting.homeURL with "u" = "chat", downloads
 * fetch the file by its id.
 */
public class ChatPage extends HttpClient {
    public interface AudioUploadCallBack {
        public void onAudioUploadSuccess(int result, String response);
    }

    public interface PhotoUploadCallBack {
        public void onPhotoUploadSuccess(int result, String response);
    }

    /**
     * Read when the upload response arrives, so they may be set after the upload starts.
     */
    AudioUploadCallBack audioUploadCallBack = null;
    PhotoUploadCallBack photoUploadCallBack = null;

    private String homeURL = Setting.homeURL;

    public void SetOnAudioUploadSuccessCallBack(AudioUploadCallBack audioUploadCallBack) {
        this.audioUploadCallBack = audioUploadCallBack;
    }

    public void SetOnPhotoUploadSuccessCallBack(PhotoUploadCallBack photoUploadCallBack) {
        this.photoUploadCallBack = photoUploadCallBack;
    }

    public void audioUpload(File upFile, int touserprimid, String toIMUserId, int playtime) {
        RequestParams params = new RequestParams();
        params.put("u", "chat");
        params.put("s", "uploadaudio");
        params.put("touserprimid", String.valueOf(touserprimid));
        params.put("toimid", toIMUserId);
        params.put("playtime", String.valueOf(playtime));
        upload(upFile, params, true);
    }

    public void photoUpload(File upFile, int touserprimid, String toIMUserId) {
        RequestParams params = new RequestParams();
        params.put("u", "chat");
        params.put("s", "uploadphoto");
        params.put("touserprimid", String.valueOf(touserprimid));
        params.put("toimid", toIMUserId);
        upload(upFile, params, false);
    }

    private void upload(File upFile, RequestParams params, final boolean isAudio) {
        try {
            params.put("upfile", upFile);
            AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
            asyncHttpClient.addHeader("Cookie", Setting.getCookie());
            asyncHttpClient.post(homeURL, params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    callBack(1, responseString);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    callBack(-100, responseString);
                }

                private void callBack(int result, String response) {
                    if (isAudio && audioUploadCallBack != null) {
                        audioUploadCallBack.onAudioUploadSuccess(result, response);
                    } else if (!isAudio && photoUploadCallBack != null) {
                        photoUploadCallBack.onPhotoUploadSuccess(result, response);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int downAudio(int primid, String dir, String fileName) {
        return downFile(homeURL + "?u=chat&s=downaudio&id=" + primid, dir, fileName);
    }

    public int downPhoto(int primid, String dir, String fileName) {
        return downFile(homeURL + "?u=chat&s=downphoto&id=" + primid, dir, fileName);
    }
}
