package cn.dratalia.bigxu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.Backend;

/** Helpers of the start-flow tests (Welcome, Signin, Home, InitUserInfo, StartUp). */
abstract class StartTestBase extends AppTestBase {


    /** Taps a view and waits for the message it leads to. */
    static void tap(Activity activity, int id, String text) {
        ShadowToast.reset();
        click(activity, id);
        toast(text);
    }


    /** Waits for the screen the activity opens next and checks which it is. */
    static Intent next(Activity activity, Class<?> type) {
        waitUntil(type.getSimpleName(), 10000, () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = nextStarted(activity);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** A table the stand-in keeps that the app has no page to read or write (installation records, served files). */
    static Object serverData(String name) {
        try {
            Field db = Backend.class.getDeclaredField("d");
            db.setAccessible(true);
            Field field = db.getType().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(db.get(null));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the launcher as the host does; returns the screen it routes to. */
    static String route() {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitUntil("the launcher's route", 5000, () -> shadowOf(welcome).peekNextStartedActivity() != null);
        return nextStarted(welcome).getComponent().getClassName();
    }
}
