package cn.dratalia.bigxu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import cn.dratalia.lib.Functions;
import cn.dratalia.lib.IMFunctions;
import cn.dratalia.setting.Setting;

import org.junit.Test;

/** ForwardActivity: the forward target picker ChatActivity's message menus open for result 100. */
public class ForwardActivityTest extends FriendsTestBase {

    @Test
    public void aConversationPartnerOrFriendIsReturnedWithTheMessage() throws Exception {
        int bob = newUser("Bob", "13800000002");
        String bobIm = Setting.imUser.userid;
        int alice = newUser("Alice", "13800000001");
        befriend(alice, bob);
        String id = im().sendMessage(Functions.getChatId(Setting.imUser.userid), IMFunctions.getMessage("你好", 1, 0), bobIm).id;
        int[][] tabs = {{0, R.id.forwarddialog_fragment_list, R.id.notificationdialog_layout_outline, R.id.notificationdialog_layout_name},
                {1, R.id.forwardfriend_fragment_list, R.id.notificationfriend_layout_outline, R.id.notificationfriend_layout_name}};
        for (int[] tab : tabs) {
            ForwardActivity forward = launch(ForwardActivity.class, new Intent(app, ForwardActivity.class).putExtra("id", id).putExtra("tab", tab[0]));
            ListView targets = list(forward, tab[1]);
            assertEquals(1, targets.getCount());
            assertEquals("Bob", text(targets, 0, tab[3]));
            tap(targets, 0, tab[2]);
            assertTrue(forward.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(forward).getResultCode());
            assertEquals(bobIm, shadowOf(forward).getResultIntent().getStringExtra("to"));
            assertEquals(id, shadowOf(forward).getResultIntent().getStringExtra("id"));
        }
        String[][] invalid = {{"", "不合法转发"}, {"nosuchmessage", "无效转发"}};
        for (String[] c : invalid) {
            ForwardActivity forward = launch(ForwardActivity.class, new Intent(app, ForwardActivity.class).putExtra("id", c[0]));
            assertEquals(c[1], toast());
            assertTrue(forward.isFinishing());
        }
    }
}
