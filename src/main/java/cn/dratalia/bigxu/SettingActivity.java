/*
 * Hosts the account settings screen. It has a header with a title, a description line and an icon,
 * a row of five tab labels, and a ViewPager holding the profile, password, phone, email and
 * feedback pages in that order. Tab clicks and page swipes both go through updateTab, which
 * restyles the labels and rewrites the header. Each page validates its input on the main thread
 * and calls the server on a new thread. The JSON result field becomes a Message code, with -100
 * standing for a reply that is not JSON or cannot be parsed. A static Handler that holds the page
 * only weakly handles that code. Successful phone and email changes rewrite the header through the
 * static descriptionTextView, and password, phone and feedback successes finish the activity.
 */
package cn.dratalia.bigxu;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.dratalia.base.HomePage;
import cn.dratalia.base.IndexPage;
import cn.dratalia.base.SettingPage;
import cn.dratalia.data.City;
import cn.dratalia.data.DBCity;
import cn.dratalia.data.DBUserAccount;
import cn.dratalia.data.DBUserInfo;
import cn.dratalia.lib.Functions;
import cn.dratalia.lib.TabFragmentPagerAdapter;
import cn.dratalia.setting.Setting;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class SettingActivity extends ActionBarActivity {
	/**
	 * Static so the static nested handlers of the mobile and email pages can rewrite the header
	 * line after a successful change. It holds the view of whichever SettingActivity last ran
	 * onCreate, until that activity is destroyed.
	 */
	private static TextView descriptionTextView = null;
	
	private ViewPager viewPager = null;
    private TabFragmentPagerAdapter tabFragmentPagerAdapter = null;
    
    /**
     * The pages are created with each activity instance. The order in which onCreate adds them
     * fixes the page index each tab number refers to.
     */
    private InfoFragment infoFragment = new InfoFragment();
    private PasswdFragment passwdFragment = new PasswdFragment();
    private MobileFragment mobileFragment = new MobileFragment();
	private EmailFragment emailFragment = new EmailFragment();
	private FeedBackFragment feedBackFragment = new FeedBackFragment();
	
	private TextView infoTextView = null;
    private TextView passwdTextView = null;
    private TextView mobileTextView = null;
    private TextView emailTextView = null;
    private TextView feedbackTextView = null;
    private ImageView thumbImageView = null;
    private TextView nameTextView = null;

    /**
     * This is the starting page index taken from the intent extra "tab", defaulting to 0
     * (profile). It is used only at the end of onCreate.
     */
    private int tab = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		
		getSupportActionBar().hide();
		
		viewPager = (ViewPager) findViewById(R.id.setting_activity_viewpager);
		infoTextView = (TextView) findViewById(R.id.setting_activity_info);
		passwdTextView = (TextView) findViewById(R.id.setting_activity_passwd);
		mobileTextView = (TextView) findViewById(R.id.setting_activity_mobile);
		emailTextView = (TextView) findViewById(R.id.setting_activity_email);
		feedbackTextView = (TextView) findViewById(R.id.setting_activity_feedback);
		nameTextView = (TextView) findViewById(R.id.setting_activity_name);
		// Overwrites the static header reference, so the page handlers write into this instance's
		// header.
		descriptionTextView = (TextView) findViewById(R.id.setting_activity_description);
		thumbImageView = (ImageView) findViewById(R.id.setting_activity_thumb);
		
		//接收传值
		tab = getIntent().getIntExtra("tab", 0);
		
        // Pages are added in tab-number order: 0 profile, 1 password, 2 phone, 3 email, 4
        // feedback. This matches the indexes passed to updateTab below.
        tabFragmentPagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
        tabFragmentPagerAdapter.getFragments().add(infoFragment);
        tabFragmentPagerAdapter.getFragments().add(passwdFragment);
        tabFragmentPagerAdapter.getFragments().add(mobileFragment);
        tabFragmentPagerAdapter.getFragments().add(emailFragment);
        tabFragmentPagerAdapter.getFragments().add(feedBackFragment);
        viewPager.setAdapter(tabFragmentPagerAdapter);
        viewPager.setOnPageChangeListener(new OnPageChangeListener(){
			@Override
			public void onPageScrollStateChanged(int arg0) {}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageSelected(int tab) {
				updateTab(tab, false);
			}
        });
        
        // Each label restyles the screen and jumps to its page. The pager's onPageSelected then
        // runs updateTab once more with the same index when the page actually changes.
        infoTextView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				updateTab(0, true);
			}
        	
        });
        
        passwdTextView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				updateTab(1, true);
			}	
        });
        
        mobileTextView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				updateTab(2, true);
			}	
        });
        
        emailTextView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				updateTab(3, true);
			}	
        });
        
        feedbackTextView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				updateTab(4, true);
			}	
        });
        
        // Runs last, once every view and listener exists. A value outside 1 to 4 gets the profile
        // styling.
        updateTab(tab, true);		
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static reference only while it still holds this activity's view. A newer
		// SettingActivity that has already replaced it keeps its header.
		if (descriptionTextView == findViewById(R.id.setting_activity_description)) {
			descriptionTextView = null;
		}
	}

	/**
	 * Restyles the screen for page index tab. The active label turns black and the other four grey
	 * (153,153,153), and the header title, description and icon change to match. Index 0 and any
	 * unmatched value fall to the final branch. isSwitchPage also moves the pager, and callers
	 * pass false when the pager has already moved.
	 */
	@SuppressWarnings("deprecation")
	private void updateTab(int tab, boolean isSwitchPage){
		if (tab == 1) {	//密码
			infoTextView.setTextColor(Color.rgb(153, 153, 153));
			passwdTextView.setTextColor(Color.rgb(0,0,0));
			mobileTextView.setTextColor(Color.rgb(153, 153, 153));
		    emailTextView.setTextColor(Color.rgb(153, 153, 153));
		    feedbackTextView.setTextColor(Color.rgb(153, 153, 153));
		    nameTextView.setText("密码");
			descriptionTextView.setText("密码6-20位，9位以上较安全");
			Setting.imageLoader.displayImage(
					"drawable://2130837895", thumbImageView,
					Setting.displayImageOptionsForTopAvatar);
		} else if (tab == 2) {	//手机
			infoTextView.setTextColor(Color.rgb(153, 153, 153));
			passwdTextView.setTextColor(Color.rgb(153, 153, 153));
			mobileTextView.setTextColor(Color.rgb(0,0,0));
		    emailTextView.setTextColor(Color.rgb(153, 153, 153));
		    feedbackTextView.setTextColor(Color.rgb(153, 153, 153));
		    nameTextView.setText("手机");
			// An empty tel means no phone is bound. equals is called on the field, so it must not
			// be null.
			if (!Setting.userAccount.tel.equals("")) {
				descriptionTextView.setText("绑定手机：" + Setting.userAccount.tel);
			} else {
				descriptionTextView.setText("没有绑定手机");
			}
			Setting.imageLoader.displayImage(
					"drawable://2130837834", thumbImageView,
					Setting.displayImageOptionsForTopAvatar);
		} else if (tab == 3) {	//邮箱
			infoTextView.setTextColor(Color.rgb(153, 153, 153));
			passwdTextView.setTextColor(Color.rgb(153, 153, 153));
			mobileTextView.setTextColor(Color.rgb(153, 153, 153));
		    emailTextView.setTextColor(Color.rgb(0,0,0));
		    feedbackTextView.setTextColor(Color.rgb(153, 153, 153));
		    nameTextView.setText("邮箱");
		    Setting.imageLoader.displayImage(
					"drawable://2130837717", thumbImageView,
					Setting.displayImageOptionsForTopAvatar);
			// userid holds the email address. active == 1 marks it confirmed, and any other value,
			// such as the -1 set after a change, shows it as awaiting activation.
			if (!Setting.userAccount.userid.equals("")) {
				if (Setting.userAccount.active == 1) {
					descriptionTextView.setText("注册邮箱：" + Setting.userAccount.userid);
				} else {
					descriptionTextView.setText("待激活邮箱：" + Setting.userAccount.userid);
				}
			} else {
				descriptionTextView.setText("没有绑定邮箱");
			}
			
		} else if (tab == 4) {	//反馈
			infoTextView.setTextColor(Color.rgb(153, 153, 153));
			passwdTextView.setTextColor(Color.rgb(153, 153, 153));
			mobileTextView.setTextColor(Color.rgb(153, 153, 153));
		    emailTextView.setTextColor(Color.rgb(153, 153, 153));
		    feedbackTextView.setTextColor(Color.rgb(0,0,0));
		    nameTextView.setText("反馈");
			descriptionTextView.setText("系统错误、色情、暴力等不健康内容");
			Setting.imageLoader.displayImage(
					"drawable://2130837726", thumbImageView,
					Setting.displayImageOptionsForTopAvatar);
		} else {	//资料
			infoTextView.setTextColor(Color.rgb(0,0,0));
			passwdTextView.setTextColor(Color.rgb(153, 153, 153));
			mobileTextView.setTextColor(Color.rgb(153, 153, 153));
		    emailTextView.setTextColor(Color.rgb(153, 153, 153));
		    feedbackTextView.setTextColor(Color.rgb(153, 153, 153));
		    nameTextView.setText("资料");
			descriptionTextView.setText("");
			Setting.imageLoader.displayImage(
					"drawable://2130837816", thumbImageView,
					Setting.displayImageOptionsForTopAvatar);
		}
		if (isSwitchPage) {	//转移页面
			viewPager.setCurrentItem(tab);
		} 
	}
	
	/**
	 * 修改密码
	 */
	public static class PasswdFragment extends Fragment {
		ProgressBar progressBar = null;
		
		EditText oldPasswdEditText = null;
		EditText passwdEditText = null;
		EditText confirmPasswdEditText = null;
		Button okButton = null;
		
		/**
		 * Created as a field while the activity builds its pages on the main thread, so messages
		 * are handled there. The worker thread below only posts to it.
		 */
		UpdateHandler updateHandler = new UpdateHandler(this);
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_setting_passwd, container,
					false);
			
			progressBar = (ProgressBar) rootView.findViewById(R.id.settingpasswd_fragment_progress);
			oldPasswdEditText = (EditText) rootView.findViewById(R.id.settingpasswd_fragment_oldpasswd);
			passwdEditText = (EditText) rootView.findViewById(R.id.settingpasswd_fragment_passwd);
			confirmPasswdEditText = (EditText) rootView.findViewById(R.id.settingpasswd_fragment_confirmpasswd);
			okButton = (Button) rootView.findViewById(R.id.settingemail_fragment_okbtn);
			
			okButton.setOnClickListener(new OnClickListener() {
				// Held in listener fields so the worker thread can read them. The button stays
				// disabled while a request runs, so they are not overwritten mid-request.
				String oldPasswd = "";
				String passwd = "";
				private String confirmPasswd = "";

				@Override
				public void onClick(View arg0) {
					oldPasswd = oldPasswdEditText.getText().toString().trim();
					passwd = passwdEditText.getText().toString().trim();
					confirmPasswd = confirmPasswdEditText.getText().toString()
							.trim();
					// All three inputs are trimmed first. Current and new passwords must be 6 to
					// 30 characters, so a 5-character entry stops here with a toast and focus on
					// that field.
					if (oldPasswd.length() < 6 || oldPasswd.length() > 30) {
						Toast.makeText(getActivity(), "请填写合法的当前密码", Toast.LENGTH_LONG)
								.show();
						oldPasswdEditText.requestFocus();
					} else if (passwd.length() < 6 || passwd.length() > 30) {
						Toast.makeText(getActivity(), "请填写合法的新密码", Toast.LENGTH_LONG)
								.show();
						passwdEditText.requestFocus();
					} else if (!passwd.equals(confirmPasswd)) {
						Toast.makeText(getActivity(), "新的密码与确认密码不一致",
								Toast.LENGTH_LONG).show();
					} else {
						// Disabling the button keeps a second request from starting until the
						// handler re-enables it.
						progressBar.setVisibility(View.VISIBLE);
						okButton.setEnabled(false);

						new Thread(new Runnable() {
							@Override
							public void run() {
								SettingPage settingPage = new SettingPage();
								String response = settingPage.updatePasswd(
										oldPasswd, passwd);
								// Any reply that Functions.isJson rejects is posted as -100, which
								// the handler shows as a network error.
								if (!Functions.isJson(response)) {
									updateHandler.obtainMessage(-100)
											.sendToTarget();
								} else {
									JSONTokener JsonParser;
									JSONObject JSONObj;
									try {
										JsonParser = new JSONTokener(response);
										JSONObj = (JSONObject) JsonParser
												.nextValue(); 
										// The server's result field becomes msg.what. A missing or
										// non-integer field throws JSONException and is posted as
										// -100 too.
										updateHandler
												.obtainMessage(
														JSONObj.getInt("result"))
												.sendToTarget();
									} catch (JSONException e) {
										e.printStackTrace();
										updateHandler.obtainMessage(-100).sendToTarget();
									}
								}
							}
						}).start();
					}
				}
			});

			return rootView;
		}
		
		/**
		 * Static, with a WeakReference, so a message still queued after the page is gone neither
		 * keeps the page alive nor touches its views. The guard below drops such messages.
		 */
		static class UpdateHandler extends Handler{
			private WeakReference<PasswdFragment> passwdFragment = null;
			private PasswdFragment thePasswdFragment = null;
			
			public UpdateHandler(PasswdFragment passwdFragment){
				this.passwdFragment = new WeakReference<PasswdFragment>(passwdFragment);
			}
			
			@Override
	        public void handleMessage(Message msg) {
				thePasswdFragment = passwdFragment.get();
				if (thePasswdFragment == null
						|| thePasswdFragment.getActivity() == null
						|| thePasswdFragment.getActivity().isFinishing()) {
					return;
				}
				// The controls are restored for every code, so a failure leaves the form ready for
				// another try.
				thePasswdFragment.okButton.setEnabled(true);	
				thePasswdFragment.progressBar.setVisibility(View.GONE);
				// Code 1 is success. -3 and -4 mean a wrong current password, -100 means no usable
				// reply, and any other code gets the combined message.
				if(msg.what == 1){
					Toast.makeText(thePasswdFragment.getActivity(), "密码设置成功", Toast.LENGTH_LONG).show();
					thePasswdFragment.oldPasswdEditText.setText("");
					thePasswdFragment.passwdEditText.setText("");
					thePasswdFragment.confirmPasswdEditText.setText("");
					// This finishes the whole settings activity, not only this page.
					thePasswdFragment.getActivity().finish();
				}else if (msg.what == -4 || msg.what == -3){
					Toast.makeText(thePasswdFragment.getActivity(), "密码设置失败，原密码错误", Toast.LENGTH_LONG).show();
				}else if (msg.what == -100){
					Toast.makeText(thePasswdFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(thePasswdFragment.getActivity(), "密码设置失败，原密码错误或密码格式错误", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	/**
	 * 手机绑定
	 */
	@SuppressLint("HandlerLeak")
	public static class MobileFragment extends Fragment {
		EditText mobileEditText = null;
		EditText hsmscaptchaEditText = null;
		Button sendButton = null;
		Button okButton = null;
		ProgressBar progressBar = null;
		/**
		 * Drives the resend countdown. A new Timer replaces it on each successful send, because a
		 * cancelled java.util.Timer cannot schedule again.
		 */
		private Timer timer = new Timer();
		/**
		 * The code request, the countdown ticks and the final bind each report to their own
		 * handler.
		 */
		UpdateHandler updateHandler = new UpdateHandler(this);
		SendHandler sendHandler = new SendHandler(this);
		TimerHandler timeHandler = new TimerHandler(this);
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_setting_mobile, container,
					false);
			mobileEditText = (EditText) rootView.findViewById(R.id.settingmobile_fragment_newmobile);
			hsmscaptchaEditText = (EditText) rootView.findViewById(R.id.settingmobile_fragment_hsmscaptcha);
			sendButton = (Button) rootView.findViewById(R.id.settinggmobile_fragment_sendbtn);
			okButton = (Button) rootView.findViewById(R.id.settingmobile_fragment_okbtn);
			progressBar = (ProgressBar) rootView.findViewById(R.id.settingmobile_fragment_progress);
			
			sendButton.setOnClickListener(new OnClickListener(){
				String mobile = "";
				@Override
				public void onClick(View v) {
					mobile = mobileEditText.getText().toString().trim();
					// Functions.isMobileNumber decides validity. The same check guards the confirm
					// button below.
					if (!Functions.isMobileNumber(mobile)) {
						Toast.makeText(getActivity(), "请填写合法的手机号码", Toast.LENGTH_LONG).show();
						mobileEditText.requestFocus();
					} else {
						progressBar.setVisibility(View.VISIBLE);
						sendButton.setEnabled(false);
						// After a successful send the button stays disabled. Only the end of the
						// countdown or a failure code enables it again.
						sendButton.setText("发送中");
						new Thread(new Runnable() {
							@Override
							public void run() {
								IndexPage indexPage = new IndexPage();
								// The device address from Setting.getIPAddress() is sent along
								// with the number.
								String response = indexPage.sendHSMSCaptcha(
										mobile, Setting
												.getIPAddress());
								if (!Functions.isJson(response)) {
									sendHandler.obtainMessage(-100)
											.sendToTarget();
								} else {
									JSONTokener JsonParser;
									JSONObject JSONObj;
									try {
										JsonParser = new JSONTokener(response);
										JSONObj = (JSONObject) JsonParser
												.nextValue();
										sendHandler.obtainMessage(
												JSONObj.getInt("result"))
												.sendToTarget();
									} catch (JSONException e) {
										e.printStackTrace();
										sendHandler.obtainMessage(-100).sendToTarget();
									}

								}
							}
						}).start();
					}
				}
			});
			
			okButton.setOnClickListener(new OnClickListener() {
				String mobile = "";
				String hsmscaptcha = "";
				@Override
				public void onClick(View arg0) {
					mobile = mobileEditText.getText().toString().trim();
					if (!Functions.isMobileNumber(mobile)) {
						Toast.makeText(getActivity(), "请填写合法的手机号码", Toast.LENGTH_LONG).show();
						mobileEditText.requestFocus();
					} else {
						hsmscaptcha = hsmscaptchaEditText.getText().toString().trim();
						// The code must be at least 4 characters after trimming and at most 8 as
						// typed.
						if (hsmscaptcha.length() < 4 || hsmscaptchaEditText.getText().length() > 8) {
							Toast.makeText(getActivity(), "请填写合法的验证码", Toast.LENGTH_LONG).show();
							mobileEditText.requestFocus();
						} else {
							progressBar.setVisibility(View.VISIBLE);
							okButton.setEnabled(false);
							new Thread(new Runnable(){
								@Override
								public void run() {
									SettingPage settingPage = new SettingPage();
									String response = settingPage.updateMobile(
											mobile, hsmscaptcha);
									if (!Functions.isJson(response)) {
										// The raw response rides along as msg.obj, though the
										// handler reads only msg.what.
										updateHandler.obtainMessage(-100,
												response).sendToTarget();
									} else {
										JSONTokener JsonParser;
										JSONObject JSONObj;
										try {
											JsonParser = new JSONTokener(
													response);
											JSONObj = (JSONObject) JsonParser
													.nextValue();
											int result = JSONObj
													.getInt("result");
											// On success the new number goes into
											// Setting.userAccount and the local account table on
											// this worker thread, before the message is posted.
											// That way the handler's header text already sees the
											// new number.
											if(result == 1){
												Setting.userAccount.tel = mobile;
												DBUserAccount dbUserAccount = new DBUserAccount(
														Setting.getDB(getActivity()));
												dbUserAccount.updateInfo(Setting.userAccount);										
											}
											updateHandler.obtainMessage(
													result, response).sendToTarget();
										} catch (JSONException e) {
											e.printStackTrace();
											updateHandler.obtainMessage(-100, response).sendToTarget();
										}
									}
								}}).start();
						}
					}
				}
			});
			return rootView;
		}
		
		static class SendHandler extends Handler{
			private WeakReference<MobileFragment> mobileFragment = null;
			MobileFragment theMobileFragment = null;
			public SendHandler(MobileFragment mobileFragment){
				this.mobileFragment = new WeakReference<MobileFragment>(mobileFragment);
			}
			@Override
	        public void handleMessage(Message msg) {
				theMobileFragment = mobileFragment.get();
				if (theMobileFragment == null
						|| theMobileFragment.getActivity() == null
						|| theMobileFragment.getActivity().isFinishing()) {
					return;
				}
				// Any code other than 1 restores the send button at once. Code 1 leaves the button
				// to the countdown.
				theMobileFragment.progressBar.setVisibility(View.GONE);
				if (msg.what != 1) {
					theMobileFragment.sendButton.setText("发送");
					theMobileFragment.sendButton.setEnabled(true);
				}
				if(msg.what == 1){
					Toast.makeText(theMobileFragment.getActivity(), "验证码已发出，可能需要等待1分钟", Toast.LENGTH_LONG).show();
					// Ticks start immediately and repeat every 1000 ms on the Timer's own thread.
					// Each tick only posts to timeHandler, so the label change runs on the
					// handler's thread.
					theMobileFragment.timer = new Timer();
					theMobileFragment.timer.schedule(new TimerTask(){
						@Override
						public void run() {
							theMobileFragment.timeHandler.obtainMessage(1).sendToTarget();
						}
					}, 0, 1000);
				} else if (msg.what == -300 || msg.what == -301 || msg.what == -302 || msg.what == -303) {
					Toast.makeText(theMobileFragment.getActivity(), "手机号码限制发送，请稍后再试", Toast.LENGTH_LONG).show();
				} else if (msg.what == -5) {
					Toast.makeText(theMobileFragment.getActivity(), "该手机号码已绑定", Toast.LENGTH_LONG).show();
				} else if (msg.what == -1) {
					Toast.makeText(theMobileFragment.getActivity(), "请输入正确的手机号码",
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(theMobileFragment.getActivity(), "网络错误，请重试",
							Toast.LENGTH_LONG).show();
				}
			}
		}
		static class TimerHandler extends Handler{
			/**
			 * Seconds left to show. It lives in the handler, not the timer, so it carries across
			 * sends and is reset to 60 only when a countdown ends.
			 */
			private int i = 60;
			private WeakReference<MobileFragment> mobileFragment = null;
			private MobileFragment theMobileFragment = null;
			
			public TimerHandler(MobileFragment mobileFragment){
				this.mobileFragment = new WeakReference<MobileFragment>(mobileFragment);
			}
			
			@Override
			public void handleMessage(Message msg) {
				theMobileFragment = mobileFragment.get();
				// When the page is gone but the fragment object still exists, the timer is
				// cancelled so the ticks stop.
				if (theMobileFragment == null
						|| theMobileFragment.getActivity() == null
						|| theMobileFragment.getActivity().isFinishing()) {
					if (theMobileFragment != null) {
						theMobileFragment.timer.cancel();
					}
					return;
				}
				// Trace: the first tick shows 60 and drops i to 59. The tick that shows 1 enters
				// the branch below, so the button reads 60 down to 1, one second apart, then
				// returns to the send label.
				theMobileFragment.sendButton.setText(i + "秒");
				if (i <= 1) {
					theMobileFragment.timer.cancel();
					theMobileFragment.sendButton.setEnabled(true);
					theMobileFragment.sendButton.setText("发送");
					i = 60;	//重置倒计时
					return;
				}
				i--;
			}
		}
		static class UpdateHandler extends Handler{
			private WeakReference<MobileFragment> mobileFragment = null;
			private MobileFragment theMobileFragment = null;
			
			public UpdateHandler(MobileFragment mobileFragment){
				this.mobileFragment = new WeakReference<MobileFragment>(mobileFragment);
			}
			
			@SuppressLint("ShowToast")
			@Override
			public void handleMessage(Message msg) {
				theMobileFragment = mobileFragment.get();
				if (theMobileFragment == null
						|| theMobileFragment.getActivity() == null
						|| theMobileFragment.getActivity().isFinishing()) {
					return;
				}
				theMobileFragment.progressBar.setVisibility(View.GONE);
				theMobileFragment.okButton.setEnabled(true);
				// -1 and -3 mean a wrong code and -100 means no usable reply. Any other code gets
				// the combined code-or-number message.
				if(msg.what == 1){
					// Writes through the activity's static header view, which onCreate sets and
					// onDestroy clears.
					descriptionTextView.setText("绑定手机：" + Setting.userAccount.tel);
					theMobileFragment.mobileEditText.setText("");
					theMobileFragment.hsmscaptchaEditText.setText("");
					Toast.makeText(theMobileFragment.getActivity(), "成功更新绑定手机号码", Toast.LENGTH_LONG).show();
					theMobileFragment.getActivity().finish();
				}else if (msg.what == -1 || msg.what == -3){
					Toast.makeText(theMobileFragment.getActivity(), "设置失败，验证码错误", Toast.LENGTH_LONG).show();
				}else if (msg.what == -100){
					Toast.makeText(theMobileFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(theMobileFragment.getActivity(), "设置失败，验证码或手机错误", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	/**
	 * 邮箱绑定
	 */
	public static class EmailFragment extends Fragment {
		ProgressBar progressBar = null;
		EditText emailEditText = null;
		Button okButton = null;
		SendHandler sendHandler = new SendHandler(this);
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_setting_email, container,
					false);
			
			progressBar = (ProgressBar) rootView.findViewById(R.id.settingemail_fragment_progress);
			emailEditText = (EditText) rootView.findViewById(R.id.settingemail_fragment_newemail);
			okButton = (Button) rootView.findViewById(R.id.settingemail_fragment_okbtn);
			
			// An account whose email is not yet activated starts with that address in the field,
			// so it can be sent again or corrected.
			if(Setting.userAccount.active != 1){	//未激活
				emailEditText.setText(Setting.userAccount.userid);
			}
			
			okButton.setOnClickListener(new OnClickListener() {
				String email = "";

				@Override
				public void onClick(View view) {
					email = emailEditText.getText().toString().trim();
					if (!Functions.isEmail(email)) {
						Toast.makeText(getActivity(), "请填写合法的邮箱地址",
								Toast.LENGTH_LONG).show();
						emailEditText.requestFocus();
					} else {
						progressBar.setVisibility(View.VISIBLE);
						okButton.setEnabled(false);
						new Thread(new Runnable() {
							@Override
							public void run() {
								SettingPage settingPage = new SettingPage();
								String response = settingPage.updateEmail(email);
								if (!Functions.isJson(response)) {
									sendHandler.obtainMessage(-100)
											.sendToTarget();
								} else {
									JSONTokener JsonParser;
									JSONObject JSONObj;
									try {
										JsonParser = new JSONTokener(response);
										JSONObj = (JSONObject) JsonParser
												.nextValue(); 
										int result = JSONObj.getInt("result");
										// On success the address becomes userid, with active set
										// to -1, which updateTab shows as awaiting activation. It
										// is saved to the local account table before the handler
										// runs.
										if(result == 1){
											Setting.userAccount.userid = email;
											Setting.userAccount.active =-1;
											DBUserAccount dbUserAccount = new DBUserAccount(
													Setting.getDB(getActivity()));
											dbUserAccount.updateInfo(Setting.userAccount);
										}
										sendHandler.obtainMessage(result).sendToTarget();
									} catch (JSONException e) {
										e.printStackTrace();
										sendHandler.obtainMessage(-100).sendToTarget();
									}
								}
							}
						}).start();
					}
				}
			});
			return rootView;
		}
		
		static class SendHandler extends Handler{
			private EmailFragment theEmailFragment = null;
			private WeakReference<EmailFragment> emailFragment = null;
			public SendHandler(EmailFragment emailFragment){
				this.emailFragment = new WeakReference<EmailFragment>(emailFragment);
			}
			@Override
	        public void handleMessage(Message msg) {
				theEmailFragment = emailFragment.get();
				if(theEmailFragment == null || theEmailFragment.getActivity() == null || theEmailFragment.getActivity().isFinishing()){
					return;
				}
				theEmailFragment.progressBar.setVisibility(View.GONE);
				theEmailFragment.okButton.setEnabled(true);	
				// -3 and -5 both mean the address is taken. Success only means an activation mail
				// went out, so the header switches to the pending form.
				if(msg.what == -3 || msg.what == -5){
					Toast.makeText(theEmailFragment.getActivity(), "发送失败，该邮箱已经被占用", Toast.LENGTH_LONG).show();
				}else if(msg.what == 1){
					Toast.makeText(theEmailFragment.getActivity(), "发送成功，请通过邮件激活该邮箱", Toast.LENGTH_LONG).show();
					descriptionTextView.setText("待激活邮箱：" + Setting.userAccount.userid);
	
				}else{
					Toast.makeText(theEmailFragment.getActivity(), "发送失败，系统错误，请重试", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	/**
	 * 反馈
	 */
	public static class FeedBackFragment extends Fragment {
		EditText contentEditText = null;
		Button button = null;
		ProgressBar progressBar= null;
		
		InitHandler initHandler = new InitHandler(this);
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_feed_back, container,
					false);
			contentEditText = (EditText) rootView.findViewById(R.id.feedback_fragment_content);
			button = (Button) rootView.findViewById(R.id.feedback_fragment_btn);
			progressBar = (ProgressBar) rootView.findViewById(R.id.feedback_fragment_progress);
			
			button.setOnClickListener(new OnClickListener() {
				String content = "";
	
				@Override
				public void onClick(View v) {
					content = contentEditText.getText().toString()
							.trim();
					// Whitespace-only input trims to empty and is refused here.
					if (content.length() <= 0) {
						Toast.makeText(getActivity(), "请填写反馈内容",
								Toast.LENGTH_LONG).show();
						contentEditText.requestFocus();
					} else {
						button.setEnabled(false);
						progressBar.setVisibility(View.VISIBLE);
						new Thread(new Runnable() {
							public void run() {
								SettingPage settingPage = new SettingPage();
								String response = settingPage
										.feedBack(content);
								if (!Functions.isJson(response)) {
									initHandler
											.obtainMessage(-100)
											.sendToTarget();
								} else {
									JSONTokener JsonParser;
									JSONObject JSONObj;
									try {
										JsonParser = new JSONTokener(response);
										JSONObj = (JSONObject) JsonParser
												.nextValue();
										initHandler
												.obtainMessage(
														JSONObj.getInt("result"))
												.sendToTarget();
									} catch (JSONException e) {
										e.printStackTrace();
										initHandler.obtainMessage(-100).sendToTarget();
									}
								}
							}
						}).start();
					}
				}
			});

			return rootView;
		}
		
		public static class InitHandler extends Handler{
			private WeakReference<FeedBackFragment> feedBackFragment = null;
			private FeedBackFragment theFeedBackFragment = null;
			
			public InitHandler(FeedBackFragment feedBackFragment){
				this.feedBackFragment = new WeakReference<FeedBackFragment>(feedBackFragment);
			}
			
			@Override
	        public void handleMessage(Message msg) {
				theFeedBackFragment = feedBackFragment.get();
				if (theFeedBackFragment == null
						|| theFeedBackFragment.getActivity() == null
						|| theFeedBackFragment.getActivity().isFinishing()) {
					return;
				}
				theFeedBackFragment.button.setEnabled(true);
				theFeedBackFragment.progressBar.setVisibility(View.GONE);
		        // Code 1 clears the text and finishes the activity. -100 means no usable reply,
		        // and any other code is a rejected submission.
		        if(msg.what == 1){
					Toast.makeText(theFeedBackFragment.getActivity(), "我们已收到你的意见反馈", Toast.LENGTH_LONG).show();
					theFeedBackFragment.contentEditText.setText("");
					theFeedBackFragment.getActivity().finish();
				}else if (msg.what == -100){
					Toast.makeText(theFeedBackFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(theFeedBackFragment.getActivity(), "提交失败，请重试", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	
	/**
	 * 资料设置页面
	 */
	@SuppressLint("HandlerLeak")
	public static class InfoFragment extends Fragment {
		private TextView nameTextView = null;
		TextView birthdayTextView = null;
		ToggleButton genderToggleButton = null;
		TextView liveTextView = null;
		TextView hometownTextView = null;
		/**
		 * Separate from the activity's static field of the same name. This one shows the user's
		 * own description text.
		 */
		private TextView descriptionTextView = null;
		
		private InitPlaceholderFragmentHandler initPlaceholderFragmentHandler = new InitPlaceholderFragmentHandler(
				this);
		UpdateInfoHandler updateInfoHandler = new UpdateInfoHandler(this);
		private ProgressBar progressBar = null;
		
		private LinearLayout nameLinearLayout = null;
		private LinearLayout birthdayLinearLayout = null;
		private LinearLayout liveLinearLayout = null;
		private LinearLayout hometownLinearLayout = null;
		private LinearLayout descriptionLinearLayout = null;
		
		/**
		 * The grid level currently shown by LiveLocationListener or HometownLocationListener. Each
		 * of them resets and replaces this list as the user drills down.
		 */
		List<City> cityList = new ArrayList<City>();
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_info_setting, container,
					false);
			nameTextView = (TextView) rootView
					.findViewById(R.id.infosetting_fragment_name);
			birthdayTextView = (TextView) rootView
					.findViewById(R.id.infosetting_fragment_birthday);
			genderToggleButton = (ToggleButton) rootView
					.findViewById(R.id.infosetting_fragment_gender);
			liveTextView = (TextView) rootView
					.findViewById(R.id.infosetting_fragment_live);
			hometownTextView = (TextView) rootView
					.findViewById(R.id.infosetting_fragment_hometown);
			descriptionTextView = (TextView) rootView
					.findViewById(R.id.infosetting_fragment_description);
			progressBar = (ProgressBar) rootView
					.findViewById(R.id.infosetting_fragment_progress);

			nameLinearLayout = (LinearLayout) rootView
					.findViewById(R.id.infosetting_fragment_nameoutline);
			birthdayLinearLayout = (LinearLayout) rootView
					.findViewById(R.id.infosetting_fragment_birthdayoutline);
			liveLinearLayout = (LinearLayout) rootView
					.findViewById(R.id.infosetting_fragment_liveoutline);
			hometownLinearLayout = (LinearLayout) rootView
					.findViewById(R.id.infosetting_fragment_hometownoutline);
			descriptionLinearLayout = (LinearLayout) rootView
					.findViewById(R.id.infosetting_fragment_descriptionoutline);

			nameLinearLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Request codes 1 and 5 are not checked on return. onActivityResult redraws
					// every field for any result.
					startActivityForResult(new Intent(getActivity(),
							InfoSettingNameActivity.class), 1);
				}
			});
			birthdayLinearLayout.setOnClickListener(new OnClickListener() {
				// These live on the listener, so the dialog, picker and last chosen date persist
				// between openings of the date dialog.
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd", Locale.CHINA);
				Dialog dialog = null;
				DatePicker datePicker = null;
				private Button okButton = null;
				String newBirthday = "";

				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					Calendar calendar = Calendar.getInstance();
					// Defaults when no birthday is shown: five years before the current year,
					// month index 5 (June, since Calendar months start at 0), and day 15.
					int year = calendar.get(Calendar.YEAR) - 5;
					int month = 5;
					int day = 15;
					String birthday = birthdayTextView.getText().toString()
							.trim();
					if (!birthday.equals("")) {
						// Parses yyyy-MM-dd. For example 1990-03-07 gives year 1990, month index 2
						// and day 7. Text that does not split into three parts keeps the defaults.
						String[] birthdayArr = birthday.split("-");
						if (birthdayArr.length == 3) {
							if (birthdayArr[0] != null
									&& !birthdayArr[0].equals("")) {
								year = Integer.parseInt(birthdayArr[0]);
							}
							if (birthdayArr[1] != null
									&& !birthdayArr[1].equals("")) {
								month = Integer.parseInt(birthdayArr[1]) - 1;
							}
							if (birthdayArr[2] != null
									&& !birthdayArr[2].equals("")) {
								day = Integer.parseInt(birthdayArr[2]);
							}
						}
					}
					dialog = new Dialog(getActivity());// 显示Dialog
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					View dialogView = LayoutInflater.from(getActivity())
							.inflate(R.layout.layer_setting_datepicker, null);
					dialog.setContentView(dialogView);
					dialog.show();

					datePicker = (DatePicker) dialogView
							.findViewById(R.id.settingdatepicker_layer_datetime);
					okButton = (Button) dialogView
							.findViewById(R.id.settingdatepicker_layer_okbtn);
					datePicker.init(year, month, day,
							new OnDateChangedListener() {
								@Override
								public void onDateChanged(DatePicker view,
										int year, int monthOfYear,
										int dayOfMonth) {
									 // Out-of-range scrolling snaps the picker back. A year of
									 // 2005 or later resets to 1 January 2005, and a year before
									 // 1915 resets to 1 January 1915. Passing this same listener
									 // to init keeps it attached after the reset.
									 if (view.getYear() >= 2005) {
										datePicker.init(2005,
												Calendar.JANUARY, 1, this);
										Toast.makeText(getActivity(),
												"超出设置日期范围", Toast.LENGTH_LONG).show();
									} else if (view.getYear() < 1915) {
										datePicker.init(1915,
												Calendar.JANUARY, 1, this);
										Toast.makeText(getActivity(),
												"超出设置日期范围", Toast.LENGTH_LONG).show();
									} else {
										// Only dates inside the range update newBirthday,
										// formatted as yyyy-MM-dd.
										Calendar calendarTmp = Calendar.getInstance();
										calendarTmp.set(year, monthOfYear,
												dayOfMonth, 0, 0);
										String s = simpleDateFormat
												.format(calendarTmp.getTime());
										newBirthday = s;
									}
								}
							});
					// setMinDate and setMaxDate exist only from API 11. On older devices the
					// snapping in onDateChanged is the only bound.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						datePicker.setMinDate(Functions
								.getTimeByString("1915-01-01 00:00:00"));
						datePicker.setMaxDate(Functions
								.getTimeByString("2005-01-01 00:00:00"));
					}
					okButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Saves only when a date was chosen and differs from the one shown.
							// Otherwise the button just closes the dialog.
							if (!newBirthday.equals(birthdayTextView.getText()
									.toString()) && !newBirthday.equals("")) {
								birthdayTextView.setText(newBirthday);
								Setting.userInfo.birthday = newBirthday;
								updateInfo();
							}
							dialog.dismiss();
						}
					});
				}
			});
			// Both listeners receive this fragment so they can replace cityList, write the chosen
			// id into Setting.userInfo and call updateInfo.
			liveLinearLayout.setOnClickListener(new LiveLocationListener(this));
			hometownLinearLayout.setOnClickListener(new HometownLocationListener(this));
			
			descriptionLinearLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivityForResult(new Intent(getActivity(),
							InfoSettingDescriptionActivity.class), 5);
				}
			});
			genderToggleButton.setOnClickListener(new OnClickListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					// Checked maps to gender 2 and unchecked to 1. The grey or white text mirrors
					// what InitPlaceholderFragmentHandler sets when the fields load.
					if (genderToggleButton.isChecked()) {
						Setting.userInfo.gender = 2;
						genderToggleButton.setTextColor(Color.rgb(153, 153, 153));
					} else {
						Setting.userInfo.gender = 1;
						genderToggleButton.setTextColor(Color.rgb(255,255,255));
					}
					updateInfo();
				}
			});

			// Posted rather than run inline, so the fields are filled from Setting after the
			// current main-thread work, including returning this view, is done.
			initPlaceholderFragmentHandler.obtainMessage().sendToTarget();
			return rootView;
		}
		
		/**
		 * Sends the whole profile held in Setting.userInfo, not just one field, so every caller
		 * first writes its change there. On result 1 the local user-info table is updated on the
		 * worker thread. The handler only hides the progress bar and shows a toast.
		 */
		final void updateInfo() {
			progressBar.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {
				public void run() {
					HomePage homePage = new HomePage();
					String response = homePage.updateUserInfo(
							Setting.userAccount.username,
							Setting.userInfo.gender,
							Setting.userInfo.birthday,
							Setting.userInfo.hometown,
							Setting.userInfo.city,
							Setting.userInfo.description);
					if (!Functions.isJson(response)) {
						updateInfoHandler.obtainMessage(-100)
								.sendToTarget();
					} else {
						JSONTokener JsonParser;
						JSONObject JSONObj;
						try {
							JsonParser = new JSONTokener(response);
							JSONObj = (JSONObject) JsonParser.nextValue();
							int result = JSONObj.getInt("result");
							if (result == 1) {
								DBUserInfo dbUserInfo = new DBUserInfo(Setting
										.getDB(getActivity()));
								dbUserInfo.updateInfo(Setting.userInfo);
							}
							updateInfoHandler.obtainMessage(result).sendToTarget();
						} catch (JSONException e) {
							e.printStackTrace();
							updateInfoHandler.obtainMessage(-100).sendToTarget();
						}
					}
				}
			}).start();
		}
		
		
		@Override
		public void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			// Redraws from Setting whatever the request or result code, so any change the called
			// activity made there shows up.
			initPlaceholderFragmentHandler.obtainMessage().sendToTarget();
			super.onActivityResult(requestCode, resultCode, data);
		}
		
		/**
		 * Fills every profile field from Setting.userAccount and Setting.userInfo. It runs when
		 * the view is created and after each return from a child activity.
		 */
		public static class InitPlaceholderFragmentHandler extends Handler{
			private WeakReference<InfoFragment> infoFragment = null;
			private InfoFragment theInfoFragment = null;
			
			public InitPlaceholderFragmentHandler(InfoFragment infoFragment){
				this.infoFragment = new WeakReference<InfoFragment>(infoFragment);
			}
			
			@SuppressWarnings("deprecation")
			@Override
	        public void handleMessage(Message msg) {
				theInfoFragment = infoFragment.get();
				if (theInfoFragment == null
						|| theInfoFragment.getActivity() == null
						|| theInfoFragment.getActivity().isFinishing()) {
					return;
				}
				theInfoFragment.nameTextView.setText(Setting.userAccount.username);
				theInfoFragment.birthdayTextView.setText(Setting.userInfo.birthday);
				
				DBCity dbCity = new DBCity(Setting.getDB(theInfoFragment.getActivity()));
				// The location rows show the text DBCity builds for the stored city and hometown
				// ids.
				theInfoFragment.liveTextView.setText(dbCity.getFullLocationString(Setting.userInfo.city));
				theInfoFragment.hometownTextView.setText(dbCity.getFullLocationString(Setting.userInfo.hometown));
				theInfoFragment.descriptionTextView.setText(Setting.userInfo.description);
				// Gender 1 shows unchecked with white text. Every other value shows checked with
				// grey text.
				if (Setting.userInfo.gender == 1) {
					theInfoFragment.genderToggleButton.setChecked(false);
					theInfoFragment.genderToggleButton.setTextColor(Color.rgb(255, 255, 255));
				} else {
					theInfoFragment.genderToggleButton.setChecked(true);
					theInfoFragment.genderToggleButton.setTextColor(Color.rgb(153, 153, 153));
				}
			}
		}
		
		public static class UpdateInfoHandler extends Handler{
			private WeakReference<InfoFragment> infoFragment = null;
			private InfoFragment theInfoFragment = null;
			
			public UpdateInfoHandler(InfoFragment infoFragment){
				this.infoFragment = new WeakReference<InfoFragment>(infoFragment);
			}
			
			@Override
	        public void handleMessage(Message msg) {
				theInfoFragment = infoFragment.get();
				if (theInfoFragment == null
						|| theInfoFragment.getActivity() == null
						|| theInfoFragment.getActivity().isFinishing()) {
					return;
				}
				theInfoFragment.progressBar.setVisibility(View.GONE);
				// Code 1 means the server accepted the profile, and -100 means no usable reply.
				// Any other code is a rejected update, and the fields keep showing the edited
				// values.
				if(msg.what == 1){
					Toast.makeText(theInfoFragment.getActivity(), "成功更新个人资料", Toast.LENGTH_LONG).show();
				}else if (msg.what == -100){
					Toast.makeText(theInfoFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(theInfoFragment.getActivity(), "更新失败，请重试", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
