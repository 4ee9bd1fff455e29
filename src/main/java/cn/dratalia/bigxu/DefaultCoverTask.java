/*
 * Background task that asks the server to set the profile cover back to the default. On result 1
 * it deletes the local cover record named by Setting.userInfo.profilecover, sets that field to 0
 * and saves the user info. If the field is already 0, nothing local changes. The result code, or
 * -100 for a non-JSON or unparsable reply, is posted to the listener's UploadCoverHandler.
 */
package cn.dratalia.bigxu;

import cn.dratalia.base.SettingPage;
import cn.dratalia.data.DBUserAvatar;
import cn.dratalia.data.DBUserInfo;
import cn.dratalia.lib.Functions;
import cn.dratalia.setting.Setting;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

class DefaultCoverTask implements Runnable {

	final DefaultCoverListener outer;
	DefaultCoverTask(DefaultCoverListener o) {
		outer = o;
	}
	@Override
	public void run() {
		SettingPage settingPage = new SettingPage();
		String result = settingPage.defaultProfileCover();
		if (Functions.isJson(result)) {
			try {
				JSONTokener JsonParser = new JSONTokener(result);
				JSONObject JSONObj = (JSONObject)JsonParser.nextValue();
				int resultCode = JSONObj.getInt("result");  
				if (resultCode == 1) {
					if (Setting.userInfo.profilecover > 0) {
						// outer.outer is the ProfileAvatarClickListener that owns the dialog, and
						// its fragment's activity supplies the database.
						DBUserAvatar dbUserAvatar = new DBUserAvatar(Setting.getDB(outer.outer.fragment.getActivity()));
						dbUserAvatar.deleteByPrimid(Setting.userInfo.profilecover);
						Setting.userInfo.profilecover = 0;
						DBUserInfo dbUserInfo = new DBUserInfo(Setting.getDB(outer.outer.fragment.getActivity()));
						dbUserInfo.updateInfo(Setting.userInfo);
					}
				}
				outer.uploadCoverHandler.obtainMessage(resultCode).sendToTarget();
			} catch (JSONException ex) {
				ex.printStackTrace();
				outer.uploadCoverHandler.obtainMessage(-100).sendToTarget();
			}
		} else {
			outer.uploadCoverHandler.obtainMessage(-100).sendToTarget();
		}
	}

}
