/*
 * Serves as the app's Application subclass and a holder of process-wide static state. onCreate
 * stores the running instance, rewrites dbPath, registers the crash handler and builds the image
 * loader and its display options. Static accessors then lazily load and cache resources: emoji and
 * tiaoxi lists, the SQLite and jsqlite connections, package version data and a user agent string.
 * Key/value settings are SysSetting rows read and written through DBSysSetting. Each save writes
 * only when the value differs from the in-memory copy, and many getters skip the database once
 * their field is off the -100 sentinel. Everything that calls getInstance() needs onCreate to have
 * run first.
 */
package cn.dratalia.setting;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;

import cn.dratalia.bigxu.R;
import cn.dratalia.data.DBHelper;
import cn.dratalia.data.DBIMUser;
import cn.dratalia.data.DBSysSetting;
import cn.dratalia.data.DBUserAccount;
import cn.dratalia.data.DBUserAvatar;
import cn.dratalia.data.DBUserInfo;
import cn.dratalia.data.Emotion;
import cn.dratalia.data.IMUser;
import cn.dratalia.data.JSDBHelper;
import cn.dratalia.data.Location;
import cn.dratalia.data.SysSetting;
import cn.dratalia.data.TiaoXi;
import cn.dratalia.data.UserAccount;
import cn.dratalia.data.UserAvatar;
import cn.dratalia.data.UserInfo;
import cn.dratalia.lib.ChatEmotion;
import cn.dratalia.lib.ChatTiaoXi;
import cn.dratalia.lib.CrashHandler;
import cn.dratalia.lib.DisplayUtil;
import cn.dratalia.lib.Functions;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import jsqlite.Database;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * 系统设置
 *
 */
public class Setting extends Application {

    //Service地址
    public static String indexURL = "https://api.service.example/mobile/index.php";
    //home URL
    public static String homeURL = "https://api.service.example/mobile/home.php";
    //系统缺省值
    public static String from = "DEBUG";
    //账号
    public static UserAccount userAccount = new UserAccount();
    //用户信息
    public static UserInfo userInfo = new UserInfo();
    //头像
    public static UserAvatar avatar = new UserAvatar();
    //聊天
    public static IMUser imUser = new IMUser();
    //纬度
    public static double placeLatitude = -1000;
    //经度
    public static double placeLongitude = -1000;
    //自动定位省名称
    public static String placeProvinceName = "";
    //自动定位城市名称
    public static String placeCityName = "";
    //自动定位区名称
    public static String placeDistrictName = "";
    //定位详细地址
    public static String placeAddress = "";
    //实例化
    public static Bundle instanceBundle = new Bundle();
    //编码
    public static String encoding = "utf-8";
    //聊天
    public static String imServer = "im.service.example";
    public static int imServerPort = 5222;
    //连接
    public static Database jsDB = null;
    //定位
    public static Location location = new Location();
    //Image
    public static ImageLoader imageLoader = null;
    /**
     * Built in onCreate, so null before it. The same imagenotfound drawable is shown for an empty
     * URI, on failure and while loading; images are cached in memory and on disc and scaled with
     * EXACTLY_STRETCHED.
     */
    public static DisplayImageOptions displayImageOptions = null;
    /**
     * Same caching and scaling as displayImageOptions, but with no placeholder drawables at all.
     */
    public static DisplayImageOptions displayImageOptionsWithoutDefault = null;
    /**
     * Uses a circular placeholder for the empty, failed and loading states and a
     * RoundedBitmapDisplayer with radius 300. It only enables the memory cache, with no
     * cacheOnDisc call.
     */
    public static DisplayImageOptions displayImageOptionsForTopAvatar = null;
    //表情
    public static List<Emotion> emotionList = new ArrayList<Emotion>();

    //调戏
    public static List<TiaoXi> tiaoXiList = new ArrayList<TiaoXi>();
    //SQLite
    public static String dbName = "bigxudb";
    public static int dbVersion = 11;
    /**
     * This literal only holds until onCreate replaces it with the real parent directory of the
     * bigxudb database file plus a trailing slash.
     */
    public static String dbPath = "/data/data/cn.dratalia.bigxu/databases/";
    //实例
    private static Setting instance = null;
    //版本
    private static int version = 0;
    /**
     * An empty string means the version name has not been read yet; getVersionName fills it from
     * the PackageManager on first use.
     */
    private static String versionName = "";
    //数据库
    private static SQLiteDatabase db = null;
    /**
     * getDB refills both db and dbHelper whenever db is null or closed; closeDB closes and nulls
     * both, so the next getDB opens a fresh connection.
     */
    private static DBHelper dbHelper = null;
    //cookie
    private static String cookie = "BIGXU";
    //服务器和手机时间差
    private static long timeLack = -100;
    //登陆hid
    private static int hid = -100;
    //是否发现新版本
    private static int foundNewVersion = -100;
    //初始城市
    private static int initCity = -100;
    //接收推送
    private static int settingNotification = -100;
    //安装版本
    private static int installVersion = -100;
    //消息通知
    private static SysSetting notificationSysSetting = null;
    //表情
    private static int emotionSize = 0;
    //http  user agent
    private static String httpHeaderUserAgent = "";

    /**
     * 默认构造函数
     */
    public Setting() {

    }

    /**
     * 获取实例
     *
     * @return
     */
    public static Setting getInstance() {
        // Returns null until onCreate has run. getDB(getInstance()), the version lookups,
        // getEmotions and getTiaoXis all pass this value on.
        return instance;
    }

    @Override
    // 初始化
    public void onCreate() {
        super.onCreate();
        // Must happen before anything else in the app reaches the static accessors, since they
        // obtain their Context through getInstance().
        instance = this;
        // The parent directory is taken from the platform's database path rather than a fixed
        // string. For example, ".../databases/bigxudb" yields ".../databases/".
        dbPath = getDatabasePath(dbName).getParent() + "/";

        //初始化全局异常处理类
        CrashHandler crashHandler = CrashHandler.getInstance();
        //注册crashHandler
        crashHandler.init(getApplicationContext());

        //Image
        imageLoader = ImageLoader.getInstance();
        // LIFO processing starts the most recently requested image first. NORM_PRIORITY - 2 runs
        // the loader threads at priority 3. Disc cache files are named by MD5 of the URI, and
        // denyCacheImageMultipleSizesInMemory keeps only one decoded size per URI in memory.
        imageLoader.init(new ImageLoaderConfiguration.Builder(getApplicationContext())
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .build());
        //缺省图片缓存
        displayImageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.imagenotfound) //默认图片
                .showImageOnFail(R.drawable.imagenotfound) //error图片
                .showImageOnLoading(R.drawable.imagenotfound)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
        //无缺省图片
        displayImageOptionsWithoutDefault = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
        //top 头像异型
        displayImageOptionsForTopAvatar = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.imgnotfound_cycle_250) //默认图片
                .showImageOnFail(R.drawable.imgnotfound_cycle_250) //error图片
                .showImageOnLoading(R.drawable.imgnotfound_cycle_250)
                .cacheInMemory(true)
                .displayer(new RoundedBitmapDisplayer(300))
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
    }

    /**
     * 表情尺寸
     *
     * @return
     */
    public static int getEmotionSize(Context context) {
        // Zero or below means not computed yet. The first caller's context converts 18 dp to
        // pixels, and that result is reused for every later caller.
        if (emotionSize <= 0) {
            emotionSize = DisplayUtil.dip2px(context, 18);
        }
        return emotionSize;
    }

    /**
     * 表情列表
     *
     * @return
     */
    public static List<Emotion> getEmotions() {
        // The file is loaded only while the list is empty. The list is then replaced by whatever
        // ChatEmotion returns, so an empty result makes each later call try again.
        if (emotionList.isEmpty()) {
            emotionList = ChatEmotion.getEmojiFile(instance, "emotion.txt");
        }
        return emotionList;
    }

    /**
     * 调戏列表
     *
     * @return
     */
    public static List<TiaoXi> getTiaoXis() {
        // Same lazy pattern as getEmotions: tiaoxi.txt is parsed only while the list is empty,
        // then the returned list is cached.
        if (tiaoXiList.isEmpty()) {
            tiaoXiList = ChatTiaoXi.getTiaoXiInfo(instance, "tiaoxi.txt");
        }
        return tiaoXiList;
    }

    /**
     * 获取jsqlite数据库
     *
     * @return jsqlite数据库
     */
    public static Database getJSDB() {
        // Opened once through the JSDBHelper singleton and kept in the public jsDB field; this
        // method never closes it.
        if (jsDB == null) {
            jsDB = JSDBHelper.getInstance().openDB();
        }
        return jsDB;
    }

    /**
     * 获取登陆数据
     */
    public static void getLoginData(Context context) {
        //登陆ID
        int loginHid = getHid();
        // Only a positive id counts as logged in. After clearLoginData getHid returns 0, and with
        // no stored HID value it returns -100; both cases leave the current user objects
        // unchanged.
        if (loginHid > 0) {
            //account
            DBUserAccount dbUserAccount = new DBUserAccount(getDB(context));
            // Each DAO here is built on the shared connection from getDB(context), so no extra
            // database handles are opened.
            userAccount = dbUserAccount.getInfoArrByPrimid(loginHid);
            //userInfo
            DBUserInfo dbUserInfo = new DBUserInfo(getDB(context));
            userInfo = dbUserInfo.getInfoByUserPrimid(loginHid);
            //avatar
            if (userAccount.avatar > 0) {
                DBUserAvatar dbUserAvatar = new DBUserAvatar(getDB(context));
                avatar = dbUserAvatar.getInfoArrByPrimid(userAccount.avatar);
            }
            imUser = new DBIMUser(getDB(context)).getInfoArr(loginHid, 1);
        }
    }

    /**
     * 初始化登陆信息
     */
    public static void clearLoginData() {
        userAccount = new UserAccount();
        userInfo = new UserInfo();
        avatar = new UserAvatar();
        imUser = new IMUser();
        // Setting hid to -100 first makes saveHid(0) see a difference. Without it, a cached hid of
        // 0 would make saveHid skip writing the HID row.
        hid = -100;
        saveHid(0);
        // saveCookie compares against the cached cookie, so the empty value is written only if the
        // cached one is not already empty.
        saveCookie("");
    }

    /**
     * 获得IP地址
     *
     * @return IP地址
     */
    public static String getIPAddress() {
        // Walks every interface and address in enumeration order and returns the first
        // non-loopback address that is IPv4; IPv6 addresses are skipped. An empty string means
        // none was found or the interfaces could not be listed.
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        String ipaddress = inetAddress.getHostAddress();
                        if (InetAddressUtils.isIPv4Address(ipaddress)) {
                            return ipaddress;
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * 获取verion Code
     *
     * @return int
     */
    public static int getVersion() {
        // A positive code is cached after the first successful read. If the lookup throws, version
        // stays 0 and the next call queries the PackageManager again.
        if (version <= 0) {
            try {
                PackageManager pm = getInstance().getPackageManager();
                PackageInfo info = pm.getPackageInfo(getInstance()
                        .getPackageName(), PackageManager.GET_CONFIGURATIONS);
                version = info.versionCode;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return version;
    }

    /**
     * 获取verion Name
     *
     * @return String
     */
    public static String getVersionName() {
        // Same caching rule as getVersion: the name is fetched only while versionName is still
        // empty, and a failed lookup leaves it empty for a retry.
        if (versionName.equals("")) {
            try {
                PackageManager pm = getInstance().getPackageManager();
                PackageInfo info = pm.getPackageInfo(getInstance()
                        .getPackageName(), PackageManager.GET_CONFIGURATIONS);
                versionName = info.versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return versionName;
    }

    /**
     * 获取SQLite
     *
     * @return DB
     */
    public static SQLiteDatabase getDB(Context context) {
        // Reuses the cached connection while it is open. Otherwise it asks the DBHelper singleton
        // for the given context to open a new one.
        if (db == null || !db.isOpen()) {
            dbHelper = DBHelper.getInstance(context);
            db = dbHelper.openDB();
        }
        return db;
    }

    /**
     * 关闭SQLite
     */
    public static void closeDB() {
        // The connection is closed before the helper, and both fields are nulled so getDB can
        // recover by reopening.
        if (db != null) {
            db.close();
            db = null;
        }
        if (dbHelper != null) {
            dbHelper.closeDB();
            dbHelper = null;
        }
    }

    /**
     * 清除缓存
     */
    public static void clearCache() {
        // Clears both disc cache entry points and the memory cache; imageLoader is only non-null
        // after onCreate.
        imageLoader.clearDiscCache();
        imageLoader.clearMemoryCache();
        imageLoader.clearDiskCache();
    }

    /**
     * 获取Cookie
     *
     * @return String
     */
    public static String getCookie() {
        // Unlike the other getters, this queries the COOKIE row on every call and overwrites the
        // cached cookie, which resyncs the value saveCookie compares against.
        SysSetting sysSetting = new DBSysSetting(getDB(getInstance()))
                .getInfoArrByKey(0, "COOKIE");
        cookie = sysSetting.val;
        return cookie;
    }

    /**
     * 保存Cookie
     *
     * @param theCookie cookie
     */
    public static void saveCookie(String theCookie) {
        // The comparison is with the in-memory cookie, which starts as "BIGXU" and matches the
        // stored row only after getCookie or an earlier save. An equal value is not written.
        if (!theCookie.equals(cookie)) {
            cookie = theCookie;

            SysSetting sysSetting = new SysSetting();
            // App-wide settings are stored under user id 0, the same id the matching getters pass
            // to getInfoArrByKey.
            sysSetting.userprimid = 0;
            sysSetting.key = "COOKIE";
            sysSetting.val = theCookie;
            // Every saved setting row is stamped with the current time through
            // Functions.getDateTimeString with a second argument of 0.
            sysSetting.createtime = Functions.getDateTimeString(
                    System.currentTimeMillis(), 0);

            DBSysSetting dbSysSetting = new DBSysSetting(getDB(getInstance()));
            dbSysSetting.set(sysSetting);
        }
    }

    /**
     * 获取服务器和手机时间差
     *
     * @return
     */
    public static long getTimeLack() {
        // -100 means not loaded. If the stored value is empty the field stays -100, so every call
        // queries again. A non-numeric stored value makes Long.parseLong throw
        // NumberFormatException.
        if (timeLack == -100) {
            SysSetting sysSetting = new DBSysSetting(getDB(getInstance())).getInfoArrByKey(0, "TIMELACK");
            if (!sysSetting.val.equals("")) {
                timeLack = Long.parseLong(sysSetting.val);
            }
        }
        return timeLack;
    }

    /**
     * 保存服务器和手机时间差
     *
     * @param theTimeLack 时间差
     */
    public static void saveTimeLack(long theTimeLack) {
        // The cache is updated before the row is written, so later getTimeLack calls return the
        // new difference without a query.
        if (theTimeLack != timeLack) {
            timeLack = theTimeLack;

            SysSetting sysSetting = new SysSetting();
            sysSetting.userprimid = 0;
            sysSetting.key = "TIMELACK";
            sysSetting.val = String.valueOf(theTimeLack);
            sysSetting.createtime = Functions.getDateTimeString(
                    System.currentTimeMillis(), 0);

            DBSysSetting dbSysSetting = new DBSysSetting(getDB(getInstance()));
            dbSysSetting.set(sysSetting);
        }
    }

    /**
     * 获取登陆hid
     *
     * @return int
     */
    public static int getHid() {
        // This reads the HID row on every call and has no sentinel check. An empty stored value
        // returns the current field, which is -100 until a save or a successful parse sets it.
        SysSetting sysSetting = new DBSysSetting(getDB(getInstance())).getInfoArrByKey(0, "HID");
        if (!sysSetting.val.equals("")) {
            hid = Integer.parseInt(sysSetting.val);
        }
        return hid;
    }

    /**
     * 保存Hid
     *
     * @param theHid
     */
    public static void saveHid(int theHid) {
        // Writes only on change. For example, saving 5 twice produces one database write, as long
        // as nothing resets hid in between.
        if (hid != theHid) {
            hid = theHid;

            SysSetting sysSetting = new SysSetting();
            sysSetting.userprimid = 0;
            sysSetting.key = "HID";
            sysSetting.val = String.valueOf(theHid);
            sysSetting.createtime = Functions.getDateTimeString(
                    System.currentTimeMillis(), 0);

            DBSysSetting dbSysSetting = new DBSysSetting(getDB(getInstance()));
            dbSysSetting.set(sysSetting);
        }
    }

    /**
     * 获取foundNewVersion
     *
     * @return int
     */
    public static int getFoundNewVersion() {
        // Loaded once from the FOUNDNEWVERSION row; an empty row keeps -100, and the query repeats
        // on later calls.
        if (foundNewVersion == -100) {
            SysSetting sysSetting = new DBSysSetting(getDB(getInstance())).getInfoArrByKey(0, "FOUNDNEWVERSION");
            if (!sysSetting.val.equals("")) {
                foundNewVersion = Integer.parseInt(sysSetting.val);
            }
        }
        return foundNewVersion;
    }

    /**
     * 保存foundNewVersion
     *
     * @param theFoundNewVersion int
     */
    public static void saveFoundNewVersion(int theFoundNewVersion) {
        // The new value goes into the cache and is persisted under user id 0 only when it differs
        // from the cached one.
        if (foundNewVersion != theFoundNewVersion) {
            foundNewVersion = theFoundNewVersion;

            SysSetting sysSetting = new SysSetting();
            sysSetting.userprimid = 0;
            sysSetting.key = "FOUNDNEWVERSION";
            sysSetting.val = String.valueOf(theFoundNewVersion);
            sysSetting.createtime = Functions.getDateTimeString(
                    System.currentTimeMillis(), 0);

            DBSysSetting dbSysSetting = new DBSysSetting(getDB(getInstance()));
            dbSysSetting.set(sysSetting);
        }
    }

    /**
     * 获取初始城市
     *
     * @return int
     */
    public static int getInitCity() {
        // Same lazy read as the other int settings, using the INITCITY key. Integer.parseInt
        // throws on stored text that is not an integer.
        if (initCity == -100) {
            SysSetting sysSetting = new DBSysSetting(getDB(getInstance())).getInfoArrByKey(0, "INITCITY");
            if (!sysSetting.val.equals("")) {
                initCity = Integer.parseInt(sysSetting.val);
            }
        }
        return initCity;
    }

    /**
     * 保存初始城市
     *
     * @param theInitCity int
     */
    public static void saveInitCity(int theInitCity) {
        // A changed city id is cached and written as its decimal string.
        if (initCity != theInitCity) {
            initCity = theInitCity;

            SysSetting sysSetting = new SysSetting();
            sysSetting.userprimid = 0;
            sysSetting.key = "INITCITY";
            sysSetting.val = String.valueOf(theInitCity);
            sysSetting.createtime = Functions.getDateTimeString(
                    System.currentTimeMillis(), 0);

            DBSysSetting dbSysSetting = new DBSysSetting(getDB(getInstance()));
            dbSysSetting.set(sysSetting);
        }
    }

    /**
     * 获取是否接收推送
     *
     * @return int
     */
    public static int getSettingNotification() {
        // Lazily reads SETTINGNOTIFICATION once a non-empty value exists; until then each call
        // queries the database.
        if (settingNotification == -100) {
            SysSetting sysSetting = new DBSysSetting(getDB(getInstance())).getInfoArrByKey(0, "SETTINGNOTIFICATION");
            if (!sysSetting.val.equals("")) {
                settingNotification = Integer.parseInt(sysSetting.val);
            }
        }
        return settingNotification;
    }

    /**
     * 保存是否接收推送
     *
     * @param theSettingNotification int
     */
    public static void saveSettingNotification(int theSettingNotification) {
        // The value is persisted only on change, under the SETTINGNOTIFICATION key for user id 0.
        if (settingNotification != theSettingNotification) {
            settingNotification = theSettingNotification;

            SysSetting sysSetting = new SysSetting();
            sysSetting.userprimid = 0;
            sysSetting.key = "SETTINGNOTIFICATION";
            sysSetting.val = String.valueOf(theSettingNotification);
            sysSetting.createtime = Functions.getDateTimeString(
                    System.currentTimeMillis(), 0);

            DBSysSetting dbSysSetting = new DBSysSetting(getDB(getInstance()));
            dbSysSetting.set(sysSetting);
        }
    }

    /**
     * 获取安装版本
     */
    public static int getInstallVersion() {
        // Lazily reads the INSTALLVERSION row; the -100 sentinel stays while the stored value is
        // empty.
        if (installVersion == -100) {
            SysSetting sysSetting = new DBSysSetting(getDB(getInstance())).getInfoArrByKey(0, "INSTALLVERSION");
            if (!sysSetting.val.equals("")) {
                installVersion = Integer.parseInt(sysSetting.val);
            }
        }
        return installVersion;
    }

    /**
     * 保存安装版本
     *
     * @param theInstallVersion int
     */
    public static void saveInstallVersion(int theInstallVersion) {
        // A changed install version is cached and written; repeating the same value does nothing.
        if (installVersion != theInstallVersion) {
            installVersion = theInstallVersion;

            SysSetting sysSetting = new SysSetting();
            sysSetting.userprimid = 0;
            sysSetting.key = "INSTALLVERSION";
            sysSetting.val = String.valueOf(theInstallVersion);
            sysSetting.createtime = Functions.getDateTimeString(
                    System.currentTimeMillis(), 0);

            DBSysSetting dbSysSetting = new DBSysSetting(getDB(getInstance()));
            dbSysSetting.set(sysSetting);
        }
    }

    /**
     * 获取消息通知
     *
     * @return boolean
     */
    public static boolean getNotification(int userPrimid) {
        boolean result = false;
        // The row is reloaded only when there is no cache or it belongs to a different user id.
        // The lookup uses that user id as its scope.
        if (notificationSysSetting == null || notificationSysSetting.userprimid != userPrimid) {
            notificationSysSetting = new DBSysSetting(getDB(getInstance())).getInfoArrByKey(userPrimid, "NOTIFICATION");
        }

        // Only the exact string "-1" gives false. Any other value gives true, whether "0", "1" or
        // an empty string.
        if (notificationSysSetting != null && !notificationSysSetting.val.equals("-1")) {
            result = true;
        }

        return result;
    }

    /**
     * 保存消息通知
     *
     * @param userPrimid
     * @param isNotification
     */
    public static void saveNotification(int userPrimid, int isNotification) {
        // This works on the object cached by getNotification, so getNotification must have run
        // first. The row is written on a change of user or value, and the cached object is mutated
        // in place so later getNotification calls for that user see the new value without
        // reloading.
        if (notificationSysSetting.userprimid != userPrimid || !notificationSysSetting.val.equals(String.valueOf(isNotification))) {
            notificationSysSetting.userprimid = userPrimid;
            notificationSysSetting.key = "NOTIFICATION";
            notificationSysSetting.val = String.valueOf(isNotification);
            notificationSysSetting.createtime = Functions.getDateTimeString(
                    System.currentTimeMillis(), 0);

            DBSysSetting dbSysSetting = new DBSysSetting(getDB(getInstance()));
            dbSysSetting.set(notificationSysSetting);
        }
    }

    /**
     * 获取头像URL
     *
     * @param sizeType
     * @return
     */
    public static String getAvatar(int sizeType) {
        String result = "";

        //大头像
        String bigpath = Setting.avatar.bigpath;

        // sizeType 1 selects bigpath, 2 selects largepath, and any other value selects the plain
        // path.
        if (sizeType == 1) {
            result = Setting.avatar.bigpath;
        } else if (sizeType == 2) {
            result = Setting.avatar.largepath;
        } else {
            result = Setting.avatar.path;
        }

        // When the chosen path is empty, a built-in drawable URI is returned instead: one for
        // gender 1 and the other for every other gender value.
        if (result.equals("")) {
            if (userInfo.gender == 1) {
                result = "drawable://2130837649";
            } else {
                result = "drawable://2130837650";
            }
        }
        return result;
    }

    /**
     * UserAgent
     *
     * @return
     */
    public static String getHttpHeaderUserAgent(Context inContext) {
        // The string is built once and cached, so later changes to operator or network are not
        // reflected. Its shape is MODEL[SDK/RELEASE] [versionName/versionCode] [operator/network].
        if (httpHeaderUserAgent.equals("")) {
            httpHeaderUserAgent = Build.MODEL + "[" + Build.VERSION.SDK
                    + "/" + Build.VERSION.RELEASE + "] [" + getVersionName()
                    + "/" + getVersion() + "] ["
                    + Functions.getOperatorInfo(inContext) + "/"
                    + Functions.getNetworkInfo(inContext) + "]";
        }
        return httpHeaderUserAgent;
    }
}
