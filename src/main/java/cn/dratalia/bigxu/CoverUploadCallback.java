/*
 * Finishes a profile cover upload done by SettingPage. It removes the temporary image file and
 * parses the reply. On result 1 it swaps the locally stored cover record for the returned one,
 * then updates Setting.userInfo and its database row. The outcome goes to the UploadCoverHandler
 * as a message code, with -100 for a non-1 status, a non-JSON reply or a parse error.
 */
package cn.dratalia.bigxu;

import android.content.Context;

import cn.dratalia.base.SettingPage;
import cn.dratalia.bigxu.ProfileActivity.PlaceholderFragment;
import cn.dratalia.bigxu.ProfileActivity.PlaceholderFragment.UploadCoverHandler;
import cn.dratalia.data.DBUserAvatar;
import cn.dratalia.data.DBUserInfo;
import cn.dratalia.data.UserAvatar;
import cn.dratalia.lib.Functions;
import cn.dratalia.setting.Setting;

import com.google.gson.Gson;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

class CoverUploadCallback implements SettingPage.ProfileCoverUploadCallBack {

	final PlaceholderFragment fragment;
	private final String tmpPath;
	private final Context context;
	private final UploadCoverHandler uploadCoverHandler;
	
	CoverUploadCallback(PlaceholderFragment o,String p, Context c,UploadCoverHandler u) {
		fragment = o;
		tmpPath = p;
		context = c;
		uploadCoverHandler = u;
	}
	@Override
	public void onProfileCoverUplodSuccess(int arg0, String arg1) {
		// The temporary file is removed before the status is checked, so it is gone whether the
		// upload succeeded or failed.
		File tmpFile = new File(tmpPath);
		if (tmpFile.exists()) {
			tmpFile.delete();
		}
		if (arg0 == 1 && Functions.isJson(arg1)) {
			try {
				JSONTokener JsonParser = new JSONTokener(arg1);
				JSONObject JSONObj = (JSONObject)JsonParser.nextValue();
				int resultCode = JSONObj.getInt("result");  
				if (resultCode == 1) {
					String data = JSONObj.optString("data");
					if (Functions.isJson(data)) {
						Gson gson = new Gson();
						UserAvatar profileCover = gson.fromJson(data, UserAvatar.class);
						// A returned cover with primid 0 or less leaves the local records
						// untouched, while result code 1 is still reported.
						if (profileCover.primid > 0) {
							DBUserAvatar dbUserAvatar = new DBUserAvatar(Setting.getDB(context));
							if (Setting.userInfo.profilecover > 0) {
								// The old record must be deleted by its primid before profilecover
								// is overwritten below, because profilecover is this code's only
								// reference to it.
								dbUserAvatar.deleteByPrimid(Setting.userInfo.profilecover);
							}
							dbUserAvatar.newUserAvatar(profileCover);
							Setting.userInfo.profilecover = profileCover.primid;
							DBUserInfo dbUserInfo = new DBUserInfo(Setting.getDB(context));
							dbUserInfo.updateInfo(Setting.userInfo);
						}
					}
				}
				uploadCoverHandler.obtainMessage(resultCode).sendToTarget();
			} catch (JSONException ex) {
				ex.printStackTrace();
				uploadCoverHandler.obtainMessage(-100).sendToTarget();
			}
		} else {
			uploadCoverHandler.obtainMessage(-100).sendToTarget();
		}
	}

}
