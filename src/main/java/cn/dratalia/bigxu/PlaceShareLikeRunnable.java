/*
 * Toggles the current user's like on one share on a worker thread. The server is called first with
 * the share's primid and author id plus the current location and place coordinates. Only a result
 * of 1 changes local state: the share's "islike" flag, the like row in DBShareLike, the share's
 * like count and the rebuilt "likes" list in fragment.shareList. The outcome goes to likeHandler
 * with the result as what and the new like state as obj.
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

class PlaceShareLikeRunnable implements Runnable {
    private final PlaceShareActivity.PlaceholderFragment fragment;
    private final int position;

    PlaceShareLikeRunnable(PlaceShareActivity.PlaceholderFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void run() {
        SharePage sharepage = new SharePage();
        // Both ids come from the share row at position as text and are parsed; the location fields
        // are read from Setting at call time.
        String ires = sharepage.likeShare(Integer.parseInt(fragment.shareList.get(position).get("primid").toString()), Integer
                .parseInt(fragment.shareList.get(position).get("userprimid")
                        .toString()), Setting.location.primid, Setting.location.latitude, Setting.location.longitude, Setting.location.provincename,
                Setting.location.cityname, Setting.location.districtname, Setting.placeLatitude, Setting.placeLongitude);
        if (Functions.isJson(ires)) {
            try {
                JSONObject JSONObj =
                        (JSONObject) new JSONTokener(ires).nextValue();
                int result = JSONObj.getInt("result");
                // Stays 0 unless the server returns result 1, so a failed toggle posts obj 0.
                int islike = 0;
                if (result == 1) {
                    islike = JSONObj.getInt("islike");
                    fragment.shareList.get(position).put("islike", String.valueOf(islike));
                    // optString yields an empty string when "data" is absent, which then fails the
                    // JSON check below.
                    String dataString = JSONObj.optString("data", "");
                    DBShareLike dbShareLike = new DBShareLike(Setting.getDB(fragment.getActivity
                            ()));
                    // The user's local like row for this share is removed on every successful
                    // toggle. It is re-added below only when islike is 1 and "data" parses as
                    // JSON, so an unlike leaves no row.
                    dbShareLike.deleteShareLike(Setting.userAccount.hid, Integer.parseInt(fragment.shareList
                            .get(position).get
                                    ("primid").toString()));
                    if (Functions.isJson(dataString)) {
                        Gson gson = new Gson();
                        ShareLike responseShareLike = gson.fromJson(dataString, ShareLike.class);
                        if (islike == 1) {
                            dbShareLike.newShareLike(responseShareLike);
                        }
                    }
                    DBShare dbShare = new DBShare(Setting.getDB(fragment.getActivity()));
                    // Worked case: islike 1 adds one to the stored like count and keeps the
                    // server's inserted row; islike 0 subtracts one and leaves the row deleted.
                    if (islike == 1) {
                        dbShare.updateLikeNumsByPrimid(Integer.parseInt(fragment.shareList.get(position).get("primid").toString
                                ()), 1);
                    } else {
                        dbShare.updateLikeNumsByPrimid(Integer.parseInt(fragment.shareList.get(position).get("primid").toString
                                ()), -1);
                    }
                    List<Map<String, String>> shareLikes = new ArrayList<>();
                    List<ShareLike> shareLikeList = new ArrayList<>();
                    // As with comments, the share's author reads getListBySharePrmid and others
                    // read getVisibleListBySharePrmid filtered by their hid, both with the
                    // arguments 0, 10 and 1.
                    if (Integer.parseInt(fragment.shareList.get(position).get("userprimid").toString()) == Setting.userAccount.hid) {
                        shareLikeList = dbShareLike.getListBySharePrmid(Integer.parseInt(fragment.shareList.get(position).get
                                ("primid").toString()), 0, 10, 1);
                    } else {
                        shareLikeList = dbShareLike.getVisibleListBySharePrmid(Integer.parseInt(fragment.shareList.get(position)
                                .get("primid").toString()), Setting.userAccount.hid, 0, 10, 1);
                    }
                    if (!shareLikeList.isEmpty()) {
                        DBUserAccount dbUserAccount = new DBUserAccount(Setting.getDB(fragment.getActivity()));
                        for (ShareLike shareLike : shareLikeList) {
                            Map<String, String> shareLikeMap = new HashMap<>();
                            shareLikeMap.put("primid", String.valueOf(shareLike.primid));
                            shareLikeMap.put("userprimid", String.valueOf(shareLike.userprimid));
                            // Each liker's name is read from the local account table; only primid,
                            // userprimid and username go into the row map.
                            UserAccount likeUserAccount = dbUserAccount.getInfoArrByPrimid(shareLike.userprimid);
                            shareLikeMap.put("username", likeUserAccount.username);
                            shareLikes.add(shareLikeMap);
                        }
                    }
                    // Written before the message is posted, so likeHandler reads the new list and
                    // flag.
                    fragment.shareList.get(position).put("likes", shareLikes);
                }
                // The message's what is the server result and its obj is islike. A JSONException
                // is reported as -100.
                fragment.likeHandler.obtainMessage(result, Integer.valueOf(islike)).sendToTarget();
            } catch (JSONException e) {
                e.printStackTrace();
                fragment.likeHandler.obtainMessage(-100).sendToTarget();
            }
        } else {
            fragment.likeHandler.obtainMessage(-100).sendToTarget();
        }
    }
}
