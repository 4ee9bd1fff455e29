package cn.dratalia.bigxu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

/** PhotoSelectorActivity's camera tile; ViewPhotoActivity: caption, paging by swipe and dot, double-tap zoom. */
public class PhotoSelectorAndViewerTest extends PlaceShareTestBase {

    @Test
    public void theCameraTileReturnsTheShotAsPaths() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PhotoSelectorActivity selector = launch(PhotoSelectorActivity.class, new Intent(app, PhotoSelectorActivity.class).putExtra("nums", 3));
        assertEquals("[3/9]", text(selector, R.id.photoselector_activity_nums));
        String shot = "";
        for (int i = 0; i < 2; i++) { // the first comes back empty (cancelled), the second with a picture
            tap(row(selector, R.id.photoselector_activity_list, 0), R.id.photoselector_layout_photo);
            Intent camera = nextStarted(selector);
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
            Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            shot = output.getPath();
            if (i == 1) try (FileOutputStream out = new FileOutputStream(shot)) { out.write(new byte[] {1, 2, 3}); }
            shadowOf(selector).receiveResult(camera, Activity.RESULT_OK, null);
            idle(100);
        }
        assertEquals("拍照失败", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        assertEquals(shot, shadowOf(selector).getResultIntent().getStringExtra("paths"));
    }

    @Test
    public void theViewerPagesBySwipeAndDotAndZoomsByDoubleTap() throws Exception {
        ArrayList<String> paths = new ArrayList<>(), names = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            paths.add("file://" + photo(i + ".jpg").getPath());
            names.add("说明[微笑]");
        }
        ViewPhotoActivity viewer = launch(ViewPhotoActivity.class, new Intent(app, ViewPhotoActivity.class)
                .putStringArrayListExtra("path", paths).putStringArrayListExtra("thumb", paths)
                .putStringArrayListExtra("name", names).putExtra("default", 1));
        idle(500);
        ViewPhotoActivity.PlaceholderFragment fragment = (ViewPhotoActivity.PlaceholderFragment) viewer.getSupportFragmentManager().getFragments().get(0);
        ImageView image = (ImageView) viewer.findViewById(R.id.viewphoto_fragment_img);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals("说明[微笑]", text(viewer, R.id.viewphoto_fragment_name));
        assertEquals(3, ((GridView) viewer.findViewById(R.id.viewphoto_fragment_dot)).getCount());

        long t = SystemClock.uptimeMillis();
        float[] xs = {250, 200, 150, 100}; // a swipe to the left: the next photo
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            image.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, xs[i], 200, 0));
        }
        idle(200);
        assertEquals(2, fragment.defaultShow);
        tap(row(viewer, R.id.viewphoto_fragment_dot, 0), R.id.viewphotodot_layout_dot);
        idle(200);
        assertEquals(0, fragment.defaultShow);

        float before = scale(image);
        t = SystemClock.uptimeMillis();
        for (int tapAt = 0; tapAt < 200; tapAt += 100) {
            image.dispatchTouchEvent(MotionEvent.obtain(t + tapAt, t + tapAt, MotionEvent.ACTION_DOWN, 150, 200, 0));
            image.dispatchTouchEvent(MotionEvent.obtain(t + tapAt, t + tapAt + 30, MotionEvent.ACTION_UP, 150, 200, 0));
        }
        assertEquals(3f, scale(image) / before, 0.01f);
    }

    private static float scale(ImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        return values[0];
    }
}
