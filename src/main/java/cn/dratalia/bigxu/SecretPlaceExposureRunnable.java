package cn.dratalia.bigxu;

import cn.dratalia.base.SecretPage;
import cn.dratalia.data.DBSecretDescription;
import cn.dratalia.data.DBSecretDescriptionUser;
import cn.dratalia.data.SecretDescription;
import cn.dratalia.data.SecretDescriptionUser;
import cn.dratalia.lib.Functions;
import cn.dratalia.setting.Setting;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Background task that sends an exposure toggle for one post and reports the outcome to
 * exposureHandler.
 */
class SecretPlaceExposureRunnable implements Runnable {
	final SecretActivity.PlaceFragment.SecretDescriptionAdapter adapter;
	private final int position;

	SecretPlaceExposureRunnable(SecretActivity.PlaceFragment.SecretDescriptionAdapter adapter,
			int position) {
		super();
		this.adapter = adapter;
		this.position = position;
	}

	public void run() {
		SecretPage secretPage = new SecretPage();
		String data = secretPage.exposure(adapter.fragment.secretDescriptions.get(position).primid, Setting.location.primid,
				Setting.location.latitude, Setting.location.longitude, Setting.location.provincename, Setting.location.cityname,
				Setting.location.districtname, Setting.placeLatitude, Setting.placeLongitude,
				adapter.fragment.secretDescriptions.get(position).userprimid);
		if (Functions.isJson(data)) {
			try {
				JSONObject dataJson = (JSONObject) new JSONTokener(data).nextValue();
				int result = dataJson.getInt("result");
				if (result == 1) {
					// The post and the per-user record are parsed separately; either may be
					// missing without affecting the other.
					String secretDescriptionInfo = dataJson.optString("data", "");
					Gson gson = new Gson();
					if (Functions.isJson(secretDescriptionInfo)) {
						SecretDescription secretDescription = gson.fromJson(secretDescriptionInfo, SecretDescription.class);
						DBSecretDescription dbSecretDescription = new DBSecretDescription(Setting.getDB(adapter.fragment
								.getActivity()));
						dbSecretDescription.updateInfo(secretDescription);
						// set replaces the row in place, so indexes in the other per-row lists
						// still match.
						adapter.fragment.secretDescriptions.set(position, secretDescription);
					}
					String secretDescriptionUserInfo = dataJson.optString("secretdescriptionuser", "");
					if (Functions.isJson(secretDescriptionUserInfo)) {
						SecretDescriptionUser secretDescriptionUser = gson.fromJson(secretDescriptionUserInfo, SecretDescriptionUser.class);
						DBSecretDescriptionUser dbSecretDescriptionUser = new DBSecretDescriptionUser(Setting.getDB(adapter.fragment
								.getActivity()));
						// Deleting before inserting keeps a single cached row per primid.
						dbSecretDescriptionUser.deleteByPrimid(secretDescriptionUser.primid);
						dbSecretDescriptionUser.newSecretDescriptionUser(secretDescriptionUser);
						adapter.fragment.mySecretDescriptionUsers.set(position, secretDescriptionUser);
					}
				}
				// The ±1 count change runs only for result code 1 and follows the exposure time
				// cached at this position.
				int isExposure = 0;
				DBSecretDescription dbSecretDescription = new DBSecretDescription(Setting.getDB(adapter.fragment.getActivity()));
				// an exposure time later than this date means the post is currently exposed
				if (Functions.getTimeByString(adapter.fragment.mySecretDescriptionUsers.get(position).exposuretime) > Functions
						.getTimeByString("2015-01-01 00:00:00")) {
					isExposure = 1;
					if (result == 1) {
						dbSecretDescription.updateExposureNumsByPrimid(adapter.fragment.secretDescriptions.get(position).primid, 1);
					}
				} else if (result == 1) {
					dbSecretDescription.updateExposureNumsByPrimid(adapter.fragment.secretDescriptions.get(position).primid, -1);
				}
				// "what" is the server result code, and obj is 1 when exposed, otherwise 0.
				adapter.fragment.exposureHandler.obtainMessage(result, isExposure).sendToTarget();
			} catch (JSONException e) {
				// A malformed reply is reported as -100 with isExposure 0, like a non-JSON one.
				e.printStackTrace();
				adapter.fragment.exposureHandler.obtainMessage(-100, 0).sendToTarget();
			}
		} else {
			// Non-JSON replies are reported as -100 with isExposure 0.
			adapter.fragment.exposureHandler.obtainMessage(-100, 0).sendToTarget();
		}
	}
}
