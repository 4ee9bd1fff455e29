/*
 * Performs the exposure request on the thread started by SecretDetailExposureClickListener. It
 * sends the secret id and the current location to the server and parses the JSON reply. On result
 * 1, any secret or user record with a positive primid replaces the matching static field on
 * SecretDetailActivity and is written to the local database. The result code, or -100 on a
 * failure, is then posted to the fragment's exposureHandler, which reacts on its own thread.
 */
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

class SecretDetailExposureRequestRunnable
  implements Runnable
{
  final SecretDetailExposureClickListener listener;
  
  SecretDetailExposureRequestRunnable(SecretDetailExposureClickListener paramExposureClickListener)
  {
    this.listener = paramExposureClickListener;
  }
  
  public void run()
  {
    SecretPage localSecretPage = new SecretPage();
    // The call returns the reply synchronously, which is why it runs off the UI thread. Besides
    // the location fields and place coordinates, it sends the author's userprimid taken from the
    // current secret.
    String str = localSecretPage.exposure(SecretDetailActivity.id, Setting.location.primid, Setting.location.latitude, Setting.location.longitude, Setting.location.provincename, Setting.location.cityname, Setting.location.districtname, Setting.placeLatitude, Setting.placeLongitude, SecretDetailActivity.secretDescription.userprimid);
    if (Functions.isJson(str))
    {
      try
      {
        JSONObject localJSONObject = (JSONObject)new JSONTokener(str).nextValue();
        // A reply without a result key throws JSONException and ends in -100. Any result other
        // than 1 skips every update and is passed to the handler unchanged.
        int i = localJSONObject.getInt("result");
        if (i == 1)
        {
          Gson localGson = new Gson();
          String dataString = localJSONObject.optString("data", "");
          if (Functions.isJson(dataString))
          {
            SecretDescription localSecretDescription = (SecretDescription)localGson.fromJson(dataString, SecretDescription.class);
            // Only a secret with a positive primid replaces the shared one. A zero or missing id
            // leaves the current secret and its database row as they were.
            if (localSecretDescription.primid > 0)
            {
              // The static field is assigned first, so updateInfo writes the new object. The photo
              // listeners read secretDescription at click time, so they see the new content too.
              SecretDetailActivity.secretDescription = localSecretDescription;
              DBSecretDescription localDBSecretDescription = new DBSecretDescription(Setting.getDB(this.listener.fragment.getActivity()));
              localDBSecretDescription.updateInfo(SecretDetailActivity.secretDescription);
            }
          }
          String userString = localJSONObject.optString("secretdescriptionuser", "");
          if (Functions.isJson(userString))
          {
            SecretDescriptionUser localSecretDescriptionUser = (SecretDescriptionUser)localGson.fromJson(userString, SecretDescriptionUser.class);
            // The same positive-primid guard applies to the user record, so only a real record
            // overwrites mySecretDescriptionUser and its row.
            if (localSecretDescriptionUser.primid > 0)
            {
              SecretDetailActivity.mySecretDescriptionUser = localSecretDescriptionUser;
              DBSecretDescriptionUser localDBSecretDescriptionUser = new DBSecretDescriptionUser(Setting.getDB(this.listener.fragment.getActivity()));
              localDBSecretDescriptionUser.updateInfo(SecretDetailActivity.mySecretDescriptionUser);
              DBSecretDescription localDBSecretDescription = new DBSecretDescription(Setting.getDB(this.listener.fragment.getActivity()));
              // A real exposure time means the secret is now exposed; otherwise it was withdrawn.
              // The count moves only when the reply carried no secret (its count is the server's).
              if (!Functions.isJson(dataString)) if (Functions.getTimeByString(SecretDetailActivity.mySecretDescriptionUser.exposuretime) > Functions.getTimeByString("2015-01-01 00:00:00")) {
                // Example: with no secret in the reply and an exposure time past the threshold,
                // the stored count for secretprimid rises by 1; an earlier or unset time lowers it
                // by 1.
                localDBSecretDescription.updateExposureNumsByPrimid(SecretDetailActivity.mySecretDescriptionUser.secretprimid, 1);
              } else {
                localDBSecretDescription.updateExposureNumsByPrimid(SecretDetailActivity.mySecretDescriptionUser.secretprimid, -1);
              }
            }
          }
        }
        // The message is posted only after all static and database updates, so the handler's work
        // for result 1 sees the new values.
        this.listener.fragment.exposureHandler.obtainMessage(i).sendToTarget();
      }
      catch (JSONException localJSONException)
      {
        // A parse failure posts -100 to exposureHandler, as a non-JSON response does.
        localJSONException.printStackTrace();
        this.listener.fragment.exposureHandler.obtainMessage(-100).sendToTarget();
      }
      return;
    }
    // -100 is posted when the response is not JSON.
    this.listener.fragment.exposureHandler.obtainMessage(-100).sendToTarget();
  }
}
