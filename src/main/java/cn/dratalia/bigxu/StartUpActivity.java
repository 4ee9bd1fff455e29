/*
 * Hosts a three-page swipeable start screen with an about page, a support page and an account
 * settings page, plus a header and three tab captions that follow the selected page. Tab clicks
 * and page swipes both go through updateTab, which restyles the captions and header; only clicks
 * also move the pager. The about page checks for a newer version on a background thread and
 * reports back through a Handler that holds the fragment weakly. The settings page fills its
 * account fields through a similar Handler and refills them when an editing screen returns. Cache
 * clearing and sign-out need a second tap within two seconds.
 */
package cn.dratalia.bigxu;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.dratalia.base.IndexPage;
import cn.dratalia.lib.Functions;
import cn.dratalia.lib.TabFragmentPagerAdapter;
import cn.dratalia.setting.Setting;
import cn.dratalia.sys.BigXuService;
import cn.dratalia.xmpp.BigXuIMService;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.ref.WeakReference;

/**
 * 使用启动
 * 
 */
public class StartUpActivity extends ActionBarActivity {
	
	private ViewPager viewPager = null; 
	private TabFragmentPagerAdapter tabFragmentPagerAdapter = null;  
	/**
	 * The three pages are created once with the activity. Their order of adding in onCreate fixes
	 * their pager positions 0, 1 and 2, which must match the indexes the captions pass to
	 * updateTab.
	 */
	private PlaceholderFragment placeholderFragment = new PlaceholderFragment();
	private SupportFragment supportFragment = new SupportFragment();
	private SettingFragment settingFragment = new SettingFragment();
	
	private ImageView thumbImageView = null;
	private TextView nameTextView = null;
	private TextView descriptionTextView = null;
	private TextView welcomeTextView = null;
	private TextView supportTextView = null;
	private TextView settingTextView = null;
	/**
	 * Page to open first, read from the launching intent's "tab" extra; it defaults to 0 when the
	 * extra is absent.
	 */
	private int tab = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_up);
		
		getSupportActionBar().hide();
		
		nameTextView = (TextView) findViewById(R.id.startup_activity_name);
		descriptionTextView = (TextView) findViewById(R.id.startup_activity_description);
		thumbImageView = (ImageView) findViewById(R.id.startup_activity_thumb);
		welcomeTextView = (TextView) findViewById(R.id.startup_activity_startup);
		supportTextView = (TextView) findViewById(R.id.startup_activity_support);
		settingTextView = (TextView) findViewById(R.id.startup_activity_setting);
		viewPager = (ViewPager) findViewById(R.id.startup_activity_viewpager); 
		
		Intent intent  = getIntent();
		// Any value other than 1 or 2 gets the welcome styling in updateTab, but the raw value is
		// still handed to the pager.
		tab = intent.getIntExtra("tab", 0);
		
		tabFragmentPagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
		// Adding order defines page positions: welcome is 0, support is 1, settings is 2.
		tabFragmentPagerAdapter.getFragments().add(placeholderFragment);
		tabFragmentPagerAdapter.getFragments().add(supportFragment);
		tabFragmentPagerAdapter.getFragments().add(settingFragment);
		
		viewPager.setAdapter(tabFragmentPagerAdapter);
		// A swipe has already moved the pager, so onPageSelected restyles the header only and
		// passes false to avoid calling setCurrentItem again.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				updateTab(position,false);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		// Each caption click passes true, so the header is restyled and the pager is moved to that
		// page.
		welcomeTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateTab(0,true);
			}
		});
		supportTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateTab(1,true);
			}
		});
		settingTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateTab(2,true);
			}
		});
		// Applies the requested start page once the views and adapter exist. Passing true makes
		// the pager open on that page, with the header already matching it.
		updateTab( tab, true);
	}
	
	
	/**
	 * Marks the selected caption black (0,0,0) and the other two grey (153,153,153), then sets the
	 * title, description and header image through the shared image loader. For example, tab 2
	 * turns the settings caption black, sets the settings title, clears the description and loads
	 * that page's image.
	 */
	private void updateTab(int tab, boolean isSwitchPage){
		if( tab == 1 ){
			welcomeTextView.setTextColor(Color.rgb(153, 153, 153));
			supportTextView.setTextColor(Color.rgb(0, 0, 0));
			settingTextView.setTextColor(Color.rgb(153, 153, 153));
			nameTextView.setText("支持");
			descriptionTextView.setText("");
			Setting.imageLoader.displayImage("drawable://2130837916", thumbImageView,Setting.displayImageOptionsForTopAvatar);
		} else if( tab == 2){
			welcomeTextView.setTextColor(Color.rgb(153, 153, 153));
			supportTextView.setTextColor(Color.rgb(153, 153, 153));
			settingTextView.setTextColor(Color.rgb(0, 0, 0));
			nameTextView.setText("设置");
			descriptionTextView.setText("");
			Setting.imageLoader.displayImage("drawable://2130837902", thumbImageView,Setting.displayImageOptionsForTopAvatar);
		} else {	// 0 || others
			welcomeTextView.setTextColor(Color.rgb(0, 0, 0));
			supportTextView.setTextColor(Color.rgb(153, 153, 153));
			settingTextView.setTextColor(Color.rgb(153, 153, 153));
			nameTextView.setText("皕需");
			descriptionTextView.setText("接地气社交，提供基于位置的社区生活");
			Setting.imageLoader.displayImage("drawable://2130837821", thumbImageView,Setting.displayImageOptionsForTopAvatar);
		}
		// The pager is moved only when the caller asks for it; swipes pass false.
		if( isSwitchPage )
			viewPager.setCurrentItem(tab);
	}
	
    /**
     * About page: it shows the app name with its version, checks for updates on request, opens
     * feedback, and opens the dialer.
     */
    public static class PlaceholderFragment extends Fragment {
    	/**
    	 * Created on the main thread during construction, so its messages are handled on the main
    	 * looper. That is where the progress bar and toasts may be touched.
    	 */
    	GetDownloadURLHandler getDownloadURLHandler = new GetDownloadURLHandler(this);
    	private ProgressBar progressBar = null;
    	private LinearLayout feedbackLinearLayout = null;
    	private LinearLayout updateLinearLayout = null;
    	private LinearLayout contactusLinearLayout = null;
    	private TextView aboutTextView = null;

    	@Override
    	public View onCreateView(LayoutInflater inflater, ViewGroup container,
    			Bundle savedInstanceState) {

    		View rootView = inflater.inflate(R.layout.fragment_start_up, container, false);
    		
    		progressBar = (ProgressBar) rootView.findViewById(R.id.startup_fragment_progress);
    		feedbackLinearLayout = (LinearLayout) rootView.findViewById(R.id.startup_fragment_feedback_outline);
    		updateLinearLayout = (LinearLayout) rootView.findViewById(R.id.startup_fragment_version_outline);
    		contactusLinearLayout = (LinearLayout) rootView.findViewById(R.id.startup_fragment_contactus_outline);
    		aboutTextView = (TextView) rootView.findViewById(R.id.startup_fragment_version);
    		
    		aboutTextView.setText( getResources().getString(R.string.app_name) + Setting.getVersionName() );
    		// The version label turns dark only when a previously found version code is higher
    		// than the installed one; otherwise it stays grey.
    		if( Setting.getFoundNewVersion() > Setting.getVersion() )
    			aboutTextView.setTextColor(Color.rgb(0, 0, 0));
    		else
    			aboutTextView.setTextColor(Color.rgb(153, 153, 153));
    		updateLinearLayout.setOnClickListener( new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Type 1 is the check that compares the server's internalversion with the
					// installed version.
					getLatestVersion(1);
				}
    		});
    		
    		feedbackLinearLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), SettingActivity.class);
					// Feedback is the settings screen opened on its tab 4.
					intent.putExtra("tab", 4 );
					startActivity(intent);
				}
			});
    		
    		contactusLinearLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 调用拨号界面  
					startActivity(new Intent("android.intent.action.DIAL", Uri.parse("tel:00000000000")));  
				}
			});
    		
    		return rootView;
    	}
    	
    	/**
    	 * 获取最新版本
    	 */
    	final void getLatestVersion( final int type ){
    		// Shown before the request starts; only the handler hides it again, once a result
    		// message arrives.
    		progressBar.setVisibility(View.VISIBLE);
    		
    		// The network call runs off the main thread. Its outcome comes back as a message whose
    		// what is the result code and whose obj is the download URL, which is empty unless an
    		// update is offered.
    		new Thread(new Runnable() {

    			@Override
    			public void run() {
    				IndexPage indexPage = new IndexPage();
    				String response = indexPage.getLatestVersion(type);
    				if (Functions.isJson(response)) {
    					try {
    						JSONTokener JsonParser = new JSONTokener(response);
    						JSONObject JSONObj = (JSONObject) JsonParser.nextValue();

    						// For example, with result 1 and internalversion 12 against an
    						// installed version of 12, result is lowered to 0 and the "already
    						// latest" toast appears. With internalversion 13, what is 1 and the
    						// download URL is sent. Any result other than 1 passes through
    						// unchanged, with an empty URL.
    						int result = JSONObj.getInt("result");
    						String downloadURL ="";
    						if( result == 1 ){
    							// Only type 1 compares versions; other types take the download URL
    							// whenever result is 1.
    							if(type==1){
    								if ( JSONObj.getInt("internalversion") <= Setting.getVersion() )
    									result = 0;
    								else
        								downloadURL = JSONObj.getString("downloadurl");
    							}else
    								downloadURL = JSONObj.getString("downloadurl");
    						}
    						getDownloadURLHandler.obtainMessage( result,downloadURL ).sendToTarget();
    					} catch (JSONException e) {
    						e.printStackTrace();
    						getDownloadURLHandler.obtainMessage(-100,"").sendToTarget();
    					}
    				} else {
    					getDownloadURLHandler.obtainMessage(-100,"").sendToTarget();
    				}
    			}
    		}).start();
    	}
        /**
         * Holds the fragment weakly so that a pending message does not keep a destroyed fragment
         * alive. It touches views only while the fragment is still attached to an activity that is
         * not finishing.
         */
        static class GetDownloadURLHandler extends Handler {
        	private PlaceholderFragment thePlaceholderFragment = null;
    		private WeakReference<PlaceholderFragment> placeholderFragment = null;
    		public GetDownloadURLHandler(PlaceholderFragment placeholderFragment) {
    			this.placeholderFragment = new WeakReference<PlaceholderFragment>(placeholderFragment);
    		}
    		
    		@Override
    		public void handleMessage(Message msg) {
    			thePlaceholderFragment = placeholderFragment.get();
    			if(thePlaceholderFragment!=null){
    				if (thePlaceholderFragment.getActivity() == null || thePlaceholderFragment.getActivity().isFinishing())
    		    		return;
	
	    			// The progress bar is hidden for every outcome before the code is examined.
	    			thePlaceholderFragment.progressBar.setVisibility(View.GONE);
	        		// Code 0 means no newer version and code 1 means an update URL; every other
	        		// code, including -100, shows the network-error toast.
	        		if ( msg.what == 0 ) {
	        			Toast.makeText(thePlaceholderFragment.getActivity(), "V"+Setting.getVersionName()+"已是最新版本，无需升级", Toast.LENGTH_LONG).show();
	        		}else  if ( msg.what == 1 ) {
		        		String downloadURL = String.valueOf(msg.obj);
		        		// Code 1 with an empty URL only hides the progress bar.
		        		if (!downloadURL.equals("")){
	    	    			// ACTION_VIEW on the URL leaves opening or downloading it to whichever
	    	    			// app handles that address.
	    	    			Intent downloadIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(downloadURL));
	    	    			thePlaceholderFragment.startActivity(downloadIntent);
		        		}
	        		} else {
	        			Toast.makeText(thePlaceholderFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
	        		}
    			}
    		}
        }
    }
    
    /**
     * 支持启动
     * 
     */
    public static class SupportFragment extends Fragment {
    	/**
    	 * Support page: each of its two rows opens WebViewerActivity with a fixed page address in
    	 * the "url" extra.
    	 */
    	private LinearLayout termLinearLayout = null;
    	private LinearLayout featureLinearLayout = null;
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_support, container, false);
            
            termLinearLayout = (LinearLayout) rootView.findViewById(R.id.support_fragment_term);
            featureLinearLayout = (LinearLayout) rootView.findViewById(R.id.support_fragment_feature);
            
            // Terms row; the extra key "url" is what the viewer activity is started with.
            termLinearLayout.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				Intent intent = new Intent(getActivity(), WebViewerActivity.class);
    				intent.putExtra("url", "http://m.app.example/index.php?u=home&s=term");
    				startActivity(intent);
    			}
    		});
            
            // Feature row, built the same way as the terms row but with a different page address.
            featureLinearLayout.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				Intent intent = new Intent(getActivity(), WebViewerActivity.class);
    				intent.putExtra("url", "http://m.app.example/index.php?u=home&s=feature");
    				startActivity(intent);
    			}
    		});
            return rootView;
        }
    }
    
    /**
     * 选项启动
     * 
     */
    public static class SettingFragment extends Fragment {
    	/**
    	 * Settings page: it shows the current account's id, mobile and email, and links to the
    	 * editing screens, permissions, cache clearing and sign-out.
    	 */
    	private TextView idTextView = null;
    	private TextView mobileTextView = null;
    	private TextView emailTextView = null;
    	private TableRow mobileTableRow = null;
    	private TableRow emailTableRow = null;
    	private TableRow passwdTableRow = null;
    	private TableRow infoSettingTableRow = null;
    	private TableRow permissionTableRow = null;
    	private TableRow cacheTableRow = null;
    	private Button signOutButton = null;
    	private ToggleButton notificationToggleButton = null;
    	/**
    	 * Used to fill the account fields on the main looper, both after the view is built and
    	 * after an editing screen returns.
    	 */
    	private InitHandler initHandler = new InitHandler(this);
    	
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.fragment_setting, container, false);
            
            idTextView = (TextView) rootView.findViewById(R.id.setting_fragment_id);
            mobileTextView = (TextView) rootView.findViewById(R.id.setting_fragment_mobile);
            emailTextView = (TextView) rootView.findViewById(R.id.setting_fragment_email);
            mobileTableRow = (TableRow) rootView.findViewById(R.id.setting_fragment_mobile_outline);
            emailTableRow = (TableRow) rootView.findViewById(R.id.setting_fragment_email_outline);
            passwdTableRow = (TableRow) rootView.findViewById(R.id.setting_fragment_passwd_outline);
            infoSettingTableRow = (TableRow) rootView.findViewById(R.id.setting_fragment_info_outline);
            permissionTableRow = (TableRow) rootView.findViewById(R.id.setting_fragment_permission_outline);
            cacheTableRow = (TableRow) rootView.findViewById(R.id.setting_fragment_cache_outline);
            signOutButton = (Button) rootView.findViewById(R.id.setting_fragment_signout);
            notificationToggleButton = (ToggleButton) rootView.findViewById(R.id.setting_fragment_notification);
            
            // The stored preference for the current account's hid is applied before the listener
            // is attached, so this initial setChecked does not save a value or show the toast.
            if( Setting.getNotification(Setting.userAccount.hid)){
            	notificationToggleButton.setChecked(true);
            } else {
            	notificationToggleButton.setChecked(false);
            }
            notificationToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if( isChecked ){
						// The preference is stored as 1 for on and -1 for off, keyed by the
						// account hid.
						Setting.saveNotification(Setting.userAccount.hid,1);
					} else {
						Setting.saveNotification(Setting.userAccount.hid,-1);
					}
					Toast.makeText(getActivity(), "可以通过长按主面板提醒图标切换提醒模式", Toast.LENGTH_LONG).show();
				}
			});
            // Mobile and email edits use startActivityForResult with request code 1, so this
            // fragment's onActivityResult runs on return and refreshes the shown values. The
            // password and info rows use plain startActivity and trigger no refresh.
            mobileTableRow.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), SettingActivity.class);
					intent.putExtra("tab", 2);
					startActivityForResult(intent, 1);
				}
			});
            
            emailTableRow.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), SettingActivity.class);
					intent.putExtra("tab", 3);
					startActivityForResult(intent, 1);
				}
			});
            
            passwdTableRow.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), SettingActivity.class);
					intent.putExtra("tab", 1);
					startActivity(intent);
				}
			});
            infoSettingTableRow.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), SettingActivity.class);
					intent.putExtra("tab", 0);
					startActivity(intent);
				}
			});
            cacheTableRow.setOnClickListener(new View.OnClickListener() {
				
            	// Each listener keeps its own time of the last warning tap. Because it starts at
            	// 0, the first tap always warns, vibrates for 100 ms and records the time. For
            	// example, a warning at 10,000 ms followed by a tap at 11,500 ms gives 1,500 ≤
            	// 2,000, so the cache is cleared. The time is not reset after clearing, so another
            	// tap within two seconds of the warning clears again.
            	private long lastClickTime = 0;
				@Override
				public void onClick(View v) {
	                if( (System.currentTimeMillis()- lastClickTime)> 2000){
	                	Toast.makeText(getActivity(), "再按一次清理皕需缓存", Toast.LENGTH_LONG).show();
						Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);  
						vibrator.vibrate(100);
						lastClickTime = System.currentTimeMillis();
	                } else {
						Setting.clearCache();
						Toast.makeText(getActivity(), "成功清理皕需缓存", Toast.LENGTH_LONG).show();
	                }
				}
			});
            
            signOutButton.setOnClickListener(new View.OnClickListener() {
				
            	// Same two-tap confirmation as the cache row, with a separate timer.
            	private long lastClickTime = 0;
				@Override
				public void onClick(View v) {
	                if( (System.currentTimeMillis()- lastClickTime)> 2000){
	                	Toast.makeText(getActivity(), "再按一次注销皕需", Toast.LENGTH_LONG).show();
						Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);  
						vibrator.vibrate(100);
						lastClickTime = System.currentTimeMillis();
	                } else {
	                	// BigXuService is started first, and the IM service is then bound with
	                	// BIND_AUTO_CREATE, which creates it if it is not running. The real
	                	// sign-out happens only once the binding connects.
	                	getActivity().startService( new Intent(getActivity(), BigXuService.class));
						Intent bigXuIMServiceIntent = new Intent(getActivity(), BigXuIMService.class);
						ServiceConnection serviceConnection = new ServiceConnection() {

							@Override
							public void onServiceConnected(ComponentName name, IBinder service) {
								// Inside the connection callback, the order is: drop pending IM
								// notifications, cancel notification id 1, close IM, and then
								// unbind. Login data is cleared and the activity is finished last,
								// because getActivity is needed by the earlier steps.
								BigXuIMService bigXuIMService = ( (BigXuIMService.BigXuIMServiceBinder)service).getService();
								bigXuIMService.removeAllUnNotification();
								( (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
								bigXuIMService.closeIM(); 
								// Unbinding with this same connection object releases the binding
								// before the activity finishes.
								getActivity().unbindService(this);
								Setting.clearLoginData();
								getActivity().finish();
							}

							@Override
							public void onServiceDisconnected(ComponentName name) {
							}
						};
						getActivity().bindService(bigXuIMServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	                }
				}
			});
            
            permissionTableRow.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), PermissionActivity.class);
					startActivity(intent);
				}
			});
            
            // Fills the fields through the handler, so the fill runs on a later main-loop pass,
            // after this view has been returned.
            initHandler.obtainMessage().sendToTarget();
            return rootView;
        }
        
        @Override 
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
        	super.onActivityResult(requestCode, resultCode, data);
        	// Any returning activity triggers a refill, whatever the request or result code, so
        	// edited mobile or email values show up.
        	initHandler.obtainMessage().sendToTarget();
        }
        
		/**
		 * Holds the fragment weakly and skips the update once the fragment is gone or its activity
		 * is detached or finishing.
		 */
		public static class InitHandler extends Handler {
			private SettingFragment theSettingFragment = null;
			private WeakReference<SettingFragment> settingFragment = null;
			public InitHandler(SettingFragment settingFragment) {
				this.settingFragment = new WeakReference<SettingFragment>(settingFragment);
			}
			
			@Override
			public void handleMessage(Message msg) {
				theSettingFragment = settingFragment.get();
				if(theSettingFragment == null || theSettingFragment.getActivity() == null || theSettingFragment.getActivity().isFinishing())
		    		return;
				
	            theSettingFragment.idTextView.setText(String.valueOf(Setting.userAccount.hid));
	            // An empty phone number shows the "unbound" label.
	            if( Setting.userAccount.tel.equals("") )
	            	theSettingFragment.mobileTextView.setText("未绑定");
	            else
	            	theSettingFragment.mobileTextView.setText(Setting.userAccount.tel);
	            // The email field shows the userid only when active is 1. An empty userid shows
	            // "unbound", and a non-empty but inactive userid shows "not activated".
	            if( Setting.userAccount.active == 1 )
	            	theSettingFragment.emailTextView.setText(Setting.userAccount.userid);
	            else if( Setting.userAccount.userid.equals("") )
	            	theSettingFragment.emailTextView.setText("未绑定");
	            else
	            	theSettingFragment.emailTextView.setText("未激活");
			}
		};
    }
}
