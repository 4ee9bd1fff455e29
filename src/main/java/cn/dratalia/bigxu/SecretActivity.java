/*
 * Runs a three-page secret screen. Page 0 lists secrets filtered by a scope and a location, page 1
 * lists secret chats, and page 2 composes a new secret from text, emotions and up to nine photos.
 * Each list is first rebuilt from local database tables; then a SyncSecret call fetches from the
 * server, and its callback posts to a Handler that reloads the rows on the main looper. Static
 * fields (viewPager, placeFragment, scope, location, progressBar, inputMethodManager,
 * bigXuIMService) are shared by the activity and its static nested fragments and handlers, so
 * onCreate must set them before any handler runs. onResume binds the IM service and onPause
 * unbinds it.
 */
package cn.dratalia.bigxu;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.dratalia.data.BXAudio;
import cn.dratalia.data.DBIMMessage;
import cn.dratalia.data.DBLocation;
import cn.dratalia.data.DBMobileNofitication;
import cn.dratalia.data.DBMobileSyncInfo;
import cn.dratalia.data.DBSecretDescription;
import cn.dratalia.data.DBSecretDescriptionComment;
import cn.dratalia.data.DBSecretDescriptionUser;
import cn.dratalia.data.DBSecretDialog;
import cn.dratalia.data.DBSecretPhoto;
import cn.dratalia.data.DBSecretUserInfo;
import cn.dratalia.data.DBUserAccount;
import cn.dratalia.data.DBUserAvatar;
import cn.dratalia.data.Emotion;
import cn.dratalia.data.IMMessage;
import cn.dratalia.data.JSDBPlaceSecret;
import cn.dratalia.data.Location;
import cn.dratalia.data.MobileNotification;
import cn.dratalia.data.MobileSyncInfo;
import cn.dratalia.data.SecretDescription;
import cn.dratalia.data.SecretDescriptionComment;
import cn.dratalia.data.SecretDescriptionUser;
import cn.dratalia.data.SecretDialog;
import cn.dratalia.data.SecretPhoto;
import cn.dratalia.data.SecretUserInfo;
import cn.dratalia.data.UserAccount;
import cn.dratalia.lib.ChatAudio;
import cn.dratalia.lib.ChatEmotion;
import cn.dratalia.lib.DisplayUtil;
import cn.dratalia.lib.Functions;
import cn.dratalia.lib.TabFragmentPagerAdapter;
import cn.dratalia.setting.Setting;
import cn.dratalia.sync.SyncSecret;
import cn.dratalia.xmpp.BigXuIMService;

import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hosts the three pages and a header (logo, name, radius). updateTab derives the header's content
 * from the current page and from the static scope, setLocationType and location. Every Handler in
 * this class holds its target through a WeakReference and does nothing once the target is gone or
 * its activity is finishing.
 */
public class SecretActivity extends ActionBarActivity {

    /**
     * Static so the static nested handlers can read the current page without holding the activity.
     * It is assigned in onCreate, so it refers to the pager of the most recently created activity;
     * a handler that ran before any onCreate would find it null.
     */
    private static ViewPager viewPager = null;

    /**
     * Because the field is static, one PlaceFragment is shared by every instance of this activity.
     * InitHandler, NewHandler and the header dialogs reach it only through this field and post to
     * its initSecretDescriptionHandler.
     */
    private static PlaceFragment placeFragment = new PlaceFragment();
    /**
     * Holds the pages in the order onCreate adds them. That order fixes the indexes used
     * everywhere: 0 is the place list, 1 the chat list, 2 the new-secret page.
     */
    private TabFragmentPagerAdapter tabFragmentPagerAdapter = null;

    /**
     * Page 1. InitHandler posts its reload through this instance field.
     */
    private ChatFragment chatFragment = new ChatFragment();

    /**
     * Page 2. quitNew and onKeyDown read its draft text, photo list and emotion panel through this
     * field.
     */
    private NewFragment newFragment = new NewFragment();

    /**
     * The current user's secret profile. onCreate reads it from DBSecretUserInfo, and it is
     * replaced when the user-info sync reports status 1. updateTab uses it for the avatar shown on
     * the chat page.
     */
    private static SecretUserInfo secretUserInfo = new SecretUserInfo();
    /**
     * The location page 0 filters by when scope is 1, and the one page 2 sends to when
     * setLocationType is 1. onCreate points it at Setting.location, so until the picker assigns a
     * list entry, the radius dialog's writes to location.radius change that same object.
     */
    static Location location = new Location();

    /**
     * Header image. Tapping it, or pressing the menu key, opens the location picker on pages 0 and
     * 2.
     */
    private ImageView logoImageView = null;

    /**
     * Header title. Its text depends on the page and the scope; see updateTab.
     */
    private TextView nameTextView = null;
    /**
     * Header radius tag. It is empty on pages where no location applies, and tapping it opens the
     * radius dialog.
     */
    private TextView radiusTextView = null;


    /**
     * Tab labels. updateTab draws the active one black (0x000000) and the others grey (0x999999),
     * and tapping a label selects its page.
     */
    private TextView placeTextView = null;
    private TextView chatTextView = null;
    private TextView newTextView = null;

    /**
     * Dot on the chat tab. InitHandler shows it when the SECRET_MESSAGE count is above 0 and page
     * 1 is not showing; updateTab hides it and zeroes the count when page 1 opens.
     */
    private ImageView chatNotificationImageView = null;

    /**
     * Built while the activity object is constructed on the main thread, so it takes the main
     * looper. Its messages are therefore handled on the main thread even when sync or IM callbacks
     * post them.
     */
    private InitHandler initHandler = new InitHandler(this);

    /**
     * Bound service instance, set in onServiceConnected. onPause clears its callback and unbinds
     * but keeps this reference; NewHandler calls uploadSecretPhotos through it after a successful
     * send.
     */
    private static BigXuIMService bigXuIMService = null;
    /**
     * Non-null only between initIMServer and onPause. onPause sets it to null after unbinding, so
     * a second onPause skips the unbind.
     */
    private ServiceConnection serviceConnection = null;
    /**
     * Time of the last warned back press, used for the two-second window in quitNew. 0 means no
     * warning has been given yet.
     */
    private long lastBackTime = 0;

    /**
     * Hint overlay for the location feature. onCreate shows it, and its button or the back key
     * closes it.
     */
    private LinearLayout alertLinearLayout = null;
    private Button alertButton = null;
    /**
     * Name of the notification-count row that tracks the hint. onCreate shows the hint while the
     * stored count is below 3. The button and the back key both write 3, so the hint never shows
     * again after either is used.
     */
    static String alertNotificationString = "SECRET_LOCATION_ALERT";


    /**
     * Static access Functions
     */

    public static String getSecretUserAvatar(SecretUserInfo secretUserInfo) {

        // Returns the blurred avatar URI. When that URI is empty, it returns one of two bundled
        // drawable URIs chosen by gender: gender 1 picks the first, any other value the second.
        // The place list uses it for secrets whose invisible is not 1, and updateTab uses it for
        // the user's own avatar.
        return secretUserInfo.bluravatar.equals("") ?
                (secretUserInfo.gender == 1 ? "drawable://2130837602" : "drawable://2130837603")
                : secretUserInfo.bluravatar;

    }

    /**
     * set
     */

    static int setLocationType = 2;
    /**
     * Feed filter for page 0, default 3. The picker's header rows set 2 or 3, and picking a saved
     * location sets 1. loadSecretDescription, updateTab and InitSecretDescriptionHandler all read
     * it. setLocationType just above stays 2, the random-hotspot entry, until a location is picked
     * on page 2, which sets it to 1.
     */
    static int scope = 3; //1=指定位置，2=参与私语，3=全部

    /**
     * Redraws the tab labels and the header for page tab (0 place, 1 chat, 2 new), then moves the
     * pager when isSwitchPage is true. onPageSelected passes false because the pager already shows
     * that page. The header dialogs also pass false after changing scope or location, so only the
     * header is redrawn.
     */
    private void updateTab(int tab, boolean isSwitchPage) {
        if (tab == 1) {
            placeTextView.setTextColor(Color.rgb(0x99, 0x99, 0x99));
            chatTextView.setTextColor(Color.rgb(0x00, 0x00, 0x00));
            newTextView.setTextColor(Color.rgb(0x99, 0x99, 0x99));

            // The chat page shows the user's own secret avatar with a fixed note: a private chat
            // with no contact for 24 hours is lost.
            Setting.imageLoader.displayImage(getSecretUserAvatar(secretUserInfo), logoImageView, Setting.displayImageOptionsForTopAvatar);

            nameTextView.setText("私聊24小时不联系将失联");
            radiusTextView.setText("");

            // Opening the chat page counts as reading: the stored SECRET_MESSAGE count is zeroed.
            // This happens only while the dot is up, which InitHandler shows only when it found a
            // count above 0.
            if (chatNotificationImageView.getVisibility() == View.VISIBLE) {
                zeroMobileNotification("SECRET_MESSAGE", SecretActivity.this);
                chatNotificationImageView.setVisibility(View.GONE);
            }
        } else if (tab == 2) {
            placeTextView.setTextColor(Color.rgb(0x99, 0x99, 0x99));
            chatTextView.setTextColor(Color.rgb(0x99, 0x99, 0x99));
            newTextView.setTextColor(Color.rgb(0x00, 0x00, 0x00));

            // On page 2 the header shows where the new secret goes. setLocationType 2 shows the
            // random-hotspot entry with no radius; any other value shows the chosen location's
            // thumbnail, its name after the send-hotspot label, and its radius tag.
            if (setLocationType == 2) {
                Setting.imageLoader.displayImage("drawable://2130837812", logoImageView, Setting.displayImageOptionsForTopAvatar);
                nameTextView.setText("随机发送到某个热点");
                radiusTextView.setText("");
            } else {
                DBUserAvatar dbUserAvatar = new DBUserAvatar(Setting.getDB(SecretActivity.this));
                // A DBUserAvatar helper is built per call and looks up a thumbnail URI for the
                // static location.
                Setting.imageLoader.displayImage(dbUserAvatar.getLocationThumb(location, SecretActivity.this), logoImageView, Setting.displayImageOptionsForTopAvatar);
                nameTextView.setText("发送热点：" + Functions.getLocationName(location));
                radiusTextView.setText(Functions.getRadiusTag(location.radius, false));
            }
        } else {
            placeTextView.setTextColor(Color.rgb(0x00, 0x00, 0x00));
            chatTextView.setTextColor(Color.rgb(0x99, 0x99, 0x99));
            newTextView.setTextColor(Color.rgb(0x99, 0x99, 0x99));

            // On page 0 the header follows scope. Scope 1 shows the filtered location with its
            // radius, 2 the secrets-I-joined entry, and any other value the all-secrets entry.
            if (scope == 1) {
                DBUserAvatar dbUserAvatar = new DBUserAvatar(Setting.getDB(SecretActivity.this));
                Setting.imageLoader.displayImage(dbUserAvatar.getLocationThumb(location, SecretActivity.this), logoImageView, Setting.displayImageOptionsForTopAvatar);
                nameTextView.setText(Functions.getLocationName(location));
                radiusTextView.setText(Functions.getRadiusTag(location.radius, false));
            } else if (scope == 2) {

                Setting.imageLoader.displayImage("drawable://2130837896", logoImageView, Setting.displayImageOptionsForTopAvatar);
                nameTextView.setText("参与私语");
                radiusTextView.setText("");

            } else {
                Setting.imageLoader.displayImage("drawable://2130837616", logoImageView, Setting.displayImageOptionsForTopAvatar);
                nameTextView.setText("全部私语");
                radiusTextView.setText("");

            }
        }

        // When the page actually changes, setCurrentItem triggers onPageSelected, which calls this
        // method again with isSwitchPage false. That second pass redraws the same header.
        if (isSwitchPage)
            viewPager.setCurrentItem(tab);
    }

    /**
     * init
     */
    public void initIMServer() {
        // Binds BigXuIMService on every onResume; BIND_AUTO_CREATE creates the service if it is
        // not running. The connection object is rebuilt each time, and onPause unbinds with
        // whichever one is current.
        Intent bigXuIMServiceIntent = new Intent(this, BigXuIMService.class);
        serviceConnection = new ServiceConnection() {
            public void onServiceDisconnected(ComponentName name) {
            }

            public void onServiceConnected(ComponentName name, IBinder iService) {
                // onServiceConnected runs on the main thread, so the header and notification work
                // below can touch the UI directly.
                bigXuIMService = ((BigXuIMService.BigXuIMServiceBinder) iService).getService();

                // Clears the service's pending notifications and the system notification with id 1
                // as soon as this screen is connected.
                bigXuIMService.removeAllUnNotification();
                NotificationManager tNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                tNotificationManager.cancel(1);

                // Each new IM message with app 2 posts to initHandler, which re-checks the chat
                // dot and reloads both lists on the main looper. Messages with any other app value
                // are ignored here.
                bigXuIMService.setOnNewMessage(new BigXuIMService.NewMessageCallBack() {
                    @Override
                    public void onNewMessageCallBack(int type, IMMessage imMessage) {
                        if (imMessage.app == 2) {
                            initHandler.obtainMessage().sendToTarget();
                        }
                    }
                });

            }
        };
        // bindService uses this activity as context, so onPause must unbind with the same
        // serviceConnection.
        bindService(bigXuIMServiceIntent, serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * notification
     */

    private static int getMobileNotification(String name, Context context) {
        DBMobileNofitication dbMobileNofitication = new DBMobileNofitication(Setting.getDB(context));
        return dbMobileNofitication.getNumsByName(Setting.userAccount.hid, name);
    }

    /**
     * Sets the current user's count under name to zero. It is static so that updateTab and the
     * static handlers can call it with any Context.
     */
    private static void zeroMobileNotification(String name, Context context) {
        DBMobileNofitication dbMobileNofitication = new DBMobileNofitication(Setting.getDB(context));
        dbMobileNofitication.setZeroByName(Setting.userAccount.hid, name);
    }

    /**
     * Writes nums as the current user's count under name through DBMobileNofitication.updateInfo.
     * The hint code passes 3 to mark the hint as dismissed.
     */
    final void updateMobileNotification(String name, int nums) {
        DBMobileNofitication dbMobileNofitication = new DBMobileNofitication(Setting.getDB(this));
        MobileNotification mobileNotification = new MobileNotification();
        mobileNotification.userPrimid = Setting.userAccount.hid;
        mobileNotification.name = name;
        mobileNotification.nums = nums;
        dbMobileNofitication.updateInfo(mobileNotification);
    }

    /**
     * Inherit Functions
     */
    @Override
    protected void onResume() {
        // Runs after onCreate and again after returning from any activity started here (detail,
        // profile, photo viewer, picker), so each return rebinds the service and refreshes fully
        // through initHandler.
        super.onResume();
        initIMServer();
        initHandler.obtainMessage().sendToTarget();
    }

    @Override
    protected void onPause() {
        // The callback is cleared before unbinding, so the service stops posting into the handler
        // of this paused activity.
        if (bigXuIMService != null) {
            bigXuIMService.setOnNewMessage(null);
        }
        // Guards against unbinding twice; the field becomes null right after the unbind.
        if (serviceConnection != null) {
            this.unbindService(serviceConnection);
            serviceConnection = null;
        }
        super.onPause();
    }

    /**
     * Shared by the activity and the fragments' listeners. NewFragment.onCreateView fetches the
     * same system service again and stores it here.
     */
    static InputMethodManager inputMethodManager = null;
    /**
     * Shared busy indicator. Sending, liking, exposing and the feed sync show it, and their
     * handlers hide it. Back while it is visible only hides it.
     */
    static ProgressBar progressBar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are looked up first, because updateTab and the listeners registered below read
        // these fields.
        setContentView(R.layout.activity_secret);

        // The layout draws its own header, so the support action bar is hidden.
        getSupportActionBar().hide();

        logoImageView = (ImageView) findViewById(R.id.secret_activity_logo);
        viewPager = (ViewPager) findViewById(R.id.secret_activity_viewpager);

        placeTextView = (TextView) findViewById(R.id.secret_activity_place);
        chatTextView = (TextView) findViewById(R.id.secret_activity_chat);
        newTextView = (TextView) findViewById(R.id.secret_activity_new);

        nameTextView = (TextView) findViewById(R.id.secret_activity_name);
        radiusTextView = (TextView) findViewById(R.id.secret_activity_radius);

        chatNotificationImageView = (ImageView) findViewById(R.id.secret_activity_chat_notification);

        alertLinearLayout = (LinearLayout) findViewById(R.id.secret_activity_alert_outline);
        alertButton = (Button) findViewById(R.id.secret_activity_okbtn);

        // The progress bar goes into the static field so the fragments' handlers can reach it
        // without the activity.
        progressBar = (ProgressBar) findViewById(R.id.secret_activity_progress);
        inputMethodManager = (InputMethodManager) this.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);

        // The order of the adds below fixes the page indexes used by updateTab, onKeyDown and the
        // handlers.
        tabFragmentPagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
        tabFragmentPagerAdapter.getFragments().add(placeFragment);
        tabFragmentPagerAdapter.getFragments().add(chatFragment);
        tabFragmentPagerAdapter.getFragments().add(newFragment);
        viewPager.setAdapter(tabFragmentPagerAdapter);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe only redraws the labels and the header; the pager has already moved.
                updateTab(position, false);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        placeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on a tab label moves the pager through updateTab with isSwitchPage true.
                updateTab(0, true);
            }
        });
        chatTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateTab(1, true);
            }
        });
        newTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateTab(2, true);
            }
        });

        // Starts from the app-wide location. The picker may later replace this reference with a
        // saved location.
        location = Setting.location;

        DBSecretUserInfo dbSecretUserInfo = new DBSecretUserInfo(Setting.getDB(SecretActivity.this));
        // Cached profile data is shown first; the sync below may replace it.
        secretUserInfo = dbSecretUserInfo.getInfoArrByUserPrimid(Setting.userAccount.hid);

        SyncSecret syncSecret = new SyncSecret();
        // The callback posts to initHandler whatever the status, so the header and the lists
        // refresh even when the sync fails. Only status 1 replaces secretUserInfo, and posting
        // keeps the UI work on the main looper.
        syncSecret.setOnSyncUserInfoCallBack(new SyncSecret.SyncUserInfoCallBack() {
            @Override
            public void onSyncUserInfoCallBack(int status, SecretUserInfo sUserInfo) {
                if (status == 1) {
                    secretUserInfo = sUserInfo;
                }

                initHandler.obtainMessage().sendToTarget();
            }
        });

        syncSecret.syncUserInfo(SecretActivity.this);

        // This listener keeps its dialog across taps, so a tap while the picker is showing does
        // nothing. Page 1 gets no picker. On page 0 the header rows choose scope 3 (all) or 2
        // (joined); on page 2 the header row chooses a random hotspot. Both pages list the saved
        // locations below the header.
        logoImageView.setOnClickListener(new View.OnClickListener() {
            private Dialog dialog = null;
            private ListView locationListView = null;

            private TextView addTextView = null;

            @Override
            public void onClick(View view) {
                if (dialog == null || !dialog.isShowing()) {
                    if (viewPager.getCurrentItem() == 0 || viewPager.getCurrentItem() == 2) {
                        // A fresh view and adapter are built on each open, so the list reflects
                        // the saved locations in the database at that moment.
                        View dialogView = LayoutInflater.from(SecretActivity.this).inflate(R.layout.layer_placeshare_location, null);

                        addTextView = (TextView) dialogView.findViewById(R.id.placeshare_layer_add);
                        locationListView = (ListView) dialogView.findViewById(R.id.placeshare_layer_locationlist);

                        if (viewPager.getCurrentItem() == 0) {
                            View locationHeaderView = LayoutInflater.from(SecretActivity.this).inflate(R.layout.layer_secret_location_listheader, null);
                            // The header is added before the adapter. Its rows take the first list
                            // positions, and the item listener below uses the adapter position it
                            // was built with, not the list position.
                            locationListView.addHeaderView(locationHeaderView);

                            LinearLayout headerAllLinearLayout = (LinearLayout) locationHeaderView.findViewById(R.id.layersecretlocationlistheader_layer_alloutline);
                            headerAllLinearLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Only a real change of scope reloads the feed through
                                    // placeFragment's handler, which also starts a sync. The
                                    // dialog closes either way.
                                    if (scope != 3) {
                                        scope = 3;

                                        updateTab(viewPager.getCurrentItem(), false);
                                        placeFragment.initSecretDescriptionHandler.obtainMessage().sendToTarget();
                                    }

                                    dialog.dismiss();
                                }
                            });

                            LinearLayout headerLinearLayout = (LinearLayout) locationHeaderView.findViewById(R.id.layersecretlocationlistheader_layer_outline);
                            headerLinearLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Same as the all row, for scope 2, the secrets the user took
                                    // part in.
                                    if (scope != 2) {
                                        scope = 2;

                                        updateTab(viewPager.getCurrentItem(), false);
                                        placeFragment.initSecretDescriptionHandler.obtainMessage().sendToTarget();
                                    }

                                    dialog.dismiss();
                                }
                            });
                        } else if (viewPager.getCurrentItem() == 2) {
                            View locationHeaderView = LayoutInflater.from(SecretActivity.this).inflate(R.layout.layer_secret_location_header, null);
                            LinearLayout headerLinearLayout = (LinearLayout) locationHeaderView.findViewById(R.id.layersecretlocationheader_layer_outline);

                            locationListView.addHeaderView(locationHeaderView);

                            headerLinearLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Switches back to random-hotspot mode. Only the header
                                    // changes; the feed is not reloaded, because scope is
                                    // untouched.
                                    setLocationType = 2;

                                    updateTab(viewPager.getCurrentItem(), false);

                                    dialog.dismiss();
                                }
                            });
                        }

                        // A new adapter per open; the database read happens in its constructor.
                        locationListView.setAdapter(new LocationAdapter());

                        // Untitled dialog. It is kept in the listener's field so the header and
                        // item listeners can dismiss it.
                        dialog = new Dialog(SecretActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(dialogView);
                        dialog.show();

                        // The add link closes the picker and opens PrivacyActivity on tab 1.
                        addTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                Intent intent = new Intent(SecretActivity.this, PrivacyActivity.class);
                                intent.putExtra("tab", 1);
                                SecretActivity.this.startActivity(intent);
                            }
                        });
                    }
                }
            }

            // The current user's saved locations, each with a thumbnail URI. thumbList is built
            // once, entry for entry with locationList, so the two share indexes.
            class LocationAdapter extends BaseAdapter {

                private LinearLayout outlineLinearLayout = null;
                private ImageView thumbImageView = null;
                private TextView nameTextView = null;
                private TextView squareTextView = null;

                private List<Location> locationList = new ArrayList<Location>();
                private List<Map<String, String>> thumbList = new ArrayList<Map<String, String>>();

                public LocationAdapter() {

                    DBLocation dbLocation = new DBLocation(Setting.getDB(SecretActivity.this));

                    // Read with the arguments 0, 50 and 1. When the result is empty, the picker
                    // shows only its header rows and thumbList stays empty.
                    locationList = dbLocation.getListByUserPrimid(Setting.userAccount.hid, 0, 50, 1);

                    if (!locationList.isEmpty()) {
                        DBUserAvatar dbUserAvatar = new DBUserAvatar(Setting.getDB(SecretActivity.this));
                        Map<String, String> map = null;

                        for (Location loc : locationList) {
                            map = new HashMap<String, String>();
                            // Each thumbnail URI is resolved once, here, instead of on every
                            // getView.
                            map.put("thumb", dbUserAvatar.getLocationThumb(loc, SecretActivity.this));

                            thumbList.add(map);
                        }
                    }
                }

                @Override
                public int getCount() {
                    return locationList.size();
                }

                @Override
                public Object getItem(int i) {
                    return locationList.get(i);
                }

                @Override
                public long getItemId(int i) {
                    return i;
                }

                /**
                 * Rows are recycled, so the views are looked up on every call. The adapter's view
                 * fields only hold the row being built.
                 */
                @Override
                public View getView(final int position, View view, ViewGroup viewGroup) {
                    if (view == null) {
                        view = SecretActivity.this.getLayoutInflater().inflate(R.layout.layout_placeuser_location, viewGroup, false);
                    }

                    outlineLinearLayout = (LinearLayout) view.findViewById(R.id.placeuserlocation_layout_outline);
                    thumbImageView = (ImageView) view.findViewById(R.id.placeuserlocation_layout_thumb);
                    nameTextView = (TextView) view.findViewById(R.id.placeuserlocation_layout_name);
                    squareTextView = (TextView) view.findViewById(R.id.placeuserlocation_layout_square);

                    outlineLinearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // Picking a location always sets scope 1, so even a pick made on page
                            // 2 switches the place feed to that location. On page 2 the pick also
                            // sets setLocationType 1, so the new secret goes to that location.
                            scope = 1;
                            if (viewPager.getCurrentItem() == 2)
                                setLocationType = 1;

                            // Replaces the static location with the picked list entry. From now
                            // on, radius edits change this entry, not Setting.location.
                            location = locationList.get(position);

                            updateTab(viewPager.getCurrentItem(), false);
                            // The feed reloads whichever page the pick was made on, because scope
                            // is now 1.
                            placeFragment.initSecretDescriptionHandler.obtainMessage().sendToTarget();

                            dialog.dismiss();
                        }
                    });

                    // Works only because thumbList has the same indexes as locationList.
                    Setting.imageLoader.displayImage(thumbList.get(position).get("thumb").toString(), thumbImageView, Setting.displayImageOptions);

                    nameTextView.setText(Functions.getLocationName(locationList.get(position)));
                    squareTextView.setText(Functions.getRadiusTag(locationList.get(position).radius, false));

                    return view;
                }
            }
        });

        // Opens the radius editor for the static location. The listener is attached once and
        // answers on every page; the reload it triggers uses the current scope.
        radiusTextView.setOnClickListener(new View.OnClickListener() {
            private Dialog dialog = null;

            private TextView tmpRadiusTextView = null;
            private SeekBar seekBar = null;
            private Button radiusButton = null;
            private int tmpRadius = 0;

            @Override
            public void onClick(View view) {
                // A new dialog is built on every tap, with no guard against a second open.
                dialog = new Dialog(SecretActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                View dialogView = LayoutInflater.from(SecretActivity.this).inflate(R.layout.layer_placeuser_radius, null);
                dialog.setContentView(dialogView);
                dialog.show();

                tmpRadiusTextView = (TextView) dialogView.findViewById(R.id.placeuserradius_layer_radius);
                seekBar = (SeekBar) dialogView.findViewById(R.id.placeuserradius_layer_seekbar);
                radiusButton = (Button) dialogView.findViewById(R.id.placeuserradius_layer_btn);

                // Label and bar start from the current radius. tmpRadius holds the edit until the
                // button applies it.
                tmpRadiusTextView.setText(Functions.getRadiusTag(location.radius, false));
                tmpRadius = location.radius;

                // Range 0 to 10000 with a floor of 100. The setProgress inside the listener
                // re-enters onProgressChanged with 100, which passes the check, so there is no
                // loop. For example, dragging to 40 sets progress 100 and tmpRadius 100, and the
                // label shows the tag for 100.
                seekBar.setMax(10000);
                seekBar.setProgress(tmpRadius);
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        tmpRadius = progress;

                        if (progress < 100) {
                            seekBar.setProgress(100);
                            tmpRadius = 100;
                        }

                        // The label follows the bar while dragging; location.radius changes only
                        // when the button is pressed.
                        tmpRadiusTextView.setText(Functions.getRadiusTag(tmpRadius, false));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar arg0) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar arg0) {
                    }
                });

                radiusButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog closes first, whether or not the radius changed.
                        dialog.dismiss();

                        // An unchanged radius does nothing. A larger radius deletes the recorded
                        // sync range for this location and the SECRET_ALL record, so the sync the
                        // reload starts finds no stored end time for them; a smaller radius keeps
                        // both records. For example, 500 to 2000 deletes both rows, and 2000 to
                        // 500 deletes none.
                        if (location.radius != tmpRadius) {
                            if (location.radius < tmpRadius) {
                                // 同步信息
                                DBMobileSyncInfo dbMobileSyncInfo = new DBMobileSyncInfo(Setting.getDB(SecretActivity.this));
                                dbMobileSyncInfo.deleteByInfoValue(Setting.userAccount.hid, Functions.getSecretMobileSyncInfoName(1, location), PlaceUserActivity.PlaceholderFragment.getMobileSyncInfoVal(1, location));
                                dbMobileSyncInfo.deleteByInfo(Setting.userAccount.hid, "SECRET_ALL");
                            }
                            // Writes into the shared location object and redraws the tag, then the
                            // feed reloads through placeFragment's handler.
                            location.radius = tmpRadius;
                            radiusTextView.setText(Functions.getRadiusTag(location.radius, false));
                            // 重新获取私语
                            placeFragment.initSecretDescriptionHandler.obtainMessage().sendToTarget();
                        }
                    }
                });
            }
        });

        // Runs before updateTab at the end of onCreate moves the pager to the intent's page, so it
        // tests the page the pager is on right after setAdapter. The hint shows while the stored
        // count for alertNotificationString is below 3.
        if ((viewPager.getCurrentItem() == 0 || viewPager.getCurrentItem() == 2)
                && getMobileNotification(alertNotificationString, this) < 3) {
            // Posted rather than run directly; the handler shows the overlay and schedules its
            // timed task.
            showAlertHandler.obtainMessage().sendToTarget();
        }
        alertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing stores 3, which fails the below-3 test in every later onCreate.
                hideAlertHandler.obtainMessage().sendToTarget();
                updateMobileNotification(alertNotificationString, 3);
            }
        });

        // Starts on the page named by the intent's int extra tab, or 0 when it is absent.
        updateTab(getIntent().getIntExtra("tab", 0), true);

        // First full refresh. onResume posts one more right after this.
        initHandler.obtainMessage().sendToTarget();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the topmost transient element in this order: the progress bar, the hint
        // overlay, page 2's emotion panel, then page 0's emoji grid and its comment bar. If none
        // of these applied, quitNew may hold back the first press while a draft exists. Menu opens
        // the location picker by clicking the logo.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (progressBar.getVisibility() == View.VISIBLE) {
                // Only the bar is hidden; nothing here stops the running task, whose handler sets
                // the bar to GONE when it reports. The toast tells the user the data sync was
                // cancelled.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(this, "取消同步数据", Toast.LENGTH_LONG).show();
                return true;
            } else if (alertLinearLayout.getVisibility() == View.VISIBLE) {
                alertLinearLayout.setVisibility(View.GONE);
                // Closing the hint with back counts as dismissing it, the same as its button.
                updateMobileNotification(alertNotificationString, 3);
                return true;
            } else if (viewPager.getCurrentItem() == 2) { //新私语页面 检测表情面板是否显示
                // On page 2, back first closes the emotion panel and keeps the user on the page.
                if (newFragment.emotionOutlineLinearLayout.getVisibility() == View.VISIBLE) {
                    newFragment.emotionOutlineLinearLayout.setVisibility(View.GONE);
                    return true;
                }
            } else if (viewPager.getCurrentItem() == 0) { //私语页面 检测表情图标是否显示
                // On page 0 the emoji grid closes first, then, on a later press, the comment bar.
                if (placeFragment.emotionGridView.getVisibility() == View.VISIBLE) {
                    placeFragment.emotionGridView.setVisibility(View.GONE);
                    return true;
                } else if (placeFragment.commentLinearLayout.getVisibility() == View.VISIBLE) {
                    placeFragment.commentLinearLayout.setVisibility(View.GONE);
                    return true;
                }
            }

            // Reached on every page when nothing above consumed the key. A draft on page 2
            // therefore also holds back a press made on pages 0 and 1.
            if (quitNew())
                return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // performClick runs the logo listener, which opens the picker only on pages 0 and 2.
            logoImageView.performClick();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * For newFragment
     */

    // 新私语有未发送内容时，需在2秒内再按一次返回才退出
    private boolean quitNew() {
        if (System.currentTimeMillis() - lastBackTime > 2000) {
            // contentEditText is null until page 2's view exists; in that case no draft is
            // assumed.
            if (newFragment.contentEditText != null && (newFragment.contentEditText.getText().toString().length() > 0
                    || newFragment.secretPhotoList.size() > 0)) {
                Vibrator vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(100);
                Toast.makeText(this, "再按一次，将放弃并退出编辑", Toast.LENGTH_LONG).show();
                // Only a warned press stamps the time, so the window always counts from the
                // warning.
                lastBackTime = System.currentTimeMillis();
                return true;
            }
        }
        return false;
    }

    /**
     * Handle
     */

    private static class InitHandler extends Handler {

        private WeakReference<SecretActivity> secretActivity = null;

        private SecretActivity theSecretActivity = null;

        public InitHandler(SecretActivity secretActivity) {
            // Holding the activity weakly lets it be collected while messages are still queued.
            this.secretActivity = new WeakReference<SecretActivity>(secretActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            theSecretActivity = secretActivity.get();

            // A finishing activity is skipped, so a late callback does not touch views that are
            // going away.
            if (theSecretActivity != null && !theSecretActivity.isFinishing()) {

                // The dot shows only off the chat page and only when the stored count is above 0.
                // On the chat page it always stays hidden.
                if (viewPager.getCurrentItem() != 1 && getMobileNotification("SECRET_MESSAGE", theSecretActivity) > 0) {

                    theSecretActivity.chatNotificationImageView.setVisibility(View.VISIBLE);

                } else {
                    theSecretActivity.chatNotificationImageView.setVisibility(View.GONE);
                }

                theSecretActivity.updateTab(viewPager.getCurrentItem(), false);
                // Every refresh also reloads the place feed and starts a new create-time sync,
                // whichever page is showing.
                placeFragment.initSecretDescriptionHandler.obtainMessage().sendToTarget();
                // The chat list reloads and starts its own dialog sync in the same pass.
                theSecretActivity.chatFragment.initHandler.obtainMessage().sendToTarget();
            }
        }//handle
    }//InitHandler

    /**
     * Shows the hint overlay when its activity is still alive. The timed task is posted to a new
     * Handler made inside handleMessage, which runs on the main looper.
     */
    static class ShowAlertHandler extends Handler {

        private WeakReference<SecretActivity> secretActivity = null;
        SecretActivity theSecretActivity = null;

        public ShowAlertHandler(SecretActivity secretActivity) {
            this.secretActivity = new WeakReference<SecretActivity>(secretActivity);
        }

        @Override
        public void handleMessage(Message msg) {

            theSecretActivity = secretActivity.get();

            if (theSecretActivity != null && !theSecretActivity.isFinishing()) {
                // Visible until the timed task, the button or the back key hides it.
                theSecretActivity.alertLinearLayout.setVisibility(View.VISIBLE);
                // ShowAlertTask hides the alert after 3 s and counts one showing.
                new Handler().postDelayed(new ShowAlertTask(this), 3000);
            }
        }//handle
    }

    /**
     * Field initializers run when the activity object is built, before onCreate, so both alert
     * handlers exist when onCreate posts to them, even though they are declared below it.
     */
    HideAlertHandler hideAlertHandler = new HideAlertHandler(this);

    /**
     * Hides the hint overlay. The button's listener posts to it, so the hide runs on the main
     * looper.
     */
    static class HideAlertHandler extends Handler {

        private WeakReference<SecretActivity> secretActivity = null;
        private SecretActivity theSecretActivity = null;

        public HideAlertHandler(SecretActivity secretActivity) {
            this.secretActivity = new WeakReference<SecretActivity>(secretActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            theSecretActivity = secretActivity.get();

            if (theSecretActivity != null && !theSecretActivity.isFinishing()) {
                theSecretActivity.alertLinearLayout.setVisibility(View.GONE);
            }
        }//handle
    }

    /**
     * Built during construction with this activity, like hideAlertHandler.
     */
    private ShowAlertHandler showAlertHandler = new ShowAlertHandler(this);

    /**
     * newFragment
     */

    public static class NewFragment extends Fragment {
        private GridView gridView = null;

        private ImageView emotionImageView = null;
        private ImageView photoImageView = null;
        private ImageView sendImageView = null;

        /**
         * Package-visible so onKeyDown can close the panel on back.
         */
        LinearLayout emotionOutlineLinearLayout = null;

        private ImageView emotionToggleImageView = null;
        private ImageView emotionDeleteImageView = null;
        private GridView emotionGridView = null;

        /**
         * Label with the remaining or excess character count, updated on every edit and when focus
         * is lost.
         */
        TextView leftNumsTextView = null;

        /**
         * Package-visible for quitNew. It is null until onCreateView has run.
         */
        EditText contentEditText = null;

        /**
         * Draft photos: at most nine, enforced both by the photo selector and by
         * onActivityResult.
         */
        List<SecretPhoto> secretPhotoList = new ArrayList<SecretPhoto>();

        /**
         * Reads secretPhotoList through the fragment on every call, so NewHandler replacing the
         * list takes effect after notifyDataSetChanged.
         */
        PhotoAdapter photoAdapter = new PhotoAdapter();
        /**
         * Result target for sending. A report with what 1 carries the new secret's id in obj.
         */
        NewHandler newHandler = new NewHandler(this);

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The views are looked up once here. Several listeners below capture these fields and
            // use them after the view is built.
            View rootView = inflater.inflate(R.layout.fragment_secret_setting, container, false);

            contentEditText = (EditText) rootView.findViewById(R.id.secretsetting_fragment_description);
            gridView = (GridView) rootView.findViewById(R.id.secretsetting_fragment_photolist);
            emotionImageView = (ImageView) rootView.findViewById(R.id.secretsetting_fragment_emotionbtn);
            photoImageView = (ImageView) rootView.findViewById(R.id.secretsetting_fragment_photobtn);
            sendImageView = (ImageView) rootView.findViewById(R.id.share_fragment_okbtn);
            emotionOutlineLinearLayout = (LinearLayout) rootView.findViewById(R.id.secretsetting_fragment_emotion_outline);
            emotionToggleImageView = (ImageView) rootView.findViewById(R.id.secretsetting_fragment_emotion_toggle);
            emotionDeleteImageView = (ImageView) rootView.findViewById(R.id.secretsetting_fragment_emotion_delete);
            emotionGridView = (GridView) rootView.findViewById(R.id.secretsetting_fragment_emotion_list);

            leftNumsTextView = (TextView) rootView.findViewById(R.id.secretsetting_fragment_leftnums);

            // Refreshes the shared static manager from this fragment's activity; it is the same
            // input-method system service the activity fetched.
            inputMethodManager = (InputMethodManager) getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
            gridView.setAdapter(photoAdapter);

            // The emotion grid gets its own adapter, which reads Setting.getEmotions once when it
            // is built.
            emotionGridView.setAdapter(new EmotionAdapter());

            // Emotion-aware backspace: a whole emotion key before the cursor goes at once.
            emotionDeleteImageView.setOnClickListener(new SecretNewDeleteClickListener(this));

            emotionImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Toggles between the emotion panel and the soft keyboard, so only one of the
                    // two is up at a time.
                    if (emotionOutlineLinearLayout.getVisibility() == View.VISIBLE) {
                        emotionOutlineLinearLayout.setVisibility(View.GONE);
                        inputMethodManager.showSoftInput(contentEditText, 0);
                    } else {
                        // The keyboard is hidden before the panel appears, using the edit box's
                        // window token.
                        inputMethodManager.hideSoftInputFromWindow(contentEditText.getWindowToken(), 0);

                        emotionOutlineLinearLayout.setVisibility(View.VISIBLE);
                    }
                }
            });

            emotionToggleImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The keyboard icon inside the panel returns to typing and closes the panel.
                    inputMethodManager.showSoftInput(contentEditText, 0);
                    emotionOutlineLinearLayout.setVisibility(View.GONE);
                }
            });

            photoImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), PhotoSelectorActivity.class);
                    // The selector takes the number already chosen and allows the rest of nine;
                    // onActivityResult trims again.
                    intent.putExtra("nums", secretPhotoList.size());
                    // Request code 500. onActivityResult below checks only resultCode, not this
                    // code.
                    startActivityForResult(intent, 500);
                }
            });

            contentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        // Gaining focus forces the soft keyboard visible for this window and
                        // closes the emotion panel; losing focus refreshes the counter.
                        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

                        emotionOutlineLinearLayout.setVisibility(View.GONE);
                    } else {
                        // remain is 300 minus the text length. For example, 280 characters give
                        // remain 20 and a label saying 20 characters are left; 320 characters give
                        // -20 and a label saying 20 over.
                        int remain = 300 - contentEditText.getText().toString().length();
                        if (remain > 0)
                            leftNumsTextView.setText("还能说" + remain + "字");
                        else
                            leftNumsTextView.setText("超出" + -remain + "字");
                    }
                }
            });

            contentEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The same counter runs on every edit. The count is String.length, so each
                    // UTF-16 unit counts once, including every character of an inserted emotion
                    // key.
                    int remain = 300 - contentEditText.getText().toString().length();
                    if (remain > 0)
                        leftNumsTextView.setText("还能说" + remain + "字");
                    else
                        leftNumsTextView.setText("超出" + -remain + "字");
                }
            });

            sendImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A send needs text or at least one photo; with neither, the tap is ignored.
                    if (contentEditText.getText().toString().length() <= 0 && secretPhotoList.size() <= 0)
                        return;

                    // Only text over 300 is refused, so exactly 300 characters (remain 0) are
                    // accepted.
                    int remain = 300 - contentEditText.getText().toString().length();
                    if (remain < 0) {
                        // The toast states the excess, for example 12 over for 312 characters, and
                        // nothing is sent.
                        Toast.makeText(getActivity(), "超出" + -remain + "字,不能说:-(", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // The bar stays up until NewHandler reports; back while it shows only hides
                    // it.
                    progressBar.setVisibility(View.VISIBLE);
                    // Closes the keyboard so the progress bar and the result are visible.
                    inputMethodManager.hideSoftInputFromWindow(contentEditText.getWindowToken(), 0);

                    // SendTask publishes through SecretPage.updateDescription, queues the photos in
                    // DBSecretPhoto for the IM service to upload, and reports the status and the
                    // new primid to newHandler.
                    SecretSendClickListener sendClickListener = new SecretSendClickListener(NewFragment.this);
                    // The text is read now, on the main thread, before the worker starts. Strings
                    // are immutable, so later edits do not change what is sent.
                    sendClickListener.content = contentEditText.getText().toString();
                    // The send runs on a plain thread, off the main looper; its result returns
                    // through newHandler.
                    new Thread(new SendTask(sendClickListener)).start();
                }
            });

            return rootView;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Any result other than 0 (Activity.RESULT_CANCELED) that carries data is accepted.
            if (resultCode != 0) {
                if (data != null) {
                    // paths is split on commas, one local file path per entry.
                    String paths = data.getStringExtra("paths");
                    if (!paths.isEmpty()) {
                        String[] pathsArr = paths.split(",");

                        int pathNums = pathsArr.length;
                        int sharePhotoNums = secretPhotoList.size();
                        // Caps the draft at nine photos. For example, 7 already chosen and 4
                        // returned give 11, more than 9, so only the first 2 paths are added and
                        // the over-limit toast shows. With 9 already chosen, pathNums becomes 0
                        // and none are added.
                        if (sharePhotoNums + pathNums > 9) {
                            pathNums = 9 - sharePhotoNums;
                            Toast.makeText(getActivity(), "超出数量限制", Toast.LENGTH_LONG).show();
                        }

                        for (int i = 0; i < pathNums; i++) {
                            SecretPhoto secretPhoto = new SecretPhoto();
                            secretPhoto.path = "file://" + pathsArr[i];
                            secretPhoto.encodepath = "file://" + pathsArr[i];
                            secretPhoto.thumbpath = "file://" + pathsArr[i];
                            secretPhotoList.add(secretPhoto);
                        }

                        // Redraws the thumbnail grid with the added photos.
                        photoAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

        /**
         * Thumbnail grid over secretPhotoList. Positions follow the list order, and the count is
         * read from the current list on every call.
         */
        class PhotoAdapter extends BaseAdapter {
            final NewFragment fragment = NewFragment.this;

            private ImageView photoImageView = null;

            @Override
            public int getCount() {
                return secretPhotoList.size();
            }

            @Override
            public Object getItem(int position) {
                return secretPhotoList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.layout_share_photo, parent, false);
                }

                // Looked up on every call, because convertView may be a recycled cell.
                photoImageView = (ImageView) convertView.findViewById(R.id.share_layout_photo);

                Setting.imageLoader.displayImage(secretPhotoList.get(position).thumbpath, photoImageView, Setting.displayImageOptions);

                // A second tap on the same thumbnail within 2 s removes that photo.
                photoImageView.setOnClickListener(new PhotoClickListener(this, position));

                return convertView;
            }
        }

        /**
         * Emotion picker for the compose box. Each cell shows the emotion's image from its
         * drawable id r, and a long press vibrates and toasts the emotion's key so the user can
         * see its text form.
         */
        class EmotionAdapter extends BaseAdapter {
            final NewFragment fragment = NewFragment.this;
            private ImageView emotionImageView = null;

            List<Emotion> emotionList = new ArrayList<Emotion>();

            public EmotionAdapter() {
                // The list is read once, when the fragment builds the adapter.
                emotionList = Setting.getEmotions();
            }

            @Override
            public int getCount() {
                return emotionList.size();
            }

            @Override
            public Object getItem(int position) {
                return emotionList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.layout_emotion, parent, false);
                }

                emotionImageView = (ImageView) convertView.findViewById(R.id.emotion_layout_photo);

                // The drawable URI is built from the emotion's numeric resource id r. No default
                // image is used, so an empty cell stays blank while loading.
                Setting.imageLoader.displayImage("drawable://" + emotionList.get(position).r, emotionImageView, Setting.displayImageOptionsWithoutDefault);

                // Inserts the emotion's key at the cursor, shown as its image.
                emotionImageView.setOnClickListener(new SecretNewEmotionClickListener(this, position));
                emotionImageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(100);
                        // The toast shows the key text that stands for this emotion.
                        Toast.makeText(getActivity(), emotionList.get(position).key, Toast.LENGTH_LONG).show();
                        return true;
                    }
                });

                return convertView;
            }
        }

        /**
         * Receives the send result on the main looper. what 1 means success, with the new secret's
         * primid as an Integer in obj; -100 means a network error; any other code means failure.
         * While the fragment is attached, the progress bar is hidden in every case.
         */
        static class NewHandler extends Handler {
            private WeakReference<NewFragment> newFragment = null;

            private NewFragment theNewFragment = null;

            public NewHandler(NewFragment newFragment) {
                this.newFragment = new WeakReference<NewFragment>(newFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                // The fragment is held weakly; a fragment that is gone, detached or inside a
                // finishing activity is skipped.
                theNewFragment = newFragment.get();

                if (theNewFragment != null && theNewFragment.getActivity() != null && !theNewFragment.getActivity().isFinishing()) {
                    if (msg.what == 1) {
                        // Success clears the draft text, which also resets the counter through the
                        // text watcher.
                        theNewFragment.contentEditText.setText("");
                        // A new list rather than a clear. photoAdapter reads the field, so the
                        // grid empties after notifyDataSetChanged.
                        theNewFragment.secretPhotoList = new ArrayList<SecretPhoto>();
                        theNewFragment.photoAdapter.notifyDataSetChanged();

                        // Asks the IM service to upload secret photos, through the static
                        // reference kept since the last bind.
                        bigXuIMService.uploadSecretPhotos();

                        Intent intent = new Intent(theNewFragment.getActivity(), SecretDetailActivity.class);
                        // obj must be an Integer here; anything else makes this cast throw
                        // ClassCastException.
                        intent.putExtra("id", (Integer) msg.obj);
                        // Opens the detail page of the new secret right after publishing.
                        theNewFragment.startActivity(intent);

                        // Reloads the feed with as many rows as it already had, so the list does
                        // not shrink to one page.
                        placeFragment.loadSecretDescription(0, placeFragment.secretDescriptions.size());
                        placeFragment.secretDescriptionAdapter.notifyDataSetChanged();

                        // The toast says the secret was published.
                        Toast.makeText(theNewFragment.getActivity(), "成功发布私语", Toast.LENGTH_LONG).show();
                    } else if (msg.what == -100) {
                        // -100 reports a network error and keeps the draft, so the user can send
                        // again.
                        Toast.makeText(theNewFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
                    } else {
                        // Any other code shows a generic failure and also keeps the draft.
                        Toast.makeText(theNewFragment.getActivity(), "设置失败，请重试", Toast.LENGTH_LONG).show();
                    }

                    progressBar.setVisibility(View.GONE);
                }//if
            }//handleMessage
        }
    }

    /**
     * ChatFragment
     */

    public static class ChatFragment extends Fragment {
        private ListView listView = null;
        private TextView notFoundTextView = null;

        /**
         * Rows for the adapter, reassigned as a new list on every reload with begin 0.
         */
        List<SecretDialog> secretDialogs = new ArrayList<SecretDialog>();
        private List<SecretUserInfo> secretUsers = new ArrayList<SecretUserInfo>();
        private List<IMMessage> imMessages = new ArrayList<IMMessage>();
        /**
         * One map per dialog, whose key new holds that dialog's unread count.
         */
        private List<Map<String, Integer>> newTips = new ArrayList<Map<String, Integer>>();

        private DialogAdapter dialogAdapter = new DialogAdapter();

        /**
         * The activity's InitHandler posts to this handler; it reloads the list and starts the
         * dialog sync.
         */
        private InitHandler initHandler = new InitHandler(this);
        LoadListHandler loadListHandler = new LoadListHandler(this);

        /**
         * Rows read per load by InitHandler. LoadListHandler passes offset plus the synced count
         * and leaves this field unchanged.
         */
        private int offset = 100;
        /**
         * Icon size for audio previews: 15dp converted to pixels once the view exists.
         */
        private int audioIconSize = 0;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_secret_chatlist, container, false);

            listView = (ListView) rootView.findViewById(R.id.secretchatlist_fragment_userlist);

            notFoundTextView = (TextView) rootView.findViewById(R.id.secretchatlist_fragment_notfound);

            audioIconSize = DisplayUtil.dip2px(getActivity(), 15);

            listView.setAdapter(dialogAdapter);
            // While the list has no rows, the empty-state text is shown in its place.
            listView.setEmptyView(notFoundTextView);

            DBSecretDialog dbSecretDialog = new DBSecretDialog(Setting.getDB(getActivity()));
            // Removes expired dialogs from the local table each time the view is created, before
            // the first load.
            dbSecretDialog.deleteExpire();

            return rootView;
        }

        /**
         * Draws one row per dialog: the other party's name and avatar, a preview of the latest
         * message, the loss-of-contact time and an unread badge. The view fields only hold the row
         * being built.
         */
        class DialogAdapter extends BaseAdapter {
            final ChatFragment fragment = ChatFragment.this;

            private ImageView thumbImageView = null;
            private TextView nameTextView = null;
            private TextView tipNameTextView = null;
            private TextView numsTextView = null;
            private TextView descriptionTextView = null;
            private TextView timeTextView = null;
            private LinearLayout linearLayout = null;

            @Override
            public int getCount() {
                return secretDialogs.size();
            }

            @Override
            public Object getItem(int position) {
                return secretDialogs.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.layout_secretdialoglist, parent, false);
                }

                thumbImageView = (ImageView) convertView.findViewById(R.id.secretdialoglist_layout_thumb);
                numsTextView = (TextView) convertView.findViewById(R.id.secretdialoglist_layout_newnums);
                nameTextView = (TextView) convertView.findViewById(R.id.secretdialoglist_layout_name);
                tipNameTextView = (TextView) convertView.findViewById(R.id.secretdialoglist_layout_tipname);
                timeTextView = (TextView) convertView.findViewById(R.id.secretdialoglist_layout_time);
                descriptionTextView = (TextView) convertView.findViewById(R.id.secretdialoglist_layout_description);
                linearLayout = (LinearLayout) convertView.findViewById(R.id.secretdialoglist_layout_outline);

                String tipName = "";
                String name = "";
                String thumb = "";

                // The name and avatar always describe the other party. With visible 1 they come
                // from that party's profile, and the dialog's username becomes the small tip line.
                // Otherwise the code checks whether the current user started the dialog and takes
                // either the chat-side or the user-side name and blurred avatar from the dialog.
                if (secretDialogs.get(position).visible == 1) {
                    tipName = secretDialogs.get(position).username;
                    name = secretUsers.get(position).name;
                    thumb = secretUsers.get(position).avatarpath;
                } else if (secretDialogs.get(position).userprimid == Setting.userAccount.hid) {

                    name = secretDialogs.get(position).chatusername;
                    thumb = secretDialogs.get(position).chatbluravatar;
                } else {
                    name = secretDialogs.get(position).username;
                    thumb = secretDialogs.get(position).userbluravatar;
                }

                // With no avatar, a gender-based bundled drawable is used: one pair of URIs when
                // visible is 1 and another pair otherwise, where gender 1 takes the first of each
                // pair.
                if (thumb.equals("")) {
                    if (secretDialogs.get(position).visible == 1) {
                        thumb = secretUsers.get(position).gender == 1 ? "drawable://2130837649" : "drawable://2130837650";
                    } else {
                        thumb = secretUsers.get(position).gender == 1 ? "drawable://2130837602" : "drawable://2130837603";
                    }
                }

                tipNameTextView.setText(tipName);
                nameTextView.setText(name);
                Setting.imageLoader.displayImage(thumb, thumbImageView, Setting.displayImageOptions);

                // Preview of the latest message. Type 3 is audio stored as JSON and parsed with
                // Gson into BXAudio; type 4 shows the word for picture; any other type shows its
                // text with emotion images. A null entry or an empty id clears the line, which
                // matters because rows are recycled.
                if (imMessages.get(position) != null && !imMessages.get(position).id.equals("")) {

                    if (imMessages.get(position).messagetype == 3) {
                        Gson gson = new Gson();
                        BXAudio bxAudio = gson.fromJson(imMessages.get(position).content, BXAudio.class);
                        // An empty audio path clears the description, so a reused row shows no earlier preview.
                        if (!bxAudio.path.equals("")) {
                            // Formats the audio entry from its play time and read flag, with icons
                            // of audioIconSize pixels.
                            descriptionTextView.setText(ChatAudio.formatAudioContent(1, getActivity(), 0, imMessages.get(position).read, bxAudio.playtime, audioIconSize));
                        } else {
                            descriptionTextView.setText("");
                        }
                    } else if (imMessages.get(position).messagetype == 4) {
                        descriptionTextView.setText("图片");
                    } else {
                        // Text content is shown with emotion keys replaced by images at the
                        // configured emotion size.
                        descriptionTextView.setText(ChatEmotion.formatWithEmotion(imMessages.get(position).content, Setting.getEmotions(), getActivity(), Setting.getEmotionSize(getActivity())));
                    }
                } else {
                    descriptionTextView.setText("");
                }
                // Loss-of-contact time: lastactivetime plus 24 * 60 * 60 * 1000 ms (one day),
                // formatted with Setting.getTimeLack(), shortened, and followed by the word for
                // lost contact. For example, a dialog last active at 09:30 shows the next day at
                // 09:30.
                timeTextView.setText(Functions.getShortDay(
                        Functions.getDateTimeString(Functions.getTimeByString(secretDialogs.get(position).lastactivetime) + 24 * 60 * 60 * 1000, Setting.getTimeLack())) + "失联");

                // Unread badge: shown with the count when new is above 0, hidden otherwise, so a
                // recycled row loses an old badge.
                if (Integer.parseInt(newTips.get(position).get("new").toString()) > 0) {
                    numsTextView.setText(newTips.get(position).get("new").toString());
                    numsTextView.setVisibility(View.VISIBLE);
                } else
                    numsTextView.setVisibility(View.GONE);
                // Opens the secret chat with the other party ("id") about the dialog's secret
                // ("sdid").
                linearLayout.setOnClickListener(new DialogItemClickListener(this, position));

                return convertView;
            }
        }

        /**
         * handler
         */

        private void loadList(int begin, int offset) {
            if (begin <= 0) {
                secretDialogs = new ArrayList<SecretDialog>();
                secretUsers = new ArrayList<SecretUserInfo>();
                imMessages = new ArrayList<IMMessage>();
                newTips = new ArrayList<Map<String, Integer>>();
            }

            DBSecretDialog dbSecretDialog = new DBSecretDialog(Setting.getDB(getActivity()));
            // Reads the current user's dialogs, with 1 as the second argument, starting at begin
            // and limited by offset.
            List<SecretDialog> secretDialogList = dbSecretDialog.getListByUserPrimid(Setting.userAccount.hid, 1, begin, offset);

            // With no rows, all four lists stay empty and the empty view shows.
            if (!secretDialogList.isEmpty()) {
                secretDialogs.addAll(secretDialogList);

                DBSecretUserInfo dbSecretUserInfo = new DBSecretUserInfo(Setting.getDB(getActivity()));
                DBIMMessage dbIMMessage = new DBIMMessage(Setting.getDB(getActivity()));

                // Walks secretDialogs, which with begin 0 holds exactly the rows just read, so
                // each dialog gets one entry in each list.
                for (SecretDialog dialog : secretDialogs) {
                    // The other party is chatuserprimid when the current user started the dialog,
                    // and userprimid otherwise.
                    if (dialog.userprimid == Setting.userAccount.hid) {
                        secretUsers.add(dbSecretUserInfo.getInfoArrByUserPrimid(dialog.chatuserprimid));
                    } else
                        secretUsers.add(dbSecretUserInfo.getInfoArrByUserPrimid(dialog.userprimid));

                    // Takes the first message returned for this dialog. An empty result or a null
                    // first row adds null, which keeps the lists aligned and makes the adapter
                    // clear the preview.
                    List<IMMessage> imMessageList = dbIMMessage.getListBySecretDialog(dialog.primid, -11, -11, 0, 1);

                    if (!imMessageList.isEmpty() && imMessageList.get(0) != null)
                        imMessages.add(imMessageList.get(0));
                    else
                        imMessages.add(null);

                    Map<String, Integer> map = new HashMap<String, Integer>();
                    // The unread count for this dialog, stored under new.
                    map.put("new", dbIMMessage.getNumsBySecretDialog(dialog.primid, -11, 1));

                    newTips.add(map);
                }
            }
        }

        /**
         * Reload for page 1: it shows the local dialogs at once, then starts a dialog sync whose
         * result comes back through loadListHandler.
         */
        static class InitHandler extends Handler {

            private WeakReference<ChatFragment> chatFragment = null;

            ChatFragment theChatFragment = null;

            public InitHandler(ChatFragment chatFragment) {
                this.chatFragment = new WeakReference<ChatFragment>(chatFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                theChatFragment = chatFragment.get();
                // Skips when the fragment is gone, not attached, or its activity is finishing.
                if (theChatFragment != null && theChatFragment.getActivity() != null && !theChatFragment.getActivity().isFinishing()) {
                    // Local rows are shown first, and then the sync runs.
                    theChatFragment.loadList(0, theChatFragment.offset);
                    theChatFragment.dialogAdapter.notifyDataSetChanged();

                    SyncSecret syncSecret = new SyncSecret();
                    // The callback runs on the sync thread and has loadListHandler reload the list.
                    syncSecret.setOnSyncDialogCallBack(new InitSyncCallback(this));
                    // The sync reads from position 0 for offset rows, with two empty strings, in
                    // the fragment's activity.
                    syncSecret.syncDialog(theChatFragment.getActivity(), "", "", 0, theChatFragment.offset);
                }
            }
        }

        /**
         * what 1 means the sync stored new rows, and obj holds their count. The list reloads
         * offset plus that many rows, so the new ones do not push existing ones out; for example,
         * offset 100 and 5 new rows load 105. what -100 toasts a network error, and other codes
         * are ignored.
         */
        static class LoadListHandler extends Handler {

            private WeakReference<ChatFragment> chatFragment = null;

            private ChatFragment theChatFragment = null;

            public LoadListHandler(ChatFragment chatFragment) {
                this.chatFragment = new WeakReference<ChatFragment>(chatFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                theChatFragment = chatFragment.get();
                if (theChatFragment != null && theChatFragment.getActivity() != null && !theChatFragment.getActivity().isFinishing()) {
                    if (msg.what == 1) { //有新数据
                        theChatFragment.loadList(0, theChatFragment.offset + Integer.parseInt(msg.obj.toString()));
                        theChatFragment.dialogAdapter.notifyDataSetChanged();
                    } else if (msg.what == -100) {
                        Toast.makeText(theChatFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }//loadListHandler
    }

    /**
     * placeFragment
     */
    public static class PlaceFragment extends Fragment {

        private ExpandableListView expandableListView = null;
        private TextView notFoundTextView = null;

        /**
         * Comment input bar, package-visible so onKeyDown can close it.
         */
        LinearLayout commentLinearLayout = null;
        private ImageView moreImageView = null;
        EditText contentEditText = null;
        private ImageView sendImageView = null;

        /**
         * Emoji grid for the comment box, package-visible so onKeyDown can close it first.
         */
        GridView emotionGridView = null;

        private SecretDescriptionAdapter secretDescriptionAdapter = new SecretDescriptionAdapter();

        /**
         * Row data: entry i of each list below belongs to secretDescriptions.get(i).
         * loadSecretDescription always reassigns and fills them together.
         */
        List<SecretDescription> secretDescriptions = new ArrayList<SecretDescription>();
        List<List<SecretPhoto>> secretPhotos = new ArrayList<List<SecretPhoto>>();
        List<SecretUserInfo> secretUserInfos = new ArrayList<SecretUserInfo>();
        List<SecretDescriptionUser> secretDescriptionUsers = new ArrayList<SecretDescriptionUser>();
        List<SecretDescriptionUser> mySecretDescriptionUsers = new ArrayList<SecretDescriptionUser>();
        /**
         * Per-row maps, all values stored as strings and parsed back by the adapter: likenums and
         * islike, and exposurenums and isexposure.
         */
        List<Map<String, String>> secretLikes = new ArrayList<Map<String, String>>();
        List<Map<String, String>> secretExposures = new ArrayList<Map<String, String>>();
        private List<List<Map<String, String>>> secretDescriptionComments = new ArrayList<List<Map<String, String>>>();

        LoadHandler loadHandler = new LoadHandler(this);
        LikeHandler likeHandler = new LikeHandler(this);
        ExposureHandler exposureHandler = new ExposureHandler(this);
        DeleteHandler deleteHandler = new DeleteHandler(this);
        CommentHandler commentHandler = new CommentHandler(this);

        /**
         * The activity posts here whenever scope, location or radius changes, and InitHandler
         * posts on every refresh. It reloads the rows and starts the create-time sync.
         */
        private InitSecretDescriptionHandler initSecretDescriptionHandler = new InitSecretDescriptionHandler(this);

        DeleteCommentHandler deleteCommentHandler = new DeleteCommentHandler(this);

        /**
         * The init handler sets isLoading to true and isSyncAll to false before it starts its
         * sync.
         */
        boolean isLoading = false;
        boolean isSyncAll = false;
        /**
         * Comment target. atUserPrimid 0 means a comment on the secret rather than a reply; pos is
         * the row of the secret and is -1 before any comment has been started.
         */
        int atUserPrimid = 0;
        int pos = -1;

        /**
         * Rows read per load. LoadHandler reloads offset plus the number of synced rows.
         */
        int offset = 100;

        /**
         * Photo grid sizes in pixels, derived from the screen width in onCreateView.
         */
        private int imgFrameWidth = 0;
        private int imgHalfWidth = 0;
        private int imgSmallFrameWidth = 0;
        private int imgMidFrameWidth = 0;

        /**
         * Rebuilds the row lists from local storage. Scope 1 reads from JSDBPlaceSecret by
         * location primid and radius, scope 2 reads the secrets the user took part in, and any
         * other scope reads the full list. For every secret it appends, in the same order, the
         * poster's and the user's per-secret records, the photos, the poster's profile, the like
         * and exposure data, and the comments.
         */
        private void loadSecretDescription(int begin, int offset) {

            // Every caller here passes begin 0, so all eight lists start empty and stay the same
            // length as secretDescriptions.
            if (begin <= 0) {
                secretDescriptionUsers = new ArrayList<SecretDescriptionUser>();
                secretDescriptions = new ArrayList<SecretDescription>();
                secretPhotos = new ArrayList<List<SecretPhoto>>();
                secretUserInfos = new ArrayList<SecretUserInfo>();
                mySecretDescriptionUsers = new ArrayList<SecretDescriptionUser>();
                secretDescriptionComments = new ArrayList<List<Map<String, String>>>();
                secretLikes = new ArrayList<Map<String, String>>();
                secretExposures = new ArrayList<Map<String, String>>();
            }

            List<SecretDescription> secretDescriptionList = new ArrayList<SecretDescription>();

            if (scope == 1) { //指定位置

                JSDBPlaceSecret jsDBPlaceSecret = new JSDBPlaceSecret(Setting.getJSDB());
                // Scope 1 uses the separate store from Setting.getJSDB, filtered by the static
                // location's primid and radius.
                secretDescriptionList = jsDBPlaceSecret.getListByLocation(Setting.userAccount.hid, location.primid, location.radius, begin, offset, 1);
            } else if (scope == 2) { //参与私语
                DBSecretDescription dbSecretDescription = new DBSecretDescription(Setting.getDB(getActivity()));
                secretDescriptionList = dbSecretDescription.getListByUserPrimid(Setting.userAccount.hid, begin, offset, 1);
            } else { //全部私语
                DBSecretDescription dbSecretDescription = new DBSecretDescription(Setting.getDB(getActivity()));
                secretDescriptionList = dbSecretDescription.getListByMUserPrimid(Setting.userAccount.hid, begin, offset, 1);
            }

            // With no rows, all lists stay empty and the not-found text shows.
            if (!secretDescriptionList.isEmpty()) {
                secretDescriptions.addAll(secretDescriptionList);

                DBSecretDescriptionUser dbSecretDescriptionUser = new DBSecretDescriptionUser(Setting.getDB(getActivity()));
                DBSecretPhoto dbSecretPhoto = new DBSecretPhoto(Setting.getDB(getActivity()));
                DBSecretUserInfo dbSecretUserInfo = new DBSecretUserInfo(Setting.getDB(getActivity()));
                DBSecretDescriptionComment dbSecretDescriptionComment = new DBSecretDescriptionComment(Setting.getDB(getActivity()));
                DBUserAccount dbUserAccount = new DBUserAccount(Setting.getDB(getActivity()));
                Map<String, String> map;

                for (SecretDescription secretDescription : secretDescriptionList) {

                    // The poster's record for this secret holds the alias the adapter shows when
                    // invisible is not 1.
                    secretDescriptionUsers.add(dbSecretDescriptionUser.getInfoArrBySecretPrimidAndUserPrimid(secretDescription.userprimid, secretDescription.primid));
                    // The current user's own record for this secret, kept at the same index.
                    mySecretDescriptionUsers.add(dbSecretDescriptionUser.getInfoArrBySecretPrimidAndUserPrimid(Setting.userAccount.hid, secretDescription.primid));
                    // Photos are read from 0 up to the secret's photonums.
                    secretPhotos.add(dbSecretPhoto.getListBySecretPrimid(secretDescription.primid, 0, secretDescription.photonums));
                    secretUserInfos.add(dbSecretUserInfo.getInfoArrByUserPrimid(secretDescription.userprimid));

                    map = new HashMap<String, String>();
                    // Like count and the user's own like flag, stored as strings; the adapter
                    // compares islike with "1".
                    map.put("likenums", String.valueOf(dbSecretDescriptionUser.getLikeNumsBySecretPrimid(secretDescription.primid)));
                    map.put("islike", String.valueOf(dbSecretDescriptionUser.isLike(Setting.userAccount.hid, secretDescription.primid)));
                    secretLikes.add(map);

                    map = new HashMap<String, String>();
                    // Exposure count and the user's own exposure flag, stored the same way.
                    map.put("exposurenums", String.valueOf(dbSecretDescriptionUser.getExposureNumsBySecretPrimid(secretDescription.primid)));
                    map.put("isexposure", String.valueOf(dbSecretDescriptionUser.isExposure(Setting.userAccount.hid, secretDescription.primid)));
                    secretExposures.add(map);

                    List<SecretDescriptionComment> secretDescriptionCommentList = new ArrayList<SecretDescriptionComment>();
                    List<Map<String, String>> comments = new ArrayList<Map<String, String>>();
                    // Comments are read with the arguments 0, 10 and 1. Each becomes a map of
                    // primid, userprimid, username and content so CommentAdapter can show it.
                    secretDescriptionCommentList = dbSecretDescriptionComment.getListBySecretPrimid(secretDescription.primid, 0, 10, 1);

                    if (!secretDescriptionCommentList.isEmpty()) {
                        for (SecretDescriptionComment comment : secretDescriptionCommentList) {
                            Map<String, String> mapComment = new HashMap<String, String>();
                            mapComment.put("primid", String.valueOf(comment.primid));
                            mapComment.put("userprimid", String.valueOf(comment.userprimid));

                            // invisible 1 is the case where the adapter shows real profile names,
                            // so commenters show their account username too. Otherwise each
                            // commenter shows the alias recorded for this secret.
                            if (secretDescription.invisible == 1) {
                                UserAccount userAccount = dbUserAccount.getInfoArrByPrimid(comment.userprimid);
                                mapComment.put("username", userAccount.username);
                            } else {
                                SecretDescriptionUser secretDescriptionUser = dbSecretDescriptionUser.getInfoArrBySecretPrimidAndUserPrimid(comment.userprimid, secretDescription.primid);
                                mapComment.put("username", secretDescriptionUser.name);
                            }

                            mapComment.put("content", comment.content);

                            comments.add(mapComment);
                        }
                    }

                    // An empty list is added even for a secret with no comments, so the indexes
                    // stay aligned.
                    secretDescriptionComments.add(comments);
                }
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_secret_place, container, false);

            expandableListView = (ExpandableListView) rootView.findViewById(R.id.secretplace_fragment_list);
            notFoundTextView = (TextView) rootView.findViewById(R.id.secretplace_fragment_notfound);

            commentLinearLayout = (LinearLayout) rootView.findViewById(R.id.secretplace_fragment_comment_outline);
            moreImageView = (ImageView) rootView.findViewById(R.id.secretplace_fragment_more);
            contentEditText = (EditText) rootView.findViewById(R.id.secretplace_fragment_content);
            sendImageView = (ImageView) rootView.findViewById(R.id.secretplace_fragment_send);

            emotionGridView = (GridView) rootView.findViewById(R.id.secretplace_fragment_emotion_list);

            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

            // imgFrameWidth is the screen width less 70dp. Three small tiles fit with two 4px
            // gaps; mid tiles take two thirds and half tiles half of the width less one gap. For
            // example, 1080px wide with 70dp = 210px gives 870, so small = (870-8)/3 = 287, mid =
            // 866*2/3 = 577 and half = 866/2 = 433.
            imgFrameWidth = dm.widthPixels - DisplayUtil.dip2px(getActivity(), 70);
            imgSmallFrameWidth = (imgFrameWidth - 8) / 3;
            imgMidFrameWidth = (imgFrameWidth - 4) * 2 / 3;
            imgHalfWidth = (imgFrameWidth - 4) / 2;

            expandableListView.setAdapter(secretDescriptionAdapter);
            expandableListView.setEmptyView(notFoundTextView);
            // No group arrow, since rows never expand.
            expandableListView.setGroupIndicator(null);
            // Returning true consumes group clicks, so rows never expand or collapse. A tap on a
            // row opens the poster's profile (invisible == 1), the detail of an own secret, or a
            // secret chat with the poster.
            expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                @Override
                public boolean onGroupClick(ExpandableListView simpleExpandableListView, View view, final int position, final long id) {
                    new SecretPlacePostClickListener(secretDescriptionAdapter, position).onClick(view);
                    return true;
                }
            });

            // The comment box's emoji grid gets its own adapter.
            emotionGridView.setAdapter(new EmotionAdapter());

            // At rest: clears the update dots on screen; near the end it loads the next page and
            // syncs older secrets (by create time, then by update time).
            expandableListView.setOnScrollListener(new PlaceScrollListener(this));

            // The more button in the comment bar shows or hides the emoji grid.
            moreImageView.setOnClickListener(new PlaceEmotionToggleListener(this));
            // Sends the comment (or the reply to atUserPrimid) on the secret at pos; the result
            // goes to commentHandler.
            sendImageView.setOnClickListener(new CommentSendClickListener(this));
            return rootView;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Any result from an activity started from this fragment reloads the rows it already
            // had, keeping the list length.
            loadSecretDescription(0, secretDescriptions.size());
            secretDescriptionAdapter.notifyDataSetChanged();
            super.onActivityResult(requestCode, resultCode, data);
        }

        /**
         * secretDescriptionAdapter
         */
        class SecretDescriptionAdapter extends BaseExpandableListAdapter {
            final PlaceFragment fragment = PlaceFragment.this;
            private TextView timeTextView = null;
            private TextView contentTextView = null;
            private LinearLayout photoLinearLayout = null;

            private ImageView thumbImageView = null;
            private TextView nameTextView = null;
            private TextView locationTextView = null;
            private TextView moreTextView = null;

            private LinearLayout comLinearLayout = null;
            private TextView likesTextView = null;
            private ListView commentsListView = null;
            private ImageView notifyImageView = null;

            @Override
            public Object getChild(int groupPosition, int childPosition) {
                return secretDescriptions.get(groupPosition);
            }

            @Override
            public long getChildId(int groupPosition, int childPosition) {
                return 0;
            }

            @Override
            public int getChildrenCount(int groupPosition) {
                return 0;
            }

            @Override
            public Object getGroup(int groupPosition) {
                return secretDescriptions.get(groupPosition);
            }

            @Override
            public int getGroupCount() {
                return secretDescriptions.size();
            }

            @Override
            public long getGroupId(int groupPosition) {
                return groupPosition;
            }

            @Override
            public boolean hasStableIds() {
                // Ids are plain positions, which change when rows are reloaded, so they are
                // reported as not stable.
                return false;
            }

            @Override
            public View getChildView(int groupPosition, final int childPosition,
                                     boolean isLastChild, View convertView, ViewGroup parent) {
                return null;
            }

            @Override
            public boolean isChildSelectable(int groupPosition, int childPosition) {
                return false;
            }

            @Override
            public View getGroupView(final int position, boolean isExpanded, View convertView, final ViewGroup parent) {
                if (convertView == null)
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.layout_secretdescription, parent, false);

                notifyImageView = (ImageView) convertView.findViewById(R.id.secretdescription_layout_notification);

                thumbImageView = (ImageView) convertView.findViewById(R.id.secretdescription_layout_avatar);
                timeTextView = (TextView) convertView.findViewById(R.id.secretdescription_layout_time);
                contentTextView = (TextView) convertView.findViewById(R.id.secretdescription_layout_content);
                photoLinearLayout = (LinearLayout) convertView.findViewById(R.id.secretdescription_layout_photo_outline);
                nameTextView = (TextView) convertView.findViewById(R.id.secretdescription_layout_name);
                locationTextView = (TextView) convertView.findViewById(R.id.secretdescription_layout_location);
                moreTextView = (TextView) convertView.findViewById(R.id.secretdescription_layout_more);
                comLinearLayout = (LinearLayout) convertView.findViewById(R.id.secretdescription_layout_commentoutline);
                likesTextView = (TextView) convertView.findViewById(R.id.secretdescription_layout_likes);
                commentsListView = (ListView) convertView.findViewById(R.id.secretdescription_layout_comments);

                // The dot marks a secret whose updatestatus is above 0.
                // InitSecretDescriptionHandler writes -1 to the table for the rows on screen, and
                // the dot disappears on the next reload.
                if (secretDescriptions.get(position).updatestatus > 0) {
                    notifyImageView.setVisibility(View.VISIBLE);
                } else {
                    notifyImageView.setVisibility(View.GONE);
                }

                // The place line is city plus district with no separator.
                locationTextView.setText(secretDescriptions.get(position).cityname + secretDescriptions.get(position).districtname);
                timeTextView.setText(Functions.getShortDay(secretDescriptions.get(position).createtime));
                // Secret text with emotion keys drawn as images.
                contentTextView.setText(ChatEmotion.formatWithEmotion(secretDescriptions.get(position).content, Setting.getEmotions(), getActivity(), Setting.getEmotionSize(getActivity())));
                // invisible 1 shows the poster's profile name and avatarpath. Otherwise the row
                // shows the per-secret alias and the blurred or gender-default avatar from
                // getSecretUserAvatar.
                if (secretDescriptions.get(position).invisible == 1) {
                    nameTextView.setText(secretUserInfos.get(position).name);
                    Setting.imageLoader.displayImage(secretUserInfos.get(position).avatarpath, thumbImageView, Setting.displayImageOptions);
                } else {
                    nameTextView.setText(secretDescriptionUsers.get(position).name);
                    Setting.imageLoader.displayImage(getSecretUserAvatar(secretUserInfos.get(position)), thumbImageView, Setting.displayImageOptions);
                }

                // Both the avatar and the name open the poster's profile.
                thumbImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), SecretUserInfoActivity.class);

                        // The profile is read back from DBSecretUserInfo by the user's id.
                        intent.putExtra("id", secretUserInfos.get(position).userprimid);

                        startActivity(intent);
                    }
                });

                nameTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), SecretUserInfoActivity.class);

                        // The profile is read back from DBSecretUserInfo by the user's id.
                        intent.putExtra("id", secretUserInfos.get(position).userprimid);

                        startActivity(intent);
                    }
                });

                // The more link opens a small action dialog for this row, with like, exposure,
                // comment and delete. Each action's view carries position as its tag and reads it
                // back as realPosition.
                moreTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final Dialog dialog = new Dialog(getActivity());
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_secretdescription, null);
                        dialog.setContentView(dialogView);

                        LinearLayout likeLinearLayout = (LinearLayout) dialogView.findViewById(R.id.secretdescription_dialog_likeoutline);
                        TextView likeTextView = (TextView) dialogView.findViewById(R.id.secretdescription_dialog_like);
                        LinearLayout exposureLinearLayout = (LinearLayout) dialogView.findViewById(R.id.secretdescription_dialog_exposureoutline);
                        TextView exposureTextView = (TextView) dialogView.findViewById(R.id.secretdescription_dialog_exposure);
                        LinearLayout commentOutlineLinearLayout = (LinearLayout) dialogView.findViewById(R.id.secretdescription_dialog_commentoutline);
                        TextView deleteTextView = (TextView) dialogView.findViewById(R.id.secretdescription_dialog_delete);

                        likeLinearLayout.setTag(position);
                        // The label shows cancel when the user already liked the secret, and like
                        // otherwise.
                        if (secretLikes.get(position).get("islike").equals("1")) {
                            likeTextView.setText("取消");
                        } else {
                            likeTextView.setText("赞");
                        }
                        likeLinearLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();

                                int realPosition = Integer.parseInt(view.getTag().toString());

                                boolean isDeny = false;
                                // Cooldown: when a SECRET_LIKE sync record exists for this secret
                                // and Functions.isCanTap on its endtime with a window of 60*60*24
                                // returns false, the tap is refused with code -2, which
                                // LikeHandler shows as the 24-hour message. Without a record, the
                                // like always proceeds.
                                DBMobileSyncInfo dbMobileSyncInfo = new DBMobileSyncInfo(Setting.getDB(getActivity()));
                                if (dbMobileSyncInfo.isExistByInfoValue(Setting.userAccount.hid, "SECRET_LIKE", String.valueOf(secretDescriptions.get(realPosition).primid))) {
                                    MobileSyncInfo mobileSyncInfo = dbMobileSyncInfo.getInfoByNameWithVal(Setting.userAccount.hid, "SECRET_LIKE", String.valueOf(secretDescriptions.get(realPosition).primid));
                                    isDeny = !Functions.isCanTap(Functions.getTimeByString(mobileSyncInfo.endtime), 60 * 60 * 24);
                                }

                                // The bar shows before the worker thread starts; LikeHandler hides
                                // it in every case.
                                if (!isDeny) {
                                    // Toggles the like through SecretPage.like; the status and the
                                    // new state (1 liked) go to likeHandler.
                                    progressBar.setVisibility(View.VISIBLE);
                                    new Thread(new SecretPlaceLikeRunnable(SecretDescriptionAdapter.this, realPosition)).start();
                                } else {
                                    Message msg = new Message();
                                    msg.what = -2;
                                    msg.obj = "赞失败";
                                    // The refusal also goes through the handler, so it is shown
                                    // the same way as results from the thread.
                                    likeHandler.obtainMessage(msg.what, msg.obj).sendToTarget();
                                }
                            }
                        });

                        exposureLinearLayout.setTag(position);
                        // The label shows hide when the user already exposed the secret, and
                        // expose otherwise.
                        if (secretExposures.get(position).get("isexposure").equals("1")) {
                            exposureTextView.setText("隐身");
                        } else {
                            exposureTextView.setText("曝光");
                        }
                        exposureLinearLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();

                                int realPosition = Integer.parseInt(view.getTag().toString());
                                boolean isDeny = false;
                                DBMobileSyncInfo dbMobileSyncInfo = new DBMobileSyncInfo(Setting.getDB(getActivity()));
                                // The same cooldown test, using the SECRET_EXPOSURE record for
                                // this secret.
                                if (dbMobileSyncInfo.isExistByInfoValue(Setting.userAccount.hid, "SECRET_EXPOSURE", String.valueOf(secretDescriptions.get(realPosition).primid))) {
                                    MobileSyncInfo mobileSyncInfo = dbMobileSyncInfo.getInfoByNameWithVal(Setting.userAccount.hid, "SECRET_EXPOSURE", String.valueOf(secretDescriptions.get(realPosition).primid));
                                    isDeny = !Functions.isCanTap(Functions.getTimeByString(mobileSyncInfo.endtime), 60 * 60 * 24);
                                }

                                if (!isDeny) {
                                    // Toggles the exposure through SecretPage.exposure; the status
                                    // and the new state (1 exposed) go to exposureHandler.
                                    progressBar.setVisibility(View.VISIBLE);
                                    new Thread(new SecretPlaceExposureRunnable(SecretDescriptionAdapter.this, realPosition)).start();
                                } else {
                                    Message msg = new Message();
                                    msg.what = -2;
                                    msg.obj = "曝光失败";
                                    exposureHandler.obtainMessage(msg.what, msg.obj).sendToTarget();
                                }
                            }
                        });

                        commentOutlineLinearLayout.setTag(position);
                        commentOutlineLinearLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();

                                // Targets the secret at this row with a plain comment
                                // (atUserPrimid 0) and resets the hint to the comment prompt.
                                pos = Integer.parseInt(view.getTag().toString());
                                atUserPrimid = 0;
                                contentEditText.setHint("评论内容");
                                // The bar opens and takes focus with the keyboard only while the
                                // emoji grid is hidden; otherwise the tap only sets pos and the
                                // hint.
                                if (emotionGridView.getVisibility() != View.VISIBLE) {
                                    emotionGridView.setVisibility(View.GONE);
                                    commentLinearLayout.setVisibility(View.VISIBLE);
                                    contentEditText.requestFocus();
                                    inputMethodManager.showSoftInput(contentEditText, 0);
                                }
                            }
                        });

                        deleteTextView.setTag(position);
                        deleteTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();

                                int realPosition = Integer.parseInt(view.getTag().toString());

                                boolean isDeny = false;
                                DBMobileSyncInfo dbMobileSyncInfo = new DBMobileSyncInfo(Setting.getDB(getActivity()));
                                // The same cooldown test, using the SECRET_DELETE record. An
                                // allowed delete goes through SyncSecret, whose callback forwards
                                // the status and the secret's primid to deleteHandler.
                                if (dbMobileSyncInfo.isExistByInfoValue(Setting.userAccount.hid, "SECRET_DELETE", String.valueOf(secretDescriptions.get(realPosition).primid))) {
                                    MobileSyncInfo mobileSyncInfo = dbMobileSyncInfo.getInfoByNameWithVal(Setting.userAccount.hid, "SECRET_DELETE", String.valueOf(secretDescriptions.get(realPosition).primid));
                                    isDeny = !Functions.isCanTap(Functions.getTimeByString(mobileSyncInfo.endtime), 60 * 60 * 24);
                                }

                                if (!isDeny) {
                                    SyncSecret syncSecret = new SyncSecret();
                                    syncSecret.setOnSyncSecretDeleteCallBack(new SyncSecret.SyncSecretDeleteCallBack() {
                                        @Override
                                        public void onSyncSecretDeleteCallBack(int status, int secretPrimid) {
                                            Message msg2 = new Message();
                                            msg2.what = status;
                                            msg2.obj = secretPrimid;
                                            deleteHandler.obtainMessage(msg2.what, msg2.obj).sendToTarget();
                                        }
                                    });

                                    // The delete starts without showing the progress bar;
                                    // deleteHandler still hides it when it reports.
                                    syncSecret.syncSecretDelete(secretDescriptions.get(realPosition).primid, getActivity());
                                } else {
                                    Message msg = new Message();
                                    msg.what = -2;
                                    msg.obj = "删除失败";
                                    deleteHandler.obtainMessage(msg.what, msg.obj).sendToTarget();
                                }
                            }
                        });

                        // Touching outside the dialog closes it without taking any action.
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                    }
                });

                // Clears the photo grid left by a recycled row before this row's grid is added.
                photoLinearLayout.removeAllViews();

                // There is a layout per photo count from 1 to 8 and one for 9 or more. Each tile
                // is sized from the widths set in onCreateView with 4px margins (setMargins takes
                // pixels), and a tap opens the viewer at that tile's index.
                if (!secretPhotos.get(position).isEmpty()) {
                    int photoNums = secretPhotos.get(position).size();

                    if (photoNums == 1) {
                        // One photo: full frame width and mid-width tall; for example, 870 x 577
                        // with the sizes above.
                        View photoView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_attachment_photo1, null);
                        ImageView imageView1 = (ImageView) photoView.findViewById(R.id.attachment_layout_photo1);

                        Setting.imageLoader.displayImage(secretPhotos.get(position).get(0).encodepath, imageView1, Setting.displayImageOptionsWithoutDefault);

                        imageView1.getLayoutParams().height = imgMidFrameWidth;
                        imageView1.getLayoutParams().width = imgFrameWidth;

                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imgFrameWidth, imgMidFrameWidth);
                        imageView1.setLayoutParams(layoutParams);

                        photoLinearLayout.addView(photoView);

                        imageView1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                viewPhoto(secretPhotos.get(position), secretDescriptions.get(position).content, 0);
                            }
                        });
                    } else if (photoNums == 2) {
                        // Two photos: the first is a full-width square, the second a small square
                        // with a 4px margin on the left and top.
                        View photoView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_attachment_photo2, null);
                        ImageView imageView1 = (ImageView) photoView.findViewById(R.id.attachment_layout_photo1);
                        ImageView imageView2 = (ImageView) photoView.findViewById(R.id.attachment_layout_photo2);

                        Setting.imageLoader.displayImage(secretPhotos.get(position).get(0).encodepath, imageView1, Setting.displayImageOptionsWithoutDefault);
                        Setting.imageLoader.displayImage(secretPhotos.get(position).get(1).encodepath, imageView2, Setting.displayImageOptionsWithoutDefault);

                        imageView1.getLayoutParams().height = imgFrameWidth;
                        imageView1.getLayoutParams().width = imgFrameWidth;

                        RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(imgFrameWidth, imgFrameWidth);
                        imageView1.setLayoutParams(rLayoutParams);

                        imageView2.getLayoutParams().height = imgSmallFrameWidth;
                        imageView2.getLayoutParams().width = imgSmallFrameWidth;

                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
                        layoutParams.setMargins(4, 4, 0, 0);
                        imageView2.setLayoutParams(layoutParams);

                        photoLinearLayout.addView(photoView);

                        imageView1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                viewPhoto(secretPhotos.get(position), secretDescriptions.get(position).content, 0);
                            }
                        });
                        imageView2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                viewPhoto(secretPhotos.get(position), secretDescriptions.get(position).content, 1);
                            }
                        });
                    } else if (photoNums == 3) {
                        // Three photos: the first is mid wide and full tall, the other two small
                        // wide and half tall. For example, a 577 x 870 tile sits beside two 287 x
                        // 433 tiles, and 433 + 4 + 433 = 870.
                        View photoView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_attachment_photo3, null);
                        ImageView imageView1 = (ImageView) photoView.findViewById(R.id.attachment_layout_photo1);
                        ImageView imageView2 = (ImageView) photoView.findViewById(R.id.attachment_layout_photo2);
                        ImageView imageView3 = (ImageView) photoView.findViewById(R.id.attachment_layout_photo3);

                        Setting.imageLoader.displayImage(secretPhotos.get(position).get(0).encodepath, imageView1, Setting.displayImageOptionsWithoutDefault);
                        Setting.imageLoader.displayImage(secretPhotos.get(position).get(1).encodepath, imageView2, Setting.displayImageOptionsWithoutDefault);
                        Setting.imageLoader.displayImage(secretPhotos.get(position).get(2).encodepath, imageView3, Setting.displayImageOptionsWithoutDefault);

                        imageView1.getLayoutParams().height = imgFrameWidth;
                        imageView1.getLayoutParams().width = imgMidFrameWidth;

                        RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(imgMidFrameWidth, imgFrameWidth);
                        imageView1.setLayoutParams(rLayoutParams);

                        imageView2.getLayoutParams().height = imgHalfWidth;
                        imageView2.getLayoutParams().width = imgSmallFrameWidth;

                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgHalfWidth);
                        layoutParams.setMargins(4, 0, 0, 0);
                        imageView2.setLayoutParams(layoutParams);

                        imageView3.getLayoutParams().height = imgHalfWidth;
                        imageView3.getLayoutParams().width = imgSmallFrameWidth;

                        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgHalfWidth);
                        layoutParams1.setMargins(4, 4, 0, 0);
                        imageView3.setLayoutParams(layoutParams1);

                        photoLinearLayout.addView(photoView);

                        imageView1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                viewPhoto(secretPhotos.get(position), secretDescriptions.get(position).content, 0);
                            }
                        });
                        imageView2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                viewPhoto(secretPhotos.get(position), secretDescriptions.get(position).content, 1);
                            }
                        });
                        imageView3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                viewPhoto(secretPhotos.get(position), secretDescriptions.get(position).content, 2);
                            }
                        });
                    } else if (photoNums == 4) {
                        // Four photos: a full-width square, then three small squares; with 287
                        // each, 3*287 + 2*4 = 869 fits in 870.
                        View photoView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_attachment_photo4, null);
                        ImageView imageView1 = (ImageView) photoView.findViewById(R.id.attachment_layout_photo1);
                        ImageView imageView2 = (ImageView) photoView.findViewById(R.id.attachment_layout_photo2);
                        ImageView imageView3 = (ImageView) photoView.findViewById(R.id.attachment_layout_photo3);
                        ImageView imageView4 = (ImageView) photoView.findViewById(R.id.attachment_layout_photo4);

                        Setting.imageLoader.displayImage(secretPhotos.get(position).get(0).encodepath, imageView1, Setting.displayImageOptionsWithoutDefault);
                        Setting.imageLoader.displayImage(secretPhotos.get(position).get(1).encodepath, imageView2, Setting.displayImageOptionsWithoutDefault);
                        Setting.imageLoader.displayImage(secretPhotos.get(position).get(2).encodepath, imageView3, Setting.displayImageOptionsWithoutDefault);
                        Setting.imageLoader.displayImage(secretPhotos.get(position).get(3).encodepath, imageView4, Setting.displayImageOptionsWithoutDefault);

                        imageView1.getLayoutParams().height = imgFrameWidth;
                        imageView1.getLayoutParams().width = imgFrameWidth;

                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imgFrameWidth, imgFrameWidth);
                        imageView1.setLayoutParams(layoutParams);

                        imageView2.getLayoutParams().height = imgSmallFrameWidth;
                        imageView2.getLayoutParams().width = imgSmallFrameWidth;

                        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
                        layoutParams1.setMargins(4, 0, 0, 0);
                        imageView2.setLayoutParams(layoutParams1);

                        imageView3.getLayoutParams().height = imgSmallFrameWidth;
                        imageView3.getLayoutParams().width = imgSmallFrameWidth;

                        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
                        layoutParams2.setMargins(4, 4, 0, 0);
                        imageView3.setLayoutParams(layoutParams2);

                        imageView4.getLayoutParams().height = imgSmallFrameWidth;
                        imageView4.getLayoutParams().width = imgSmallFrameWidth;

                        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
                        layoutParams3.setMargins(4, 4, 0, 0);
                        imageView4.setLayoutParams(layoutParams3);

                        photoLinearLayout.addView(photoView);

                        imageView1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                viewPhoto(secretPhotos.get(position), secretDescriptions.get(position).content, 0);
                            }
                        });
                        imageView2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                viewPhoto(secretPhotos.get(position), secretDescriptions.get(position).content, 1);
                            }
                        });
                        imageView3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                viewPhoto(secretPhotos.get(position), secretDescriptions.get(position).content, 2);
                            }
                        });
                        imageView4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                viewPhoto(secretPhotos.get(position), secretDescriptions.get(position).content, 3);
                            }
                        });
                    } else if (photoNums == 5) {
                        // Five photos: a mid square with a small tile of mid height beside it (577
                        // + 4 + 287 = 868), then three small squares.
                        View photoView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_attachment_photo5, null);
                        ImageView imageView1 = (ImageView) photoView.findViewById(R.id.attachment_layout_photo1);
                        ImageView imageView2 = (ImageView) photoView.findViewById(R.id.attachment_layout_photo2);
                        ImageView imageView3 = (ImageView) photoView.findViewById(R.id.attachment_layout_photo3);
                        ImageView imageView4 = (ImageView) photoView.findViewById(R.id.attachment_layout_photo4);
                        ImageView imageView5 = (ImageView) photoView.findViewById(R.id.attachment_layout_photo5);

                        Setting.imageLoader.displayImage(secretPhotos.get(position).get(0).encodepath, imageView1, Setting.displayImageOptionsWithoutDefault);
                        Setting.imageLoader.displayImage(secretPhotos.get(position).get(1).encodepath, imageView2, Setting.displayImageOptionsWithoutDefault);
                        Setting.imageLoader.displayImage(secretPhotos.get(position).get(2).encodepath, imageView3, Setting.displayImageOptionsWithoutDefault);
                        Setting.imageLoader.displayImage(secretPhotos.get(position).get(3).encodepath, imageView4, Setting.displayImageOptionsWithoutDefault);
                        Setting.imageLoader.displayImage(secretPhotos.get(position).get(4).encodepath, imageView5, Setting.displayImageOptionsWithoutDefault);

                        imageView1.getLayoutParams().height = imgMidFrameWidth;
                        imageView1.getLayoutParams().width = imgMidFrameWidth;

                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imgMidFrameWidth, imgMidFrameWidth);
                        imageView1.setLayoutParams(layoutParams);

                        imageView2.getLayoutParams().height = imgMidFrameWidth;
                        imageView2.getLayoutParams().width = imgSmallFrameWidth;

                        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgMidFrameWidth);
                        layoutParams1.setMargins(4, 0, 0, 0);
                        imageView2.setLayoutParams(layoutParams1);

                        imageView3.getLayoutParams().height = imgSmallFrameWidth;
                        imageView3.getLayoutParams().width = imgSmallFrameWidth;

                        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
                        layoutParams2.setMargins(0, 4, 0, 0);
                        imageView3.setLayoutParams(layoutParams2);

                        imageView4.getLayoutParams().height = imgSmallFrameWidth;
                        imageView4.getLayoutParams().width = imgSmallFrameWidth;

                        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
                        layoutParams3.setMargins(4, 4, 0, 0);
                        imageView4.setLayoutParams(layoutParams3);

                        imageView5.getLayoutParams().height = imgSmallFrameWidth;
                        imageView5.getLayoutParams().width = imgSmallFrameWidth;

                        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
                        layoutParams4.setMargins(4, 4, 0, 0);
                        imageView5.setLayoutParams(layoutParams4);

                        photoLinearLayout.addView(photoView);

                        imageView1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                viewPhoto(secretPhotos.get(position), secretDescriptions.get(position).content, 0);
                            }
                        });
                        imageView2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                viewPhoto(secretPhotos.get(position), secretDescriptions.get(position).content, 1);
                            }
                        });
                        imageView3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                viewPhoto(secretPhotos.get(position), secretDescriptions.get(position).content, 2);
                            }
                        });
                        imageView4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                viewPhoto(secretPhotos.get(position), secretDescriptions.get(position).content, 3);
                            }
                        });
                        imageView5.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                viewPhoto(secretPhotos.get(position), secretDescriptions.get(position).content, 4);
                            }
                        });
                    } else if (photoNums == 6) {
                        // Six photos: a mid square and five small squares placed by the layout
                        // with 4px margins.
                        View photoView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_attachment_photo6, null);
                        ImageView imageView1 = (ImageView) photoView.findViewById(R.id.attachment_layout_photo1);
                        ImageView imageView2 = (ImageView) photoView.findViewById(R.id.attachment_layout_photo2);
                        ImageView imageView3 = (ImageView) photoView.findViewById(R.id.attachment_layout_photo3);
                        ImageView imageView4 = (ImageView) photoView.findViewById(R.id.attachment_layout_photo4);
                        ImageView imageView5 = (ImageView) photoView.findViewById(R.id.attachment_layout_photo5);
                        ImageView imageView6 = (ImageView) photoView.findViewById(R.id.attachment_layout_photo6);

                        Setting.imageLoader.displayImage(secretPhotos.get(position).get(0).encodepath, imageView1, Setting.displayImageOptionsWithoutDefault);
                        Setting.imageLoader.displayImage(secretPhotos.get(position).get(1).encodepath, imageView2, Setting.displayImageOptionsWithoutDefault);
                        Setting.imageLoader.displayImage(secretPhotos.get(position).get(2).encodepath, imageView3, Setting.displayImageOptionsWithoutDefault);
                        Setting.imageLoader.displayImage(secretPhotos.get(position).get(3).encodepath, imageView4, Setting.displayImageOptionsWithoutDefault);
                        Setting.imageLoader.displayImage(secretPhotos.get(position).get(4).encodepath, imageView5, Setting.displayImageOptionsWithoutDefault);
                        Setting.imageLoader.displayImage(secretPhotos.get(position).get(5).encodepath, imageView6, Setting.displayImageOptionsWithoutDefault);

                        imageView1.getLayoutParams().height = imgMidFrameWidth;
                        imageView1.getLayoutParams().width = imgMidFrameWidth;

                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imgMidFrameWidth, imgMidFrameWidth);
                        imageView1.setLayoutParams(layoutParams);

                        imageView2.getLayoutParams().height = imgSmallFrameWidth;
                        imageView2.getLayoutParams().width = imgSmallFrameWidth;

                        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
                        layoutParams1.setMargins(4, 0, 0, 0);
                        imageView2.setLayoutParams(layoutParams1);

                        imageView3.getLayoutParams().height = imgSmallFrameWidth;
                        imageView3.getLayoutParams().width = imgSmallFrameWidth;

                        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
                        layoutParams2.setMargins(4, 4, 0, 0);
                        imageView3.setLayoutParams(layoutParams2);

                        imageView4.getLayoutParams().height = imgSmallFrameWidth;
                        imageView4.getLayoutParams().width = imgSmallFrameWidth;

                        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
                        layoutParams3.setMargins(0, 4, 0, 0);
                        imageView4.setLayoutParams(layoutParams3);

                        imageView5.getLayoutParams().height = imgSmallFrameWidth;
                        imageView5.getLayoutParams().width = imgSmallFrameWidth;

                        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
                        layoutParams4.setMargins(4, 4, 0, 0);
                        imageView5.setLayoutParams(layoutParams4);

                        imageView6.getLayoutParams().height = imgSmallFrameWidth;
                        imageView6.getLayoutParams().width = imgSmallFrameWidth;

                        LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
                        layoutParams5.setMargins(4, 4, 0, 0);
                        imageView6.setLayoutParams(layoutParams5);

                        photoLinearLayout.addView(photoView);

                        imageView1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                viewPhoto(secretPhotos.get(position), secretDescriptions.get(position).content, 0);
                            }
                        });
                        imageView2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                viewPhoto(secretPhotos.get(position), secretDescriptions.get(position).content, 1);
                            }
                        });
                        imageView3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                viewPhoto(secretPhotos.get(position), secretDescriptions.get(position).content, 2);
                            }
                        });
                        imageView4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                viewPhoto(secretPhotos.get(position), secretDescriptions.get(position).content, 3);
                            }
                        });
                        imageView5.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                viewPhoto(secretPhotos.get(position), secretDescriptions.get(position).content, 4);
                            }
                        });
                        imageView6.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                viewPhoto(secretPhotos.get(position), secretDescriptions.get(position).content, 5);
                            }
                        });
                    } else if (photoNums == 7) {
                        // Seven photos: six small squares in two rows of three, then one strip of
                        // full width and small height.
                        View photoView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_attachment_photo7, null);
                        ImageView imageView1 = (ImageView) photoView.findViewById(R.id.attachment_layout_photo1);
                        ImageView imageView2 = (ImageView) photoView.findViewById(R.id.attachment_layout_photo2);
                        ImageView imageView3 = (ImageView) photoView.findViewById(R.id.attachment_layout_photo3);
                        ImageView imageView4 = (ImageView) photoView.findViewById(R.id.attachment_layout_photo4);
                        ImageView imageView5 = (ImageView) photoView.findViewById(R.id.attachment_layout_photo5);
                        ImageView imageView6 = (ImageView) photoView.findViewById(R.id.attachment_layout_photo6);
                        ImageView imageView7 = (ImageView) photoView.findViewById(R.id.attachment_layout_photo7);

                        Setting.imageLoader.displayImage(secretPhotos.get(position).get(0).encodepath, imageView1, Setting.displayImageOptionsWithoutDefault);
                        Setting.imageLoader.displayImage(secretPhotos.get(position).get(1).encodepath, imageView2, Setting.displayImageOptionsWithoutDefault);
                        Setting.imageLoader.displayImage(secretPhotos.get(position).get(2).encodepath, imageView3, Setting.displayImageOptionsWithoutDefault);
                        Setting.imageLoader.displayImage(secretPhotos.get(position).get(3).encodepath, imageView4, Setting.displayImageOptionsWithoutDefault);
                        Setting.imageLoader.displayImage(secretPhotos.get(position).get(4).encodepath, imageView5, Setting.displayImageOptionsWithoutDefault);
                        Setting.imageLoader.displayImage(secretPhotos.get(position).get(5).encodepath, imageView6, Setting.displayImageOptionsWithoutDefault);
                        Setting.imageLoader.displayImage(secretPhotos.get(position).get(6).encodepath, imageView7, Setting.displayImageOptionsWithoutDefault);

                        imageView1.getLayoutParams().height = imgSmallFrameWidth;
                        imageView1.getLayoutParams().width = imgSmallFrameWidth;

                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
                        imageView1.setLayoutParams(layoutParams);

                        imageView2.getLayoutParams().height = imgSmallFrameWidth;
                        imageView2.getLayoutParams().width = imgSmallFrameWidth;

                        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
                        layoutParams1.setMargins(4, 0, 0, 0);
                        imageView2.setLayoutParams(layoutParams1);

                        imageView3.getLayoutParams().height = imgSmallFrameWidth;
                        imageView3.getLayoutParams().width = imgSmallFrameWidth;

                        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
                        layoutParams2.setMargins(4, 0, 0, 0);
                        imageView3.setLayoutParams(layoutParams2);

                        imageView4.getLayoutParams().height = imgSmallFrameWidth;
                        imageView4.getLayoutParams().width = imgSmallFrameWidth;

                        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
                        layoutParams3.setMargins(0, 4, 0, 0);
                        imageView4.setLayoutParams(layoutParams3);

                        imageView5.getLayoutParams().height = imgSmallFrameWidth;
                        imageView5.getLayoutParams().width = imgSmallFrameWidth;

                        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
                        layoutParams4.setMargins(4, 4, 0, 0);
                        imageView5.setLayoutParams(layoutParams4);

                        imageView6.getLayoutParams().height = imgSmallFrameWidth;
                        imageView6.getLayoutParams().width = imgSmallFrameWidth;

                        LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
                        layoutParams5.setMargins(4, 4, 0, 0);
                        imageView6.setLayoutParams(layoutParams5);

                        imageView7.getLayoutParams().height = imgSmallFrameWidth;
                        imageView7.getLayoutParams().width = imgFrameWidth;

                        LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(imgFrameWidth, imgSmallFrameWidth);
                        layoutParams6.setMargins(0, 4, 0, 0);
                        imageView7.setLayoutParams(layoutParams6);

                        photoLinearLayout.addView(photoView);

                        imageView1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                viewPhoto(secretPhotos.get(position), secretDescriptions.get(position).content, 0);
                            }
                        });
                        imageView2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                viewPhoto(secretPhotos.get(position), secretDescriptions.get(position).content, 1);
                            }
                        });
                        imageView3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                viewPhoto(secretPhotos.get(position), secretDescriptions.get(position).content, 2);
                            }
                        });
                        imageView4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                viewPhoto(secretPhotos.get(position), secretDescriptions.get(position).content, 3);
                            }
                        });
                        imageView5.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                viewPhoto(secretPhotos.get(position), secretDescriptions.get(position).content, 4);
                            }
                        });
                        imageView6.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                viewPhoto(secretPhotos.get(position), secretDescriptions.get(position).content, 5);
                            }
                        });
                        imageView7.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                viewPhoto(secretPhotos.get(position), secretDescriptions.get(position).content, 6);
                            }
                        });

                    } else if (photoNums == 8) {
                        // Eight photos: six small squares, then two tiles half wide and small high
                        // (433 + 4 + 433 = 870).
                        View photoView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_attachment_photo8, null);
                        ImageView imageView1 = (ImageView) photoView.findViewById(R.id.attachment_layout_photo1);
                        ImageView imageView2 = (ImageView) photoView.findViewById(R.id.attachment_layout_photo2);
                        ImageView imageView3 = (ImageView) photoView.findViewById(R.id.attachment_layout_photo3);
                        ImageView imageView4 = (ImageView) photoView.findViewById(R.id.attachment_layout_photo4);
                        ImageView imageView5 = (ImageView) photoView.findViewById(R.id.attachment_layout_photo5);
                        ImageView imageView6 = (ImageView) photoView.findViewById(R.id.attachment_layout_photo6);
                        ImageView imageView7 = (ImageView) photoView.findViewById(R.id.attachment_layout_photo7);
                        ImageView imageView8 = (ImageView) photoView.findViewById(R.id.attachment_layout_photo8);

                        Setting.imageLoader.displayImage(secretPhotos.get(position).get(0).encodepath, imageView1, Setting.displayImageOptionsWithoutDefault);
                        Setting.imageLoader.displayImage(secretPhotos.get(position).get(1).encodepath, imageView2, Setting.displayImageOptionsWithoutDefault);
                        Setting.imageLoader.displayImage(secretPhotos.get(position).get(2).encodepath, imageView3, Setting.displayImageOptionsWithoutDefault);
                        Setting.imageLoader.displayImage(secretPhotos.get(position).get(3).encodepath, imageView4, Setting.displayImageOptionsWithoutDefault);
                        Setting.imageLoader.displayImage(secretPhotos.get(position).get(4).encodepath, imageView5, Setting.displayImageOptionsWithoutDefault);
                        Setting.imageLoader.displayImage(secretPhotos.get(position).get(5).encodepath, imageView6, Setting.displayImageOptionsWithoutDefault);
                        Setting.imageLoader.displayImage(secretPhotos.get(position).get(6).encodepath, imageView7, Setting.displayImageOptionsWithoutDefault);
                        Setting.imageLoader.displayImage(secretPhotos.get(position).get(7).encodepath, imageView8, Setting.displayImageOptionsWithoutDefault);

                        imageView1.getLayoutParams().height = imgSmallFrameWidth;
                        imageView1.getLayoutParams().width = imgSmallFrameWidth;

                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
                        imageView1.setLayoutParams(layoutParams);

                        imageView2.getLayoutParams().height = imgSmallFrameWidth;
                        imageView2.getLayoutParams().width = imgSmallFrameWidth;

                        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
                        layoutParams1.setMargins(4, 0, 0, 0);
                        imageView2.setLayoutParams(layoutParams1);

                        imageView3.getLayoutParams().height = imgSmallFrameWidth;
                        imageView3.getLayoutParams().width = imgSmallFrameWidth;

                        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
                        layoutParams2.setMargins(4, 0, 0, 0);
                        imageView3.setLayoutParams(layoutParams2);

                        imageView4.getLayoutParams().height = imgSmallFrameWidth;
                        imageView4.getLayoutParams().width = imgSmallFrameWidth;

                        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
                        layoutParams3.setMargins(0, 4, 0, 0);
                        imageView4.setLayoutParams(layoutParams3);

                        imageView5.getLayoutParams().height = imgSmallFrameWidth;
                        imageView5.getLayoutParams().width = imgSmallFrameWidth;

                        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
                        layoutParams4.setMargins(4, 4, 0, 0);
                        imageView5.setLayoutParams(layoutParams4);

                        imageView6.getLayoutParams().height = imgSmallFrameWidth;
                        imageView6.getLayoutParams().width = imgSmallFrameWidth;

                        LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
                        layoutParams5.setMargins(4, 4, 0, 0);
                        imageView6.setLayoutParams(layoutParams5);

                        imageView7.getLayoutParams().height = imgSmallFrameWidth;
                        imageView7.getLayoutParams().width = imgHalfWidth;

                        LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(imgHalfWidth, imgSmallFrameWidth);
                        layoutParams6.setMargins(0, 4, 0, 0);
                        imageView7.setLayoutParams(layoutParams6);

                        imageView8.getLayoutParams().height = imgSmallFrameWidth;
                        imageView8.getLayoutParams().width = imgHalfWidth;

                        LinearLayout.LayoutParams layoutParams7 = new LinearLayout.LayoutParams(imgHalfWidth, imgSmallFrameWidth);
                        layoutParams7.setMargins(4, 4, 0, 0);
                        imageView8.setLayoutParams(layoutParams7);

                        photoLinearLayout.addView(photoView);

                        imageView1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                viewPhoto(secretPhotos.get(position), secretDescriptions.get(position).content, 0);
                            }
                        });
                        imageView2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                viewPhoto(secretPhotos.get(position), secretDescriptions.get(position).content, 1);
                            }
                        });
                        imageView3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                viewPhoto(secretPhotos.get(position), secretDescriptions.get(position).content, 2);
                            }
                        });
                        imageView4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                viewPhoto(secretPhotos.get(position), secretDescriptions.get(position).content, 3);
                            }
                        });
                        imageView5.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                viewPhoto(secretPhotos.get(position), secretDescriptions.get(position).content, 4);
                            }
                        });
                        imageView6.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                viewPhoto(secretPhotos.get(position), secretDescriptions.get(position).content, 5);
                            }
                        });
                        imageView7.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                viewPhoto(secretPhotos.get(position), secretDescriptions.get(position).content, 6);
                            }
                        });
                        imageView8.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                viewPhoto(secretPhotos.get(position), secretDescriptions.get(position).content, 7);
                            }
                        });
                    } else if (photoNums >= 9) {
                        // Nine or more: a 3 x 3 grid of small squares. Photos past the ninth get
                        // no tile, but viewPhoto receives the whole list, so the viewer can still
                        // reach them.
                        View photoView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_attachment_photo9, null);
                        ImageView imageView1 = (ImageView) photoView.findViewById(R.id.attachment_layout_photo1);
                        ImageView imageView2 = (ImageView) photoView.findViewById(R.id.attachment_layout_photo2);
                        ImageView imageView3 = (ImageView) photoView.findViewById(R.id.attachment_layout_photo3);
                        ImageView imageView4 = (ImageView) photoView.findViewById(R.id.attachment_layout_photo4);
                        ImageView imageView5 = (ImageView) photoView.findViewById(R.id.attachment_layout_photo5);
                        ImageView imageView6 = (ImageView) photoView.findViewById(R.id.attachment_layout_photo6);
                        ImageView imageView7 = (ImageView) photoView.findViewById(R.id.attachment_layout_photo7);
                        ImageView imageView8 = (ImageView) photoView.findViewById(R.id.attachment_layout_photo8);
                        ImageView imageView9 = (ImageView) photoView.findViewById(R.id.attachment_layout_photo9);

                        Setting.imageLoader.displayImage(secretPhotos.get(position).get(0).encodepath, imageView1, Setting.displayImageOptionsWithoutDefault);
                        Setting.imageLoader.displayImage(secretPhotos.get(position).get(1).encodepath, imageView2, Setting.displayImageOptionsWithoutDefault);
                        Setting.imageLoader.displayImage(secretPhotos.get(position).get(2).encodepath, imageView3, Setting.displayImageOptionsWithoutDefault);
                        Setting.imageLoader.displayImage(secretPhotos.get(position).get(3).encodepath, imageView4, Setting.displayImageOptionsWithoutDefault);
                        Setting.imageLoader.displayImage(secretPhotos.get(position).get(4).encodepath, imageView5, Setting.displayImageOptionsWithoutDefault);
                        Setting.imageLoader.displayImage(secretPhotos.get(position).get(5).encodepath, imageView6, Setting.displayImageOptionsWithoutDefault);
                        Setting.imageLoader.displayImage(secretPhotos.get(position).get(6).encodepath, imageView7, Setting.displayImageOptionsWithoutDefault);
                        Setting.imageLoader.displayImage(secretPhotos.get(position).get(7).encodepath, imageView8, Setting.displayImageOptionsWithoutDefault);
                        Setting.imageLoader.displayImage(secretPhotos.get(position).get(8).encodepath, imageView9, Setting.displayImageOptionsWithoutDefault);

                        imageView1.getLayoutParams().height = imgSmallFrameWidth;
                        imageView1.getLayoutParams().width = imgSmallFrameWidth;

                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
                        imageView1.setLayoutParams(layoutParams);

                        imageView2.getLayoutParams().height = imgSmallFrameWidth;
                        imageView2.getLayoutParams().width = imgSmallFrameWidth;

                        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
                        layoutParams1.setMargins(4, 0, 0, 0);
                        imageView2.setLayoutParams(layoutParams1);

                        imageView3.getLayoutParams().height = imgSmallFrameWidth;
                        imageView3.getLayoutParams().width = imgSmallFrameWidth;

                        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
                        layoutParams2.setMargins(4, 0, 0, 0);
                        imageView3.setLayoutParams(layoutParams2);

                        imageView4.getLayoutParams().height = imgSmallFrameWidth;
                        imageView4.getLayoutParams().width = imgSmallFrameWidth;

                        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
                        layoutParams3.setMargins(0, 4, 0, 0);
                        imageView4.setLayoutParams(layoutParams3);

                        imageView5.getLayoutParams().height = imgSmallFrameWidth;
                        imageView5.getLayoutParams().width = imgSmallFrameWidth;

                        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
                        layoutParams4.setMargins(4, 4, 0, 0);
                        imageView5.setLayoutParams(layoutParams4);

                        imageView6.getLayoutParams().height = imgSmallFrameWidth;
                        imageView6.getLayoutParams().width = imgSmallFrameWidth;

                        LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
                        layoutParams5.setMargins(4, 4, 0, 0);
                        imageView6.setLayoutParams(layoutParams5);

                        imageView7.getLayoutParams().height = imgSmallFrameWidth;
                        imageView7.getLayoutParams().width = imgSmallFrameWidth;

                        LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
                        layoutParams6.setMargins(0, 4, 0, 0);
                        imageView7.setLayoutParams(layoutParams6);

                        imageView8.getLayoutParams().height = imgSmallFrameWidth;
                        imageView8.getLayoutParams().width = imgSmallFrameWidth;

                        LinearLayout.LayoutParams layoutParams7 = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
                        layoutParams7.setMargins(4, 4, 0, 0);
                        imageView8.setLayoutParams(layoutParams7);

                        imageView9.getLayoutParams().height = imgSmallFrameWidth;
                        imageView9.getLayoutParams().width = imgSmallFrameWidth;

                        LinearLayout.LayoutParams layoutParams8 = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
                        layoutParams8.setMargins(4, 4, 0, 0);
                        imageView9.setLayoutParams(layoutParams8);

                        photoLinearLayout.addView(photoView);

                        imageView1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                viewPhoto(secretPhotos.get(position), secretDescriptions.get(position).content, 0);
                            }
                        });
                        imageView2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                viewPhoto(secretPhotos.get(position), secretDescriptions.get(position).content, 1);
                            }
                        });
                        imageView3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                viewPhoto(secretPhotos.get(position), secretDescriptions.get(position).content, 2);
                            }
                        });
                        imageView4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                viewPhoto(secretPhotos.get(position), secretDescriptions.get(position).content, 3);
                            }
                        });
                        imageView5.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                viewPhoto(secretPhotos.get(position), secretDescriptions.get(position).content, 4);
                            }
                        });
                        imageView6.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                viewPhoto(secretPhotos.get(position), secretDescriptions.get(position).content, 5);
                            }
                        });
                        imageView7.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                viewPhoto(secretPhotos.get(position), secretDescriptions.get(position).content, 6);
                            }
                        });
                        imageView8.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                viewPhoto(secretPhotos.get(position), secretDescriptions.get(position).content, 7);
                            }
                        });
                        imageView9.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                viewPhoto(secretPhotos.get(position), secretDescriptions.get(position).content, 8);
                            }
                        });
                    }
                }

                // The summary block hides only when there are no likes, no exposures and no
                // comments.
                if (Integer.parseInt(secretLikes.get(position).get("likenums").toString()) <= 0
                        && Integer.parseInt(secretExposures.get(position).get("exposurenums").toString()) <= 0
                        && secretDescriptionComments.get(position).size() <= 0) {
                    comLinearLayout.setVisibility(View.GONE);
                } else
                    comLinearLayout.setVisibility(View.VISIBLE);

                // Summary text: likes, then exposures, each followed by [我] (me) when the user
                // took part. For example, 3 likes including the user's own and 2 exposures not by
                // the user give 3赞[我]2曝光.
                String likeString = "";
                if (Integer.parseInt(secretLikes.get(position).get("likenums").toString()) > 0) {
                    likeString = secretLikes.get(position).get("likenums").toString() + "赞";

                    if (secretLikes.get(position).get("islike").toString().equals("1"))
                        likeString += "[我]";
                }

                if (Integer.parseInt(secretExposures.get(position).get("exposurenums").toString()) > 0) {
                    likeString += secretExposures.get(position).get("exposurenums").toString() + "曝光";

                    if (secretExposures.get(position).get("isexposure").toString().equals("1"))
                        likeString += "[我]";
                }

                if (!likeString.equals("")) {
                    likesTextView.setText(likeString);
                    likesTextView.setVisibility(View.VISIBLE);
                } else
                    likesTextView.setVisibility(View.GONE);

                if (secretDescriptionComments.get(position).size() > 0) {
                    // A new CommentAdapter is built on every draw over this row's comment maps.
                    commentsListView.setAdapter(new CommentAdapter(secretDescriptionComments.get(position), position));

                    // The nested list sits inside a list row, so its height is set from its
                    // children to show every comment.
                    Functions.setListViewHeightBasedOnChildren(commentsListView);

                    commentsListView.setVisibility(View.VISIBLE);
                } else
                    commentsListView.setVisibility(View.GONE);

                return convertView;
            }//画图结束

            /**
             * Comments of one secret. secretPos records that secret's row index for this adapter.
             */
            class CommentAdapter extends BaseAdapter {
                final SecretDescriptionAdapter adapter = SecretDescriptionAdapter.this;
                List<Map<String, String>> secretDescriptionComments = new ArrayList<Map<String, String>>();
                private TextView contentTextView = null;
                int secretPos = 0;

                public CommentAdapter(List<Map<String, String>> theSecretDescriptionComments, int theSecretPos) {
                    // Holds the row's own comment list, not a copy; a reload builds new lists and
                    // new adapters.
                    secretPos = theSecretPos;
                    secretDescriptionComments = theSecretDescriptionComments;
                }

                @Override
                public int getCount() {
                    return secretDescriptionComments.size();
                }

                @Override
                public Object getItem(int position) {
                    return secretDescriptionComments.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    if (convertView == null)
                        convertView = getActivity().getLayoutInflater().inflate(R.layout.layout_share_comments, parent, false);

                    contentTextView = (TextView) convertView.findViewById(R.id.sharecomments_layout_content);

                    // Each line reads username : content, with emotion keys drawn as images at
                    // 15dp.
                    contentTextView.setText(ChatEmotion.formatWithEmotion(secretDescriptionComments.get(position).get("username").toString() + " : "
                                    + secretDescriptionComments.get(position).get("content").toString(), Setting.getEmotions(),
                            getActivity(), DisplayUtil.dip2px(getActivity(), 15)));

                    // Own comment: a second tap within 2 s deletes it. On an own secret: a dialog
                    // offers delete and reply. Otherwise the tap starts a reply to its author.
                    contentTextView.setOnClickListener(new SecretPlaceCommentClickListener(this, position));

                    return convertView;
                }//getView
            }

            /**
             * Opens the photo viewer with the full photo list. path holds the originals, thumb the
             * encoded paths, and name repeats the secret's text once per photo so each page has a
             * caption. default is the tapped index.
             */
            final void viewPhoto(List<SecretPhoto> secretPhotoList, String content, int position) {
                Intent intent = new Intent(getActivity(), ViewPhotoActivity.class);
                ArrayList<String> paths = new ArrayList<String>();
                ArrayList<String> names = new ArrayList<String>();
                ArrayList<String> thumbs = new ArrayList<String>();

                for (SecretPhoto secretPhoto : secretPhotoList) {
                    paths.add(secretPhoto.path);
                    thumbs.add(secretPhoto.encodepath);
                    names.add(content);
                }

                intent.putStringArrayListExtra("path", paths);
                intent.putStringArrayListExtra("thumb", thumbs);
                intent.putStringArrayListExtra("name", names);
                intent.putExtra("default", position);
                startActivity(intent);
            }
        }
        //ExpandableListAdapter

        class EmotionAdapter extends BaseAdapter {
            final PlaceFragment fragment = PlaceFragment.this;
            private ImageView emotionImageView = null;

            List<Emotion> emotionList = new ArrayList<Emotion>();

            public EmotionAdapter() {
                // The list is read once, when onCreateView builds the adapter.
                emotionList = Setting.getEmotions();
            }

            @Override
            public int getCount() {
                return emotionList.size();
            }

            @Override
            public Object getItem(int position) {
                return emotionList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.layout_emotion, parent, false);
                }

                emotionImageView = (ImageView) convertView.findViewById(R.id.emotion_layout_photo);

                Setting.imageLoader.displayImage("drawable://" + emotionList.get(position).r, emotionImageView, Setting.displayImageOptionsWithoutDefault);

                // Same insertion as on the new tab, into the comment box.
                emotionImageView.setOnClickListener(new SecretPlaceEmotionClickListener(this, position));
                emotionImageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(100);
                        Toast.makeText(getActivity(), emotionList.get(position).key, Toast.LENGTH_LONG).show();
                        return true;
                    }
                });

                return convertView;
            }
        }

        /**
         * Refresh for page 0: it shows the bar, reloads the first offset rows from storage, then
         * starts a create-time sync from the end time recorded for the current scope and location.
         * Finally it marks the updates of the visible rows as seen in the table.
         */
        static class InitSecretDescriptionHandler extends Handler {

            private WeakReference<PlaceFragment> placeFragment = null;

            PlaceFragment thePlaceFragment = null;

            String mobileSyncInfoName = "";
            String mobileSyncInfoVal = "";
            private Location theLocation = new Location();

            public InitSecretDescriptionHandler(PlaceFragment placeFragment) {
                this.placeFragment = new WeakReference<PlaceFragment>(placeFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                thePlaceFragment = placeFragment.get();
                if (thePlaceFragment != null && thePlaceFragment.getActivity() != null && !thePlaceFragment.getActivity().isFinishing()) {
                    // LoadHandler hides the bar when the sync reports.
                    progressBar.setVisibility(View.VISIBLE);
                    // Local rows are shown before the network sync starts.
                    thePlaceFragment.loadSecretDescription(0, thePlaceFragment.offset);
                    thePlaceFragment.secretDescriptionAdapter.notifyDataSetChanged();

                    // theLocation and location are the same object; the name and value derived
                    // from it key the recorded sync range.
                    theLocation = location;

                    mobileSyncInfoName = Functions.getSecretMobileSyncInfoName(scope, theLocation);
                    mobileSyncInfoVal = PlaceUserActivity.PlaceholderFragment.getMobileSyncInfoVal(scope, theLocation);

                    DBMobileSyncInfo dbMobileSyncInfo = new DBMobileSyncInfo(Setting.getDB(thePlaceFragment.getActivity()));
                    // The record for this scope and location; its endtime is passed to the sync
                    // below.
                    MobileSyncInfo mobileSyncInfo = dbMobileSyncInfo.getInfoByNameWithVal(Setting.userAccount.hid, mobileSyncInfoName, mobileSyncInfoVal);

                    thePlaceFragment.isSyncAll = false;
                    thePlaceFragment.isLoading = true;

                    SyncSecret syncSecret = new SyncSecret();
                    // The callback records the synced create-time range for this scope and
                    // location, clears isLoading and reports to loadHandler.
                    syncSecret.setOnSyncSecretListByCreatetimeCallBack(new InitSecretDescriptionCallBack(this));
                    // The sync gets the scope, the location's primid and radius, position 0,
                    // offset rows, the recorded end time and an empty string.
                    syncSecret.syncSecretListByCreatetime(scope, location.primid, location.radius, 0, thePlaceFragment.offset, mobileSyncInfo.endtime, "", thePlaceFragment.getActivity());

                    // Only rows between the first and last visible positions, and inside the list,
                    // are marked. This writes -1 to the table only, so the dots on screen stay
                    // until the next reload.
                    if (!thePlaceFragment.secretDescriptions.isEmpty()) {
                        DBSecretDescription dbSecretDescription = new DBSecretDescription(Setting.getDB(thePlaceFragment.getActivity()));
                        for (int i = thePlaceFragment.expandableListView.getFirstVisiblePosition(); i <= thePlaceFragment.expandableListView.getLastVisiblePosition()
                                && i < thePlaceFragment.secretDescriptions.size(); i++) {
                            if (thePlaceFragment.secretDescriptions.get(i).updatestatus > 0)
                                dbSecretDescription.updateUpdateStatusByPrimid(thePlaceFragment.secretDescriptions.get(i).primid, -1);
                        }
                    }
                }
            }//handle
        }//InitSecretDescriptionHandler

        /**
         * Result of the create-time sync. what 1 reloads offset plus obj rows, so the synced rows
         * add to the page instead of replacing it; for example, offset 100 and obj 12 load 112
         * rows. Any other code shows a network error, and the bar hides either way.
         */
        static class LoadHandler extends Handler {

            private WeakReference<PlaceFragment> placeFragment = null;

            private PlaceFragment thePlaceFragment = null;

            public LoadHandler(PlaceFragment placeFragment) {
                this.placeFragment = new WeakReference<PlaceFragment>(placeFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                thePlaceFragment = placeFragment.get();
                if (thePlaceFragment != null && thePlaceFragment.getActivity() != null && !thePlaceFragment.getActivity().isFinishing()) {
                    if (msg.what == 1) {
                        thePlaceFragment.loadSecretDescription(0, thePlaceFragment.offset + Integer.parseInt(msg.obj.toString()));
                        thePlaceFragment.secretDescriptionAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(thePlaceFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
                    }

                    progressBar.setVisibility(View.GONE);
                }//if
            }//handle
        }

        /**
         * Result of a like toggle. what 1 toasts liked when obj is 1 and unliked otherwise, then
         * reloads the current rows. -2 shows the message that within 24 hours of exposure a secret
         * cannot be deleted or cancelled, -100 a network error, and any other code a failure. The
         * bar hides in every case.
         */
        static class LikeHandler extends Handler {

            private WeakReference<PlaceFragment> placeFragment = null;

            private PlaceFragment thePlaceFragment = null;

            public LikeHandler(PlaceFragment placeFragment) {
                this.placeFragment = new WeakReference<PlaceFragment>(placeFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                thePlaceFragment = placeFragment.get();
                if (thePlaceFragment != null && thePlaceFragment.getActivity() != null && !thePlaceFragment.getActivity().isFinishing()) {
                    if (msg.what == 1) {
                        if (Integer.parseInt(msg.obj.toString()) == 1) {
                            Toast.makeText(thePlaceFragment.getActivity(), "赞", Toast.LENGTH_LONG).show();
                        } else
                            Toast.makeText(thePlaceFragment.getActivity(), "取消赞", Toast.LENGTH_LONG).show();

                        // Reloads as many rows as are shown, so the counts and labels update
                        // without shortening the list.
                        thePlaceFragment.loadSecretDescription(0, thePlaceFragment.secretDescriptions.size());
                        thePlaceFragment.secretDescriptionAdapter.notifyDataSetChanged();
                    } else if (msg.what == -2) {
                        Toast.makeText(thePlaceFragment.getActivity(), "私语曝光24小时内不能删除、取消", Toast.LENGTH_LONG).show();
                    } else if (msg.what == -100) {
                        Toast.makeText(thePlaceFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(thePlaceFragment.getActivity(), "赞失败", Toast.LENGTH_LONG).show();
                    }

                    progressBar.setVisibility(View.GONE);
                }//if
            }//handle
        }

        //exposureHandler
        static class ExposureHandler extends Handler {

            /**
             * Uses the same codes as LikeHandler for the exposure toggle, where obj 1 means the
             * secret is now exposed.
             */
            private WeakReference<PlaceFragment> placeFragment = null;

            private PlaceFragment thePlaceFragment = null;

            public ExposureHandler(PlaceFragment placeFragment) {
                this.placeFragment = new WeakReference<PlaceFragment>(placeFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                thePlaceFragment = placeFragment.get();
                if (thePlaceFragment != null && thePlaceFragment.getActivity() != null && !thePlaceFragment.getActivity().isFinishing()) {
                    if (msg.what == 1) {
                        if (Integer.parseInt(msg.obj.toString()) == 1) {
                            Toast.makeText(thePlaceFragment.getActivity(), "曝光", Toast.LENGTH_LONG).show();
                        } else
                            Toast.makeText(thePlaceFragment.getActivity(), "取消曝光", Toast.LENGTH_LONG).show();

                        thePlaceFragment.loadSecretDescription(0, thePlaceFragment.secretDescriptions.size());
                        thePlaceFragment.secretDescriptionAdapter.notifyDataSetChanged();
                    } else if (msg.what == -2) {
                        Toast.makeText(thePlaceFragment.getActivity(), "私语曝光24小时内不能删除、取消", Toast.LENGTH_LONG).show();
                    } else if (msg.what == -100) {
                        Toast.makeText(thePlaceFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(thePlaceFragment.getActivity(), "曝光失败", Toast.LENGTH_LONG).show();
                    }

                    progressBar.setVisibility(View.GONE);
                }//if
            }//handle
        }

        //deleteHandler
        static class DeleteHandler extends Handler {

            /**
             * Delete result: what 1 reloads the rows so the deleted secret drops out; -2 is the
             * 24-hour refusal, -100 a network error, and any other code a failure.
             */
            private WeakReference<PlaceFragment> placeFragment = null;

            private PlaceFragment thePlaceFragment = null;

            public DeleteHandler(PlaceFragment placeFragment) {
                this.placeFragment = new WeakReference<PlaceFragment>(placeFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                thePlaceFragment = placeFragment.get();
                if (thePlaceFragment != null && thePlaceFragment.getActivity() != null && !thePlaceFragment.getActivity().isFinishing()) {
                    if (msg.what == 1) {
                        thePlaceFragment.loadSecretDescription(0, thePlaceFragment.secretDescriptions.size());
                        thePlaceFragment.secretDescriptionAdapter.notifyDataSetChanged();
                        Toast.makeText(thePlaceFragment.getActivity(), "成功删除", Toast.LENGTH_LONG).show();
                    } else if (msg.what == -2) {
                        Toast.makeText(thePlaceFragment.getActivity(), "私语曝光24小时内不能删除、取消", Toast.LENGTH_LONG).show();
                    } else if (msg.what == -100) {
                        Toast.makeText(thePlaceFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(thePlaceFragment.getActivity(), "删除失败", Toast.LENGTH_LONG).show();
                    }

                    progressBar.setVisibility(View.GONE);
                }//if
            }//handle
        }

        //commentHandler
        static class CommentHandler extends Handler {

            /**
             * Comment result: success clears and hides the input and the emoji grid, reloads the
             * rows, and resets the target to a plain comment. Failures keep the text for another
             * try.
             */
            private WeakReference<PlaceFragment> placeFragment = null;

            private PlaceFragment thePlaceFragment = null;

            public CommentHandler(PlaceFragment placeFragment) {
                this.placeFragment = new WeakReference<PlaceFragment>(placeFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                thePlaceFragment = placeFragment.get();
                if (thePlaceFragment != null && thePlaceFragment.getActivity() != null && !thePlaceFragment.getActivity().isFinishing()) {
                    if (msg.what == 1) {
                        thePlaceFragment.contentEditText.setText("");
                        thePlaceFragment.commentLinearLayout.setVisibility(View.GONE);
                        thePlaceFragment.emotionGridView.setVisibility(View.GONE);
                        thePlaceFragment.loadSecretDescription(0, thePlaceFragment.secretDescriptions.size());
                        thePlaceFragment.secretDescriptionAdapter.notifyDataSetChanged();
                        // Resetting the target means the next send is a plain comment unless a
                        // reply is started again.
                        thePlaceFragment.atUserPrimid = 0;
                        thePlaceFragment.contentEditText.setHint("评论内容");

                        Toast.makeText(thePlaceFragment.getActivity(), "评论成功", Toast.LENGTH_LONG).show();
                    } else if (msg.what == -100) {
                        Toast.makeText(thePlaceFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(thePlaceFragment.getActivity(), "评论失败", Toast.LENGTH_LONG).show();
                    }

                    progressBar.setVisibility(View.GONE);
                }//if
            }//handle
        }

        //deleteCommentHandler
        static class DeleteCommentHandler extends Handler {

            /**
             * Comment-delete result, with its own -2 message: comments cannot be deleted within 24
             * hours of exposure. Success reloads the rows so the comment disappears.
             */
            private WeakReference<PlaceFragment> placeFragment = null;

            private PlaceFragment thePlaceFragment = null;

            public DeleteCommentHandler(PlaceFragment placeFragment) {
                this.placeFragment = new WeakReference<PlaceFragment>(placeFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                thePlaceFragment = placeFragment.get();
                if (thePlaceFragment != null && thePlaceFragment.getActivity() != null && !thePlaceFragment.getActivity().isFinishing()) {
                    if (msg.what == 1) {
                        Toast.makeText(thePlaceFragment.getActivity(), "成功删除私语评论", Toast.LENGTH_LONG).show();

                        thePlaceFragment.loadSecretDescription(0, thePlaceFragment.secretDescriptions.size());
                        thePlaceFragment.secretDescriptionAdapter.notifyDataSetChanged();
                    } else if (msg.what == -2) {
                        Toast.makeText(thePlaceFragment.getActivity(), "私语曝光24小时内不能删除评论", Toast.LENGTH_LONG).show();
                    } else if (msg.what == -100) {
                        Toast.makeText(thePlaceFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(thePlaceFragment.getActivity(), "删除私语评论失败，请重试", Toast.LENGTH_LONG).show();
                    }

                    progressBar.setVisibility(View.GONE);
                }//if
            }//handle
        }
    }
}
