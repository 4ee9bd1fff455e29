/*
 * Runs a one-to-one secret chat for a dialog opened from a secret description. The intent's id and
 * sdid pick the other user and the description; a missing, non-positive or self-directed id closes
 * the screen at once. Almost all state sits in static fields: the dialog, the peer's IM id, avatar
 * URIs, view references and handlers. The nested fragments read these directly, so onCreate must
 * fill them before any fragment or handler runs. Worker threads and BigXuIMService callbacks do
 * not touch views themselves; they post to Handler subclasses that hold weak references and return
 * early once the activity is finishing.
 */
package cn.dratalia.bigxu;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.dratalia.audio.RecMicToMp3;
import cn.dratalia.base.SecretPage;
import cn.dratalia.data.BXAudio;
import cn.dratalia.data.BXIMMessage;
import cn.dratalia.data.BXPhoto;
import cn.dratalia.data.DBIMMessage;
import cn.dratalia.data.DBMobileNofitication;
import cn.dratalia.data.DBSecretDescription;
import cn.dratalia.data.DBSecretDescriptionUser;
import cn.dratalia.data.DBSecretDialog;
import cn.dratalia.data.DBSecretUserInfo;
import cn.dratalia.data.Emotion;
import cn.dratalia.data.IMMessage;
import cn.dratalia.data.MobileNotification;
import cn.dratalia.data.SecretDescription;
import cn.dratalia.data.SecretDescriptionUser;
import cn.dratalia.data.SecretDialog;
import cn.dratalia.data.SecretUserInfo;
import cn.dratalia.data.TiaoXi;
import cn.dratalia.lib.ChatAudio;
import cn.dratalia.lib.ChatEmotion;
import cn.dratalia.lib.ChatPhoto;
import cn.dratalia.lib.ChatTiaoXi;
import cn.dratalia.lib.DisplayUtil;
import cn.dratalia.lib.Functions;
import cn.dratalia.lib.GalleryImage;
import cn.dratalia.lib.IMFunctions;
import cn.dratalia.lib.ImageFunction;
import cn.dratalia.lib.TabFragmentPagerAdapter;
import cn.dratalia.setting.Setting;
import cn.dratalia.sync.SyncSecret;
import cn.dratalia.xmpp.BigXuIMService;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SecretChatActivity extends ActionBarActivity {
    /**
     * Shared with the fragments. Page 0 is the chat list, 1 is TiaoXi, 2 is voice and 3 is photo,
     * which is the order the pager adapter receives them in onCreate.
     */
    static ViewPager viewPager = null;
    /**
     * Static instances created once per process, so every opening of this screen reuses the same
     * fragment objects and the handlers they own.
     */
    static PlaceholderFragment placeholderFragment = new PlaceholderFragment();
    static VoiceFragment voiceFragment = new VoiceFragment();
    private static TiaoXiFragment tiaoXiFragment = new TiaoXiFragment();
    private static PhotoFragment photoFragment = new PhotoFragment();

    /**
     * Primary id of the other user, read from the intent. onCreate requires it to be positive and
     * different from Setting.userAccount.hid.
     */
    static int id = 0;
    /**
     * Primary id of the secret description this dialog belongs to. It is used to look up the
     * description, the dialog and the blurred avatars for both sides.
     */
    private static int sdid = 0;
    /**
     * IM user id of the peer, filled by InitHandler from the stored user info. Every outgoing IM
     * message is addressed to it, and incoming messages are matched against it case-insensitively.
     */
    static String imuserid = "";
    /**
     * Image URIs for the header and the chat rows. InitHandler chooses real avatars once the
     * dialog is visible and blurred ones before that, falling back to drawable resources when both
     * are empty.
     */
    private static String fromThumb = "";
    static String fromName = "";
    private static String myThumb = "";

    private static SecretUserInfo formSecretUserInfo = new SecretUserInfo();
    private static SecretUserInfo mySecretUserInfo = new SecretUserInfo();
    /**
     * Current dialog row. It is replaced by InitHandler from the database, by Exposure from a
     * server reply and by the service's dialog-sync callback. Its visible, request, status and
     * lastactivetime fields steer most of the UI.
     */
    static SecretDialog secretDialog = new SecretDialog();

    private static SecretDescription secretDescription = new SecretDescription();

    /**
     * Shared Gson that serialises BXAudio and BXPhoto payloads into message content and reads them
     * back when ChatAdapter draws a row.
     */
    static Gson gson = new Gson();

    /**
     * Pixel sizes for icons and photo thumbnails, converted from dp in onCreate. chatPhotoSize
     * starts as a raw 100 until onCreate replaces it with 100 dp in pixels.
     */
    static int contentIconSize = 0;
    private static int tiaoXiIconSize = 0;
    private static int audioIconSize = 0;
    private static int chatPhotoSize = 100;

    /**
     * Widest audio bubble in pixels, set to the screen width minus 140. While it is still 0,
     * getAudioWidth returns a flat 180.
     */
    private static int maxAudioWidth = 0;

    /**
     * Set in onServiceConnected. Every send path calls it directly, so a send requires the binding
     * started in onResume to have connected.
     */
    static BigXuIMService bigXuIMService = null;

    /**
     * The single player for raw sounds. Starting a new sound, completion, an error and onPause
     * each release it and set it back to null.
     */
    static MediaPlayer mediaPlayer = null;

    private static TextView nameTextView = null;
    private static TextView tiaoXiTextView = null;
    private static TextView voiceTextView = null;
    private static TextView photoTextView = null;
    private static TextView exposureTextView = null;
    private static TextView deleteTextView = null;

    /**
     * Static so that fragments and static helpers can post to them. onCreate rebuilds each one
     * with a weak reference to the newest activity instance.
     */
    private static InitHandler initHandler = null;
    private static ExposureHandler exposureHandler = null;

    static LeftTimeHandler leftTimeHandler = null;

    static InputMethodManager inputMethodManager = null;

    private TabFragmentPagerAdapter tabFragmentPagerAdapter = null;
    private ServiceConnection serviceConnection = null;
    private ImageView avatarImageView = null;
    /**
     * Instance handlers created when the activity object is built. They carry results from worker
     * threads and service callbacks to the UI thread.
     */
    private SyncHandler syncHandler = new SyncHandler(this);
    private TextView networkTextView = null;
    private TextView leftTimeTextView = null;
    private NetworkHandler networkHandler = new NetworkHandler(this);
    private CloseHandler closeHandler = new CloseHandler(this);
    /**
     * Validates the intent, then loads the description and binds the views. It wires the tab and
     * avatar clicks and the two double-press actions (close and exposure). Finally it asks
     * SyncSecret to create or fetch the dialog and queues an immediate header render from local
     * data.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secret_chat);

        getSupportActionBar().hide();

        Intent intent = this.getIntent();
        // Missing extras default to 0, which fails the guard below.
        id = intent.getIntExtra("id", 0);
        sdid= intent.getIntExtra("sdid",0);

        // id and sdid must be positive and id must not be the current user. Otherwise the else
        // branch toasts an invalid-chat message and finishes.
        if(id > 0 && id != Setting.userAccount.hid && sdid > 0){
            DBSecretDescription dbSecretDescription = new DBSecretDescription(Setting.getDB(this));
            // Loaded first because the sync call further down needs the description's owner id
            // (userprimid).
            secretDescription = dbSecretDescription.getInfoArrByPrimid(sdid);

            avatarImageView = (ImageView)findViewById(R.id.secretchat_activity_avatar);
            nameTextView = (TextView)findViewById(R.id.secretchat_activity_name);
            tiaoXiTextView = (TextView)findViewById(R.id.secretchat_activity_tiaoxi);
            voiceTextView = (TextView)findViewById(R.id.secretchat_activity_voice);
            photoTextView = (TextView)findViewById(R.id.secretchat_activity_photo);
            deleteTextView = (TextView)findViewById(R.id.secretchat_activity_delete);
            exposureTextView = (TextView)findViewById(R.id.secretchat_activity_exposure);
            networkTextView = (TextView)findViewById(R.id.secretchat_activity_network);
            leftTimeTextView = (TextView)findViewById(R.id.secretchat_activity_lefttime);

            viewPager = (ViewPager)findViewById(R.id.secretchat_activity_viewpager);

            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            // Recreated here so the static handlers point at this activity instance and not at an
            // earlier one.
            initHandler = new InitHandler(this);
            leftTimeHandler = new LeftTimeHandler(this);

            exposureHandler = new ExposureHandler(this);

            DisplayMetrics metric = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(metric);
            int screenWidth = metric.widthPixels;
            // Example: a 720 px wide screen gives 580 px for the widest audio bubble.
            maxAudioWidth = screenWidth - 140;

            // Sizes of the spans drawn inside chat rows, converted from dp to pixels for this
            // screen's density.
            tiaoXiIconSize = DisplayUtil.dip2px(this, 15);
            audioIconSize = DisplayUtil.dip2px(this, 15);
            contentIconSize = DisplayUtil.dip2px(this, 20);
            chatPhotoSize = DisplayUtil.dip2px(this, 100);

            // The add order fixes the page indices 0 to 3 that updateTab, the tab labels and the
            // back key rely on.
            tabFragmentPagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
            tabFragmentPagerAdapter.getFragments().add(placeholderFragment);
            tabFragmentPagerAdapter.getFragments().add(tiaoXiFragment);
            tabFragmentPagerAdapter.getFragments().add(voiceFragment);
            tabFragmentPagerAdapter.getFragments().add(photoFragment);
            viewPager.setAdapter(tabFragmentPagerAdapter);

            // Keeps the tab label colours in step when the user swipes between pages instead of
            // tapping a label.
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
                @Override
                public void onPageScrolled(int i, float v, int i2) {

                }

                @Override
                public void onPageSelected(int i) {
                    updateTab(i);
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });

            // The peer's profile opens only when the dialog is visible. Before that, a tap shows a
            // toast saying profiles open after exposure and jumps back to the chat page.
            nameTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(secretDialog.visible == 1) {
                        Intent intent = new Intent(SecretChatActivity.this, ProfileActivity.class);
                        intent.putExtra("id", id);
                        SecretChatActivity.this.startActivity(intent);
                    }
                    else {
                        Toast.makeText(SecretChatActivity.this, "曝光后可查看个人资料", Toast.LENGTH_LONG).show();
                        SecretChatActivity.updateTab(0);
                        viewPager.setCurrentItem(0);
                    }
                }
            });

            avatarImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(secretDialog.visible == 1) {
                        Intent intent = new Intent(SecretChatActivity.this, ProfileActivity.class);
                        intent.putExtra("id", id);
                        SecretChatActivity.this.startActivity(intent);
                    }
                    else {
                        Toast.makeText(SecretChatActivity.this, "曝光后可查看个人资料", Toast.LENGTH_LONG).show();
                        SecretChatActivity.updateTab(0);
                        viewPager.setCurrentItem(0);
                    }
                }
            });

            // Each tab label colours itself through updateTab and then moves the pager to its page
            // index.
            tiaoXiTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SecretChatActivity.updateTab(1);
                    viewPager.setCurrentItem(1);
                }
            });

            voiceTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SecretChatActivity.updateTab(2);
                    viewPager.setCurrentItem(2);
                }
            });

            photoTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SecretChatActivity.updateTab(3);
                    viewPager.setCurrentItem(3);
                }
            });

            // Closing the dialog takes two presses within 2000 ms. The first press only toasts a
            // warning, vibrates for 100 ms and records the time; the second press runs the close
            // request on a worker thread.
            deleteTextView.setOnClickListener(new View.OnClickListener() {
                // Kept per listener. Its starting value of 0 means the very first press always
                // only arms the action.
                private long lastClickTime = 0;
                @Override
                public void onClick(View view) {
                    // Example: presses 1.5 s apart close the dialog. Presses 2.5 s apart fail this
                    // test again, so the second press only re-arms.
                    if(System.currentTimeMillis() - lastClickTime > 2000){
                        Toast.makeText(SecretChatActivity.this, "再按一次失联，失联后24小时内无法联系", Toast.LENGTH_LONG).show();
                        Vibrator vibrator = (Vibrator)SecretChatActivity.this.getSystemService(SecretChatActivity.this.VIBRATOR_SERVICE);
                        vibrator.vibrate(100);
                        lastClickTime = System.currentTimeMillis();
                    }
                    else
                    {
                        // The request and the database work run off the UI thread; the outcome
                        // reaches the UI only through closeHandler.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                SecretPage secretPage = new SecretPage();
                                String responseString = secretPage.closeDialog(secretDialog.primid);
                                if(Functions.isJson(responseString)){
                                    try {
                                        JSONTokener JsonParser = new JSONTokener(responseString);
                                        JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
                                        int result = JSONObj.getInt("result");
                                        // Both 1 and -2 count as closed. The local row is deleted,
                                        // the in-memory dialog is marked with status -1 and the
                                        // current time, and a delete notice goes to the peer over
                                        // IM.
                                        if(result == 1 || result == -2){
                                            DBSecretDialog dbSecretDialog = new DBSecretDialog(Setting.getDB(SecretChatActivity.this));
                                            dbSecretDialog.deleteByPrimid(secretDialog.primid);

                                            secretDialog.status = -1;
                                            secretDialog.closetime = Functions.getDateTimeString(System.currentTimeMillis(), Setting.getTimeLack());

                                            // The IMMessage this returns is not added to the chat
                                            // list, because CloseHandler finishes the screen for
                                            // these results.
                                            SecretChatActivity.bigXuIMService.sendMessage(Functions.getChatId(Setting.imUser.userid),
                                                    IMFunctions.getSecretDelete("私聊失联", secretDialog.primid),
                                                    imuserid);
                                        }
                                        // Every parsed result reaches CloseHandler, which finishes
                                        // the screen on 1 or -2. A JSON parse error is reported
                                        // as -100.
                                        closeHandler.obtainMessage(result).sendToTarget();
                                    }
                                    catch (JSONException ex) {
                                        ex.printStackTrace();
                                        closeHandler.obtainMessage(-100).sendToTarget();
                                    }
                                }
                                else
                                {
                                    closeHandler.obtainMessage(-100).sendToTarget();
                                }
                            }
                        }).start();
                    }
                }
            });

            // Behaviour depends on secretDialog.request. If our own request is pending, the tap
            // only reminds the user and vibrates. If the peer's request is pending, the tap opens
            // the approve/refuse prompt. With no request, a second press within 2000 ms sends one
            // through Exposure(1).
            exposureTextView.setOnClickListener(new View.OnClickListener() {
                // Double-press timestamp for this listener only, separate from the one on the
                // close label.
                private long lastClickTime = 0;
                @Override
                public void onClick(View view) {
                    if(secretDialog.request > 0 && secretDialog.request == Setting.userAccount.hid){
                        Toast.makeText(SecretChatActivity.this, "已发送曝光请求，等待对方同意", Toast.LENGTH_LONG).show();
                        Vibrator vibrator = (Vibrator)SecretChatActivity.this.getSystemService(SecretChatActivity.this.VIBRATOR_SERVICE);
                        vibrator.vibrate(100);
                    }
                    else if(secretDialog.request > 0 && secretDialog.request != Setting.userAccount.hid){
                        SecretChatActivity.promoteExposure(SecretChatActivity.this);
                    }
                    else
                    {
                        if(System.currentTimeMillis() - lastClickTime > 2000){
                            Toast.makeText(SecretChatActivity.this, "再按一次发送曝光请求", Toast.LENGTH_LONG).show();
                            Vibrator vibrator = (Vibrator)SecretChatActivity.this.getSystemService(SecretChatActivity.this.VIBRATOR_SERVICE);
                            vibrator.vibrate(100);
                            lastClickTime = System.currentTimeMillis();
                        }
                        else {
                            SecretChatActivity.Exposure(1, SecretChatActivity.this);
                        }
                    }
                }
            });

            // SyncSecret resolves the dialog for this description and peer and hands back a result
            // code. syncHandler then turns 1 into a header redraw, -2 into closing the screen and
            // -100 into a network toast.
            SyncSecret syncSecret = new SyncSecret();
            syncSecret.setOnNewDialogBySecretDescriptionCallBack(new SyncSecret.NewDialogBySecretDescriptionCallBack() {
                @Override
                public void onNewDialogBySecretDescriptionCallBack(int result, SecretDialog secretDialog) {
                    SecretChatActivity.this.syncHandler.obtainMessage(result).sendToTarget();
                }
            });
            syncSecret.newDialogBySecretDescription(sdid, id, secretDescription.userprimid, this);

            // Draws the header right away from whatever the database already holds, without
            // waiting for the sync to answer.
            initHandler.obtainMessage().sendToTarget();
        }
        else
        {
            Toast.makeText(SecretChatActivity.this, "不合法的私聊", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Shows a title-less dialog asking the user to accept or refuse the peer's exposure request.
     * Approve calls Exposure(1) and refuse calls Exposure(-1); both then dismiss the dialog. It is
     * reached from the exposure label and from NewMessageHandler when the peer's request arrives.
     */
    private static void promoteExposure(final Context context){
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = LayoutInflater.from(context);
        View layer = inflater.inflate(R.layout.layer_secretchat_exposure, null);

        dialog.setContentView(layer);
        dialog.show();

        TextView tipTextView = (TextView)layer.findViewById(R.id.secretchatexposure_layer_tip);
        tipTextView.setText("请求私聊曝光，曝光后互相可以查看个人资料");
        Button refuseButton = (Button)layer.findViewById(R.id.secretchatexposure_layer_refuse);
        Button approveButton = (Button)layer.findViewById(R.id.secretchatexposure_layer_approve);

        approveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SecretChatActivity.Exposure(1, context);
                dialog.dismiss();
            }
        });

        refuseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SecretChatActivity.Exposure(-1, context);
                dialog.dismiss();
            }
        });
    }

    /**
     * Sends an exposure choice for the current dialog on a worker thread: 1 requests or approves,
     * -1 refuses. On result 1 with dialog JSON in the reply's data field, it stores that dialog
     * and sends the matching IM notice. Every outcome reaches exposureHandler with the choice as
     * obj, including -100 for a reply that is not JSON or fails to parse.
     */
    private static void Exposure(final int exposure, final Context context){
        new Thread(new Runnable() {
            @Override
            public void run() {
                SecretPage secretPage = new SecretPage();
                String responseString = secretPage.dialogExposure(secretDialog.primid, exposure);
                if(Functions.isJson(responseString)){
                    try {
                        JSONTokener JsonParser = new JSONTokener(responseString);
                        JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
                        int result = JSONObj.getInt("result");
                        if(result == 1){
                            // A missing data field gives an empty string here. Only JSON data
                            // updates the dialog, but result 1 still reaches exposureHandler
                            // below.
                            String dataString = JSONObj.optString("data","");
                            if(Functions.isJson(dataString)) {
                                Gson gson = new Gson();
                                SecretDialog theSecretDialog = gson.fromJson(dataString,SecretDialog.class);
                                // A primid of 0 or less means no usable dialog came back, so the
                                // static field and the stored row are left as they were.
                                if(theSecretDialog.primid > 0){
                                    secretDialog = theSecretDialog;
                                    DBSecretDialog dbSecretDialog = new DBSecretDialog(Setting.getDB(context));
                                    // Deleting and then inserting replaces the local row with the
                                    // server's copy.
                                    dbSecretDialog.deleteByPrimid(secretDialog.primid);
                                    dbSecretDialog.newSecretDialog(secretDialog);

                                    // The notice depends on the updated dialog. visible 1 means
                                    // exposure is now mutual. request equal to our own id means we
                                    // just asked. Any other case is sent as a refusal.
                                    if(secretDialog.visible == 1){
                                        IMMessage imMessage =  SecretChatActivity.bigXuIMService.sendMessage(Functions.getChatId(Setting.imUser.userid),
                                                IMFunctions.getSecretApproveExposure("通过私聊曝光请求", secretDialog.primid),
                                                imuserid);
                                        // The sent notice is echoed into our own chat list through
                                        // the chat fragment's handler, on the UI thread.
                                        placeholderFragment.newMessageHandler.obtainMessage(1, imMessage).sendToTarget();
                                    }
                                    else if(secretDialog.request == Setting.userAccount.hid){
                                        IMMessage imMessage = SecretChatActivity.bigXuIMService.sendMessage(Functions.getChatId(Setting.imUser.userid),
                                                IMFunctions.getSecretExposure("请求私聊曝光", secretDialog.primid),
                                                imuserid);
                                        placeholderFragment.newMessageHandler.obtainMessage(1, imMessage).sendToTarget();
                                    }
                                    else {
                                        IMMessage imMessage = SecretChatActivity.bigXuIMService.sendMessage(Functions.getChatId(Setting.imUser.userid),
                                                IMFunctions.getSecretRefuseExposure("拒绝私聊曝光请求", secretDialog.primid),
                                                imuserid);
                                        placeholderFragment.newMessageHandler.obtainMessage(1, imMessage).sendToTarget();
                                    }
                                }
                            }
                        }
                        else if(result == -2){
                            DBSecretDialog dbSecretDialog = new DBSecretDialog(Setting.getDB(context));
                            dbSecretDialog.deleteByPrimid(secretDialog.primid);
                        }
                        exposureHandler.obtainMessage(result,exposure).sendToTarget();
                    }
                    catch (JSONException ex) {
                        ex.printStackTrace();
                        exposureHandler.obtainMessage(-100, exposure).sendToTarget();
                    }
                }
                else
                {
                    exposureHandler.obtainMessage(-100, exposure).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Colours the active tab label black and the others grey (153,153,153). Values 1 to 3 pick the
     * TiaoXi, voice and photo labels; any other value, 0 included, highlights the name label for
     * the chat page. It needs onCreate to have bound the static label views.
     */
    static void updateTab(int i){
        if(i == 1){
            nameTextView.setTextColor(Color.rgb(153,153,153));
            tiaoXiTextView.setTextColor(Color.rgb(0,0,0));
            voiceTextView.setTextColor(Color.rgb(153,153,153));
            photoTextView.setTextColor(Color.rgb(153,153,153));
        }
        else if(i == 2) {
            nameTextView.setTextColor(Color.rgb(153,153,153));
            tiaoXiTextView.setTextColor(Color.rgb(153,153,153));
            voiceTextView.setTextColor(Color.rgb(0,0,0));
            photoTextView.setTextColor(Color.rgb(153,153,153));
        }
        else if(i == 3) {
            nameTextView.setTextColor(Color.rgb(153,153,153));
            tiaoXiTextView.setTextColor(Color.rgb(153,153,153));
            voiceTextView.setTextColor(Color.rgb(153,153,153));
            photoTextView.setTextColor(Color.rgb(0,0,0));
        }
        else {
            nameTextView.setTextColor(Color.rgb(0,0,0));
            tiaoXiTextView.setTextColor(Color.rgb(153,153,153));
            voiceTextView.setTextColor(Color.rgb(153,153,153));
            photoTextView.setTextColor(Color.rgb(153,153,153));
        }
    }

    /**
     * Writes a count change for the named notification row of the current user, and ignores a
     * count of 0. The new-message callback calls it with -1 for each secret message shown here.
     */
    private void updateMobileNotification(String name, int nums){
        if(nums == 0){
            return;
        }
        DBMobileNofitication dbMobileNofitication = new DBMobileNofitication(Setting.getDB(this));
        MobileNotification mobileNotification = new MobileNotification();
        mobileNotification.userPrimid = Setting.userAccount.hid;
        mobileNotification.name = name;
        mobileNotification.nums = nums;
        dbMobileNofitication.updateInfo(mobileNotification);
    }

    /**
     * Binds BigXuIMService. Once connected, it stores the service statically, cancels notification
     * 1, marks this peer for app code 2 in the service and registers three callbacks: new
     * messages, dialog sync and network status. onResume calls it and onPause undoes it, so the
     * callbacks are registered only while the screen is in front.
     */
    public void initService(){
        Intent serviceIntent = new Intent(this, BigXuIMService.class);
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                SecretChatActivity.bigXuIMService = ((BigXuIMService.BigXuIMServiceBinder)iBinder).getService();
                NotificationManager notificationManager = (NotificationManager)SecretChatActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(1);

                // Paired with removeUnNotification in onPause, for the same peer and app code 2.
                SecretChatActivity.bigXuIMService.setUnNotification(imuserid, 2);

                SecretChatActivity.bigXuIMService.setOnNewMessage(new BigXuIMService.NewMessageCallBack() {
                    @Override
                    public void onNewMessageCallBack(int result, IMMessage imMessage) {
                        // Only app-2 messages from the current peer are handled. The sender id is
                        // trimmed and both ids are lowercased before comparing; anything else is
                        // ignored here.
                        if(imMessage.app == 2 && imMessage.fromimuserid.trim().toLowerCase().equals(imuserid.toLowerCase())){
                            Vibrator vibrator = (Vibrator)SecretChatActivity.this.getSystemService(SecretChatActivity.this.VIBRATOR_SERVICE);
                            // The peer's message arrives while the chat is open, so the phone
                            // vibrates for 300 ms and the message goes straight to the list
                            // through the fragment's handler.
                            vibrator.vibrate(300);

                            updateMobileNotification("SECRET_MESSAGE", -1);

                            placeholderFragment.newMessageHandler.obtainMessage(1,imMessage).sendToTarget();
                        }
                    }
                });

                SecretChatActivity.bigXuIMService.setOnAfterSyncDialogInfoCallBack(new BigXuIMService.AfterSyncDialogInfoCallBack() {
                    @Override
                    public void setOnAfterSyncDialogInfoCallBack(int result, SecretDialog theSecretDialog) {
                        // Only the dialog field is swapped here. The header redraw is left to
                        // initHandler, which runs on the UI thread.
                        secretDialog = theSecretDialog;
                        initHandler.obtainMessage().sendToTarget();
                    }
                });

                SecretChatActivity.bigXuIMService.setOnNetworkStatusCallBack(new BigXuIMService.NetworkStatusCallBack() {
                    @Override
                    public void onNetworkStatusCallBack(int result, String message) {
                        // networkHandler hides the offline banner for result 1 and shows it for
                        // any other value.
                        networkHandler.obtainMessage(result).sendToTarget();
                    }
                });
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
            }
        };
        // Flag 1 is Context.BIND_AUTO_CREATE, so the bind also creates the service if it is not
        // running.
        bindService(serviceIntent, serviceConnection, 1);
    }

    /**
     * Undoes initService. The peer's mark is removed first, while the service reference is still
     * usable, and then the connection is unbound and forgotten. Setting serviceConnection to null
     * keeps a second onPause from unbinding again. Any playing raw sound is released as well.
     */
    @Override
    protected void onPause() {
        if(bigXuIMService != null){
            bigXuIMService.removeUnNotification(imuserid, 2);
        }

        if(serviceConnection != null){
            unbindService(serviceConnection);
            serviceConnection = null;
        }

        if(mediaPlayer != null){
            mediaPlayer.release();
            mediaPlayer = null;
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Binds on every resume, so a fresh connection and fresh callbacks replace the ones dropped in
     * onPause.
     */
    @Override
    protected void onResume() {
        initService();
        super.onResume();
    }

    /**
     * Back first returns to the chat page from any other tab, and then closes the emotion grid if
     * it is open. Only when neither applies does the default handling run and finish the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(viewPager.getCurrentItem() != 0){
                viewPager.setCurrentItem(0);
                SecretChatActivity.updateTab(0);
                return true;
            }
            else
            {
                if(placeholderFragment.gridView.getVisibility() == View.VISIBLE)
                {
                    placeholderFragment.gridView.setVisibility(View.GONE);
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Page 1: six image buttons, each sending the TiaoXi action named in its click listener.
     */
    public static class TiaoXiFragment extends Fragment {
        private ImageView kissImageView = null;
        private ImageView keImageView = null;
        private ImageView yoImageView = null;
        private ImageView oImageView = null;
        private ImageView helloImageView = null;
        private ImageView bengImageView = null;

        /**
         * Sends the first entry in Setting.getTiaoXis whose action equals the argument, as a
         * TiaoXi IM message tied to the dialog, then shows it through the chat fragment's handler.
         * An action with no match sends nothing. The text passed uses the same prefix-plus-action
         * form that playTiaoXi compares against.
         */
        public void tiaoXi(String action){
            for(TiaoXi tiaoXi : Setting.getTiaoXis()){
                if(tiaoXi.action.equals(action)){
                    IMMessage imMessage = SecretChatActivity.bigXuIMService.sendMessage(Functions.getChatId(Setting.imUser.userid),
                            IMFunctions.getTiaoXi("调戏 " + tiaoXi.action, 2, secretDialog.primid),
                            imuserid);
                    placeholderFragment.newMessageHandler.obtainMessage(1, imMessage).sendToTarget();
                    return;
                }
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_chat_ke, container, false);

            kissImageView = (ImageView)rootView.findViewById(R.id.chatke_fragment_kiss);
            keImageView = (ImageView)rootView.findViewById(R.id.chatke_fragment_ke);
            yoImageView = (ImageView)rootView.findViewById(R.id.chatke_fragment_yo);
            oImageView = (ImageView)rootView.findViewById(R.id.chatke_fragment_o);
            helloImageView = (ImageView)rootView.findViewById(R.id.chatke_fragment_hello);
            bengImageView = (ImageView)rootView.findViewById(R.id.chatke_fragment_beng);

            oImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tiaoXi("o");
                }
            });

            helloImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tiaoXi("hello");
                }
            });

            bengImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tiaoXi("beng");
                }
            });

            kissImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tiaoXi("kiss");
                }
            });

            keImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tiaoXi("ke");
                }
            });

            yoImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tiaoXi("yo");
                }
            });

            return rootView;
        }
    }

    /**
     * Page 2: press-and-hold recording. The button's long-click and touch listeners drive
     * RecordHandler: code 0 starts, 1 stops and 2 to 8 abort. While recording, a Timer reports the
     * elapsed seconds to TimerHandler. A valid clip is stored and sent by uploadAudio.
     */
    public static class VoiceFragment extends Fragment {
        private TextView secondTextView  =null;

        ImageView buttonImageView = null;
        /**
         * filePath and fileName are concatenated to give the recording's path. isCancel marks a
         * recording that is to be thrown away when it stops.
         */
        String filePath = "";
        String fileName = "";
        Timer timer = null;
        /**
         * Seconds counted for the current recording. Every stop or abort resets it to 0.
         */
        int playTime = 0;
        RecMicToMp3 recMicToMp3 = null;
        boolean isCancel = false;
        InitHandler initHandler = new InitHandler(this);
        TimerHandler timerHandler = new TimerHandler(this);
        RecordHandler recordHandler = new RecordHandler(this);
        SendAudioCallBackHandler sendAudioCallBackHandler = new SendAudioCallBackHandler(this);

        /**
         * Rejects a missing or empty file with a toast, deleting an empty one. Otherwise it builds
         * a BXAudio payload that points at the local file, wraps it in an outgoing IMMessage and
         * stores that in the database. It then hands the message to the service for upload and
         * echoes it into the chat list. The id and imuserid parameters fill the payload's
         * recipient fields.
         */
        public  void uploadAudio(String filePath,int playTime,Context context,int id,String imuserid) {
            File upFile = new File(filePath);
            if(!upFile.exists() || upFile.length() <= 0){
                if(upFile.exists()){
                    upFile.delete();
                }

                Toast.makeText(context, "发送失败，录音错误", Toast.LENGTH_LONG).show();
                return;
            }

            // One fresh chat id serves as both the message id and the audio's chatid.
            // SendAudioCallBackHandler later uses the message id to find the row again.
            String chatId = Functions.getChatId(Setting.imUser.userid);
            BXAudio bxAudio = new BXAudio();
            bxAudio.primid = 0;
            bxAudio.userprimid = Setting.userAccount.hid;
            bxAudio.touserprimid = id;
            bxAudio.toimid = imuserid;
            // createtime uses offset 0, while contenttime applies the lag from
            // Setting.getTimeLack; contenttime is the time shown in the list.
            bxAudio.createtime = Functions.getDateTimeString(System.currentTimeMillis(),0);
            bxAudio.filename = "";
            bxAudio.path = filePath;
            bxAudio.ext = "";
            bxAudio.size = 0;
            bxAudio.storein = 0;
            bxAudio.playtime = playTime;
            bxAudio.status = 0;
            bxAudio.chatid = chatId;
            bxAudio.localpath = filePath;
            BXIMMessage bxIMMessage = IMFunctions.getAudio(SecretChatActivity.gson.toJson(bxAudio), 2, secretDialog.primid);

            IMMessage message = new IMMessage();
            message.id = chatId;
            message.imuserid = Setting.imUser.userid;
            message.messageimuserid = "";
            message.createtime = Functions.getDateTimeString(System.currentTimeMillis(),0);
            message.contenttime = Functions.getDateTimeString(System.currentTimeMillis(), Setting.getTimeLack());
            message.fromimuserid = SecretChatActivity.imuserid;
            message.messagefromimuserid = "";
            message.status = 0;
            message.read = 1;
            message.type = 2;
            message.receipt = -1;
            message.sendnums = 0;
            // invisible 1 is the flag NewMessageHandler checks before appending a message to the
            // visible list.
            message.invisible = 1;

            message.lastsendtime = System.currentTimeMillis();
            message = IMFunctions.setIMMessageByBXIMMessage(message, bxIMMessage);

            DBIMMessage dbIMMessage = new DBIMMessage(Setting.getDB(context));
            dbIMMessage.newIMMessage(message);

            // The callback is registered before sendAudio starts, so it is in place for any result
            // the send produces.
            SecretChatActivity.bigXuIMService.setOnSendAudioCallBack(new SecretChatSendAudioCallback(this));
            SecretChatActivity.bigXuIMService.sendAudio(message.id, bxIMMessage, imuserid);

            placeholderFragment.newMessageHandler.obtainMessage(1, message).sendToTarget();
        }

        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_chat_voice, container, false);
            secondTextView = (TextView)rootView.findViewById(R.id.chat_voice_second);
            buttonImageView = (ImageView)rootView.findViewById(R.id.chat_voice_button);

            buttonImageView.setOnLongClickListener(new SecretChatRecordLongClickListener(this));

            buttonImageView.setOnTouchListener(new SecretChatRecordTouchListener(this));

            return rootView;
        }

        /**
         * Clears the seconds label. It is posted after every stop and every abort.
         */
        static class InitHandler extends Handler {
            private WeakReference<VoiceFragment> voiceFragment = null;
            private VoiceFragment theVoiceFragment = null;

            public InitHandler(VoiceFragment voiceFragment) {
                this.voiceFragment = new WeakReference<VoiceFragment>(voiceFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                theVoiceFragment = voiceFragment.get();
                if (theVoiceFragment == null ||  theVoiceFragment.getActivity() == null || theVoiceFragment.getActivity().isFinishing()) {
                    return;
                }

                theVoiceFragment.secondTextView.setText("");
            }
        };

        /**
         * Runs the recording life cycle on the UI thread. Code 0 starts the seconds timer. Code 1
         * stops the recorder, then deletes a cancelled clip, sends a valid one or rejects a short
         * one. Codes 2 to 8 abort by clearing the timer, the recorder and the file. Any other code
         * does nothing.
         */
        static class RecordHandler extends Handler {
            private WeakReference<VoiceFragment> voiceFragment = null;
            VoiceFragment theVoiceFragment = null;
            /**
             * Time of the last start message; a clip is too short when less than 1500 ms separate
             * it from the stop.
             */
            private long beginTime = 0;

            public RecordHandler(VoiceFragment voiceFragment) {
                this.voiceFragment = new WeakReference<VoiceFragment>(voiceFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                theVoiceFragment = voiceFragment.get();
                if (theVoiceFragment == null ||  theVoiceFragment.getActivity() == null || theVoiceFragment.getActivity().isFinishing()) {
                    return;
                }

                if(msg.what == 0){
                    beginTime = System.currentTimeMillis();
                    theVoiceFragment.secondTextView.setVisibility(View.VISIBLE);
                    theVoiceFragment.playTime = 0;
                    theVoiceFragment.timer = new Timer();
                    // The first tick fires at once and the rest follow every 1000 ms.
                    theVoiceFragment.timer.schedule(new SecretChatRecordTimerTask(this), 0, 1000);
                }
                else if(msg.what == 1){
                    // The recorder is stopped and dropped before the file is inspected, so the
                    // size check sees the finished file.
                    if(theVoiceFragment.recMicToMp3 != null)
                    {
                        if(theVoiceFragment.recMicToMp3.isRecording()){
                            theVoiceFragment.recMicToMp3.stop();
                        }
                        theVoiceFragment.recMicToMp3 = null;
                    }

                    File upFile = new File(theVoiceFragment.filePath + theVoiceFragment.fileName);
                    // A cancelled clip is cleaned up here only when its file exists. If the file
                    // is missing, the else branch runs, finds no file and toasts that the
                    // recording was too short.
                    if(theVoiceFragment.isCancel && upFile.exists()){
                        if(theVoiceFragment.timer != null){
                            theVoiceFragment.timer.cancel();
                            theVoiceFragment.timer.purge();
                            theVoiceFragment.timer = null;
                        }

                        upFile.delete();
                        theVoiceFragment.initHandler.obtainMessage().sendToTarget();
                        theVoiceFragment.playTime = 0;
                    }
                    else {
                        // A clip is sent only after at least 1500 ms and with at least 4000 bytes
                        // on disk. Example: a 1200 ms press fails the first test, so the file is
                        // deleted and a too-short toast appears.
                        if (System.currentTimeMillis() - beginTime >= 1500 && upFile.exists() && upFile.length() >= 4000) {
                            // Only clips of at most 60 counted seconds take this sending path.
                            if (theVoiceFragment.playTime <= 60) {
                                if (theVoiceFragment.timer != null) {
                                    theVoiceFragment.timer.cancel();
                                    theVoiceFragment.timer.purge();
                                    theVoiceFragment.timer = null;
                                }

                                Vibrator vibrator = (Vibrator) theVoiceFragment.getActivity().getSystemService(theVoiceFragment.getActivity().VIBRATOR_SERVICE);
                                vibrator.vibrate(200);

                                // Plays the raw sound named voice as send feedback, through the
                                // chat fragment's shared player.
                                SecretChatActivity.placeholderFragment.playRawSound("voice");
                                theVoiceFragment.uploadAudio(theVoiceFragment.filePath + theVoiceFragment.fileName, theVoiceFragment.playTime, theVoiceFragment.getActivity(), SecretChatActivity.id, SecretChatActivity.imuserid);

                                // Returns to the chat page so the echoed audio message is in view.
                                SecretChatActivity.viewPager.setCurrentItem(0);
                                theVoiceFragment.initHandler.obtainMessage().sendToTarget();
                                theVoiceFragment.playTime = 0;
                            }
                        } else {
                            if (theVoiceFragment.timer != null) {
                                theVoiceFragment.timer.cancel();
                                theVoiceFragment.timer.purge();
                                theVoiceFragment.timer = null;
                            }
                            Toast.makeText(theVoiceFragment.getActivity(), "发送失败，录音时间太短", Toast.LENGTH_LONG).show();
                            if (upFile.exists()) {
                                upFile.delete();
                            }
                            theVoiceFragment.initHandler.obtainMessage().sendToTarget();
                            theVoiceFragment.playTime = 0;
                        }
                    }
                }
                else if(msg.what >= 2 && msg.what <= 8){
                    if(theVoiceFragment.timer != null){
                        theVoiceFragment.timer.cancel();
                        theVoiceFragment.timer.purge();
                        theVoiceFragment.timer = null;
                    }

                    if(theVoiceFragment.recMicToMp3 != null)
                    {
                        if(theVoiceFragment.recMicToMp3.isRecording()){
                            theVoiceFragment.recMicToMp3.stop();
                        }
                        theVoiceFragment.recMicToMp3 = null;
                    }

                    File file = new File(theVoiceFragment.filePath + theVoiceFragment.fileName);
                    if(file.exists()){
                        file.delete();
                    }
                    theVoiceFragment.playTime = 0;

                    theVoiceFragment.initHandler.obtainMessage().sendToTarget();
                }
            }
        }

        /**
         * Shows the elapsed seconds, taken from msg.what. At 50 the label turns orange (255,98,7)
         * and the phone vibrates for 300 ms as a warning. At 1 or below the label is set back to
         * grey.
         */
        static class TimerHandler extends Handler {
            private WeakReference<VoiceFragment> voiceFragment = null;
            private VoiceFragment theVoiceFragment = null;

            public TimerHandler(VoiceFragment voiceFragment) {
                this.voiceFragment = new WeakReference<VoiceFragment>(voiceFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                theVoiceFragment = voiceFragment.get();
                if (theVoiceFragment == null ||  theVoiceFragment.getActivity() == null || theVoiceFragment.getActivity().isFinishing()) {
                    return;
                }

                if(msg.what == 50){
                    theVoiceFragment.secondTextView.setTextColor(Color.rgb(255, 98 ,7));

                    Vibrator vibrator = (Vibrator)theVoiceFragment.getActivity().getSystemService(theVoiceFragment.getActivity().VIBRATOR_SERVICE);
                    vibrator.vibrate(300);
                }

                if(msg.what <= 1){
                    theVoiceFragment.secondTextView.setTextColor(Color.rgb(153,153,153));
                }

                // Example: what 12 is shown as 12 followed by two apostrophes.
                theVoiceFragment.secondTextView.setText(msg.what + "''");
            }
        };

        /**
         * what 1 with an IMMessage replaces the list entry that has the same id and then redraws.
         * The search runs from the newest end, since an outgoing message is appended last. If no
         * id matches, only the redraw happens. Any other code toasts a send failure.
         */
        static class SendAudioCallBackHandler extends Handler {
            private WeakReference<VoiceFragment> voiceFragment = null;
            private VoiceFragment theVoiceFragment = null;

            public SendAudioCallBackHandler(VoiceFragment voiceFragment) {
                this.voiceFragment = new WeakReference<VoiceFragment>(voiceFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                theVoiceFragment = voiceFragment.get();
                if (theVoiceFragment == null ||  theVoiceFragment.getActivity() == null || theVoiceFragment.getActivity().isFinishing()) {
                    return;
                }

                if(msg.what == 1){
                    if(msg.obj != null){
                        IMMessage imMessage = (IMMessage)msg.obj;
                        int i = 0;
                        int nums = placeholderFragment.imMessageList.size();
                        for(i = nums - 1; i >= 0; i--){
                            IMMessage message = placeholderFragment.imMessageList.get(i);
                            if(message.id.equals(imMessage.id)){
                                placeholderFragment.imMessageList.remove(i);
                                placeholderFragment.imMessageList.add(i, imMessage);
                                break;
                            }
                        }

                        placeholderFragment.chatAdapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(theVoiceFragment.getActivity(), "语言发送失败", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Page 3: a grid whose first cell is a drawable and whose other cells are device images,
     * newest first. A picked or captured image comes back through onActivityResult and is handed
     * to PlaceholderFragment.sendPhoto.
     */
    public static class PhotoFragment extends Fragment {
        List<Map<String,String>> images = new ArrayList<Map<String, String>>();
        private GridView gridView = null;
        private PhotoAdapter photoAdapter = new PhotoAdapter();

        class PhotoAdapter extends BaseAdapter {
            final PhotoFragment fragment = PhotoFragment.this;
            private ImageView photoImageView = null;

            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public Object getItem(int position) {
                return images.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view;
                if(convertView == null){
                    view = getActivity().getLayoutInflater().inflate(R.layout.layout_chat_photo, parent, false);
                }
                else {
                    view = convertView;
                }

                photoImageView = (ImageView)view.findViewById(R.id.chatphoto_layout_photo);

                String iconPath = "";
                if(position == 0){
                    iconPath = "drawable://2130837921";
                }
                else {
                    iconPath = "file://" + images.get(position).get("path").toString();
                }

                Setting.imageLoader.displayImage(iconPath, photoImageView, Setting.displayImageOptions);

                photoImageView.setOnClickListener(new SecretChatPhotoItemClickListener(this, position));

                return view;
            }
        }

        /**
         * Path of the image to send. For request codes 2 and 3 it is taken from the returned Uri;
         * otherwise it keeps its previous value.
         */
        String capturePath = "";

        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_chat_photo, container, false);
            gridView = (GridView) rootView.findViewById(R.id.chatphoto_fragment_lit);

            getImages();

            gridView.setAdapter(photoAdapter);

            return rootView;
        }

        /**
         * A RESULT_CANCELED result skips everything, the super call included. Request codes 2 and
         * 3 read the path from the returned Uri. The result is then sent as a photo, and the pager
         * returns to the chat page with the tab colours updated.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if(resultCode != Activity.RESULT_CANCELED)
            {
                if((requestCode == 2 || requestCode == 3)&& data != null) {
                    Uri uri = data.getData();
                    if(uri != null)
                    {
                        GalleryImage galleryImage = new GalleryImage();
                        capturePath = galleryImage.GetPath(getActivity(), uri);
                    }
                }

                // Request code 1 is passed as isCapture, so only that path has its source file
                // deleted after scaling.
                SecretChatActivity.placeholderFragment.sendPhoto(capturePath, SecretChatActivity.id, SecretChatActivity.imuserid, requestCode == 1, getActivity());

                SecretChatActivity.viewPager.setCurrentItem(0);
                SecretChatActivity.updateTab(0);
                super.onActivityResult(requestCode,resultCode,data);
            }
        }

        /**
         * Rebuilds the list with a placeholder at index 0, then appends each image path from
         * MediaStore in DATE_MODIFIED ascending order. Everything after the placeholder is then
         * reversed, so the newest image comes first. Example: files modified at t1 < t2 < t3 end
         * up as [placeholder, t3, t2, t1].
         */
        private void getImages(){
            images = new ArrayList<Map<String, String>>();
            Map<String,String> map = new HashMap<String,String>();
            map.put("path", "");
            images.add(map);

            final Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    null, null, null, MediaStore.Images.Media.DATE_MODIFIED);

            // A null cursor or an empty result leaves only the placeholder entry.
            if( cursor!= null && cursor.getCount() > 0){
                while( cursor.moveToNext()){
                    Map<String,String> theMap = new HashMap<String,String>();
                    String string = cursor.getString( cursor.getColumnIndex( MediaStore.Images.Media.DATA));
                    theMap.put("path", string);
                    images.add(theMap);
                }
            }

            if( cursor != null){
                cursor.close();
            }

            // subList is a view, so reversing it reorders images in place while index 0 stays
            // fixed. With only the placeholder present, the range is empty.
            Collections.reverse(images.subList(1, images.size()));
        }
    }

    /**
     * Page 0, the chat itself: the dialog's messages, an input box and an emotion grid. It also
     * holds the handlers the activity and the other fragments use to show sent or received
     * messages. imMessageList is shared with ChatAdapter, so each change to it happens on the UI
     * thread and is followed by notifyDataSetChanged.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * Page size for history loads; the first load asks for this many rows.
         */
        int offset = 30;
        List<IMMessage> imMessageList = new ArrayList<IMMessage>();
        ChatAdapter chatAdapter = new ChatAdapter();
        private ListView listView = null;
        private TextView notFoundTextView = null;
        private ImageView sendImageView = null;
        EditText contentEditText = null;
        private ImageView moreImageView = null;
        ProgressBar progressBar = null;

        private InitPlaceholderFragmentHandler initPlaceholderFragmentHandler = new InitPlaceholderFragmentHandler(this);
        NewMessageHandler newMessageHandler = new NewMessageHandler(this);
        ScrollHandler scrollHandler = new ScrollHandler(this);

        /**
         * Id of the audio message currently playing; ChatAdapter draws that row in its playing
         * state. It is cleared whenever a raw sound starts, completes or fails.
         */
        String playingChatId = "";

        SendPhotoHandler sendPhotoHandler = new SendPhotoHandler(this);

        GridView gridView = null;
        private EmotionAdapter emotionAdapter = new EmotionAdapter();

        /**
         * Takes its emotion list from Setting.getEmotions once, when constructed. Each cell loads
         * its drawable and gets a click and a long-click listener bound to its position.
         */
        class EmotionAdapter extends BaseAdapter {
            final PlaceholderFragment fragment = PlaceholderFragment.this;
            List<Emotion> emotionList = new ArrayList<Emotion>();
            private ImageView emotionImageView = null;

            public EmotionAdapter(){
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
                View view;
                if(convertView == null){
                    view = getActivity().getLayoutInflater().inflate(R.layout.layout_emotion, parent, false);
                }
                else {
                    view = convertView;
                }

                emotionImageView = (ImageView)view.findViewById(R.id.emotion_layout_photo);
                Setting.imageLoader.displayImage("drawable://" + emotionList.get(position).r, emotionImageView, Setting.displayImageOptionsWithoutDefault);

                emotionImageView.setOnClickListener(new SecretChatEmotionInsertClickListener(this, position));

                emotionImageView.setOnLongClickListener(new SecretChatEmotionContentLongClickListener(this, position));

                return view;
            }
        }

        /**
         * ScrollHandler clears isLoading after a history load has been drawn. noMoreData is set
         * once a load returns fewer rows than were asked for.
         */
        boolean isLoading = false;
        boolean noMoreData = false;

        /**
         * Loads up to rows messages of the dialog starting at offset and adds them at the front of
         * the list in reversed order. An offset of 0 or less starts a new list. Example: a call
         * with (0, 30) that returns 12 rows makes those 12 the whole list and sets noMoreData,
         * because 12 < 30.
         */
        final void loadList(int offset, int rows){
            if(offset <= 0){
                imMessageList = new ArrayList<IMMessage>();
            }

            DBIMMessage dbIMMessage = new DBIMMessage(Setting.getDB(getActivity()));
            List<IMMessage> imMessageLoadList = dbIMMessage.getListBySecretDialog(secretDialog.primid, -11, -11, offset, rows);
            if(imMessageLoadList.size() < rows){
                noMoreData = true;
            }

            if(!imMessageLoadList.isEmpty()){
                Collections.reverse(imMessageLoadList);
                imMessageList.addAll(0,imMessageLoadList);
            }
        }

        /**
         * Resets the list and the playing id, then wires the list, the emotion toggle, the input
         * focus and the send button. The first load is posted rather than run directly, so it
         * happens after the view has been returned and attached.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_secret_chat, container, false);
            listView = (ListView)rootView.findViewById(R.id.secretchat_fragment_list);
            notFoundTextView = (TextView)rootView.findViewById(R.id.secretchat_fragment_notfound);
            progressBar = (ProgressBar)rootView.findViewById(R.id.secretchat_fragment_progress);
            moreImageView = (ImageView)rootView.findViewById(R.id.secretchat_fragment_more);
            contentEditText = (EditText)rootView.findViewById(R.id.secretchat_fragment_message);
            sendImageView = (ImageView)rootView.findViewById(R.id.secretchat_fragment_send);
            gridView = (GridView)rootView.findViewById(R.id.secretchat_fragment_emotion);

            playingChatId = "";
            imMessageList = new ArrayList<IMMessage>();

            listView.setAdapter(chatAdapter);
            listView.setEmptyView(notFoundTextView);
            listView.setOnScrollListener(new PlaceholderScrollListener(this));

            moreImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opening the grid hides the keyboard first; closing the grid asks for the
                    // keyboard back.
                    if(gridView.getVisibility() == View.GONE){
                        SecretChatActivity.inputMethodManager.hideSoftInputFromWindow(contentEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        gridView.setVisibility(View.VISIBLE);
                    }
                    else {
                        SecretChatActivity.inputMethodManager.showSoftInput(contentEditText,InputMethodManager.HIDE_NOT_ALWAYS);
                        gridView.setVisibility(View.GONE);
                    }
                }
            });

            contentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    // Focusing the input hides the emotion grid so it does not sit under the
                    // keyboard.
                    if(b){
                        gridView.setVisibility(View.GONE);
                    }
                }
            });

            sendImageView.setOnClickListener(new SendTextClickListener(this));

            gridView.setAdapter(emotionAdapter);

            initPlaceholderFragmentHandler.obtainMessage().sendToTarget();
            return rootView;
        }

        /**
         * Does the first load of offset rows, redraws and scrolls to the last row. It then updates
         * the status and read flags in the database for messages between the current user and this
         * peer.
         */
        private static class InitPlaceholderFragmentHandler extends Handler {
            private PlaceholderFragment thePlaceholderFragment = null;
            private WeakReference<PlaceholderFragment> placeholderFragment = null;

            public InitPlaceholderFragmentHandler(PlaceholderFragment placeholderFragment) {
                this.placeholderFragment = new WeakReference<PlaceholderFragment>(placeholderFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                thePlaceholderFragment = placeholderFragment.get();
                if (thePlaceholderFragment == null ||  thePlaceholderFragment.getActivity() == null || thePlaceholderFragment.getActivity().isFinishing()) {
                    return;
                }

                thePlaceholderFragment.noMoreData = false;
                thePlaceholderFragment.loadList(0, thePlaceholderFragment.offset);
                thePlaceholderFragment.chatAdapter.notifyDataSetChanged();
                thePlaceholderFragment.listView.setSelection(thePlaceholderFragment.listView.getAdapter().getCount() - 1);

                DBIMMessage dbIMMessage = new DBIMMessage(Setting.getDB(thePlaceholderFragment.getActivity()));
                dbIMMessage.updateStatusByFromTo(Setting.imUser.userid, SecretChatActivity.imuserid, 1, -1);
                dbIMMessage.updateReadByFromTo(Setting.imUser.userid, SecretChatActivity.imuserid,1);
            }
        };

        /**
         * Plays a res/raw sound by name at half volume. Any earlier sound is released first, and
         * the playing mark is cleared so no audio row stays drawn as playing. Both completion and
         * error release the player, clear the mark and redraw. An IOException is only logged.
         */
        public void playRawSound(String fileName){
            if(mediaPlayer != null){
                mediaPlayer.release();
                mediaPlayer = null;
            }

            playingChatId = "";
            chatAdapter.notifyDataSetChanged();

            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    if(SecretChatActivity.mediaPlayer != null){
                        SecretChatActivity.mediaPlayer.release();
                        SecretChatActivity.mediaPlayer = null;
                    }

                    playingChatId = "";
                    chatAdapter.notifyDataSetChanged();
                }
            });

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
                    if(SecretChatActivity.mediaPlayer != null){
                        SecretChatActivity.mediaPlayer.release();
                        SecretChatActivity.mediaPlayer = null;
                    }

                    playingChatId = "";
                    chatAdapter.notifyDataSetChanged();
                    return false;
                }
            });

            try {
                // The name is resolved to a raw resource id at runtime; the descriptor's offset
                // and length locate the sound inside the package file.
                AssetFileDescriptor file = getResources().openRawResourceFd(getActivity().getResources().getIdentifier(fileName, "raw", getActivity().getPackageName()));
                mediaPlayer.setDataSource(file.getFileDescriptor(),file.getStartOffset(),file.getLength());
                file.close();

                mediaPlayer.setVolume(0.5f, 0.5f);
                mediaPlayer.prepare();
                mediaPlayer.start();
            }
            catch(IOException ex){
                ex.printStackTrace();
            }
        }

        /**
         * Plays the sound of the first TiaoXi whose prefixed action equals the content. The raw
         * resource name is its res file name without the extension. Example: a res of kiss.mp3
         * plays the raw resource kiss.
         */
        public void playTiaoXi(String content){
            for(TiaoXi tiaoXi : Setting.getTiaoXis()){
                if(content.equals("调戏 " + tiaoXi.action)){
                    playingChatId = "";
                    chatAdapter.notifyDataSetChanged();

                    String rawResourceName = tiaoXi.res.substring(0,tiaoXi.res.lastIndexOf("."));
                    if(!rawResourceName.equals("")){
                        playRawSound(rawResourceName);
                    }
                    break;
                }
            }
        }

        /**
         * The entry point for every message to be shown, our own echoes and incoming ones alike.
         * what 1 with a null message, or any other code, toasts a send failure. For a real
         * message, side effects come first: exposure prompts, closing the screen, TiaoXi sounds.
         * Then the message is shown, marked in the database and used to update the dialog.
         */
        static class NewMessageHandler extends Handler {
            private PlaceholderFragment thePlaceholderFragment = null;
            private WeakReference<PlaceholderFragment> placeholderFragment = null;

            public NewMessageHandler(PlaceholderFragment placeholderFragment) {
                this.placeholderFragment = new WeakReference<PlaceholderFragment>(placeholderFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                thePlaceholderFragment = placeholderFragment.get();
                if (thePlaceholderFragment == null ||  thePlaceholderFragment.getActivity() == null || thePlaceholderFragment.getActivity().isFinishing()) {
                    return;
                }

                if(msg.what == 1){
                    IMMessage imMessage = (IMMessage)msg.obj;
                    if(imMessage != null){
                        // An incoming (type 1) message of messagetype 5 with contenttype 1 opens
                        // the exposure prompt. The same message with contenttype 4 closes the
                        // screen.
                        if(imMessage.messagetype == 5 && imMessage.type == 1){
                            if(imMessage.contenttype == 1){
                                SecretChatActivity.promoteExposure(thePlaceholderFragment.getActivity());
                            }
                            else if(imMessage.contenttype == 4){
                                Toast.makeText(thePlaceholderFragment.getActivity(), "已失联", Toast.LENGTH_LONG).show();
                                thePlaceholderFragment.getActivity().finish();
                            }
                        }

                        // messagetype 2 is TiaoXi, so its sound plays on arrival for both sent and
                        // received messages.
                        if(imMessage.messagetype == 2){
                            thePlaceholderFragment.playTiaoXi(imMessage.content);
                        }

                        // Only messages with invisible 1 are appended and scrolled to; any other
                        // value is still marked in the database below.
                        if(imMessage.invisible == 1)
                        {
                            thePlaceholderFragment.imMessageList.add(imMessage);
                            thePlaceholderFragment.chatAdapter.notifyDataSetChanged();
                            thePlaceholderFragment.listView.setSelection(thePlaceholderFragment.imMessageList.size() - 1);
                        }

                        DBIMMessage dbIMMessage = new DBIMMessage(Setting.getDB(thePlaceholderFragment.getActivity()));

                        // Audio rows get read 2 and all others read 1. ChatAdapter passes read
                        // into the audio span and shows the new-time badge only for read 0.
                        int read = 1;
                        if(imMessage.messagetype == 3){
                            read = 2;
                        }
                        dbIMMessage.updateReadById(imMessage.id, read);

                        // The in-memory status is kept equal to the one written to the database.
                        imMessage.status = -1;
                        dbIMMessage.updateStatusById(imMessage.id, imMessage.status);

                        // type -1, which sendPhoto sets on photo messages, triggers a dialog
                        // refresh through SyncSecret. Every other type moves the local last-active
                        // time instead.
                        if(imMessage.type == -1){
                            SyncSecret syncSecret = new SyncSecret();
                            syncSecret.setOnUpdateDialogCallBack(new SecretChatUpdateDialogCallback(this));
                            syncSecret.updateDialog(secretDialog.primid, thePlaceholderFragment.getActivity());
                        }
                        else {
                            // The message is the last activity, as the service stores it; the label adds the 24 h.
                            secretDialog.lastactivetime = imMessage.contenttime;
                            leftTimeHandler.obtainMessage().sendToTarget();
                        }
                    }
                    else
                    {
                        Toast.makeText(thePlaceholderFragment.getActivity(), "发送失败，网络错误", Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(thePlaceholderFragment.getActivity(), "发送失败", Toast.LENGTH_LONG).show();
                }
            }
        }

        /**
         * Finishes a history load. It redraws and selects the row given by msg.what, limited to
         * the row count, then clears isLoading and hides the progress bar. Example: what 30 on a
         * 12-row list selects row 12.
         */
        static class ScrollHandler extends Handler {
            private PlaceholderFragment thePlaceholderFragment = null;
            private WeakReference<PlaceholderFragment> placeholderFragment = null;

            public ScrollHandler(PlaceholderFragment placeholderFragment) {
                this.placeholderFragment = new WeakReference<PlaceholderFragment>(placeholderFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                thePlaceholderFragment = placeholderFragment.get();
                if (thePlaceholderFragment == null ||  thePlaceholderFragment.getActivity() == null || thePlaceholderFragment.getActivity().isFinishing()) {
                    return;
                }

                thePlaceholderFragment.chatAdapter.notifyDataSetChanged();
                int scrollTo = (int)msg.what;
                if(thePlaceholderFragment.listView.getAdapter().getCount() < scrollTo){
                    scrollTo = thePlaceholderFragment.listView.getAdapter().getCount();
                }
                thePlaceholderFragment.listView.setSelection(scrollTo);

                thePlaceholderFragment.isLoading = false;
                thePlaceholderFragment.progressBar.setVisibility(View.GONE);
            }
        }

        /**
         * Redraws after a photo send result. Any code other than 1 also toasts a failure.
         */
        static class SendPhotoHandler extends Handler {
            private PlaceholderFragment thePlaceholderFragment = null;
            private WeakReference<PlaceholderFragment> placeholderFragment = null;

            public SendPhotoHandler(PlaceholderFragment placeholderFragment) {
                this.placeholderFragment = new WeakReference<PlaceholderFragment>(placeholderFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                thePlaceholderFragment = placeholderFragment.get();
                if (thePlaceholderFragment == null ||  thePlaceholderFragment.getActivity() == null || thePlaceholderFragment.getActivity().isFinishing()) {
                    return;
                }

                if(msg.what != 1){
                    Toast.makeText(thePlaceholderFragment.getActivity(), "图片发送失败", Toast.LENGTH_LONG).show();
                }

                thePlaceholderFragment.chatAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Accepts only jpg, jpeg, bmp, gif and png. It writes a scaled copy into the cache
         * directory through ImageFunction.zoomImg with 600 by 600, and deletes the source when it
         * was captured. Then it stores an outgoing photo message, hands it to the service and
         * appends it to the list directly, without going through NewMessageHandler.
         */
        public void sendPhoto(String filePath, int id, String imuserid, boolean isCapture, Context context){
            // A null or empty path, a missing file or a zero-length file is refused with a toast
            // before any work is done.
            if(filePath == null || filePath.equals("")){
                Toast.makeText(context, "图片文件错误", Toast.LENGTH_LONG).show();
                return;
            }

            File file = new File(filePath);
            if(!file.exists() || file.length() <= 0){
                Toast.makeText(context, "图片文件错误", Toast.LENGTH_LONG).show();
                return;
            }

            // The extension is lowercased and trimmed, so a file named PHOTO.JPG passes as jpg.
            String ext = Functions.getFileExt(filePath).toLowerCase(Locale.CHINA).trim();
            if(ext.equals("jpg") || ext.equals("jpeg") || ext.equals("bmp") || ext.equals("gif") || ext.equals("png")){
                // Naming the copy after the current millis keeps successive sends from overwriting
                // one another.
                String cacheImagePathTo = Functions.getCacheDir() + System.currentTimeMillis() + "." + ext;
                ImageFunction.zoomImg(filePath, cacheImagePathTo, 600, 600, false);
                // Only a captured file is deleted; a gallery pick is left where it is.
                if(isCapture){
                    File delFile = new File(filePath);
                    if(delFile.exists()){
                        delFile.delete();
                    }
                }

                String chatId = Functions.getChatId(Setting.imUser.userid);
                BXPhoto bxPhoto = new BXPhoto();
                bxPhoto.primid = 0;
                bxPhoto.userprimid = Setting.userAccount.hid;
                bxPhoto.touserprimid = id;
                bxPhoto.toimid = imuserid;
                bxPhoto.createtime = Functions.getDateTimeString(System.currentTimeMillis(),0);
                bxPhoto.filename = "";
                bxPhoto.path = "";
                bxPhoto.encodepath = "";
                bxPhoto.ext = "";
                bxPhoto.size = 0;
                bxPhoto.storein = 0;
                bxPhoto.status = 0;
                bxPhoto.chatid = chatId;
                // The payload refers to the scaled cache copy, which ChatAdapter later draws from
                // localpath.
                bxPhoto.localpath = cacheImagePathTo;

                BXIMMessage bxIMMessage = IMFunctions.getPhoto(SecretChatActivity.gson.toJson(bxPhoto), 2, secretDialog.primid);
                IMMessage message = new IMMessage();
                message.id = chatId;
                message.imuserid = Setting.imUser.userid;
                message.messageimuserid = "";
                message.fromimuserid = imuserid;
                message.messagefromimuserid = "";
                message.createtime = Functions.getDateTimeString(System.currentTimeMillis(),0);
                message.contenttime = Functions.getDateTimeString(System.currentTimeMillis(), Setting.getTimeLack());
                message.status = -1;
                message.read = 1;
                message.type = -1;
                message.send = 0;
                message.sendnums = 0;
                message.lastsendtime = System.currentTimeMillis();
                message.receipt = -1;
                message.receipttime = "";

                message = IMFunctions.setIMMessageByBXIMMessage(message, bxIMMessage);

                DBIMMessage dbIMMessage = new DBIMMessage(Setting.getDB(context));
                dbIMMessage.newIMMessage(message);

                // The callback is registered before sendPhoto starts, so it is in place for any
                // result the send produces.
                SecretChatActivity.bigXuIMService.setOnSendPhotoCallBack(new SendPhotoCallback(this));
                SecretChatActivity.bigXuIMService.sendPhoto(chatId, bxIMMessage, imuserid);

                imMessageList.add(message);
                chatAdapter.notifyDataSetChanged();
                listView.setSelection(imMessageList.size() - 1);
            }
            else
            {
                Toast.makeText(context, "图片格式错误，请选择JPG/BMP/PNG/GIF图片", Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Builds every row fresh and ignores convertView, so the two layouts never end up mixed in
         * recycled rows. Rows of type 1 use the incoming layout and the peer's avatar. All other
         * rows use the outgoing layout, with our avatar and an error mark. Content is drawn by
         * messagetype: 2 TiaoXi, 3 audio, 4 photo, and any other value as text with emotions.
         */
        class ChatAdapter extends BaseAdapter {
            final PlaceholderFragment fragment = PlaceholderFragment.this;
            private ImageView fromImageView = null;
            private TextView fromTimeTextView = null;
            private TextView contentTextView = null;

            private ImageView meImageView = null;
            private ImageView meErrorImageView = null;
            private TextView meTextView = null;
            private TextView meTimeTextView = null;

            Dialog dialog = null;

            @Override
            public int getCount() {
                return imMessageList.size();
            }

            @Override
            public Object getItem(int i) {
                return imMessageList.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            /**
             * Disabling every item turns off the list's own row clicks, so only the listeners on
             * the avatar and content views react.
             */
            @Override
            public boolean areAllItemsEnabled(){
                return false;
            }

            @Override
            public boolean isEnabled(int position){
                return false;
            }

            /**
             * Widens the bubble linearly from 180 px at 0 s to maxAudioWidth at 60 s, with longer
             * clips capped at 60. Example: with maxAudioWidth 580 and a 15 s clip, 180 + 400 * 15
             * / 60 = 280 px.
             */
            public int getAudioWidth(int time){
                if(time > 60){
                    time = 60;
                }
                if(maxAudioWidth <= 0){
                    return 180;
                }
                else
                {
                    return 180 + (maxAudioWidth - 180) * time / 60;
                }
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view;

                if(imMessageList.get(position).type == 1){
                    view = getActivity().getLayoutInflater().inflate(R.layout.layout_chat_from, parent, false);
                    fromImageView = (ImageView)view.findViewById(R.id.chat_layout_fromthumb);
                    contentTextView = (TextView)view.findViewById(R.id.chat_layout_content);
                    fromTimeTextView = (TextView)view.findViewById(R.id.chat_layout_time);

                    Setting.imageLoader.displayImage(fromThumb, fromImageView, Setting.displayImageOptions);

                    fromImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(secretDialog.visible == 1) {
                                Intent intent = new Intent(getActivity(), ProfileActivity.class);
                                intent.putExtra("id", id);
                                getActivity().startActivity(intent);
                            }
                            else {
                                Toast.makeText(getActivity(), "曝光后可查看个人资料", Toast.LENGTH_LONG).show();
                                SecretChatActivity.updateTab(0);
                                viewPager.setCurrentItem(0);
                            }
                        }
                    });

                    if(imMessageList.get(position).messagetype == 2){
                        contentTextView.setText(ChatTiaoXi.formatTiaoxiContent(imMessageList.get(position).content,getActivity(),1, tiaoXiIconSize));
                    }
                    else if(imMessageList.get(position).messagetype == 3){
                        // The message content is BXAudio JSON; its playtime sets the bubble width
                        // and the label.
                        BXAudio bxAudio = SecretChatActivity.gson.fromJson(imMessageList.get(position).content, BXAudio.class);
                        contentTextView.setWidth(getAudioWidth(bxAudio.playtime));
                        // The row whose id equals playingChatId is drawn in its playing state.
                        contentTextView.setText(ChatAudio.formatAudioContent(1, getActivity(), imMessageList.get(position).id.equals(playingChatId) ? 1 : 0,
                                imMessageList.get(position).read, bxAudio.playtime, audioIconSize));
                    }
                    else if(imMessageList.get(position).messagetype == 4){
                        BXPhoto bxPhoto = SecretChatActivity.gson.fromJson(imMessageList.get(position).content, BXPhoto.class);

                        int padding = DisplayUtil.dip2px(getActivity(), 0);
                        int paddingLeft = DisplayUtil.dip2px(getActivity(), 5);
                        contentTextView.setPadding(paddingLeft, padding, padding, padding);
                        // Photo rows drop the bubble background and keep only 5 dp on the avatar
                        // side, so the image shows bare.
                        contentTextView.setBackgroundDrawable(null);

                        contentTextView.setText(ChatPhoto.getPhotoSpannableString(bxPhoto.localpath, getActivity(), chatPhotoSize));
                    }
                    else {
                        contentTextView.setText(ChatEmotion.formatWithEmotion(imMessageList.get(position).content, Setting.getEmotions(), getActivity(), contentIconSize));
                    }

                    // Unread incoming rows always show their time, on the new-message background.
                    if(imMessageList.get(position).read == 0){
                        fromTimeTextView.setVisibility(View.VISIBLE);
                        fromTimeTextView.setText(imMessageList.get(position).contenttime);
                        fromTimeTextView.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.chat_time_new));
                    }
                    else
                    {
                        // Otherwise the time is hidden when Functions.substractTime between this
                        // row and the previous one is 60 or less. The first row always shows its
                        // time.
                        if(position > 0 && Functions.substractTime(imMessageList.get(position).contenttime,imMessageList.get(position - 1).contenttime) <= 60){
                            fromTimeTextView.setVisibility(View.GONE);
                        }
                        else {
                            fromTimeTextView.setVisibility(View.VISIBLE);
                            fromTimeTextView.setText(imMessageList.get(position).contenttime);
                        }
                    }

                    contentTextView.setOnClickListener(new ChatMessageClickListener(this, position));

                    contentTextView.setOnLongClickListener(new OtherMessageLongClickListener(this, position));
                }
                else
                {
                    view = getActivity().getLayoutInflater().inflate(R.layout.layout_chat_me, parent, false);
                    meImageView = (ImageView)view.findViewById(R.id.chatme_layout_methumb);
                    meTextView = (TextView)view.findViewById(R.id.chatme_layout_content);
                    meTimeTextView = (TextView)view.findViewById(R.id.chatme_layout_time);
                    meErrorImageView = (ImageView)view.findViewById(R.id.chatme_layout_error);

                    Setting.imageLoader.displayImage(myThumb,meImageView, Setting.displayImageOptions);

                    meImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(secretDialog.visible == 1) {
                                Intent intent = new Intent(getActivity(), ProfileActivity.class);
                                // Our own avatar opens our own profile, and likewise only after
                                // exposure.
                                intent.putExtra("id", Setting.userAccount.hid);
                                startActivity(intent);
                            }
                            else {
                                Toast.makeText(getActivity(), "曝光后可查看个人资料", Toast.LENGTH_LONG).show();
                                SecretChatActivity.updateTab(0);
                                viewPager.setCurrentItem(0);
                            }
                        }
                    });

                    // send -1 shows the error mark; every other value hides it.
                    if(imMessageList.get(position).send == -1){
                        meErrorImageView.setVisibility(View.VISIBLE);
                    }
                    else {
                        meErrorImageView.setVisibility(View.GONE);
                    }

                    if(imMessageList.get(position).messagetype == 2){
                        meTextView.setText(ChatTiaoXi.formatTiaoxiContent(imMessageList.get(position).content,getActivity(),2, tiaoXiIconSize));
                        meTextView.setGravity(Gravity.RIGHT);
                    }
                    else if(imMessageList.get(position).messagetype == 3){
                        BXAudio bxAudio = SecretChatActivity.gson.fromJson(imMessageList.get(position).content, BXAudio.class);
                        meTextView.setWidth(getAudioWidth(bxAudio.playtime));
                        meTextView.setText(ChatAudio.formatAudioContent(2, getActivity(), imMessageList.get(position).id.equals(playingChatId) ? 1 : 0,
                                imMessageList.get(position).read, bxAudio.playtime, audioIconSize));
                        meTextView.setGravity(Gravity.RIGHT);
                    }
                    else if(imMessageList.get(position).messagetype == 4){
                        BXPhoto bxPhoto = SecretChatActivity.gson.fromJson(imMessageList.get(position).content, BXPhoto.class);

                        int padding = DisplayUtil.dip2px(getActivity(), 0);
                        int paddingRight = DisplayUtil.dip2px(getActivity(), 5);
                        meTextView.setPadding(padding,padding,paddingRight,padding);
                        meTextView.setBackgroundDrawable(null);

                        meTextView.setText(ChatPhoto.getPhotoSpannableString(bxPhoto.localpath, getActivity(), chatPhotoSize));
                        meTextView.setGravity(Gravity.RIGHT);
                    }
                    else {
                        meTextView.setText(ChatEmotion.formatWithEmotion(imMessageList.get(position).content, Setting.getEmotions(), getActivity(), contentIconSize));
                        // Text rows are left-aligned; the TiaoXi, audio and photo rows are
                        // right-aligned.
                        meTextView.setGravity(Gravity.LEFT);
                    }

                    // Outgoing rows never use the new-message badge; only the 60 gap rule decides
                    // whether their time is shown.
                    if(position > 0 && Functions.substractTime(imMessageList.get(position).contenttime,imMessageList.get(position - 1).contenttime) <= 60){
                        meTimeTextView.setVisibility(View.GONE);
                    }
                    else
                    {
                        meTimeTextView.setVisibility(View.VISIBLE);
                        meTimeTextView.setText(imMessageList.get(position).contenttime);
                    }

                    meTextView.setOnClickListener(new ChatMessageClickListener(this, position));

                    meTextView.setOnLongClickListener(new OwnMessageLongClickListener(this, position));
                }

                return view;
            }
        }
    }

    /**
     * Handles Exposure's result. 1 redraws the header and returns to the chat page. -2 closes the
     * screen. -100 asks the user to retry. Any other code reports that the request failed.
     */
    private static class ExposureHandler extends Handler {
        private WeakReference<SecretChatActivity> secretChatActivity = null;
        private SecretChatActivity theSecretChatActivity = null;

        public ExposureHandler(SecretChatActivity secretChatActivity) {
            this.secretChatActivity = new WeakReference<SecretChatActivity>(secretChatActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            theSecretChatActivity = secretChatActivity.get();
            if (theSecretChatActivity == null ||  theSecretChatActivity.isFinishing()) {
                return;
            }

            if(msg.what == 1){
                initHandler.obtainMessage().sendToTarget();

                viewPager.setCurrentItem(0);
                SecretChatActivity.updateTab(0);
            }
            else if(msg.what == -2){
                Toast.makeText(theSecretChatActivity, "已失联", Toast.LENGTH_LONG).show();
                theSecretChatActivity.finish();
            }
            else if(msg.what == -100){
                Toast.makeText(theSecretChatActivity, "网络错误，请重试", Toast.LENGTH_LONG).show();
            }
            else
            {
                Toast.makeText(theSecretChatActivity, "发送曝光请求失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Redraws the header from the database. It loads both users' info and the dialog for this
     * description, then picks the peer's name and the avatars for both sides. A visible dialog
     * uses real avatars and hides the exposure label. Otherwise blurred avatars come from the
     * dialog, and the label turns black while a request is pending. Empty avatars fall back to the
     * description's blurred ones and then to drawables.
     */
    private static class InitHandler extends Handler {
        private WeakReference<SecretChatActivity> secretChatActivity = null;
        private SecretChatActivity theSecretChatActivity = null;

        public InitHandler(SecretChatActivity secretChatActivity) {
            this.secretChatActivity = new WeakReference<SecretChatActivity>(secretChatActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            theSecretChatActivity = secretChatActivity.get();
            if (theSecretChatActivity == null ||  theSecretChatActivity.isFinishing()) {
                return;
            }

            DBSecretUserInfo dbSecretUserInfo = new DBSecretUserInfo(Setting.getDB(theSecretChatActivity));
            formSecretUserInfo = dbSecretUserInfo.getInfoArrByUserPrimid(id);
            mySecretUserInfo = dbSecretUserInfo.getInfoArrByUserPrimid(Setting.userAccount.hid);
            // imuserid is set here, so IM sends and the incoming-message filter depend on this
            // handler having run at least once.
            imuserid = formSecretUserInfo.imuserid;

            fromThumb = "";
            fromName = "";
            myThumb = "";

            DBSecretDialog dbSecretDialog = new DBSecretDialog(Setting.getDB(theSecretChatActivity));
            secretDialog = dbSecretDialog.getInfoArrWithParentId(Setting.userAccount.hid, id, 2, sdid);

            // With no stored dialog (primid 0 or less), names and avatars stay empty and only the
            // fallbacks below fill the avatars.
            if(secretDialog.primid > 0){
                if(secretDialog.visible == 1){
                    fromThumb = formSecretUserInfo.avatarpath;
                    fromName = formSecretUserInfo.name;
                    myThumb = mySecretUserInfo.avatarpath;

                    exposureTextView.setVisibility(View.GONE);
                }
                else
                {
                    // When userprimid equals our id, we are the dialog's user side, so the
                    // chat-side fields describe the peer; otherwise the roles swap.
                    if(secretDialog.userprimid == Setting.userAccount.hid){
                        fromThumb = secretDialog.chatbluravatar;
                        fromName = secretDialog.chatusername;
                        myThumb = secretDialog.userbluravatar;
                    }
                    else
                    {
                        fromThumb = secretDialog.userbluravatar;
                        fromName = secretDialog.username;
                        myThumb = secretDialog.chatbluravatar;
                    }

                    if(secretDialog.request > 0){
                        exposureTextView.setTextColor(Color.rgb(0,0,0));
                    }
                    else
                    {
                        exposureTextView.setTextColor(Color.rgb(153,153,153));
                    }
                }
            }

            // Before exposure, an avatar the dialog left empty is taken from the description's
            // blurred avatar for that user.
            if(fromThumb.equals("") && secretDialog.visible != 1){
                DBSecretDescriptionUser dbSecretDescriptionUser = new DBSecretDescriptionUser(Setting.getDB(theSecretChatActivity));
                SecretDescriptionUser secretDescriptionUser = dbSecretDescriptionUser.getInfoArrBySecretPrimidAndUserPrimid(id,sdid);
                if(!secretDescriptionUser.bluravatar.equals("")){
                    fromThumb = secretDescriptionUser.bluravatar;
                }
            }

            if(myThumb.equals("") && secretDialog.visible != 1){
                DBSecretDescriptionUser dbSecretDescriptionUser = new DBSecretDescriptionUser(Setting.getDB(theSecretChatActivity));
                SecretDescriptionUser secretDescriptionUser = dbSecretDescriptionUser.getInfoArrBySecretPrimidAndUserPrimid(Setting.userAccount.hid, sdid);
                if(!secretDescriptionUser.bluravatar.equals("")){
                    myThumb = secretDescriptionUser.bluravatar;
                }
            }

            // Last fallback: one drawable while the dialog is hidden; once visible, one of two
            // drawables chosen by gender 1 or not.
            if(fromThumb.equals("")){
                if(secretDialog.visible != 1){
                    fromThumb = "drawable://2130837603";
                }
                else {
                    if(formSecretUserInfo.gender == 1){
                        fromThumb = "drawable://2130837649";
                    }
                    else
                    {
                        fromThumb = "drawable://2130837650";
                    }
                }
            }

            if(myThumb.equals("")){
                if(secretDialog.visible != 1){
                    myThumb = "drawable://2130837603";
                }
                else {
                    if(mySecretUserInfo.gender == 1){
                        myThumb = "drawable://2130837649";
                    }
                    else
                    {
                        myThumb = "drawable://2130837650";
                    }
                }
            }

            Setting.imageLoader.displayImage(fromThumb, theSecretChatActivity.avatarImageView, Setting.displayImageOptionsForTopAvatar);
            nameTextView.setText(fromName);

            // Example: with status 1 and a last activity at noon, the label shows the short day of
            // noon plus 86400000 ms (24 hours), followed by the lost-contact suffix. The zero date
            // sentinel, or any status other than 1, empties the label.
            if(secretDialog.status == 1 && !secretDialog.lastactivetime.equals("0000-00-00 00:00:00")){
                theSecretChatActivity.leftTimeTextView.setText(Functions.getShortDay(Functions.getDateTimeString(Functions.getTimeByString(secretDialog.lastactivetime) + 86400000, Setting.getTimeLack())) + "失联");
            }
            else
            {
                theSecretChatActivity.leftTimeTextView.setText("");
            }

            // Redraws the chat so existing rows pick up the new avatar URIs.
            placeholderFragment.chatAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Recomputes only the expiry label, using the same 24-hour rule as InitHandler.
     * NewMessageHandler posts to it after moving lastactivetime.
     */
    static class LeftTimeHandler extends Handler {
        private WeakReference<SecretChatActivity> secretChatActivity = null;
        private SecretChatActivity theSecretChatActivity = null;

        public LeftTimeHandler(SecretChatActivity secretChatActivity) {
            this.secretChatActivity = new WeakReference<SecretChatActivity>(secretChatActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            theSecretChatActivity = secretChatActivity.get();
            if (theSecretChatActivity == null ||  theSecretChatActivity.isFinishing()) {
                return;
            }

            if(secretDialog.status == 1 && !secretDialog.lastactivetime.equals("0000-00-00 00:00:00")){
                theSecretChatActivity.leftTimeTextView.setText(Functions.getShortDay(Functions.getDateTimeString(Functions.getTimeByString(secretDialog.lastactivetime) + 86400000, Setting.getTimeLack())) + "失联");
            }
            else
            {
                theSecretChatActivity.leftTimeTextView.setText("");
            }
        }
    };

    /**
     * Handles SyncSecret's result. 1 redraws the header, -2 closes the screen, -100 shows a
     * network toast, and any other code is ignored.
     */
    private static class SyncHandler extends Handler {
        private WeakReference<SecretChatActivity> secretChatActivity = null;
        private SecretChatActivity theSecretChatActivity = null;

        public SyncHandler(SecretChatActivity secretChatActivity) {
            this.secretChatActivity = new WeakReference<SecretChatActivity>(secretChatActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            theSecretChatActivity = secretChatActivity.get();
            if (theSecretChatActivity == null ||  theSecretChatActivity.isFinishing()) {
                return;
            }

            if(msg.what == 1){
                initHandler.obtainMessage().sendToTarget();
            }
            else if(msg.what == -2){
                Toast.makeText(theSecretChatActivity, "已失联", Toast.LENGTH_LONG).show();
                theSecretChatActivity.finish();
            }
            else if(msg.what == -100){
                Toast.makeText(theSecretChatActivity, "网络错误", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shows the offline banner for any status other than 1 and hides it for 1.
     */
    private static class NetworkHandler extends Handler {
        private WeakReference<SecretChatActivity> secretChatActivity = null;
        private SecretChatActivity theSecretChatActivity = null;

        public NetworkHandler(SecretChatActivity secretChatActivity) {
            this.secretChatActivity = new WeakReference<SecretChatActivity>(secretChatActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            theSecretChatActivity = secretChatActivity.get();
            if (theSecretChatActivity == null ||  theSecretChatActivity.isFinishing()) {
                return;
            }

            if(msg.what == 1)
            {
                theSecretChatActivity.networkTextView.setVisibility(View.GONE);
            }
            else
            {
                theSecretChatActivity.networkTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Handles the close request's result. 1 and -2 lead to the same outcome because in both cases
     * the dialog no longer exists. Any code other than 1, -2 and -100 toasts that closing failed.
     */
    private static class CloseHandler extends Handler {
        private WeakReference<SecretChatActivity> secretChatActivity = null;
        private SecretChatActivity theSecretChatActivity = null;

        public CloseHandler(SecretChatActivity secretChatActivity) {
            this.secretChatActivity = new WeakReference<SecretChatActivity>(secretChatActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            theSecretChatActivity = secretChatActivity.get();
            if (theSecretChatActivity == null ||  theSecretChatActivity.isFinishing()) {
                return;
            }

            if(msg.what == 1 || msg.what == -2){
                Toast.makeText(theSecretChatActivity, "已失联", Toast.LENGTH_LONG).show();
                theSecretChatActivity.finish();
            }
            else if(msg.what == -100){
                Toast.makeText(theSecretChatActivity, "网络错误，请重试", Toast.LENGTH_LONG).show();
            }
            else
            {
                Toast.makeText(theSecretChatActivity, "失联失败", Toast.LENGTH_LONG).show();
            }
        }
    }
}
