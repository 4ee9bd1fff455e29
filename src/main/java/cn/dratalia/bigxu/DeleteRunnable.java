/*
 * Deletes one share on the server through SharePage.deleteShare off the UI thread, keyed by the
 * "primid" of the shareList entry at position. When the JSON reply has result 1, the share's
 * likes, comments and photos and the share row itself are removed from the local database. The
 * outcome always goes back to the fragment's deleteHandler: the server's result code with position
 * as arg1, or -100 when Functions.isJson rejects the reply or parsing fails.
 */
package cn.dratalia.bigxu;

import cn.dratalia.base.SharePage;
import cn.dratalia.data.DBShare;
import cn.dratalia.data.DBShareComment;
import cn.dratalia.data.DBShareLike;
import cn.dratalia.data.DBSharePhoto;
import cn.dratalia.lib.Functions;
import cn.dratalia.setting.Setting;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

class DeleteRunnable implements Runnable {
    private final int position;
    final DeleteClickListener deleteListener;

    DeleteRunnable(DeleteClickListener deleteListener, int pos) {
        this.deleteListener = deleteListener;
        position = pos;
    }

    public void run() {
        SharePage sharePage = new SharePage();
        int result;
        // The primid is read from the list entry when the thread runs, and "primid" must be
        // present and numeric or parseInt throws.
        String response = sharePage.deleteShare(Integer.parseInt(((Map)deleteListener.optionsListener.adapter.fragment.shareList.get(position)).get("primid").toString()));
        if (Functions.isJson(response)) {
            try {
                JSONTokener JsonParser = new JSONTokener(response);
                JSONObject jsonResult = (JSONObject) JsonParser.nextValue();

                // getInt throws JSONException when "result" is missing, which leads to the -100
                // branch.
                result = jsonResult.getInt("result");
                // Any result other than 1 leaves the local database as it is but is still
                // forwarded to deleteHandler.
                if (result==1) {
                    DBShareLike dbShareLike = new DBShareLike(Setting.getDB(deleteListener.optionsListener.adapter.fragment.getActivity()));
                    DBShareComment dbShareComment = new DBShareComment(Setting.getDB(deleteListener.optionsListener.adapter.fragment.getActivity()));
                    DBSharePhoto dbSharePhoto = new DBSharePhoto(Setting.getDB(deleteListener.optionsListener.adapter.fragment.getActivity()));
                    DBShare dbShare = new DBShare(Setting.getDB(deleteListener.optionsListener.adapter.fragment.getActivity()));
                    // Rows that refer to the share (likes, comments, photos) are deleted before
                    // the share row itself.
                    dbShareLike.deleteBySharePrimid(Integer.parseInt(((Map)deleteListener.optionsListener.adapter.fragment.shareList.get(position)).get("primid").toString()));
                    dbShareComment.deleteSharePrimd(Integer.parseInt(((Map)deleteListener.optionsListener.adapter.fragment.shareList.get(position)).get("primid").toString()));
                    dbSharePhoto.deleteBySharePrimid(Integer.parseInt(((Map)deleteListener.optionsListener.adapter.fragment.shareList.get(position)).get("primid").toString()));
                    dbShare.deleteByPrimid(Integer.parseInt(((Map)deleteListener.optionsListener.adapter.fragment.shareList.get(position)).get("primid").toString()));
                }
                // deleteHandler removes the list entry at arg1 on the UI thread, where the list
                // adapter is notified of it.
                deleteListener.optionsListener.adapter.fragment.deleteHandler.obtainMessage(result, position, 0).sendToTarget();
            }catch (JSONException e) {
                // On a JSONException the stack trace is printed and deleteHandler gets -100.
                e.printStackTrace();
                deleteListener.optionsListener.adapter.fragment.deleteHandler.obtainMessage(-100).sendToTarget();
            }
        }else {
            deleteListener.optionsListener.adapter.fragment.deleteHandler.obtainMessage(-100).sendToTarget();
        }
    }
}
