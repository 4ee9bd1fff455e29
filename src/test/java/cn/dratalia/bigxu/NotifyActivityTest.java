package cn.dratalia.bigxu;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import cn.dratalia.base.SharePage;
import cn.dratalia.data.DBNotification;
import cn.dratalia.setting.Setting;
import cn.dratalia.sync.SyncNotification;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;

/** NotifyActivity: notifications HomeActivity's 5-minute sync fetched, read, opened. */
public class NotifyActivityTest extends FriendsTestBase {

    @Test
    public void aCommentOnMyShareIsListedReadAndOpened() throws Exception {
        int bob = newUser("Bob", "13800000002"), alice = newUser("Alice", "13800000001");
        int share = new JSONObject(new SharePage().newShare("外滩", 1, 0, 31.2, 121.5, 1000, 31.2, 121.5, "", "", "", "", 0)).getJSONObject("data").getInt("primid");
        signIn(bob, PW);
        new SharePage().commentShare(share, "真好看", 0, bob, 0, 31.2, 121.5, "", "", "", 31.2, 121.5);
        signIn(alice, PW);
        AtomicInteger result = new AtomicInteger();
        SyncNotification sync = new SyncNotification();
        sync.setOnSyncNotificationCallBack((r, notifications) -> result.set(r));
        sync.syncNotificationList(0, 100, app);
        waitUntil("notification sync", 10000, () -> result.get() == 1);
        DBNotification notifications = new DBNotification(Setting.getDB(app));
        assertEquals(1, notifications.getNumsByInfo(alice, 1, 1, 1));

        NotifyActivity notify = launch(NotifyActivity.class, new Intent(app, NotifyActivity.class));
        ListView list = list(notify, R.id.notify_fragment_list);
        assertEquals(1, list.getCount());
        assertEquals("Bob", text(list, 0, R.id.notification_layout_name));
        assertEquals("真好看", text(list, 0, R.id.notification_layout_description));
        assertEquals(0, notifications.getNumsByInfo(alice, 1, 1, 1));
        tap(list, 0, R.id.notification_layout_avatar);
        assertEquals(bob, next(notify, ProfileActivity.class).getIntExtra("id", 0));
        tap(list, 0, R.id.notification_layout_outline);
        Intent detail = next(notify, ShareDetailActivity.class);
        assertEquals(share, detail.getIntExtra("id", 0));
        assertEquals(1, detail.getIntExtra("tab", 0));
        assertEquals(0, notifications.getNumsByInfo(alice, 1, 1, -11));
    }
}
