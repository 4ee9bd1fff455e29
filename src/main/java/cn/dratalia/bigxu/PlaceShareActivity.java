/*
 * Shows the share feed for one location in a ViewPager with up to three pages: the place list, a
 * composer for new shares with emotion images and up to nine photos, and a list of the user's
 * shares that failed to send, which InitHandler adds only while the database holds any. onCreate
 * measures the photo grid widths and builds the pager, then posts InitHandler, which settles the
 * page set, selects a tab and posts InitPlaceShareHandler. That handler reads shares from the
 * local database and starts a SyncShare run. Result handlers treat what == 1 as success and -100
 * as a network error, then reload or rebind their list and most hide the shared static progress
 * bar. The static fields (placeholderFragment, location, scope, progressBar, the image widths and
 * initHandler) are set here or in onCreate and read by the nested static fragments and handlers.
 */
package cn.dratalia.bigxu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import cn.dratalia.data.DBMobileNofitication;
import cn.dratalia.data.DBMobileSyncInfo;
import cn.dratalia.data.DBShare;
import cn.dratalia.data.DBShareComment;
import cn.dratalia.data.DBShareLike;
import cn.dratalia.data.DBSharePhoto;
import cn.dratalia.data.DBUserAccount;
import cn.dratalia.data.DBUserAvatar;
import cn.dratalia.data.Emotion;
import cn.dratalia.data.JSDBPlaceShare;
import cn.dratalia.data.Location;
import cn.dratalia.data.MobileNotification;
import cn.dratalia.data.MobileSyncInfo;
import cn.dratalia.data.Share;
import cn.dratalia.data.ShareComment;
import cn.dratalia.data.ShareLike;
import cn.dratalia.data.SharePhoto;
import cn.dratalia.data.UserAccount;
import cn.dratalia.lib.ChatEmotion;
import cn.dratalia.lib.DisplayUtil;
import cn.dratalia.lib.Functions;
import cn.dratalia.lib.TabFragmentPagerAdapter;
import cn.dratalia.setting.Setting;
import cn.dratalia.sync.SyncShare;
import cn.dratalia.xmpp.BigXuIMService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hosts the pager, binds to BigXuIMService between onResume and onPause, and routes the back and
 * menu keys. Its static fields are how the nested static fragments and handlers reach shared state
 * without holding an activity reference.
 */
public class PlaceShareActivity extends ActionBarActivity {
  /**
   * Created once when the class loads and shared by every instance of this activity. InitHandler,
   * NewShareHandler and the back-key code reach the place list through this field rather than
   * asking the pager for its first page.
   */
  private static PlaceholderFragment placeholderFragment = new PlaceholderFragment();

  /**
   * Replaced with Setting.location in onCreate; loadPlaceShareList, updateTab and the sync started
   * by InitPlaceShareHandler read its primid and radius from here.
   */
  static Location location = new Location();


  /**
   * Set when the binding connects and used by NewShareHandler to upload photos after a successful
   * send; nothing in this class sets it back to null, so it keeps the last bound instance after an
   * unbind.
   */
  private static BigXuIMService bigXuIMService = null;


  /**
   * Key under which the per-user view count of the location alert is stored. onCreate shows the
   * alert only while that count is below 3, and dismissing the alert with the back key stores 3.
   */
  static String alertNotificationString = "PLACE_SHARE_LOCATION_ALERT";


  /**
   * Assigned in onCreate and shown or hidden by the result handlers of all three pages, so one
   * spinner stands for whichever request last showed it.
   */
  static ProgressBar progressBar = null;

  /**
   * Selects the query in loadPlaceShareList: 1 calls DBShare.getList with 1 as its second
   * argument, 2 asks JSDBPlaceShare for shares by location primid and radius, and any other value
   * calls DBShare.getList with 0. The same value goes to Functions and SyncShare when a sync
   * starts.
   */
  static int scope = 0;
  private ViewPager viewPager = null;
  private TabFragmentPagerAdapter tabFragmentPagerAdapter = null;
  private NewFragment newFragment = new NewFragment();
  private SendErrorFragment sendErrorFragment = new SendErrorFragment();
  private ImageView locationThumbImageView = null;
  private ServiceConnection serviceConnection = null;
  private RelativeLayout errorRelativeLayout = null;
  private TextView placeTextView = null;
  private TextView newTextView = null;
  /**
   * Time of the last back press that showed the discard warning; onKeyDown lets a second press
   * through only within 2000 ms of it.
   */
  private long lastBackTime = 0L;
  static InputMethodManager inputMethodManager = null;
  /**
   * HideAlertHandler hides the alert bar when it gets a message; ShowAlertHandler shows the bar
   * and schedules AlertNotificationRunnable 3000 ms later. Both hold this activity weakly.
   */
  HideAlertHandler hideAlertHandler = new HideAlertHandler(this);
  private ShowAlertHandler showAlertHandler = new ShowAlertHandler(this);

  private LinearLayout alertLinearLayout = null;
	/**
	 * Pixel widths for the share photo grids, all derived from the screen width in onCreate. They
	 * are static so the adapters inside the static fragments can size cells without an activity
	 * reference; they stay 0 until onCreate runs.
	 */
	private static int imgFrameWidth=0;
	private static int imgHalfWidth=0;
	private static int imgSmallFrameWidth=0;
	private static int imgMidFrameWidth=0;
	private TextView nameTextView=null;
	/**
	 * 初始化handler对象。
	 */
	private static InitHandler initHandler = null;


  /**
   * Builds the screen, then posts InitHandler rather than settling the tabs inline, so the
   * failed-share check and the first list load run from the message queue after onCreate returns.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_place_share);
    getSupportActionBar().hide();
    viewPager = (ViewPager) findViewById(R.id.placeshare_activity_viewpager);
    progressBar = (ProgressBar) findViewById(R.id.placeshare_activity_progress);
    locationThumbImageView = (ImageView) findViewById(R.id.placeshare_activity_locationbtn);
    nameTextView = (TextView) findViewById(R.id.placeshare_activity_name);
    errorRelativeLayout = (RelativeLayout) findViewById(R.id.placeshare_activity_error);
    alertLinearLayout = (LinearLayout) findViewById(R.id.placeshare_activity_alert_outline);
    placeTextView = (TextView) findViewById(R.id.placeshare_activity_place);
    newTextView = (TextView) findViewById(R.id.placeshare_activity_new);
    inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

    // 图片框：屏幕宽度减去头像列
    DisplayMetrics metric = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metric);
    // The frame is the screen width less whatever DisplayUtil.dip2px(this, 80) returns. As an
    // example, a 1080-pixel-wide screen where that call returns 240 gives imgFrameWidth 840; the
    // lines below use that number.
    imgFrameWidth = metric.widthPixels - DisplayUtil.dip2px(this, 80);
    // Three small cells with two 4-pixel gaps fit the frame: (840 - 8) / 3 = 277 with integer
    // division, and 3 * 277 + 8 = 839, one pixel short of the frame.
    imgSmallFrameWidth = (imgFrameWidth - 4 - 4) / 3;
    // A mid cell, a 4-pixel gap and a small cell span the frame: (840 - 4) * 2 / 3 = 557, and 557
    // + 4 + 277 = 838. Multiplying before dividing keeps the fraction until the last step; (836 /
    // 3) * 2 would give 556.
    imgMidFrameWidth = (imgFrameWidth - 4) * 2 / 3;
    // Two half cells and one gap fill the frame exactly: (840 - 4) / 2 = 418, and 418 + 4 + 418 =
    // 840. The three-photo grid stacks two half-height cells so they also add up to the frame
    // height.
    imgHalfWidth = (imgFrameWidth - 4) / 2;

    // Read from Setting each time an activity is created, so the static field follows the current
    // setting instead of a location left by an earlier instance.
    location = Setting.location;

    // Only the place list and the composer are added here, so pages 0 and 1 are fixed. InitHandler
    // appends SendErrorFragment as page 2 when failed shares exist and removes it when none
    // remain.
    tabFragmentPagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
    tabFragmentPagerAdapter.getFragments().add(placeholderFragment);
    tabFragmentPagerAdapter.getFragments().add(newFragment);
    viewPager.setAdapter(tabFragmentPagerAdapter);
    // All three pages stay created, so the place list is attached (and loads) when the pager
    // opens on the failed tab.
    viewPager.setOffscreenPageLimit(2);
    // Swiping calls updateTab with isSwitchPage false, because the pager is already on the new
    // page and only the labels and header need refreshing.
    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageSelected(int position) {
        updateTab(position, false);
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }
    });
    // Tapping a label moves the pager to that index and recolors the labels; the pager listener
    // then runs updateTab a second time with false.
    placeTextView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        updateTab(0, true);
      }
    });
    newTextView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        updateTab(1, true);
      }
    });
    // This bar is made visible in the same InitHandler branch that adds page 2, so index 2 exists
    // whenever the bar can be tapped.
    errorRelativeLayout.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        updateTab(2, true);
      }
    });

    // 显示提示，三秒后自动隐藏
    if (getMobileNotification(alertNotificationString, this) < 3) {
      // Reached only while the stored count is below 3. The message runs ShowAlertHandler after
      // onCreate returns, and the back key can dismiss the bar early.
      showAlertHandler.obtainMessage().sendToTarget();
    }

    // Reassigned on every onCreate, so SendErrorFragment's handlers, which post through this
    // static field, reach the newest activity. The handler holds the activity weakly and ignores
    // messages once it is finishing.
    initHandler = new InitHandler(this);
    initHandler.obtainMessage().sendToTarget();
  }

  /**
   * 0 is the place list, 1 the composer, 2 the failed shares (present only while some exist).
   */
  private void updateTab(int tab, boolean isSwitchPage) {
    // Only the label whose index matches turns black (0x00); the rest use gray 0x99. For tab 2
    // both labels stay gray, because only the place and composer labels are recolored.
    placeTextView.setTextColor(tab == 0 ? Color.rgb(0x00, 0x00, 0x00) : Color.rgb(0x99, 0x99, 0x99));
    newTextView.setTextColor(tab == 1 ? Color.rgb(0x00, 0x00, 0x00) : Color.rgb(0x99, 0x99, 0x99));
    // Listener callbacks from the pager pass false because the pager already shows that page;
    // label taps and InitHandler pass true to move it.
    if (isSwitchPage) {
      viewPager.setCurrentItem(tab);
    }
    // Every call reloads the location thumbnail and name from the static location, so the header
    // refreshes on each page change as well as at start.
    DBUserAvatar dbUserAvatar = new DBUserAvatar(Setting.getDB(this));
    Setting.imageLoader.displayImage(dbUserAvatar.getLocationThumb(location, this), locationThumbImageView, Setting.displayImageOptionsForTopAvatar);
    nameTextView.setText(Functions.getLocationName(location));
  }

  /**
   * Creates a new ServiceConnection on each call. onResume calls it and onPause unbinds and clears
   * it, so each resume pairs with one unbind. BIND_AUTO_CREATE starts the service if it is not
   * running while the binding exists.
   */
  public void initIMServer() {
    Intent bigXuIMServiceIntent = new Intent(this, BigXuIMService.class);
    serviceConnection = new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast needs the service to hand back a BigXuIMService.BigXuIMServiceBinder; any other
        // binder type throws ClassCastException here.
        bigXuIMService = ((BigXuIMService.BigXuIMServiceBinder) service).getService();
      }

      @Override
      public void onServiceDisconnected(ComponentName name) {
      }
    };
    bindService(bigXuIMServiceIntent, serviceConnection, BIND_AUTO_CREATE);
  }

  /**
   * Returns the stored count for this name and the current user's hid. Setting.userAccount is
   * dereferenced directly, so it must be loaded before onCreate calls this.
   */
  private static int getMobileNotification(String name, Context context) {
    DBMobileNofitication dbMobileNofitication = new DBMobileNofitication(Setting.getDB(context));
    return dbMobileNofitication.getNumsByName(Setting.userAccount.hid, name);
  }

  /**
   * Writes nums as the stored count for this name and the current user through
   * DBMobileNofitication.updateInfo. The back key stores 3 through it, which makes the count check
   * in onCreate fail on later launches.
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
   * Binding happens before super.onResume, and onPause undoes it, so the static service reference
   * is refreshed each time the screen comes back.
   */
  @Override
  protected void onResume() {
    initIMServer();
    super.onResume();
  }

  @Override
  protected void onPause() {
    // The null check and the reset keep unbindService from running twice for one binding; a second
    // call with a connection that is no longer registered throws IllegalArgumentException.
    if (serviceConnection != null) {
      unbindService(serviceConnection);
      serviceConnection = null;
    }
    super.onPause();
  }

  /**
   * Back is handled in order: a visible spinner, then the alert bar, then the open panel on the
   * current page, then the discard guard for unsent composer content. Each earlier step that acts
   * consumes the press, and anything left goes to super.onKeyDown.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {

    // 返回
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // Only hides the spinner and shows a toast; nothing in this method stops the work that
      // showed it.
      if (progressBar.getVisibility() == View.VISIBLE) {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, "取消同步数据", Toast.LENGTH_LONG).show();

        return true;
      } else if (alertLinearLayout.getVisibility() == View.VISIBLE) {
        alertLinearLayout.setVisibility(View.GONE);
        // Storing 3 makes the check in onCreate (count < 3) false, so an alert dismissed this way
        // is not shown again for this user.
        updateMobileNotification(alertNotificationString, 3);
        return true;
      } else if (viewPager.getCurrentItem() == 0) {
        // On the place list an open comment bar closes first; if it is already hidden, the press
        // falls through to the discard check.
        if (placeholderFragment.commentOutlineLinearLayout.getVisibility() == View.VISIBLE) {
          placeholderFragment.commentOutlineLinearLayout.setVisibility(View.GONE);
          return true;
        }
      } else if (viewPager.getCurrentItem() == 1) {
        // 选择表情
        if (newFragment.emotionLinearLayout.getVisibility() == View.VISIBLE) {
          newFragment.emotionLinearLayout.setVisibility(View.GONE);
          return true;
        }
      }
      // 编辑中有内容时，2秒内需再按一次才放弃编辑
      if ((System.currentTimeMillis() - this.lastBackTime) > 2000) {
        // contentEditText is null until NewFragment's view exists. Content counts when the trimmed
        // text is not empty or a photo is attached. Example: with text typed, a press at time T
        // warns and records T; a press at T+1500 fails the > 2000 test and reaches
        // super.onKeyDown; a press at T+2500 warns again.
        if (newFragment.contentEditText != null && (!newFragment.contentEditText.getText().toString().trim().equals("")
            || newFragment.sharePhotoList.size() > 0)) {
          Toast.makeText(this, "再按一次，将放弃并退出编辑", Toast.LENGTH_LONG).show();
          this.lastBackTime = System.currentTimeMillis();
          // The pager moves to the composer so the user sees the content that a second press would
          // discard.
          viewPager.setCurrentItem(1);
          return true;
        }
      }
    } else if (keyCode == KeyEvent.KEYCODE_MENU) {
      // The menu key acts as a tap on the location thumbnail and runs whatever click listener the
      // thumbnail has.
      locationThumbImageView.performClick();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Static with a weak reference, so a queued message does not keep a destroyed activity
   * reachable. The message is ignored once the activity is gone or finishing; the other handlers
   * in this file use the same guard.
   */
  static class HideAlertHandler extends Handler {
    private WeakReference<PlaceShareActivity> placeShareActivity = null;
    private PlaceShareActivity thePlaceShareActivity = null;


    public HideAlertHandler(PlaceShareActivity placeShareActivity) {
      this.placeShareActivity = new WeakReference<PlaceShareActivity>(placeShareActivity);
    }

    @Override
    public void handleMessage(Message msg) {
      thePlaceShareActivity = placeShareActivity.get();
      if (thePlaceShareActivity != null && !thePlaceShareActivity.isFinishing()) {
        thePlaceShareActivity.alertLinearLayout.setVisibility(View.GONE);
      }
    }
  }


  /**
   * Settles the page set from the failed-share count, selects the start tab and triggers the first
   * place-list load. SendErrorFragment's delete and resend handlers post to it again, so the third
   * page follows the count.
   */
  private static class InitHandler extends Handler {
    private WeakReference<PlaceShareActivity> placeShareActivity = null;
    private PlaceShareActivity thePlaceShareActivity = null;


    public InitHandler(PlaceShareActivity placeShareActivity) {
      this.placeShareActivity = new WeakReference<PlaceShareActivity>(placeShareActivity);
    }

    @Override
    public void handleMessage(Message msg) {
      thePlaceShareActivity = placeShareActivity.get();
      if (thePlaceShareActivity != null && !thePlaceShareActivity.isFinishing()) {
        // The start tab comes from the launching Intent's "tab" extra, 0 if absent, but becomes 2
        // whenever failed shares exist.
        int gotoTab = thePlaceShareActivity.getIntent().getIntExtra("tab", 0);
        DBShare dBShare = new DBShare(Setting.getDB(thePlaceShareActivity));
        // Example: one failed share while two pages exist adds SendErrorFragment and opens page 2.
        // After it is resent and the count drops to 0, the next run finds three pages, removes it,
        // and falls back to the Intent's tab.
        if (dBShare.getSendErrorNumsByUserPrimid(Setting.userAccount.hid) > 0) {
          thePlaceShareActivity.errorRelativeLayout.setVisibility(View.VISIBLE);
          gotoTab = 2;

          // The count checks make adding and removing repeatable: repeated posts never add the
          // fragment twice or remove it when it is absent.
          if (thePlaceShareActivity.tabFragmentPagerAdapter.getCount() == 2) {
            thePlaceShareActivity.tabFragmentPagerAdapter.getFragments().add(thePlaceShareActivity.sendErrorFragment);
            // The pager must be told that its page count changed; ViewPager throws
            // IllegalStateException when the adapter's count changes without notifyDataSetChanged.
            thePlaceShareActivity.tabFragmentPagerAdapter.notifyDataSetChanged();
          }
        } else {
          thePlaceShareActivity.errorRelativeLayout.setVisibility(View.GONE);
          if (thePlaceShareActivity.tabFragmentPagerAdapter.getCount() == 3) {
            thePlaceShareActivity.tabFragmentPagerAdapter.getFragments().remove(thePlaceShareActivity.sendErrorFragment);
            thePlaceShareActivity.tabFragmentPagerAdapter.notifyDataSetChanged();
          }
        }
        // Tab selection runs after the page set is final, so index 2 exists when it is chosen
        // here. If the extra asks for 2 while only two pages exist, ViewPager clamps to the last
        // page, and both labels stay gray.
        thePlaceShareActivity.updateTab(gotoTab, true);
        // The load goes through the static placeholderFragment's handler, so it runs after this
        // message and only if that fragment is attached to an activity that is not finishing.
        PlaceShareActivity.placeholderFragment.initPlaceShareHandler.obtainMessage().sendToTarget();
      }
    }
  }

	/**
	 * Shows the alert bar, then schedules AlertNotificationRunnable with this handler 3000 ms
	 * later. The Handler created inside handleMessage uses the looper of the thread running this
	 * message.
	 */
	static class ShowAlertHandler extends Handler {
		private WeakReference<PlaceShareActivity> placeShareActivity = null;
		PlaceShareActivity thePlaceShareActivity = null;
		
		public ShowAlertHandler(PlaceShareActivity placeShareActivity) {
			this.placeShareActivity = new WeakReference<PlaceShareActivity>(placeShareActivity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			thePlaceShareActivity = this.placeShareActivity.get();
			if((thePlaceShareActivity) != null && (!thePlaceShareActivity.isFinishing())) { 
				thePlaceShareActivity.alertLinearLayout.setVisibility(View.VISIBLE);
				new android.os.Handler().postDelayed(new AlertNotificationRunnable(this), 3000);
			}
		};
	}


  /**
   * Composer page: text with emotion images, up to nine picked photos and a send button.
   * NewShareHandler takes the send result, and the activity reads contentEditText, sharePhotoList
   * and emotionLinearLayout when handling the back key.
   */
  public static class NewFragment extends Fragment {
    EditText contentEditText = null;
    private GridView gridView = null;
    private ImageView emotionImageView = null;
    private ImageView photoImageView = null;

    private ImageView toggleImageView = null;
    private ImageView deleteImageView = null;
    TextView leftNumsTextView = null;
    private ImageView okImageView = null;

    LinearLayout emotionLinearLayout = null;


    private GridView photoGridView = null;

    /**
     * Photos waiting to be sent, capped at 9 by onActivityResult. PhotoAdapter reads this field on
     * every call, so assigning a new list changes what the grid shows after the next
     * notifyDataSetChanged.
     */
    List<SharePhoto> sharePhotoList = new ArrayList<SharePhoto>();
    PhotoAdapter uploadPhotoAdapter = new PhotoAdapter();

    /**
     * Receives the send result: what 1 with the new share's Integer id in obj, -100 for a network
     * error, anything else for other failures.
     */
    NewShareHandler newShareHandler = new NewShareHandler(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View rootView = inflater.inflate(R.layout.fragment_share, container, false);
      contentEditText = (EditText) rootView.findViewById(R.id.share_fragment_content);
      gridView = (GridView) rootView.findViewById(R.id.share_fragment_emotion_list);
      emotionImageView = (ImageView) rootView.findViewById(R.id.share_fragment_emotionbtn);
      okImageView = (ImageView) rootView.findViewById(R.id.share_fragment_okbtn);
      photoImageView = (ImageView) rootView.findViewById(R.id.share_fragment_photobtn);

      toggleImageView = (ImageView) rootView.findViewById(R.id.share_fragment_emotion_toggle);
      deleteImageView = (ImageView) rootView.findViewById(R.id.share_fragment_emotion_delete);
      emotionLinearLayout = (LinearLayout) rootView.findViewById(R.id.share_fragment_emotion_outline);

      photoGridView = (GridView) rootView.findViewById(R.id.share_fragment_photolist);

      leftNumsTextView = (TextView) rootView.findViewById(R.id.share_fragment_leftnums);

      gridView.setAdapter(new EmotionAdapter());
      deleteImageView.setOnClickListener(new EmotionDeleteClickListener(this));

      // 表情按钮
      emotionImageView.setOnClickListener(new EmotionToggleClickListener(this));

      // 隐藏表情
      toggleImageView.setOnClickListener(new EmotionHideClickListener(this));
      okImageView.setOnClickListener(new SendClickListener(this));

      // The photo grid uses the single uploadPhotoAdapter instance, which onActivityResult and
      // NewShareHandler refresh after changing sharePhotoList.
      photoGridView.setAdapter(uploadPhotoAdapter);
      photoImageView.setOnClickListener(new PhotoPickClickListener(this));

      contentEditText.setOnFocusChangeListener(new LeftNumsFocusListener(this));

      contentEditText.addTextChangedListener(new LeftNumsTextWatcher(this));


      return rootView;
    }


    /**
     * Adds photos from the picker result, whose "paths" extra is a comma-separated list of file
     * paths. A result code of 0 (RESULT_CANCELED) or a missing Intent leaves the list as it is,
     * and an empty string adds nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
      if (resultCode == 0) {
        return;
      }
      if (data == null)
        return;
      String paths = data.getStringExtra("paths");
      if (!paths.equals("")) {
        String[] arrPaths = paths.split(",");
        int nums = arrPaths.length;
        int nowNums = sharePhotoList.size();
        // Only as many photos are added as fit under 9: with 7 attached and 4 picked, nums becomes
        // 2, a toast shows and only the first two paths are taken. With 9 attached, nums becomes 0
        // and nothing is added.
        if ((nowNums + nums) > 9) {
          nums = 9 - nowNums;
          Toast.makeText(getActivity(), "超出数量限制", Toast.LENGTH_LONG).show();
        }
        for (int i = 0; i < nums; i++) {
          SharePhoto sharePhoto = new SharePhoto();
          sharePhoto.path = "file://" + arrPaths[i];
          sharePhoto.encodepath = "file://" + arrPaths[i];
          sharePhoto.thumbpath = "file://" + arrPaths[i];
          sharePhotoList.add(sharePhoto);
        }
        uploadPhotoAdapter.notifyDataSetChanged();
      }
    }

    /**
     * Grid of the emotion images from Setting.getEmotions(). Item ids are positions, and each bind
     * attaches click and long-click listeners that carry this adapter and the position.
     */
    class EmotionAdapter extends BaseAdapter {
      final NewFragment newFragment = NewFragment.this;
      private ImageView emotionImageView = null;


      List<Emotion> emotionList = new ArrayList<Emotion>();

      public EmotionAdapter() {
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
        // Listeners are set on every bind, not only when a cell is inflated, so a recycled cell
        // reports its current position instead of the one it was created for.
        emotionImageView.setOnClickListener(new EmotionItemClickListener(this, position));

        emotionImageView.setOnLongClickListener(new EmotionItemLongClickListener(this, position));
        return convertView;
      }
    }

    /**
     * Shows the pending photos. The count and the items come straight from
     * NewFragment.sharePhotoList at call time, so the adapter never holds a list of its own.
     */
    class PhotoAdapter extends BaseAdapter {
      final NewFragment newFragment = NewFragment.this;
      private ImageView photoImageView = null;


      @Override
      public int getCount() {
        return sharePhotoList.size();
      }

      @Override
      public Object getItem(int position) {
        return sharePhotoList.get(position);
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
        photoImageView = (ImageView) convertView.findViewById(R.id.share_layout_photo);

        Setting.imageLoader.displayImage(sharePhotoList.get(position).path, photoImageView, Setting.displayImageOptions);
        // Set on every bind so a recycled cell opens the photo now at this position;
        // PhotoItemClickListener gets the adapter and the index.
        photoImageView.setOnClickListener(new PhotoItemClickListener(this, position));
        return convertView;
      }
    }


    /**
     * Holds the fragment weakly and also requires it to be attached to a live activity, since the
     * success path starts an activity and shows toasts.
     */
    static class NewShareHandler extends Handler {
      private WeakReference<NewFragment> newFragment = null;
      private NewFragment theNewFragment = null;


      public NewShareHandler(NewFragment newFragment) {
        this.newFragment = new WeakReference<NewFragment>(newFragment);
      }

      @Override
      public void handleMessage(Message msg) {
        theNewFragment = newFragment.get();
        if (theNewFragment != null && theNewFragment.getActivity() != null && !theNewFragment.getActivity().isFinishing()) {

          // On success obj must be an Integer share id, because the cast below throws for anything
          // else. The photo upload uses the static service reference set by the binding.
          if (msg.what == 1) {
            // 发送图片
            bigXuIMService.uploadSharePhotos();
            // 成功后清空content
            Intent intent = new Intent(theNewFragment.getActivity(), ShareDetailActivity.class);
            // The detail screen opens on the new share's id at position 0.
            intent.putExtra("id", (Integer) msg.obj);
            intent.putExtra("position", 0);
            theNewFragment.getActivity().startActivity(intent);
            theNewFragment.contentEditText.setText("");

            // Assigning a new empty list clears the grid, because PhotoAdapter reads this field.
            // It also makes the back-key guard see zero photos.
            theNewFragment.sharePhotoList = new ArrayList<SharePhoto>();
            theNewFragment.uploadPhotoAdapter.notifyDataSetChanged();
            // Reloads the place list so the new share is there when the user switches back to page
            // 0.
            PlaceShareActivity.placeholderFragment.initPlaceShareHandler.obtainMessage().sendToTarget();
          } else if (msg.what == -100) {
            Toast.makeText(theNewFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
          } else {
            Toast.makeText(theNewFragment.getActivity(), "发布失败", Toast.LENGTH_LONG).show();
          }


        }
      }
    }
  }

	/**
	 * A placeholder fragment containing a simple view.
	 */
  public static class PlaceholderFragment extends Fragment {
    private ExpandableListView shareExpandableListView = null;
    private TextView notFoundTextView = null;

    /**
     * Comment input bar on the place list; the back key hides it, and CommentHandler hides it
     * after a successful comment.
     */
    LinearLayout commentOutlineLinearLayout = null;
    private ImageView moreImageView = null;
    EditText contentEditText = null;
    private ImageView sendImageView = null;
    GridView emotionGridView = null;


    /**
     * InitPlaceShareHandler sets isLoading true and isSyncAll false when it starts a sync. The
     * sync callback and the scroll listener each receive a reference that reaches this fragment.
     */
    boolean isLoading = false;
    boolean isSyncAll = false;

    private ShareAdapter shareAdapter = new ShareAdapter();
		/**
		 * Each entry is one share row. getGroupView reads the keys updatestatus, avatar, name,
		 * content, createtime, adddesc, primid, userprimid, photos, likes and comments. photos holds a List
		 * of SharePhoto; likes and comments hold Lists of Maps with String values. A missing or
		 * null value throws as soon as toString is called or the list is used.
		 */
    List<Map<String, Object>> shareList = new ArrayList<Map<String, Object>>();

    /**
     * Each handler holds this fragment weakly. InitPlaceShareHandler does the first load,
     * LoadPlaceShareListHandler rebuilds the list from its message, and the other four show like,
     * delete, comment and delete-comment results.
     */
    LoadPlaceShareListHandler loadPlaceShareListHandler = new LoadPlaceShareListHandler(this);


    private InitPlaceShareHandler initPlaceShareHandler = new InitPlaceShareHandler(this);


    LikeHandler likeHandler = new LikeHandler(this);
    DeleteHandler deleteHandler = new DeleteHandler(this);
    CommentHandler commentHandler = new CommentHandler(this);
    DeleteCommentHandler deleteCommentHandler = new DeleteCommentHandler(this);


    /**
     * Page size. The first load and the sync both ask for 100 rows, and LoadPlaceShareListHandler
     * rebuilds with the synced count plus 100.
     */
    int offset = 100;
    int pos = -1;

    /**
     * Reset to 0, together with the input hint, after a successful comment.
     */
    int atUserPrimid = 0;


    /**
     * Rebuilds shareList from the local database. A start at or below 0 begins a new list; any
     * other start appends to the current one. Each Share becomes a map with the keys getGroupView
     * reads, and the author name, avatar, photos, likes and comments are resolved with further
     * queries for every share.
     */
    private void loadPlaceShareList(int start, int limit) {
      if (start <= 0)
        shareList = new ArrayList<Map<String, Object>>();
      List<Share> shares = new ArrayList<Share>();
      // The scope value picks which of the three queries runs; all of them pass start, limit and
      // 1.
      if (PlaceShareActivity.scope == 1) {
        DBShare dBShare = new DBShare(Setting.getDB(getActivity()));

        shares = dBShare.getList(Setting.userAccount.hid, 1, start, limit, 1);
      } else if (PlaceShareActivity.scope == 2) {
        JSDBPlaceShare dBPlaceShare = new JSDBPlaceShare(Setting.getJSDB());
        shares = dBPlaceShare.getListByLocation(Setting.userAccount.hid, PlaceShareActivity.location.primid, PlaceShareActivity.location.radius, start, limit, 1);
      } else {
        DBShare dBShare = new DBShare(Setting.getDB(getActivity()));

        shares = dBShare.getList(Setting.userAccount.hid, 0, start, limit, 1);
      }


      // An empty result leaves shareList as set above: empty when start <= 0, unchanged when
      // appending.
      if (!shares.isEmpty()) {
        DBSharePhoto dBSharePhoto = new DBSharePhoto(Setting.getDB(getActivity()));
        DBShareLike dBShareLike = new DBShareLike(Setting.getDB(getActivity()));
        DBShareComment dBShareComment = new DBShareComment(Setting.getDB(getActivity()));
        DBUserAccount dBUserAccount = new DBUserAccount(Setting.getDB(getActivity()));
        for (Share share : shares) {
          Map<String, Object> shareMap = new HashMap<String, Object>();
          shareMap.put("primid", share.primid);
          shareMap.put("userprimid", share.userprimid);
          shareMap.put("content", share.content);
          shareMap.put("createtime", share.createtime);
          shareMap.put("updatetime", share.updatetime);
          shareMap.put("locationid", share.locationid);
          shareMap.put("provincename", share.provincename);
          shareMap.put("cityname", share.cityname);
          shareMap.put("districtname", share.districtname);
          shareMap.put("adddesc", share.adddesc);
          shareMap.put("updatestatus", share.updatestatus);
          // getInfoArrByPrimid must return an object for every author, since its username is read
          // directly; liker and commenter lookups below have the same requirement.
          UserAccount userAccount = dBUserAccount.getInfoArrByPrimid(share.userprimid);
          shareMap.put("name", userAccount.username);

          shareMap.put("avatar", Functions.getUserAvatar(share.userprimid, getActivity()));

          // like
          if (dBShareLike.isLike(Setting.userAccount.hid, share.primid)) {
            // islike holds the string "1" when the current user has liked the share, "0"
            // otherwise.
            shareMap.put("islike", "1");
          } else {
            shareMap.put("islike", "0");
          }

          List<Map<String, String>> shareLikes = new ArrayList<Map<String, String>>();
          // Photos are fetched with share.photonums as the last argument, and getGroupView picks
          // its grid layout from the size of this list.
          shareMap.put("photos", dBSharePhoto.getListBySharePrimid(share.primid, 0, share.photonums));

          List<ShareLike> tmpLikes = new ArrayList<ShareLike>(); // 点赞者列表

          // 发布者显示所有点赞者
          if (share.userprimid == Setting.userAccount.hid) {
            tmpLikes = dBShareLike.getListBySharePrmid(share.primid, 0, 10, 1);
          } else { // 非发布者，只显示含某用户的点赞者

            tmpLikes = dBShareLike.getVisibleListBySharePrmid(share.primid, Setting.userAccount.hid, 0, 10, 1);
          }

          // Each like becomes a map of Strings: primid and userprimid as decimal text, plus the
          // liker's username. Comments below add their content.
          for (ShareLike shareLike : tmpLikes) {
            Map<String, String> shareLikeMap = new HashMap<String, String>();
            shareLikeMap.put("primid", String.valueOf(shareLike.primid));
            shareLikeMap.put("userprimid", String.valueOf(shareLike.userprimid));

            shareLikeMap.put("username", dBUserAccount.getInfoArrByPrimid(shareLike.userprimid).username);
            shareLikes.add(shareLikeMap);
          }
          shareMap.put("likes", shareLikes);

          List<Map<String, String>> shareComments = new ArrayList<Map<String, String>>();

          List<ShareComment> tmpComments = new ArrayList<ShareComment>();
          // 发布者显示所有评论
          if (share.userprimid == Setting.userAccount.hid) {
            tmpComments = dBShareComment.getListBySharePrmid(share.primid, 0, 10, 1);
          } else { // 非发布者，只显示可见的评论

            tmpComments = dBShareComment.getVisibleListBySharePrmid(share.primid, Setting.userAccount.hid, 0, 10, 1);
          }

          for (ShareComment shareComment : tmpComments) {
            Map<String, String> shareCommentMap = new HashMap<String, String>();
            shareCommentMap.put("primid", String.valueOf(shareComment.primid));
            shareCommentMap.put("userprimid", String.valueOf(shareComment.userprimid));
            shareCommentMap.put("username", dBUserAccount.getInfoArrByPrimid(shareComment.userprimid).username);
            shareCommentMap.put("content", shareComment.content);
            shareComments.add(shareCommentMap);
          }
          shareMap.put("comments", shareComments);

          // Maps are appended in query order, so a group position in the list is an index into
          // this order.
          shareList.add(shareMap);
        }
      }
    }

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_place_share, container,
					false);
			
		    shareExpandableListView = (ExpandableListView)rootView.findViewById(R.id.placeshare_fragment_share);
		    notFoundTextView		=(TextView)rootView.findViewById(R.id.placeshare_fragment_notfound);
		    commentOutlineLinearLayout = (LinearLayout)rootView.findViewById(R.id.placeshare_fragment_comment_outline);
		    moreImageView							= (ImageView)rootView.findViewById(R.id.placeshare_fragment_more);
		    contentEditText							= (EditText)rootView.findViewById(R.id.placeshare_fragment_content);
		    sendImageView							= (ImageView)rootView.findViewById(R.id.placeshare_fragment_send);
		    emotionGridView						  	= (GridView)rootView.findViewById(R.id.placeshare_fragment_emotion_list);
		    
			// The comment bar's emotion grid uses PlaceholderFragment's own EmotionAdapter, whose
			// listeners differ from the composer's.
			emotionGridView.setAdapter(new EmotionAdapter());
		    
		    shareExpandableListView.setAdapter(shareAdapter);
		    // notFoundTextView shows in place of the list while shareList is empty.
		    shareExpandableListView.setEmptyView(notFoundTextView);
		    // No expand arrow is drawn; getChildrenCount returns 0, so rows never open into
		    // children.
		    shareExpandableListView.setGroupIndicator(null);
		    shareExpandableListView.setOnGroupClickListener(new OnGroupClickListener() {
				
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v,
						int groupPosition, long id) {
					
					// The share primid is parsed from the row's map. requestCode 2 makes
					// onActivityResult reload the list when the detail screen closes.
					startActivityForResult(new Intent(getActivity(), ShareDetailActivity.class)
						.putExtra("id", Integer.parseInt(shareList.get(groupPosition).get("primid").toString())), 2);
					// Returning false leaves the click to ExpandableListView's own group handling
					// as well.
					return false;
				}
			});
		    
		    moreImageView.setOnClickListener(new PlaceholderEmotionToggleClickListener(PlaceholderFragment.this));
		    
		    sendImageView.setOnClickListener(new CommentClickListener(PlaceholderFragment.this));
		    
		    shareExpandableListView.setOnScrollListener(new PlaceShareListScrollListener(PlaceholderFragment.this));
			
		    return rootView;
		}
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			
			// Only requestCode 2, from the group click, reloads; other request codes only reach
			// super.
			if (requestCode == 2){
				// Reloads as many rows as are shown now, keeping the list's length: with 130 rows,
				// loadPlaceShareList(0, 130) rebuilds all 130 with their current likes and
				// comments from the database.
				loadPlaceShareList(0, shareList.size());
				shareAdapter.notifyDataSetChanged();
			}
		}
		
		static class InitPlaceShareHandler extends Handler{
			private WeakReference<PlaceholderFragment> placeholderFragment = null;
			PlaceholderFragment thePlaceholderFragment 								= null;
			
			public InitPlaceShareHandler(PlaceholderFragment painPointFragment){
				this.placeholderFragment = new WeakReference<PlaceholderFragment>(painPointFragment);
			}
			public void handleMessage(Message msg){
				thePlaceholderFragment = placeholderFragment.get();
				if (thePlaceholderFragment == null)
					return;
				
				if (thePlaceholderFragment.getActivity() == null || thePlaceholderFragment.getActivity().isFinishing())
					return;
				
				// The spinner goes up before the database read; this method never hides it.
				progressBar.setVisibility(View.VISIBLE);
				// The first page comes from the local database at once, before any sync result.
				thePlaceholderFragment.loadPlaceShareList(0, thePlaceholderFragment.offset);
				thePlaceholderFragment.shareAdapter.notifyDataSetChanged();
				
				// Skipped when the database returned nothing, since there is no visible row to
				// mark.
				if (!thePlaceholderFragment.shareList.isEmpty()){
					DBShare dbShare = new DBShare(Setting.getDB(thePlaceholderFragment.getActivity()));
					// Visible shares whose updatestatus is above 0 are set to -1 in the database,
					// the same marking the scroll listener does. The rows on screen may still be
					// those of the list before this reload, which can be longer.
					for(int i=thePlaceholderFragment.shareExpandableListView.getFirstVisiblePosition(); i<=thePlaceholderFragment.shareExpandableListView.getLastVisiblePosition() && i<thePlaceholderFragment.shareList.size(); i++){
						if (Integer.parseInt(thePlaceholderFragment.shareList.get(i).get("updatestatus").toString()) > 0){
							dbShare.updateUpdateStatusByPrimid(Integer.parseInt(thePlaceholderFragment.shareList.get(i).get("primid").toString()), -1);
						}
					}
				}
				
				// The sync key name and value come from Functions for the current scope and
				// location. They select the stored MobileSyncInfo whose endtime is passed to the
				// sync.
				theLocation = PlaceShareActivity.location;
				mobileSyncInfoName 													= Functions.getShareMobileSyncInfoName(scope, theLocation);
				mobileSyncInfoVal													= Functions.getMobileSyncInfoVal(scope, theLocation);
				DBMobileSyncInfo dbMobileSyncInfo = new DBMobileSyncInfo(Setting.getDB(thePlaceholderFragment.getActivity()));
				// mobileSyncInfo is dereferenced below, so getInfoByNameWithVal must return an
				// object even when no sync has been recorded under this name.
				MobileSyncInfo mobileSyncInfo = dbMobileSyncInfo.getInfoByNameWithVal(Setting.userAccount.hid, mobileSyncInfoName, mobileSyncInfoVal);
				
				// Both flags change on the fragment before the sync starts.
				thePlaceholderFragment.isLoading = true;
				thePlaceholderFragment.isSyncAll = false;
				
				SyncShare syncShare = new SyncShare();
				
					// PlaceShareInitSyncCallback receives this handler, not the fragment. The
					// request asks for offset rows starting at the stored endtime, with an empty
					// string and 0 as the remaining arguments.
					syncShare.setOnSynShareListByCreateTimeCallBack(new PlaceShareInitSyncCallback(this));
					syncShare.syncShareListByCreateTime(scope, theLocation.primid, theLocation.radius, mobileSyncInfo.endtime, "", 0, thePlaceholderFragment.offset, thePlaceholderFragment.getActivity());
				
				
			}
			/**
			 * Filled in on every handleMessage run, so they hold the values of the latest sync
			 * start.
			 */
			String mobileSyncInfoName = "";
			String mobileSyncInfoVal  = "";
			private Location theLocation				= new Location();
		}

		static class CommentHandler extends Handler{
			private WeakReference<PlaceholderFragment> placeholderFragment = null;
			private PlaceholderFragment thePlaceholderFragment 								= null;
			
			public CommentHandler(PlaceholderFragment painPointFragment){
				this.placeholderFragment = new WeakReference<PlaceholderFragment>(painPointFragment);
			}
			public void handleMessage(Message msg){
				thePlaceholderFragment = placeholderFragment.get();
				if (thePlaceholderFragment == null)
					return;
				
				if (thePlaceholderFragment.getActivity() == null || thePlaceholderFragment.getActivity().isFinishing())
					return;
				// Success closes the comment bar, clears the text, resets atUserPrimid to 0 and
				// restores the hint. The list is only rebound, not reloaded, so rows show what
				// their maps already hold.
				if (msg.what == 1){
					Toast.makeText(thePlaceholderFragment.getActivity(), "成功评论简报", Toast.LENGTH_LONG).show();
					thePlaceholderFragment.commentOutlineLinearLayout.setVisibility(View.GONE);
					thePlaceholderFragment.contentEditText.setText("");
					thePlaceholderFragment.shareAdapter.notifyDataSetChanged();
					thePlaceholderFragment.atUserPrimid = 0;
					thePlaceholderFragment.contentEditText.setHint("评论内容");
				}else if (msg.what == -100){
					Toast.makeText(thePlaceholderFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
				}else {
					Toast.makeText(thePlaceholderFragment.getActivity(), "评论简报失败，请重试", Toast.LENGTH_LONG).show();
				}
				
				// Hides the shared spinner on every outcome that reaches here, as the delete, like
				// and delete-comment handlers do; the early returns above leave it as it is.
				progressBar.setVisibility(View.GONE);
			}
			
		}
		
		static class DeleteHandler extends Handler{
			private WeakReference<PlaceholderFragment> placeholderFragment = null;
			private PlaceholderFragment thePlaceholderFragment 								= null;
			
			public DeleteHandler(PlaceholderFragment painPointFragment){
				this.placeholderFragment = new WeakReference<PlaceholderFragment>(painPointFragment);
			}
			public void handleMessage(Message msg){
				thePlaceholderFragment = placeholderFragment.get();
				if (thePlaceholderFragment == null)
					return;
				
				if (thePlaceholderFragment.getActivity() == null || thePlaceholderFragment.getActivity().isFinishing())
					return;
				if (msg.what == 1){
					// arg1 is the row index to drop, and List.remove(int) removes by position. The
					// index has to match the row the request came from, since a reload between the
					// request and this reply renumbers rows.
					thePlaceholderFragment.shareList.remove(msg.arg1);
					Toast.makeText(thePlaceholderFragment.getActivity(), "成功删除简报", Toast.LENGTH_LONG).show();
					thePlaceholderFragment.shareAdapter.notifyDataSetChanged();
				}else if (msg.what == -100){
					Toast.makeText(thePlaceholderFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
				}else {
					Toast.makeText(thePlaceholderFragment.getActivity(), "删除简报失败，请重试", Toast.LENGTH_LONG).show();
				}
				progressBar.setVisibility(View.GONE);
			}
		}
		
		static class LikeHandler extends Handler{
			private WeakReference<PlaceholderFragment> placeholderFragment = null;
			private PlaceholderFragment thePlaceholderFragment 								= null;
			
			public LikeHandler(PlaceholderFragment painPointFragment){
				this.placeholderFragment = new WeakReference<PlaceholderFragment>(painPointFragment);
			}
			public void handleMessage(Message msg){
				thePlaceholderFragment = placeholderFragment.get();
				if (thePlaceholderFragment == null)
					return;
				
				if (thePlaceholderFragment.getActivity() == null || thePlaceholderFragment.getActivity().isFinishing())
					return;
				if (msg.what == 1){
					// obj is an Integer: 1 for a new like, any other value for an undo. A
					// non-Integer obj throws on the cast.
					if ((Integer)msg.obj == 1)
						Toast.makeText(thePlaceholderFragment.getActivity(), "赞", Toast.LENGTH_LONG).show();
					else 
						Toast.makeText(thePlaceholderFragment.getActivity(), "取消赞", Toast.LENGTH_LONG).show();
					
					// Only rebinds: the rows show the likes their maps held at the last load.
					thePlaceholderFragment.shareAdapter.notifyDataSetChanged();
				}else if (msg.what == -100){
					Toast.makeText(thePlaceholderFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
				}else {
					Toast.makeText(thePlaceholderFragment.getActivity(), "赞失败，请重试", Toast.LENGTH_LONG).show();
				}
				progressBar.setVisibility(View.GONE);
			}
			
		}
		
		static class DeleteCommentHandler extends Handler{
			private WeakReference<PlaceholderFragment> placeholderFragment = null;
			private PlaceholderFragment thePlaceholderFragment 								= null;
			
			public DeleteCommentHandler(PlaceholderFragment painPointFragment){
				this.placeholderFragment = new WeakReference<PlaceholderFragment>(painPointFragment);
			}
			public void handleMessage(Message msg){
				thePlaceholderFragment = placeholderFragment.get();
				if (thePlaceholderFragment == null)
					return;
				
				if (thePlaceholderFragment.getActivity() == null || thePlaceholderFragment.getActivity().isFinishing())
					return;
				if (msg.what == 1){
					Toast.makeText(thePlaceholderFragment.getActivity(), "成功删除简报评论", Toast.LENGTH_LONG).show();
					// Only rebinds the rows, so the comments shown are those from the last load.
					thePlaceholderFragment.shareAdapter.notifyDataSetChanged();
				}else if (msg.what == -100){
					Toast.makeText(thePlaceholderFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
				}else {
					Toast.makeText(thePlaceholderFragment.getActivity(), "删除简报评论失败，请重试", Toast.LENGTH_LONG).show();
				}
				progressBar.setVisibility(View.GONE);
			}
			
		}
		
		static class LoadPlaceShareListHandler extends Handler{
			private WeakReference<PlaceholderFragment> placeholderFragment = null;
			private PlaceholderFragment thePlaceholderFragment 								= null;
			
			public LoadPlaceShareListHandler(PlaceholderFragment placeholderFragment){
				this.placeholderFragment = new WeakReference<PlaceholderFragment>(placeholderFragment);
			}
			public void handleMessage(Message msg){
				thePlaceholderFragment = placeholderFragment.get();
				if (thePlaceholderFragment == null)
					return;
				
				if (thePlaceholderFragment.getActivity() == null || thePlaceholderFragment.getActivity().isFinishing())
					return;
				// obj is the number of newly synced shares. Example: obj 12 rebuilds the list from
				// row 0 with up to 12 + 100 = 112 rows.
				if (msg.what == 1){
					// msg.obj holds the number of newly synced shares
					thePlaceholderFragment.loadPlaceShareList(0, (Integer)msg.obj + thePlaceholderFragment.offset);
					thePlaceholderFragment.shareAdapter.notifyDataSetChanged();
				}else if (msg.what == -100){
					Toast.makeText(thePlaceholderFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
				}
				// Runs for every outcome that passed the guards above, including what values other
				// than 1 and -100, which show no toast.
				progressBar.setVisibility(View.GONE);
			}
			
		}
		
		/**
		 * Same emotion grid as the composer's, but each cell gets PlaceShareEmotionClickListener
		 * and PlaceShareEmotionLongClickListener, which act for the comment bar.
		 */
		class EmotionAdapter extends BaseAdapter{
			final PlaceholderFragment fragment = PlaceholderFragment.this;

			private ImageView emotionImageView = null;
			
			List<Emotion> emotionList																		= new ArrayList<Emotion>();
			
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
				
				if (convertView == null){
					convertView = getActivity().getLayoutInflater().inflate(R.layout.layout_emotion, parent, false);
				}
				
				emotionImageView 							= (ImageView)convertView.findViewById(R.id.emotion_layout_photo);
				
				Setting.imageLoader.displayImage("drawable://" + emotionList.get(position).r, emotionImageView, Setting.displayImageOptionsWithoutDefault);
				
				emotionImageView.setOnClickListener(new PlaceShareEmotionClickListener(this, position));
				
				emotionImageView.setOnLongClickListener(new PlaceShareEmotionLongClickListener(this, position));
				
				return convertView;
			}
		}
		
		
		/**
		 * 区域广播适配器。
		 */
		class ShareAdapter extends BaseExpandableListAdapter{
			/**
			 * Groups are the maps in shareList and have no children. The view fields below are
			 * reassigned on every getGroupView call, so each holds only the row being built at
			 * that moment.
			 */
			final PlaceholderFragment fragment = PlaceholderFragment.this;

			private TextView 							timeTextView							= null;
			private TextView 							contentTextView							= null;
			private LinearLayout 						photoOutLineLinearLayout				= null;
			private ImageView 							thumbImageView							= null;
			private TextView 							nameTextView							= null;
			private TextView 							locationTextView						= null;
			private TextView 							moreTextView							= null;
			private LinearLayout 						commentLinearLayout						= null;
			private TextView 							likesTextView							= null;
			private ListView 							commentListView							= null;
			private ImageView 							notificationImageView					= null;
			
			
			/**
			 * Rows never have children, so the child methods return null or 0 and getChildView is
			 * never asked for a real view.
			 */
			@Override
			public Object getChild(int groupPosition, int childPosition) {
				return null;
			}

			@Override
			public long getChildId(int groupPosition, int childPosition) {
				return 0;
			}

			@Override
			public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
					ViewGroup parent) {
				return null;
			}

			@Override
			public int getChildrenCount(int groupPosition) {
				return 0;
			}

			@Override
			public Object getGroup(int groupPosition) {
				return shareList.get(groupPosition);
			}

			@Override
			public int getGroupCount() {
				return shareList.size();
			}

			@Override
			public long getGroupId(int groupPosition) {
				// Ids are positions, and hasStableIds returns false, so ids carry no meaning
				// across a reload.
				return groupPosition;
			}

			@Override
			public View getGroupView(final int groupPosition, boolean isExpanded,
					View convertView, ViewGroup parent) {
				
				// A recycled row is reused as it is; every view and listener below is reset, so
				// nothing from the previous share remains.
				if(convertView==null)convertView=getActivity().getLayoutInflater().inflate(R.layout.layout_placeshare, parent, false);
				
				thumbImageView=(ImageView) convertView.findViewById(R.id.placeshare_layout_avatar);
				timeTextView=(TextView) convertView.findViewById(R.id.placeshare_layout_time);
				contentTextView=(TextView) convertView.findViewById(R.id.placeshare_layout_content);
				photoOutLineLinearLayout=(LinearLayout) convertView.findViewById(R.id.placeshare_layout_photo_outline);
				nameTextView=(TextView) convertView.findViewById(R.id.placeshare_layout_name);
				locationTextView=(TextView) convertView.findViewById(R.id.placeshare_layout_location);
				moreTextView=(TextView) convertView.findViewById(R.id.placeshare_layout_more);
				commentLinearLayout=(LinearLayout) convertView.findViewById(R.id.placeshare_layout_commentoutline);
				likesTextView=(TextView) convertView.findViewById(R.id.placeshare_layout_likes);
				commentListView=(ListView) convertView.findViewById(R.id.placeshare_layout_comments);
				notificationImageView=(ImageView) convertView.findViewById(R.id.placeshare_layout_notification);
				
				// updatestatus above 0 shows the notification badge. InitPlaceShareHandler sets
				// visible rows to -1 in the database, and the badge goes the next time the list is
				// loaded.
				if(Integer.parseInt(shareList.get(groupPosition).get("updatestatus").toString())>0){
					notificationImageView.setVisibility(View.VISIBLE);
				}else{
					notificationImageView.setVisibility(View.GONE);
				}
				
				Setting.imageLoader.displayImage(shareList.get(groupPosition).get("avatar").toString(), thumbImageView, Setting.displayImageOptions);
				nameTextView.setText(shareList.get(groupPosition).get("name").toString());
				contentTextView.setText(ChatEmotion.formatWithEmotion(shareList.get(groupPosition).get("content").toString(),Setting.getEmotions(),getActivity(),Setting.getEmotionSize(getActivity())));
				// createtime is formatted by Functions.getShortDay from its string form.
				timeTextView.setText(Functions.getShortDay(shareList.get(groupPosition).get("createtime").toString()));
				locationTextView.setText(shareList.get(groupPosition).get("adddesc").toString());
				// Listeners capture groupPosition, so they act on whichever share occupies that
				// position when tapped.
				locationTextView.setOnClickListener(new PlaceShareLocationClickListener(this, groupPosition));
				moreTextView.setOnClickListener(new ShareOptionsListener(this, groupPosition));
				thumbImageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						showUserInfo(groupPosition);
					}
				});
				nameTextView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						showUserInfo(groupPosition);
					}
				});
				
				// Clears the previous photo grid first; a recycled row would otherwise keep it
				// alongside the new one.
				photoOutLineLinearLayout.removeAllViews();
				
				// Unchecked cast: the "photos" entry must be a List of SharePhoto, as
				// loadPlaceShareList stores it.
				final List<SharePhoto> sharePhotos = (List<SharePhoto>)shareList.get(groupPosition).get("photos");
				if(!sharePhotos.isEmpty()){
					//photo list
					int photoNums=sharePhotos.size();
					// Each count from 1 to 8 inflates its own layout and sizes its cells from the
					// widths computed in onCreate. Nine or more use the nine-cell layout and draw
					// only the first nine.
					if(photoNums==1){
						View photoView=LayoutInflater.from(getActivity()).inflate(R.layout.layout_attachment_photo1, null);
						ImageView imageView1=(ImageView) photoView.findViewById(R.id.attachment_layout_photo1);
						// Cells load from encodepath; viewPhoto passes path for the full image and
						// encodepath as the thumbnail.
						Setting.imageLoader.displayImage(sharePhotos.get(0).encodepath, imageView1, Setting.displayImageOptionsWithoutDefault);
						
						//设置宽高
						imageView1.getLayoutParams().height=imgMidFrameWidth;
						// One photo: a frame-wide cell of mid height, 840 by 557 in the onCreate
						// example. setLayoutParams below replaces the inflated params with a new
						// object of the same size, which is what layout uses.
						imageView1.getLayoutParams().width=imgFrameWidth;
						LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(imgFrameWidth,imgMidFrameWidth);
						imageView1.setLayoutParams(layoutParams);
						
						photoOutLineLinearLayout.addView(photoView);
						imageView1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								// Each cell opens the viewer at its own index; the share's content
								// is read from shareList when tapped.
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 0);
							}
						});
					}else if(photoNums==2){
						View photoView=LayoutInflater.from(getActivity()).inflate(R.layout.layout_attachment_photo2, null);
						ImageView imageView1=(ImageView) photoView.findViewById(R.id.attachment_layout_photo1);
						ImageView imageView2=(ImageView) photoView.findViewById(R.id.attachment_layout_photo2);
						Setting.imageLoader.displayImage(sharePhotos.get(0).encodepath, imageView1, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(1).encodepath, imageView2, Setting.displayImageOptionsWithoutDefault);
						//设置宽高
						imageView1.getLayoutParams().height=imgFrameWidth;
						// Two photos: the first cell is a frame square (840 by 840) set with
						// RelativeLayout params, and the second a small square (277) with 4-pixel
						// left and top margins.
						imageView1.getLayoutParams().width=imgFrameWidth;
						RelativeLayout.LayoutParams rLayoutParams=new RelativeLayout.LayoutParams(imgFrameWidth,imgFrameWidth);
						imageView1.setLayoutParams(rLayoutParams);
						imageView2.getLayoutParams().height=imgSmallFrameWidth;
						imageView2.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgSmallFrameWidth);
						layoutParams.setMargins(4, 4, 0, 0);
						imageView2.setLayoutParams(layoutParams);
						
						photoOutLineLinearLayout.addView(photoView);
						imageView1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 0);
							}
						});
						imageView2.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 1);
							}
						});
					}else if(photoNums==3){
						View photoView=LayoutInflater.from(getActivity()).inflate(R.layout.layout_attachment_photo3, null);
						ImageView imageView1=(ImageView) photoView.findViewById(R.id.attachment_layout_photo1);
						ImageView imageView2=(ImageView) photoView.findViewById(R.id.attachment_layout_photo2);
						ImageView imageView3=(ImageView) photoView.findViewById(R.id.attachment_layout_photo3);
						Setting.imageLoader.displayImage(sharePhotos.get(0).encodepath, imageView1, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(1).encodepath, imageView2, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(2).encodepath, imageView3, Setting.displayImageOptionsWithoutDefault);
						
						//设置宽高
						imageView1.getLayoutParams().height=imgFrameWidth;
						// Three photos: a mid-wide, frame-tall first cell (557 by 840) beside two
						// small-wide, half-tall cells (277 by 418). The halves stack as 418 + 4 +
						// 418 = 840, matching the first cell's height, with the 4-pixel top margin
						// on the third cell.
						imageView1.getLayoutParams().width=imgMidFrameWidth;
						RelativeLayout.LayoutParams rLayoutParams=new RelativeLayout.LayoutParams(imgMidFrameWidth,imgFrameWidth);
						imageView1.setLayoutParams(rLayoutParams);
						imageView2.getLayoutParams().height=imgHalfWidth;
						imageView2.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgHalfWidth);
						layoutParams.setMargins(4, 0, 0, 0);
						imageView2.setLayoutParams(layoutParams);
						imageView3.getLayoutParams().height=imgHalfWidth;
						imageView3.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams1=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgHalfWidth);
						layoutParams1.setMargins(4, 4, 0, 0);
						imageView3.setLayoutParams(layoutParams1);
						
						photoOutLineLinearLayout.addView(photoView);
						imageView1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 0);
							}
						});
						imageView2.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 1);
							}
						});
						imageView3.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 2);
							}
						});
					}else if(photoNums==4){
						View photoView=LayoutInflater.from(getActivity()).inflate(R.layout.layout_attachment_photo4, null);
						ImageView imageView1=(ImageView) photoView.findViewById(R.id.attachment_layout_photo1);
						ImageView imageView2=(ImageView) photoView.findViewById(R.id.attachment_layout_photo2);
						ImageView imageView3=(ImageView) photoView.findViewById(R.id.attachment_layout_photo3);
						ImageView imageView4=(ImageView) photoView.findViewById(R.id.attachment_layout_photo4);
						Setting.imageLoader.displayImage(sharePhotos.get(0).encodepath, imageView1, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(1).encodepath, imageView2, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(2).encodepath, imageView3, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(3).encodepath, imageView4, Setting.displayImageOptionsWithoutDefault);
						
						//设置宽高
						imageView1.getLayoutParams().height=imgFrameWidth;
						// Four photos: a frame square first cell, then three small squares; the
						// second has only a left margin and the third and fourth have left and top
						// margins of 4.
						imageView1.getLayoutParams().width=imgFrameWidth;
						LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(imgFrameWidth,imgFrameWidth);
						imageView1.setLayoutParams(layoutParams);
						imageView2.getLayoutParams().height=imgSmallFrameWidth;
						imageView2.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams1=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgSmallFrameWidth);
						layoutParams1.setMargins(4, 0, 0, 0);
						imageView2.setLayoutParams(layoutParams1);
						imageView3.getLayoutParams().height=imgSmallFrameWidth;
						imageView3.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams2=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgSmallFrameWidth);
						layoutParams2.setMargins(4, 4, 0, 0);
						imageView3.setLayoutParams(layoutParams2);
						imageView4.getLayoutParams().height=imgSmallFrameWidth;
						imageView4.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams3=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgSmallFrameWidth);
						layoutParams3.setMargins(4, 4, 0, 0);
						imageView4.setLayoutParams(layoutParams3);
						
						photoOutLineLinearLayout.addView(photoView);
						imageView1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 0);
							}
						});
						imageView2.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 1);
							}
						});
						imageView3.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 2);
							}
						});
						imageView4.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 3);
							}
						});
					}else if(photoNums==5){
						View photoView=LayoutInflater.from(getActivity()).inflate(R.layout.layout_attachment_photo5, null);
						ImageView imageView1=(ImageView) photoView.findViewById(R.id.attachment_layout_photo1);
						ImageView imageView2=(ImageView) photoView.findViewById(R.id.attachment_layout_photo2);
						ImageView imageView3=(ImageView) photoView.findViewById(R.id.attachment_layout_photo3);
						ImageView imageView4=(ImageView) photoView.findViewById(R.id.attachment_layout_photo4);
						ImageView imageView5=(ImageView) photoView.findViewById(R.id.attachment_layout_photo5);
						Setting.imageLoader.displayImage(sharePhotos.get(0).encodepath, imageView1, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(1).encodepath, imageView2, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(2).encodepath, imageView3, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(3).encodepath, imageView4, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(4).encodepath, imageView5, Setting.displayImageOptionsWithoutDefault);
						
						//设置宽高
						imageView1.getLayoutParams().height=imgMidFrameWidth;
						// Five photos: a mid square first cell and a small-wide, mid-tall second
						// cell, 557 + 4 + 277 = 838 across together, then three small squares. The
						// third has a top margin and no left margin, the fourth and fifth both
						// margins.
						imageView1.getLayoutParams().width=imgMidFrameWidth;
						LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(imgMidFrameWidth,imgMidFrameWidth);
						imageView1.setLayoutParams(layoutParams);
						imageView2.getLayoutParams().height=imgMidFrameWidth;
						imageView2.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams1=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgMidFrameWidth);
						layoutParams1.setMargins(4, 0, 0, 0);
						imageView2.setLayoutParams(layoutParams1);
						imageView3.getLayoutParams().height=imgSmallFrameWidth;
						imageView3.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams2=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgSmallFrameWidth);
						layoutParams2.setMargins(0, 4, 0, 0);
						imageView3.setLayoutParams(layoutParams2);
						imageView4.getLayoutParams().height=imgSmallFrameWidth;
						imageView4.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams3=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgSmallFrameWidth);
						layoutParams3.setMargins(4, 4, 0, 0);
						imageView4.setLayoutParams(layoutParams3);
						imageView5.getLayoutParams().height=imgSmallFrameWidth;
						imageView5.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams4=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgSmallFrameWidth);
						layoutParams4.setMargins(4, 4, 0, 0);
						imageView5.setLayoutParams(layoutParams4);
						
						photoOutLineLinearLayout.addView(photoView);
						imageView1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 0);
							}
						});
						imageView2.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 1);
							}
						});
						imageView3.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 2);
							}
						});
						imageView4.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 3);
							}
						});
						imageView5.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 4);
							}
						});
					}else if(photoNums==6){
						View photoView=LayoutInflater.from(getActivity()).inflate(R.layout.layout_attachment_photo6, null);
						ImageView imageView1=(ImageView) photoView.findViewById(R.id.attachment_layout_photo1);
						ImageView imageView2=(ImageView) photoView.findViewById(R.id.attachment_layout_photo2);
						ImageView imageView3=(ImageView) photoView.findViewById(R.id.attachment_layout_photo3);
						ImageView imageView4=(ImageView) photoView.findViewById(R.id.attachment_layout_photo4);
						ImageView imageView5=(ImageView) photoView.findViewById(R.id.attachment_layout_photo5);
						ImageView imageView6=(ImageView) photoView.findViewById(R.id.attachment_layout_photo6);
						Setting.imageLoader.displayImage(sharePhotos.get(0).encodepath, imageView1, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(1).encodepath, imageView2, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(2).encodepath, imageView3, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(3).encodepath, imageView4, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(4).encodepath, imageView5, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(5).encodepath, imageView6, Setting.displayImageOptionsWithoutDefault);
						
						//设置宽高
						imageView1.getLayoutParams().height=imgMidFrameWidth;
						// Six photos: a mid square first cell followed by five small squares. The
						// fourth has a top margin and no left margin, like the third cell of the
						// five-photo case.
						imageView1.getLayoutParams().width=imgMidFrameWidth;
						LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(imgMidFrameWidth,imgMidFrameWidth);
						imageView1.setLayoutParams(layoutParams);
						imageView2.getLayoutParams().height=imgSmallFrameWidth;
						imageView2.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams1=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgSmallFrameWidth);
						layoutParams1.setMargins(4, 0, 0, 0);
						imageView2.setLayoutParams(layoutParams1);
						imageView3.getLayoutParams().height=imgSmallFrameWidth;
						imageView3.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams2=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgSmallFrameWidth);
						layoutParams2.setMargins(4, 4, 0, 0);
						imageView3.setLayoutParams(layoutParams2);
						imageView4.getLayoutParams().height=imgSmallFrameWidth;
						imageView4.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams3=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgSmallFrameWidth);
						layoutParams3.setMargins(0, 4, 0, 0);
						imageView4.setLayoutParams(layoutParams3);
						imageView5.getLayoutParams().height=imgSmallFrameWidth;
						imageView5.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams4=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgSmallFrameWidth);
						layoutParams4.setMargins(4, 4, 0, 0);
						imageView5.setLayoutParams(layoutParams4);
						imageView6.getLayoutParams().height=imgSmallFrameWidth;
						imageView6.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams5=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgSmallFrameWidth);
						layoutParams5.setMargins(4, 4, 0, 0);
						imageView6.setLayoutParams(layoutParams5);
						
						photoOutLineLinearLayout.addView(photoView);
						imageView1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 0);
							}
						});
						imageView2.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 1);
							}
						});
						imageView3.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 2);
							}
						});
						imageView4.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 3);
							}
						});
						imageView5.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 4);
							}
						});
						imageView6.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 5);
							}
						});
					}else if(photoNums==7){
						View photoView=LayoutInflater.from(getActivity()).inflate(R.layout.layout_attachment_photo7, null);
						ImageView imageView1=(ImageView) photoView.findViewById(R.id.attachment_layout_photo1);
						ImageView imageView2=(ImageView) photoView.findViewById(R.id.attachment_layout_photo2);
						ImageView imageView3=(ImageView) photoView.findViewById(R.id.attachment_layout_photo3);
						ImageView imageView4=(ImageView) photoView.findViewById(R.id.attachment_layout_photo4);
						ImageView imageView5=(ImageView) photoView.findViewById(R.id.attachment_layout_photo5);
						ImageView imageView6=(ImageView) photoView.findViewById(R.id.attachment_layout_photo6);
						ImageView imageView7=(ImageView) photoView.findViewById(R.id.attachment_layout_photo7);
						Setting.imageLoader.displayImage(sharePhotos.get(0).encodepath, imageView1, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(1).encodepath, imageView2, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(2).encodepath, imageView3, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(3).encodepath, imageView4, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(4).encodepath, imageView5, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(5).encodepath, imageView6, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(6).encodepath, imageView7, Setting.displayImageOptionsWithoutDefault);
						
						//设置宽高
						imageView1.getLayoutParams().height=imgSmallFrameWidth;
						// Seven photos: six small squares with no left margin on the first and
						// fourth, then a seventh cell the full frame width and small height (840
						// by 277).
						imageView1.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgSmallFrameWidth);
						imageView1.setLayoutParams(layoutParams);
						imageView2.getLayoutParams().height=imgSmallFrameWidth;
						imageView2.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams1=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgSmallFrameWidth);
						layoutParams1.setMargins(4, 0, 0, 0);
						imageView2.setLayoutParams(layoutParams1);
						imageView3.getLayoutParams().height=imgSmallFrameWidth;
						imageView3.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams2=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgSmallFrameWidth);
						layoutParams2.setMargins(4, 0, 0, 0);
						imageView3.setLayoutParams(layoutParams2);
						imageView4.getLayoutParams().height=imgSmallFrameWidth;
						imageView4.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams3=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgSmallFrameWidth);
						layoutParams3.setMargins(0, 4, 0, 0);
						imageView4.setLayoutParams(layoutParams3);
						imageView5.getLayoutParams().height=imgSmallFrameWidth;
						imageView5.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams4=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgSmallFrameWidth);
						layoutParams4.setMargins(4, 4, 0, 0);
						imageView5.setLayoutParams(layoutParams4);
						imageView6.getLayoutParams().height=imgSmallFrameWidth;
						imageView6.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams5=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgSmallFrameWidth);
						layoutParams5.setMargins(4, 4, 0, 0);
						imageView6.setLayoutParams(layoutParams5);
						imageView7.getLayoutParams().height=imgSmallFrameWidth;
						imageView7.getLayoutParams().width=imgFrameWidth;
						LinearLayout.LayoutParams layoutParams6=new LinearLayout.LayoutParams(imgFrameWidth,imgSmallFrameWidth);
						layoutParams6.setMargins(0, 4, 0, 0);
						imageView7.setLayoutParams(layoutParams6);
						
						photoOutLineLinearLayout.addView(photoView);
						imageView1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 0);
							}
						});
						imageView2.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 1);
							}
						});
						imageView3.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 2);
							}
						});
						imageView4.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 3);
							}
						});
						imageView5.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 4);
							}
						});
						imageView6.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 5);
							}
						});
						imageView7.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 6);
							}
						});
					}else if(photoNums==8){
						View photoView=LayoutInflater.from(getActivity()).inflate(R.layout.layout_attachment_photo8, null);
						ImageView imageView1=(ImageView) photoView.findViewById(R.id.attachment_layout_photo1);
						ImageView imageView2=(ImageView) photoView.findViewById(R.id.attachment_layout_photo2);
						ImageView imageView3=(ImageView) photoView.findViewById(R.id.attachment_layout_photo3);
						ImageView imageView4=(ImageView) photoView.findViewById(R.id.attachment_layout_photo4);
						ImageView imageView5=(ImageView) photoView.findViewById(R.id.attachment_layout_photo5);
						ImageView imageView6=(ImageView) photoView.findViewById(R.id.attachment_layout_photo6);
						ImageView imageView7=(ImageView) photoView.findViewById(R.id.attachment_layout_photo7);
						ImageView imageView8=(ImageView) photoView.findViewById(R.id.attachment_layout_photo8);
						Setting.imageLoader.displayImage(sharePhotos.get(0).encodepath, imageView1, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(1).encodepath, imageView2, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(2).encodepath, imageView3, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(3).encodepath, imageView4, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(4).encodepath, imageView5, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(5).encodepath, imageView6, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(6).encodepath, imageView7, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(7).encodepath, imageView8, Setting.displayImageOptionsWithoutDefault);
						
						//设置宽高
						imageView1.getLayoutParams().height=imgSmallFrameWidth;
						// Eight photos: six small squares as in the seven-photo case, then two
						// half-wide cells, 418 + 4 + 418 = 840 across.
						imageView1.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgSmallFrameWidth);
						imageView1.setLayoutParams(layoutParams);
						imageView2.getLayoutParams().height=imgSmallFrameWidth;
						imageView2.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams1=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgSmallFrameWidth);
						layoutParams1.setMargins(4, 0, 0, 0);
						imageView2.setLayoutParams(layoutParams1);
						imageView3.getLayoutParams().height=imgSmallFrameWidth;
						imageView3.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams2=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgSmallFrameWidth);
						layoutParams2.setMargins(4, 0, 0, 0);
						imageView3.setLayoutParams(layoutParams2);
						imageView4.getLayoutParams().height=imgSmallFrameWidth;
						imageView4.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams3=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgSmallFrameWidth);
						layoutParams3.setMargins(0, 4, 0, 0);
						imageView4.setLayoutParams(layoutParams3);
						imageView5.getLayoutParams().height=imgSmallFrameWidth;
						imageView5.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams4=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgSmallFrameWidth);
						layoutParams4.setMargins(4, 4, 0, 0);
						imageView5.setLayoutParams(layoutParams4);
						imageView6.getLayoutParams().height=imgSmallFrameWidth;
						imageView6.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams5=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgSmallFrameWidth);
						layoutParams5.setMargins(4, 4, 0, 0);
						imageView6.setLayoutParams(layoutParams5);
						imageView7.getLayoutParams().height=imgSmallFrameWidth;
						imageView7.getLayoutParams().width=imgHalfWidth;
						LinearLayout.LayoutParams layoutParams6=new LinearLayout.LayoutParams(imgHalfWidth,imgSmallFrameWidth);
						layoutParams6.setMargins(0, 4, 0, 0);
						imageView7.setLayoutParams(layoutParams6);
						imageView8.getLayoutParams().height=imgSmallFrameWidth;
						imageView8.getLayoutParams().width=imgHalfWidth;
						LinearLayout.LayoutParams layoutParams7=new LinearLayout.LayoutParams(imgHalfWidth,imgSmallFrameWidth);
						layoutParams7.setMargins(4, 4, 0, 0);
						imageView8.setLayoutParams(layoutParams7);
						
						photoOutLineLinearLayout.addView(photoView);
						imageView1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 0);
							}
						});
						imageView2.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 1);
							}
						});
						imageView3.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 2);
							}
						});
						imageView4.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 3);
							}
						});
						imageView5.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 4);
							}
						});
						imageView6.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 5);
							}
						});
						imageView7.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 6);
							}
						});
						imageView8.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 7);
							}
						});
					}else if(photoNums>=9){
						View photoView=LayoutInflater.from(getActivity()).inflate(R.layout.layout_attachment_photo9, null);
						ImageView imageView1=(ImageView) photoView.findViewById(R.id.attachment_layout_photo1);
						ImageView imageView2=(ImageView) photoView.findViewById(R.id.attachment_layout_photo2);
						ImageView imageView3=(ImageView) photoView.findViewById(R.id.attachment_layout_photo3);
						ImageView imageView4=(ImageView) photoView.findViewById(R.id.attachment_layout_photo4);
						ImageView imageView5=(ImageView) photoView.findViewById(R.id.attachment_layout_photo5);
						ImageView imageView6=(ImageView) photoView.findViewById(R.id.attachment_layout_photo6);
						ImageView imageView7=(ImageView) photoView.findViewById(R.id.attachment_layout_photo7);
						ImageView imageView8=(ImageView) photoView.findViewById(R.id.attachment_layout_photo8);
						ImageView imageView9=(ImageView) photoView.findViewById(R.id.attachment_layout_photo9);
						Setting.imageLoader.displayImage(sharePhotos.get(0).encodepath, imageView1, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(1).encodepath, imageView2, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(2).encodepath, imageView3, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(3).encodepath, imageView4, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(4).encodepath, imageView5, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(5).encodepath, imageView6, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(6).encodepath, imageView7, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(7).encodepath, imageView8, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(8).encodepath, imageView9, Setting.displayImageOptionsWithoutDefault);

						//设置宽高
						imageView1.getLayoutParams().height=imgSmallFrameWidth;
						// Each row of three small squares is 277 + 4 + 277 + 4 + 277 = 839 pixels
						// wide in the onCreate example.
						imageView1.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgSmallFrameWidth);
						imageView1.setLayoutParams(layoutParams);
						imageView2.getLayoutParams().height=imgSmallFrameWidth;
						imageView2.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams1=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgSmallFrameWidth);
						layoutParams1.setMargins(4, 0, 0, 0);
						imageView2.setLayoutParams(layoutParams1);
						imageView3.getLayoutParams().height=imgSmallFrameWidth;
						imageView3.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams2=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgSmallFrameWidth);
						layoutParams2.setMargins(4, 0, 0, 0);
						imageView3.setLayoutParams(layoutParams2);
						imageView4.getLayoutParams().height=imgSmallFrameWidth;
						imageView4.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams3=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgSmallFrameWidth);
						layoutParams3.setMargins(0, 4, 0, 0);
						imageView4.setLayoutParams(layoutParams3);
						imageView5.getLayoutParams().height=imgSmallFrameWidth;
						imageView5.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams4=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgSmallFrameWidth);
						layoutParams4.setMargins(4, 4, 0, 0);
						imageView5.setLayoutParams(layoutParams4);
						imageView6.getLayoutParams().height=imgSmallFrameWidth;
						imageView6.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams5=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgSmallFrameWidth);
						layoutParams5.setMargins(4, 4, 0, 0);
						imageView6.setLayoutParams(layoutParams5);
						imageView7.getLayoutParams().height=imgSmallFrameWidth;
						imageView7.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams6=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgSmallFrameWidth);
						layoutParams6.setMargins(0, 4, 0, 0);
						imageView7.setLayoutParams(layoutParams6);
						imageView8.getLayoutParams().height=imgSmallFrameWidth;
						imageView8.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams7=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgSmallFrameWidth);
						layoutParams7.setMargins(4, 4, 0, 0);
						imageView8.setLayoutParams(layoutParams7);
						imageView9.getLayoutParams().height=imgSmallFrameWidth;
						imageView9.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams8=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgSmallFrameWidth);
						layoutParams8.setMargins(4, 4, 0, 0);
						imageView9.setLayoutParams(layoutParams8);

						photoOutLineLinearLayout.addView(photoView);
						imageView1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 0);
							}
						});
						imageView2.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 1);
							}
						});
						imageView3.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 2);
							}
						});
						imageView4.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 3);
							}
						});
						imageView5.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 4);
							}
						});
						imageView6.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 5);
							}
						});
						imageView7.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 6);
							}
						});
						imageView8.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 7);
							}
						});
						imageView9.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 8);
							}
						});
					}
				}
				
				//Likes
				List<Map<String,String>> shareLikes=(List<Map<String,String>>)shareList.get(groupPosition).get("likes");
				// Usernames are joined with commas in query order; an empty like list leaves this
				// string empty, which hides the line below.
				String likesString="";
				for(Map<String,String> map:shareLikes){
					if(!likesString.equals("")){
						likesString=likesString+",";
					}
					// Every like map needs a username, since toString is called on it.
					likesString+=map.get("username").toString();
				}
				if(!likesString.equals("")){
					// Example: likes from A and B give the prefix followed by A,B.
					likesString="赞："+likesString;
					likesTextView.setText(likesString);
					likesTextView.setVisibility(View.VISIBLE);
					likesTextView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent=new Intent(getActivity(),ShareDetailActivity.class);
							// The share's primid is passed as the extra "id", with tab 2 for its likes. It is
							// read at click time from the list's entry at groupPosition.
							intent.putExtra("id", Integer.parseInt(shareList.get(groupPosition).get("primid").toString()));
							intent.putExtra("tab", 2);
							startActivity(intent);
						}
					});
				}else{
					likesTextView.setVisibility(View.GONE);
				}
				//comments
				final List<Map<String,String>> shareComments=(List<Map<String,String>>)shareList.get(groupPosition).get("comments");
				// A new CommentAdapter is built on each bind, holding this share's comment list
				// and its group position.
				if(!shareComments.isEmpty()){
					commentListView.setAdapter(new CommentAdapter(shareComments,groupPosition));
					Functions.setListViewHeightBasedOnChildren(commentListView);
					commentListView.setVisibility(View.VISIBLE);
				}else{
					commentListView.setVisibility(View.GONE);
				}
				
				// The area holding likes and comments hides only when both lists are empty.
				if(shareLikes.isEmpty() && shareComments.isEmpty()){
					commentLinearLayout.setVisibility(View.GONE);
				}else{
					commentLinearLayout.setVisibility(View.VISIBLE);
				}
				
				return convertView;
			}


			/**
			 * 查看发布者资料。
			 */
			final void showUserInfo(int position) {
				// Opens ProfileActivity with the row's userprimid, parsed from its stored value,
				// as "id".
				Intent intent = new Intent(PlaceholderFragment.this.getActivity(), ProfileActivity.class);
				intent.putExtra("id", Integer.parseInt(shareList.get(position).get("userprimid").toString()));
				PlaceholderFragment.this.startActivity(intent);
			}

			/**
			 * 查看全部照片。
			 */
			final void viewPhoto(List<SharePhoto> sharePhotoList, String content, int position) {
				// Builds three parallel lists with one entry per photo: the full path, encodepath
				// as the thumbnail, and the share's content repeated as each name. Example: three
				// photos and a tap on the second give three entries in each list and default 1.
				Intent intent = new Intent(PlaceholderFragment.this.getActivity(), ViewPhotoActivity.class);
				ArrayList<String> paths = new ArrayList<String>();
				ArrayList<String> names = new ArrayList<String>();
				ArrayList<String> thumbs = new ArrayList<String>();
				for(SharePhoto sharePhoto : sharePhotoList) {
					paths.add(sharePhoto.path);
					thumbs.add(sharePhoto.encodepath);
					names.add(content);
				}
				intent.putStringArrayListExtra("path", paths);
				intent.putStringArrayListExtra("thumb", thumbs);
				intent.putStringArrayListExtra("name", names);
				intent.putExtra("default", position);
				PlaceholderFragment.this.startActivity(intent);
			}

			@Override
			public boolean hasStableIds() {
				// Group ids are positions, which change whenever shareList is rebuilt.
				return false;
			}

			@Override
			public boolean isChildSelectable(int groupPosition,
					int childPosition) {
				return false;
			}
			
			/**
			 * 评论列表适配器。
			 */
			class CommentAdapter extends BaseAdapter {
				/**
				 * Lists the comments loaded for one share. sharePos records the share's group
				 * position, and CommentActionListener receives this adapter and the comment's
				 * position.
				 */
				final ShareAdapter shareAdapter = ShareAdapter.this;
				List<Map<String, String>> shareComments = new ArrayList<Map<String, String>>();
				private TextView contentTextView = null;
				int sharePos = 0;
				
				public CommentAdapter(List<Map<String, String>> theShareComments, int theSharePos) {
					sharePos = theSharePos;
					shareComments = theShareComments;
				}

				@Override
				public int getCount() {
					return shareComments.size();
				}

				@Override
				public Object getItem(int position) {
					return shareComments.get(position);
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public View getView(final int position, View convertView, ViewGroup parent) {
					if(convertView == null)
						convertView = PlaceholderFragment.this.getActivity().getLayoutInflater().inflate(R.layout.layout_share_comments, parent, false);
					// The text is formatted with emotion images sized DisplayUtil.dip2px(activity,
					// 15.0F), where share rows use Setting.getEmotionSize.
					contentTextView = (TextView)convertView.findViewById(R.id.sharecomments_layout_content);
					// 显示为 "用户名 : 评论内容"
					contentTextView.setText(ChatEmotion.formatWithEmotion(shareComments.get(position).get("username").toString() + " : " + shareComments.get(position).get("content").toString(), Setting.getEmotions(), PlaceholderFragment.this.getActivity(), DisplayUtil.dip2px(PlaceholderFragment.this.getActivity(), 15.0F)));
					// Set on every bind so a recycled cell acts on the comment now at this
					// position.
					contentTextView.setOnClickListener(new CommentActionListener(this, position));
					return convertView;
				}
			}

			
		
		}
  }

	/**
	 * 发送失败的分享列表。
	 */
	public static class SendErrorFragment extends Fragment {
		/**
		 * Lists the current user's shares that failed to send. Its rows offer options through the
		 * more button, show no likes, comments or badge, and ignore group clicks.
		 */
		private ExpandableListView shareExpandableListView = null;
		private TextView notFoundTextView = null;
		/**
		 * On success both handlers reload this list and post PlaceShareActivity.initHandler, which
		 * recounts failures and removes this page once none remain.
		 */
		DeleteHandler deleteHandler = new DeleteHandler(this);
		ResendHandler resendHandler = new ResendHandler(this);
		List<Map<String, Object>> shareList = new ArrayList<Map<String, Object>>();
		private ShareAdapter shareAdapter = new ShareAdapter();
		/**
		 * Number of rows each load asks for.
		 */
		private int offset = 100;
		
		/**
		 * 读取发送失败的分享；begin 不大于 0 时重新加载列表。
		 */
		private void loadShareList(int begin, int offset) {
			if(begin <= 0)
				shareList = new ArrayList<Map<String, Object>>();
			List<Share> shares = new ArrayList<Share>();
			DBShare dbShare = new DBShare(Setting.getDB(getActivity()));
			// Only the current user's failed shares are read; begin and offset pass straight into
			// the query along with 1.
			shares = dbShare.getSendErrorListByUserPrimid(Setting.userAccount.hid, begin, offset, 1);
			if(!shares.isEmpty()) {
				DBSharePhoto dbSharePhoto = new DBSharePhoto(Setting.getDB(getActivity()));
				DBShareLike dbShareLike = new DBShareLike(Setting.getDB(getActivity()));
				DBShareComment dbShareComment = new DBShareComment(Setting.getDB(getActivity()));
				DBUserAccount dbUserAccount = new DBUserAccount(Setting.getDB(getActivity()));
				for(Share share : shares) {
					// The maps carry the same keys as PlaceholderFragment's, though this adapter
					// reads only avatar, name, content, createtime, adddesc and photos.
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("primid", share.primid);
					map.put("userprimid", share.userprimid);
					map.put("content", share.content);
					map.put("createtime", share.createtime);
					map.put("updatetime", share.updatetime);
					map.put("locationid", share.locationid);
					map.put("provincename", share.provincename);
					map.put("cityname", share.cityname);
					map.put("districtname", share.districtname);
					map.put("adddesc", share.adddesc);
					map.put("updatestatus", share.updatestatus);
					UserAccount userAccount = dbUserAccount.getInfoArrByPrimid(share.userprimid);
					map.put("name", userAccount.username);
					map.put("avatar", Functions.getUserAvatar(share.userprimid, getActivity()));
					if(dbShareLike.isLike(Setting.userAccount.hid, share.primid))
						map.put("islike", "1");
					else
						map.put("islike", "0");
					map.put("photos", dbSharePhoto.getListBySharePrimid(share.primid, 0, share.photonums));
					
					// 自己的分享显示全部赞，否则只显示可见的赞
					List<Map<String, String>> shareLikes = new ArrayList<Map<String, String>>();
					List<ShareLike> shareLikeList = new ArrayList<ShareLike>();
					if(share.userprimid == Setting.userAccount.hid)
						shareLikeList = dbShareLike.getListBySharePrmid(share.primid, 0, 10, 1);
					else
						shareLikeList = dbShareLike.getVisibleListBySharePrmid(share.primid, Setting.userAccount.hid, 0, 10, 1);
					for(ShareLike shareLike : shareLikeList) {
						Map<String, String> shareLikeMap = new HashMap<String, String>();
						shareLikeMap.put("primid", String.valueOf(shareLike.primid));
						shareLikeMap.put("userprimid", String.valueOf(shareLike.userprimid));
						shareLikeMap.put("username", dbUserAccount.getInfoArrByPrimid(shareLike.userprimid).username);
						shareLikes.add(shareLikeMap);
					}
					map.put("likes", shareLikes);
					
					// 自己的分享显示全部评论，否则只显示可见的评论
					List<Map<String, String>> shareComments = new ArrayList<Map<String, String>>();
					List<ShareComment> shareCommentList = new ArrayList<ShareComment>();
					if(share.userprimid == Setting.userAccount.hid)
						shareCommentList = dbShareComment.getListBySharePrmid(share.primid, 0, 10, 1);
					else
						shareCommentList = dbShareComment.getVisibleListBySharePrmid(share.primid, Setting.userAccount.hid, 0, 10, 1);
					for(ShareComment shareComment : shareCommentList) {
						Map<String, String> shareCommentMap = new HashMap<String, String>();
						shareCommentMap.put("primid", String.valueOf(shareComment.primid));
						shareCommentMap.put("userprimid", String.valueOf(shareComment.userprimid));
						shareCommentMap.put("username", dbUserAccount.getInfoArrByPrimid(shareComment.userprimid).username);
						shareCommentMap.put("content", shareComment.content);
						shareComments.add(shareCommentMap);
					}
					map.put("comments", shareComments);
					shareList.add(map);
				}
			}
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_place_senderrorshare, container, false);
			shareExpandableListView = (ExpandableListView)rootView.findViewById(R.id.placesenderrorshare_fragment_share);
			notFoundTextView = (TextView)rootView.findViewById(R.id.placesenderrorshare_fragment_notfound);
			// The list is loaded from the database before the adapter is set, so the first layout
			// already has rows.
			loadShareList(0, offset);
			View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layer_placeshare_senderror_header, null);
			// The header is added before setAdapter, which older ListView versions require, and it
			// sits ahead of the groups in the list.
			shareExpandableListView.addHeaderView(headerView);
			shareExpandableListView.setAdapter(shareAdapter);
			shareExpandableListView.setEmptyView(notFoundTextView);
			shareExpandableListView.setGroupIndicator(null);
			shareExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

				@Override
				public boolean onGroupClick(ExpandableListView parent, View view,
						int groupPosition, long id) {
					// Returning true consumes group clicks, so failed rows neither expand nor open
					// a detail screen.
					return true;
				}
				
			});
			return rootView;
		}
		
		/**
		 * 删除分享结果处理。
		 */
		static class DeleteHandler extends Handler {
			private WeakReference<SendErrorFragment> sendErrorFragment = null;
			private SendErrorFragment theSendErrorFragment = null;
			
			public DeleteHandler(SendErrorFragment sendErrorFragment) {
				this.sendErrorFragment = new WeakReference<SendErrorFragment>(sendErrorFragment);
			}
			
			@Override
			public void handleMessage(Message msg) {
				theSendErrorFragment = sendErrorFragment.get();
				if(theSendErrorFragment != null && theSendErrorFragment.getActivity() != null && !theSendErrorFragment.getActivity().isFinishing()) {
					// Success reloads the failed list and re-runs InitHandler, which hides the
					// error bar and drops this page when the count reaches 0, then reloads the
					// place list.
					if(msg.what == 1) {
						Toast.makeText(theSendErrorFragment.getActivity(), "成功删除简报", Toast.LENGTH_LONG).show();
						theSendErrorFragment.loadShareList(0, theSendErrorFragment.offset);
						theSendErrorFragment.shareAdapter.notifyDataSetChanged();
						PlaceShareActivity.initHandler.obtainMessage().sendToTarget();
					}
					else if(msg.what == -100)
						Toast.makeText(theSendErrorFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
					else
						Toast.makeText(theSendErrorFragment.getActivity(), "删除该简报失败", Toast.LENGTH_LONG).show();
					// Hidden only when the fragment and its activity are still live; a dropped
					// message leaves the spinner as it is.
					PlaceShareActivity.progressBar.setVisibility(View.GONE);
				}
			}
		}
		
		/**
		 * 重发分享结果处理。
		 */
		static class ResendHandler extends Handler {
			private WeakReference<SendErrorFragment> sendErrorFragment = null;
			private SendErrorFragment theSendErrorFragment = null;
			
			public ResendHandler(SendErrorFragment sendErrorFragment) {
				this.sendErrorFragment = new WeakReference<SendErrorFragment>(sendErrorFragment);
			}
			
			@Override
			public void handleMessage(Message msg) {
				theSendErrorFragment = sendErrorFragment.get();
				if(theSendErrorFragment != null && theSendErrorFragment.getActivity() != null && !theSendErrorFragment.getActivity().isFinishing()) {
					// Handled like a delete: reload this list, then InitHandler recounts failures,
					// settles the pages and reloads the place list.
					if(msg.what == 1) {
						Toast.makeText(theSendErrorFragment.getActivity(), "成功重发简报", Toast.LENGTH_LONG).show();
						theSendErrorFragment.loadShareList(0, theSendErrorFragment.offset);
						theSendErrorFragment.shareAdapter.notifyDataSetChanged();
						PlaceShareActivity.initHandler.obtainMessage().sendToTarget();
					}
					else if(msg.what == -100)
						Toast.makeText(theSendErrorFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
					else
						Toast.makeText(theSendErrorFragment.getActivity(), "重发该简报失败", Toast.LENGTH_LONG).show();
					PlaceShareActivity.progressBar.setVisibility(View.GONE);
				}
			}
		}
		
		/**
		 * 发送失败分享的适配器。
		 */
		class ShareAdapter extends BaseExpandableListAdapter {
			/**
			 * Uses the same row layout as the place list but binds only the author, text, time,
			 * location text, options button and photos; the badge, likes and comment views in that
			 * layout keep their inflated state.
			 */
			final SendErrorFragment fragment = SendErrorFragment.this;
			private TextView timeTextView = null;
			private TextView contentTextView = null;
			private LinearLayout photoOutLineLinearLayout = null;
			private ImageView thumbImageView = null;
			private TextView nameTextView = null;
			private TextView locationTextView = null;
			private TextView moreTextView = null;

			@Override
			public Object getChild(int groupPosition, int childPosition) {
				return null;
			}

			@Override
			public long getChildId(int groupPosition, int childPosition) {
				return 0;
			}

			@Override
			public View getChildView(int groupPosition, int childPosition,
					boolean isLastChild, View convertView, ViewGroup parent) {
				return null;
			}

			@Override
			public int getChildrenCount(int groupPosition) {
				return 0;
			}

			@Override
			public Object getGroup(int groupPosition) {
				return shareList.get(groupPosition);
			}

			@Override
			public int getGroupCount() {
				return shareList.size();
			}

			@Override
			public long getGroupId(int groupPosition) {
				return groupPosition;
			}


			@Override
			public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
				// A recycled row is reused as it is; each field and listener below is reset for
				// the new share.
				if(null == convertView) {
					LayoutInflater inflater = getActivity().getLayoutInflater();
					convertView = inflater.inflate(R.layout.layout_placeshare, parent, false);
				}
				
				thumbImageView = (ImageView) convertView.findViewById(R.id.placeshare_layout_avatar);
				timeTextView = (TextView) convertView.findViewById(R.id.placeshare_layout_time);
				contentTextView = (TextView) convertView.findViewById(R.id.placeshare_layout_content);
				photoOutLineLinearLayout = (LinearLayout) convertView.findViewById(R.id.placeshare_layout_photo_outline);
				nameTextView = (TextView) convertView.findViewById(R.id.placeshare_layout_name);
				locationTextView = (TextView) convertView.findViewById(R.id.placeshare_layout_location);
				moreTextView = (TextView) convertView.findViewById(R.id.placeshare_layout_more);
				
				//组别中的数据
				View view = null;
				Setting.imageLoader.displayImage(shareList.get(groupPosition).get("avatar").toString(), thumbImageView, Setting.displayImageOptions);
				nameTextView.setText(shareList.get(groupPosition).get("name").toString());
				contentTextView.setText(ChatEmotion.formatWithEmotion(shareList.get(groupPosition).get("content").toString(), Setting.getEmotions(), getActivity(), Setting.getEmotionSize(getActivity())));
				
				timeTextView.setText(Functions.getShortDay(shareList.get(groupPosition).get("createtime").toString()));
				locationTextView.setText(shareList.get(groupPosition).get("adddesc").toString());
				// Location, options, avatar and name listeners get this adapter and the group
				// position.
				locationTextView.setOnClickListener(new ShowLocationClickListener(this, groupPosition));
				
				// 重发或删除
				moreTextView.setOnClickListener(new PlaceShareErrorOptionsClickListener(this, groupPosition));

				// Tapping the avatar and tapping the name both open the same user page.
				thumbImageView.setOnClickListener(new PlaceShareErrorThumbClickListener(this, groupPosition));
				
				nameTextView.setOnClickListener(new ShareProfileClickListener(this, groupPosition));
				
				// Clears the previous grid so a recycled row shows only this share's photos.
				photoOutLineLinearLayout.removeAllViews();
				final List<SharePhoto> sharePhotos = (List<SharePhoto>)(shareList.get(groupPosition).get("photos")); //各图片文件
				//显示图像
				if(false == sharePhotos.isEmpty()) {
					int photoNums = sharePhotos.size();
					// Cell sizes and margins for every photo count match the place list's grid;
					// the worked widths there apply here.
					if(photoNums == 1) {
						view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_attachment_photo1, null);
						ImageView imageView1 = (ImageView)view.findViewById(R.id.attachment_layout_photo1);
						Setting.imageLoader.displayImage(sharePhotos.get(0).encodepath, imageView1, Setting.displayImageOptionsWithoutDefault);
						imageView1.getLayoutParams().height = imgMidFrameWidth;
						imageView1.getLayoutParams().width = imgFrameWidth;
						// layoutParams is reassigned for each cell, so every ImageView receives
						// its own params object.
						LinearLayout.LayoutParams layoutParams = null;
						layoutParams = new LinearLayout.LayoutParams(imgFrameWidth, imgMidFrameWidth);
						imageView1.setLayoutParams(layoutParams);
						photoOutLineLinearLayout.addView(view);
						imageView1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 0);
							}
						});
					} else if(photoNums == 2) {
						view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_attachment_photo2, null);
						ImageView imageView1 = (ImageView)view.findViewById(R.id.attachment_layout_photo1);
						ImageView imageView2 = (ImageView)view.findViewById(R.id.attachment_layout_photo2);
						Setting.imageLoader.displayImage(sharePhotos.get(0).encodepath, imageView1, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(1).encodepath, imageView2, Setting.displayImageOptionsWithoutDefault);
						imageView1.getLayoutParams().height = imgFrameWidth;
						imageView1.getLayoutParams().width = imgFrameWidth;
						LinearLayout.LayoutParams layoutParams = null;
						// The first cell gets RelativeLayout params here too: 840 by 840, with a
						// 277 square beside it.
						RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(imgFrameWidth, imgFrameWidth);
						imageView1.setLayoutParams(rLayoutParams);
						imageView2.getLayoutParams().height = imgSmallFrameWidth;
						imageView2.getLayoutParams().width = imgSmallFrameWidth;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(4, 4, 0, 0);
						imageView2.setLayoutParams(layoutParams);
						photoOutLineLinearLayout.addView(view);
						imageView1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 0);
							}
						});
						imageView2.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 1);
							}
						});
					} else if(photoNums == 3) {
						view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_attachment_photo3, null);
						ImageView imageView1 = (ImageView)view.findViewById(R.id.attachment_layout_photo1);
						ImageView imageView2 = (ImageView)view.findViewById(R.id.attachment_layout_photo2);
						ImageView imageView3 = (ImageView)view.findViewById(R.id.attachment_layout_photo3);
						Setting.imageLoader.displayImage(sharePhotos.get(0).encodepath, imageView1, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(1).encodepath, imageView2, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(2).encodepath, imageView3, Setting.displayImageOptionsWithoutDefault);
						// Three photos: 557 by 840 first, then two 277 by 418 cells whose heights
						// with the 4-pixel gap add up to 840.
						imageView1.getLayoutParams().height = imgFrameWidth;
						imageView1.getLayoutParams().width = imgMidFrameWidth;
						LinearLayout.LayoutParams layoutParams = null;
						RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(imgMidFrameWidth, imgFrameWidth);
						imageView1.setLayoutParams(rLayoutParams);
						imageView2.getLayoutParams().height = imgHalfWidth;
						imageView2.getLayoutParams().width = imgSmallFrameWidth;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgHalfWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(4, 0, 0, 0);
						imageView2.setLayoutParams(layoutParams);
						imageView3.getLayoutParams().height = imgHalfWidth;
						imageView3.getLayoutParams().width = imgSmallFrameWidth;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgHalfWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(4, 4, 0, 0);
						imageView3.setLayoutParams(layoutParams);
						photoOutLineLinearLayout.addView(view);
						imageView1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 0);
							}
						});
						imageView2.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 1);
							}
						});
						imageView3.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 2);
							}
						});
					} else if(photoNums == 4) {
						view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_attachment_photo4, null);
						ImageView imageView1 = (ImageView)view.findViewById(R.id.attachment_layout_photo1);
						ImageView imageView2 = (ImageView)view.findViewById(R.id.attachment_layout_photo2);
						ImageView imageView3 = (ImageView)view.findViewById(R.id.attachment_layout_photo3);
						ImageView imageView4 = (ImageView)view.findViewById(R.id.attachment_layout_photo4);
						Setting.imageLoader.displayImage(sharePhotos.get(0).encodepath, imageView1, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(1).encodepath, imageView2, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(2).encodepath, imageView3, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(3).encodepath, imageView4, Setting.displayImageOptionsWithoutDefault);
						// Four photos: an 840 square, then three 277 squares with the same margins
						// as the place list.
						imageView1.getLayoutParams().height = imgFrameWidth;
						imageView1.getLayoutParams().width = imgFrameWidth;
						LinearLayout.LayoutParams layoutParams = null;
						layoutParams = new LinearLayout.LayoutParams(imgFrameWidth, imgFrameWidth);
						imageView1.setLayoutParams(layoutParams);
						imageView2.getLayoutParams().height = imgSmallFrameWidth;
						imageView2.getLayoutParams().width = imgSmallFrameWidth;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(4, 0, 0, 0);
						imageView2.setLayoutParams(layoutParams);
						imageView3.getLayoutParams().height = imgSmallFrameWidth;
						imageView3.getLayoutParams().width = imgSmallFrameWidth;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(4, 4, 0, 0);
						imageView3.setLayoutParams(layoutParams);
						imageView4.getLayoutParams().height = imgSmallFrameWidth;
						imageView4.getLayoutParams().width = imgSmallFrameWidth;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(4, 4, 0, 0);
						imageView4.setLayoutParams(layoutParams);
						photoOutLineLinearLayout.addView(view);
						imageView1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 0);
							}
						});
						imageView2.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 1);
							}
						});
						imageView3.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 2);
							}
						});
						imageView4.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 3);
							}
						});
					} else if(photoNums == 5) {
						view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_attachment_photo5, null);
						ImageView imageView1 = (ImageView)view.findViewById(R.id.attachment_layout_photo1);
						ImageView imageView2 = (ImageView)view.findViewById(R.id.attachment_layout_photo2);
						ImageView imageView3 = (ImageView)view.findViewById(R.id.attachment_layout_photo3);
						ImageView imageView4 = (ImageView)view.findViewById(R.id.attachment_layout_photo4);
						ImageView imageView5 = (ImageView)view.findViewById(R.id.attachment_layout_photo5);
						Setting.imageLoader.displayImage(sharePhotos.get(0).encodepath, imageView1, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(1).encodepath, imageView2, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(2).encodepath, imageView3, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(3).encodepath, imageView4, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(4).encodepath, imageView5, Setting.displayImageOptionsWithoutDefault);
						// Five photos: a 557 square, a 277 by 557 cell, then three 277 squares
						// starting with one that has no left margin.
						imageView1.getLayoutParams().height = imgMidFrameWidth;
						imageView1.getLayoutParams().width = imgMidFrameWidth;
						LinearLayout.LayoutParams layoutParams = null;
						layoutParams = new LinearLayout.LayoutParams(imgMidFrameWidth, imgMidFrameWidth);
						imageView1.setLayoutParams(layoutParams);
						imageView2.getLayoutParams().height = imgMidFrameWidth;
						imageView2.getLayoutParams().width = imgSmallFrameWidth;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgMidFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(4, 0, 0, 0);
						imageView2.setLayoutParams(layoutParams);
						imageView3.getLayoutParams().height = imgSmallFrameWidth;
						imageView3.getLayoutParams().width = imgSmallFrameWidth;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(0, 4, 0, 0);
						imageView3.setLayoutParams(layoutParams);
						imageView4.getLayoutParams().height = imgSmallFrameWidth;
						imageView4.getLayoutParams().width = imgSmallFrameWidth;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(4, 4, 0, 0);
						imageView4.setLayoutParams(layoutParams);
						imageView5.getLayoutParams().height = imgSmallFrameWidth;
						imageView5.getLayoutParams().width = imgSmallFrameWidth;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(4, 4, 0, 0);
						imageView5.setLayoutParams(layoutParams);
						photoOutLineLinearLayout.addView(view);
						imageView1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 0);
							}
						});
						imageView2.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 1);
							}
						});
						imageView3.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 2);
							}
						});
						imageView4.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 3);
							}
						});
						imageView5.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 4);
							}
						});
					} else if(photoNums == 6) {
						view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_attachment_photo6, null);
						ImageView imageView1 = (ImageView)view.findViewById(R.id.attachment_layout_photo1);
						ImageView imageView2 = (ImageView)view.findViewById(R.id.attachment_layout_photo2);
						ImageView imageView3 = (ImageView)view.findViewById(R.id.attachment_layout_photo3);
						ImageView imageView4 = (ImageView)view.findViewById(R.id.attachment_layout_photo4);
						ImageView imageView5 = (ImageView)view.findViewById(R.id.attachment_layout_photo5);
						ImageView imageView6 = (ImageView)view.findViewById(R.id.attachment_layout_photo6);
						Setting.imageLoader.displayImage(sharePhotos.get(0).encodepath, imageView1, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(1).encodepath, imageView2, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(2).encodepath, imageView3, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(3).encodepath, imageView4, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(4).encodepath, imageView5, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(5).encodepath, imageView6, Setting.displayImageOptionsWithoutDefault);
						// Six photos: a 557 square and five 277 squares; the fourth has a top
						// margin only.
						imageView1.getLayoutParams().height = imgMidFrameWidth;
						imageView1.getLayoutParams().width = imgMidFrameWidth;
						LinearLayout.LayoutParams layoutParams = null;
						layoutParams = new LinearLayout.LayoutParams(imgMidFrameWidth, imgMidFrameWidth);
						imageView1.setLayoutParams(layoutParams);
						imageView2.getLayoutParams().height = imgSmallFrameWidth;
						imageView2.getLayoutParams().width = imgSmallFrameWidth;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(4, 0, 0, 0);
						imageView2.setLayoutParams(layoutParams);
						imageView3.getLayoutParams().height = imgSmallFrameWidth;
						imageView3.getLayoutParams().width = imgSmallFrameWidth;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(4, 4, 0, 0);
						imageView3.setLayoutParams(layoutParams);
						imageView4.getLayoutParams().height = imgSmallFrameWidth;
						imageView4.getLayoutParams().width = imgSmallFrameWidth;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(0, 4, 0, 0);
						imageView4.setLayoutParams(layoutParams);
						imageView5.getLayoutParams().height = imgSmallFrameWidth;
						imageView5.getLayoutParams().width = imgSmallFrameWidth;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(4, 4, 0, 0);
						imageView5.setLayoutParams(layoutParams);
						imageView6.getLayoutParams().height = imgSmallFrameWidth;
						imageView6.getLayoutParams().width = imgSmallFrameWidth;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(4, 4, 0, 0);
						imageView6.setLayoutParams(layoutParams);
						photoOutLineLinearLayout.addView(view);
						imageView1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 0);
							}
						});
						imageView2.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 1);
							}
						});
						imageView3.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 2);
							}
						});
						imageView4.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 3);
							}
						});
						imageView5.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 4);
							}
						});
						imageView6.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 5);
							}
						});
					} else if(photoNums == 7) {
						view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_attachment_photo7, null);
						ImageView imageView1 = (ImageView)view.findViewById(R.id.attachment_layout_photo1);
						ImageView imageView2 = (ImageView)view.findViewById(R.id.attachment_layout_photo2);
						ImageView imageView3 = (ImageView)view.findViewById(R.id.attachment_layout_photo3);
						ImageView imageView4 = (ImageView)view.findViewById(R.id.attachment_layout_photo4);
						ImageView imageView5 = (ImageView)view.findViewById(R.id.attachment_layout_photo5);
						ImageView imageView6 = (ImageView)view.findViewById(R.id.attachment_layout_photo6);
						ImageView imageView7 = (ImageView)view.findViewById(R.id.attachment_layout_photo7);
						Setting.imageLoader.displayImage(sharePhotos.get(0).encodepath, imageView1, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(1).encodepath, imageView2, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(2).encodepath, imageView3, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(3).encodepath, imageView4, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(4).encodepath, imageView5, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(5).encodepath, imageView6, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(6).encodepath, imageView7, Setting.displayImageOptionsWithoutDefault);
						// Seven photos: six 277 squares, then one 840 by 277 cell.
						imageView1.getLayoutParams().height = imgSmallFrameWidth;
						imageView1.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams = null;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						imageView1.setLayoutParams(layoutParams);
						imageView2.getLayoutParams().height = imgSmallFrameWidth;
						imageView2.getLayoutParams().width = imgSmallFrameWidth;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(4, 0, 0, 0);
						imageView2.setLayoutParams(layoutParams);
						imageView3.getLayoutParams().height = imgSmallFrameWidth;
						imageView3.getLayoutParams().width = imgSmallFrameWidth;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(4, 0, 0, 0);
						imageView3.setLayoutParams(layoutParams);
						imageView4.getLayoutParams().height = imgSmallFrameWidth;
						imageView4.getLayoutParams().width = imgSmallFrameWidth;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(0, 4, 0, 0);
						imageView4.setLayoutParams(layoutParams);
						imageView5.getLayoutParams().height = imgSmallFrameWidth;
						imageView5.getLayoutParams().width = imgSmallFrameWidth;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(4, 4, 0, 0);
						imageView5.setLayoutParams(layoutParams);
						imageView6.getLayoutParams().height = imgSmallFrameWidth;
						imageView6.getLayoutParams().width = imgSmallFrameWidth;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(4, 4, 0, 0);
						imageView6.setLayoutParams(layoutParams);
						imageView7.getLayoutParams().height = imgSmallFrameWidth;
						imageView7.getLayoutParams().width = imgFrameWidth;
						layoutParams = new LinearLayout.LayoutParams(imgFrameWidth, imgSmallFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(0, 4, 0, 0);
						imageView7.setLayoutParams(layoutParams);
						photoOutLineLinearLayout.addView(view);
						imageView1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 0);
							}
						});
						imageView2.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 1);
							}
						});
						imageView3.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 2);
							}
						});
						imageView4.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 3);
							}
						});
						imageView5.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 4);
							}
						});
						imageView6.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 5);
							}
						});
						imageView7.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 6);
							}
						});
					} else if(photoNums == 8) {
						view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_attachment_photo8, null);
						ImageView imageView1 = (ImageView)view.findViewById(R.id.attachment_layout_photo1);
						ImageView imageView2 = (ImageView)view.findViewById(R.id.attachment_layout_photo2);
						ImageView imageView3 = (ImageView)view.findViewById(R.id.attachment_layout_photo3);
						ImageView imageView4 = (ImageView)view.findViewById(R.id.attachment_layout_photo4);
						ImageView imageView5 = (ImageView)view.findViewById(R.id.attachment_layout_photo5);
						ImageView imageView6 = (ImageView)view.findViewById(R.id.attachment_layout_photo6);
						ImageView imageView7 = (ImageView)view.findViewById(R.id.attachment_layout_photo7);
						ImageView imageView8 = (ImageView)view.findViewById(R.id.attachment_layout_photo8);
						Setting.imageLoader.displayImage(sharePhotos.get(0).encodepath, imageView1, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(1).encodepath, imageView2, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(2).encodepath, imageView3, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(3).encodepath, imageView4, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(4).encodepath, imageView5, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(5).encodepath, imageView6, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(6).encodepath, imageView7, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(7).encodepath, imageView8, Setting.displayImageOptionsWithoutDefault);
						// Eight photos: six 277 squares, then two 418 by 277 cells.
						imageView1.getLayoutParams().height = imgSmallFrameWidth;
						imageView1.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams = null;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						imageView1.setLayoutParams(layoutParams);
						imageView2.getLayoutParams().height = imgSmallFrameWidth;
						imageView2.getLayoutParams().width = imgSmallFrameWidth;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(4, 0, 0, 0);
						imageView2.setLayoutParams(layoutParams);
						imageView3.getLayoutParams().height = imgSmallFrameWidth;
						imageView3.getLayoutParams().width = imgSmallFrameWidth;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(4, 0, 0, 0);
						imageView3.setLayoutParams(layoutParams);
						imageView4.getLayoutParams().height = imgSmallFrameWidth;
						imageView4.getLayoutParams().width = imgSmallFrameWidth;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(0, 4, 0, 0);
						imageView4.setLayoutParams(layoutParams);
						imageView5.getLayoutParams().height = imgSmallFrameWidth;
						imageView5.getLayoutParams().width = imgSmallFrameWidth;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(4, 4, 0, 0);
						imageView5.setLayoutParams(layoutParams);
						imageView6.getLayoutParams().height = imgSmallFrameWidth;
						imageView6.getLayoutParams().width = imgSmallFrameWidth;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(4, 4, 0, 0);
						imageView6.setLayoutParams(layoutParams);
						imageView7.getLayoutParams().height = imgSmallFrameWidth;
						imageView7.getLayoutParams().width = imgHalfWidth;
						layoutParams = new LinearLayout.LayoutParams(imgHalfWidth, imgSmallFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(0, 4, 0, 0);
						imageView7.setLayoutParams(layoutParams);
						imageView8.getLayoutParams().height = imgSmallFrameWidth;
						imageView8.getLayoutParams().width = imgHalfWidth;
						layoutParams = new LinearLayout.LayoutParams(imgHalfWidth, imgSmallFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(4, 4, 0, 0);
						imageView8.setLayoutParams(layoutParams);
						photoOutLineLinearLayout.addView(view);
						imageView1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 0);
							}
						});
						imageView2.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 1);
							}
						});
						imageView3.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 2);
							}
						});
						imageView4.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 3);
							}
						});
						imageView5.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 4);
							}
						});
						imageView6.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 5);
							}
						});
						imageView7.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 6);
							}
						});
						imageView8.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 7);
							}
						});
					} else if(photoNums >= 9) {
						view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_attachment_photo9, null);
						ImageView imageView1 = (ImageView)view.findViewById(R.id.attachment_layout_photo1);
						ImageView imageView2 = (ImageView)view.findViewById(R.id.attachment_layout_photo2);
						ImageView imageView3 = (ImageView)view.findViewById(R.id.attachment_layout_photo3);
						ImageView imageView4 = (ImageView)view.findViewById(R.id.attachment_layout_photo4);
						ImageView imageView5 = (ImageView)view.findViewById(R.id.attachment_layout_photo5);
						ImageView imageView6 = (ImageView)view.findViewById(R.id.attachment_layout_photo6);
						ImageView imageView7 = (ImageView)view.findViewById(R.id.attachment_layout_photo7);
						ImageView imageView8 = (ImageView)view.findViewById(R.id.attachment_layout_photo8);
						ImageView imageView9 = (ImageView)view.findViewById(R.id.attachment_layout_photo9);
						Setting.imageLoader.displayImage(sharePhotos.get(0).encodepath, imageView1, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(1).encodepath, imageView2, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(2).encodepath, imageView3, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(3).encodepath, imageView4, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(4).encodepath, imageView5, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(5).encodepath, imageView6, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(6).encodepath, imageView7, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(7).encodepath, imageView8, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(8).encodepath, imageView9, Setting.displayImageOptionsWithoutDefault);
	                        	     
						// Nine or more photos: nine 277 squares; only the first nine photos are
						// drawn, and viewPhoto gets all of them.
						imageView1.getLayoutParams().height = imgSmallFrameWidth;
						imageView1.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams = null;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						imageView1.setLayoutParams(layoutParams);
						imageView2.getLayoutParams().height = imgSmallFrameWidth;
						imageView2.getLayoutParams().width = imgSmallFrameWidth;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(4, 0, 0, 0);
						imageView2.setLayoutParams(layoutParams);
						imageView3.getLayoutParams().height = imgSmallFrameWidth;
						imageView3.getLayoutParams().width = imgSmallFrameWidth;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(4, 0, 0, 0);
						imageView3.setLayoutParams(layoutParams);
						imageView4.getLayoutParams().height = imgSmallFrameWidth;
						imageView4.getLayoutParams().width = imgSmallFrameWidth;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(0, 4, 0, 0);
						imageView4.setLayoutParams(layoutParams);
						imageView5.getLayoutParams().height = imgSmallFrameWidth;
						imageView5.getLayoutParams().width = imgSmallFrameWidth;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(4, 4, 0, 0);
						imageView5.setLayoutParams(layoutParams);
						imageView6.getLayoutParams().height = imgSmallFrameWidth;
						imageView6.getLayoutParams().width = imgSmallFrameWidth;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(4, 4, 0, 0);
						imageView6.setLayoutParams(layoutParams);
						imageView7.getLayoutParams().height = imgSmallFrameWidth;
						imageView7.getLayoutParams().width = imgSmallFrameWidth;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(0, 4, 0, 0);
						imageView7.setLayoutParams(layoutParams);
						imageView8.getLayoutParams().height = imgSmallFrameWidth;
						imageView8.getLayoutParams().width = imgSmallFrameWidth;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(4, 4, 0, 0);
						imageView8.setLayoutParams(layoutParams);
						imageView9.getLayoutParams().height = imgSmallFrameWidth;
						imageView9.getLayoutParams().width = imgSmallFrameWidth;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(4, 4, 0, 0);
						imageView9.setLayoutParams(layoutParams);
						photoOutLineLinearLayout.addView(view);
						imageView1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 0);
							}
						});
						imageView2.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 1);
							}
						});
						imageView3.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 2);
							}
						});
						imageView4.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 3);
							}
						});
						imageView5.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 4);
							}
						});
						imageView6.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 5);
							}
						});
						imageView7.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 6);
							}
						});
						imageView8.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 7);
							}
						});
						imageView9.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 8);
							}
						});
					}
				}
				
				return convertView;
			}
			
			/**
			 * Builds the same Intent as the place list's viewPhoto and starts ViewPhotoActivity
			 * from this fragment.
			 */
			final void viewPhoto(List<SharePhoto> sharePhotoList, String content, int position) {
				Intent intent = new Intent(getActivity(), ViewPhotoActivity.class);
	            ArrayList<String> paths = new ArrayList<String>();
	            ArrayList<String> names = new ArrayList<String>();
	            ArrayList<String> thumbs = new ArrayList<String>();
	            for(SharePhoto sharePhoto : sharePhotoList) {
	                paths.add(sharePhoto.path);
	                thumbs.add(sharePhoto.encodepath);
	                names.add(content);
	            }
	            intent.putStringArrayListExtra("path", paths);
	            intent.putStringArrayListExtra("thumb", thumbs);
	            intent.putStringArrayListExtra("name", names);
	            intent.putExtra("default", position);
	            startActivity(intent);
			}

			@Override
			public boolean hasStableIds() {
				// Group ids are positions, which shift whenever loadShareList rebuilds the list.
				return false;
			}

			@Override
			public boolean isChildSelectable(int groupPosition, int childPosition) {
				return false;
			}
		}
	}
}
