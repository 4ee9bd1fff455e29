package cn.dratalia.bigxu;

import static cn.dratalia.bigxu.SettingActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.dratalia.data.DBLocation;
import cn.dratalia.data.DBUserAvatar;
import cn.dratalia.data.Location;
import cn.dratalia.setting.Setting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@Config(shadows = LocationSettingActivityTest.ShadowPlaces.class)
public class LocationSettingActivityTest extends AppTestBase {

    /** A map service for the test: two places in Shanghai; reverse geocoding answers the nearest, names the ones they contain. */
    @Implements(Geocoder.class)
    public static class ShadowPlaces {
        static final List<Address> PLACES = Arrays.asList(
                place(31.2304, 121.4737, "黄浦区", "人民大道", "人民广场"), place(31.2397, 121.4998, "浦东新区", "陆家嘴环路", "东方明珠"));

        static Address place(double lat, double lng, String district, String road, String name) {
            Address a = new Address(Locale.CHINA);
            a.setLatitude(lat);
            a.setLongitude(lng);
            a.setAdminArea("上海市");
            a.setLocality("上海市");
            a.setSubLocality(district);
            a.setThoroughfare(road);
            a.setFeatureName(name);
            a.setAddressLine(0, "上海市" + district + road + name);
            return a;
        }

        @Implementation
        protected void getFromLocation(double lat, double lng, int max, Geocoder.GeocodeListener listener) {
            listener.onGeocode(new ArrayList<>(List.of(PLACES.stream().min(Comparator.comparingDouble(
                    a -> Math.hypot(a.getLatitude() - lat, a.getLongitude() - lng))).get())));
        }

        @Implementation
        protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener listener) {
            List<Address> found = new ArrayList<>();
            for (Address a : PLACES) if (a.getFeatureName().contains(name)) found.add(a);
            listener.onGeocode(found);
        }
    }


    @Test
    public void locateSearchRadiusAndSaveWithThumbnail() throws Exception {
        int hid = newUser("小明", "13800000001");
        setPosition(31.2304, 121.4737);
        LocationSettingActivity activity = launch(LocationSettingActivity.class,
                new Intent().putExtra("type", 2).putExtra("begintime", "").putExtra("endtime", ""));
        assertEquals("家乡", text(activity, R.id.locationsetting_activity_locationname));
        waitUntil("the located place", 5000, () -> text(activity, R.id.locationsetting_activity_name).equals("人民广场"));
        assertEquals("上海市黄浦区人民大道人民广场", text(activity, R.id.locationsetting_activity_address));

        click(activity, R.id.locationsetting_activity_searchbtn);
        Dialog search = ShadowDialog.getLatestDialog();
        ((TextView) search.findViewById(R.id.locationsettingsearch_layer_keyworkd)).setText("东方");
        idle(200);
        android.widget.AutoCompleteTextView keyword = search.findViewById(R.id.locationsettingsearch_layer_keyworkd);
        assertEquals("东方明珠", keyword.getAdapter().getItem(0));
        search.findViewById(R.id.locationsettingsearch_layer_searchbtn).performClick();
        idle(200);
        assertEquals("请选择位置", ShadowToast.getTextOfLatestToast());
        ListView results = search.findViewById(R.id.locationsettingsearch_layer_keyworkds);
        results.getAdapter().getView(0, null, results).findViewById(R.id.locationsettingsearch_layer_result).performClick();
        waitUntil("the chosen place", 5000, () -> text(activity, R.id.locationsetting_activity_name).equals("东方明珠"));
        assertEquals("上海市浦东新区陆家嘴环路东方明珠", text(activity, R.id.locationsetting_activity_address));
        click(activity, R.id.locationsetting_activity_placebtn);
        waitUntil("the device's place again", 5000, () -> text(activity, R.id.locationsetting_activity_name).equals("人民广场"));
        click(activity, R.id.locationsetting_activity_searchbtn);
        search = ShadowDialog.getLatestDialog();
        ((TextView) search.findViewById(R.id.locationsettingsearch_layer_keyworkd)).setText("东方明珠");
        search.findViewById(R.id.locationsettingsearch_layer_searchbtn).performClick();
        idle(200);
        results = search.findViewById(R.id.locationsettingsearch_layer_keyworkds);
        results.getAdapter().getView(0, null, results).findViewById(R.id.locationsettingsearch_layer_result).performClick();
        waitUntil("the chosen place", 5000, () -> text(activity, R.id.locationsetting_activity_name).equals("东方明珠"));

        ((SeekBar) activity.findViewById(R.id.locationsetting_activity_seekbar)).setProgress(40);
        assertEquals(100, ((SeekBar) activity.findViewById(R.id.locationsetting_activity_seekbar)).getProgress());
        ((SeekBar) activity.findViewById(R.id.locationsetting_activity_seekbar)).setProgress(1000);
        idle(200);

        type(activity, R.id.locationsetting_activity_name, " ");
        click(activity, R.id.locationsetting_activity_settingbtn);
        assertEquals("请填写位置名称", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.locationsetting_activity_name, "东方明珠");
        click(activity, R.id.locationsetting_activity_settingbtn);
        toast("成功设置位置");
        assertTrue(activity.isFinishing());

        List<Location> stored = new DBLocation(Setting.getDB(app)).getListByUserPrimid(hid, 0, 50, 1);
        Location saved = stored.get(0);
        assertEquals("东方明珠 上海市浦东新区陆家嘴环路东方明珠 1000 2 浦东新区", saved.name + " " + saved.description + " " + saved.radius + " " + saved.type + " " + saved.districtname);
        assertEquals(31.2397, saved.latitude, 1e-6);
        assertTrue(saved.thumb > 0 && new DBUserAvatar(Setting.getDB(app)).isExistByPrimid(saved.thumb));
    }

    @Test
    public void savePastTheLimitRefused() throws Exception {
        newUser("小明", "13800000001");
        for (int i = 0; i < 10; i++) PrivacyActivityTest.place("地点" + i, 31.2304, 121.4737, 11);
        setPosition(31.2304, 121.4737);
        LocationSettingActivity activity = launch(LocationSettingActivity.class,
                new Intent().putExtra("type", 4).putExtra("begintime", "").putExtra("endtime", ""));
        waitUntil("the located place", 5000, () -> text(activity, R.id.locationsetting_activity_name).equals("人民广场"));
        click(activity, R.id.locationsetting_activity_settingbtn);
        toast("设置失败，超出设置数量限制");
        assertTrue(activity.findViewById(R.id.locationsetting_activity_settingbtn).isEnabled());
    }
}
