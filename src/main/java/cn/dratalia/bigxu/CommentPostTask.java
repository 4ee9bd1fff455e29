/*
 * Posts the text gathered by CommentSendListener as a comment on the share at the fragment's
 * current position. It runs on a thread started by that listener. The request carries the share's
 * primid and owner primid plus the location fields cached in Setting. On result 1 with a returned
 * comment whose primid is positive, the comment is saved locally and the share's comment count is
 * updated. Outcomes are reported as a message to the fragment's commentHandler whose what value is
 * the result code.
 */
package cn.dratalia.bigxu;

import cn.dratalia.base.SharePage;
import cn.dratalia.data.DBShare;
import cn.dratalia.data.DBShareComment;
import cn.dratalia.data.ShareComment;
import cn.dratalia.lib.Functions;
import cn.dratalia.setting.Setting;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

class CommentPostTask implements Runnable {
	
	final CommentSendListener outer;

	CommentPostTask(CommentSendListener o)  {
		outer = o;
	}
	@Override
	public void run() {
		SharePage sharePage = new SharePage();
		// This blocking network call runs off the UI thread, and its raw reply is checked with
		// Functions.isJson before any parsing.
		String result = sharePage.commentShare(outer.fragment.shareList.get(outer.fragment.pos).primid, outer.content, 0, 
				outer.fragment.shareList.get(outer.fragment.pos).userprimid, Setting.location.primid, Setting.location.latitude, 
				Setting.location.longitude,Setting.location.provincename,Setting.location.cityname, Setting.location.districtname,
				Setting.placeLatitude, Setting.placeLongitude);
		if (Functions.isJson(result)) {
			try {
				JSONTokener JsonParser = new JSONTokener(result);
				JSONObject JSONObj = (JSONObject)JsonParser.nextValue();
				int resultCode = JSONObj.getInt("result");  
				if (resultCode == 1) {
					String data = JSONObj.optString("data", "");
					if (Functions.isJson(data)) {
						Gson gson = new Gson();
						ShareComment shareComment = gson.fromJson(data, ShareComment.class);
						// A primid of 0 or less means no stored comment came back, so nothing is
						// written locally, but result code 1 is still forwarded below.
						if (shareComment.primid > 0) {
							DBShareComment dbShareComment = new DBShareComment(Setting.getDB(outer.fragment.getActivity()));
							dbShareComment.newShareComment(shareComment);
							DBShare dbShare = new DBShare(Setting.getDB(outer.fragment.getActivity()));
							// The count update is keyed by the same share primid used for the
							// request, and 1 is passed along with it.
							dbShare.updateCommentNumsByPrimid(outer.fragment.shareList.get(outer.fragment.pos).primid, 1);
						}
					}
				}
				// The server result code is forwarded even when nothing was stored. -100 is used
				// for a reply that is not JSON or cannot be parsed.
				outer.fragment.commentHandler.obtainMessage(resultCode).sendToTarget();
			} catch (JSONException ex) {
				ex.printStackTrace();
				outer.fragment.commentHandler.obtainMessage(-100).sendToTarget();
			}
		} else {
			outer.fragment.commentHandler.obtainMessage(-100).sendToTarget();
		}
	}

}
