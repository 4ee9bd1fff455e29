/*
 * Toggles the user's like on the current share when clicked. A background thread sends the request
 * with the share id, owner id and location fields from Setting. On result 1 it sets
 * fragment.isLike, moves the in-memory and stored like counts by one, and stores or deletes the
 * local like row. It posts the outcome to fragment.likeHandler, and isSending makes clicks during
 * a running request do nothing.
 */
package cn.dratalia.bigxu;

import cn.dratalia.base.SharePage;
import cn.dratalia.bigxu.ShareDetailActivity.LikeFragment;
import cn.dratalia.data.DBShare;
import cn.dratalia.data.DBShareLike;
import cn.dratalia.data.ShareLike;
import cn.dratalia.lib.Functions;
import cn.dratalia.setting.Setting;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.json.JSONTokener;

import android.view.View;

class ShareDetailLikeClickListener implements View.OnClickListener {
    final LikeFragment fragment;
    /**
     * Set on click and cleared at the end of the worker thread.
     */
    boolean isSending;

    ShareDetailLikeClickListener(LikeFragment likeFragment) {
        this.fragment = likeFragment;
        this.isSending = false;
    }

    public void onClick(View view) {
        if (!this.isSending) {
            this.isSending = true;
            ShareDetailActivity.progressBar.setVisibility(View.VISIBLE);
            // Network and database work run on this thread, and the result reaches the fragment
            // only through likeHandler messages.
            new Thread(new Runnable() {
                public void run() {
                    SharePage sharePage = new SharePage();
                    String jsonstr = sharePage.likeShare(ShareDetailActivity.id, ShareDetailActivity.share.userprimid, Setting.location.primid, Setting.location.latitude, Setting.location.longitude, Setting.location.provincename, Setting.location.cityname, Setting.location.districtname, Setting.placeLatitude, Setting.placeLongitude);
                    if (Functions.isJson(jsonstr)) {
                        try {
                            JSONObject JSONObj = (JSONObject) new JSONTokener(jsonstr).nextValue();
                            int result = JSONObj.getInt("result");
                            // Only result 1 changes local state; any other result is still posted
                            // with the current isLike.
                            if (result == 1) {
                                DBShare dbShare = new DBShare(Setting.getDB(ShareDetailLikeClickListener.this.fragment.getActivity()));
                                int islike = JSONObj.getInt("islike");
                                // islike gives the state after the toggle: 1 raises the count, for
                                // example likenums 5 becomes 6, and any other value is treated as
                                // an unlike.
                                if (islike == 1) {
                                    ShareDetailLikeClickListener.this.fragment.isLike = true;
                                    ShareDetailActivity.share.likenums++;
                                    dbShare.updateLikeNumsByPrimid(ShareDetailActivity.share.primid, 1);
                                } else {
                                    ShareDetailLikeClickListener.this.fragment.isLike = false;
                                    ShareDetailActivity.share.likenums--;
                                    dbShare.updateLikeNumsByPrimid(ShareDetailActivity.share.primid, -1);
                                    new DBShareLike(Setting.getDB(ShareDetailLikeClickListener.this.fragment.getActivity())).deleteShareLike(Setting.userAccount.hid, ShareDetailActivity.share.primid);
                                }
                                // A missing data field gives the default empty string, which is
                                // then passed to isJson.
                                String json = JSONObj.optString("data", "");
                                if (Functions.isJson(json)) {
                                    ShareLike shareLike = new Gson().fromJson(json, ShareLike.class);
                                    // A parsed like is stored only when it is now liked and its
                                    // primid is positive.
                                    if (islike == 1 && shareLike.primid > 0) {
                                        DBShareLike dbShareLike = new DBShareLike(Setting.getDB(ShareDetailLikeClickListener.this.fragment.getActivity()));
                                        dbShareLike.newShareLike(shareLike);
                                    }
                                }
                            }
                            // The handler gets the server result as what and the new like state
                            // (1 liked, 0 not) as the message object.
                            ShareDetailLikeClickListener.this.fragment.likeHandler.obtainMessage(result, Integer.valueOf(ShareDetailLikeClickListener.this.fragment.isLike ? 1 : 0)).sendToTarget();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A parse or database exception posts what -100 with object -1, the
                            // same message as a response that fails isJson.
                            ShareDetailLikeClickListener.this.fragment.likeHandler.obtainMessage(-100, Integer.valueOf(-1)).sendToTarget();
                        }
                    } else {
                        ShareDetailLikeClickListener.this.fragment.likeHandler.obtainMessage(-100, Integer.valueOf(-1)).sendToTarget();
                    }
                    // Reached after both success and caught failures, so the next click can send
                    // again.
                    ShareDetailLikeClickListener.this.isSending = false;
                }
            }).start();
        }
    }
}
