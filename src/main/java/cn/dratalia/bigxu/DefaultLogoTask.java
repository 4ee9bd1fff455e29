/*
 * Background task that asks the server to set the user's logo back to the default. On result 1,
 * when Setting.userAccount.avatar names a record, it deletes that avatar row, zeroes the field,
 * saves the account and clears the cached Setting.avatar. The result code, or -100 when the reply
 * is not JSON or fails to parse, goes to the listener's UploadLogoHandler.
 */
package cn.dratalia.bigxu;

import cn.dratalia.base.SettingPage;
import cn.dratalia.data.DBUserAccount;
import cn.dratalia.data.DBUserAvatar;
import cn.dratalia.data.UserAvatar;
import cn.dratalia.lib.Functions;
import cn.dratalia.setting.Setting;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

class DefaultLogoTask implements Runnable {

	final DefaultLogoListener outer;
	DefaultLogoTask(DefaultLogoListener o) {
		outer = o;
	}
	@Override
	public void run() {
		SettingPage settingPage = new SettingPage();
		String result = settingPage.setDefaultLogo();
		if (Functions.isJson(result)) {
			try {
				JSONTokener JsonParser = new JSONTokener(result);
				JSONObject JSONObj = (JSONObject)JsonParser.nextValue();
				int resultCode = JSONObj.getInt("result");  
				if (resultCode == 1) {
					if (Setting.userAccount.avatar > 0) {
						DBUserAvatar dbUserAvatar = new DBUserAvatar(Setting.getDB(outer.outer.fragment.getActivity()));
						// The row is deleted by the old primid before the field is zeroed, since
						// afterwards its id is no longer held here.
						dbUserAvatar.deleteByPrimid(Setting.userAccount.avatar);
						Setting.userAccount.avatar = 0;
						DBUserAccount dbUserAccount = new DBUserAccount(Setting.getDB(outer.outer.fragment.getActivity()));
						dbUserAccount.updateInfo(Setting.userAccount);
						// The cached avatar is replaced with an empty UserAvatar so it stops
						// describing the deleted record.
						Setting.avatar = new UserAvatar();
					}
				}
				outer.uploadLogoHandler.obtainMessage(resultCode).sendToTarget();
			} catch (JSONException ex) {
				ex.printStackTrace();
				outer.uploadLogoHandler.obtainMessage(-100).sendToTarget();
			}
		} else {
			outer.uploadLogoHandler.obtainMessage(-100).sendToTarget();
		}
	}

}
