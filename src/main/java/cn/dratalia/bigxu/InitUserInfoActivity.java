/*
 * Collects the profile fields a newly signed-in account must have (gender, birthday, current city
 * and hometown), lets the user replace the avatar, and submits the profile before moving on to
 * PermissionActivity. The activity only hosts PlaceholderFragment; its onCreateView wires every
 * control, and those listeners write the shared fields gender, userBirthday, city and hometown
 * that the save button validates. Saving may first insert an initial IM message locally, then runs
 * HomePage.initUserInfo and SyncHome.syncUserAccount on a background thread and reports the
 * outcome through SetUserInfoHandler. The avatar path runs ProfilePhotoSelectorActivity, then a
 * resize, an upload and local database updates, then UploadLogoHandler. The three static handlers
 * hold the fragment weakly and act only while its activity is still alive.
 */
package cn.dratalia.bigxu;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.dratalia.base.HomePage;
import cn.dratalia.base.SettingPage;
import cn.dratalia.data.City;
import cn.dratalia.data.DBCity;
import cn.dratalia.data.DBIMMessage;
import cn.dratalia.data.DBIMUser;
import cn.dratalia.data.DBUserAccount;
import cn.dratalia.data.DBUserAvatar;
import cn.dratalia.data.IMMessage;
import cn.dratalia.data.IMUser;
import cn.dratalia.data.UserAvatar;
import cn.dratalia.lib.Functions;
import cn.dratalia.lib.IMFunctions;
import cn.dratalia.lib.ImageFunction;
import cn.dratalia.setting.Setting;
import cn.dratalia.sync.SyncHome;

import com.google.gson.Gson;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Full-screen host activity: the action bar is hidden and all content and behaviour live in the
 * nested fragment.
 */
public class InitUserInfoActivity extends ActionBarActivity {

    /**
     * The fragment is added only on a fresh start; when savedInstanceState is non-null the
     * FragmentManager restores the existing fragment, and adding another would stack a second copy
     * in the container.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init_user_info);
        getSupportActionBar().hide();
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
        }
    }

    @Override
    protected void onPause() {
        // Each pause replaces Setting.instanceBundle with a new bundle, so any keys an earlier
        // screen stored there are dropped and only this activity's name remains.
        super.onPause();
        // 记录最终打开的界面，WelcomeActivity读取
        Setting.instanceBundle = new Bundle();
        Setting.instanceBundle.putString("ACTIVITY", "InitUserInfoActivity");
    }

    /**
     * Owns the whole form. Field initialisers create the three handlers while the fragment is
     * constructed in onCreate on the main thread, so their messages are handled on the main
     * thread, where views may be touched.
     */
    public static class PlaceholderFragment extends Fragment {

        ProgressBar progressBar = null;
        Button signoutButton = null;
        Button okButton = null;
        ToggleButton genderToggleButton = null;
        /**
         * Stays empty until the date picker reports an in-range change; the save button rejects it
         * while empty or not a valid date string.
         */
        String userBirthday = "";
        /**
         * 1 while the gender toggle is unchecked, 2 while it is checked; sent unchanged to
         * initUserInfo.
         */
        int gender = 1;
        /**
         * Primary id of the last-level place picked in the current-city dialog; 0 means not
         * chosen, and save refuses any value of 0 or less.
         */
        int city = 0;
        /**
         * Same convention as city, filled by the hometown dialog.
         */
        int hometown = 0;
        private LinearLayout birthdayLinearLayout = null;
        private LinearLayout liveLinearLayout = null;
        private LinearLayout hometownLinearLayout = null;
        TextView birthdayTextView = null;
        TextView liveTextView = null;
        TextView hometownTextView = null;
        /**
         * Single list shared by both place dialogs and their adapters; each dialog reloads it from
         * the database when opened and replaces it on every drill-down tap.
         */
        List<City> cityList = new ArrayList<City>();
        SetUserInfoHandler setUserInfoHandler = new SetUserInfoHandler(this);
        UploadLogoHandler uploadLogoHandler = new UploadLogoHandler(this);
        HideAlertHandler hideAlertHandler = new HideAlertHandler(this);
        private TextView nameTextView = null;
        private ImageView avatarImageView = null;
        private LinearLayout alertLinearLayout = null;

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_init_user_info, container, false);
            progressBar = (ProgressBar) rootView.findViewById(R.id.inituserinfo_fragment_progress);
            signoutButton = (Button) rootView.findViewById(R.id.inituserinfo_fragment_signoutbtn);
            okButton = (Button) rootView.findViewById(R.id.inituserinfo_fragment_savebtn);
            genderToggleButton = (ToggleButton) rootView.findViewById(R.id.inituserinfo_fragment_gender);
            birthdayLinearLayout = (LinearLayout) rootView.findViewById(R.id.inituserinfo_fragment_birthdayoutline);
            liveLinearLayout = (LinearLayout) rootView.findViewById(R.id.inituserinfo_fragment_liveoutline);
            hometownLinearLayout = (LinearLayout) rootView.findViewById(R.id.inituserinfo_fragment_hometownoutline);
            birthdayTextView = (TextView) rootView.findViewById(R.id.inituserinfo_fragment_birthday);
            liveTextView = (TextView) rootView.findViewById(R.id.inituserinfo_fragment_live);
            hometownTextView = (TextView) rootView.findViewById(R.id.inituserinfo_fragment_hometown);
            nameTextView = (TextView) rootView.findViewById(R.id.inituserinfo_fragment_name);
            avatarImageView = (ImageView) rootView.findViewById(R.id.signin_activity_avatar);
            alertLinearLayout = (LinearLayout) rootView.findViewById(R.id.inituserinfo_fragment_alert_outline);
            // Name and avatar come from the signed-in state already held in Setting.
            nameTextView.setText(Setting.userAccount.username);
            Setting.imageLoader.displayImage(Setting.getAvatar(1),avatarImageView,Setting.displayImageOptionsForTopAvatar);
            // Request code 1 is the one onActivityResult checks to handle the chosen picture.
            avatarImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), ProfilePhotoSelectorActivity.class);
                    startActivityForResult(intent, 1);
                }
            });
            // After 3000 ms the alert strip is hidden. The work goes through hideAlertHandler,
            // which first checks that the fragment and its activity still exist, because the user
            // may have left the screen by then.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    /**延迟3秒*/
                    hideAlertHandler.obtainMessage().sendToTarget();
                }
            }, 3000);
            /**
             * 选择生日
             */
            birthdayLinearLayout.setOnClickListener(new View.OnClickListener() {
                // State kept across clicks by this listener: the formatter that produces the
                // yyyy-MM-dd strings stored in userBirthday, plus the dialog and picker that
                // belong to the most recent click.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                Dialog dialog = null;
                DatePicker datePicker = null;
                private Button okButton = null;
                String newBirthday = "";

                public void onClick(View view) {
                    Calendar calendar = Calendar.getInstance();
                    // Calendar months are zero-based, so month 5 with day 15 is 15 June.
                    int year = calendar.get(Calendar.YEAR) - 5;
                    int month = 5;
                    int day = 15;
                    String birthday = birthdayTextView.getText().toString().trim();
                    // Text shorter than 4 characters or not a valid date falls back to 1988-06-15,
                    // so the picker always opens on a real date.
                    if (birthday.length() < 4 || !Functions.isDateString(birthday)) {
                        birthday = "1988-06-15";
                    }
                    if (!birthday.equals("")) {
                        // Example: "1988-06-15" splits into three parts, giving year 1988, month 6
                        // - 1 = 5 (zero-based June) and day 15 for DatePicker.init.
                        String[] birthdayArr = birthday.split("-");
                        if (birthdayArr.length == 3) {
                            if (birthdayArr[0] != null && !birthdayArr[0].equals("")) {
                                year = Integer.parseInt(birthdayArr[0]);
                            }
                            if (birthdayArr[1] != null && !birthdayArr[1].equals("")) {
                                month = Integer.parseInt(birthdayArr[1]) - 1;
                            }
                            if (birthdayArr[2] != null && !birthdayArr[2].equals("")) {
                                day = Integer.parseInt(birthdayArr[2]);
                            }
                        }
                    }
                    dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.layer_setting_datepicker, null);
                    dialog.setContentView(dialogView);
                    dialog.show();
                    datePicker = (DatePicker) dialogView.findViewById(R.id.settingdatepicker_layer_datetime);
                    this.okButton = (Button) dialogView.findViewById(R.id.settingdatepicker_layer_okbtn);
                    // Only this listener writes the birthday, so opening the dialog and pressing
                    // OK without moving the picker leaves userBirthday as it was, which is still
                    // empty the first time.
                    datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
                        public void onDateChanged(DatePicker datePicker, int _year, int monthOfYear, int dayOfMonth) {
                            // Out-of-range years are clamped by re-initialising the picker to 1
                            // January 2005 or 1 January 1915, with month 0 meaning January. The
                            // same listener is passed again so clamping keeps working. The clamped
                            // date itself is not written to the text view or userBirthday; only a
                            // later in-range change is.
                            if (datePicker.getYear() >= 2005) {
                                datePicker.init(2005, 0, 1, this);
                                Toast.makeText(getActivity(), "超出设置日期范围", Toast.LENGTH_LONG).show();
                            } else if (datePicker.getYear() < 1915) {
                                datePicker.init(1915, 0, 1, this);
                                Toast.makeText(getActivity(), "超出设置日期范围", Toast.LENGTH_LONG).show();
                            } else {
                                Calendar calendarTmp = Calendar.getInstance();
                                // Hour and minute are zeroed and only the date part is formatted.
                                // Example: (1990, 2, 7) becomes "1990-03-07" because monthOfYear
                                // is zero-based.
                                calendarTmp.set(_year, monthOfYear, dayOfMonth, 0, 0);
                                newBirthday = simpleDateFormat.format(calendarTmp.getTime());
                                // The text view and userBirthday are written only when the
                                // formatted date differs from what is shown, so they stay in step.
                                if (!newBirthday.equals(birthdayTextView.getText().toString())) {
                                    birthdayTextView.setText(newBirthday);
                                    userBirthday = newBirthday;
                                }
                            }
                        }
                    });
                    // setMinDate and setMaxDate need API 11 or later; on older systems the range
                    // is enforced only by the clamping in the listener above.
                    if (Build.VERSION.SDK_INT >= 11) {
                        datePicker.setMinDate(Functions.getTimeByString("1915-01-01 00:00:00"));
                        datePicker.setMaxDate(Functions.getTimeByString("2005-01-01 00:00:00"));
                    }
                    // OK only closes the dialog, because the value was already stored on each date
                    // change.
                    this.okButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                }
            });

            // Three-tap place chooser for the current city. deep counts taps and liveString
            // collects the chosen names. Taps one and two load the children of the tapped entry
            // into the same grid; tap three stores that entry's primid in city, shows the joined
            // names and closes the dialog.
            liveLinearLayout.setOnClickListener(new View.OnClickListener() {
                Dialog dialog = null;
                private GridView cityGridView = null;
                private TextView titleTextView = null;
                CityAdapter cityAdapter = new CityAdapter();
                int deep = 0;
                String liveString = "";

                public void onClick(View view) {
                    dialog = new Dialog(getActivity());
                    View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.layer_infosetting_location, null);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(dialogView);
                    dialog.show();
                    this.titleTextView = (TextView) dialogView.findViewById(R.id.infosettinglocation_layer_title);
                    this.titleTextView.setText("现居");
                    this.cityGridView = (GridView) dialogView.findViewById(R.id.infosettinglocation_layer_citys);
                    // Resetting the depth and collected text on every open makes a reopened dialog
                    // start again from the top level, not continue a half-finished choice.
                    this.deep = 0;
                    this.liveString = "";
                    DBCity dbCity = new DBCity(Setting.getDB(getActivity()));
                    // Parent id 1 is used as the root of the place tree for the first grid.
                    cityList = dbCity.getInfoListByParentId(1);
                    cityGridView.setAdapter(cityAdapter);
                }

                // Reads the fragment's cityList on every call, so assigning a new list and calling
                // notifyDataSetChanged is enough to redraw the grid with the next level.
                class CityAdapter extends BaseAdapter {
                    private TextView cityTextView = null;

                    @Override
                    public int getCount() {
                        return cityList.size();
                    }

                    @Override
                    public Object getItem(int position) {
                        return cityList.get(position);
                    }

                    @Override
                    public long getItemId(int position) {
                        return position;
                    }

                    @Override
                    public View getView(final int position, View convertView, ViewGroup parent) {
                        if (convertView == null) {
                            convertView = getActivity().getLayoutInflater().inflate(R.layout.layer_infosetting_location_item, parent, false);
                        }
                        // Rows are recycled, so the text and click listener are set again on every
                        // bind to match the current position and list.
                        cityTextView = (TextView) convertView.findViewById(R.id.locationsettingcityitem_layer_city);
                        cityTextView.setText(cityList.get(position).name);
                        cityTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                deep += 1;
                                // Names are appended with no separator. Example: names A, B and C
                                // tapped in turn produce "ABC" in the text view.
                                liveString += cityList.get(position).name;
                                if (deep <= 2) {
                                    DBCity dbCity = new DBCity(Setting.getDB(getActivity()));
                                    // The right-hand side is evaluated first, so primid is read
                                    // from the list currently shown, before cityList is replaced
                                    // by that entry's children.
                                    cityList = dbCity.getInfoListByParentId(cityList.get(position).primid);
                                    cityAdapter.notifyDataSetChanged();
                                } else {
                                    liveTextView.setText(liveString);
                                    dialog.dismiss();
                                    // The item is taken from the list displayed at the third tap,
                                    // which is the last level loaded.
                                    city = cityList.get(position).primid;
                                }
                            }
                        });
                        return convertView;
                    }
                }
            });

            // Same three-tap chooser as the current-city one, but titled for hometown and writing
            // hometownString, hometownTextView and hometown. It shares cityList with the other
            // dialog, which is safe because each dialog reloads the root level when opened.
            hometownLinearLayout.setOnClickListener(new View.OnClickListener() {
                Dialog dialog = null;
                private GridView cityGridView = null;
                private TextView titleTextView = null;
                CityAdapter cityAdapter = new CityAdapter();
                int deep = 0;
                String hometownString = "";

                public void onClick(View view) {
                    dialog = new Dialog(getActivity());
                    View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.layer_infosetting_location, null);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(dialogView);
                    dialog.show();
                    this.titleTextView = (TextView) dialogView.findViewById(R.id.infosettinglocation_layer_title);
                    this.titleTextView.setText("家乡");
                    this.cityGridView = (GridView) dialogView.findViewById(R.id.infosettinglocation_layer_citys);
                    this.deep = 0;
                    this.hometownString = "";
                    DBCity dbCity = new DBCity(Setting.getDB(getActivity()));
                    // Parent id 1 again gives the top level of the same place tree.
                    cityList = dbCity.getInfoListByParentId(1);
                    this.cityGridView.setAdapter(cityAdapter);
                }

                class CityAdapter extends BaseAdapter {
                    private TextView cityTextView = null;

                    @Override
                    public int getCount() {
                        return cityList.size();
                    }

                    @Override
                    public Object getItem(int position) {
                        return cityList.get(position);
                    }

                    @Override
                    public long getItemId(int position) {
                        return position;
                    }

                    @Override
                    public View getView(final int position, View convertView, ViewGroup parent) {
                        if (convertView == null) {
                            convertView = getActivity().getLayoutInflater().inflate(R.layout.layer_infosetting_location_item, parent, false);
                        }
                        cityTextView = (TextView) convertView.findViewById(R.id.locationsettingcityitem_layer_city);
                        cityTextView.setText(cityList.get(position).name);
                        cityTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                deep += 1;
                                hometownString += cityList.get(position).name;
                                if (deep <= 2) {
                                    DBCity dbCity = new DBCity(Setting.getDB(getActivity()));
                                    cityList = dbCity.getInfoListByParentId(cityList.get(position).primid);
                                    cityAdapter.notifyDataSetChanged();
                                } else {
                                    hometownTextView.setText(hometownString);
                                    // The primid is read from the list at the third tap, before
                                    // the dialog is dismissed.
                                    hometown = cityList.get(position).primid;
                                    dialog.dismiss();
                                }
                            }
                        });
                        return convertView;
                    }
                }
            });

            // Gender follows the toggle state after each click: checked gives 2 with grey text,
            // unchecked gives 1 with white text.
            genderToggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (genderToggleButton.isChecked()) {
                        gender = 2;
                        genderToggleButton.setTextColor(Color.rgb(153, 153, 153));
                    } else {
                        gender = 1;
                        genderToggleButton.setTextColor(Color.rgb(255, 255, 255));
                    }
                }
            });

            // Sign-out needs two taps within 2000 ms. A tap with lastClickTime at its initial 0,
            // or more than 2 s after the last warning, only vibrates for 100 ms, shows a toast and
            // records the time. Example: warning at t, tap at t+1500 signs out; tap at t+2500
            // warns again.
            signoutButton.setOnClickListener(new View.OnClickListener() {
                private long lastClickTime = 0;
                @Override
                public void onClick(View view) {
                    if ((System.currentTimeMillis() - lastClickTime) > 2 * 1000) {
                        Vibrator vibrator = (Vibrator) getActivity().getSystemService(Service.VIBRATOR_SERVICE);
                        vibrator.vibrate(100);
                        Toast.makeText(getActivity(), "再按一次注销皕需", Toast.LENGTH_LONG).show();
                        lastClickTime = System.currentTimeMillis();
                    } else {
                        // Login data is cleared before SigninActivity starts, and this activity is
                        // finished so Back cannot return to the form.
                        Setting.clearLoginData();
                        startActivity(new Intent(getActivity(), SigninActivity.class));
                        getActivity().finish();
                    }
                }
            });

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checks run in the order birthday, current city, hometown; the first failing
                    // check shows its toast and nothing is submitted.
                    if (userBirthday.equals("") || !Functions.isDateString(userBirthday)) {
                        Toast.makeText(getActivity(), "请设置生日", Toast.LENGTH_LONG).show();
                    } else if (city <= 0) {
                        Toast.makeText(getActivity(), "请设置现居", Toast.LENGTH_LONG).show();
                    } else if (hometown <= 0) {
                        Toast.makeText(getActivity(), "请设置家乡", Toast.LENGTH_LONG).show();
                    } else {
                        DBIMMessage dbimMessage = new DBIMMessage(Setting.getDB(getActivity()));
                        // A local initial message is created only when this count query returns 0
                        // or less for the current IM user, so submitting again after one was
                        // stored does not add another.
                        if (dbimMessage.getNumsByIMUserId(Setting.imUser.userid,-11, -11, -11, 0) <= 0) {
                            /**第一次进入初始化消息**/
                            DBIMUser dbimUser = new DBIMUser(Setting.getDB(getActivity()));
                            // The sender is looked up locally; if it comes back with an empty
                            // userid, no message is inserted and submission continues anyway.
                            IMUser imUser = dbimUser.getInfoArr(10000, 3);
                            if (!imUser.userid.equals("")) {
                                IMMessage imMessage = new IMMessage();
                                imMessage.id = Functions.getChatId(Setting.imUser.userid);
                                imMessage.imuserid = Setting.imUser.userid;
                                imMessage.messageimuserid = "";
                                // createtime uses offset 0, while contenttime applies
                                // Setting.getTimeLack(), so the two timestamps can differ by that
                                // offset.
                                imMessage.createtime = Functions.getDateTimeString(System.currentTimeMillis(), 0);
                                imMessage.contenttime = Functions.getDateTimeString(System.currentTimeMillis(), Setting.getTimeLack());
                                imMessage.fromimuserid = imUser.userid;
                                imMessage.messagefromimuserid = "";
                                imMessage.status = 1;
                                imMessage.read = 0;
                                imMessage.type = 1;
                                imMessage.receipt = 1;
                                imMessage.sendnums = 1;
                                imMessage.invisible = 1;
                                imMessage.lastsendtime = System.currentTimeMillis();
                                // The message body comes from the inituserinfo_activity_immessage
                                // string resource, converted through IMFunctions and merged into
                                // the fields set above.
                                imMessage = IMFunctions.setIMMessageByBXIMMessage(imMessage,
                                        IMFunctions.getMessage(getResources().getString(R.string.inituserinfo_activity_immessage).toString(),1,0));
                                dbimMessage.newIMMessage(imMessage);
                            }
                        }
                        // The progress bar shows and both buttons are disabled, so no second
                        // submission or sign-out can start during the request; SetUserInfoHandler
                        // re-enables them whatever the outcome.
                        progressBar.setVisibility(View.VISIBLE);
                        okButton.setEnabled(false);
                        signoutButton.setEnabled(false);
                        // The application context is captured on the main thread before the worker
                        // starts, so the sync call does not keep a reference to this activity.
                        final Context appContext = getActivity().getApplicationContext();
                        // The network call runs off the main thread. Every path ends in one
                        // message to setUserInfoHandler: result 1 triggers an account sync whose
                        // own result is posted; any other server result is posted directly; a
                        // non-JSON body or a JSON error is posted as -100.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                HomePage homePage = new HomePage();
                                String response = homePage.initUserInfo(gender,userBirthday,hometown,city);
                                if (Functions.isJson(response)) {
                                    try {
                                        JSONTokener jsonParser = new JSONTokener(response);
                                        JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
                                        int result = jsonObj.getInt("result");
                                        if (result == 1) {
                                            SyncHome syncHome = new SyncHome();
                                            syncHome.setOnSyncUserAccountCallBack(new SyncHome.SyncUserAccountCallBack() {
                                                @Override
                                                public void OnSyncUserAccountCallBack(int _result, String message) {
                                                    setUserInfoHandler.obtainMessage(_result).sendToTarget();
                                                }
                                            });
                                            syncHome.syncUserAccount(appContext);
                                        } else {
                                            setUserInfoHandler.obtainMessage(result).sendToTarget();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        setUserInfoHandler.obtainMessage(-100).sendToTarget();
                                    }
                                } else {
                                    setUserInfoHandler.obtainMessage(-100).sendToTarget();
                                }
                            }
                        }).start();
                    }
                }
            });
            return rootView;
        }

        /**
         * Only request code 1 is handled. A null intent, such as after a cancelled selection, an
         * empty path or a missing file, leaves the screen unchanged with no progress shown.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == 1) {                           //相册选择发送图片
                if (data != null) {
                    String path = data.getStringExtra("path");
                    if (!path.equals("")) {
                        if (new File(path).exists()) {
                            progressBar.setVisibility(View.VISIBLE);
                            String fileExt = Functions.getFileExt(path);
                            // The picture is resized to fit within 600 by 600 into a temporary
                            // file named from the current millisecond time and the original
                            // extension, and that copy is what gets uploaded.
                            final String tmpPath = Functions.getTmpDir() + "logo_"+System.currentTimeMillis()+"."+fileExt;
                            ImageFunction.zoomImg(path, tmpPath, (float) 600, (float) 600, false);
                            SettingPage settingPage = new SettingPage();
                            settingPage.uploadLogo(tmpPath);
                            settingPage.setOnLogoUploadCallBack(new SettingPage.LogoUploadCallBack() {
                                @Override
                                public void onLogoUplodSuccess(int code, String body) {
                                    // The temporary copy is deleted first, on every callback
                                    // outcome, so resized files do not build up in the temp
                                    // directory.
                                    File tmpFile = new File(tmpPath);
                                    if (tmpFile.exists()) {
                                        tmpFile.delete();
                                    }
                                    // Only code 1 with a JSON body is parsed; any other
                                    // combination is reported as -100, a network error.
                                    if (code == 1 && Functions.isJson(body)) {
                                        try {
                                            JSONTokener jsonParser = new JSONTokener(body);
                                            JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
                                            int result = jsonObj.getInt("result");
                                            if (result == 1) {
                                                Gson gson = new Gson();
                                                String dataString = jsonObj.optString("data", "");
                                                // The local avatar is replaced only when the
                                                // response carries JSON data with a positive primid.
                                                // The old avatar row is deleted by the account's
                                                // previous avatar id, the new one is stored, and the
                                                // account is updated so its avatar field points at
                                                // the new primid.
                                                if (Functions.isJson(dataString)) {
                                                    Setting.avatar = gson.fromJson(dataString,UserAvatar.class);
                                                    if (Setting.avatar.primid > 0) {
                                                        DBUserAvatar dbUserAvatar = new DBUserAvatar(Setting.getDB(getActivity()));
                                                        if (Setting.userAccount.avatar > 0) {
                                                            dbUserAvatar.deleteByPrimid(Setting.userAccount.avatar);
                                                        }
                                                        dbUserAvatar.newUserAvatar(Setting.avatar);
                                                        Setting.userAccount.avatar = Setting.avatar.primid;
                                                        DBUserAccount dbUserAccount = new DBUserAccount(Setting.getDB(getActivity()));
                                                        dbUserAccount.updateInfo(Setting.userAccount);
                                                    }
                                                }
                                            }
                                            // Any parsed result is forwarded, so a server result
                                            // other than 1 shows the failure toast, not the
                                            // network-error one.
                                            uploadLogoHandler.obtainMessage(result).sendToTarget();
                                        } catch (final JSONException e) {
                                            e.printStackTrace();
                                            uploadLogoHandler.obtainMessage(-100).sendToTarget();
                                        }
                                    } else {
                                        uploadLogoHandler.obtainMessage(-100).sendToTarget();
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }

        /**
         * Reports the outcome of the profile submission on the main thread. The weak reference
         * lets a destroyed fragment be collected while a message is pending, and the checks skip
         * all view work once the activity is gone or finishing.
         */
        static class SetUserInfoHandler extends Handler {
            private WeakReference<InitUserInfoActivity.PlaceholderFragment> placeholderFragment = null;
            private InitUserInfoActivity.PlaceholderFragment thePlaceholderFragment = null;

            public SetUserInfoHandler(InitUserInfoActivity.PlaceholderFragment _placeholderFragment) {
                placeholderFragment = new WeakReference<InitUserInfoActivity.PlaceholderFragment>(_placeholderFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                thePlaceholderFragment = placeholderFragment.get();
                if (thePlaceholderFragment != null && thePlaceholderFragment.getActivity() != null && !thePlaceholderFragment.getActivity().isFinishing()) {
                    // Progress and buttons are restored before branching, so the form is usable
                    // again after any failure.
                    thePlaceholderFragment.progressBar.setVisibility(View.GONE);
                    thePlaceholderFragment.okButton.setEnabled(true);
                    thePlaceholderFragment.signoutButton.setEnabled(true);
                    // 1 opens PermissionActivity with from set to 1 and finishes this activity.
                    // -100 means a network or parse failure. Any other code, including a failed
                    // account sync after the server accepted the data, asks the user to fill in
                    // the required fields.
                    if (msg.what == 1) {
                        Intent intent = new Intent(thePlaceholderFragment.getActivity(), PermissionActivity.class);
                        intent.putExtra("from", 1);
                        thePlaceholderFragment.startActivity(intent);
                        thePlaceholderFragment.getActivity().finish();
                    } else if (msg.what == -100) {
                        Toast.makeText(thePlaceholderFragment.getActivity(),"网络错误，请重试",Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(thePlaceholderFragment.getActivity(), "请设置必要资料", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        /**
         * Reports the avatar upload result on the main thread, with the same weak-reference and
         * finishing checks as SetUserInfoHandler.
         */
        static class UploadLogoHandler extends Handler {
            private WeakReference<InitUserInfoActivity.PlaceholderFragment> placeholderFragment = null;
            private InitUserInfoActivity.PlaceholderFragment thePlaceholderFragment = null;

            public UploadLogoHandler(InitUserInfoActivity.PlaceholderFragment _placeholderFragment) {
                placeholderFragment = new WeakReference<InitUserInfoActivity.PlaceholderFragment>(_placeholderFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                thePlaceholderFragment = placeholderFragment.get();
                if (thePlaceholderFragment != null && thePlaceholderFragment.getActivity() != null && !thePlaceholderFragment.getActivity().isFinishing()) {
                    thePlaceholderFragment.progressBar.setVisibility(View.GONE);
                    // On success the avatar is shown again through the same Setting.getAvatar(1)
                    // call as onCreateView, after the upload callback has already updated
                    // Setting.avatar and the account.
                    if (msg.what == 1) {
                        Setting.imageLoader.displayImage(Setting.getAvatar(1),thePlaceholderFragment.avatarImageView,Setting.displayImageOptionsForTopAvatar);
                        Toast.makeText(thePlaceholderFragment.getActivity(),"头像设置成功",Toast.LENGTH_LONG).show();
                    } else if (msg.what == -100) {
                        Toast.makeText(thePlaceholderFragment.getActivity(),"网络错误，请重试",Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(thePlaceholderFragment.getActivity(),"头像设置失败",Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        /**
         * Hides the alert strip when the delayed message posted in onCreateView arrives; the
         * message's content is ignored.
         */
        static class HideAlertHandler extends Handler {
            private WeakReference<InitUserInfoActivity.PlaceholderFragment> placeholderFragment = null;
            private InitUserInfoActivity.PlaceholderFragment thePlaceholderFragment = null;

            public HideAlertHandler(InitUserInfoActivity.PlaceholderFragment _placeholderFragment) {
                placeholderFragment = new WeakReference<InitUserInfoActivity.PlaceholderFragment>(_placeholderFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                thePlaceholderFragment = placeholderFragment.get();
                if (thePlaceholderFragment != null && thePlaceholderFragment.getActivity() != null && !thePlaceholderFragment.getActivity().isFinishing()) {
                    thePlaceholderFragment.alertLinearLayout.setVisibility(View.GONE);
                }
            }
        }
    }
}
