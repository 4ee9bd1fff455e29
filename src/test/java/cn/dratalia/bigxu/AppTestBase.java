package cn.dratalia.bigxu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.dratalia.base.IndexPage;
import cn.dratalia.data.DBHelper;
import cn.dratalia.data.IMUser;
import cn.dratalia.data.JSDBHelper;
import cn.dratalia.data.Location;
import cn.dratalia.data.UserAccount;
import cn.dratalia.data.UserAvatar;
import cn.dratalia.data.UserInfo;
import cn.dratalia.lib.HttpClient;
import cn.dratalia.setting.Setting;
import cn.dratalia.sync.SyncHome;
import cn.dratalia.xmpp.BigXuIMService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import server.Backend;

/**
 * Runs each test against the backend stand-in (in-process, free loopback port) and the XMPP server on
 * localhost:5222 (stubs/prosody, started by .ci/run), with the app's static caches reset, since
 * Robolectric keeps static fields between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;

    @Before
    public void startStandIns() throws Exception {
        app = RuntimeEnvironment.getApplication();
        resetStatics();
        Backend.start(0);
        Setting.indexURL = Backend.indexURL();
        Setting.homeURL = Backend.homeURL();
        Setting.imServer = "localhost";
        Setting.imServerPort = 5222;
        Backend.xmppPort = 5222;
    }

    @After
    public void stopStandIns() {
        Backend.stop();
    }

    private static void resetStatics() throws Exception {
        Setting.jsDB = null;
        set(Setting.class, "db", null);
        set(Setting.class, "dbHelper", null);
        set(Setting.class, "cookie", "BIGXU");
        for (String cache : new String[]{"timeLack"}) set(Setting.class, cache, -100L);
        for (String cache : new String[]{"hid", "foundNewVersion", "initCity", "settingNotification", "installVersion"})
            set(Setting.class, cache, -100);
        set(Setting.class, "notificationSysSetting", null);
        Setting.userAccount = new UserAccount();
        Setting.userInfo = new UserInfo();
        Setting.avatar = new UserAvatar();
        Setting.imUser = new IMUser();
        Setting.location = new Location();
        Setting.placeLatitude = -1000;
        Setting.placeLongitude = -1000;
        Setting.placeProvinceName = Setting.placeCityName = Setting.placeDistrictName = Setting.placeAddress = "";
        Setting.instanceBundle = new Bundle();
        set(DBHelper.class, "instance", null);
        set(JSDBHelper.class, "instance", null);
        set(HttpClient.class, "context", Setting.getInstance());
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper and lets worker threads and the stand-ins answer for about ms milliseconds. */
    protected static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Idles until the condition holds; fails after timeoutMs. */
    protected static void waitUntil(String what, long timeoutMs, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            idle(50);
        }
    }

    /** A new account through the app's own IndexPage: the SMS code is read back from the stand-in. Returns its hid. */
    protected static int signUp(String name, String mobile, String passwd) throws Exception {
        IndexPage indexPage = new IndexPage();
        assertEquals(1, new JSONObject(indexPage.sendHSMSCaptcha(mobile, "")).getInt("result"));
        JSONObject reply = new JSONObject(indexPage.signup(name, mobile, Backend.captcha(mobile), passwd));
        assertEquals(1, reply.getInt("result"));
        return reply.getInt("hid");
    }

    /** Signs in as SigninActivity does after a sign-in: saves the hid and syncs the account into the local tables. */
    protected void signIn(int hid, String passwd) throws Exception {
        JSONObject reply = new JSONObject(new IndexPage().signin(String.valueOf(hid), passwd));
        assertEquals(1, reply.getInt("result"));
        Setting.saveHid(reply.getInt("hid"));
        AtomicInteger result = new AtomicInteger(0);
        SyncHome syncHome = new SyncHome();
        syncHome.setOnSyncUserAccountCallBack((r, s) -> result.set(r));
        syncHome.syncUserAccount(app);
        waitUntil("the account sync", 10000, () -> result.get() != 0);
        assertEquals(1, result.get());
    }

    /** Signs up and signs in a user with gender and birthday set, as InitUserInfoActivity leaves a new user. */
    protected int newUser(String name, String mobile) throws Exception {
        int hid = signUp(name, mobile, "secret123");
        signIn(hid, "secret123");
        new cn.dratalia.base.HomePage().initUserInfo(1, "1990-01-01", 1978, 1978);
        signIn(hid, "secret123");
        return hid;
    }

    /** The device's position, as the location provider reports it (the AMap stand-in hands on to LocationManager). */
    protected void setPosition(double latitude, double longitude) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        android.location.Location fix = new android.location.Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        shadowOf(manager).simulateLocation(fix);
    }

    /** Makes bindService(BigXuIMService) hand out a created service, as the host would. */
    protected BigXuIMService bindIMService() {
        ServiceController<BigXuIMService> controller = Robolectric.buildService(BigXuIMService.class).create();
        BigXuIMService service = controller.get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BigXuIMService.class), service.onBind(new Intent(app, BigXuIMService.class)));
        return service;
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(200);
        return activity;
    }

    /** Tells the list's scroll listener that the list came to rest (SCROLL_STATE_IDLE), as after a fling. */
    protected static void comeToRest(AbsListView list) throws Exception {
        Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
        field.setAccessible(true);
        ((AbsListView.OnScrollListener) field.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("no view " + id, view != null);
        view.performClick();
        idle(100);
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for the latest toast to read text. */
    protected static void toast(String text) {
        waitUntil("toast " + text, 10000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
