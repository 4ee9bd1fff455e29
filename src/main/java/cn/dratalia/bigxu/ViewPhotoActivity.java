/*
 * Shows a full-screen, zoomable viewer over images passed in the launching Intent as parallel
 * "path", "thumb" and "name" string lists, plus a starting "default" index. The activity only
 * hosts one fragment. The fragment keeps the current index in defaultShow, and each change to it
 * (a horizontal fling or a tap on a dot) posts an empty message to InitHandler. The handler then
 * loads the image at that index, showing a thumbnail or loading drawable with a progress bar until
 * the full image arrives. It also sets the caption and rebuilds the dot row when there is more
 * than one path.
 */
package cn.dratalia.bigxu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.dratalia.lib.ChatEmotion;
import cn.dratalia.lib.DisplayUtil;
import cn.dratalia.lib.photoview.PhotoView;
import cn.dratalia.lib.photoview.PhotoViewAttacher;
import cn.dratalia.setting.Setting;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

//查看大图
public class ViewPhotoActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_photo);
        getSupportActionBar().hide();
        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores the existing one, so adding again would stack a second viewer.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        /**
         * Zoomable view for the full image; it is hidden while a load is in progress and shown
         * again when the load completes.
         */
        PhotoView touchImageView = null;

        ProgressBar progressBar = null;

        private TextView nameTextView = null;

        /**
         * The Intent's lists replace these three in onCreateView and are read by index in
         * parallel, so names must have an entry for every index of paths because the handler calls
         * names.get(defaultShow) without a null check.
         */
        ArrayList<String> paths = new ArrayList<String>();
        ArrayList<String> thumbs = new ArrayList<String>();//缩略小图
        private ArrayList<String> names = new ArrayList<String>();
        /**
         * Index into paths of the image being shown; it starts from the "default" extra (0 if
         * absent), and flings clamp it to the range 0 to paths.size() - 1.
         */
        int defaultShow = 0;

        private LinearLayout dotLinearLayout = null;
        private GridView dotGridView = null;
        private DotAdapter dotAdapter = new DotAdapter();

        /**
         * Created while the fragment is constructed, so it is bound to the looper of the
         * constructing thread; its messages carry no data and only mean "redraw for the current
         * defaultShow".
         */
        InitHandler initHandler = new InitHandler(PlaceholderFragment.this);

        private PhotoViewAttacher photoViewAttacher = null;
        ImageView thumbImageView = null;
        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_view_photo,
                    container, false);
            // The data comes from the activity's Intent, so a recreated fragment gets the same
            // lists but starts again from the "default" index.
            Intent intent = getActivity().getIntent();
            names = intent.getStringArrayListExtra("name");
            paths = intent.getStringArrayListExtra("path");
            thumbs = intent.getStringArrayListExtra("thumb");
            defaultShow = intent.getIntExtra("default", 0);
            touchImageView = (PhotoView) rootView
                    .findViewById(R.id.viewphoto_fragment_img);
            progressBar = (ProgressBar) rootView
                    .findViewById(R.id.viewphoto_fragment_progress);
            nameTextView = (TextView) rootView
                    .findViewById(R.id.viewphoto_fragment_name);
            dotGridView = (GridView) rootView
                    .findViewById(R.id.viewphoto_fragment_dot);
            dotLinearLayout = (LinearLayout) rootView
                    .findViewById(R.id.viewphoto_fragment_dot_outline);
            thumbImageView = (ImageView) rootView.findViewById(R.id.viewphoto_fragment_thumb);
            // The attacher supplies zoom handling and the fling callback for the PhotoView; the
            // handler calls update() on it after each new load is started.
            photoViewAttacher = new PhotoViewAttacher(touchImageView);
            photoViewAttacher.setOnFling(new PhotoViewAttacher.OnFling() {
                @Override
                public void onFling(float e1x, float e1y, float velocityX,
                        float velocityY) {
                    // Velocities within ±10 are ignored; positive velocityX moves to the next
                    // index and negative to the previous. Example: with 3 paths at index 2, a
                    // positive fling makes 3, which is clamped back to 2, and the same image is
                    // reloaded.
                    if (velocityX > 10) {
                        defaultShow++;
                        if (defaultShow > (paths.size() - 1)) {
                            defaultShow = paths.size() - 1;
                        }
                        initHandler.obtainMessage().sendToTarget();
                    }
                    if (velocityX < -10) {
                        defaultShow--;
                        if (defaultShow < 0) {
                            defaultShow = 0;
                        }
                        initHandler.obtainMessage().sendToTarget();
                    }
                }
            });
            // The first load is posted rather than run inline, so it is handled on the looper
            // after the view is returned.
            initHandler.obtainMessage().sendToTarget();
            return rootView;
        }

        /**
         * Draws one dot per path and reads the fragment's paths and defaultShow directly, so the
         * selected dot follows the current index whenever the grid redraws.
         */
        class DotAdapter extends BaseAdapter {

            private TextView dotTextView = null;
            public DotAdapter() {
            }

            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public Object getItem(int position) {
                return paths.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView,
                                ViewGroup parent) {
                // Recycled views are reused; the background and click listener are set again below
                // on every call, so a recycled dot keeps no stale selection.
                if (convertView == null) {
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.layout_view_photo_dot,
                            parent, false);
                }
                dotTextView = (TextView) convertView.findViewById(R.id.viewphotodot_layout_dot);
                if(position == defaultShow){
                    dotTextView.setBackgroundResource(R.drawable.viewphoto_dot_selected);
                }else{
                    dotTextView.setBackgroundResource(R.drawable.viewphoto_dot);
                }
                // Tapping a dot jumps straight to that position; position is final so the listener
                // keeps the value for this row.
                dotTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        defaultShow = position;
                        initHandler.obtainMessage().sendToTarget();
                    }
                });
                return convertView;
            }
        }
        /**
         * The handler is static and holds the fragment through a WeakReference, so a queued
         * message does not keep a destroyed fragment alive.
         */
        static class InitHandler extends Handler{
            private WeakReference<PlaceholderFragment> placeholderFragment;
            /**
             * Set on each message and read later by the loading callbacks, which run after
             * handleMessage has returned.
             */
            PlaceholderFragment thePlaceholderFragment;
            public InitHandler(PlaceholderFragment placeholderFragment){
                this.placeholderFragment = new WeakReference<PlaceholderFragment>(placeholderFragment);
            }
            @Override
            public void handleMessage(Message msg) {
                thePlaceholderFragment = placeholderFragment.get();
                // Work is skipped when the fragment has been collected, is detached, or its
                // activity is finishing.
                if (thePlaceholderFragment != null && thePlaceholderFragment.getActivity() != null && !thePlaceholderFragment.getActivity().isFinishing()) {
                    Setting.imageLoader.displayImage(
                            Uri.parse(thePlaceholderFragment.paths.get(thePlaceholderFragment.defaultShow)).toString(),
                            thePlaceholderFragment.touchImageView,//显示到图层
                            Setting.displayImageOptionsWithoutDefault,
                            new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    // While loading, the main view is hidden and the progress bar
                                    // and placeholder thumbnail are shown.
                                    thePlaceholderFragment.touchImageView.setVisibility(View.GONE);
                                    thePlaceholderFragment.progressBar.setVisibility(View.VISIBLE);
                                    thePlaceholderFragment.thumbImageView.setVisibility(View.VISIBLE);
                                    String thumbPath = "";
                                    // The thumbs list may be absent, or it may hold null at this
                                    // index; both cases leave thumbPath empty.
                                    if (thePlaceholderFragment.thumbs != null && thePlaceholderFragment.thumbs.get(thePlaceholderFragment.defaultShow) != null) {
                                        thumbPath = thePlaceholderFragment.thumbs.get(thePlaceholderFragment.defaultShow).toString();
                                    }
                                    if (thumbPath.equals("")) {
                                        thumbPath = "drawable://" + R.drawable.icon_loading;
                                    }
                                    Setting.imageLoader.displayImage(
                                            thumbPath,
                                            thePlaceholderFragment.thumbImageView,
                                            Setting.displayImageOptionsWithoutDefault);
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view,
                                                            FailReason failReason) {

                                    // On failure only the progress bar is hidden; the thumbnail
                                    // stays visible, the main view stays GONE, and a toast reports
                                    // the error.
                                    thePlaceholderFragment.progressBar.setVisibility(View.GONE);
                                    Toast.makeText(thePlaceholderFragment.getActivity(),
                                            "图片加载失败", Toast.LENGTH_LONG)
                                            .show();
                                }

                                @Override
                                public void onLoadingComplete(String imageUri,
                                                              View view, Bitmap loadedImage) {
                                    // The full image replaces the placeholder, and the progress
                                    // bar is removed.
                                    thePlaceholderFragment.touchImageView.setVisibility(View.VISIBLE);
                                    thePlaceholderFragment.progressBar.setVisibility(View.GONE);
                                    thePlaceholderFragment.thumbImageView.setVisibility(View.GONE);
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {

                                }
                            });

                    // This is called right after the load is started, not from onLoadingComplete.
                    thePlaceholderFragment.photoViewAttacher.update();

                    // An empty name hides the caption; otherwise the text is rendered with emotion
                    // images at the configured emotion size.
                    if(!thePlaceholderFragment.names.get(thePlaceholderFragment.defaultShow).equals("")) {
                        thePlaceholderFragment.nameTextView.setVisibility(View.VISIBLE);
                        thePlaceholderFragment.nameTextView.setText(ChatEmotion.formatWithEmotion(
                                thePlaceholderFragment.names.get(thePlaceholderFragment.defaultShow),
                                Setting.getEmotions(),
                                thePlaceholderFragment.getActivity(),
                                Setting.getEmotionSize(thePlaceholderFragment.getActivity())));
                    } else {
                        thePlaceholderFragment.nameTextView.setVisibility(View.GONE);
                    }

                    // 处理居中
                    if (thePlaceholderFragment.paths.size() > 1) {
                        // One column per image, each 20dp wide, so the grid is exactly as wide as
                        // its dots and can be centred inside the outer layout. Example: 4 paths
                        // give 4 columns, 80dp wide and 20dp high.
                        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) thePlaceholderFragment.dotGridView.getLayoutParams();
                        int photoNums = thePlaceholderFragment.paths.size();
                        thePlaceholderFragment.dotGridView.setNumColumns(photoNums);
                        linearParams.width = DisplayUtil.dip2px(thePlaceholderFragment.getActivity(),
                                20) * photoNums;
                        linearParams.height = DisplayUtil.dip2px(thePlaceholderFragment.getActivity(),
                                20);
                        thePlaceholderFragment.dotGridView.setLayoutParams(linearParams);
                        thePlaceholderFragment.dotLinearLayout.setVisibility(View.VISIBLE);
                        // Setting the adapter again on every message forces every dot to be
                        // redrawn with the new selection.
                        thePlaceholderFragment.dotGridView.setAdapter(thePlaceholderFragment.dotAdapter);
                    } else {
                        // With a single image, the dot row is hidden entirely.
                        thePlaceholderFragment.dotLinearLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

}
