/*
 * Runs the whole like or unlike exchange, then tells the detail screen the outcome. On success,
 * both the shared static SecretDetailActivity state and the local database rows for the user link
 * and the secret are updated before likeHandler is messaged. That way any code reacting to the
 * message sees the new like count.
 */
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
 * Sends a like toggle for the current secret and posts the server result code to likeHandler; -100
 * means the response was not JSON or could not be parsed.
 */
class SecretDetailLikeRunnable implements Runnable {
    final SecretDetailLikeClickListener clickListener;

    SecretDetailLikeRunnable(SecretDetailLikeClickListener o){
        clickListener = o;
    }

    @Override
    public void run() {
        // The request carries the secret id, the device's stored location and place coordinates,
        // and the secret owner's user id.
        SecretPage secretPage = new SecretPage();
        String response = secretPage.like(
                SecretDetailActivity.id,
                Setting.location.primid,
                Setting.location.latitude,
                Setting.location.longitude,
                Setting.location.provincename,
                Setting.location.cityname,
                Setting.location.districtname,
                Setting.placeLatitude, Setting.placeLongitude,
                SecretDetailActivity.secretDescription.userprimid);
        if(Functions.isJson(response)){
            try {
                // getInt throws JSONException if "result" is missing, and then -100 is posted.
                JSONObject JSONObj = (JSONObject)new JSONTokener(response).nextValue();
                int result = JSONObj.getInt("result");

                // Any other code skips the local update but still reaches likeHandler below as the
                // message's what value.
                if(result == 1){

                    Gson gson = new Gson();

                    // A missing data field gives an empty string, and then only the result code is
                    // posted.
                    String secretDescriptionUserString = JSONObj.optString("data","");
                    if(Functions.isJson(secretDescriptionUserString)){

                        SecretDescriptionUser mSecretDescriptionUser = gson.fromJson(secretDescriptionUserString,SecretDescriptionUser.class);
                        // Rows with a primid of 0 or less are ignored, so the cached user and the
                        // counts stay as they were.
                        if( mSecretDescriptionUser.primid > 0){
                            // Replaces the shared record, which screen code reads when drawing the
                            // like state.
                            SecretDetailActivity.mySecretDescriptionUser = mSecretDescriptionUser;
                            DBSecretDescriptionUser dbSecretDescriptionUser = new DBSecretDescriptionUser( Setting.getDB(clickListener.fragment.getActivity()) );
                            dbSecretDescriptionUser.updateInfo(SecretDetailActivity.mySecretDescriptionUser);

                            DBSecretDescription dbSecretDescription = new DBSecretDescription( Setting.getDB(clickListener.fragment.getActivity()) );
                            // An empty or zero liketime in the returned record means the secret is
                            // now unliked. For example, a count of 5 becomes 4 after an unlike and
                            // 6 after a like.
                            if(SecretDetailActivity.mySecretDescriptionUser.liketime.equals("0000-00-00 00:00:00")
                                    || SecretDetailActivity.mySecretDescriptionUser.liketime.equals("") ){
                                SecretDetailActivity.secretDescription.likenums--;
                            }
                            else{
                                SecretDetailActivity.secretDescription.likenums++;
                            }
                            // The secret row is saved only after likenums is adjusted, so the
                            // database holds the new count.
                            dbSecretDescription.updateInfo(SecretDetailActivity.secretDescription);

                        }
                    }

                }
                // Posted after the database writes, so the handler runs only once the local state
                // is final.
                clickListener.fragment.likeHandler.obtainMessage(result).sendToTarget();

            } catch (JSONException e) {
                e.printStackTrace();
                clickListener.fragment.likeHandler.obtainMessage(-100).sendToTarget();
            }
        }
        else{
            // Non-JSON responses, such as empty text or an error page, follow the same -100 path
            // as parse failures.
            clickListener.fragment.likeHandler.obtainMessage(-100).sendToTarget();
        }
    }
}
