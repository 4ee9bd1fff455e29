package cn.dratalia.bigxu;

import android.content.Intent;

import cn.dratalia.data.DBIMMessage;
import cn.dratalia.data.DBIMUser;
import cn.dratalia.data.IMMessage;
import cn.dratalia.setting.Setting;
import cn.dratalia.xmpp.BigXuIMService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;

/** Two users A and B, each with the IM service HomeActivity starts, on the XMPP server (stubs/prosody). */
abstract class ChatTestBase extends AppTestBase {
    int a, b;
    String aIm, bIm;
    final List<BigXuIMService> services = new ArrayList<>();

    @After
    public void closeServices() {
        for (BigXuIMService service : services) service.onDestroy();
    }

    /** Signs up B and then A (A stays signed in); their IM ids. */
    void twoUsers() throws Exception {
        b = newUser("乙", "13800000002");
        a = newUser("甲", "13800000001");
        DBIMUser imUsers = new DBIMUser(Setting.getDB(app));
        aIm = imUsers.getInfoArr(a, 1).userid;
        bIm = imUsers.getInfoArr(b, 1).userid;
    }

    /** Signs in (as SigninActivity, then WelcomeActivity loads the login data). */
    void as(int hid) throws Exception {
        signIn(hid, "secret123");
        Setting.getLoginData(app);
    }

    /** The signed-in user's service, started as HomeActivity does and handed out to bindService; waits for the login. */
    BigXuIMService startIM() {
        BigXuIMService service = bindIMService();
        services.add(service);
        service.onStartCommand(new Intent(app, BigXuIMService.class), 0, 1);
        waitUntil("the IM login", 15000, service::isAlive);
        return service;
    }

    /** Signs in as the other user, whose running service bindService then hands out (the peer's side of a chat). */
    void switchTo(int hid, BigXuIMService service) throws Exception {
        as(hid);
        org.robolectric.Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(app, BigXuIMService.class), service.onBind(new Intent(app, BigXuIMService.class)));
    }

    /** What user `me` holds of the chat with `peer` (app 1), oldest first: type -1 sent, 1 received, -11 both. */
    static List<IMMessage> rows(String me, String peer, int type) {
        List<IMMessage> list = new DBIMMessage(Setting.getDB(Setting.getInstance())).getListByToAndFrom(me, peer, type, -11, -11, 0, 100, 1);
        Collections.reverse(list);
        return list;
    }

    static List<IMMessage> sent(String me, String peer) {
        return rows(me, peer, -1);
    }

    static List<IMMessage> received(String me, String peer) {
        return rows(me, peer, 1);
    }
}
