/*
 * Shows an account error screen with the action bar hidden. It loads a fixed drawable into the
 * avatar view through the shared image loader, and one button opens the phone dialer with a fixed
 * number.
 */
package cn.dratalia.bigxu;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.dratalia.setting.Setting;

public class AccountErrorActivity extends ActionBarActivity {
    private Button button = null;
    private ImageView avatarImageView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_error);


        getSupportActionBar().hide();

        button = (Button) findViewById(R.id.accounterror_activity_dial);


        avatarImageView = (ImageView) findViewById(R.id.signin_activity_avatar);

        String imgurl = "drawable://2130837650";
        Setting.imageLoader.displayImage(imgurl, avatarImageView, Setting.displayImageOptionsForTopAvatar);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call, so no call permission is needed.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "0123456789")));

            }
        });

    }


}
