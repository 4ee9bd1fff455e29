/*
 * Toggles the current user's like on one share off the UI thread, then updates both the local
 * database and the in-memory shareList entry. SharePage.likeShare gets the share's primid and
 * owner userprimid plus the location fields held in Setting. On result 1 the entry's "islike" is
 * updated, the user's local like row is replaced, the share's stored like count is adjusted, and
 * the entry's "likes" list is rebuilt from the database. likeHandler then receives the result code
 * with isLike as arg1, or -100 when the reply is not JSON or fails to parse.
 */
package cn.dratalia.bigxu;

import cn.dratalia.base.SharePage;
import cn.dratalia.data.DBShare;
import cn.dratalia.data.DBShareLike;
import cn.dratalia.data.DBUserAccount;
import cn.dratalia.data.ShareLike;
import cn.dratalia.data.UserAccount;
import cn.dratalia.lib.Functions;
import cn.dratalia.setting.Setting;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

class LikeRunnable implements Runnable {
    private final int position;
    final LikeClickListener likeListener;

    LikeRunnable(LikeClickListener likeListener, int pos) {
        this.likeListener = likeListener;
        position = pos;
    }

    public void run() {
        int result;
        SharePage sharePage = new SharePage();
        String response = sharePage.likeShare(Integer.parseInt(((Map)likeListener.optionsListener.adapter.fragment.shareList.get(position)).get("primid").toString()), Integer.parseInt(((Map)likeListener.optionsListener.adapter.fragment.shareList.get(position)).get("userprimid").toString()), Setting.location.primid, Setting.location.latitude, Setting.location.longitude, Setting.location.provincename, Setting.location.cityname, Setting.location.districtname, Setting.placeLatitude, Setting.placeLongitude);

        if (Functions.isJson(response)) {
            try {
                JSONObject JSONObj = (JSONObject) new JSONTokener(response).nextValue();
                result = JSONObj.getInt("result");
                // This stays 0 unless the server reports result 1, so any other result reaches
                // likeHandler with arg1 0.
                int isLike = 0;

                if (result == 1) {
                    // It is stored as a String because ShareOptionsListener compares the entry's
                    // "islike" with the text "1" to pick the like label.
                    isLike = JSONObj.getInt("islike");
                    ((Map)likeListener.optionsListener.adapter.fragment.shareList.get(position)).put("islike", String.valueOf(isLike));

                    List<ShareLike> shareLikeList;

                    String dataString;
                    // A missing "data" key falls back to the given default instead of throwing,
                    // unlike getInt above.
                    dataString = JSONObj.optString("data", "");

                    DBShareLike dbShareLike = new DBShareLike(Setting.getDB(likeListener.optionsListener.adapter.fragment.getActivity()));
                    // The user's existing like row for this share is removed first, so after an
                    // unlike none remains, and after a like it is replaced by the row parsed from
                    // "data" when that is JSON.
                    dbShareLike.deleteShareLike(Setting.userAccount.hid, Integer.parseInt(((Map) likeListener.optionsListener.adapter.fragment.shareList.get(position)).get("primid").toString()));

                    if (Functions.isJson(dataString)) {
                        Gson gson = new Gson();
                        ShareLike responseShareLike = gson.fromJson(dataString, ShareLike.class);
                        if (isLike == 1) {
                            dbShareLike.newShareLike(responseShareLike);
                        }
                    }

                    DBShare dbShare = new DBShare(Setting.getDB(likeListener.optionsListener.adapter.fragment.getActivity()));
                    if (isLike == 1) {
                        dbShare.updateLikeNumsByPrimid(Integer.parseInt(((Map) likeListener.optionsListener.adapter.fragment.shareList.get(position)).get("primid").toString()), 1);
                    } else {
                        dbShare.updateLikeNumsByPrimid(Integer.parseInt(((Map) likeListener.optionsListener.adapter.fragment.shareList.get(position)).get("primid").toString()), -1);
                    }

                    List<Map<String, String>> shareLikes = new ArrayList<Map<String, String>>();
                    shareLikeList = new ArrayList<ShareLike>();

                    // The share's owner and other users read the likes through different queries,
                    // and the one for other users also takes the current user's hid.
                    if (Integer.parseInt(((Map) likeListener.optionsListener.adapter.fragment.shareList.get(position)).get("userprimid").toString()) == Setting.userAccount.hid) {
                        shareLikeList = dbShareLike.getListBySharePrmid(Integer.parseInt(((Map) likeListener.optionsListener.adapter.fragment.shareList.get(position)).get("primid").toString()), 0, 10, 1);
                    } else {
                        shareLikeList = dbShareLike.getVisibleListBySharePrmid(Integer.parseInt(((Map) likeListener.optionsListener.adapter.fragment.shareList.get(position)).get("primid").toString()), Setting.userAccount.hid, 0, 10, 1);
                    }

                    // Each like becomes a map of primid, userprimid and the liker's username from
                    // DBUserAccount; when the query returns nothing, shareLikes stays empty.
                    if (!shareLikeList.isEmpty()) {
                        DBUserAccount dbUserAccount = new DBUserAccount(Setting.getDB(likeListener.optionsListener.adapter.fragment.getActivity()));
                        for (ShareLike shareLike : shareLikeList) {
                            Map<String, String> shareLikeMap = new HashMap<String, String>();
                            shareLikeMap.put("primid", String.valueOf(shareLike.primid));
                            shareLikeMap.put("userprimid", String.valueOf(shareLike.userprimid));
                            UserAccount likeUserAccount = dbUserAccount.getInfoArrByPrimid(shareLike.userprimid);
                            shareLikeMap.put("username", likeUserAccount.username);
                            shareLikes.add(shareLikeMap);
                        }
                    }

                    ((Map) likeListener.optionsListener.adapter.fragment.shareList.get(position)).put("likes", shareLikes);
                }
                // what carries the server result and arg1 carries the new like state.
                likeListener.optionsListener.adapter.fragment.likeHandler.obtainMessage(result, isLike).sendToTarget();
            } catch (JSONException e) {
                // On a JSONException the stack trace is printed and -100 reaches likeHandler.
                e.printStackTrace();
                likeListener.optionsListener.adapter.fragment.likeHandler.obtainMessage(-100).sendToTarget();
            }
        } else {
            likeListener.optionsListener.adapter.fragment.likeHandler.obtainMessage(-100).sendToTarget();
        }
    }
}
