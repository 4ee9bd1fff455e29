package cn.dratalia.bigxu;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.location.Location;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dratalia.base.FriendPage;
import cn.dratalia.base.IndexPage;
import cn.dratalia.base.LocationPage;
import cn.dratalia.data.BXAudio;
import cn.dratalia.data.DBFriend;
import cn.dratalia.data.DBIMMessage;
import cn.dratalia.data.DBIMUser;
import cn.dratalia.data.DBLocation;
import cn.dratalia.data.DBMobileNofitication;
import cn.dratalia.data.DBMobileSyncInfo;
import cn.dratalia.data.DBShare;
import cn.dratalia.data.DBUserAccount;
import cn.dratalia.data.DBUserAvatar;
import cn.dratalia.data.Friend;
import cn.dratalia.data.IMMessage;
import cn.dratalia.data.IMUser;
import cn.dratalia.data.MobileNotification;
import cn.dratalia.data.MobileSyncInfo;
import cn.dratalia.data.Share;
import cn.dratalia.data.UserAccount;
import cn.dratalia.lib.ChatAudio;
import cn.dratalia.lib.ChatEmotion;
import cn.dratalia.lib.DisplayUtil;
import cn.dratalia.lib.Functions;
import cn.dratalia.lib.IMFunctions;
import cn.dratalia.lib.TabFragmentPagerAdapter;
import cn.dratalia.setting.Setting;
import cn.dratalia.sync.SyncNotification;
import cn.dratalia.sync.SyncShare;
import cn.dratalia.sys.BigXuService;
import cn.dratalia.xmpp.BigXuIMService;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Home screen with three ViewPager tabs: messages (0), friends (1) and explore (2). It implements
 * AMapLocationListener for a single location fix, and Runnable as the 12-second timeout for that
 * fix.
 */
public class HomeActivity extends ActionBarActivity implements AMapLocationListener, Runnable{
    /**
     * Static so the static nested handlers and FriendFragment's delete thread can reach it. Each
     * HomeActivity makes its own in onCreate (a second Home, e.g. from a notification, cannot add
     * the first one's fragment); the static refers to the newest.
     */
    static MessageFragment messageFragment = new MessageFragment();

    // IM服务
    static BigXuIMService bigXuIMService = null;

    // 高德定位对象
    private LocationManagerProxy aMapLocManager = null;
    // 高德定位产生的对象
    private AMapLocation aMapLocation = null;
    // 定义控件
    private ImageView avatarImageView = null;
    private TextView nameTextView = null;
    private TextView idTextView = null;
    private TextView descriptionTextView = null;
    private ImageView notifyImageView = null;
    private ImageView findImageView = null;
    // 定义初始化Handler
    private InitHandler initHandler = new InitHandler(this);
    // 定义ViewPager
    private ViewPager viewPager = null;
    private TabFragmentPagerAdapter tabFragmentPagerAdapter = null;
    // 定义可以实现的Fragment
    private FriendFragment friendFragment = new FriendFragment();
    private ExploreFragment exploreFragment = new ExploreFragment();
    // 定义Tab
    private TextView messageTextView = null;
    private TextView friendTextView = null;
    private TextView exploreTextView = null;
    // 定义消息通知
    private ImageView messageNotificationImageView = null;
    private ImageView fansNotificationImageView = null;
    private ImageView bigxuNotificationImageView = null;

    // 定义服务链接
    private ServiceConnection serviceConnection = null;
    // 定义默认Tab
    private int tab = 0;
    // 定义最后更新时间
    private long lastShareUpdateTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // 初始化ActionBar
        getSupportActionBar().hide();

        avatarImageView = (ImageView) findViewById(R.id.home_activity_avatar);
        nameTextView = (TextView) findViewById(R.id.home_activity_name);
        idTextView = (TextView) findViewById(R.id.home_activity_id);
        descriptionTextView = (TextView) findViewById(R.id.home_activity_description);
        notifyImageView = (ImageView) findViewById(R.id.home_activity_notify);
        findImageView = (ImageView) findViewById(R.id.home_activity_find);
        messageTextView = (TextView) findViewById(R.id.home_activity_message);
        friendTextView = (TextView) findViewById(R.id.home_activity_fans);
        exploreTextView = (TextView) findViewById(R.id.home_activity_bigxu);
        viewPager = (ViewPager) findViewById(R.id.home_activity_viewpager);
        // 初始化消息数字通知
        messageNotificationImageView = (ImageView) findViewById(R.id.home_activity_message_notification);
        fansNotificationImageView = (ImageView) findViewById(R.id.home_activity_fans_notification);
        bigxuNotificationImageView = (ImageView) findViewById(R.id.home_activity_bigxu_notification);

        // 绑定Fragment到ViewPager
        tabFragmentPagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
        // The order added here fixes the tab indexes 0, 1 and 2. updateTab, InitHandler and the
        // restored tab all depend on it.
        messageFragment = new MessageFragment();
        tabFragmentPagerAdapter.getFragments().add(messageFragment);
        tabFragmentPagerAdapter.getFragments().add(friendFragment);
        tabFragmentPagerAdapter.getFragments().add(exploreFragment);
        // 更新Fragment
        viewPager.setAdapter(tabFragmentPagerAdapter);

        // 初始化ViewPager
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}
            @Override
            public void onPageSelected(int arg0) {
                // Passes false because the pager is already on this page, so setCurrentItem must
                // not be called again.
                updateTab(arg0, false);
            }
            @Override
            public void onPageScrollStateChanged(int arg0) {}
        });

        // 初始化Tab
        messageTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 切换到ViewPager
                updateTab(0, true);

            }
        });
        friendTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 切换到ViewPager
                updateTab(1, true);
            }
        });
        exploreTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 切换到ViewPager
                updateTab(2, true);
            }
        });

        // 监听头像点击
        avatarImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivityForResult(new Intent(HomeActivity.this, ProfileActivity.class), 1);
            }
        });
        // 监听名字点击
        nameTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                avatarImageView.performClick();
            }
        });
        // 监听通知按钮长按
        notifyImageView.setOnLongClickListener(new View.OnLongClickListener(){
            @Override
            public boolean onLongClick(View v) {
                // 实现震动提示
                Vibrator vibrator =(Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(100);
                // The stored value is -1 for silent and 1 for alert. InitHandler reads it back
                // through getNotification to choose the icon.
                if (Setting.getNotification(Setting.userAccount.hid)) {
                    Setting.saveNotification(Setting.userAccount.hid, -1);
                    notifyImageView.setImageResource(R.drawable.no_notify_toggle_style);
                    Toast.makeText(HomeActivity.this, "静音模式", Toast.LENGTH_LONG).show();
                } else {
                    Setting.saveNotification(Setting.userAccount.hid, 1);
                    notifyImageView.setImageResource(R.drawable.notify_toggle_style);
                    Toast.makeText(HomeActivity.this, "提醒模式", Toast.LENGTH_LONG).show();
                }
                // Returning true consumes the long press, so the click listener does not also open
                // NotifyActivity.
                return true;
            }
        });
        notifyImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, NotifyActivity.class));
            }
        });

        // 监听发现
        findImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent userIntent = new Intent(HomeActivity.this, RequestedActivity.class);
                userIntent.putExtra("tab", 2);
                startActivity(userIntent);
            }
        });

        // 判断如果发现新版本
        if (Setting.getFoundNewVersion() > Setting.getVersion()) {
            newVersionDownloadDialog();
        }

        // 载入默认定位信息
        DBLocation dbMobileLocation = new DBLocation(Setting.getDB(this));
        // The default location must be loaded before updates start, because onLocationChanged
        // reads Setting.location fields and compares the fix against them.
        Setting.location = dbMobileLocation.getDefaultLocationInfoArr(Setting.userAccount.hid);
        // 设置高德定位信息
        aMapLocManager = LocationManagerProxy.getInstance(this);
        if (aMapLocManager != null) {
            // Updates come from the "lbs" provider every 2000 ms or 10 m. The first non-null fix
            // calls stopLocation, so in practice only one fix is used.
            aMapLocManager.requestLocationUpdates("lbs", 2000, 10, this);
            Handler handler = new Handler();
            // After 12 s, run() stops location if no fix has arrived. This keeps updates from
            // running on indefinitely when no fix comes.
            handler.postDelayed(this, 12000);
        }

        // 调试模式
        descriptionTextView.setOnLongClickListener(new View.OnLongClickListener(){
            @Override
            public boolean onLongClick(View v) {
                // 调试信息写入
                bigXuIMService.debugInfo();
                // 提示信息
                Toast.makeText(HomeActivity.this, "^_^", Toast.LENGTH_LONG).show();
                return false;
            }
        });

        // 初始化Handler
        initHandler.obtainMessage(1).sendToTarget();
    }

    // 定义更新Tab栏目
    private void updateTab(int item, boolean fageStaus) {
        // 更新选择色彩
        if (item == 1) {
            messageTextView.setTextColor(Color.rgb(153, 153, 153));
            friendTextView.setTextColor(Color.rgb(0, 0, 0));
            exploreTextView.setTextColor(Color.rgb(153, 153, 153));
            // The stored counter is zeroed only when a badge is showing on arrival. The badge is
            // then hidden so InitHandler does not show it again.
            if (fansNotificationImageView.getVisibility() == View.VISIBLE) {
                // 更新到消息推送
                zeroMobileNotification("FRIEND", this);
                // 通知隐藏提醒
                fansNotificationImageView.setVisibility(View.GONE);
            }
            // With zero friends the list stays empty, so a reload is posted every time this tab is
            // selected.
            if (friendFragment.friendList.isEmpty()) {
                friendFragment.initHandler.obtainMessage().sendToTarget();
            }
        } else if (item == 2) {
            messageTextView.setTextColor(Color.rgb(153, 153, 153));
            friendTextView.setTextColor(Color.rgb(153, 153, 153));
            exploreTextView.setTextColor(Color.rgb(0, 0, 0));
            if (bigxuNotificationImageView.getVisibility() == View.VISIBLE) {
                // 更新到消息推送
                zeroMobileNotification("BIGXU", this);
                // 通知隐藏提醒
                bigxuNotificationImageView.setVisibility(View.GONE);
            }
        } else {
            messageTextView.setTextColor(Color.rgb(0, 0, 0));
            friendTextView.setTextColor(Color.rgb(153, 153, 153));
            exploreTextView.setTextColor(Color.rgb(153, 153, 153));
            if (messageNotificationImageView.getVisibility() == View.VISIBLE) {
                // 更新到消息推送
                zeroMobileNotification("MESSAGE", this);
                // 通知隐藏提醒
                messageNotificationImageView.setVisibility(View.GONE);
            }
        }
        // False when called from onPageSelected, to avoid calling setCurrentItem on the page just
        // selected.
        if (fageStaus) {
            viewPager.setCurrentItem(item);
        }
    }

    // 获取手机通知数字
    private static int getMobileNotification(String name , Context context) {
        // 定义通知的数据库交互
        DBMobileNofitication dbMy = new DBMobileNofitication(Setting.getDB(context));
        // 返回通知数字
        return dbMy.getNumsByName(Setting.userAccount.hid, name);
    }

    // 清零手机通知数字
    private static void zeroMobileNotification(String name , Context context) {
        // 定义通知的数据库交互
        DBMobileNofitication dbMy = new DBMobileNofitication(Setting.getDB(context));
        // 清零通知数字
        dbMy.setZeroByName(Setting.userAccount.hid, name);
    }

    // 设置手机通知数字
    private void setMobileNotification(String name, int nums, Context context) {
        // 定义通知的数据库交互
        DBMobileNofitication dbMy = new DBMobileNofitication(Setting.getDB(context));
        // 声明一个手机通知的对象
        MobileNotification dbUnMy = new MobileNotification();
        // 填充通知信息
        dbUnMy.userPrimid = Setting.userAccount.hid;
        dbUnMy.name = name;
        dbUnMy.nums = nums;
        // 更新到数据库
        dbMy.setInfo(dbUnMy);
    }

    // 弹出新版本下载提示
    private void newVersionDownloadDialog() {
        // 声明一个提示框对象
        final Dialog dialog = new Dialog(this);
        // 去除标题样式
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 对话框显示的View
        View ndView = LayoutInflater.from(this).inflate(R.layout.layer_home_newversion, null);
        // 绑定布局
        dialog.setContentView(ndView);
        // 设置显示
        dialog.show();
        // 获取View的控件
        Button laterButton = (Button) ndView.findViewById(R.id.newversionhome_layer_later);
        Button downloadButton = (Button) ndView.findViewById(R.id.newversionhome_layer_download);
        // 稍后事件
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 更新手机通知
                zeroMobileNotification("BIGXU_NEW_VERSION", HomeActivity.this);
                // 隐藏
                dialog.dismiss();
            }
        });
        // 下载事件
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 声明线程
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 生成首页对象
                        IndexPage indexPage = new IndexPage();
                        // 获取最新版本
                        String indexJson = indexPage.getLatestVersion(1);
                        // 判断返回值和执行动作
                        if (Functions.isJson(indexJson)) {
                            try {
                                // 声明JSON转换器
                                JSONTokener JsonParser = new JSONTokener(indexJson);
                                // 解析JSON为对像
                                JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
                                // The browser is opened only for result 1 with a downloadurl that
                                // passes isURL. Otherwise the tap has no visible effect.
                                if (JSONObj.getInt("result") == 1) {
                                    String url = JSONObj.getString("downloadurl");
                                    if (Functions.isURL(url)) {
                                        startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                // 执行线程
                thread.start();
                // 消除通知
                zeroMobileNotification("BIGXU_NEW_VERSION", HomeActivity.this);
                dialog.dismiss();
            }
        });
    }

    // 链接会话服务
    public void bindIMService(Context context) {
        // 服务打开
        startService(new Intent(context, BigXuService.class));
        // 链接服务
        final Intent bigXuIMServiceIntent=new Intent(context,BigXuIMService.class);
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
            @Override
            public void onServiceConnected(ComponentName name,IBinder service) {
                bigXuIMService = ((BigXuIMService.BigXuIMServiceBinder) service).getService();
                // 通知处理
                bigXuIMService.removeAllUnNotification();
                // 取消通知栏
                NotificationManager mNotificationManager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.cancel(1);
                // 监听新消息
                bigXuIMService.setOnNewMessage(new BigXuIMService.NewMessageCallBack() {
                    @Override
                    public void onNewMessageCallBack(int results, IMMessage imMessage) {
                        // 对话列表获取
                        initHandler.obtainMessage(0).sendToTarget();
                        // 判断消息所属应用
                        if (imMessage.app == 1) {
                            // 更新会话列表
                            messageFragment.inittHandler.obtainMessage().sendToTarget();
                            if (imMessage.messagetype == 5) {
                                friendFragment.initHandler.obtainMessage().sendToTarget();
                            }
                        } else if (imMessage.app == 2) {
                            exploreFragment.initHandler.obtainMessage().sendToTarget();
                        }
                    }
                });
                // 判断网络状态
                bigXuIMService.setOnNetworkStatusCallBack(new BigXuIMService.NetworkStatusCallBack() {
                    @Override
                    public void onNetworkStatusCallBack(int result, String description) {
                        // The result becomes msg.what. NetWordStatusHandler hides the banner only
                        // for 1.
                        messageFragment.netWordStatusHandler.obtainMessage(result).sendToTarget();
                    }
                });
                // IMUser同步返回
                bigXuIMService.setOnAfterSyncByIMUserIdCallBack(new BigXuIMService.AfterSyncByIMUserIdCallBack() {
                    @Override
                    public void setOnAfterSyncByIMUserIdCallBack(int results, IMUser imUser) {
                        // 执行本地对话刷新
                        messageFragment.inittHandler.obtainMessage().sendToTarget();
                    }

                });
            }
        };
        bindService(bigXuIMServiceIntent, serviceConnection, BIND_AUTO_CREATE);
        // 登陆成功之后需要启动该服务，以保证连接不会断开
        startService(bigXuIMServiceIntent);
    }

    @Override
    // 添加暂停事件
    protected void onPause() {
        super.onPause();
        // 停止定位
        stopLocation();
        // 解绑服务
        if (serviceConnection != null) {
            unbindService(serviceConnection);
            serviceConnection = null;
        }
        // 记录最终打开的界面
        Setting.instanceBundle = new Bundle();
        Setting.instanceBundle.putString("ACTIVITY", "HomeActivity");
        Setting.instanceBundle.putString("tab", String.valueOf(viewPager.getCurrentItem()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 判断登陆异常
        if (Setting.userAccount.status == -100) {
            // 跳转到异常界面
            startActivity(new Intent(this, AccountErrorActivity.class));
            this.finish();
        }
        // 判断登陆成功
        else if (Setting.userInfo.userprimid > 0 && Setting.userAccount.hid > 0) {
            // 判断账号一致
            if (Setting.userAccount.hid == Setting.getHid()) {
                // 判断用户信息填写完成
                if (Setting.userInfo.gender <= 0 || Setting.userInfo.birthday.equals("0000-00-00")) {
                    startActivity(new Intent(this, InitUserInfoActivity.class));
                    this.finish();
                } else {
                    // 判断临时结果
                    if (getIntent().getIntExtra("tab", -1) != -1) {
                        tab = getIntent().getIntExtra("tab", 0);
                    } else if (Setting.instanceBundle.get("ACTIVITY") != null && Setting.instanceBundle.get("ACTIVITY").toString().equals("HomeActivity") && Setting.instanceBundle.get("tab") != null) {
                        tab = Integer.parseInt(Setting.instanceBundle.get("tab").toString());
                    }
                    // Tab转到默认或者临时界面
                    updateTab(tab, true);
                    // 绑定IM服务
                    bindIMService(this);
                    // 判断是否需要更新分享数据
                    if (System.currentTimeMillis() - lastShareUpdateTime > 300000L) {
                        // 同步通知，NotifyActivity从本地读取
                        new SyncNotification().syncNotificationList(0, 100, this);
                        // 获取分享同步信息
                        DBMobileSyncInfo dbMobileSyncInfo = new DBMobileSyncInfo(Setting.getDB(this));
                        MobileSyncInfo updateTimeMobileSyncInfo = dbMobileSyncInfo.getInfoByNameWithVal(Setting.userAccount.hid, Functions.getShareMobileSyncInfoNameByUpdateTime(0, Setting.location), Functions.getMobileSyncInfoVal(0, Setting.location));
                        // 同步最新分享
                        SyncShare syncShare = new SyncShare();
                        syncShare.setOnSynShareListByUpdateTimeCallBack(new SyncShare.SyncShareListByUpdateTimeCallBack() {

                            private int nums = 0;
                            @Override
                            public void onSyncShareListByUpdateTimeCallBack(int results, List<Share> bxShareList, List<Share> insertList, List<Share> updateList) {
                                if (results == 1) {
                                    nums = bxShareList.size();
                                    if (nums > 0) {
                                        // 更新分享同步信息
                                        DBMobileSyncInfo dbMobileSyncInfo = new DBMobileSyncInfo(Setting.getDB(HomeActivity.this));
                                        MobileSyncInfo mobileSyncInfo = new MobileSyncInfo();
                                        mobileSyncInfo.userprimid = Setting.userAccount.hid;
                                        mobileSyncInfo.name = Functions.getShareMobileSyncInfoNameByUpdateTime(0, Setting.location);
                                        mobileSyncInfo.val = Functions.getMobileSyncInfoVal(0, Setting.location);
                                        mobileSyncInfo.updatetime = Functions.getDateTimeString(System.currentTimeMillis(), 0L);
                                        // The stored window runs from the last item's createtime
                                        // (begintime) to the first item's (endtime). For [c, b,
                                        // a], begintime is a.createtime and endtime is
                                        // c.createtime. The next sync in onResume starts from
                                        // begintime.
                                        mobileSyncInfo.begintime = bxShareList.get(nums - 1).createtime;
                                        mobileSyncInfo.endtime = bxShareList.get(0).createtime;
                                        dbMobileSyncInfo.setInfo(mobileSyncInfo);
                                    }
                                }
                                // The explore badge count is inserts plus updates, so 3 new and 2
                                // changed shares give 5. It is skipped while the explore tab is
                                // already showing, because the user sees the refresh directly.
                                if (!insertList.isEmpty() || !updateList.isEmpty()) {
                                    if (viewPager.getCurrentItem() != 2) {
                                        // 更新到消息推送
                                        setMobileNotification("BIGXU", (insertList.size() + updateList.size()), HomeActivity.this);
                                        // 更新Home最新消息提示
                                        initHandler.obtainMessage(0).sendToTarget();
                                    }
                                }
                                // 执行分享页面更新
                                exploreFragment.initHandler.obtainMessage().sendToTarget();
                                // 更新最后请求更新时间
                                lastShareUpdateTime = System.currentTimeMillis();
                            }
                        });
                        syncShare.syncShareListByUpdateTime(0, Setting.location.primid, Setting.location.radius, "", updateTimeMobileSyncInfo.begintime, 0, 100, this);
                    }
                    // 更新Home最新消息提示
                    initHandler.obtainMessage(0).sendToTarget();
                }
            } else {
                startActivity(new Intent(this, SigninActivity.class));
                this.finish();
            }
        } else {
            startActivity(new Intent(this, SigninActivity.class));
            this.finish();
        }
    }

    // 结束高德定位
    private void stopLocation() {
        // 判断AMap定位
        if (aMapLocManager != null) {
            aMapLocManager.removeUpdates(this);
            aMapLocManager.destory();
        }
        aMapLocManager = null;
    }

    @Override
    public void onLocationChanged(Location location) {}

    @Override
    public void onLocationChanged(AMapLocation location) {
        // 判断返回值
        if (location != null) {
            aMapLocation = location;
            // 判断定位值存在
            Setting.placeLatitude = location.getLatitude();
            Setting.placeLongitude = location.getLongitude();
            // The "desc" extra, with all spaces removed, becomes the place address. It is later
            // compared against the saved location's description.
            Setting.placeAddress = location.getExtras().getString("desc").replaceAll(" ","");
            Setting.placeProvinceName = location.getProvince();
            Setting.placeCityName = location.getCity();
            // An empty city name falls back to the province name.
            if (Setting.placeCityName.equals("")) {
                Setting.placeCityName = Setting.placeProvinceName;
            }
            Setting.placeDistrictName = location.getDistrict();
            // 使用结束则删除定位
            stopLocation();
            // 判断修改时间与最后更新时间的关系
            if (System.currentTimeMillis() - Functions.getTimeByString(Setting.location.byinstanttime) > 0) {
                // 如果有默认地址且距离在100米以内
                if ((Setting.location.primid > 0 && !(Functions.distanceOfTwoPoints(Setting.placeLatitude, Setting.placeLongitude, Setting.location.latitude, Setting.location.longitude) > 100.0))) {
                    // 更新整个位置信息
                    if (Setting.location.primid > 0 && !Setting.placeAddress.equals(Setting.location.description)) {
                        Setting.location.description = Setting.placeAddress;
                        // 更新数据到数据库表
                        DBLocation dbUpdateLocation = new DBLocation(Setting.getDB(HomeActivity.this));
                        dbUpdateLocation.updateInfo(Setting.location);
                    }
                } else {
                    // 声明线程
                    Thread thread=new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // 生成定位对象
                            LocationPage locationPage = new LocationPage();
                            // 执行新建地点操作
                            String locationJson = locationPage.newLocation(0, "附近", Setting.placeAddress, Setting.placeLatitude, Setting.placeLongitude, 5000, 1, Setting.placeProvinceName, Setting.placeCityName, Setting.placeDistrictName, 0, 1, "", "");
                            if (Functions.isJson(locationJson)) {
                                try {
                                    // 声明JSON转换器
                                    JSONTokener JsonParser = new JSONTokener(locationJson);
                                    // 获取JSON对象
                                    JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
                                    // 创建成功
                                    int resultVal = JSONObj.getInt("result");
                                    if (resultVal == 1) {
                                        // 获取返回的数据
                                        String dataVal = JSONObj.optString("data", "");
                                        if (Functions.isJson(dataVal)) {
                                            // 声明JSON转换器
                                            Gson gson = new Gson();
                                            // 获取地点对象
                                            cn.dratalia.data.Location locationVal = gson.fromJson(dataVal, cn.dratalia.data.Location.class);
                                            // 删除本地的地址
                                            DBLocation dbNewLocation = new DBLocation(Setting.getDB(HomeActivity.this));
                                            // Deleting by the returned primid first means the
                                            // following insert never leaves two rows with that
                                            // primid.
                                            dbNewLocation.deleteByPrimid(locationVal.primid);
                                            // 新增到本地数据库
                                            dbNewLocation.newLocation(locationVal);
                                            // Setting全局地标
                                            Setting.location = dbNewLocation.getDefaultLocationInfoArr(Setting.userAccount.hid);
                                            // 调整UI完成显示
                                            friendFragment.initLocationHandler.obtainMessage().sendToTarget();
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    // 执行线程
                    thread.start();
                }
            }
        }
    }

    @Override
    public void onProviderDisabled(String provider) {}
    @Override
    public void onProviderEnabled(String provider) {}
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}
    @Override
    public void run() {
        if (aMapLocation == null) {
            stopLocation();
        }
    }
    // 定义消息Fragment
    public static class MessageFragment extends Fragment {
        // 定义视图
        private ListView listView = null;
        private TextView notFoundTextView = null;
        // 定义会话列表
        List<Map<String, Object>> imMessageList = new ArrayList<Map<String, Object>>();
        FeedAdapter feedAdapter = new FeedAdapter();
        // 定义语音提示图标大小
        private int audioIconSize = 0;
        // 如果没有网络连接时的提示框
        private TextView notConnectedTextView = null;
        // 定义网络状态通知
        private NetWordStatusHandler netWordStatusHandler = new NetWordStatusHandler(this);
        // 定义初始化Handler
        InittHandler inittHandler = new InittHandler(this);

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_message, container, false);
            // 绑定控件
            listView = (ListView) rootView.findViewById(R.id.message_fragment_list);
            notFoundTextView = (TextView) rootView.findViewById(R.id.message_fragment_notfound);
            notConnectedTextView = (TextView) rootView.findViewById(R.id.message_fragment_noconnection);
            // 计算语音时间背景
            audioIconSize = DisplayUtil.dip2px(getActivity(), 15);
            // 更新EmptyView
            listView.setEmptyView(notFoundTextView);
            // 更新Adapter
            listView.setAdapter(feedAdapter);

            // 初始化Handler
            inittHandler.obtainMessage().sendToTarget();

            return rootView;
        }

        // 重新执行返回值
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // 判断返回值
            if (requestCode == 1) {
                inittHandler.obtainMessage().sendToTarget();
            }
        }

        // 定义FeedAdapter
        class FeedAdapter extends BaseAdapter {

            private LinearLayout outlineLinearLayout = null;
            private ImageView thumbImageView = null;
            private TextView nameTextView = null;
            private TextView descriptionTextView = null;
            private TextView createtimeTextView = null;
            private TextView notificationTextView = null;
            Dialog dialog = null;
            // 声明Gogle JSON转换器
            private Gson gson = new Gson();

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

            /**
             * The row view fields are reassigned on every call, so they refer to the current row
             * only during this call. The listeners capture position instead.
             */
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.layout_feeds,
                            parent, false);
                }
                // 定义
                outlineLinearLayout = (LinearLayout) convertView.findViewById(R.id.feeds_layout_outline);
                thumbImageView = (ImageView) convertView.findViewById(R.id.feeds_layout_thumb);
                nameTextView = (TextView) convertView.findViewById(R.id.feeds_layout_name);
                descriptionTextView = (TextView) convertView.findViewById(R.id.feeds_layout_description);
                createtimeTextView = (TextView) convertView.findViewById(R.id.feeds_layout_createtime);
                notificationTextView =(TextView) convertView.findViewById(R.id.feeds_layout_newnums);
                // 判断通知
                int newsNum = Integer.parseInt(imMessageList.get(position).get("newnums").toString());
                if (newsNum > 0) {
                    notificationTextView.setVisibility(View.VISIBLE);
                    notificationTextView.setText(imMessageList.get(position).get("newnums").toString());
                    if (newsNum > 100) {
                        notificationTextView.setText("N");
                    }
                } else {
                    notificationTextView.setVisibility(View.GONE);
                }
                Setting.imageLoader.displayImage(imMessageList.get(position).get("thumb").toString(), thumbImageView, Setting.displayImageOptions);
                nameTextView.setText(imMessageList.get(position).get("name").toString());
                // messagetype is compared as text. For "3", content is BXAudio JSON. For "4", a
                // fixed image label is shown. Anything else is treated as text with emotions.
                if (imMessageList.get(position).get("messagetype").toString().equals("3")){
                    // 判断JSON为语音对话
                    BXAudio bxAudio = gson.fromJson(imMessageList.get(position).get("content").toString(), BXAudio.class);
                    if (!bxAudio.path.equals("")) {
                        // 解析语音提示
                        descriptionTextView.setText(ChatAudio.formatAudioContent(1, getActivity(), 0, Integer.parseInt(imMessageList.get(position).get("read").toString()), bxAudio.playtime, audioIconSize));
                    }
                } else if (imMessageList.get(position).get("messagetype").toString().equals("4")){
                    // 判断JSON为图片对话
                    descriptionTextView.setText("图片");
                } else {
                    // 检查Emotion
                    descriptionTextView.setText(ChatEmotion.formatWithEmotion(imMessageList.get(position).get("content").toString(), Setting.getEmotions(), getActivity(), Setting.getEmotionSize(getActivity())));
                }
                createtimeTextView.setText(Functions.getShortDay(imMessageList.get(position).get("contenttime").toString()));
                // 监听列表的点击
                outlineLinearLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // 页面跳转
                        Intent intent = new Intent(getActivity(),ChatActivity.class);
                        intent.putExtra("imuserid", imMessageList.get(position).get("fromimuserid").toString());
                        // Request code 1 makes onActivityResult reload the list on return.
                        startActivityForResult(intent, 1);
                    }
                });
                // 监听删除事件
                outlineLinearLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    private TextView deleteTextView = null;
                    private TextView titleTextView = null;
                    @Override
                    public boolean onLongClick(View v) {
                        // 实现震动提示
                        Vibrator vibrator=(Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(100);
                        // 声明一个提示框对象
                        dialog = new Dialog(getActivity());
                        // 去除标题样式
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        // 对话框显示的View
                        View fdView = LayoutInflater.from(getActivity()).inflate(R.layout.layer_home_feed, null);
                        // 绑定布局
                        dialog.setContentView(fdView);
                        // 设置显示
                        dialog.show();
                        // 获取View的控件
                        deleteTextView = (TextView) fdView.findViewById(R.id.feedhome_layer_delete);
                        titleTextView = (TextView) fdView.findViewById(R.id.feedhome_layer_title);
                        titleTextView.setText(imMessageList.get(position).get("name").toString());
                        // 删除事件
                        deleteTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 固定对话删除
                                DBIMMessage dbIMMessage = new DBIMMessage(Setting.getDB(getActivity()));
                                // Removes this dialog's stored messages, then the row at the
                                // position captured when the row was built.
                                dbIMMessage.deleteByFromTo(Setting.imUser.userid, imMessageList.get(position).get("fromimuserid").toString(), 1);
                                // 隐藏框
                                dialog.dismiss();
                                // 删除对象
                                imMessageList.remove(position);
                                feedAdapter.notifyDataSetChanged();
                            }
                        });
                        return true;
                    }
                });

                return convertView;
            }
        }

        /**
         * The handler holds the fragment weakly and ignores messages once its activity is gone or
         * finishing. It replaces imMessageList rather than clearing it. The adapter reads the
         * field on every call, so it sees the new list.
         */
        static class InittHandler extends Handler {
            private WeakReference<MessageFragment> messageFragment = null;
            private MessageFragment theMessageFragment = null;
            public InittHandler(MessageFragment messageFragment){
                this.messageFragment = new WeakReference<MessageFragment>(messageFragment);
            }
            @Override
            public void handleMessage(Message msg) {
                theMessageFragment = messageFragment.get();
                if (theMessageFragment != null && theMessageFragment.getActivity() != null && !theMessageFragment.getActivity().isFinishing()) {
                    // 初始化列表
                    theMessageFragment.imMessageList = new ArrayList<Map<String, Object>>();
                    // 获取会话消息
                    DBIMMessage dbIMMessage = new DBIMMessage(Setting.getDB(theMessageFragment.getActivity()));
                    int nums = dbIMMessage.getDialogNums(Setting.imUser.userid, 1);
                    if (nums > 0) {
                        DBUserAccount dbUserAccount = new DBUserAccount(Setting.getDB(theMessageFragment.getActivity()));
                        DBUserAvatar dbUserAvatar = new DBUserAvatar(Setting.getDB(theMessageFragment.getActivity()));
                        DBIMUser dbIMUser = new DBIMUser(Setting.getDB(theMessageFragment.getActivity()));
                        // Offset 0 and count nums loads every dialog.
                        for (IMMessage itemIMMessage : dbIMMessage.getDialogList(Setting.imUser.userid, 1, 0, nums)) {
                            // 填充MAP
                            Map<String, Object> imMessage = new HashMap<String, Object>();
                            imMessage.put("id", itemIMMessage.id);
                            imMessage.put("content", itemIMMessage.content);
                            imMessage.put("messagetype", itemIMMessage.messagetype);
                            imMessage.put("contenttime", itemIMMessage.contenttime);
                            imMessage.put("read", itemIMMessage.read);
                            String name = "";
                            // 判断用户
                            IMUser itemIMUser = dbIMUser.getInfoArrByUserId(itemIMMessage.fromimuserid);
                            if (itemIMUser.parentid > 0) {
                                UserAccount itemUserAccount = dbUserAccount.getInfoArrByPrimid(itemIMUser.parentid);
                                name = itemUserAccount.username;
                            }
                            if (name.equals("")) {
                                name = IMFunctions.getIdByIMUserId(itemIMMessage.fromimuserid);
                            }
                            // 用户调用
                            imMessage.put("name", name);
                            imMessage.put("thumb", dbUserAvatar.getAvatar(itemIMUser.parentid, 1, theMessageFragment.getActivity()));
                            imMessage.put("fromimuserid", itemIMMessage.fromimuserid);
                            // Unread counts are looked up only for status 1. Other rows store 0,
                            // which hides their counter.
                            if (itemIMMessage.status == 1) {
                                imMessage.put("newnums", dbIMMessage.getDialogMessageNums(Setting.imUser.userid, itemIMMessage.fromimuserid, 1, 1));
                            } else {
                                imMessage.put("newnums", 0);
                            }
                            // 填充会话列表
                            theMessageFragment.imMessageList.add(imMessage);
                        }
                    }
                    // 调入Adapter
                    theMessageFragment.feedAdapter.notifyDataSetChanged();
                }
            }
        }

        /**
         * msg.what 1 hides the no-connection banner, and any other value shows it.
         */
        private static class NetWordStatusHandler extends  Handler {
            private WeakReference<MessageFragment> networkMessageFragment = null;
            private MessageFragment theMessageFragment = null;
            public NetWordStatusHandler(MessageFragment messageFragment){
                this.networkMessageFragment = new WeakReference<MessageFragment>(messageFragment);
            }
            @Override
            public void handleMessage(Message msg) {
                theMessageFragment = networkMessageFragment.get();
                if (theMessageFragment != null && theMessageFragment.getActivity() != null && !theMessageFragment.getActivity().isFinishing()) {
                    if (msg.what == 1) {
                        theMessageFragment.notConnectedTextView.setVisibility(View.GONE);
                    } else {
                        theMessageFragment.notConnectedTextView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
    // 定义Fans Fragment
    public static class FriendFragment extends Fragment {

        // 列表控件
        ListView friendListView = null;
        // 好友列表
        List<Map<String, Object>> friendList = new ArrayList<Map<String, Object>>();
        // 定义Adapter
        private FriendAdapter friendAdapter = new FriendAdapter();
        // 定义Head
        private TextView newRequestTextView = null;
        private ImageView officialThumbImageView = null;
        private TextView officialNameTextView = null;
        private LinearLayout requestLinearLayout = null;
        private LinearLayout officialLinearLayout = null;
        // 定义索引列表控件
        ListView indexListView = null;
        private IndexAdapter indexAdapter = new IndexAdapter();
        // 定义索引字符
        String[] indexs =  new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
                "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
        TextView indexCharTextView = null;
        // 地点Handler
        private InitLocationHandler initLocationHandler = new InitLocationHandler(this);
        // 更新handler
        private InitHandler initHandler = new InitHandler(this);
        // 定义删除handler
        DeleteHandler deleteHandler = new DeleteHandler(this);
        // 定义修改地址
        private TextView locationTextView = null;
        private ImageView locationThumbImageView = null;
        private TextView friendNumsTextView = null;
        private LinearLayout locationtLinearLayout = null;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_friend, container, false);
            // 好友列表控件
            friendListView = (ListView) rootView.findViewById(R.id.friend_fragment_followlist);
            // 定义索引
            indexListView = (ListView) rootView.findViewById(R.id.friend_fragment_index);
            // 定义字母
            indexCharTextView = (TextView) rootView.findViewById(R.id.friend_fragment_indexchar);
            // 定义触碰事件
            indexListView.setOnTouchListener(new View.OnTouchListener(){
                private String indexChar = "";
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // 动态计算位置
                    int selectIndex = (int) event.getY() / (v.getHeight() / indexs.length);
                    // 判断执行生效事件
                    if (selectIndex >= 0 && selectIndex < 27) {
                        // The list is only moved when the touched letter changes, so moving within
                        // one row does nothing.
                        if (!indexChar.equals(indexs[selectIndex])) {
                            indexCharTextView.setText(indexs[selectIndex]);
                            indexChar = indexs[selectIndex];
                            int selectLetterIndex = 0;
                            for (Map<String, Object> friendMap : friendList) {
                                String friendChar = friendMap.get("char").toString();
                                if (friendChar.equals(indexChar) || (friendChar.equals("") && indexChar.equals("#"))) {
                                    friendListView.setSelection(selectLetterIndex + friendListView.getHeaderViewsCount());
                                    break;
                                }
                                selectLetterIndex += 1;
                            }
                        }
                    }
                    // 更新样式
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN :
                            indexListView.setBackgroundColor(Color.parseColor("#f5f6f7"));
                            indexCharTextView.setVisibility(View.VISIBLE);
                            break;
                        case MotionEvent.ACTION_UP :
                            indexListView.setBackgroundColor(Color.parseColor("#00ffffff"));
                            indexCharTextView.setVisibility(View.GONE);
                            break;
                    }
                    // Returning false leaves the touch to the index list as well.
                    return false;
                }
            });
            // 更新Adapter
            indexListView.setAdapter(indexAdapter);
            // 初始化Friend List Header
            View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_friend_header, null);
            // 初始化Header var
            newRequestTextView = (TextView) headerView.findViewById(R.id.friendheader_layout_request_newnums);
            officialThumbImageView = (ImageView) headerView.findViewById(R.id.friendheader_layout_officialthumb);
            officialNameTextView = (TextView) headerView.findViewById(R.id.friendheader_layout_official);
            requestLinearLayout = (LinearLayout) headerView.findViewById(R.id.friendheader_layout_requestoutline);
            officialLinearLayout = (LinearLayout) headerView.findViewById(R.id.friendheader_layout_officialoutline);
            // 初始化地址变量
            locationtLinearLayout = (LinearLayout) headerView.findViewById(R.id.friendheader_layout_locationoutline);
            locationTextView = (TextView) headerView.findViewById(R.id.friendheader_layout_location);
            locationThumbImageView = (ImageView) headerView.findViewById(R.id.friendheader_layout_locationthumb);
            // 更新到列表
            friendListView.addHeaderView(headerView);
            // 监听事件
            requestLinearLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startActivityForResult(new Intent(getActivity(), RequestedActivity.class), 1);
                }
            });
            // 监听事件
            officialLinearLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ProfileActivity.class);
                    // The same primid 10000 is read by InitHandler for this header's name.
                    intent.putExtra("id", 10000);
                    startActivity(intent);
                }
            });
            // 监听地址更新事件
            locationtLinearLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // 跳转到隐私设置页面
                    Intent intent = new Intent(getActivity(), PrivacyActivity.class);
                    intent.putExtra("tab", 0);
                    // Request code 1 makes onActivityResult reload the friend list and location
                    // header.
                    startActivityForResult(intent, 1);
                }
            });
            // 初始化footerView
            View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_friend_footer, null);
            friendNumsTextView = (TextView) footerView.findViewById(R.id.friendfooter_layout_friendnums);
            // 更新到列表
            friendListView.addFooterView(footerView);
            // 更新Adapter
            friendListView.setAdapter(friendAdapter);
            // 初始化Handler
            initHandler.obtainMessage().sendToTarget();

            return rootView;
        }
        // 重新执行返回值
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // 判断返回值
            if (requestCode == 1) {
                // 重新更新界面
                initHandler.obtainMessage().sendToTarget();
            }
        }

        // 删除Handler
        static class DeleteHandler extends Handler {
            private WeakReference<FriendFragment> friendFragment = null;
            private FriendFragment theFriendFragment = null;
            public DeleteHandler(FriendFragment friendFragment){
                this.friendFragment = new WeakReference<FriendFragment>(friendFragment);
            }
            @Override
            public void handleMessage(Message msg) {
                theFriendFragment = friendFragment.get();
                if (theFriendFragment != null && theFriendFragment.getActivity() != null && !theFriendFragment.getActivity().isFinishing()) {
                    if (msg.what == 1) {
                        // 刷新好友列表
                        theFriendFragment.initHandler.obtainMessage().sendToTarget();
                        // 返回成功信息
                        Toast.makeText(theFriendFragment.getActivity(), "成功删除好友", Toast.LENGTH_LONG).show();
                    } else if (msg.what == -100) {
                        Toast.makeText(theFriendFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(theFriendFragment.getActivity(), "删除好友失败", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        // 定义Adapter
        class FriendAdapter extends BaseAdapter {

            private ImageView thumbImageView = null;
            private TextView nameTextView = null;
            private LinearLayout linearLayout = null;
            private TextView charTextView = null;

            @Override
            public int getCount() {
                return friendList.size();
            }

            @Override
            public Object getItem(int position) {
                return friendList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.layout_followstorelist,
                            parent, false);
                }
                thumbImageView = (ImageView) convertView.findViewById(R.id.followstorelist_layout_thumb);
                nameTextView = (TextView) convertView.findViewById(R.id.followstorelist_layout_name);
                charTextView = (TextView) convertView.findViewById(R.id.followstorelist_layout_char);
                linearLayout = (LinearLayout) convertView.findViewById(R.id.followstorelist_layout_outline);

                // 图片载入
                Setting.imageLoader.displayImage(friendList.get(position).get("thumb").toString(), thumbImageView, Setting.displayImageOptions);
                nameTextView.setText(friendList.get(position).get("name").toString());

                // 判断CHAR
                if (position == 0 || !friendList.get(position).get("char").toString().equals(friendList.get(position - 1).get("char").toString())) {
                    charTextView.setVisibility(View.VISIBLE);
                    if (friendList.get(position).get("char").toString().equals("")) {
                        charTextView.setText("#");
                    } else {
                        charTextView.setText(friendList.get(position).get("char").toString());
                    }
                } else {
                    charTextView.setVisibility(View.GONE);
                }

                // 监听好友点击
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // 页面跳转
                        Intent intent = new Intent(getActivity(), ProfileActivity.class);
                        // primid is stored as an Integer and parsed back from its text.
                        intent.putExtra("id", Integer.parseInt(friendList.get(position).get("primid").toString()));
                        startActivity(intent);
                    }
                });

                // 监听好友长按
                linearLayout.setOnLongClickListener(new View.OnLongClickListener() {

                    Dialog dialog = null;
                    // 定义删除
                    private TextView deleteTextView = null;
                    private TextView titleTextView = null;
                    @Override
                    public boolean onLongClick(View v) {
                        // 实现震动提示
                        Vibrator vibrator=(Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(100);
                        // 声明一个提示框对象
                        dialog = new Dialog(getActivity());
                        // 去除标题样式
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        // 对话框显示的View
                        View fdView = LayoutInflater.from(getActivity()).inflate(R.layout.layer_home_friend, null);
                        // 绑定布局
                        dialog.setContentView(fdView);
                        // 设置显示
                        dialog.show();
                        // 获取View的控件
                        deleteTextView = (TextView) fdView.findViewById(R.id.friendhome_layer_delete);
                        titleTextView = (TextView) fdView.findViewById(R.id.friendhome_layer_title);
                        // 更新标头
                        titleTextView.setText(friendList.get(position).get("name").toString());

                        // 删除事件
                        deleteTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final Map<String, Object> deletedFriend = friendList.get(position);
                                // 声明线程
                                Thread thread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 生成删除好友动作
                                        FriendPage friendPage = new FriendPage();
                                        // 执行删除好友操作
                                        String friendjson =friendPage.delete(Integer.parseInt(deletedFriend.get("primid").toString()));
                                        // 判断返回值和执行动作
                                        if (Functions.isJson(friendjson)) {
                                            try {
                                                // 声明JSON转换器
                                                JSONTokener JsonParser = new JSONTokener(friendjson);
                                                // 解析JSON为对像
                                                JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
                                                // 判断运行结果
                                                int result = JSONObj.getInt("result");
                                                if (result == 1) {
                                                    // 删除本地好友
                                                    DBFriend dbFriend = new DBFriend(Setting.getDB(getActivity()));
                                                    dbFriend.deleteByUserPrimidAndFans(Integer.parseInt(deletedFriend.get("primid").toString()), Setting.userAccount.hid);
                                                    // 获取被删除用户的IM信息
                                                    DBIMUser dbIMUser = new DBIMUser(Setting.getDB(getActivity()));
                                                    IMUser itemIMUser = dbIMUser.getInfoArr(Integer.parseInt(deletedFriend.get("primid").toString()), 1);
                                                    // 移除本地好友列表
                                                    deleteHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            friendList.remove(deletedFriend);
                                                            friendAdapter.notifyDataSetChanged();
                                                        }
                                                    });
                                                    // 发送通知到被删除用户
                                                    bigXuIMService.sendMessage(Functions.getChatId(Setting.imUser.userid), IMFunctions.getFriendDelete(String.valueOf(Setting.userAccount.hid)), itemIMUser.userid);
                                                    // 删除好友本地消息
                                                    DBIMMessage dbIMMessage = new DBIMMessage(Setting.getDB(getActivity()));
                                                    dbIMMessage.deleteByFromTo(Setting.imUser.userid, itemIMUser.userid, 1);
                                                    messageFragment.inittHandler.obtainMessage().sendToTarget();
                                                }
                                                // The server result code is posted even when it is
                                                // not 1. A parse exception is reported as -100.
                                                deleteHandler.obtainMessage(result).sendToTarget();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                deleteHandler.obtainMessage(-100).sendToTarget();
                                            }
                                        } else {
                                            // 监听网络异常
                                            deleteHandler.obtainMessage(-100).sendToTarget();
                                        }
                                    }
                                });
                                thread.start();
                                // 隐藏框
                                dialog.dismiss();
                            }
                        });

                        return true;
                    }
                });

                return convertView;
            }
        }

        // 定义索引Adapter
        class IndexAdapter extends BaseAdapter {

            private TextView indexTextView = null;

            @Override
            public int getCount() {
                return indexs.length;
            }

            @Override
            public Object getItem(int position) {
                return indexs[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.layer_home_friendindex,
                            parent, false);
                }
                indexTextView = (TextView) convertView.findViewById(R.id.homefriendindex_layer_index);

                // 获取字母
                indexTextView.setText(indexs[position]);

                return convertView;
            }
        }

        // 生成InitHandler
        private static class InitHandler extends Handler {

            private WeakReference<FriendFragment> friendFragment = null;
            private FriendFragment theFriendFragment = null;

            public InitHandler(FriendFragment friendFragment){
                this.friendFragment = new WeakReference<FriendFragment>(friendFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                theFriendFragment = friendFragment.get();
                if (theFriendFragment != null && theFriendFragment.getActivity() != null && !theFriendFragment.getActivity().isFinishing()) {
                    theFriendFragment.initLocationHandler.obtainMessage().sendToTarget();
                    // 获取好友请求数
                    int newNums = getMobileNotification("FRIEND_REQUEST", theFriendFragment.getActivity());
                    // 判断请求
                    if (newNums > 0) {
                        theFriendFragment.newRequestTextView.setText(String.valueOf(newNums));
                        theFriendFragment.newRequestTextView.setVisibility(View.VISIBLE);
                    } else {
                        theFriendFragment.newRequestTextView.setVisibility(View.GONE);
                    }
                    // 定义数据调用
                    DBUserAccount dbUserAccount = new DBUserAccount(Setting.getDB(theFriendFragment.getActivity()));
                    DBUserAvatar dbUserAvatar = new DBUserAvatar(Setting.getDB(theFriendFragment.getActivity()));
                    // 官方号填充
                    UserAccount official = dbUserAccount.getInfoArrByPrimid(10000);
                    theFriendFragment.officialNameTextView.setText(official.username);
                    Setting.imageLoader.displayImage("drawable://2130837601", theFriendFragment.officialThumbImageView, Setting.displayImageOptions);
                    // 初始化列表
                    theFriendFragment.friendList = new ArrayList<Map<String, Object>>();
                    // 获取用户列表
                    DBFriend dbFriend = new DBFriend(Setting.getDB(theFriendFragment.getActivity()));
                    int nums = dbFriend.getNumsByFans(Setting.userAccount.hid);
                    // 获取好友信息
                    if (nums > 0) {
                        // 更新通知统计
                        theFriendFragment.friendNumsTextView.setText(nums + "位联系人");
                        // Offset 0 and count nums loads every friend.
                        for (Friend followUserPrimId : dbFriend.getListByFans(Setting.userAccount.hid, 0, nums, -11, 1)) {
                            // 声明MAP为了填充数据
                            Map<String, Object> storeMap = new HashMap<String, Object>();
                            // 填充数据
                            storeMap.put("primid", followUserPrimId.userprimid);
                            // 获取用户信息
                            UserAccount itemUserAccount = dbUserAccount.getInfoArrByPrimid(followUserPrimId.userprimid);
                            // 写入到MAP
                            storeMap.put("name", itemUserAccount.username);
                            storeMap.put("thumb", dbUserAvatar.getAvatar(followUserPrimId.userprimid, 1, theFriendFragment.getActivity()));
                            storeMap.put("isfriend", followUserPrimId.isfriend);
                            // The sort key drives the section letters in FriendAdapter.
                            storeMap.put("char", itemUserAccount.sortkey);
                            // 填充数据到数据列表
                            theFriendFragment.friendList.add(storeMap);
                        }
                    } else {
                        theFriendFragment.friendNumsTextView.setText("");
                    }
                    // 调入到Adapter
                    theFriendFragment.friendAdapter.notifyDataSetChanged();
                }
            }
        }

        // 定义地点Handler
        private static class InitLocationHandler extends Handler {

            private WeakReference<FriendFragment> friendFragment = null;
            private FriendFragment theFriendFragment = null;

            public InitLocationHandler(FriendFragment friendFragment){
                this.friendFragment = new WeakReference<FriendFragment>(friendFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                theFriendFragment = friendFragment.get();
                if (theFriendFragment != null && theFriendFragment.getActivity() != null && !theFriendFragment.getActivity().isFinishing()) {
                    theFriendFragment.locationTextView.setText(Functions.getLocationName(Setting.location));
                    DBUserAvatar dbUserAvatar = new DBUserAvatar(Setting.getDB(theFriendFragment.getActivity()));
                    Setting.imageLoader.displayImage(dbUserAvatar.getLocationThumb(Setting.location, theFriendFragment.getActivity()), theFriendFragment.locationThumbImageView, Setting.displayImageOptions);
                }
            }
        }
    }
    // 定义explore Fragment
    public static class ExploreFragment extends Fragment {

        // 定义视图
        private LinearLayout startUpLinearLayout = null;
        private LinearLayout cashLinearLayout = null;
        private LinearLayout settingLinearLayout = null;
        private LinearLayout togetherLinearLayout = null;
        private LinearLayout liveLinearLayout = null;
        private LinearLayout secretLinearLayout = null;
        private LinearLayout helpLinearLayout = null;
        private InitHandler initHandler = new InitHandler(this);
        private ImageView shareTipThumb = null;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_explore, container, false);
            // 主要位置
            startUpLinearLayout = (LinearLayout) rootView.findViewById(R.id.explore_fragment_startup);
            cashLinearLayout = (LinearLayout) rootView.findViewById(R.id.explore_fragment_cash);
            settingLinearLayout = (LinearLayout) rootView.findViewById(R.id.explore_fragment_setting);
            togetherLinearLayout = (LinearLayout) rootView.findViewById(R.id.explore_fragment_together);
            liveLinearLayout = (LinearLayout) rootView.findViewById(R.id.explore_fragment_live);
            secretLinearLayout = (LinearLayout) rootView.findViewById(R.id.explore_fragment_secret);
            helpLinearLayout = (LinearLayout) rootView.findViewById(R.id.explore_fragment_help);
            // 引导小X
            shareTipThumb = (ImageView) rootView.findViewById(R.id.explore_fragment_sharetip);
            // 监听事件
            startUpLinearLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // 页面跳转
                    Intent news_Intent = new Intent(getActivity(), StartUpActivity.class);
                    news_Intent.putExtra("tab", 0);
                    startActivity(news_Intent);
                }
            });
            // 监听事件
            cashLinearLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // 页面跳转
                    Intent news_Intent = new Intent(getActivity(), PrivacyActivity.class);
                    news_Intent.putExtra("tab", 0);
                    startActivity(news_Intent);
                }
            });
            // 监听事件
            settingLinearLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // 页面跳转
                    Intent news_Intent = new Intent(getActivity(), StartUpActivity.class);
                    news_Intent.putExtra("tab", 2);
                    startActivity(news_Intent);

                }
            });
            // 监听点击
            togetherLinearLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startActivityForResult(new Intent(getActivity(), PlaceUserActivity.class), 1);
                }
            });
            // 监听点击
            liveLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(getActivity(), PlaceShareActivity.class), 1);
                }
            });
            // 监听点击
            secretLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(getActivity(), SecretActivity.class), 1);
                }
            });
            // 监听点击
            helpLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent news_Intent = new Intent(getActivity(), StartUpActivity.class);
                    news_Intent.putExtra("tab", 1);
                    startActivity(news_Intent);
                }
            });

            initHandler.obtainMessage().sendToTarget();

            return rootView;
        }

        // 定义Handler
        private static class InitHandler extends Handler {

            private WeakReference<ExploreFragment> exploreFragment = null;
            private ExploreFragment theExploreFragment = null;

            public InitHandler(ExploreFragment exploreFragment){
                this.exploreFragment = new WeakReference<ExploreFragment>(exploreFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                theExploreFragment = exploreFragment.get();
                if (theExploreFragment != null && theExploreFragment.getActivity() != null && !theExploreFragment.getActivity().isFinishing()) {
                    // 获取最近的分享
                    DBShare dbShare = new DBShare(Setting.getDB(theExploreFragment.getActivity()));
                    // The first share returned decides the tip. The tip shows only when that share
                    // has updatestatus above 0 and is hidden otherwise.
                    List<Share> shareList = dbShare.getList(Setting.userAccount.hid, 0, 0, 1, 2);
                    if (!shareList.isEmpty() && shareList.get(0).updatestatus > 0) {
                        // 载入最新发布小X用户头像
                        DBUserAvatar dbUserAvatar = new DBUserAvatar(Setting.getDB(theExploreFragment.getActivity()));
                        if (shareList.get(0).mtype == 1) {
                            dbUserAvatar = new DBUserAvatar(Setting.getDB(theExploreFragment.getActivity()));
                            Setting.imageLoader.displayImage(dbUserAvatar.getAvatar(shareList.get(0).userprimid, 1, theExploreFragment.getActivity()), theExploreFragment.shareTipThumb, Setting.displayImageOptionsForTopAvatar);
                        } else {
                            DBLocation dbLocation = new DBLocation(Setting.getDB(theExploreFragment.getActivity()));
                            Setting.imageLoader.displayImage(dbUserAvatar.getLocationThumb(dbLocation.getInfoArrByPrimid(shareList.get(0).locationid), theExploreFragment.getActivity()), theExploreFragment.shareTipThumb, Setting.displayImageOptionsForTopAvatar);
                        }
                        theExploreFragment.shareTipThumb.setVisibility(View.VISIBLE);
                    } else {
                        theExploreFragment.shareTipThumb.setVisibility(View.GONE);
                    }
                }
            }
        }

        // 重新执行返回值
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // 判断返回值
            if (requestCode == 1) {
                // Request code 1 comes from the place, share and secret screens, so the tip is
                // refreshed on return.
                initHandler.obtainMessage().sendToTarget();
            }
        }
    }
    // 定义初始化Handler
    private static class InitHandler extends Handler {

        private WeakReference<HomeActivity> homeActivity = null;
        private HomeActivity theHomeActivity = null;

        public InitHandler(HomeActivity homeActivity){
            this.homeActivity = new WeakReference<HomeActivity>(homeActivity);
        }

        @Override
        public void handleMessage(Message msg) {

            theHomeActivity = homeActivity.get();
            if (theHomeActivity != null && !theHomeActivity.isFinishing()) {
                // 判断Notification button状态
                if (Setting.getNotification(Setting.userAccount.hid)) {
                    theHomeActivity.notifyImageView.setImageResource(R.drawable.notify_toggle_style);
                } else {
                    theHomeActivity.notifyImageView.setImageResource(R.drawable.no_notify_toggle_style);
                }

                // 查看是否为消息提示
                if (getMobileNotification("MESSAGE", theHomeActivity) > 0) {
                    // When already on this tab, visibility is left unchanged, because updateTab
                    // hid it on arrival.
                    if (theHomeActivity.viewPager.getCurrentItem() != 0) {
                        theHomeActivity.messageNotificationImageView.setVisibility(View.VISIBLE);
                    }
                } else {
                    theHomeActivity.messageNotificationImageView.setVisibility(View.GONE);
                }
                // 查看是否为好友提醒
                if (getMobileNotification("FRIEND", theHomeActivity) > 0) {
                    if (theHomeActivity.viewPager.getCurrentItem() != 1) {
                        theHomeActivity.fansNotificationImageView.setVisibility(View.VISIBLE);
                    }
                } else {
                    theHomeActivity.fansNotificationImageView.setVisibility(View.GONE);
                }
                // 查看小X通知
                if (getMobileNotification("BIGXU", theHomeActivity) > 0) {
                    if (theHomeActivity.viewPager.getCurrentItem() != 2) {
                        theHomeActivity.bigxuNotificationImageView.setVisibility(View.VISIBLE);
                    }
                } else {
                    theHomeActivity.bigxuNotificationImageView.setVisibility(View.GONE);
                }
                // 判断传入运行代码
                if (msg.what == 1) {
                    // 更新控件
                    Setting.imageLoader.displayImage(Setting.getAvatar(1), theHomeActivity.avatarImageView, Setting.displayImageOptionsForTopAvatar);
                    theHomeActivity.nameTextView.setText(Setting.userAccount.username);
                    theHomeActivity.idTextView.setText(String.valueOf(Setting.userAccount.hid));
                    theHomeActivity.descriptionTextView.setText(Setting.userInfo.description);
                }
            }
        }
    }

}
