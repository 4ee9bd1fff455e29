/*
 * Shows a grid whose first cell launches the camera and whose other cells are the device's
 * MediaStore images, newest modified first. It returns the chosen or captured file path as the
 * "path" extra with RESULT_OK. onCreate builds the shared images list through getImages and then
 * attaches the adapter, which reads that list. Tapping the camera cell writes capturePath, and
 * onActivityResult reads it back when request code 1 returns. Picking a gallery cell finishes at
 * once, while a capture finishes only if its file exists and is non-empty; otherwise a toast is
 * shown and the grid stays.
 */
package cn.dratalia.bigxu;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import cn.dratalia.lib.Functions;
import cn.dratalia.setting.Setting;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfilePhotoSelectorActivity extends ActionBarActivity{

	/**
	 * Each map holds "path" and "checked", and every entry here gets "checked" set to "0"; index 0
	 * is the camera cell, whose path is empty.
	 */
	private List<Map<String,String>> images = new ArrayList<Map<String,String>>();	
	private GridView gridView = null;
	private PhotoAdapter photoAdapter = new PhotoAdapter();
	/**
	 * Path of the pending camera capture; it stays empty until the camera cell is tapped.
	 */
	private String capturePath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profilephotoselector);
		getSupportActionBar().hide();

		gridView=(GridView)findViewById(R.id.profilephotoselector_activity_list);
		// The list is filled before the adapter is attached, so the grid's first layout counts
		// every cell.
		getImages();
		gridView.setAdapter(photoAdapter);
	}

	/**
	 * 更加最后修改时间遍历手机文件
	 */
	private void getImages()
	{
		// The list is replaced rather than cleared, so the camera placeholder is always re-added
		// at index 0.
		images = new ArrayList<>();

		//给第一个格子加一个拍照的图片
		Map<String, String> image = new HashMap<String, String>();
		image.put("path", "");
		image.put("checked", "0");
		images.add(image);

		//得到相册中的图片
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, "date_modified");
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				image = new HashMap<String, String>();
				image.put("path", cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
				image.put("checked", "0");
				images.add(image);
			}
			cursor.close();
		}

		//拍照的格子保持在第一个，相册图片按最新的在前排列
		Collections.reverse(images.subList(1, images.size()));
	}

	/**
	 * 拍照成功后把图片路径作为结果返回
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		switch (requestCode) 
		{
		// Request code 1 matches the camera launch in the adapter; resultCode and data are not
		// read, so success is judged only by the file at capturePath.
		case 1:
			File f = new File(capturePath);
			if(f.length()>0&&f.exists())
			{
				// Uses the same "path" extra key as a gallery pick, so the receiver handles both
				// cases alike.
				Intent intent = new Intent(ProfilePhotoSelectorActivity.this, PlaceShareActivity.class);
				intent.putExtra("path", capturePath);
				setResult(RESULT_OK, intent);
				finish();
			}
			else
			{
				Toast.makeText(ProfilePhotoSelectorActivity.this, "拍照失败", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}	
	}

	/**
	 * 获取图片的适配器
	 *
	 */
	class PhotoAdapter extends BaseAdapter
	{
		/**
		 * Reassigned on every getView call, so it only refers to the most recently bound cell.
		 */
		private ImageView photoImageView=null;

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			if(convertView==null)
			{
				// Inflate only when there is no recycled view to reuse.
				convertView=getLayoutInflater().inflate(R.layout.layout_profilephotoselector, parent, false);
			}

			photoImageView=(ImageView)convertView.findViewById(R.id.profilephotoselector_layout_photo);

			String showPath = "";
			if(position == 0)
			{
				showPath = "drawable://"+R.drawable.select_photo_camera;
			}
			else
			{
				showPath = "file://"+images.get(position).get("path").toString();
			}
			Setting.imageLoader.displayImage(showPath, photoImageView, Setting.displayImageOptions);

			// The listener is reattached on every bind, so a recycled view acts on its new
			// position rather than its old one.
			photoImageView.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View arg0) 
				{
					if(position == 0)
					{
						// The camera is launched only while external storage is mounted.
						if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
						{
							Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
							// The millisecond timestamp gives each capture a distinct file name.
							String fileName = "bigxu_"+System.currentTimeMillis()+".jpg";
							// capturePath is recorded before launching, so onActivityResult checks
							// the file the camera was told to write.
							capturePath = Functions.getTmpDir()+fileName;
							cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Functions.getTmpDir(), fileName)));
							startActivityForResult(cameraIntent, 1);
						}
						else
						{
							Toast.makeText(ProfilePhotoSelectorActivity.this, "拍照失败，没有找到手机存储卡", Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						// A gallery pick returns its stored path directly, with no camera round
						// trip.
						Intent intent = new Intent(ProfilePhotoSelectorActivity.this, PlaceShareActivity.class);
						intent.putExtra("path", images.get(position).get("path").toString());
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			});
			return convertView;
		}
	}
}
