package cn.dratalia.bigxu;

import static cn.dratalia.bigxu.LocationSettingActivityTest.text;
import static cn.dratalia.bigxu.SettingActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cn.dratalia.base.HomePage;
import cn.dratalia.base.LocationPage;
import cn.dratalia.data.DBLocation;
import cn.dratalia.setting.Setting;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class PrivacyActivityTest extends AppTestBase {

    /** A saved place of the signed-in user, made through the app's LocationPage; returns its id. */
    static int place(String name, double lat, double lng, int type) throws Exception {
        return new JSONObject(new LocationPage().newLocation(0, name, "上海市" + name, lat, lng, 2000, 0, "上海市", "上海市", "", 1, type, "", ""))
                .getJSONObject("data").getInt("primid");
    }

    /** Taps the row showing this name and picks an entry of its menu. */
    static void row(Activity activity, String name, int entry) {
        ListView list = (ListView) activity.findViewById(R.id.location_fragment_list);
        for (int i = 0; ; i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.location_layout_name)).getText().toString().endsWith(name)) {
                row.findViewById(R.id.location_layout_outline).performClick();
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
                idle(100);
                return;
            }
        }
    }

    @Test
    public void listDefaultDeleteAndAdd() throws Exception {
        int hid = newUser("小明", "13800000001");
        int office = place("公司", 31.2304, 121.4737, 4);
        int school = place("学校", 31.2397, 121.4998, 8);
        signIn(hid, "secret123");
        Activity privacy = launch(PrivacyActivity.class, new Intent().putExtra("tab", 0));
        ListView list = (ListView) privacy.findViewById(R.id.location_fragment_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("工作[2公里]", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.location_layout_square)).getText().toString());

        row(privacy, "学校", 0);
        toast("设置成功");
        assertEquals(school, Setting.location.primid);
        row(privacy, "公司", 1);
        toast("删除成功");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(0, new DBLocation(Setting.getDB(app)).getInfoArrByPrimid(office).primid);
        JSONArray onServer = new JSONObject(new HomePage().getUserInfo()).getJSONArray("location");
        for (int i = 0; i < onServer.length(); i++) {
            JSONObject l = onServer.getJSONObject(i);
            assertEquals(l.getString("name"), l.getInt("primid") == office ? 0 : 1, l.getInt("status"));
            if (l.getInt("primid") == school) assertEquals(8, l.getInt("type"));
        }

        click(privacy, R.id.privacy_activity_add);
        click(privacy, R.id.addlocationprivacy_fragment_type_outline);
        ShadowDialog.getLatestDialog().findViewById(R.id.selection_geoposition_option1).performClick();
        assertEquals("家乡", text(privacy, R.id.addlocationprivacy_fragment_type));
        click(privacy, R.id.addlocationprivacy_fragment_addbtn);
        Intent add = nextStarted(privacy);
        assertEquals(LocationSettingActivity.class.getName() + " 2 ", add.getComponent().getClassName() + " " + add.getIntExtra("type", 0) + " " + add.getStringExtra("begintime"));
    }
}
