/*
 * Finishes an avatar logo upload done by SettingPage. It removes the temporary image, parses the
 * reply and, on result 1, stores the returned avatar. The old avatar row is replaced and
 * Setting.userAccount is pointed at the new primid and saved. The outcome goes to the
 * UploadLogoHandler as a message code, with -100 for a non-1 status, a non-JSON reply or a parse
 * error.
 */
package cn.dratalia.bigxu;

import android.content.Context;

import cn.dratalia.base.SettingPage;
import cn.dratalia.bigxu.ProfileActivity.PlaceholderFragment;
import cn.dratalia.bigxu.ProfileActivity.PlaceholderFragment.UploadLogoHandler;
import cn.dratalia.data.DBUserAccount;
import cn.dratalia.data.DBUserAvatar;
import cn.dratalia.data.UserAvatar;
import cn.dratalia.lib.Functions;
import cn.dratalia.setting.Setting;

import com.google.gson.Gson;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

class LogoUploadCallback implements SettingPage.LogoUploadCallBack {

	final PlaceholderFragment fragment;
	private final String tmpPath;
	private final Context context;
	private final UploadLogoHandler uploadLogoHandler;
	
	LogoUploadCallback(PlaceholderFragment o,String p, Context c,UploadLogoHandler u) {
		fragment = o;
		tmpPath = p;
		context = c;
		uploadLogoHandler = u;
	}
	@Override
	public void onLogoUplodSuccess(int arg0, String arg1) {
		// The temporary file is removed first, so it is gone whatever the upload status was.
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
					Gson gson = new Gson();
					String data = JSONObj.optString("data", "");
					if (Functions.isJson(data)) {
						// Setting.avatar is replaced as soon as the data parses, before the primid
						// check, so a returned avatar with primid 0 still becomes the cached one
						// while no database rows change.
						Setting.avatar = gson.fromJson(data, UserAvatar.class);
						if (Setting.avatar.primid > 0) {
							DBUserAvatar dbUserAvatar = new DBUserAvatar(Setting.getDB(context));
							if (Setting.userAccount.avatar > 0) {
								// The old row is deleted before userAccount.avatar is overwritten
								// two lines down, since that field is the only id of it kept here.
								dbUserAvatar.deleteByPrimid(Setting.userAccount.avatar);
							}
							dbUserAvatar.newUserAvatar(Setting.avatar);
							Setting.userAccount.avatar = Setting.avatar.primid;
							DBUserAccount dbUserAccount = new DBUserAccount(Setting.getDB(context));
							dbUserAccount.updateInfo(Setting.userAccount);
						}
					}
				}
				uploadLogoHandler.obtainMessage(resultCode).sendToTarget();
			} catch (JSONException ex) {
				ex.printStackTrace();
				uploadLogoHandler.obtainMessage(-100).sendToTarget();
			}
		} else {
			uploadLogoHandler.obtainMessage(-100).sendToTarget();
		}
	}

}
