/*
 * Posts a new share to the server and, on success, stores it and its photos locally before telling
 * the fragment. It sends the content, the photo count and the activity's location fields through
 * SharePage. On result 1 with a positive primid it saves the Share with local fields filled in,
 * then copies each chosen photo into the cache directory and records it under the new primid. The
 * newShareHandler receives the result code and share primid, or -100 and 0 for a reply that is not
 * JSON.
 */
package cn.dratalia.bigxu;

import cn.dratalia.base.SharePage;
import cn.dratalia.data.DBShare;
import cn.dratalia.data.DBSharePhoto;
import cn.dratalia.data.Share;
import cn.dratalia.data.SharePhoto;
import cn.dratalia.lib.Functions;
import cn.dratalia.lib.ImageFunction;
import cn.dratalia.setting.Setting;

import com.google.gson.Gson;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

class SendRunnable implements Runnable {
    final SendClickListener clickListener;

    SendRunnable(SendClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void run() {
        String responseStr;    //返回字符串
        SharePage shareinfoPage = new SharePage();
        responseStr = shareinfoPage.newShare(clickListener.content, 3, clickListener.newFragment.sharePhotoList.size(), PlaceShareActivity.location.latitude, PlaceShareActivity.location.longitude, PlaceShareActivity.location.radius, Setting.placeLatitude, Setting.placeLongitude, PlaceShareActivity.location.provincename, PlaceShareActivity.location.cityname, PlaceShareActivity.location.districtname, Functions.getHotDotName(PlaceShareActivity.location), PlaceShareActivity.location.primid);
        if (Functions.isJson(responseStr)) {
            try {
                JSONObject JSONObj = (JSONObject) new JSONTokener(responseStr).nextValue(); //返回JSON
                int result = JSONObj.getInt("result");
                // The empty Share gives the handler message a primid to send even when the result
                // is not 1 or data is not JSON.
                Share share = new Share();
                if (result == 1) {
                    String json = JSONObj.optString("data", "");
                    if (Functions.isJson(json)) {
                        Gson gson = new Gson();
                        share = gson.fromJson(json, Share.class);
                        // A primid of 0 or less stores nothing, but the handler still receives
                        // result 1 with that primid.
                        if (share.primid > 0) {
                            //插入该简报到本地
                            share.mtype = 2;
                            // Before insert, the share is tied to the current user and to the
                            // activity's location primid.
                            share.muserprimid = Setting.userAccount.hid;
                            share.mlocation = PlaceShareActivity.location.primid;
                            share.updatestatus = -1;
                            DBShare dbShare = new DBShare(Setting.getDB(clickListener.newFragment.getActivity()));
                            dbShare.newShare(share);
                            if (!clickListener.newFragment.sharePhotoList.isEmpty()) {
                                //插入简报图片到本地
                                DBSharePhoto dbSharePhoto = new DBSharePhoto(Setting.getDB(clickListener.newFragment.getActivity()));
                                Random random = new Random();
                                for (SharePhoto sharePhoto : clickListener.newFragment.sharePhotoList) {
                                    //刚从响应的简报内容获取得简报Primid
                                    sharePhoto.shareprimid = share.primid;
                                    //重置简报图片的路径
                                    String tmpPath = Functions.getCacheDir() + "" + System.currentTimeMillis() + "_" + random.nextInt(1000) + "." + Functions.getFileExt(sharePhoto.path);
                                    ImageFunction.zoomImg(sharePhoto.path.replaceFirst("file://", ""), tmpPath, 600f, 600f, false);
                                    sharePhoto.path = "file://" + tmpPath;
                                    sharePhoto.encodepath = "file://" + tmpPath;
                                    sharePhoto.thumbpath = "file://" + tmpPath;
                                    // The SharePhoto objects in the fragment's list are changed in
                                    // place, so after this loop they hold the cached paths.
                                    dbSharePhoto.newPhoto(sharePhoto);
                                }
                            }
                        }
                    }
                }
                // The primid goes to the handler boxed in the message's obj field.
                clickListener.newFragment.newShareHandler.obtainMessage(result, share.primid).sendToTarget();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            clickListener.newFragment.newShareHandler.obtainMessage(-100, 0).sendToTarget();
        }
        // Cleared only after the handler message is sent, so a click before then still sees a send
        // in progress.
        clickListener.isSending = false;
    }
}
