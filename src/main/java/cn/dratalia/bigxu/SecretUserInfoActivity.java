package cn.dratalia.bigxu;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dratalia.data.DBSecretUserInfo;
import cn.dratalia.data.SecretUserInfo;
import cn.dratalia.lib.Functions;
import cn.dratalia.setting.Setting;

/**
 * A poster's anonymous profile: name, blurred avatar, gender, age and description. The caller
 * passes the user's id as "id"; the profile is read from DBSecretUserInfo, where the secret list
 * sync stored it.
 */
public class SecretUserInfoActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secret_user_info);

        getSupportActionBar().hide();

        DBSecretUserInfo dbSecretUserInfo = new DBSecretUserInfo(Setting.getDB(this));
        SecretUserInfo secretUserInfo = dbSecretUserInfo.getInfoArrByUserPrimid(getIntent().getIntExtra("id", 0));

        Setting.imageLoader.displayImage(SecretActivity.getSecretUserAvatar(secretUserInfo),
                (ImageView) findViewById(R.id.secretuserinfo_activity_avatar), Setting.displayImageOptionsForTopAvatar);
        ((TextView) findViewById(R.id.secretuserinfo_activity_name)).setText(secretUserInfo.name);
        ((TextView) findViewById(R.id.secretuserinfo_activity_genderage)).setText(Functions.getGenderText(secretUserInfo.gender) + "," + secretUserInfo.age);
        ((TextView) findViewById(R.id.secretuserinfo_activity_description)).setText(secretUserInfo.description);
    }
}
