/*
 * Decides where the app goes at startup. After an install version change, it clears the cache,
 * reports device and version details on a background thread and stores the new version. With no
 * stored "ACTIVITY" name, it fades in a cover for one second, then loads the bundled city list
 * once and routes to home or sign-in by comparing the saved login's hid. Otherwise it routes
 * immediately from the stored name. It finishes itself in onPause, so it leaves the back stack
 * once the next screen covers it.
 */
package cn.dratalia.bigxu;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import cn.dratalia.base.IndexPage;
import cn.dratalia.data.City;
import cn.dratalia.data.DBCity;
import cn.dratalia.lib.Functions;
import cn.dratalia.setting.Setting;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

//欢迎页面
public class WelcomeActivity extends ActionBarActivity {

    private ImageView welcomeImageView = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        getSupportActionBar().hide();
        if(Setting.getInstallVersion() != Setting.getVersion()) {
            Setting.clearCache();
            // The old version is captured before saveInstallVersion overwrites it below, so the
            // background report still sends the previous version.
            final int oldVersion = Setting.getInstallVersion();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    IndexPage indexPage = new IndexPage();
                    indexPage.installation(Build.MODEL,
                            android.os.Build.VERSION.SDK,
                            android.os.Build.VERSION.RELEASE,
                            Functions.getDeviceInfo(WelcomeActivity.this),
                            oldVersion,
                            Setting.getVersion(),
                            1,
                            Setting.from,
                            Functions.getOperatorInfo(WelcomeActivity.this),
                            Functions.getNetworkInfo(WelcomeActivity.this));
                }
            }).start();
            Setting.saveInstallVersion(Setting.getVersion());
        }
        // A null or empty "ACTIVITY" entry means a normal cold start, which gets the fade-in
        // animation.
        if (Setting.instanceBundle.getString("ACTIVITY")==null || Setting.instanceBundle.getString("ACTIVITY").toString().equals("")) {
            welcomeImageView = (ImageView) findViewById(R.id.welcome_activity_cover);
            AlphaAnimation welcomeAlphaAnimation = new AlphaAnimation(0.01f, 1.0f);
            welcomeAlphaAnimation.setDuration(1000L);
            welcomeAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    //if logined then goto home else goto login
                    SyncData();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            welcomeImageView.startAnimation(welcomeAlphaAnimation);
        }else{
            String lastActivity = Setting.instanceBundle.getString("ACTIVITY").toString();
            // A stored "SigninActivity" goes straight to sign-in without checking the saved login.
            if(lastActivity.equals("SigninActivity")){
                startActivity(new Intent(WelcomeActivity.this, SigninActivity.class));
            }else {
                if (Setting.getHid() > 0) {
                    Setting.getLoginData(this);
                    // The screen is resumed only when the loaded account's hid is positive and
                    // matches the stored hid; otherwise the user signs in again.
                    if (Setting.userAccount.hid > 0 && Setting.userAccount.hid == Setting.getHid()) {
                        if(lastActivity.equals("InitUserInfoActivity")) {
                            startActivity(new Intent(WelcomeActivity.this, InitUserInfoActivity.class));
                        }else{
                            startActivity(new Intent(WelcomeActivity.this, HomeActivity.class));
                        }
                    } else {
                        startActivity(new Intent(WelcomeActivity.this, SigninActivity.class));
                    }
                } else {
                    startActivity(new Intent(WelcomeActivity.this, SigninActivity.class));
                }
            }
        }
    }

    /**
     * This runs on the main thread from the animation callback, so the whole city import happens
     * before navigation starts.
     */
    private void SyncData(){
        //sync city data
        if(Setting.getInitCity() != 1) {
            // The table is emptied before reinserting, and the init flag is saved only after
            // newCity returns. If an IOException occurs, the flag stays unset and the import is
            // retried on the next launch.
            DBCity dbCity = new DBCity(Setting.getDB(WelcomeActivity.this));
            dbCity.truncateTbl();
            InputStream inputStream = null;
            try {
                inputStream = getResources().getAssets().open("city.txt");
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                String lineString = "";
                List<City> citys = new ArrayList<City>();
                while ((lineString = bufferedReader.readLine()) != null) {
                    if(!lineString.equals("")) {
                        String[] stringArr = lineString.split(",");
                        // Blank lines and lines without exactly five comma-separated fields are
                        // skipped. Example: "12, Name ,3,116.4,39.9" gives primid 12, name "Name",
                        // parentid 3, and keeps longitude and latitude as strings.
                        if (stringArr.length == 5) {
                            City city = new City();
                            city.primid = Integer.parseInt(stringArr[0].trim());
                            city.name = stringArr[1].trim();
                            city.parentid = Integer.parseInt(stringArr[2].trim());
                            city.longitude = stringArr[3].trim();
                            city.latitude = stringArr[4].trim();
                            citys.add(city);
                        }
                    }
                }
                dbCity.newCity(citys);
                Setting.saveInitCity(1);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Same routing rule as the direct path: home only when the loaded account's hid equals the
        // stored positive hid.
        if (Setting.getHid() > 0) {
            Setting.getLoginData(this);
            if(Setting.userAccount.hid == Setting.getHid()) {
                startActivity(new Intent(WelcomeActivity.this, HomeActivity.class));
            }else{
                startActivity(new Intent(WelcomeActivity.this, SigninActivity.class));
            }
        } else {
            startActivity(new Intent(WelcomeActivity.this, SigninActivity.class));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The activity finishes as soon as it is paused, so the welcome screen is removed once
        // another activity starts over it.
        finish();
    }
}
