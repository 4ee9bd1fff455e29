package cn.dratalia.bigxu;

import cn.dratalia.base.SharePage;
import cn.dratalia.data.DBShare;
import cn.dratalia.data.DBShareComment;
import cn.dratalia.data.DBShareLike;
import cn.dratalia.data.DBSharePhoto;
import cn.dratalia.lib.Functions;
import cn.dratalia.setting.Setting;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Runs on a worker thread. It asks the server to delete one share, and on success clears its local
 * rows.
 */
class DeleteShareTask implements Runnable {
	private final int position;
	final ConfirmDeleteShareListener listener;

	DeleteShareTask(ConfirmDeleteShareListener o, int pos) {
		this.listener = o;
		this.position = pos;
	}

	@Override
	public void run() {
		SharePage shareActivity = new SharePage();
		// The primid is read from shareList at each use, so position must point at the same share
		// until the removal below.
		String jsonResult = shareActivity.deleteShare(Integer.parseInt(listener.optionListener.adapter.fragment.shareList.get(position).get("primid").toString()));
		// A response that is not JSON is reported as code -100. A JSON error after this check is
		// logged and also reported as code -100.
		if (Functions.isJson(jsonResult)) {
			try {
				JSONTokener JsonParser = new JSONTokener(jsonResult);
				JSONObject jsonObject = (JSONObject) JsonParser.nextValue();
				int result = jsonObject.getInt("result");
				if (result == 1) {
					// remove the share and everything attached to it from the local database
					DBShareLike shareLikeSql = new DBShareLike(Setting.getDB(listener.optionListener.adapter.fragment.getActivity()));
					shareLikeSql.deleteBySharePrimid(Integer.parseInt(listener.optionListener.adapter.fragment.shareList.get(position).get("primid").toString()));
					DBShareComment shareCommentSql = new DBShareComment(Setting.getDB(listener.optionListener.adapter.fragment.getActivity()));
					shareCommentSql.deleteSharePrimd(Integer.parseInt(listener.optionListener.adapter.fragment.shareList.get(position).get("primid").toString()));
					DBSharePhoto sharePhotoSql = new DBSharePhoto(Setting.getDB(listener.optionListener.adapter.fragment.getActivity()));
					sharePhotoSql.deleteBySharePrimid(Integer.parseInt(listener.optionListener.adapter.fragment.shareList.get(position).get("primid").toString()));
					DBShare shareSql = new DBShare(Setting.getDB(listener.optionListener.adapter.fragment.getActivity()));
					shareSql.deleteByPrimid(Integer.parseInt(listener.optionListener.adapter.fragment.shareList.get(position).get("primid").toString()));
					// The list row goes when deleteHandler reloads the list on the UI thread.
				}
				// The server's result code is sent whether or not it is 1, so the handler receives
				// both success and failure codes.
				listener.optionListener.adapter.fragment.deleteHandler.obtainMessage(result).sendToTarget();
			} catch (JSONException e) {
				e.printStackTrace();
				listener.optionListener.adapter.fragment.deleteHandler.obtainMessage(-100).sendToTarget();
			}
		} else {
			listener.optionListener.adapter.fragment.deleteHandler.obtainMessage(-100).sendToTarget();
		}
	}
}
