/*
 * Runs off the UI thread. It posts the text, location fields and photo count through SecretPage,
 * then, on result 1, stores the returned description, its photos and its user in the local
 * database. It reports the result code and new primid to the fragment's newHandler.
 * SecretSendClickListener supplies the text and photo list, and its isSending flag is cleared when
 * the run ends.
 */
package cn.dratalia.bigxu;

import static cn.dratalia.bigxu.SecretActivity.location;
import static cn.dratalia.bigxu.SecretActivity.setLocationType;

import cn.dratalia.base.SecretPage;
import cn.dratalia.data.DBSecretDescription;
import cn.dratalia.data.DBSecretDescriptionUser;
import cn.dratalia.data.DBSecretPhoto;
import cn.dratalia.data.SecretDescription;
import cn.dratalia.data.SecretDescriptionUser;
import cn.dratalia.data.SecretPhoto;
import cn.dratalia.lib.Functions;
import cn.dratalia.lib.ImageFunction;
import cn.dratalia.setting.Setting;

import com.google.gson.Gson;

import java.util.Iterator;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

class SendTask implements Runnable {

	final SecretSendClickListener listener;

	SendTask(SecretSendClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		JSONObject JSONObj = null;

		SecretPage secretPage = new SecretPage();

		// location and setLocationType are static fields of SecretActivity, read here from the
		// worker thread.
		String jsonString = secretPage.updateDescription(listener.content,
				setLocationType, location.primid,
				listener.fragment.secretPhotoList.size(), location.latitude,
				location.longitude, location.radius, Setting.placeLatitude,
				Setting.placeLongitude, location.provincename,
				location.cityname, location.districtname);
		// -100 marks a reply that is not JSON or cannot be parsed. secretPrimid stays 0 unless a
		// description is parsed.
		int code = -100;
		int secretPrimid = 0;
		if (Functions.isJson(jsonString)) {

			try {
				JSONObj = (JSONObject) new JSONTokener(jsonString).nextValue();
				// A reply without an integer "result" throws JSONException, and the catch below
				// sends -100.
				code = JSONObj.getInt("result");
				// Only result 1 stores anything; any other code goes to the handler unchanged,
				// with secretPrimid 0.
				if (code == 1) {

					String jsonStringDesc = JSONObj.optString("data", "");
					Gson gson = new Gson();
					if (Functions.isJson(jsonStringDesc)) {
						SecretDescription secretDescription = gson.fromJson(
								jsonStringDesc, SecretDescription.class);
						// secretPrimid is reported even if it is not positive, but nothing is
						// saved unless it is above 0.
						secretPrimid = secretDescription.primid;
						if (secretDescription.primid > 0) {
							DBSecretDescription dbSecretDescription = new DBSecretDescription(
									Setting.getDB(listener.fragment.getActivity()));
							// These fields are set on the server's copy before newShare saves it,
							// including the current account as muserprimid.
							secretDescription.mtype = 2;
							secretDescription.muserprimid = Setting.userAccount.hid;
							secretDescription.mlocation = 0;
							secretDescription.updatestatus = -1;
							dbSecretDescription.newShare(secretDescription);
							if (!(listener.fragment.secretPhotoList.isEmpty())) {
								SecretPhoto secretPhoto;
								DBSecretPhoto dbSecretPhoto = new DBSecretPhoto(
										Setting.getDB(listener.fragment.getActivity()));
								Iterator<SecretPhoto> photoIterator = listener.fragment.secretPhotoList
										.iterator();
								while (photoIterator.hasNext()) {
									secretPhoto = photoIterator.next();
									// Each photo is linked to the new description and scaled into
									// its own cache file, and all three of its paths then point to
									// that copy.
									secretPhoto.secretprimid = secretDescription.primid;
									// The name is current millis, an underscore, a random 0 to 999
									// and the source extension, such as millis_42.jpg.
									String tmpPath = Functions.getCacheDir()
											+ System.currentTimeMillis()
											+ "_"
											+ new Random().nextInt(1000) + "."
											+ Functions.getFileExt(secretPhoto.path);
									ImageFunction.zoomImg(
											secretPhoto.path.replaceFirst(
													"file://", ""),
											tmpPath, 600, 600, false);
									secretPhoto.path = "file://" + tmpPath;
									secretPhoto.encodepath = "file://"
											+ tmpPath;
									secretPhoto.thumbpath = "file://"
											+ tmpPath;
									dbSecretPhoto.newPhoto(secretPhoto);
								}
							}

						}
					}

					// The user part is read whenever result is 1, even if "data" was missing or
					// had no positive primid.
					String jsonStringUser = JSONObj.optString("user", "");
					if (Functions.isJson(jsonStringUser)) {
						SecretDescriptionUser secretDescriptionUser = gson
								.fromJson(jsonStringUser,
										SecretDescriptionUser.class);
						if (secretDescriptionUser.primid > 0) {
							DBSecretDescriptionUser dbSecretDescriptionUser = new DBSecretDescriptionUser(
									Setting.getDB(listener.fragment.getActivity()));
							dbSecretDescriptionUser
									.newSecretDescriptionUser(secretDescriptionUser);
						}
					}

				}

				// what carries the server code and obj the new primid, which is 0 when none was
				// parsed.
				listener.fragment.newHandler.obtainMessage(code, secretPrimid)
						.sendToTarget();
			} catch (JSONException e) {
				e.printStackTrace();
				listener.fragment.newHandler.obtainMessage(-100, secretPrimid).sendToTarget();
			}
		} else {
			code = -100;
			listener.fragment.newHandler.obtainMessage(code, secretPrimid)
			.sendToTarget();
		}

		// Cleared after whichever of the three messages was sent, so the next tap can send again.
		listener.isSending = false;
	}

}
