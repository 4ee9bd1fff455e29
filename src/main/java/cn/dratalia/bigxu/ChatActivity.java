/*
 * Runs the chat screen for one peer, named by the "imuserid" intent extra. A four-page pager holds
 * the message list, preset tiaoxi actions, hold-to-record voice and a photo picker, and the header
 * labels are highlighted to match the page. Peer identity, the isMyFans flag, the bound IM
 * service, the shared MediaPlayer and the fragment instances are all static, so fragments and
 * handlers reach each other through those fields. onResume binds BigXuIMService and posts to
 * InitHandler, which refreshes the header through getInitData; onPause unbinds and releases
 * playback. Incoming messages from the service callback and the results of local sends are posted
 * to the list fragment's NewMessageHandler.
 */
package cn.dratalia.bigxu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dratalia.audio.RecMicToMp3;
import cn.dratalia.base.FriendPage;
import cn.dratalia.data.BXAudio;
import cn.dratalia.data.BXIMMessage;
import cn.dratalia.data.BXPhoto;
import cn.dratalia.data.DBFriend;
import cn.dratalia.data.DBFriendRequest;
import cn.dratalia.data.DBIMMessage;
import cn.dratalia.data.DBIMUser;
import cn.dratalia.data.DBMobileNofitication;
import cn.dratalia.data.DBUserAccount;
import cn.dratalia.data.DBUserAvatar;
import cn.dratalia.data.Emotion;
import cn.dratalia.data.Friend;
import cn.dratalia.data.FriendRequest;
import cn.dratalia.data.IMMessage;
import cn.dratalia.data.IMUser;
import cn.dratalia.data.MobileNotification;
import cn.dratalia.data.TiaoXi;
import cn.dratalia.data.UserAccount;
import cn.dratalia.lib.ChatAudio;
import cn.dratalia.lib.ChatEmotion;
import cn.dratalia.lib.ChatPhoto;
import cn.dratalia.lib.ChatTiaoXi;
import cn.dratalia.lib.DisplayUtil;
import cn.dratalia.lib.FileUtils;
import cn.dratalia.lib.Functions;
import cn.dratalia.lib.GalleryImage;
import cn.dratalia.lib.IMFunctions;
import cn.dratalia.lib.ImageFunction;
import cn.dratalia.lib.TabFragmentPagerAdapter;
import cn.dratalia.setting.Setting;
import cn.dratalia.sync.SyncUser;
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

public class ChatActivity extends ActionBarActivity {
	
	/**
	 * The peer's account id, copied from imUser.parentid in getInitData. The profile link, the
	 * friend button and the photo and voice sends all use it, and it stays 0 until getInitData
	 * first runs.
	 */
	static int id = 0;
	/**
	 * Static so that the static updateTab and RecordHandler can change the page without an
	 * activity reference.
	 */
	private static ViewPager viewPager = null;
	
	/**
	 * The four fragments are single static instances, so a later ChatActivity reuses them.
	 * Handlers and the other fragments call placeholderFragment and voiceFragment directly instead
	 * of looking them up.
	 */
	static PlaceholderFragment placeholderFragment = new PlaceholderFragment();
	static VoiceFragment voiceFragment = new VoiceFragment();
	static Gson gson = new Gson();
	
	/**
	 * Set in onCreate from the display density. iconSize is 15dp in pixels and is used for tiaoxi
	 * and audio icons inside message text.
	 */
	private static int iconSize = 0;
	private static int chatPhotoSize = 100;
	/**
	 * The screen width minus 140 px. While it is 0, getAudioWidth returns a fixed 180.
	 */
	private static int maxAudioWidth = 0;
	
	/**
	 * Assigned in onServiceConnected and not cleared in onPause. Every send path in this class
	 * goes through it.
	 */
	static BigXuIMService bigXuIMService = null;
	/**
	 * The peer's IM user id. The new-message callback compares senders with it case-insensitively,
	 * and forwards compare targets with it exactly.
	 */
	static String imuserid = "";
	/**
	 * Local row for the peer from DBIMUser. A successful sync replaces it, and getInitData reads
	 * parentid and usertype from it.
	 */
	private static IMUser imUser = new IMUser();
	/**
	 * Header name: the peer's account username when that is non-empty, otherwise the id that
	 * IMFunctions.getIdByIMUserId derives from imuserid.
	 */
	static String fromUserName = "";
	/**
	 * Avatar URIs for the peer and for the signed-in user, shown on incoming and outgoing rows
	 * respectively.
	 */
	private static String fromThumb = "";
	private static String myThumb="";
	/**
	 * Gates text, tiaoxi and photo sends. getInitData sets it true when the peer's usertype is 3
	 * or DBFriend.relationShip returns 2. A successful approve and friendship system messages also
	 * change it.
	 */
	static boolean isMyFans = false;
		
	/**
	 * One player is shared by all raw-sound playback. It is released on completion, on error,
	 * before a new sound and in onPause, and it is reset to null each time.
	 */
	static MediaPlayer mediaPlayer = null;
	static InputMethodManager inputMethodManager = null;
	
	private static TextView nameTextView=null;
	private static TextView tiaoxiTextView=null;
	private static TextView voiceTextView=null;
	private static TextView photoTextView=null;
	private static TextView moreTextView=null;
	
	/**
	 * A dot shown after a new message while the stored MESSAGE counter is above zero. updateTab
	 * hides it, and zeroes the counter, when the list page is selected.
	 */
	private static ImageView newMessageImageView = null;
	private TabFragmentPagerAdapter tabFragmentPagerAdapter=null;
	private TiaoXiFragment tiaoXiFragment = new TiaoXiFragment();
	private PhotoFragment photoFragment = new PhotoFragment();
	private ServiceConnection serviceConnection = null;
	/**
	 * Page to open first, read from the "tab" extra with 0 (the message list) as the default.
	 */
	private int tab = 0;
	private ImageView avatarImageView = null;
	private Button friendButton = null;
	/**
	 * Each handler holds the activity weakly and ignores messages once the activity is gone or
	 * finishing.
	 */
	private InitHandler initHandler = new InitHandler(this);
	private NetworkHandler networkHandler = new NetworkHandler(this);
	private ApproveHandler approveHandler = new ApproveHandler(this);
	private TextView networkTextView = null;
	private ProgressBar progressBar = null;
	
	//更新TAB
	static void updateTab(int tab, boolean isSwitchPage, Context context){
		// Pages 1 to 3 turn their own label black and the rest grey. Any other value, including 0,
		// highlights the name label and, if the new-message dot is visible, zeroes the stored
		// MESSAGE counter and hides the dot.
		if(tab == 1){//调戏
			nameTextView.setTextColor(Color.rgb(153, 153, 153));
			tiaoxiTextView.setTextColor(Color.rgb(0, 0, 0));
			voiceTextView.setTextColor(Color.rgb(153, 153, 153));
			photoTextView.setTextColor(Color.rgb(153, 153, 153));
		}else if(tab == 2){//语音
			nameTextView.setTextColor(Color.rgb(153, 153, 153));
			tiaoxiTextView.setTextColor(Color.rgb(153, 153, 153));
			voiceTextView.setTextColor(Color.rgb(0, 0, 0));
			photoTextView.setTextColor(Color.rgb(153, 153, 153));
		}else if(tab == 3){//图片
			nameTextView.setTextColor(Color.rgb(153, 153, 153));
			tiaoxiTextView.setTextColor(Color.rgb(153, 153, 153));
			voiceTextView.setTextColor(Color.rgb(153, 153, 153));
			photoTextView.setTextColor(Color.rgb(0, 0, 0));
		}else{//默认
			nameTextView.setTextColor(Color.rgb(0, 0, 0));
			tiaoxiTextView.setTextColor(Color.rgb(153, 153, 153));
			voiceTextView.setTextColor(Color.rgb(153, 153, 153));
			photoTextView.setTextColor(Color.rgb(153, 153, 153));
			if(newMessageImageView.getVisibility() == View.VISIBLE){
				zeroMobileNotification("MESSAGE", context);
				newMessageImageView.setVisibility(View.GONE);
			}
		}
		// onPageSelected passes false because the pager already shows that page. Label taps and
		// the back key pass true to move the pager.
		if(isSwitchPage){
			viewPager.setCurrentItem(tab);				
		}
	}
	
	/**
	 * Stores a count under the signed-in user's hid. It differs from updateMobileNotification only
	 * in calling setInfo instead of updateInfo, and DBMobileNofitication decides how nums is
	 * applied.
	 */
	private void setMobileNotification(String name, int nums){
		DBMobileNofitication dbMobileNofitication = new DBMobileNofitication(Setting.getDB(ChatActivity.this));
		MobileNotification mobileNotification = new MobileNotification();
		mobileNotification.userPrimid = Setting.userAccount.hid;
		mobileNotification.name = name;
		mobileNotification.nums = nums;
		dbMobileNofitication.setInfo(mobileNotification);
	}
	
	private void updateMobileNotification(String name, int nums){
		DBMobileNofitication dbMobileNofitication = new DBMobileNofitication(Setting.getDB(ChatActivity.this));
		MobileNotification mobileNotification = new MobileNotification();
		mobileNotification.userPrimid = Setting.userAccount.hid;
		mobileNotification.name = name;
		mobileNotification.nums = nums;
		dbMobileNofitication.updateInfo(mobileNotification);
	}
	
	/**
	 * Reads the stored count for the given name and the signed-in user. NewMessageHandler uses it
	 * to decide whether the dot is shown.
	 */
	private static int getMobileNotification(String name, Context context){
		DBMobileNofitication dbMobileNofitication = new DBMobileNofitication(Setting.getDB(context));
		return dbMobileNofitication.getNumsByName(Setting.userAccount.hid, name);
	}
	
	private static void zeroMobileNotification(String name, Context context){
		DBMobileNofitication dbMobileNofitication = new DBMobileNofitication(Setting.getDB(context));
		dbMobileNofitication.setZeroByName(Setting.userAccount.hid, name);
	}
	
	/**
	 * An empty id, or the signed-in user's own id, shows an invalid-chat toast and finishes.
	 * Finishing inside onCreate skips onResume, so the service is never bound for such a chat.
	 */
	@SuppressLint("InlinedApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		getSupportActionBar().hide();
		Intent intent = getIntent();
		imuserid = intent.getStringExtra("imuserid");
		if(imuserid.equals("") || imuserid.equals(Setting.imUser.userid)){
			Toast.makeText(ChatActivity.this, "无效聊天", Toast.LENGTH_LONG).show();
			finish();
		}else{
			tab = intent.getIntExtra("tab", 0);
			avatarImageView = (ImageView)findViewById(R.id.chat_activity_avatar);
			newMessageImageView = (ImageView)findViewById(R.id.chat_activity_message_notification);
			nameTextView = (TextView)findViewById(R.id.chat_activity_name);
			tiaoxiTextView = (TextView)findViewById(R.id.chat_activity_tiaoxi);
			voiceTextView = (TextView)findViewById(R.id.chat_activity_voice);
			photoTextView = (TextView)findViewById(R.id.chat_activity_photo);
			moreTextView = (TextView)findViewById(R.id.chat_activity_more);
			friendButton = (Button)findViewById(R.id.chat_activity_friend);
			viewPager = (ViewPager)findViewById(R.id.chat_activity_viewpager);
			networkTextView = (TextView)findViewById(R.id.chat_activity_network);
			progressBar = (ProgressBar)findViewById(R.id.chat_activity_progress);
			
			// The order of these adds fixes the page indices 0 to 3 that updateTab, the label taps
			// and onKeyDown rely on.
			tabFragmentPagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
			tabFragmentPagerAdapter.getFragments().add(placeholderFragment);
			tabFragmentPagerAdapter.getFragments().add(tiaoXiFragment);
			tabFragmentPagerAdapter.getFragments().add(voiceFragment);
			tabFragmentPagerAdapter.getFragments().add(photoFragment);
	          
			viewPager.setAdapter(tabFragmentPagerAdapter);
	          
			//pageview切页事件
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
				@Override
				public void onPageSelected(int position) {
					updateTab(position, false, ChatActivity.this);
				}
				@Override
				public void onPageScrollStateChanged(int state) {
				}
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}
			});
			
			nameTextView.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					updateTab(0, true, ChatActivity.this);
				}
			});
			
			tiaoxiTextView.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					updateTab(1, true, ChatActivity.this);
				}
			});

			voiceTextView.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					updateTab(2, true, ChatActivity.this);
				}
			});
				      
			photoTextView.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					updateTab(3, true, ChatActivity.this);
				}
			});
			
			// lastClickTime belongs to this listener alone. A tap at 0 ms vibrates and warns. A
			// tap at 1500 ms deletes the conversation between the two users (flag 1) and closes
			// the screen. A tap at 2500 ms only warns again and restarts the window.
			moreTextView.setOnClickListener(new OnClickListener(){
				private long lastClickTime = 0;

				//两秒内再次点击即删除聊天记录
				@Override
				public void onClick(View v) {
					if((System.currentTimeMillis()-lastClickTime)>2000){
						((Vibrator)ChatActivity.this.getSystemService(Service.VIBRATOR_SERVICE)).vibrate(100);
						lastClickTime = System.currentTimeMillis();
						Toast.makeText(ChatActivity.this, "再按一次删除聊天记录", Toast.LENGTH_LONG).show();
					}else{
						DBIMMessage dbIMMessage = new DBIMMessage(Setting.getDB(ChatActivity.this));
						dbIMMessage.deleteByFromTo(Setting.imUser.userid, imuserid, 1);
						finish();
					}
				}
			});
			
			// For example, a display 720 px wide gives maxAudioWidth 580, the widest an audio
			// bubble can grow.
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			maxAudioWidth = metric.widthPixels - 140;
			iconSize = DisplayUtil.dip2px(ChatActivity.this, 15);
			chatPhotoSize = DisplayUtil.dip2px(ChatActivity.this, 100);
			inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			myThumb = Setting.getAvatar(1);

			// parentid 10000 marks a test account. The toast is the only effect, and the chat
			// stays open.
			DBIMUser dbIMUser = new DBIMUser(Setting.getDB(ChatActivity.this));
			imUser = dbIMUser.getInfoArrByUserId(imuserid);
			if(imUser.parentid == 10000){
				Toast.makeText(ChatActivity.this, "该账户供新用户测试使用，不作回复", Toast.LENGTH_LONG).show();
			}
			// A sync is needed when there is no local IM user row (primid <= 0) or no account row
			// for its parentid. A sync result of 1 replaces imUser, reposts InitHandler to redraw
			// the header, and redraws the list so rows pick up the new avatar.
			boolean isSyncAccount = false;
 			if(imUser.primid<=0){
				isSyncAccount = true;
			}else{
				DBUserAccount dbUserAccount = new DBUserAccount(Setting.getDB(ChatActivity.this));
				UserAccount userAccount = dbUserAccount.getInfoArrByPrimid(imUser.parentid);
				if(userAccount.primid<=0){
					isSyncAccount = true;
				}
			}
			if(isSyncAccount){
				SyncUser syncUser = new SyncUser();
				syncUser.setOnSyncUserByIMUserIdCallBack(new SyncUser.SyncUserByIMUserIdCallBack() {
					@Override
					public void onSyncUserByIMUserIdCallBack(int result, IMUser theIMUser) {
						if(result == 1){
							imUser = theIMUser;
							initHandler.obtainMessage().sendToTarget();
							placeholderFragment.chatAdapter.notifyDataSetChanged();
						}
					}
				});
				syncUser.syncUserByIMUserId(ChatActivity.this, imuserid);
			}
			
			//清空离线消息条数
			DBMobileNofitication dbMobileNofitication = new DBMobileNofitication(Setting.getDB(ChatActivity.this));
			dbMobileNofitication.setZeroByName(Setting.userAccount.hid, "MESSAGE");
			
			// Opens the peer's profile with request code 20. onActivityResult reposts InitHandler
			// for any result, so a relationship change made there shows on return.
			avatarImageView.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ChatActivity.this, ProfileActivity.class);
					intent.putExtra("id", id);		
					intent.putExtra("from", true);	
					startActivityForResult(intent, 20);
				}
			 });
			
			// Looks up a pending request from the peer to the signed-in user (flag 1). If one
			// exists (primid > 0), it is approved on a worker thread; otherwise, if the peer's id
			// is known (id > 0), FriendRequestActivity opens to send one. With id 0 the tap does
			// nothing.
			friendButton.setOnClickListener(new OnClickListener(){
				private FriendRequest friendRequest = new FriendRequest();
				@Override
				public void onClick(View v) {
					DBFriendRequest dbFriendRequest = new DBFriendRequest(Setting.getDB(ChatActivity.this));
					friendRequest = dbFriendRequest.getFriendRequestInfoByRequest(id, Setting.userAccount.hid, 1);
					if(friendRequest.primid > 0){
						progressBar.setVisibility(View.VISIBLE);
						new Thread(new Runnable(){
							private Gson gson = new Gson();
							@Override
							public void run() {
								// A non-JSON response posts -100, shown as a network error. A
								// result of 1 marks the peer as a friend and updates the local
								// friend, request and IM user rows. Whatever the result, it is
								// posted to approveHandler, which hides the progress bar.
								FriendPage friendPage = new FriendPage();
								String response = friendPage.approve(friendRequest.primid);
								if(!Functions.isJson(response)){
									approveHandler.obtainMessage(-100).sendToTarget();
								}else{
									try{
										JSONTokener JsonParser = new JSONTokener(response);
										JSONObject JSONObj = (JSONObject)JsonParser.nextValue();	
										int result = JSONObj.getInt("result");
										if(result == 1){
											isMyFans = true;
											DBFriend dbFriend = new DBFriend(Setting.getDB(ChatActivity.this));
											// The friend row for this pair is removed before the
											// one in the response is inserted. If data is missing
											// or has primid <= 0, the pair is left with no friend
											// row.
											dbFriend.deleteByUserPrimidAndFans(id, Setting.userAccount.hid);
											String dataString = JSONObj.optString("data");
											if(Functions.isJson(dataString)){
												Friend friend = gson.fromJson(dataString, Friend.class);
												if(friend.primid > 0){
													dbFriend.newFriend(friend);		
												}
											
											}
											DBFriendRequest dbFriendRequest = new DBFriendRequest(Setting.getDB(ChatActivity.this));
											dbFriendRequest.deleteByRequested(id, Setting.userAccount.hid);
											// Recounts the remaining pending requests and stores
											// the total as the FRIEND_REQUEST badge value.
											int requestNums = dbFriendRequest.getNumsByRequest(Setting.userAccount.hid, 1, 1);
											setMobileNotification("FRIEND_REQUEST", requestNums);
											String imUserString = JSONObj.optString("imuser");
											if(Functions.isJson(imUserString)){
												IMUser imUser = gson.fromJson(imUserString, IMUser.class);
												DBIMUser dbIMUser = new DBIMUser(Setting.getDB(ChatActivity.this));
												dbIMUser.deleteByPrimid(imUser.primid);
												dbIMUser.newIMUser(imUser);
												// Tells the peer about the approval. It is sent to
												// the IM user id in the response, whose local row
												// has just been replaced.
												bigXuIMService.sendMessage(Functions.getChatId(Setting.imUser.userid), IMFunctions.getFriendApprove(JSONObj.optString("friend")), imUser.userid);
											}
										}
										approveHandler.obtainMessage(result).sendToTarget();
									}catch(JSONException e){
										e.printStackTrace();
										// A malformed result posts 0, which ApproveHandler reports
										// as a failed approval.
										approveHandler.obtainMessage(0).sendToTarget();
									}
								}
							}}).start();
					}else if(id > 0){
						Intent intent = new Intent(ChatActivity.this, FriendRequestActivity.class);
						intent.putExtra("hid", id);
						startActivity(intent);
					}
				}});
			
			// Passing true moves the pager to the requested page. InitHandler then fills the name,
			// avatar and friend button.
			updateTab(tab, true, this);
			initHandler.obtainMessage().sendToTarget();
		}
	}
	
	/**
	 * isMyFans is reset to false before it is recomputed, so a flag set by a system message is
	 * replaced by the database answer whenever InitHandler runs. The avatar is fetched with size
	 * code 1.
	 */
	public static void  getInitData(Context context){
		id = imUser.parentid;
		DBUserAccount dbUserAccount = new DBUserAccount(Setting.getDB(context));
		UserAccount userAccount = dbUserAccount.getInfoArrByPrimid(id);
		fromUserName = IMFunctions.getIdByIMUserId(imuserid);
		if(!userAccount.username.equals("")){
			fromUserName = userAccount.username;
		}
		isMyFans = false;
		if(imUser.usertype == 3){
			isMyFans = true;
		}else{
			DBFriend dbFriend = new DBFriend(Setting.getDB(context));
			if(dbFriend.relationShip(id, Setting.userAccount.hid) == 2){
				isMyFans = true;
			}
		}
		DBUserAvatar dbUserAvatar = new DBUserAvatar(Setting.getDB(context));
		fromThumb = dbUserAvatar.getAvatar(id, 1, context);
	}
	
	//启动即时通信服务
	public void initService(){
		// Each call builds a new connection. onResume binds and onPause unbinds, so the callbacks
		// below are registered only while the screen is in the foreground.
		Intent serviceIntent = new Intent(ChatActivity.this, BigXuIMService.class);
		serviceConnection = new ServiceConnection() {
			
			@Override
			public void onServiceDisconnected(ComponentName componentName) {
			}

			@Override
			public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
				// The binder is the service's own BigXuIMServiceBinder, so getService returns the
				// running instance directly.
				bigXuIMService = ((BigXuIMService.BigXuIMServiceBinder)iBinder).getService();
				
				//关闭通知
				NotificationManager notificationManager = (NotificationManager)ChatActivity.this.getSystemService(NOTIFICATION_SERVICE);
				// Cancels the notification with id 1 as soon as the chat is visible.
				notificationManager.cancel(1);
				
				//启动免打扰
				bigXuIMService.setUnNotification(imuserid, 1);
				bigXuIMService.setOnNewMessage(new BigXuIMService.NewMessageCallBack(){
					@Override
					public void onNewMessageCallBack(int code, IMMessage imMessage) {
						// Only app 1 messages from this peer are handled; all others are ignored
						// here. The sender is trimmed and lower-cased and compared with the
						// lower-cased imuserid, so "Abc " matches "abc".
						if(imMessage.app == 1){
							if(imMessage.fromimuserid.trim().toLowerCase().equals(imuserid.toLowerCase())){
								((Vibrator)ChatActivity.this.getSystemService(Service.VIBRATOR_SERVICE)).vibrate(300);
								// Type 5 carries relationship events. Content types 1, 4 and 2
								// change the badge or isMyFans, and then the header is refreshed.
								// Every other type only zeroes the MESSAGE counter when the list
								// page is showing.
								if(imMessage.messagetype == 5){
									if(imMessage.contenttype == 1){//好友请求
										updateMobileNotification("FRIEND_REQUEST", -1);
									}else if(imMessage.contenttype == 4){//不再是好友
										isMyFans = false;
									}else if(imMessage.contenttype == 2){//成为好友
										isMyFans = true;
									}
									initHandler.obtainMessage().sendToTarget();
								}else{
									if(viewPager.getCurrentItem() == 0){
										zeroMobileNotification("MESSAGE", ChatActivity.this);
									}
								}
								// Every matched message, system or not, goes to the list handler
								// with what 1.
								placeholderFragment.newMessageHandler.obtainMessage(1, imMessage).sendToTarget();
							}
						}
					}});
				bigXuIMService.setOnNetworkStatusCallBack(new BigXuIMService.NetworkStatusCallBack(){
					@Override
					public void onNetworkStatusCallBack(int status, String message) {
						// Status 1 hides the offline banner; any other status shows it.
						networkHandler.obtainMessage(status).sendToTarget();
					}});
			}
		}; 
		this.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}
	
	//界面停止
	@Override
	protected void onPause() {
		// The do-not-notify mark for this peer is removed while the service reference is still
		// available. serviceConnection is nulled so a second onPause does not unbind again.
		// Releasing the player stops any sound that is still playing.
		if(bigXuIMService != null){
			bigXuIMService.removeUnNotification(imuserid, 1);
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

	//从其它页面返回恢复
	@Override
	protected void onResume() {
		initService();
		initHandler.obtainMessage().sendToTarget();
		super.onResume();
	}
	
	/**
	 * Back on a page other than the list returns to the list. On the list it first closes an open
	 * emotion grid, and only then falls through to the default handling. Other keys always use the
	 * default.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean b = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(viewPager.getCurrentItem() != 0){
				updateTab(0, true, ChatActivity.this);
				b = true;
			}else{
				if(placeholderFragment.emotionGridView.getVisibility() == View.VISIBLE){
					placeholderFragment.emotionGridView.setVisibility(View.GONE);
					b = true;
				}else{
					b = super.onKeyDown(keyCode, event);
				}
			}
		}else{
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}
	
	/**
	 * Every result, including the profile return (code 20), reposts InitHandler. Code 100 is a
	 * forward: "to" is the target IM user id and "id" is the stored message id. A lookup that
	 * returns an empty id means the message was not found.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		initHandler.obtainMessage().sendToTarget();
		if(requestCode == 100 && resultCode == RESULT_OK && data != null){
			String forwardTo = data.getStringExtra("to");
			String forwardId = data.getStringExtra("id");
			if(forwardTo.equals("") || forwardTo.equals("")){
				Toast.makeText(ChatActivity.this, "无效转发", Toast.LENGTH_LONG).show();
			}else{
				DBIMMessage dbIMMessage = new DBIMMessage(Setting.getDB(ChatActivity.this));
				IMMessage imMessage = dbIMMessage.getInfoArrById(forwardId);
				if(imMessage.id.equals("")){
					Toast.makeText(ChatActivity.this, "无效转发", Toast.LENGTH_LONG).show();
				}else{
					// Audio and photo forwards need the local file to still exist; otherwise they
					// toast and return before the success toast. Audio is re-uploaded with its
					// recorded playtime to the target's parentid.
					if(imMessage.messagetype == 3 && Functions.isJson(imMessage.content)){
						BXAudio bxAudio = gson.fromJson(imMessage.content, BXAudio.class);
						if(bxAudio.localpath.equals("") || !new File(bxAudio.localpath).exists()){
							Toast.makeText(ChatActivity.this, "转发失败，语言文件不存在", Toast.LENGTH_LONG).show();
							return;
						}else{
							DBIMUser dbIMUser = new DBIMUser(Setting.getDB(ChatActivity.this));
							IMUser imUser = dbIMUser.getInfoArrByUserId(forwardTo);
							voiceFragment.uploadAudio(bxAudio.localpath, bxAudio.playtime, ChatActivity.this, imUser.parentid, forwardTo);
						}
					}else if(imMessage.messagetype == 4 && Functions.isJson(imMessage.content)){
						BXPhoto bxPhoto = gson.fromJson(imMessage.content, BXPhoto.class);
						if(bxPhoto.localpath.equals("") || !new File(bxPhoto.localpath).exists()){
							Toast.makeText(ChatActivity.this, "转发失败，图片文件不存在", Toast.LENGTH_LONG).show();
							return;
						}else{
							DBIMUser dbIMUser = new DBIMUser(Setting.getDB(ChatActivity.this));
							IMUser imUser = dbIMUser.getInfoArrByUserId(forwardTo);
							// The photo is copied to localpath plus "." plus ext because sendPhoto
							// checks the extension of the path it receives. For example, "/c/123"
							// with ext "jpg" sends "/c/123.jpg". Passing true deletes that copy
							// after scaling and keeps the original.
							FileUtils.copyFile(bxPhoto.localpath, bxPhoto.localpath + "." +bxPhoto.ext);
							placeholderFragment.sendPhoto(bxPhoto.localpath + "." +bxPhoto.ext, imUser.parentid, forwardTo, true, ChatActivity.this);
						}
					}else if(imMessage.messagetype == 2){
						IMMessage forwardIMMessage = bigXuIMService.sendMessage(Functions.getChatId(Setting.imUser.userid), IMFunctions.getTiaoXi(imMessage.content, 1, 0), forwardTo);
						if(forwardTo.equals(imuserid) && forwardIMMessage != null){
							placeholderFragment.newMessageHandler.obtainMessage(1, forwardIMMessage).sendToTarget();
						}
					}else{
						IMMessage forwardIMMessage = bigXuIMService.sendMessage(Functions.getChatId(Setting.imUser.userid), IMFunctions.getMessage(imMessage.content, 1, 0), forwardTo);
						if(forwardTo.equals(imuserid) && forwardIMMessage != null){
							placeholderFragment.newMessageHandler.obtainMessage(1, forwardIMMessage).sendToTarget();
						}
					}
					Toast.makeText(ChatActivity.this, "信息转发成功", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	/**
	 * what 1 hides the friend button as approved, and -100 reports a network error. Any other
	 * value, including 0 from a parse error, reports a failed approval. The progress bar is hidden
	 * in every case.
	 */
	private static class ApproveHandler extends Handler{
		private WeakReference<ChatActivity> chatActivity = null;
		private ChatActivity theChatActivity = null;
		
		public ApproveHandler(ChatActivity chatActivity) {
			this.chatActivity = new WeakReference<ChatActivity>(chatActivity);
		}
		@Override
		public void handleMessage(Message msg) {
			theChatActivity = this.chatActivity.get();
			if(theChatActivity != null && !theChatActivity.isFinishing()){
				theChatActivity.progressBar.setVisibility(View.GONE);
				if(msg.what == 1){
					theChatActivity.friendButton.setVisibility(View.GONE);
					Toast.makeText(theChatActivity, "成功通过好友请求", Toast.LENGTH_LONG).show();
				}else if(msg.what == -100){
					Toast.makeText(theChatActivity, "网络错误，请重试", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(theChatActivity, "通过好友请求失败", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	/**
	 * Refreshes the peer's name, avatar and relationship from the database. When they are not
	 * friends, the button shows the approve label if a request from the peer exists and the add
	 * label otherwise.
	 */
	private static class InitHandler extends Handler{
		private WeakReference<ChatActivity> chatActivity = null;
		private ChatActivity theChatActivity = null;
		
		public InitHandler(ChatActivity chatActivity) {
			this.chatActivity = new WeakReference<ChatActivity>(chatActivity);
		}
		@Override
		public void handleMessage(Message msg) {
			theChatActivity = this.chatActivity.get();
			if(theChatActivity != null && !theChatActivity.isFinishing()){
				getInitData(theChatActivity);
				nameTextView.setText(fromUserName);
				Setting.imageLoader.displayImage(fromThumb, theChatActivity.avatarImageView, Setting.displayImageOptionsForTopAvatar);
				if(!isMyFans){
					theChatActivity.friendButton.setVisibility(View.VISIBLE);
					DBFriendRequest dbFriendRequest = new DBFriendRequest(Setting.getDB(theChatActivity));
					if(dbFriendRequest.isFriendRequestExist(id, Setting.userAccount.hid)){
						theChatActivity.friendButton.setText("通过");
					}else{
						theChatActivity.friendButton.setText("添加");
					}
				}else{
					theChatActivity.friendButton.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Shows or hides the offline banner according to the status code posted by the service
	 * callback.
	 */
	private static class NetworkHandler extends Handler{
		private WeakReference<ChatActivity> chatActivity = null;
		private ChatActivity theChatActivity = null;
		
		public NetworkHandler(ChatActivity chatActivity) {
			this.chatActivity = new WeakReference<ChatActivity>(chatActivity);
		}
		@Override
		public void handleMessage(Message msg) {
			theChatActivity = this.chatActivity.get();
			if(theChatActivity != null && !theChatActivity.isFinishing()){
				if(msg.what == 1){
					theChatActivity.networkTextView.setVisibility(View.GONE);
				}else{
					theChatActivity.networkTextView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * A grid of the device's images with a camera tile at position 0. The chosen path goes to
	 * placeholderFragment.sendPhoto.
	 */
	public static class PhotoFragment extends Fragment {
		List<Map<String,String>> images=new ArrayList<Map<String,String>>(); 
		private GridView gridView=null;
		private PhotoAdapter photoAdapter = new PhotoAdapter();
		String capturePath = "";
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_chat_photo, container, false);
			gridView = (GridView)rootView.findViewById(R.id.chatphoto_fragment_lit);
			getImages();
			gridView.setAdapter(photoAdapter);
			return rootView;
		}
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data){
			// resultCode 0 is RESULT_CANCELED and is ignored. For codes 2 and 3 the path is
			// resolved from the returned URI. For code 1, capturePath is used as already set, and
			// only that path is deleted after scaling, so gallery files are kept.
			if(resultCode != 0){
				if(!isMyFans){
					Toast.makeText(this.getActivity(), "发送失败，该用户只接收好友信息", Toast.LENGTH_LONG).show();
				}else{
					if((requestCode == 2 || requestCode == 3) && data != null){
						Uri uri = data.getData();
						if(uri != null){
							GalleryImage galleryImage = new GalleryImage();
							capturePath = galleryImage.GetPath(this.getActivity(), uri);
						}
					}
					placeholderFragment.sendPhoto(capturePath, id, imuserid, requestCode==1, this.getActivity());
					// Returns to the list page so the sent photo is visible.
					updateTab(0, true, this.getActivity());
					super.onActivityResult(requestCode, resultCode, data);
				}
			}
		}
		
		private void getImages()
		{
			// The list is rebuilt on each view creation. The empty-path entry keeps position 0 for
			// the camera tile.
			images=new ArrayList<Map<String,String>>(); 
			Map<String,String> map=new HashMap<String,String>();
			map.put("path", "");
			images.add(map);
			// A null selection returns every row of the external images table, sorted by
			// DATE_MODIFIED in the default ascending order.
			Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,null, null,null,MediaStore.Images.Media.DATE_MODIFIED);
			if(cursor!=null&&cursor.getCount()>0)
			{
				while(cursor.moveToNext())
				{
					Map<String,String> m=new HashMap<String,String>();
					m.put("path", cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
					images.add(m);
				}
			}
			if(cursor!=null){
				cursor.close();
			}
			// Reversing puts the newest image first, keeping the camera item at position 0.
			Collections.reverse(images.subList(1, images.size()));
		}
		
		/**
		 * Reads images from the enclosing fragment, so its count always includes the camera entry.
		 */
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
				if(convertView==null){
					convertView = getActivity().getLayoutInflater().inflate(R.layout.layout_chat_photo, parent, false);
				}
				photoImageView = (ImageView)convertView.findViewById(R.id.chatphoto_layout_photo);
				// Position 0 is the camera tile; the other cells send their photo on a second tap.
				if(position==0){
					Setting.imageLoader.displayImage("drawable://2130837921", photoImageView, Setting.displayImageOptions);
				}else{
					Setting.imageLoader.displayImage("file://"+images.get(position).get("path").toString(), photoImageView, Setting.displayImageOptions);
				}
				// A new listener is attached on every bind and receives this adapter and the
				// cell's position.
				photoImageView.setOnClickListener(new ChatPhotoClickListener(this, position));
				return convertView;
			}
		}
	}
	
	/**
	 * The message list page. It holds the loaded messages, the input bar and the emotion grid, and
	 * its handlers serve sends and receives from the whole activity.
	 */
	public static class PlaceholderFragment extends Fragment{
		/**
		 * Page size for history loading. It also tells the scroll handler which row to reselect
		 * after a page is prepended.
		 */
		int offset = 30;
		
		List<IMMessage> imMessageList = new ArrayList<IMMessage>();
		ChatAdapter chatAdapter = new ChatAdapter();
		private ListView listView = null;
		private TextView notFoundTextView = null;
		private ImageView sendImageView = null;
		EditText contentEditText = null;
		private ImageView moreImageview = null;
		ProgressBar progressBar = null;
		
		private InitPlaceholderFragmentHandler initPlaceholderFragmentHandler = new InitPlaceholderFragmentHandler(this);
		NewMessageHandler newMessageHandler = new NewMessageHandler(this);
		ScrollHandler scrollHandler = new ScrollHandler(this);
		SendPhotoHandler sendPhotoHandler = new SendPhotoHandler(this);
		
		String playingChatId = "";
		GridView emotionGridView = null;
		
		/**
		 * isLoading blocks overlapping page loads until ScrollHandler clears it. noMoreData stops
		 * paging once a page comes back short.
		 */
		boolean isLoading = false;
		boolean noMoreData = false;
		
		//加载聊天记录
		final void loadList(int begin, int offset){
			// A begin of 0 or less starts a new list. Each page is reversed and inserted at index
			// 0, so a page with a larger begin ends up above the rows already shown. For example,
			// 30 rows plus a page of 12 gives 42 rows, and noMoreData turns true because 12 < 30.
			if(begin <= 0){
				imMessageList = new ArrayList<IMMessage>();
			}
			DBIMMessage dbIMMessage = new DBIMMessage(Setting.getDB(this.getActivity()));
			List<IMMessage> imMessages = dbIMMessage.getListByToAndFrom(Setting.imUser.userid, imuserid, -11, -11, 1, begin, offset, 1);
			if(imMessages.size()<offset){
				noMoreData = true;
			}
			if(!imMessages.isEmpty()){
				Collections.reverse(imMessages);
				imMessageList.addAll(0, imMessages);
			}
		}
		
		//播放资源语音
		  public void playRawSound(String fileName){
		    // Releases any previous player and clears playingChatId, so no audio row is drawn as
		    // playing. It then plays the named raw resource at half volume.
		    if(mediaPlayer != null){
		    	mediaPlayer.release();
		    	mediaPlayer = null;
		    }
			playingChatId = "";
			chatAdapter.notifyDataSetChanged();
			mediaPlayer = new MediaPlayer();
		    mediaPlayer.setOnCompletionListener(new OnCompletionListener(){
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
					mediaPlayer = null;						
				}});
		    mediaPlayer.setOnErrorListener(new OnErrorListener(){
				@Override
				public boolean onError(MediaPlayer mp,int what, int extra) {
					mp.release();
					mediaPlayer = null;
					return false;
				}});
		    try{
		        // The resource is found by name in the raw folder of the activity's package, so
		        // fileName must not include an extension.
		        AssetFileDescriptor file = getResources().openRawResourceFd(PlaceholderFragment.this.getActivity().getResources().getIdentifier(fileName, "raw", PlaceholderFragment.this.getActivity().getPackageName()));
		        mediaPlayer.setDataSource(file.getFileDescriptor(),
		            file.getStartOffset(),file.getLength());
		        file.close();
		        mediaPlayer.setVolume(0.5f, 0.5f);
		        mediaPlayer.prepare();
		        mediaPlayer.start();
		    }catch(IOException e){
		        e.printStackTrace();
		    }
		 }
		
		//调戏播放语音
		public void playTiaoXi(String content){
			// Matches content of the form "调戏 " + action against the tiaoxi table and plays the
			// first match only. The file name is res without its last extension, so a res of
			// "a.ogg" plays "a". When nothing matches, nothing plays.
			for(TiaoXi tiaoXi:Setting.getTiaoXis()){
				if(content.equals("调戏 " + tiaoXi.action)){
					if(!playingChatId.equals("")){
						playingChatId = "";
						chatAdapter.notifyDataSetChanged();
					}
					String fileName = tiaoXi.res.substring(0, tiaoXi.res.lastIndexOf("."));
					if(!fileName.equals("")){
						playRawSound(fileName);
					}
					break;
				}
			}
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_chat, container, false);
			listView = (ListView)rootView.findViewById(R.id.chat_fragment_list);
			notFoundTextView = (TextView)rootView.findViewById(R.id.chat_fragment_notfound);
			sendImageView = (ImageView)rootView.findViewById(R.id.chat_fragment_send);
			contentEditText = (EditText)rootView.findViewById(R.id.chat_fragment_message);
			moreImageview = (ImageView)rootView.findViewById(R.id.chat_fragment_more);
			progressBar = (ProgressBar)rootView.findViewById(R.id.chat_fragment_progress);
			emotionGridView = (GridView)rootView.findViewById(R.id.chate_fragment_emotion);
			playingChatId = "";
			listView.setAdapter(chatAdapter);
			listView.setEmptyView(notFoundTextView);
			// History paging starts when the first row becomes visible, provided nothing is
			// loading and more rows remain. totalItemCount > 0 keeps an empty list from loading.
			listView.setOnScrollListener(new OnScrollListener(){
				int lastVisibleItem = 0;
				@Override
				public void onScroll(AbsListView list, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
					// This is the index of the last visible row. For example, first 20
					// with 10 visible gives 29. onScrollStateChanged uses it to tell whether the
					// view rests at the bottom.
					lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
					if(isLoading == false && noMoreData == false && totalItemCount>0){
						if(firstVisibleItem==0){
							isLoading = true;
							progressBar.setVisibility(View.VISIBLE);
							// Loads from the current count. ScrollHandler then selects row offset,
							// so with 30 rows shown and 30 older ones loaded, row 30 is the one
							// that was at the top before.
							loadList(listView.getAdapter().getCount(), offset);
							scrollHandler.obtainMessage(offset).sendToTarget();
						}
					}
				}
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// When scrolling stops away from the last row, the send button shows the
					// new-message image. At the last row the whole conversation is marked read and
					// its status is set to -1.
					if(scrollState==OnScrollListener.SCROLL_STATE_IDLE){
			    		if(lastVisibleItem<(chatAdapter.getCount()-1)){
							sendImageView.setImageResource(R.drawable.chat_new);
						}else{
							DBIMMessage dbIMMessage = new DBIMMessage(Setting.getDB(PlaceholderFragment.this.getActivity()));
							dbIMMessage.updateReadByFromTo(Setting.imUser.userid, imuserid, 1);
							dbIMMessage.updateStatusByFromTo(Setting.imUser.userid, imuserid, 1, -1);
						}
			    	}
				}});
			// Any focus change on the input closes the emotion grid.
			contentEditText.setOnFocusChangeListener(new OnFocusChangeListener(){
				@Override
				public void onFocusChange(View view, boolean b) {
					emotionGridView.setVisibility(View.GONE);
				}});
			sendImageView.setOnClickListener(new OnClickListener(){
				@SuppressWarnings("deprecation")
				@SuppressLint("NewApi") @Override
				public void onClick(View v) {
					// Newlines are removed before trimming, so a message made only of line breaks
					// sends nothing.
					String content = contentEditText.getText().toString().replace("\n", "").trim();
					if(!content.equals("")){
						if(!isMyFans){
							Toast.makeText(PlaceholderFragment.this.getActivity(), "发送失败，该用户只接收好友信息", Toast.LENGTH_LONG).show();
						}else{
							emotionGridView.setVisibility(View.GONE);
							// Every occurrence of the character with code 8634 is stripped. If
							// nothing remains after that, nothing is sent.
							content = content.replaceAll(String.valueOf((char)8634), "").trim();							
							if(!content.trim().equals("")){
								String id = Functions.getChatId(Setting.imUser.userid);
								BXIMMessage bxIMMessage = IMFunctions.getMessage(content, 1, 0);
								IMMessage imMessage = new IMMessage();
								imMessage.id = id;
								imMessage.imuserid = Setting.imUser.userid;
								imMessage.messageimuserid = "";
								imMessage.createtime = Functions.getDateTimeString(System.currentTimeMillis(), 0);
								imMessage.contenttime = Functions.getDateTimeString(System.currentTimeMillis(), Setting.getTimeLack());
								imMessage.fromimuserid = imuserid;
								imMessage.messagefromimuserid = "";
								imMessage.status = -1;
								imMessage.read = 1;
								// type -1 draws the row with the outgoing layout, because
								// ChatAdapter treats only type 1 as incoming. status -1 and read 1
								// keep the sender's own message out of the unread handling.
								imMessage.type = -1;
								imMessage.send = 1;
								imMessage.sendnums = 1;
								imMessage.lastsendtime = System.currentTimeMillis();
								imMessage.receipt = -1;
								imMessage.receipttime = "";
								imMessage = IMFunctions.setIMMessageByBXIMMessage(imMessage, bxIMMessage);
								// The service stores the message when it sends it. The message is
								// then added to the list and scrolled to.
								bigXuIMService.sendMessage(id, bxIMMessage, imuserid);
								imMessageList.add(imMessage);
								chatAdapter.notifyDataSetChanged();
								listView.setSelection(imMessageList.size()-1);
							
								// After a send, the input is cleared and its background reset, the
								// button returns to the send image, and the keyboard stays up for
								// the next message.
								contentEditText.setText("");
								if(Build.VERSION.SDK_INT < 18){
									contentEditText.setBackgroundDrawable(getResources().getDrawable(R.drawable.chat_input));
								}else{
									contentEditText.setBackground(getResources().getDrawable(R.drawable.chat_input));
								}
								sendImageView.setImageResource(R.drawable.chat_send);
								inputMethodManager.showSoftInput(contentEditText, 0);
							}
						}
					}
				}});
			moreImageview.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// Toggles between the emotion grid and the soft keyboard, so only one of them
					// is showing at a time.
					if(emotionGridView.getVisibility() == View.VISIBLE){
						inputMethodManager.showSoftInput(contentEditText, 0);
						emotionGridView.setVisibility(View.GONE);
					}else{
						inputMethodManager.hideSoftInputFromWindow(contentEditText.getWindowToken(), 0);
						emotionGridView.setVisibility(View.VISIBLE);
					}
				}});
			emotionGridView.setAdapter(new EmotionAdapter());
			// Posting the first load lets it run after onCreateView returns and the list has its
			// adapter.
			initPlaceholderFragmentHandler.obtainMessage().sendToTarget();
			return rootView;
		}
		
		/**
		 * Emotion picker. Its items come from Setting.getEmotions, and each cell loads its
		 * drawable by the emotion's r value.
		 */
		class EmotionAdapter extends BaseAdapter {
			final PlaceholderFragment fragment = PlaceholderFragment.this;
			private ImageView emotionImageView = null;
			List<Emotion> emotionList = new ArrayList<Emotion>();
			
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
				if (convertView == null) {
					convertView = PlaceholderFragment.this.getActivity().getLayoutInflater().inflate(R.layout.layout_emotion, parent, false);
				}
				emotionImageView = (ImageView)convertView.findViewById(R.id.emotion_layout_photo);
				Setting.imageLoader.displayImage("drawable://"+emotionList.get(position).r, emotionImageView, Setting.displayImageOptionsWithoutDefault);
				// New click and long-click listeners are attached on every bind and receive this
				// adapter and the position.
				emotionImageView.setOnClickListener(new EmotionClickListener(this, position));
				emotionImageView.setOnLongClickListener(new EmotionLongClickListener(this, position));
				return convertView;
			}
		}
		
		/**
		 * Handles incoming messages (what 1) and the fragment's own sends (what 2). A null message
		 * with what 2 is a failed send. Any non-null message updates the dot and plays tiaoxi
		 * sounds, the sender's own included. It is appended only when invisible is 1, and is then
		 * marked in the database.
		 */
		static class NewMessageHandler extends Handler{
			private PlaceholderFragment thePlaceholderFragment = null;
			private WeakReference<PlaceholderFragment> placeholderFragment = null;
			
			public NewMessageHandler(PlaceholderFragment placeholderFragment) {
				this.placeholderFragment = new WeakReference<PlaceholderFragment>(placeholderFragment);
			}
			@Override
			public void handleMessage(Message msg) {
				thePlaceholderFragment = this.placeholderFragment.get();	
				if(thePlaceholderFragment != null && thePlaceholderFragment.getActivity() != null && !thePlaceholderFragment.getActivity().isFinishing()){
					IMMessage imMessage = (IMMessage)msg.obj;
					if(imMessage != null){
						if(getMobileNotification("MESSAGE", thePlaceholderFragment.getActivity()) > 0){
							newMessageImageView.setVisibility(View.VISIBLE);
						}else{
							newMessageImageView.setVisibility(View.GONE);
						}
						if(imMessage.messagetype == 2){
							thePlaceholderFragment.playTiaoXi(imMessage.content);
						}
						if(imMessage.invisible == 1){
							thePlaceholderFragment.imMessageList.add(imMessage);
							thePlaceholderFragment.chatAdapter.notifyDataSetChanged();
							thePlaceholderFragment.listView.setSelection(thePlaceholderFragment.imMessageList.size()-1);
						}
						DBIMMessage dbIMMessage = new DBIMMessage(Setting.getDB(thePlaceholderFragment.getActivity()));
						// Audio is marked read as 2 and everything else as 1, and the row's status
						// becomes -1.
						dbIMMessage.updateReadById(imMessage.id, imMessage.messagetype == 3 ? 2 : 1);
						imMessage.status = -1;
						dbIMMessage.updateStatusById(imMessage.id, imMessage.status);
					}else if(msg.what == 2){
						Toast.makeText(thePlaceholderFragment.getActivity(), "发送失败", Toast.LENGTH_LONG).show();
					}
				}	
			}
		}
		
		/**
		 * Type 1 rows use the incoming layout with the peer's avatar; every other type uses the
		 * outgoing layout with the user's own avatar. Rows are disabled, so only the bubble
		 * listeners react to taps.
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
			public Object getItem(int position) {
				return imMessageList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}
			
			@Override
			public boolean areAllItemsEnabled(){  
				return false;  
			}
			
			@Override
			public boolean isEnabled(int position){  
				return false;  
			}
			
			/**
			 * Width grows linearly from 180 px to maxAudioWidth over 60 seconds, and longer clips
			 * are capped at 60. For example, maxAudioWidth 580 and 30 s give 180 + 400 * 30 / 60 =
			 * 380, and 90 s gives 580.
			 */
			public int getAudioWidth(int playTime){
				if(playTime > 60){
					playTime = 60;
				}
				if(maxAudioWidth <= 0){
					return 180;
				}else{
					return 180 + (maxAudioWidth-180) * playTime/60;
				}
			}
			
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// convertView is never reused: each call inflates the layout that matches the
				// row's type. An empty list returns convertView as it came in.
				if(!imMessageList.isEmpty() && imMessageList.get(position)!=null){
					if (imMessageList.get(position).type==1) {
						convertView = getActivity().getLayoutInflater().inflate(R.layout.layout_chat_from, parent, false);
						fromImageView = (ImageView)convertView.findViewById(R.id.chat_layout_fromthumb);
						contentTextView = (TextView)convertView.findViewById(R.id.chat_layout_content);
						fromTimeTextView = (TextView)convertView.findViewById(R.id.chat_layout_time);
						
						Setting.imageLoader.displayImage(fromThumb, fromImageView, Setting.displayImageOptions);
						fromImageView.setOnClickListener(new OnClickListener(){
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(PlaceholderFragment.this.getActivity(), ProfileActivity.class);
								intent.putExtra("id", id);
								intent.putExtra("from", true);
								startActivityForResult(intent, 20);
							}
						});
						
						// Message types: 2 is tiaoxi, 3 is audio drawn as playing when its id
						// equals playingChatId, 4 is a photo drawn from localpath with no bubble
						// background, and anything else is text with emotions.
						if(imMessageList.get(position).messagetype == 2){
							contentTextView.setText(ChatTiaoXi.formatTiaoxiContent(imMessageList.get(position).content, getActivity(), 1, iconSize));
						}else if(imMessageList.get(position).messagetype == 3){
							BXAudio bxAudio = gson.fromJson(imMessageList.get(position).content, BXAudio.class);
							contentTextView.setWidth(getAudioWidth(bxAudio.playtime));
							contentTextView.setText(ChatAudio.formatAudioContent(1, getActivity(), imMessageList.get(position).id.equals(playingChatId)?1:0, imMessageList.get(position).read, bxAudio.playtime, iconSize));
						}else if(imMessageList.get(position).messagetype == 4){
							BXPhoto bxPhoto = gson.fromJson(imMessageList.get(position).content, BXPhoto.class);
							int paddingLeftRight = DisplayUtil.dip2px(PlaceholderFragment.this.getActivity(), 0);
							int paddingRight = DisplayUtil.dip2px(PlaceholderFragment.this.getActivity(), 5);
							contentTextView.setPadding(paddingRight, paddingLeftRight, paddingLeftRight, paddingLeftRight);
							contentTextView.setBackgroundDrawable(null);
							contentTextView.setText(ChatPhoto.getPhotoSpannableString(bxPhoto.localpath, PlaceholderFragment.this.getActivity(), chatPhotoSize));
						}else{
							contentTextView.setText(ChatEmotion.formatWithEmotion(imMessageList.get(position).content, Setting.getEmotions(), PlaceholderFragment.this.getActivity(), Setting.getEmotionSize(PlaceholderFragment.this.getActivity())));
						}
						
						// An unread incoming row (read 0) always shows its time on the new-message
						// background. Otherwise the time is hidden when substractTime against the
						// previous row is 60 or less.
						if(imMessageList.get(position).read == 0){
							fromTimeTextView.setVisibility(View.VISIBLE);
							fromTimeTextView.setText(imMessageList.get(position).contenttime);
							fromTimeTextView.setBackgroundResource(R.drawable.chat_time_new);
						}else if(position>0 && Functions.substractTime(imMessageList.get(position).contenttime, imMessageList.get(position-1).contenttime)<=60){
							fromTimeTextView.setVisibility(View.GONE);
						}else{
							fromTimeTextView.setVisibility(View.VISIBLE);
							fromTimeTextView.setText(imMessageList.get(position).contenttime);
						}
						contentTextView.setOnClickListener(new ChatContentClickListener(this, position));
						contentTextView.setOnLongClickListener(new MessageLongClickListener(this, position));
					}else{
						convertView = getActivity().getLayoutInflater().inflate(R.layout.layout_chat_me, parent, false);
						meImageView = (ImageView)convertView.findViewById(R.id.chatme_layout_methumb);
						meTextView = (TextView)convertView.findViewById(R.id.chatme_layout_content);
						meTimeTextView = (TextView)convertView.findViewById(R.id.chatme_layout_time);
						meErrorImageView = (ImageView)convertView.findViewById(R.id.chatme_layout_error);
						
						Setting.imageLoader.displayImage(myThumb, meImageView, Setting.displayImageOptions);
						meImageView.setOnClickListener(new OnClickListener(){
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(PlaceholderFragment.this.getActivity(), ProfileActivity.class);
								intent.putExtra("id", Setting.userAccount.hid);
								intent.putExtra("from", true);
								startActivityForResult(intent, 20);
							}
						});
						// send -1 marks a failed outgoing message and shows the error icon.
						if(imMessageList.get(position).send==-1){
							meErrorImageView.setVisibility(View.VISIBLE);
						}else{
							meErrorImageView.setVisibility(View.GONE);
						}
						if(imMessageList.get(position).messagetype == 2){
							meTextView.setText(ChatTiaoXi.formatTiaoxiContent(imMessageList.get(position).content, getActivity(), 2, iconSize));
							meTextView.setGravity(Gravity.RIGHT);
						}else if(imMessageList.get(position).messagetype == 3){
							BXAudio bxAudio=gson.fromJson(imMessageList.get(position).content, BXAudio.class);
							meTextView.setWidth(getAudioWidth(bxAudio.playtime));
							meTextView.setGravity(Gravity.RIGHT);
							meTextView.setText(ChatAudio.formatAudioContent(2,getActivity(),imMessageList.get(position).id.equals(playingChatId)?1:0,imMessageList.get(position).read,bxAudio.playtime, iconSize));
						}else if(imMessageList.get(position).messagetype == 4){
							BXPhoto bxPhoto = gson.fromJson(imMessageList.get(position).content, BXPhoto.class);
							int paddingLeft = DisplayUtil.dip2px(PlaceholderFragment.this.getActivity(), 0);
							int paddingRight = DisplayUtil.dip2px(PlaceholderFragment.this.getActivity(), 5);
							meTextView.setPadding(paddingLeft, paddingLeft, paddingRight, paddingLeft);
							meTextView.setBackgroundDrawable(null);
							meTextView.setGravity(Gravity.RIGHT);
							meTextView.setText(ChatPhoto.getPhotoSpannableString(bxPhoto.localpath, PlaceholderFragment.this.getActivity(), chatPhotoSize));
						}else{
							meTextView.setText(ChatEmotion.formatWithEmotion(imMessageList.get(position).content, Setting.getEmotions(), PlaceholderFragment.this.getActivity(), Setting.getEmotionSize(PlaceholderFragment.this.getActivity())));
							meTextView.setGravity(Gravity.LEFT);
						}
						// Outgoing rows use the same 60 gap rule without the unread case. Position
						// 0 always shows its time.
						if(position>0 && Functions.substractTime(imMessageList.get(position).contenttime, imMessageList.get(position-1).contenttime)<=60){
							meTimeTextView.setVisibility(View.GONE);
						}else{
							meTimeTextView.setVisibility(View.VISIBLE);
							meTimeTextView.setText(imMessageList.get(position).contenttime);
						}
						meTextView.setOnClickListener(new ChatContentClickListener(this, position));
						meTextView.setOnLongClickListener(new ChatMessageLongClickListener(this, position));
					}
				}
				return convertView;
			}
		}
		
		/**
		 * Any result other than 1 shows a failed-photo toast. The list is redrawn either way, so
		 * the row reflects whatever the send callback changed.
		 */
		static class SendPhotoHandler extends Handler{
			private PlaceholderFragment thePlaceholderFragment = null;
			private WeakReference<PlaceholderFragment> placeholderFragment = null;
			
			public SendPhotoHandler(PlaceholderFragment placeholderFragment) {
				this.placeholderFragment = new WeakReference<PlaceholderFragment>(placeholderFragment);
			}
			@Override
			public void handleMessage(Message msg) {
				thePlaceholderFragment = this.placeholderFragment.get();	
				if(thePlaceholderFragment != null && thePlaceholderFragment.getActivity() != null && !thePlaceholderFragment.getActivity().isFinishing()){
					if(msg.what != 1){
						Toast.makeText(thePlaceholderFragment.getActivity(), "图片发送失败", Toast.LENGTH_LONG).show();
					}
					thePlaceholderFragment.chatAdapter.notifyDataSetChanged();
				}
			}
		}
		
		/**
		 * Preconditions are a non-null, non-empty path to an existing, non-empty file with extension jpg,
		 * jpeg, bmp, gif or png, checked without regard to case. Each failure shows a toast and
		 * sends nothing. The image is scaled by zoomImg with 500 by 500 into a cache file named by
		 * the current time in milliseconds. The source file is deleted only when ifDeleteFile is
		 * true. The message is stored with send 0 before being passed to the service, and it is
		 * added to the list at once when it goes to this chat's peer (a forward may go to another).
		 */
		public void sendPhoto(String photoPath, int toUserPrimid, String toIMUerId, boolean ifDeleteFile, Context context){
			if(photoPath == null || photoPath.equals("")){
				Toast.makeText(context, "图片文件错误", Toast.LENGTH_LONG).show();
			}else{
				File photoFile  = new File(photoPath);
				if(!photoFile.exists() || photoFile.length() <= 0){
					 Toast.makeText(context, "图片文件错误", Toast.LENGTH_LONG).show();
			 	}else{
					String fileExt = Functions.getFileExt(photoPath).toLowerCase(Locale.CHINA).trim();
					if(!fileExt.equals("jpg") && !fileExt.equals("jpeg") && !fileExt.equals("bmp") && !fileExt.equals("gif") && !fileExt.equals("png")){
						Toast.makeText(context, "图片格式错误，请选择JPG/BMP/PNG/GIF图片", Toast.LENGTH_LONG).show();
					}else{
				 		String tmpPath = Functions.getCacheDir() + System.currentTimeMillis() + "." + fileExt;
				 		ImageFunction.zoomImg(photoPath, tmpPath, 500f, 500f, false);
				 		if(ifDeleteFile && photoFile.exists()){
				 			photoFile.delete();
				 		}
						// The same chat id is used for the stored row, the payload's chatid and
						// the service call.
						String id = Functions.getChatId(Setting.imUser.userid);
						BXPhoto bxPhoto = new BXPhoto();
						bxPhoto.primid = 0;
						bxPhoto.userprimid = Setting.userAccount.hid;
						bxPhoto.touserprimid = toUserPrimid;
						bxPhoto.toimid = toIMUerId;
						bxPhoto.createtime = Functions.getDateTimeString(System.currentTimeMillis(), 0);
						bxPhoto.filename = "";
						bxPhoto.path = "";
						bxPhoto.encodepath = "";
						bxPhoto.ext = "";
						bxPhoto.size = 0;
						bxPhoto.storein = 0;
						bxPhoto.status = 0;
						bxPhoto.chatid = id;
						bxPhoto.localpath = tmpPath;
						BXIMMessage bxIMMessage = IMFunctions.getPhoto(ChatActivity.gson.toJson(bxPhoto), 1, 0);
						IMMessage imMessage = new IMMessage();
						imMessage.id = id;
						imMessage.imuserid = Setting.imUser.userid;
						imMessage.messageimuserid = "";
						imMessage.fromimuserid = toIMUerId;
						imMessage.messagefromimuserid = "";
						imMessage.createtime = Functions.getDateTimeString(System.currentTimeMillis(), 0);
						imMessage.contenttime = Functions.getDateTimeString(System.currentTimeMillis(), Setting.getTimeLack());
						imMessage.status = -1;
						imMessage.read = 1;
						imMessage.type = -1;
						imMessage.send = 0;
						imMessage.sendnums = 0;
						imMessage.lastsendtime = System.currentTimeMillis();
						imMessage.receipt = -1;
						imMessage.receipttime = "";
						imMessage = IMFunctions.setIMMessageByBXIMMessage(imMessage, bxIMMessage);	
						DBIMMessage dbIMMessage = new DBIMMessage(Setting.getDB(context));
						dbIMMessage.newIMMessage(imMessage);
						// The callback is set before sendPhoto, which reports a missing file at once.
						// It replaces the pending row with the uploaded one and tells sendPhotoHandler.
						bigXuIMService.setOnSendPhotoCallBack(new ChatSendPhotoCallback(this));
						bigXuIMService.sendPhoto(id, bxIMMessage, toIMUerId);
						if(toIMUerId.equals(imuserid)){
							imMessageList.add(imMessage);
							chatAdapter.notifyDataSetChanged();
							listView.setSelection(imMessageList.size()-1);
						}
					}
			 	}
			}
		}
		
		/**
		 * msg.what is the row to select, capped at the adapter count. The handler then clears
		 * isLoading and hides the progress bar, so scrolling can trigger the next page.
		 */
		static class ScrollHandler extends Handler{
			private PlaceholderFragment thePlaceholderFragment = null;
			private WeakReference<PlaceholderFragment> placeholderFragment = null;
			
			public ScrollHandler(PlaceholderFragment placeholderFragment) {
				this.placeholderFragment = new WeakReference<PlaceholderFragment>(placeholderFragment);
			}
			@Override
			public void handleMessage(Message msg) {
				thePlaceholderFragment = this.placeholderFragment.get();	
				if(thePlaceholderFragment != null && thePlaceholderFragment.getActivity() != null && !thePlaceholderFragment.getActivity().isFinishing()){
					thePlaceholderFragment.chatAdapter.notifyDataSetChanged();
					thePlaceholderFragment.chatAdapter.notifyDataSetChanged();
					int position = msg.what;
					if(thePlaceholderFragment.listView.getAdapter().getCount() < position){
						position = thePlaceholderFragment.listView.getAdapter().getCount();
					}
					thePlaceholderFragment.listView.setSelection(position);
					thePlaceholderFragment.isLoading = false;
					thePlaceholderFragment.progressBar.setVisibility(View.GONE);
				}
			}
		}
		
		/**
		 * Runs once per onCreateView. It clears noMoreData, loads the newest page, jumps to the
		 * last row and marks the whole conversation with status -1 and read.
		 */
		private static class InitPlaceholderFragmentHandler extends Handler {
			private PlaceholderFragment thePlaceholderFragment = null;
			private WeakReference<PlaceholderFragment> placeholderFragment = null;
			
			public InitPlaceholderFragmentHandler(PlaceholderFragment placeholderFragment) {
				this.placeholderFragment = new WeakReference<PlaceholderFragment>(placeholderFragment);
			}
			@Override
			public void handleMessage(Message msg) {
				thePlaceholderFragment = this.placeholderFragment.get();
				if(thePlaceholderFragment != null && thePlaceholderFragment.getActivity() != null && !thePlaceholderFragment.getActivity().isFinishing()){
					thePlaceholderFragment.noMoreData = false;
					thePlaceholderFragment.loadList(0, thePlaceholderFragment.offset);
					thePlaceholderFragment.chatAdapter.notifyDataSetChanged();
					thePlaceholderFragment.listView.setSelection(thePlaceholderFragment.listView.getAdapter().getCount()-1);
					DBIMMessage dbIMMessage = new DBIMMessage(Setting.getDB(thePlaceholderFragment.getActivity()));
					dbIMMessage.updateStatusByFromTo(Setting.imUser.userid, imuserid, 1, -1);
					dbIMMessage.updateReadByFromTo(Setting.imUser.userid, imuserid, 1);
				}
			}
	    }
	}
	
	/**
	 * Six buttons, each sending one preset tiaoxi action to the current peer.
	 */
	public static class TiaoXiFragment extends Fragment {
		private ImageView kissImageView = null;
		private ImageView keImageView = null;
		private ImageView yoImageView = null;
		private ImageView oImageView = null;
		private ImageView helloImageView = null;
		private ImageView bengImageView = null;
				
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_chat_ke, container, false);
			kissImageView = (ImageView)rootView.findViewById(R.id.chatke_fragment_kiss);
			keImageView = (ImageView)rootView.findViewById(R.id.chatke_fragment_ke);
			yoImageView = (ImageView)rootView.findViewById(R.id.chatke_fragment_yo);
			oImageView = (ImageView)rootView.findViewById(R.id.chatke_fragment_o);
			helloImageView = (ImageView)rootView.findViewById(R.id.chatke_fragment_hello);
			bengImageView = (ImageView)rootView.findViewById(R.id.chatke_fragment_beng);
				
			oImageView.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					tiaoXi("oh~哟", imuserid);
				}});
			
			helloImageView.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					tiaoXi("hello", imuserid);
				}});
			
			bengImageView.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					tiaoXi("eng蹦", imuserid);
				}});
			
			kissImageView.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					tiaoXi("o亲", imuserid);
				}});
			
			keImageView.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					tiaoXi("爱死你了", imuserid);
				}});
			yoImageView.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					tiaoXi("yo", imuserid);
				}});
			return rootView;
		}
		
		/**
		 * Sends only to friends, and only the first table entry whose action matches. The content
		 * gets the same "调戏 " prefix that playTiaoXi matches, so the sound also plays for the
		 * sender. The result goes to the list with what 2, where a null return shows a failed
		 * send. The pager returns to the list even when no action matched.
		 */
		public void tiaoXi(String action, String toIMUserId){
			if(isMyFans){
				for(TiaoXi tiaoXi:Setting.getTiaoXis()){
					if(tiaoXi.action.equals(action)){
						IMMessage imMessage = bigXuIMService.sendMessage(Functions.getChatId(Setting.imUser.userid), IMFunctions.getTiaoXi("调戏 "+tiaoXi.action, 1, 0), toIMUserId);
						placeholderFragment.newMessageHandler.obtainMessage(2, imMessage).sendToTarget();
						break;
					}
				}
				updateTab(0, true, this.getActivity());
			}else{
				Toast.makeText(this.getActivity(), "调戏失败，该用户只接收好友信息", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Hold-to-record voice tab. Recording starts on the long press and is timed from the moment
	 * the recorder reports it started. The timer on its own thread drives the label and the upper
	 * limit.
	 */
	public static class VoiceFragment extends Fragment {
		private TextView secondTextView = null;
		ImageView buttonImageView = null;
		
		/**
		 * filePath plus fileName is the recording file that RecordHandler sends or deletes.
		 */
		String filePath = "";
		String fileName = "";
		Timer timer = null;
		
		/**
		 * Seconds counted by the timer thread. Every end path resets it to 0.
		 */
		int playTime = 0;
		RecMicToMp3 recMicToMp3 = null;
		/**
		 * When true, a finished recording is deleted instead of sent.
		 */
		boolean isCancel = false;
		
		TimerHandler timerHandler = new TimerHandler(this);
		RecordHandler recordHandler = new RecordHandler(this);
		SendAudioCallBackHandler sendAudioCallBackHandler = new SendAudioCallBackHandler(this);
		InitHandler initHandler = new InitHandler(this);
		
		/**
		 * Clears the seconds label after a recording ends, is cancelled or fails.
		 */
		static class InitHandler extends Handler{
			private WeakReference<VoiceFragment> voiceFragment = null;
			private VoiceFragment theVoiceFragment = null;
			
			public InitHandler(VoiceFragment voiceFragment) {
				this.voiceFragment = new WeakReference<VoiceFragment>(voiceFragment);
			}
			
			@Override
			public void handleMessage(Message msg) {
				theVoiceFragment = this.voiceFragment.get();	
				if(theVoiceFragment != null && theVoiceFragment.getActivity() != null && !theVoiceFragment.getActivity().isFinishing()){
					theVoiceFragment.secondTextView.setText("");	
				}
			}
		}
		
		static class TimerHandler extends Handler{
			private WeakReference<VoiceFragment> voiceFragment = null;
			private VoiceFragment theVoiceFragment = null;
			
			public TimerHandler(VoiceFragment voiceFragment) {
				this.voiceFragment = new WeakReference<VoiceFragment>(voiceFragment);
			}
			
			@Override
			public void handleMessage(Message msg) {
				theVoiceFragment = this.voiceFragment.get();	
				if(theVoiceFragment != null && theVoiceFragment.getActivity() != null && !theVoiceFragment.getActivity().isFinishing()){
					// msg.what is the elapsed second. At 50 the label turns orange and the phone
					// vibrates. At 0 or 1 it goes back to grey. The label reads, for example,
					// "12''".
					if(msg.what == 50){
						theVoiceFragment.secondTextView.setTextColor(Color.rgb(255, 98, 7));
						((Vibrator)theVoiceFragment.getActivity().getSystemService(Service.VIBRATOR_SERVICE)).vibrate(300);
					}
					if(msg.what <= 1){
						theVoiceFragment.secondTextView.setTextColor(Color.rgb(153, 153, 153));
					}
					theVoiceFragment.secondTextView.setText(msg.what + "''");
				}
			}
		}
		
		/**
		 * On success, the list entry with the same id is replaced by the message from the service.
		 * The search runs from the newest entry, and only the first match is replaced. Any other
		 * result shows a failed-voice toast.
		 */
		static class SendAudioCallBackHandler extends Handler{
			private WeakReference<VoiceFragment> voiceFragment = null;
			private VoiceFragment theVoiceFragment = null;
			
			public SendAudioCallBackHandler(VoiceFragment voiceFragment) {
				this.voiceFragment = new WeakReference<VoiceFragment>(voiceFragment);
			}
			
			@Override
			public void handleMessage(Message msg) {
				theVoiceFragment = this.voiceFragment.get();	
				if(theVoiceFragment != null && theVoiceFragment.getActivity() != null && !theVoiceFragment.getActivity().isFinishing()){
					if(msg.what == 1){
						if(msg.obj != null){
							IMMessage imMessage = (IMMessage)msg.obj;
							int imMessageNums = placeholderFragment.imMessageList.size();
							for(int i=imMessageNums-1;i>=0;i--){
								if(placeholderFragment.imMessageList.get(i).id.equals(imMessage.id)){
									placeholderFragment.imMessageList.remove(i);
									placeholderFragment.imMessageList.add(i, imMessage);
									break;
								}
							}
							placeholderFragment.chatAdapter.notifyDataSetChanged();
						}	
					}else{
						Toast.makeText(theVoiceFragment.getActivity(), "语言发送失败", Toast.LENGTH_LONG).show();
					}
				}	
			}
		}
		
		/**
		 * Message 0 starts timing, 1 stops and sends or discards, and 2 to 8 cancel: the codes
		 * RecMicToMp3 sends when it starts, stops and fails.
		 */
		static class RecordHandler extends Handler{
			private WeakReference<VoiceFragment> voiceFragment = null;
			VoiceFragment theVoiceFragment = null;
			private long beginTime = 0;
			
			public RecordHandler(VoiceFragment voiceFragment) {
				this.voiceFragment = new WeakReference<VoiceFragment>(voiceFragment);
			}
			
			@Override
			public void handleMessage(Message msg) {
				theVoiceFragment = this.voiceFragment.get();	
				if(theVoiceFragment != null && theVoiceFragment.getActivity() != null && !theVoiceFragment.getActivity().isFinishing()){
					// The recorder posts 0 once it records, so beginTime and the second counter
					// start at the long press, not at the first touch.
					if(msg.what == 0){//开始录音
						beginTime = System.currentTimeMillis();
						theVoiceFragment.secondTextView.setVisibility(View.VISIBLE);
						theVoiceFragment.playTime = 0;
						theVoiceFragment.timer = new Timer();//启动定时器
						// The timer ticks every 1000 ms starting at once: it posts the current
						// second, then increments. The tick near 49 s raises playTime to 50 and
						// posts a stop, so a timed stop sends playTime 50.
						theVoiceFragment.timer.schedule(new TimerTask() {
							@Override
							public void run() {
								theVoiceFragment.timerHandler.sendEmptyMessage(theVoiceFragment.playTime);
								theVoiceFragment.playTime++;
								if(theVoiceFragment.playTime == (60-10) || theVoiceFragment.playTime >= 60){
									theVoiceFragment.recordHandler.obtainMessage(1).sendToTarget();
								}
							}}, 0, 1000);
					}else if(msg.what==1){//停止录音
						if(theVoiceFragment.recMicToMp3 != null){
							if(theVoiceFragment.recMicToMp3.isRecording()){
								// A stop from the timer: the stopped recorder posts its own 1,
								// which sends the file once.
								theVoiceFragment.recMicToMp3.stop();
								theVoiceFragment.recMicToMp3 = null;
								return;
							}
							// The recorder is already stopped here, so this message came from the
							// recorder itself and the file is complete.
							theVoiceFragment.recMicToMp3 = null;
						}
						File upFile = new File(theVoiceFragment.filePath + theVoiceFragment.fileName);
						if(theVoiceFragment.isCancel && upFile.exists()){//取消删除录音文件	
							if(theVoiceFragment.timer != null){
								theVoiceFragment.timer.cancel();
								theVoiceFragment.timer.purge();
								theVoiceFragment.timer = null;
							}
							upFile.delete();
							
							theVoiceFragment.initHandler.obtainMessage().sendToTarget();
							theVoiceFragment.playTime = 0;
						}else{
							// A recording is too short when less than 1500 ms passed since
							// recording began, or the file is missing or under 4000 bytes. For
							// example, releasing at 1.2 s gives a toast and deletes the file.
							if((System.currentTimeMillis()-beginTime)<1500 || !upFile.exists() || upFile.length()< 4000){//语音时间过短，删除录音文件
								if(theVoiceFragment.timer != null){
									theVoiceFragment.timer.cancel();
									theVoiceFragment.timer.purge();
									theVoiceFragment.timer=null;
								}
								Toast.makeText(theVoiceFragment.getActivity(), "发送失败，录音时间太短", Toast.LENGTH_LONG).show();
								if(upFile.exists()){
									upFile.delete();
								}	
								
								theVoiceFragment.initHandler.obtainMessage().sendToTarget();
								theVoiceFragment.playTime = 0;
							}else if(theVoiceFragment.playTime < 60){//不足一分钟，发送录音
								if(theVoiceFragment.timer != null){
									theVoiceFragment.timer.cancel();
									theVoiceFragment.timer.purge();
									theVoiceFragment.timer = null;
								}
								((Vibrator)theVoiceFragment.getActivity().getSystemService(Service.VIBRATOR_SERVICE)).vibrate(200);
								// Sends to the current peer: the voice cue plays, the pager
								// returns to the list, and the label and counter reset.
								placeholderFragment.playRawSound("voice");	
								theVoiceFragment.uploadAudio(theVoiceFragment.filePath + theVoiceFragment.fileName, theVoiceFragment.playTime, theVoiceFragment.getActivity(), id, imuserid);
								viewPager.setCurrentItem(0);				
								theVoiceFragment.initHandler.obtainMessage().sendToTarget();
								theVoiceFragment.playTime = 0;
							}
						}
					}else if(msg.what >= 2 && msg.what <= 8){//取消录音
						// The same cleanup serves every recorder failure code: timer cancelled,
						// recorder stopped if still running, file deleted, counter and label
						// reset.
						if(theVoiceFragment.timer != null){
							theVoiceFragment.timer.cancel();
							theVoiceFragment.timer.purge();
							theVoiceFragment.timer=null;
						}
						if(theVoiceFragment.recMicToMp3 != null){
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
		}
		
		/**
		 * An empty or missing file is deleted if present and reported, and nothing is sent.
		 * Otherwise path and localpath both hold the local file. The message is stored under the
		 * peer it goes to with status 0 and invisible 1, then sent, and posted with what 2 so the
		 * list shows it at once when that peer is this chat's.
		 */
		public void uploadAudio(String filePath, int playTime, Context context, int toUserPrimid, String toIMId){
			File upFile = new File(filePath);
			if(!upFile.exists() || upFile.length() <= 0){
		 		if(upFile.exists()){
		 			upFile.delete();
		 		}
		 		Toast.makeText(context, "发送失败，录音错误", Toast.LENGTH_LONG).show();
		 	}else{
				String chatId = Functions.getChatId(Setting.imUser.userid);
				BXAudio bxAudio = new BXAudio();
				bxAudio.primid = 0;
				bxAudio.userprimid = Setting.userAccount.hid;
				bxAudio.touserprimid = toUserPrimid;
				bxAudio.toimid = toIMId;
				bxAudio.createtime = Functions.getDateTimeString(System.currentTimeMillis(), 0);
				bxAudio.filename = "";
				bxAudio.path = filePath;
				bxAudio.ext = "";
				bxAudio.size = 0;
				bxAudio.storein = 0;
				bxAudio.playtime = playTime;
				bxAudio.status = 0;
				bxAudio.chatid = chatId;
				bxAudio.localpath = filePath;
				BXIMMessage bxIMMessage = IMFunctions.getAudio(ChatActivity.gson.toJson(bxAudio), 1, 0);
				IMMessage imMessage = new IMMessage();
				// The chat id is both the stored row id and the id passed to sendAudio.
				// SendAudioCallBackHandler uses it to find the list entry it replaces.
				imMessage.id = chatId;
				imMessage.imuserid = Setting.imUser.userid;
				imMessage.messageimuserid = "";
				imMessage.createtime = Functions.getDateTimeString(System.currentTimeMillis(), 0);
				imMessage.contenttime = Functions.getDateTimeString(System.currentTimeMillis(), Setting.getTimeLack());
				imMessage.fromimuserid = toIMId;
				imMessage.messagefromimuserid = "";
				imMessage.status = 0;
				imMessage.read = 1;
				imMessage.type = -1;
				imMessage.receipt = -1;
				imMessage.sendnums = 0;
				imMessage.invisible = 1;
				imMessage.lastsendtime = System.currentTimeMillis();
				imMessage = IMFunctions.setIMMessageByBXIMMessage(imMessage, bxIMMessage);
				DBIMMessage dbIMMessage = new DBIMMessage(Setting.getDB(context));
				dbIMMessage.newIMMessage(imMessage);
				// The callback is registered before sendAudio, the same order sendPhoto uses.
				bigXuIMService.setOnSendAudioCallBack(new VoiceFragmentSendCallBack(this));
				bigXuIMService.sendAudio(imMessage.id, bxIMMessage, toIMId);
				if(toIMId.equals(imuserid)){
					placeholderFragment.newMessageHandler.obtainMessage(2, imMessage).sendToTarget();
				}
		 	}
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_chat_voice, container, false);
			secondTextView = (TextView)rootView.findViewById(R.id.chat_voice_second);
			buttonImageView = (ImageView)rootView.findViewById(R.id.chat_voice_button);
			// The long press starts a recording whose messages drive recordHandler; the touch
			// listener ends it on release or cancels it when the finger leaves below the button.
			buttonImageView.setOnLongClickListener(new VoiceFragmentLongClickListener(this));
			buttonImageView.setOnTouchListener(new VoiceFragmentTouchListener(this));
			return rootView;
		}
	}
}
