package cn.dratalia.bigxu;

import cn.dratalia.base.SecretPage;
import cn.dratalia.data.DBSecretDescription;
import cn.dratalia.data.DBSecretDescriptionUser;
import cn.dratalia.data.SecretDescriptionUser;
import cn.dratalia.lib.Functions;
import cn.dratalia.setting.Setting;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Background task that sends a like toggle for one post and reports the outcome to likeHandler.
 */
class SecretPlaceLikeRunnable implements Runnable {
	final SecretActivity.PlaceFragment.SecretDescriptionAdapter adapter;
	private final int position;

	SecretPlaceLikeRunnable(SecretActivity.PlaceFragment.SecretDescriptionAdapter adapter,
			int position) {
		super();
		this.adapter = adapter;
		this.position = position;
	}

	public void run() {
		SecretPage secretPage = new SecretPage();
		String data = secretPage.like(
				adapter.fragment.secretDescriptions.get(position).primid, Setting.location.primid,
				Setting.location.latitude, Setting.location.longitude, Setting.location.provincename, Setting.location.cityname,
				Setting.location.districtname, Setting.placeLatitude, Setting.placeLongitude,
				adapter.fragment.secretDescriptions.get(position).userprimid);
		// A non-JSON reply, including a failed request, is reported as -100 with isLike 0.
		if (Functions.isJson(data)) {
			try {
				JSONObject dataJson = (JSONObject) new JSONTokener(data).nextValue();
				int result = dataJson.getInt("result");
				if (result == 1) {
					String secretDescriptionUserInfo = dataJson.optString("data", "");
					if (Functions.isJson(secretDescriptionUserInfo)) {
						Gson gson = new Gson();
						SecretDescriptionUser secretDescriptionUser = gson.fromJson(secretDescriptionUserInfo, SecretDescriptionUser.class);
						DBSecretDescriptionUser dbSecretDescriptionUser = new DBSecretDescriptionUser(Setting.getDB(adapter.fragment
								.getActivity()));
						// Deleting before inserting keeps one cached row per primid.
						dbSecretDescriptionUser.deleteByPrimid(secretDescriptionUser.primid);
						dbSecretDescriptionUser.newSecretDescriptionUser(secretDescriptionUser);
						adapter.fragment.mySecretDescriptionUsers.set(position, secretDescriptionUser);
					}
				}
				// The like state follows whatever user row is cached at this position; the ±1
				// count is applied only when the server reports success.
				int isLike = 0;
				DBSecretDescription dbSecretDescription = new DBSecretDescription(Setting.getDB(adapter.fragment.getActivity()));
				// a like time later than this date means the post is currently liked
				if (Functions.getTimeByString(
						adapter.fragment.mySecretDescriptionUsers.get(position).liketime) > Functions
						.getTimeByString("2015-01-01 00:00:00")) {
					isLike = 1;
					if (result == 1) {
						dbSecretDescription.updateLikeNumsByPrimid(
								adapter.fragment.secretDescriptions.get(position).primid, 1);
					}
				} else if (result == 1) {
					dbSecretDescription.updateLikeNumsByPrimid(
							adapter.fragment.secretDescriptions.get(position).primid, -1);
				}
				// "what" is the server result code, and obj is the like state, 0 or 1, boxed as an
				// Integer.
				adapter.fragment.likeHandler.obtainMessage(result, isLike).sendToTarget();
			} catch (JSONException e) {
				// A malformed reply is reported as -100 with isLike 0, like a non-JSON one.
				e.printStackTrace();
				adapter.fragment.likeHandler.obtainMessage(-100, 0).sendToTarget();
			}
		} else {
			adapter.fragment.likeHandler.obtainMessage(-100, 0).sendToTarget();
		}
	}
}
