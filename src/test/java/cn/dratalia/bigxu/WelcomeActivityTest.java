package cn.dratalia.bigxu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import cn.dratalia.data.DBCity;
import cn.dratalia.setting.Setting;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import server.Backend;

/** The launcher: cover, installation report once per version, the city list on first run, the route by sign-in state. */
public class WelcomeActivityTest extends StartTestBase {

    @SuppressWarnings("unchecked")
    static List<Map<String, String>> installations() {
        synchronized (Backend.class) {
            return ((List<Map<String, String>>) serverData("records")).stream()
                    .filter(r -> "installation".equals(r.get("s"))).collect(Collectors.toList());
        }
    }

    @Test
    public void firstLaunch_reportsInstallation_importsCities_routesBySignin() throws Exception {
        // a cold start: the cover fades in, the route follows when the fade ends
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).create();
        assertNotNull(welcome.get().findViewById(R.id.welcome_activity_cover).getAnimation());
        welcome.start().postCreate(null).resume().visible();
        waitUntil("the launcher's route", 5000, () -> shadowOf(welcome.get()).peekNextStartedActivity() != null);
        assertEquals(SigninActivity.class.getName(), nextStarted(welcome.get()).getComponent().getClassName());
        waitUntil("the installation report", 5000, () -> installations().size() == 1);
        assertEquals("-100", installations().get(0).get("oldversion"));
        assertEquals(String.valueOf(Setting.getVersion()), installations().get(0).get("newversion"));
        DBCity cities = new DBCity(Setting.getDB(app));
        assertEquals("浦东新区", cities.getInfoArrByPrimid(1978).name);
        assertEquals("上海", cities.getInfoArrByPrimid(cities.getInfoArrByPrimid(30).parentid).name);
        int provinces = cities.getNumsByParentId(1);
        // a signed-in user: the next start goes Home, with no second report and no second import
        newUser("小明", "13800000011");
        assertEquals(HomeActivity.class.getName(), route());
        idle(500);
        assertEquals(1, installations().size());
        assertEquals(provinces, cities.getNumsByParentId(1));
    }
}
