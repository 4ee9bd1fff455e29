/*
 * Fetches share data from the server on background threads, mirrors it into local database tables,
 * and reports back through listener interfaces. Each sync method starts a new Thread that calls
 * PlaceSharePage or SharePage and parses the response with org.json to read the top-level "result"
 * code. When that code is 1, it decodes each named JSON array with Gson and replaces matching
 * local rows by deleting and then inserting them. The two list syncs also compare server shares
 * with stored ones, sort them into new and updated lists, and set update flags; they hold a
 * class-wide lock so their database writes never interleave. Listeners and timeouts are instance
 * fields set through setters and read by the worker threads as they run, so results arrive on the
 * worker thread, not the caller's.
 */
package cn.dratalia.sync;

import android.content.Context;

import cn.dratalia.base.PlaceSharePage;
import cn.dratalia.base.SharePage;
import cn.dratalia.data.DBLocation;
import cn.dratalia.data.DBShare;
import cn.dratalia.data.DBShareComment;
import cn.dratalia.data.DBShareLike;
import cn.dratalia.data.DBSharePhoto;
import cn.dratalia.data.DBUserAccount;
import cn.dratalia.data.DBUserAvatar;
import cn.dratalia.data.DBUserInfo;
import cn.dratalia.data.Location;
import cn.dratalia.data.Share;
import cn.dratalia.data.ShareComment;
import cn.dratalia.data.ShareLike;
import cn.dratalia.data.SharePhoto;
import cn.dratalia.data.UserAccount;
import cn.dratalia.data.UserAvatar;
import cn.dratalia.data.UserInfo;
import cn.dratalia.lib.Functions;
import cn.dratalia.setting.Setting;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Holds one optional listener per kind of sync. Registering a new listener replaces the previous
 * one, so several calls of the same sync on one instance all report to whichever listener is set
 * when each of them finishes.
 */
public class SyncShare {
    /**
     * Each listener starts null and every sync checks for null before calling it, so a sync with
     * no listener still writes the database and simply reports nothing.
     */
    private SyncShareListByCreateTimeCallBack syncShareListByCreateTimeCallBack = null;
    private SyncShareLikeCallBack syncShareLikeCallBack = null;
    private SyncShareCommentCallBack syncShareCommentCallBack = null;
    private SyncShareByUserPrimidCallBack syncShareByUserPrimidCallBack = null;
    private SyncShareListByUpdateTimeCallBack syncShareListByUpdateTimeCallBack = null;

    /**
     * Default connect and response timeouts, 30*1000 = 30000 each. Only the two list syncs hand
     * them to PlaceSharePage; the like, comment and per-user syncs build a SharePage without
     * setting any timeout.
     */
    private int httpConnectTimeOut = 30*1000;
    private int httpResponseTimeOut = 30*1000;

    /**
     * Replaces both timeouts for later requests. A list sync reads these fields when its worker
     * reaches setHttpTimeOut, so a change made before that point still applies to a call already
     * started.
     */
    public void initHttpTimeOut(int connectTimeOut,int responseTimeOut){
        httpConnectTimeOut = connectTimeOut;
        httpResponseTimeOut = responseTimeOut;
    }

    /**
     * Listener for syncShareListByCreateTime. result is the server's code or -100; shares is every
     * share decoded from the response; newShares and updateShares are the subsets sorted out by
     * the merge loop. All three stay empty when the server code is not 1 or no share array was
     * decoded.
     */
    public interface SyncShareListByCreateTimeCallBack{
        public void onSyncShareListByCreateTimeCallBack(int result,List<Share> shares,List<Share> newShares,List<Share> updateShares);
    }

    /**
     * Registers the create-time listener, or clears it when given null; only the last one set is
     * kept.
     */
    public void setOnSynShareListByCreateTimeCallBack(SyncShareListByCreateTimeCallBack theSyncShareListByCreateTimeCallBack){
        syncShareListByCreateTimeCallBack = theSyncShareListByCreateTimeCallBack;
    }

    /**
     * Has an empty body. The worker thread reports through the registered
     * SyncShareListByCreateTimeCallBack field, not through this method.
     */
    public void onSyncShareListByCreateTimeCallBack(int result,List<Share> shares,List<Share> newShares,List<Share> updateShares){

    }

    /**
     * Fetches one page of shares by creation time and merges it into the local tables on a new
     * thread, then returns at once. scope, locationid, radius, the time bounds, begin and offset
     * are forwarded unchanged; context is used only to reach Setting.getDB from the worker thread.
     */
    public void syncShareListByCreateTime(final int scope,final int locationid,final int radius,
                                          final String beginTime,final String endTime,final int begin,final int offset,final Context context){
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (SyncShare.class) { // one list sync at a time
                // A fresh PlaceSharePage is built for each call and given this instance's current
                // timeouts before the request goes out.
                PlaceSharePage placeSharePage=new PlaceSharePage();
                placeSharePage.setHttpTimeOut(httpConnectTimeOut,httpResponseTimeOut);
                // This network request blocks while the class lock is held, so a slow server also
                // holds back any other list sync waiting for that lock, on any instance.
                String result=placeSharePage.getListByCreateTime(scope, locationid, radius, beginTime, endTime, begin, offset);
                // All three result lists start empty, so every listener call below, the failure
                // calls included, receives non-null lists.
                List<Share> shares=new ArrayList<Share>();
                List<Share> newShares = new ArrayList<Share>();
                List<Share> updateShares = new ArrayList<Share>();
                // A response that Functions.isJson rejects skips all parsing and database work and
                // goes straight to the -100 report in the else branch.
                if(Functions.isJson(result)) {
                    try {
                        JSONTokener JsonParser = new JSONTokener(result);
                        JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
                        // getInt throws if "result" is missing, which lands in the catch below,
                        // and then the listener gets -100.
                        int b_result = JSONObj.getInt("result");
                        // Any other server code skips every database step, but that code is still
                        // handed to the listener, along with the empty lists.
                        if (b_result == 1) {
                            // optString yields "" when the key is absent. The length() > 5 guard
                            // therefore treats a missing key, "" and short payloads such as "[]"
                            // (length 2) alike, and skips that section.
                            String shareJsonStr = JSONObj.optString("share", "");
                            Gson gson = new Gson();
                            if(shareJsonStr.length()>5){
                                // The four share-related table helpers are created only when a
                                // share array is present. The photo, like and comment sections use
                                // them, which is why those sections sit inside this block and are
                                // skipped whenever the share array is.
                                DBSharePhoto dbSharePhoto = new DBSharePhoto(Setting.getDB(context));
                                DBShare dbShare = new DBShare(Setting.getDB(context));
                                DBShareComment dbShareComment = new DBShareComment(Setting.getDB(context));
                                DBShareLike dbShareLike = new DBShareLike(Setting.getDB(context));

                                // shares is replaced by the decoded list, so the listener later
                                // sees every share the server sent, including ones with a status
                                // other than 1 and ones left unchanged locally.
                                shares = gson.fromJson(shareJsonStr, new TypeToken<List<Share>>(){}.getType());
                                for (Share share:shares){
                                    // The merge treats primid > 0 on the returned object as
                                    // meaning the share is stored locally. The result and its
                                    // updatetime are read without null checks, so the lookup must
                                    // return an object even for a primid that is not stored.
                                    Share theShare = dbShare.getInfoArrByPrimid(share.primid);
                                    // A share whose updatetime equals the stored copy's is skipped
                                    // entirely: no delete, no insert, and it lands in neither
                                    // newShares nor updateShares, though it stays in shares.
                                    if(!theShare.updatetime.equals(share.updatetime)){
                                        // For a stored share with a changed updatetime, the stored
                                        // row is removed by primid, mtype, mlocation and
                                        // muserprimid, and the share counts as updated whatever
                                        // its new status. Example: stored primid 7 arriving with
                                        // status 0 is deleted, added to updateShares with
                                        // updatestatus -1, and not reinserted below.
                                        if(theShare.primid > 0){
                                            dbShare.deleteByMInfo(share.primid, share.mtype, share.mlocation, share.muserprimid);
                                            updateShares.add(share);
                                            // The flag is set after add, but the list holds the
                                            // same object, so the listener still sees -1 on it in
                                            // updateShares.
                                            share.updatestatus = -1;

                                        }else{//new status=1
                                            // A share not stored locally is reported as new only
                                            // when its status is 1. Such a share with any other
                                            // status is neither stored nor reported beyond shares.
                                            if(share.status == 1){
                                                newShares.add(share);
                                                share.updatestatus = 1;
                                            }
                                        }

                                        // Only status 1 shares are written back, carrying the
                                        // updatestatus just set (-1 or 1) on the object passed to
                                        // newShare. The old row was deleted first, so a changed
                                        // share ends up as exactly the server's copy.
                                        if(share.status == 1){
                                            dbShare.newShare(share);
                                        }
                                    }
                                }
                                // Photos are replaced by primid with no status check, so every
                                // photo sent is stored, whatever state its share ended in.
                                String sharePhotoJsonStr = JSONObj.optString("sharephoto", "");
                                if(sharePhotoJsonStr.length()>5) {
                                    List<SharePhoto> sharePhotos = gson.fromJson(sharePhotoJsonStr, new TypeToken<List<SharePhoto>>(){}.getType());
                                    for (SharePhoto sharePhoto:sharePhotos){
                                        dbSharePhoto.deletePrimd(sharePhoto.primid);
                                        dbSharePhoto.newPhoto(sharePhoto);
                                    }
                                }

                                String sharelikeJsonStr = JSONObj.optString("sharelike", "");
                                if(sharelikeJsonStr.length()>5) {
                                    List<ShareLike> shareLikes = gson.fromJson(sharelikeJsonStr, new TypeToken<List<ShareLike>>(){}.getType());
                                    if(!shareLikes.isEmpty()) {
                                        // isUpdate records whether any incoming like replaced a
                                        // stored like while still active (status 1). In this sync,
                                        // likes that are new to the device never set it.
                                        boolean isUpdate=false;
                                        for (ShareLike shareLike : shareLikes) {
                                            ShareLike theShareLike = dbShareLike.getInfoArrByPrimid(shareLike.primid);
                                            // Existence again means primid > 0 on the lookup
                                            // result. A stored like is deleted and reinserted
                                            // below only if the incoming status is 1, so a like
                                            // sent with another status is removed locally.
                                            if (theShareLike.primid > 0) {
                                                dbShareLike.deleteByPrimid(shareLike.primid);
                                                if(shareLike.status == 1) {
                                                    isUpdate=true;
                                                }
                                            }
                                            if(shareLike.status == 1){
                                                dbShareLike.newShareLike(shareLike);
                                            }
                                        }//end for
                                        if(isUpdate){
                                            // The flag goes only to the share named by the first
                                            // like in the batch. Example: likes for shares 3 and 9
                                            // arrive with one of share 3's likes first and a
                                            // stored like of share 9 replaced; share 3 is marked 2
                                            // and share 9 is not.
                                            Share share = dbShare.getInfoArrByPrimid(shareLikes.get(0).shareprimid);
                                            // Value 1 is what the merge loop gives new shares, and
                                            // skipping those keeps a share first seen in this sync
                                            // from being changed to 2.
                                            if(share.updatestatus != 1) {
                                                dbShare.updateUpdateStatusByPrimid(share.primid,2);
                                            }
                                        }
                                    }//end if(!shareLikes.isEmpty())
                                }
                                // Comments follow the same replace-then-flag pattern as likes,
                                // except that a different status decides the flag, as described
                                // below.
                                String sharecommentJsonStr = JSONObj.optString("sharecomment", "");
                                if(sharecommentJsonStr.length()>5) {
                                    List<ShareComment> shareComments = gson.fromJson(sharecommentJsonStr, new TypeToken<List<ShareComment>>(){}.getType());
                                    if(!shareComments.isEmpty()) {
                                        boolean isUpdate=false;
                                        for (ShareComment shareComment: shareComments) {
                                            ShareComment theShareComment = dbShareComment.getInfoArrByPrimid(shareComment.primid);
                                            if (theShareComment.primid > 0) {
                                                dbShareComment.deleteByPrimid(theShareComment.primid);
                                                // Here the flag depends on the status of the stored
                                                // comment being removed, not the incoming one. A
                                                // stored active comment replaced by a status 0 copy
                                                // sets isUpdate; a stored inactive comment brought
                                                // back with status 1 does not.
                                                if(theShareComment.status == 1) {
                                                    isUpdate=true;
                                                }
                                            }
                                            if(shareComment.status == 1){
                                                dbShareComment.newShareComment(shareComment);
                                            }
                                        }//end for

                                        // As with likes, only the share of the first comment in
                                        // the batch can be marked 2, and never a share already at
                                        // 1.
                                        if(isUpdate){
                                            Share share = dbShare.getInfoArrByPrimid(shareComments.get(0).shareprimid);
                                            if(share.updatestatus != 1) {
                                                dbShare.updateUpdateStatusByPrimid(share.primid,2);
                                            }
                                        }
                                    }//end if(!shareComments.isEmpty())
                                }
                            }
                            // Account data is read whenever result is 1, even with no share array,
                            // and replaced by primid with no status check. The user info, avatar,
                            // profile cover, location and location thumbnail sections are nested
                            // inside this guard, so they are all skipped when the account array is
                            // missing or short.
                            String accountJsonStr = JSONObj.optString("account", "");
                            if(accountJsonStr.length()>5){
                                DBUserAccount dbUserAccount =new DBUserAccount(Setting.getDB(context));
                                List<UserAccount> userAccounts=gson.fromJson(accountJsonStr, new TypeToken<List<UserAccount>>(){}.getType());
                                for(UserAccount userAccount:userAccounts){
                                    dbUserAccount.deleteByPrimid(userAccount.primid);
                                    dbUserAccount.newAccount(userAccount);
                                }

                                String userinfoJsonStr=JSONObj.optString("userinfo","");
                                if(userinfoJsonStr.length()>5){
                                    DBUserInfo dbUserInfo=new DBUserInfo(Setting.getDB(context));
                                    List<UserInfo> userinfos=gson.fromJson(userinfoJsonStr, new TypeToken<List<UserInfo>>(){}.getType());
                                    for(UserInfo userInfo:userinfos){
                                        // User info rows are keyed by userprimid rather than
                                        // primid, so each incoming entry replaces whatever is
                                        // stored for that user.
                                        dbUserInfo.deleteByUserPrimid(userInfo.userprimid);
                                        dbUserInfo.newUserInfo(userInfo);
                                    }
                                }
                                // Avatars, profile covers and location thumbnails all decode as
                                // UserAvatar and go into the same DBUserAvatar table, each
                                // replaced by primid without a status check.
                                String avatarJsonStr = JSONObj.optString("avatar", "");
                                if (avatarJsonStr.length() > 5) {
                                    DBUserAvatar dbUserAvatar = new DBUserAvatar(Setting.getDB(context));
                                    List<UserAvatar> userAvatars = gson.fromJson(avatarJsonStr, new TypeToken<List<UserAvatar>>(){}.getType());
                                    for (UserAvatar userAvatar : userAvatars) {
                                        dbUserAvatar.deleteByPrimid(userAvatar.primid);
                                        dbUserAvatar.newUserAvatar(userAvatar);
                                    }
                                }
                                // Profile covers take the same delete-and-insert path as avatars,
                                // through a separate DBUserAvatar helper over the same database.
                                String profilecoverJsonStr = JSONObj.optString("profilecover", "");
                                if (profilecoverJsonStr.length() > 5) {
                                    DBUserAvatar dbUserAvatar = new DBUserAvatar(Setting.getDB(context));
                                    List<UserAvatar> userAvatars = gson.fromJson(profilecoverJsonStr, new TypeToken<List<UserAvatar>>(){}.getType());
                                    for (UserAvatar userAvatar : userAvatars) {
                                        dbUserAvatar.deleteByPrimid(userAvatar.primid);
                                        dbUserAvatar.newUserAvatar(userAvatar);
                                    }
                                }
                                String locationJsonStr = JSONObj.optString("location", "");
                                if (locationJsonStr.length() > 5) {
                                    DBLocation dbLocation = new DBLocation(Setting.getDB(context));
                                    List<Location> locations = gson.fromJson(locationJsonStr, new TypeToken<List<Location>>(){}.getType());
                                    for (Location location:locations) {
                                        dbLocation.deleteByPrimid(location.primid);
                                        // Locations are always deleted by primid but reinserted
                                        // only with status 1, so a location sent with any other
                                        // status disappears locally.
                                        if(location.status == 1){
                                            dbLocation.newLocation(location);
                                        }
                                    }
                                }
                                // Location thumbnails are stored as UserAvatar rows in the avatar
                                // table, replaced by primid like avatars and covers.
                                String locationthumbJsonStr = JSONObj.optString("locationthumb", "");
                                if (locationthumbJsonStr.length() > 5) {
                                    DBUserAvatar dbUserAvatar = new DBUserAvatar(Setting.getDB(context));
                                    List<UserAvatar> userAvatars = gson.fromJson(locationthumbJsonStr, new TypeToken<List<UserAvatar>>(){}.getType());
                                    for (UserAvatar userAvatar : userAvatars) {
                                        dbUserAvatar.deleteByPrimid(userAvatar.primid);
                                        dbUserAvatar.newUserAvatar(userAvatar);
                                    }
                                }
                            }
                        }
                        // Reached for any parsed response; the listener gets the server's code
                        // with the lists as filled above. It is called on this worker thread, so a
                        // listener that updates views must pass that work to the main thread
                        // itself.
                        if (syncShareListByCreateTimeCallBack != null) {
                            syncShareListByCreateTimeCallBack.onSyncShareListByCreateTimeCallBack(b_result, shares, newShares, updateShares);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (syncShareListByCreateTimeCallBack != null) {
                            syncShareListByCreateTimeCallBack.onSyncShareListByCreateTimeCallBack(-100, shares, newShares, updateShares);
                        }
                    }
                }else {
                    if (syncShareListByCreateTimeCallBack != null) {
                        syncShareListByCreateTimeCallBack.onSyncShareListByCreateTimeCallBack(-100, shares, newShares, updateShares);
                    }
                }

                }
            }
        }).start();
    }


    /**
     * Listener for syncShareLike. result follows the share syncs; shareLikes holds every like
     * decoded from the data array, including ones with a status other than 1, or stays empty.
     */
    public interface SyncShareLikeCallBack{
        public void onSyncShareLikeCallBack(int result,List<ShareLike> shareLikes);
    }

    /**
     * Registers the like listener, or clears it when given null; only the last one set is kept.
     */
    public void setOnSynShareLikeCallBack(SyncShareLikeCallBack theSyncShareLikeCallBack){
        syncShareLikeCallBack = theSyncShareLikeCallBack;
    }

    /**
     * Has an empty body; the worker reports through the SyncShareLikeCallBack field instead.
     */
    public void onSyncShareLikeCallBack(int result,List<ShareLike> shareLikes){

    }

    /**
     * Fetches likes through SharePage.getLikeListById, with id, hid, the time bounds, begin and
     * offset forwarded unchanged, and stores them and related user data on a new thread, returning
     * at once. Unlike the list syncs, it takes no lock and sets no timeouts.
     */
    public void syncShareLike(final int id,final int hid,final String begintime,final String endtime,final int begin,final int offset,
                              final Context context){
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharePage sharePage = new SharePage();
                String result = sharePage.getLikeListById(id, hid, begintime, endtime, begin, offset);
                List<ShareLike> shareLikes = new ArrayList<ShareLike>();
                if (Functions.isJson(result)) {
                    try {
                        JSONTokener JsonParser = new JSONTokener(result);
                        JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
                        int b_result = JSONObj.getInt("result");
                        if (b_result == 1) {
                            Gson gson = new Gson();
                            String dataJsonStr = JSONObj.optString("data", "");
                            // The account, user info, avatar and profile cover sections are nested
                            // in this data guard, so none of them is read when the like array is
                            // missing or 5 characters or fewer.
                            if (dataJsonStr.length() > 5) {
                                shareLikes = gson.fromJson(dataJsonStr, new TypeToken<List<ShareLike>>() {
                                }.getType());
                                if (!shareLikes.isEmpty()) {
                                    DBShareLike dbShareLike = new DBShareLike(Setting.getDB(context));
                                    for (ShareLike shareLike : shareLikes) {
                                        // Each like is replaced by primid with no existence lookup
                                        // and no share flagging, unlike the list syncs; a like
                                        // with a status other than 1 is simply removed.
                                        dbShareLike.deleteByPrimid(shareLike.primid);
                                        if (shareLike.status == 1) {
                                            dbShareLike.newShareLike(shareLike);
                                        }
                                    }
                                }
                                String accountJsonStr = JSONObj.optString("account", "");
                                if (accountJsonStr.length() > 5) {
                                    List<UserAccount> userAccounts = gson.fromJson(accountJsonStr, new TypeToken<List<UserAccount>>() {
                                    }.getType());
                                    // An empty decoded list skips creating the table helper;
                                    // otherwise accounts are replaced by primid with no status
                                    // check.
                                    if (!userAccounts.isEmpty()) {
                                        DBUserAccount dbUserAccount = new DBUserAccount(Setting.getDB(context));
                                        for (UserAccount userAccount : userAccounts) {
                                            dbUserAccount.deleteByPrimid(userAccount.primid);
                                            dbUserAccount.newAccount(userAccount);
                                        }
                                    }
                                }
                                String userinfoJsonStr = JSONObj.optString("userinfo", "");
                                if (userinfoJsonStr.length() > 5) {
                                    List<UserInfo> userInfos = gson.fromJson(userinfoJsonStr, new TypeToken<List<UserInfo>>() {
                                    }.getType());
                                    if (!userInfos.isEmpty()) {
                                        DBUserInfo dbUserInfo = new DBUserInfo(Setting.getDB(context));
                                        for (UserInfo userInfo : userInfos) {
                                            // Keyed by userprimid, so each entry replaces that
                                            // user's stored info.
                                            dbUserInfo.deleteByUserPrimid(userInfo.userprimid);
                                            dbUserInfo.newUserInfo(userInfo);
                                        }
                                    }
                                }
                                String avatarJsonStr = JSONObj.optString("avatar", "");
                                if(avatarJsonStr.length()>5) {
                                    List<UserAvatar> userAvatars = gson.fromJson(avatarJsonStr, new TypeToken<List<UserAvatar>>() {
                                    }.getType());
                                    if (!userAvatars.isEmpty()) {
                                        DBUserAvatar dbUserAvatar = new DBUserAvatar(Setting.getDB(context));
                                        for (UserAvatar userAvatar : userAvatars) {
                                            // An avatar is added only when no row with that primid
                                            // exists, so an avatar already stored is never
                                            // refreshed by this sync, whereas the list syncs
                                            // delete and reinsert.
                                            if (!dbUserAvatar.isExistByPrimid(userAvatar.primid)) {
                                                dbUserAvatar.newUserAvatar(userAvatar);
                                            }
                                        }
                                    }
                                }

                                String profilecoverJsonStr = JSONObj.optString("profilecover", "");
                                if(profilecoverJsonStr.length()>5) {
                                    List<UserAvatar> userAvatars = gson.fromJson(profilecoverJsonStr, new TypeToken<List<UserAvatar>>() {
                                    }.getType());
                                    if (!userAvatars.isEmpty()) {
                                        DBUserAvatar dbUserAvatar = new DBUserAvatar(Setting.getDB(context));
                                        for (UserAvatar userAvatar : userAvatars) {
                                            // Profile covers follow the same add-if-absent rule,
                                            // so a stored cover keeps its old contents.
                                            if (!dbUserAvatar.isExistByPrimid(userAvatar.primid)) {
                                                dbUserAvatar.newUserAvatar(userAvatar);
                                            }
                                        }
                                    }
                                }
                            }
                        }//end if result==1
                        // Same rules as the share syncs: the server "result" for parsed JSON, -100
                        // when the response is not JSON or a JSONException is thrown.
                        if (syncShareLikeCallBack != null) {
                            syncShareLikeCallBack.onSyncShareLikeCallBack(b_result, shareLikes);
                        }
                    } catch (JSONException e) {
                        // The listener receives whatever likes had been decoded when the exception
                        // was thrown.
                        e.printStackTrace();
                        if (syncShareLikeCallBack != null) {
                            syncShareLikeCallBack.onSyncShareLikeCallBack(-100, shareLikes);
                        }
                    }

                }else{
                    // Not-JSON path, where shareLikes is still the empty list.
                    if (syncShareLikeCallBack != null) {
                        syncShareLikeCallBack.onSyncShareLikeCallBack(-100, shareLikes);
                    }
                }
            }
        }).start();
    }

    /**
     * Listener for syncShareComment. result follows the share syncs; shareComments holds every
     * decoded comment, whatever its status, or stays empty.
     */
    public interface SyncShareCommentCallBack{
        public void onSyncShareCommentCallBack(int result,List<ShareComment> shareComments);
    }

    /**
     * Registers the comment listener, or clears it when given null; only the last one set is kept.
     */
    public void setOnSynShareCommentCallBack(SyncShareCommentCallBack theSyncShareCommentCallBack){
        syncShareCommentCallBack=theSyncShareCommentCallBack;
    }

    /**
     * Has an empty body; the worker reports through the SyncShareCommentCallBack field instead.
     */
    public void onSyncShareCommentCallBack(int result,List<ShareComment> shareComments){

    }

    /**
     * Fetches comments through SharePage.getCommentListById on a new thread and stores them and
     * related user data, in the same shape as syncShareLike. It takes no lock and sets no
     * timeouts, so it can run alongside a list sync.
     */
    public void syncShareComment(final int id,final int hid,final String begintime,final String endtime,final int begin,final int offset,
                                 final Context context){
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharePage sharePage = new SharePage();
                String result = sharePage.getCommentListById(id, hid, begintime, endtime, begin, offset);
                List<ShareComment> shareComments = new ArrayList<ShareComment>();
                if (Functions.isJson(result)) {
                    try {
                        JSONTokener JsonParser = new JSONTokener(result);
                        JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
                        int b_result = JSONObj.getInt("result");
                        if (b_result == 1) {
                            Gson gson = new Gson();
                            String dataJsonStr = JSONObj.optString("data", "");
                            // User-related sections are nested inside this guard, so they are
                            // skipped when the comment array is missing or short.
                            if (dataJsonStr.length() > 5) {
                                shareComments = gson.fromJson(dataJsonStr, new TypeToken<List<ShareComment>>() {
                                }.getType());
                                if (!shareComments.isEmpty()) {
                                    DBShareComment dbShareComment = new DBShareComment(Setting.getDB(context));
                                    for (ShareComment shareComment : shareComments) {
                                        // Each comment is replaced by primid; one with a status
                                        // other than 1 is only deleted. No share is flagged with
                                        // updatestatus 2 here.
                                        dbShareComment.deleteByPrimid(shareComment.primid);
                                        if (shareComment.status == 1) {
                                            dbShareComment.newShareComment(shareComment);
                                        }
                                    }
                                }
                                String accountJsonStr = JSONObj.optString("account", "");
                                if (accountJsonStr.length() > 5) {
                                    List<UserAccount> userAccounts = gson.fromJson(accountJsonStr, new TypeToken<List<UserAccount>>() {
                                    }.getType());
                                    if (!userAccounts.isEmpty()) {
                                        DBUserAccount dbUserAccount = new DBUserAccount(Setting.getDB(context));
                                        for (UserAccount userAccount : userAccounts) {
                                            // Accounts are replaced by primid regardless of
                                            // status.
                                            dbUserAccount.deleteByPrimid(userAccount.primid);
                                            dbUserAccount.newAccount(userAccount);
                                        }
                                    }
                                }
                                String userinfoJsonStr = JSONObj.optString("userinfo", "");
                                if (userinfoJsonStr.length() > 5) {
                                    List<UserInfo> userInfos = gson.fromJson(userinfoJsonStr, new TypeToken<List<UserInfo>>() {
                                    }.getType());
                                    if (!userInfos.isEmpty()) {
                                        DBUserInfo dbUserInfo = new DBUserInfo(Setting.getDB(context));
                                        for (UserInfo userInfo : userInfos) {
                                            // Keyed by userprimid, replacing that user's stored
                                            // info.
                                            dbUserInfo.deleteByUserPrimid(userInfo.userprimid);
                                            dbUserInfo.newUserInfo(userInfo);
                                        }
                                    }
                                }
                                String avatarJsonStr = JSONObj.optString("avatar", "");
                                if(avatarJsonStr.length()>5) {
                                    List<UserAvatar> userAvatars = gson.fromJson(avatarJsonStr, new TypeToken<List<UserAvatar>>() {
                                    }.getType());
                                    if (!userAvatars.isEmpty()) {
                                        DBUserAvatar dbUserAvatar = new DBUserAvatar(Setting.getDB(context));
                                        for (UserAvatar userAvatar : userAvatars) {
                                            // Only missing avatars are added; stored ones keep
                                            // their old contents.
                                            if (!dbUserAvatar.isExistByPrimid(userAvatar.primid)) {
                                                dbUserAvatar.newUserAvatar(userAvatar);
                                            }
                                        }
                                    }
                                }

                                String profilecoverJsonStr = JSONObj.optString("profilecover", "");
                                if(profilecoverJsonStr.length()>5) {
                                    List<UserAvatar> userAvatars = gson.fromJson(profilecoverJsonStr, new TypeToken<List<UserAvatar>>() {
                                    }.getType());
                                    if (!userAvatars.isEmpty()) {
                                        DBUserAvatar dbUserAvatar = new DBUserAvatar(Setting.getDB(context));
                                        for (UserAvatar userAvatar : userAvatars) {
                                            // Profile covers follow the same add-if-absent rule as
                                            // avatars.
                                            if (!dbUserAvatar.isExistByPrimid(userAvatar.primid)) {
                                                dbUserAvatar.newUserAvatar(userAvatar);
                                            }
                                        }
                                    }
                                }
                            }
                        }//end if result==1
                        // Called on the worker thread with the server code and every decoded
                        // comment.
                        if (syncShareCommentCallBack != null) {
                            syncShareCommentCallBack.onSyncShareCommentCallBack(b_result, shareComments);
                        }
                    } catch (JSONException e) {
                        // The listener receives whatever comments had been decoded when the
                        // exception was thrown, with -100.
                        e.printStackTrace();
                        if (syncShareCommentCallBack != null) {
                            syncShareCommentCallBack.onSyncShareCommentCallBack(-100, shareComments);
                        }
                    }

                }else{
                    // Not-JSON path, reporting -100 with an empty list.
                    if (syncShareCommentCallBack != null) {
                        syncShareCommentCallBack.onSyncShareCommentCallBack(-100, shareComments);
                    }
                }

            }
        }).start();
    }


    /**
     * Listener for syncShareByUserPrimid. result follows the other syncs; shares holds every
     * decoded share, and no new-or-updated split is made.
     */
    public interface SyncShareByUserPrimidCallBack {
        public void onSyncShareByUserPrimidCallBack(int result,List<Share> shares);
    }

    /**
     * Registers the per-user listener, or clears it when given null.
     */
    public void setOnSynShareByUserPrimidCallBack(SyncShareByUserPrimidCallBack theSyncShareByUserPrimidCallBack){
        syncShareByUserPrimidCallBack=theSyncShareByUserPrimidCallBack;
    }

    /**
     * Has an empty body; the worker reports through the SyncShareByUserPrimidCallBack field
     * instead.
     */
    public void onSyncShareByUserPrimidCallBack(int result,List<Share> shares){

    }

    /**
     * Fetches one user's shares in a creation-time window through SharePage.getShareByUserPrimid
     * on a new thread. It takes no class lock, so it can write while a list sync holds that lock,
     * and it sets no timeouts.
     */
    public void syncShareByUserPrimid(final int userPrimid,final String beginCreateTime,final String endCreateTime,
                                      final int begin,final int offset,final Context context){
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharePage sharePage=new SharePage();
                String result=sharePage.getShareByUserPrimid(userPrimid, beginCreateTime, endCreateTime, begin, offset);
                List<Share> shares=new ArrayList<Share>();
                if(Functions.isJson(result)) {
                    try {
                        JSONTokener JsonParser = new JSONTokener(result);
                        JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
                        int b_result = JSONObj.getInt("result");
                        if (b_result == 1) {
                            String shareJsonStr = JSONObj.optString("share", "");
                            Gson gson = new Gson();
                            // The photo, like and comment sections sit inside this guard because
                            // they use the helpers created here.
                            if(shareJsonStr.length()>5) {
                                DBSharePhoto dbSharePhoto = new DBSharePhoto(Setting.getDB(context));
                                DBShare dbShare = new DBShare(Setting.getDB(context));
                                DBShareComment dbShareComment = new DBShareComment(Setting.getDB(context));
                                DBShareLike dbShareLike = new DBShareLike(Setting.getDB(context));

                                shares = gson.fromJson(shareJsonStr, new TypeToken<List<Share>>(){}.getType());
                                for (Share share : shares) {
                                    // Every share is deleted and, if its status is 1, reinserted,
                                    // with no updatetime comparison and no updatestatus set here.
                                    // Example: a share sent with status 0 is removed locally and
                                    // still appears in shares.
                                    dbShare.deleteByMInfo(share.primid, share.mtype, share.mlocation, share.muserprimid);
                                    if (share.status == 1) {
                                        dbShare.newShare(share);
                                    }
                                }
                                String sharePhotoJsonStr = JSONObj.optString("sharephoto", "");
                                if (sharePhotoJsonStr.length() > 5) {
                                    List<SharePhoto> sharePhotos = gson.fromJson(sharePhotoJsonStr, new TypeToken<List<SharePhoto>>(){}.getType());
                                    for (SharePhoto sharePhoto : sharePhotos) {
                                        // Photos are replaced by primid with no status check.
                                        dbSharePhoto.deletePrimd(sharePhoto.primid);
                                        dbSharePhoto.newPhoto(sharePhoto);
                                    }
                                }
                                String sharelikeJsonStr = JSONObj.optString("sharelike", "");
                                if (sharelikeJsonStr.length() > 5) {
                                    List<ShareLike> shareLikes = gson.fromJson(sharelikeJsonStr, new TypeToken<List<ShareLike>>(){}.getType());
                                    for (ShareLike shareLike : shareLikes) {
                                        // Likes are replaced without a lookup and without marking
                                        // any share 2, unlike the list syncs.
                                        dbShareLike.deleteByPrimid(shareLike.primid);
                                        if(shareLike.status == 1) {
                                            dbShareLike.newShareLike(shareLike);
                                        }
                                    }
                                }
                                String sharecommentJsonStr = JSONObj.optString("sharecomment", "");
                                if (sharecommentJsonStr.length() > 5) {
                                    List<ShareComment> shareComments = gson.fromJson(sharecommentJsonStr, new TypeToken<List<ShareComment>>(){}.getType());
                                    for (ShareComment shareComment : shareComments) {
                                        // Comments are handled like likes: deleted by primid,
                                        // reinserted only with status 1.
                                        dbShareComment.deleteByPrimid(shareComment.primid);
                                        if(shareComment.status == 1) {
                                            dbShareComment.newShareComment(shareComment);
                                        }
                                    }
                                }
                            }

                            // Account handling matches the list syncs and again sits outside the
                            // share guard, with user info, avatar and profile cover nested inside
                            // it; this sync reads no location or location thumbnail data.
                            String accountJsonStr = JSONObj.optString("account", "");
                            if (accountJsonStr.length() > 5) {
                                DBUserAccount dbUserAccount = new DBUserAccount(Setting.getDB(context));

                                List<UserAccount> userAccounts = gson.fromJson(accountJsonStr, new TypeToken<List<UserAccount>>() {}.getType());
                                for (UserAccount userAccount : userAccounts) {
                                    dbUserAccount.deleteByPrimid(userAccount.primid);
                                    dbUserAccount.newAccount(userAccount);
                                }

                                String userinfoJsonStr = JSONObj.optString("userinfo", "");
                                if (userinfoJsonStr.length() > 5) {
                                    DBUserInfo dbUserInfo = new DBUserInfo(Setting.getDB(context));
                                    List<UserInfo> userinfos = gson.fromJson(userinfoJsonStr, new TypeToken<List<UserInfo>>(){}.getType());
                                    for (UserInfo userInfo : userinfos) {
                                        // Keyed by userprimid, replacing that user's stored info.
                                        dbUserInfo.deleteByUserPrimid(userInfo.userprimid);
                                        dbUserInfo.newUserInfo(userInfo);
                                    }
                                }
                                String avatarJsonStr = JSONObj.optString("avatar", "");
                                if (avatarJsonStr.length() > 5) {
                                    DBUserAvatar dbUserAvatar = new DBUserAvatar(Setting.getDB(context));
                                    List<UserAvatar> userAvatars = gson.fromJson(avatarJsonStr, new TypeToken<List<UserAvatar>>(){}.getType());
                                    for (UserAvatar userAvatar : userAvatars) {
                                        // Avatars are deleted and reinserted here, so stored ones
                                        // are refreshed, unlike in the like and comment syncs.
                                        dbUserAvatar.deleteByPrimid(userAvatar.primid);
                                        dbUserAvatar.newUserAvatar(userAvatar);
                                    }
                                }
                                String profilecoverJsonStr = JSONObj.optString("profilecover", "");
                                if (profilecoverJsonStr.length() > 5) {
                                    DBUserAvatar dbUserAvatar = new DBUserAvatar(Setting.getDB(context));
                                    List<UserAvatar> userAvatars = gson.fromJson(profilecoverJsonStr, new TypeToken<List<UserAvatar>>(){}.getType());
                                    for (UserAvatar userAvatar : userAvatars) {
                                        // Profile covers are refreshed in the same way.
                                        dbUserAvatar.deleteByPrimid(userAvatar.primid);
                                        dbUserAvatar.newUserAvatar(userAvatar);
                                    }
                                }
                            }
                        }
                        // Called on the worker thread with the server code and every decoded
                        // share.
                        if (syncShareByUserPrimidCallBack != null) {
                            syncShareByUserPrimidCallBack.onSyncShareByUserPrimidCallBack(b_result, shares);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (syncShareByUserPrimidCallBack != null) {
                            syncShareByUserPrimidCallBack.onSyncShareByUserPrimidCallBack(-100, shares);
                        }
                    }
                }else {
                    if (syncShareByUserPrimidCallBack != null) {
                        syncShareByUserPrimidCallBack.onSyncShareByUserPrimidCallBack(-100, shares);
                    }
                }
            }
        }).start();
    }

    /**
     * Listener for syncShareListByUpdateTime, with the same shape as the create-time listener;
     * here updateShares holds only stored shares whose incoming status is 1.
     */
    public interface SyncShareListByUpdateTimeCallBack{
        public void onSyncShareListByUpdateTimeCallBack(int result,List<Share> shares,List<Share> newShares,List<Share> updateShares);
    }

    /**
     * Registers the update-time listener, or clears it when given null.
     */
    public void setOnSynShareListByUpdateTimeCallBack(SyncShareListByUpdateTimeCallBack theSyncShareListByUpdateTimeCallBack){
        syncShareListByUpdateTimeCallBack = theSyncShareListByUpdateTimeCallBack;
    }

    /**
     * Has an empty body; the worker reports through the SyncShareListByUpdateTimeCallBack field
     * instead.
     */
    public void onSyncShareListByUpdateTimeCallBack(int result,List<Share> shares,List<Share> newShares,List<Share> updateShares){

    }

    /**
     * Runs the same flow as syncShareListByCreateTime, but fetches through getListByUpdateTime and
     * merges by different rules: no updatetime comparison, a status filter on updated shares, and
     * other conditions for marking shares from likes and comments.
     */
    public void syncShareListByUpdateTime(final int scope,final int locationid,final int radius,
                                          final String beginTime,final String endTime,final int begin,final int offset,
                                          final Context context){
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (SyncShare.class) { // one list sync at a time
                PlaceSharePage placeSharePage=new PlaceSharePage();
                placeSharePage.setHttpTimeOut(httpConnectTimeOut,httpResponseTimeOut);
                // The request runs under the same class lock as the create-time sync, so the two
                // never write at once.
                String result=placeSharePage.getListByUpdateTime(scope, locationid, radius, beginTime, endTime, begin, offset);
                List<Share> shares=new ArrayList<Share>();
                List<Share> newShares = new ArrayList<Share>();
                List<Share> updateShares = new ArrayList<Share>();
                if(Functions.isJson(result)) {
                    try {
                        JSONTokener JsonParser = new JSONTokener(result);
                        JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
                        int b_result = JSONObj.getInt("result");
                        if (b_result == 1) {
                            String shareJsonStr = JSONObj.optString("share", "");
                            Gson gson = new Gson();
                            if(shareJsonStr.length()>5) {
                                DBSharePhoto dbSharePhoto = new DBSharePhoto(Setting.getDB(context));
                                DBShare dbShare = new DBShare(Setting.getDB(context));
                                DBShareComment dbShareComment = new DBShareComment(Setting.getDB(context));
                                DBShareLike dbShareLike = new DBShareLike(Setting.getDB(context));

                                shares = gson.fromJson(shareJsonStr, new TypeToken<List<Share>>(){}.getType());
                                for (Share share : shares) {
                                    Share theShare = dbShare.getInfoArrByPrimid(share.primid);
                                    // Every incoming share already stored is deleted, whatever its
                                    // updatetime. It is reported as updated and flagged -1 only
                                    // when its status is 1, so a share turned inactive is removed
                                    // without notice. Example: stored primid 7 arriving with
                                    // status 0 is deleted and appears in shares only.
                                    if(theShare.primid > 0){
                                        dbShare.deleteByMInfo(share.primid, share.mtype, share.mlocation, share.muserprimid);
                                        if (share.status == 1) {
                                            updateShares.add(share);
                                            share.updatestatus = -1;
                                        }
                                    }else{//new status=1
                                        // A share not stored locally with status 1 is new and
                                        // flagged 1; any other such share is ignored.
                                        if(share.status == 1){
                                            newShares.add(share);
                                            share.updatestatus = 1;
                                        }
                                    }

                                    // Status 1 shares are written whether new or updated, so each
                                    // active share ends as the server copy carrying its flag.
                                    if (share.status == 1) {
                                        dbShare.newShare(share);
                                    }
                                }
                                String sharePhotoJsonStr = JSONObj.optString("sharephoto", "");
                                if (sharePhotoJsonStr.length() > 5) {
                                    List<SharePhoto> sharePhotos = gson.fromJson(sharePhotoJsonStr, new TypeToken<List<SharePhoto>>(){}.getType());
                                    for (SharePhoto sharePhoto : sharePhotos) {
                                        // Photos are replaced by primid with no status check.
                                        dbSharePhoto.deletePrimd(sharePhoto.primid);
                                        dbSharePhoto.newPhoto(sharePhoto);
                                    }
                                }

                                String sharelikeJsonStr = JSONObj.optString("sharelike", "");
                                if (sharelikeJsonStr.length() > 5) {
                                    List<ShareLike> shareLikes = gson.fromJson(sharelikeJsonStr, new TypeToken<List<ShareLike>>(){}.getType());
                                    if(!shareLikes.isEmpty()) {
                                        boolean isUpdate = false;
                                        for (ShareLike shareLike : shareLikes) {
                                            ShareLike theShareLike = dbShareLike.getInfoArrByPrimid(shareLike.primid);
                                            // Here likes that are not yet stored raise the flag. A
                                            // stored like is deleted and reinserted without
                                            // setting isUpdate, while an unknown like with status
                                            // 1 sets it. Example: one new active like in a batch
                                            // whose first entry names share 5 marks share 5 as 2.
                                            if(theShareLike.primid > 0){
                                                dbShareLike.deleteByPrimid(shareLike.primid);
                                            }else{
                                                if(shareLike.status == 1) {
                                                    isUpdate=true;
                                                }
                                            }
                                            if (shareLike.status == 1) {
                                                dbShareLike.newShareLike(shareLike);
                                            }
                                        }//end for

                                        if(isUpdate) {
                                            // Only the share of the first like in the batch is
                                            // looked up and marked.
                                            Share share = dbShare.getInfoArrByPrimid(shareLikes.get(0).shareprimid);
                                            // Shares marked 1 by the merge loop in this run keep
                                            // that mark.
                                            if(share.updatestatus != 1) {
                                                dbShare.updateUpdateStatusByPrimid(share.primid, 2);
                                            }
                                        }
                                    }//end if(!shareLikes.isEmpty())
                                }

                                String sharecommentJsonStr = JSONObj.optString("sharecomment", "");
                                if (sharecommentJsonStr.length() > 5) {
                                    List<ShareComment> shareComments = gson.fromJson(sharecommentJsonStr, new TypeToken<List<ShareComment>>(){}.getType());
                                    if(!shareComments.isEmpty()) {
                                        boolean isUpdate=false;
                                        for (ShareComment shareComment : shareComments) {
                                            ShareComment theShareComment = dbShareComment.getInfoArrByPrimid(shareComment.primid);
                                            // The stored comment is deleted using its stored
                                            // primid.
                                            if(theShareComment.primid > 0){
                                                dbShareComment.deleteByPrimid(theShareComment.primid);
                                            }
                                            // isUpdate is set by any incoming comment with status
                                            // 1, new or replacing, so a batch with at least one
                                            // active comment marks the share of its first entry as
                                            // 2.
                                            if(shareComment.status == 1) {
                                                isUpdate=true;
                                            }
                                            if (shareComment.status == 1) {
                                                dbShareComment.newShareComment(shareComment);
                                            }
                                        }//end for

                                        if(isUpdate) {
                                            // Like the like section, this reads only the first
                                            // comment's shareprimid and leaves a share at 1
                                            // unchanged.
                                            Share share = dbShare.getInfoArrByPrimid(shareComments.get(0).shareprimid);
                                            if(share.updatestatus != 1) {
                                                dbShare.updateUpdateStatusByPrimid(share.primid, 2);
                                            }
                                        }
                                    }//end if(!shareComments.isEmpty())
                                }
                            }
                            // The account block and its nested user info, avatar, profile cover,
                            // location and location thumbnail sections behave exactly as in the
                            // create-time sync, including being skipped when the account array is
                            // missing or short.
                            String accountJsonStr = JSONObj.optString("account", "");
                            if (accountJsonStr.length() > 5) {
                                DBUserAccount dbUserAccount = new DBUserAccount(Setting.getDB(context));

                                List<UserAccount> userAccounts = gson.fromJson(accountJsonStr, new TypeToken<List<UserAccount>>() {
                                }.getType());
                                for (UserAccount userAccount : userAccounts) {
                                    dbUserAccount.deleteByPrimid(userAccount.primid);
                                    dbUserAccount.newAccount(userAccount);
                                }

                                String userinfoJsonStr = JSONObj.optString("userinfo", "");
                                if (userinfoJsonStr.length() > 5) {
                                    DBUserInfo dbUserInfo = new DBUserInfo(Setting.getDB(context));
                                    List<UserInfo> userinfos = gson.fromJson(userinfoJsonStr, new TypeToken<List<UserInfo>>() {
                                    }.getType());
                                    for (UserInfo userInfo : userinfos) {
                                        // Keyed by userprimid, replacing that user's stored info.
                                        dbUserInfo.deleteByUserPrimid(userInfo.userprimid);
                                        dbUserInfo.newUserInfo(userInfo);
                                    }
                                }
                                String avatarJsonStr = JSONObj.optString("avatar", "");
                                if (avatarJsonStr.length() > 5) {
                                    DBUserAvatar dbUserAvatar = new DBUserAvatar(Setting.getDB(context));
                                    List<UserAvatar> userAvatars = gson.fromJson(avatarJsonStr, new TypeToken<List<UserAvatar>>() {
                                    }.getType());
                                    for (UserAvatar userAvatar : userAvatars) {
                                        // Avatars are deleted and reinserted, so stored ones are
                                        // refreshed.
                                        dbUserAvatar.deleteByPrimid(userAvatar.primid);
                                        dbUserAvatar.newUserAvatar(userAvatar);
                                    }
                                }
                                String profilecoverJsonStr = JSONObj.optString("profilecover", "");
                                if (profilecoverJsonStr.length() > 5) {
                                    DBUserAvatar dbUserAvatar = new DBUserAvatar(Setting.getDB(context));
                                    List<UserAvatar> userAvatars = gson.fromJson(profilecoverJsonStr, new TypeToken<List<UserAvatar>>() {
                                    }.getType());
                                    for (UserAvatar userAvatar : userAvatars) {
                                        dbUserAvatar.deleteByPrimid(userAvatar.primid);
                                        dbUserAvatar.newUserAvatar(userAvatar);
                                    }
                                }
                                String locationJsonStr = JSONObj.optString("location", "");
                                if (locationJsonStr.length() > 5) {
                                    DBLocation dbLocation = new DBLocation(Setting.getDB(context));
                                    List<Location> locations = gson.fromJson(locationJsonStr, new TypeToken<List<Location>>(){}.getType());
                                    for (Location location:locations) {
                                        dbLocation.deleteByPrimid(location.primid);
                                        // Locations with a status other than 1 are deleted and not
                                        // reinserted.
                                        if(location.status == 1){
                                            dbLocation.newLocation(location);
                                        }
                                    }
                                }
                                // Location thumbnails share the avatar table and are replaced by
                                // primid.
                                String locationthumbJsonStr = JSONObj.optString("locationthumb", "");
                                if (locationthumbJsonStr.length() > 5) {
                                    DBUserAvatar dbUserAvatar = new DBUserAvatar(Setting.getDB(context));
                                    List<UserAvatar> userAvatars = gson.fromJson(locationthumbJsonStr, new TypeToken<List<UserAvatar>>(){}.getType());
                                    for (UserAvatar userAvatar : userAvatars) {
                                        dbUserAvatar.deleteByPrimid(userAvatar.primid);
                                        dbUserAvatar.newUserAvatar(userAvatar);
                                    }
                                }
                            }
                        }
                        // Called on the worker thread with the server code and the three lists as
                        // filled above.
                        if (syncShareListByUpdateTimeCallBack != null) {
                            syncShareListByUpdateTimeCallBack.onSyncShareListByUpdateTimeCallBack(b_result, shares, newShares, updateShares);
                        }
                    } catch (JSONException e) {
                        // The lists are passed as they stood when the exception was thrown,
                        // together with -100.
                        e.printStackTrace();
                        if (syncShareListByUpdateTimeCallBack != null) {
                            syncShareListByUpdateTimeCallBack.onSyncShareListByUpdateTimeCallBack(-100, shares, newShares, updateShares);
                        }
                    }
                }else {
                    // Not-JSON path: all three lists are still empty.
                    if (syncShareListByUpdateTimeCallBack != null) {
                        syncShareListByUpdateTimeCallBack.onSyncShareListByUpdateTimeCallBack(-100, shares, newShares, updateShares);
                    }
                }

                }
            }
        }).start();
    }
}
