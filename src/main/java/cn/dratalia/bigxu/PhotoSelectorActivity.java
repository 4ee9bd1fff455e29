/*
 * Lets the user choose up to nine images from the device's media store, or take a new photo, and
 * returns the chosen file paths to the caller in a "paths" extra. getImages fills the shared
 * images list. Entry 0 of that list is a camera tile, and every other entry holds a "path" and a
 * "checked" flag of "0" or "1". PhotoAdapter renders the list, and its click handlers flip those
 * flags while keeping checkNums and the counter text in step. The OK button joins the checked
 * paths with commas, while a capture started from tile 0 finishes through onActivityResult with
 * only the new photo's path.
 */
package cn.dratalia.bigxu;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dratalia.lib.Functions;
import cn.dratalia.setting.Setting;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoSelectorActivity extends ActionBarActivity {
	private List<Map<String, String>> images = new ArrayList<Map<String, String>>();
	private GridView gridView = null;
	private PhotoAdapter photoAdapter = new PhotoAdapter();
	private String capturePath = "";
	/**
	 * Starts at nums, so images the caller already holds count toward the limit; with nums 3 the
	 * counter reads [3/9] and six more can be checked.
	 */
	private int checkNums = 0;
	private int nums = 0;
	private TextView numsTextView = null;
	private Button button = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photoselector);
		this.getSupportActionBar().hide();
		numsTextView = (TextView) findViewById(R.id.photoselector_activity_nums);
		gridView = (GridView) findViewById(R.id.photoselector_activity_list);
		button = (Button) findViewById(R.id.photoselector_activity_okbtn);
		// Defaults to 0 when the caller sends no "nums" extra.
		nums = getIntent().getIntExtra("nums", 0);
		checkNums = nums;
		numsTextView.setText("[" + checkNums + "/9]");

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Paths follow list order, which is newest first; the camera entry's flag is never
				// set to "1", so it never contributes an empty path.
				String paths = "";
				for (Map<String, String> map : images) {
					if (map.get("checked").toString().equals("1")) {
						if (!paths.equals("")) {
							paths += ",";
						}
						paths += map.get("path").toString();
					}
				}

				Intent intent = new Intent(PhotoSelectorActivity.this,
						PlaceShareActivity.class);
				intent.putExtra("paths", paths);
				setResult(RESULT_OK, intent);
				finish();
			}

		});
		// Must run before setAdapter, because the adapter reads images directly for its count and
		// items.
		getImages();
		gridView.setAdapter(photoAdapter);
	}

	private void getImages() {
		images = new ArrayList<Map<String, String>>();
		// the first entry is the camera item
		Map<String, String> map = new HashMap<String, String>();
		map.put("path", "");
		map.put("checked", "0");
		images.add(map);

		Cursor cursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null,
				"date_modified");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				map = new HashMap<String, String>();
				map.put("path", cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.ImageColumns.DATA)));
				map.put("checked", "0");
				images.add(map);
			}
			cursor.close();
		}
		// newest first, keeping the camera item at position 0
		Collections.reverse(images.subList(1, images.size()));
	}

	class PhotoAdapter extends BaseAdapter {
		private ImageView photoImageView = null;
		private CheckBox checkBox = null;

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int i) {
			return images.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewGroup) {
			// A recycled view is reused as is, which works because the listeners, checkbox
			// visibility and checked state are all set again below for the current position.
			if (view == null) {
				view = getLayoutInflater().inflate(
						R.layout.layout_photoselector, viewGroup, false);
			}

			photoImageView = (ImageView) view
					.findViewById(R.id.photoselector_layout_photo);
			checkBox = (CheckBox) view
					.findViewById(R.id.photoselector_layout_checkbox);

			String imgUri = "";
			// Position 0 shows a fixed drawable and hides its checkbox, so that tile can only be
			// tapped as an image.
			if (i == 0) {
				imgUri = "drawable://2130837921";
				checkBox.setVisibility(View.GONE);
			} else {
				imgUri = "file://"
						+ images.get(i).get("path").toString();
				checkBox.setVisibility(View.VISIBLE);
			}
			Setting.imageLoader.displayImage(imgUri, photoImageView,
					Setting.displayImageOptions);

			photoImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (i == 0) {
						// This check uses nums, the count passed in by the caller, not the current
						// selection count.
						if (nums >= 9) {
							Toast.makeText(PhotoSelectorActivity.this, "已超出数量限制",
									Toast.LENGTH_LONG).show();

							Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
							vibrator.vibrate(100);
						} else {
							if (!Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								Toast.makeText(PhotoSelectorActivity.this,
										"拍照失败，没有找到手机存储卡", Toast.LENGTH_LONG)
										.show();
							} else {
								Intent intent = new Intent(
										android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
								// The timestamped name is kept in capturePath so onActivityResult
								// can find the file the camera wrote to EXTRA_OUTPUT.
								String filename = "bigxu_"
										+ System.currentTimeMillis() + ".jpg";
								capturePath = Functions.getTmpDir() + filename;
								intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
										.fromFile(new File(Functions.getTmpDir(),
												filename)));
								startActivityForResult(intent, 1);
							}
						}
					} else if (checkNums == 9
							&& images.get(i).get("checked").equals("0")) {
						Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
						vibrator.vibrate(100);

						Toast.makeText(PhotoSelectorActivity.this, "已超出数量限制",
								Toast.LENGTH_LONG).show();
					} else {
						if (images.get(i).get("checked").equals("1")) {
							images.get(i).put("checked", "0");
							checkNums--;
						} else {
							images.get(i).put("checked", "1");
							checkNums++;
						}
						numsTextView.setText("[" + checkNums + "/9]");
						// Redraws the grid so each checkbox matches its entry's flag.
						photoAdapter.notifyDataSetChanged();
					}
				}
			});

			checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same limit and toggle rule as the image tap, reached by tapping the checkbox
					// itself.
					if (checkNums == 9 && images.get(i).get("checked").equals("0")) {
						Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
						vibrator.vibrate(100);
						Toast.makeText(PhotoSelectorActivity.this, "已超出数量限制",
								Toast.LENGTH_LONG).show();
					} else {
						if (images.get(i).get("checked").equals("1")) {
							images.get(i).put("checked", "0");
							checkNums--;
						} else {
							images.get(i).put("checked", "1");
							checkNums++;
						}
						numsTextView.setText("[" + checkNums + "/9]");
						photoAdapter.notifyDataSetChanged();
					}
				}
			});

			// setChecked fires no OnClickListener, so restoring the state here does not toggle the
			// flag again.
			if (images.get(i).get("checked").equals("1")) {
				checkBox.setChecked(true);
			} else {
				checkBox.setChecked(false);
			}
			return view;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not examined; success is judged only by a non-empty file at capturePath,
		// and the result then holds the new photo alone, dropping any grid selection.
		if (requestCode == 1) {
			File file = new File(capturePath);
			if (file.length() > 0 && file.exists()) {
				Intent intent = new Intent(PhotoSelectorActivity.this,
						PlaceShareActivity.class);
				intent.putExtra("paths", capturePath);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				Toast.makeText(this, "拍照失败", Toast.LENGTH_LONG).show();
			}
		}
	}
}
