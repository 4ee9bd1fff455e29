package cn.dratalia.bigxu;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dratalia.base.SharePage;
import cn.dratalia.setting.Setting;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the place-share tests: the feed opened as Home opens it, rows, dialogs, photos. */
abstract class PlaceShareTestBase extends AppTestBase {
    HomeActivity home;
    ActivityController<PlaceShareActivity> feed;

    @After
    public void closeFeed() {
        if (feed != null) feed.pause().stop().destroy();
    }

    /** A share posted through SharePage by the signed-in user (the other user's side of a job); returns its primid. */
    static int share(String text, int photos) throws Exception {
        String reply = new SharePage().newShare(text, 3, photos, 31.2, 121.5, 5000, 31.2, 121.5, "上海", "上海", "浦东新区", "附近", 0);
        return new JSONObject(reply).getJSONObject("data").getInt("primid");
    }

    /** A small JPEG in the app's files, as the camera or the gallery leaves one. */
    File photo(String name) throws Exception {
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The gallery: MediaStore's image table lists these files. */
    static void gallery(List<String> paths) {
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(new String[] {"_data"});
                for (String path : paths) cursor.addRow(new Object[] {path});
                return cursor;
            }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String where, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
        });
    }

    /** Home (once its location fix made the place) → 发现 → 现场: the feed as the signed-in user opens it. */
    PlaceShareActivity openFeed() {
        if (feed != null) feed.pause().stop().destroy();
        if (home == null) {
            setPosition(31.2, 121.5);
            bindIMService();
            home = launch(HomeActivity.class, new Intent());
            waitUntil("the place", 15000, () -> Setting.location.primid > 0);
            click(home, R.id.home_activity_bigxu);
        }
        click(home, R.id.explore_fragment_live);
        Intent intent = nextStarted(home);
        assertEquals(PlaceShareActivity.class.getName(), intent.getComponent().getClassName());
        feed = Robolectric.buildActivity(PlaceShareActivity.class, intent).setup();
        settle(feed.get(), R.id.placeshare_activity_progress);
        return feed.get();
    }

    /** Waits for the work the screen shows its progress bar for. */
    static void settle(Activity activity, int progress) {
        idle(200);
        waitUntil("the screen's work", 10000, () -> activity.findViewById(progress).getVisibility() != View.VISIBLE);
        idle(100);
    }

    /** The i-th laid-out row of a list on screen (or inside a row). */
    static View row(View parent, int list, int i) {
        return ((ViewGroup) parent.findViewById(list)).getChildAt(i);
    }

    static View row(Activity activity, int list, int i) {
        return row(activity.getWindow().getDecorView(), list, i);
    }

    static void tap(View view, int id) {
        view.findViewById(id).performClick();
        idle(100);
    }

    /** Taps an option of the dialog on screen. */
    static void choose(int id) {
        tap(ShadowDialog.getLatestDialog().findViewById(id), id);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
