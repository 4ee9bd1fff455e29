package cn.dratalia.bigxu;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.dratalia.base.FriendPage;
import cn.dratalia.data.DBMobileNofitication;
import cn.dratalia.setting.Setting;
import cn.dratalia.sync.SyncFriend;
import cn.dratalia.xmpp.BigXuIMService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.shadows.ShadowToast;

/** Friends' screens: users made friends through the app's page classes, one device switching sign-ins. */
abstract class FriendsTestBase extends AppTestBase {
    static final String PW = "secret123";
    final List<BigXuIMService> services = new ArrayList<>();

    @After
    public void closeServices() {
        for (BigXuIMService service : services) service.onDestroy();
    }

    /** The IM service as HomeActivity binds and starts it, signed in as the current user. */
    BigXuIMService im() {
        BigXuIMService service = bindIMService();
        services.add(service);
        service.onStartCommand(new Intent(), 0, 1);
        waitUntil("IM sign-in", 20000, service::isAlive);
        return service;
    }

    /** Signs in as hid; the started IM service follows the new account. */
    void switchTo(BigXuIMService service, int hid) throws Exception {
        signIn(hid, PW);
        service.onStartCommand(new Intent(), 0, 2);
        waitUntil("IM sign-in", 20000, service::isAlive);
    }

    /** from asks to for friendship on the server (as from's own device would); the request's primid. */
    int request(int from, int to) throws Exception {
        signIn(from, PW);
        return new JSONObject(new FriendPage().request(to, "hi")).getJSONObject("data").getInt("primid");
    }

    /** a asks b, b approves; both sync their friends as BigXuService does. a stays signed in. */
    void befriend(int a, int b) throws Exception {
        int request = request(a, b);
        signIn(b, PW);
        assertEquals(1, new JSONObject(new FriendPage().approve(request)).getInt("result"));
        syncFriends();
        signIn(a, PW);
        syncFriends();
    }

    /** BigXuService's hourly friend sync. */
    void syncFriends() {
        AtomicInteger result = new AtomicInteger();
        SyncFriend sync = new SyncFriend();
        sync.setOnSynFriendCallBack((r, data) -> result.set(r));
        sync.syncFriend(Setting.userAccount.hid, "", "", 0, 500, app);
        waitUntil("friend sync", 10000, () -> result.get() == 1);
    }

    /** BigXuService's daily friend-request sync. */
    void syncRequests() {
        AtomicInteger result = new AtomicInteger();
        SyncFriend sync = new SyncFriend();
        sync.setOnSynFriendRequestCallBack((r, all, fresh) -> result.set(r));
        sync.syncFriendRequest(Setting.userAccount.hid, app, "", "", 0, 100);
        waitUntil("request sync", 10000, () -> result.get() == 1);
    }

    int counter(String name) {
        return new DBMobileNofitication(Setting.getDB(app)).getNumsByName(Setting.userAccount.hid, name);
    }

    static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }


    static ListView list(Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    /** The view id in the list's row at position (header rows count), laid out as on a phone screen. */
    static View row(ListView list, int position, int id) {
        int exactly = View.MeasureSpec.EXACTLY;
        list.measure(View.MeasureSpec.makeMeasureSpec(480, exactly), View.MeasureSpec.makeMeasureSpec(1600, exactly));
        list.layout(0, 0, 480, 1600);
        return list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id);
    }

    static String text(ListView list, int position, int id) {
        return ((TextView) row(list, position, id)).getText().toString();
    }

    static void tap(ListView list, int position, int id) {
        row(list, position, id).performClick();
        idle(100);
    }

    /** The screen the activity opened, checked by class. */
    static Intent next(Activity activity, Class<?> type) {
        Intent intent = nextStarted(activity);
        assertEquals(type.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }
}
