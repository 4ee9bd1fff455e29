package cn.dratalia.bigxu;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.dratalia.data.SharePhoto;
import cn.dratalia.lib.ChatEmotion;
import cn.dratalia.lib.Functions;
import cn.dratalia.setting.Setting;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The image frame sizes are static, so every instance shares them. They start at 0, and until
 * assigned, photo cells get zero width and height.
 */
public class PlaceShareActivity extends ActionBarActivity  {
	private static int imgFrameWidth = 0;
	private static int imgHalfWidth = 0;
	private static int imgSmallFrameWidth = 0;
	private static int imgMidFrameWidth = 0;
	private TextView nameTextView = null;
	/**
	 * Shown and hidden by ShowAlertHandler, so it must be assigned before a message reaches that
	 * handler.
	 */
	private LinearLayout alertLinearLayout = null;
	
	
	/**
	 * Holds the shares to list. Each share is a Map keyed by field name, and "photos" holds a List
	 * of SharePhoto.
	 */
	public static class SendErrorFragment extends Fragment {
		List<Map<String, Object>> shareList = new ArrayList<Map<String, Object>>();
		
		/**
		 * Each group is one share. Children are never selectable.
		 */
		class ShareAdapter extends BaseExpandableListAdapter {
			/**
			 * These fields point at the views of the row bound most recently. Each getGroupView
			 * overwrites them, so they do not refer to any other row.
			 */
			private TextView timeTextView = null;
			private TextView contentTextView = null;
			private LinearLayout photoOutLineLinearLayout = null;
			private ImageView thumbImageView = null;
			private TextView nameTextView = null;
			private TextView locationTextView = null;
			private TextView moreTextView = null;


			@Override
			public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
				if(null == convertView) {
					LayoutInflater inflater = getActivity().getLayoutInflater();
					convertView = inflater.inflate(R.layout.layout_placeshare, parent, false);
				}
				
				thumbImageView = (ImageView) convertView.findViewById(R.id.placeshare_layout_avatar);
				timeTextView = (TextView) convertView.findViewById(R.id.placeshare_layout_time);
				contentTextView = (TextView) convertView.findViewById(R.id.placeshare_layout_content);
				photoOutLineLinearLayout = (LinearLayout) convertView.findViewById(R.id.placeshare_layout_photo_outline);
				nameTextView = (TextView) convertView.findViewById(R.id.placeshare_layout_name);
				locationTextView = (TextView) convertView.findViewById(R.id.placeshare_layout_location);
				moreTextView = (TextView) convertView.findViewById(R.id.placeshare_layout_more);
				
				//组别中的数据
				View view = null;
				Setting.imageLoader.displayImage(shareList.get(groupPosition).get("avatar").toString(), thumbImageView, Setting.displayImageOptions);
				nameTextView.setText(shareList.get(groupPosition).get("name").toString());
				// The same raw content string is later passed to the viewer as every photo's name,
				// without emotion formatting.
				contentTextView.setText(ChatEmotion.formatWithEmotion(shareList.get(groupPosition).get("content").toString(), Setting.getEmotions(), getActivity(), Setting.getEmotionSize(getActivity())));
				
				timeTextView.setText(Functions.getShortDay(shareList.get(groupPosition).get("createtime").toString()));
				locationTextView.setText(shareList.get(groupPosition).get("adddesc").toString());
				// Coordinates are read from shareList at tap time, not bind time, and pass through
				// Float.valueOf. Latitude and longitude must hold numeric strings, or the tap
				// throws NumberFormatException.
				locationTextView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						AmapActivity.showAmap(getActivity(), Float.valueOf(shareList.get(groupPosition).get("latitude").toString()),
								Float.valueOf(shareList.get(groupPosition).get("longitude").toString()),
								shareList.get(groupPosition).get("adddesc").toString());
					}
				});
				
				// The expanded or collapsed state lives only in this TextView's tag and text.
				// Because the view is recycled, a row bound into it starts with whatever state the
				// previous row left behind.
				moreTextView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The cast holds because this listener is set only on moreTextView.
						TextView textView = (TextView) v;
						// the tag holds whether the next click expands (true or unset) or collapses
						if(textView.getTag() == null || (Boolean) textView.getTag()) {
							textView.setText(getActivity().getResources().getString(R.string.less));
							textView.setTag(false);
						} else {
							textView.setText(getActivity().getResources().getString(R.string.more));
							textView.setTag(true);
						}
					}
				});

				// memberid must parse as an int, or Integer.valueOf throws NumberFormatException.
				// Tapping the avatar and tapping the name both open the same user page.
				thumbImageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						UserActivity.showUser(Integer.valueOf(shareList.get(groupPosition).get("memberid").toString()), Setting.accountID, getActivity(), null);
					}
				});
				
				nameTextView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						UserActivity.showUser(Integer.valueOf(shareList.get(groupPosition).get("memberid").toString()), Setting.accountID, getActivity(), null);
					}
				});
				
				// Rows are recycled through convertView, so the previous row's photo grid must be
				// removed first. Without this, every rebind would append another grid after the
				// old one.
				photoOutLineLinearLayout.removeAllViews();
				// The "photos" value must be a non-null List of SharePhoto. The cast is unchecked,
				// so a wrong element type fails only when an element is read as SharePhoto, and a
				// null value fails at isEmpty below.
				final List<SharePhoto> sharePhotos = (List<SharePhoto>)(shareList.get(groupPosition).get("photos")); //各图片文件
				//显示图像
				if(false == sharePhotos.isEmpty()) {
					// Each count from 1 to 8 has its own layout file with exactly that many
					// ImageView ids. Photo k goes to attachment_layout_photo(k+1), and tapping it
					// opens the viewer at index k.
					int photoNums = sharePhotos.size();
					if(photoNums == 1) {
						// Inflated with a null root, so the root's own XML size attributes are not
						// applied as params. addView below then gives it the container's default
						// params.
						view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_attachment_photo1, null);
						ImageView imageView1 = (ImageView)view.findViewById(R.id.attachment_layout_photo1);
						// Grid cells load encodepath, while the viewer also receives each photo's
						// path.
						Setting.imageLoader.displayImage(sharePhotos.get(0).encodepath, imageView1, Setting.displayImageOptionsWithoutDefault);
						imageView1.getLayoutParams().height = imgMidFrameWidth;
						imageView1.getLayoutParams().width = imgFrameWidth;
						LinearLayout.LayoutParams layoutParams = null;
						// One photo: imgFrameWidth wide by imgMidFrameWidth tall. These new params
						// replace the ones adjusted just above, so they are the sizes that take
						// effect.
						layoutParams = new LinearLayout.LayoutParams(imgFrameWidth, imgMidFrameWidth);
						imageView1.setLayoutParams(layoutParams);
						photoOutLineLinearLayout.addView(view);
						imageView1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 0);
							}
						});
					} else if(photoNums == 2) {
						view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_attachment_photo2, null);
						ImageView imageView1 = (ImageView)view.findViewById(R.id.attachment_layout_photo1);
						ImageView imageView2 = (ImageView)view.findViewById(R.id.attachment_layout_photo2);
						Setting.imageLoader.displayImage(sharePhotos.get(0).encodepath, imageView1, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(1).encodepath, imageView2, Setting.displayImageOptionsWithoutDefault);
						// Two photos: the first is an imgFrameWidth square and the second an
						// imgSmallFrameWidth square, offset by 4 px left and top.
						imageView1.getLayoutParams().height = imgFrameWidth;
						imageView1.getLayoutParams().width = imgFrameWidth;
						LinearLayout.LayoutParams layoutParams = null;
						// The params class has to match the parent of each ImageView inside
						// layout_attachment_photo2, because a parent casts its children's params
						// to its own type when it measures. Here the first photo gets
						// RelativeLayout params and the second gets LinearLayout params, and
						// swapping them would throw ClassCastException at layout time.
						RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(imgFrameWidth, imgFrameWidth);
						imageView1.setLayoutParams(rLayoutParams);
						imageView2.getLayoutParams().height = imgSmallFrameWidth;
						imageView2.getLayoutParams().width = imgSmallFrameWidth;
						// Margins are in pixels, not dp.
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(4, 4, 0, 0);
						imageView2.setLayoutParams(layoutParams);
						photoOutLineLinearLayout.addView(view);
						imageView1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 0);
							}
						});
						imageView2.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 1);
							}
						});
					} else if(photoNums == 3) {
						view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_attachment_photo3, null);
						ImageView imageView1 = (ImageView)view.findViewById(R.id.attachment_layout_photo1);
						ImageView imageView2 = (ImageView)view.findViewById(R.id.attachment_layout_photo2);
						ImageView imageView3 = (ImageView)view.findViewById(R.id.attachment_layout_photo3);
						Setting.imageLoader.displayImage(sharePhotos.get(0).encodepath, imageView1, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(1).encodepath, imageView2, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(2).encodepath, imageView3, Setting.displayImageOptionsWithoutDefault);
						// Three photos: the first is imgMidFrameWidth wide and imgFrameWidth tall.
						// The other two are each imgSmallFrameWidth by imgHalfWidth, and the third
						// sits 4 px below the second.
						imageView1.getLayoutParams().height = imgFrameWidth;
						imageView1.getLayoutParams().width = imgMidFrameWidth;
						LinearLayout.LayoutParams layoutParams = null;
						// As with two photos, the first cell takes RelativeLayout params and the
						// others take LinearLayout params, matching their parents in
						// layout_attachment_photo3.
						RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(imgMidFrameWidth, imgFrameWidth);
						imageView1.setLayoutParams(rLayoutParams);
						imageView2.getLayoutParams().height = imgHalfWidth;
						imageView2.getLayoutParams().width = imgSmallFrameWidth;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgHalfWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(4, 0, 0, 0);
						imageView2.setLayoutParams(layoutParams);
						imageView3.getLayoutParams().height = imgHalfWidth;
						imageView3.getLayoutParams().width = imgSmallFrameWidth;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgHalfWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(4, 4, 0, 0);
						imageView3.setLayoutParams(layoutParams);
						photoOutLineLinearLayout.addView(view);
						imageView1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 0);
							}
						});
						imageView2.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 1);
							}
						});
						imageView3.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 2);
							}
						});
					} else if(photoNums == 4) {
						view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_attachment_photo4, null);
						ImageView imageView1 = (ImageView)view.findViewById(R.id.attachment_layout_photo1);
						ImageView imageView2 = (ImageView)view.findViewById(R.id.attachment_layout_photo2);
						ImageView imageView3 = (ImageView)view.findViewById(R.id.attachment_layout_photo3);
						ImageView imageView4 = (ImageView)view.findViewById(R.id.attachment_layout_photo4);
						Setting.imageLoader.displayImage(sharePhotos.get(0).encodepath, imageView1, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(1).encodepath, imageView2, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(2).encodepath, imageView3, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(3).encodepath, imageView4, Setting.displayImageOptionsWithoutDefault);
						// Four photos: the first is an imgFrameWidth square and the other three
						// are imgSmallFrameWidth squares. The second has only a left gap; the
						// third and fourth also get a 4 px top gap.
						imageView1.getLayoutParams().height = imgFrameWidth;
						imageView1.getLayoutParams().width = imgFrameWidth;
						LinearLayout.LayoutParams layoutParams = null;
						layoutParams = new LinearLayout.LayoutParams(imgFrameWidth, imgFrameWidth);
						imageView1.setLayoutParams(layoutParams);
						imageView2.getLayoutParams().height = imgSmallFrameWidth;
						imageView2.getLayoutParams().width = imgSmallFrameWidth;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(4, 0, 0, 0);
						imageView2.setLayoutParams(layoutParams);
						imageView3.getLayoutParams().height = imgSmallFrameWidth;
						imageView3.getLayoutParams().width = imgSmallFrameWidth;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(4, 4, 0, 0);
						imageView3.setLayoutParams(layoutParams);
						imageView4.getLayoutParams().height = imgSmallFrameWidth;
						imageView4.getLayoutParams().width = imgSmallFrameWidth;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(4, 4, 0, 0);
						imageView4.setLayoutParams(layoutParams);
						photoOutLineLinearLayout.addView(view);
						imageView1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 0);
							}
						});
						imageView2.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 1);
							}
						});
						imageView3.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 2);
							}
						});
						imageView4.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 3);
							}
						});
					} else if(photoNums == 5) {
						view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_attachment_photo5, null);
						ImageView imageView1 = (ImageView)view.findViewById(R.id.attachment_layout_photo1);
						ImageView imageView2 = (ImageView)view.findViewById(R.id.attachment_layout_photo2);
						ImageView imageView3 = (ImageView)view.findViewById(R.id.attachment_layout_photo3);
						ImageView imageView4 = (ImageView)view.findViewById(R.id.attachment_layout_photo4);
						ImageView imageView5 = (ImageView)view.findViewById(R.id.attachment_layout_photo5);
						Setting.imageLoader.displayImage(sharePhotos.get(0).encodepath, imageView1, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(1).encodepath, imageView2, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(2).encodepath, imageView3, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(3).encodepath, imageView4, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(4).encodepath, imageView5, Setting.displayImageOptionsWithoutDefault);
						// Five photos: the first is an imgMidFrameWidth square, and the second is
						// imgSmallFrameWidth wide by imgMidFrameWidth tall beside it. The last
						// three are small squares in a row underneath, spaced 4 px apart.
						imageView1.getLayoutParams().height = imgMidFrameWidth;
						imageView1.getLayoutParams().width = imgMidFrameWidth;
						LinearLayout.LayoutParams layoutParams = null;
						layoutParams = new LinearLayout.LayoutParams(imgMidFrameWidth, imgMidFrameWidth);
						imageView1.setLayoutParams(layoutParams);
						imageView2.getLayoutParams().height = imgMidFrameWidth;
						imageView2.getLayoutParams().width = imgSmallFrameWidth;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgMidFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(4, 0, 0, 0);
						imageView2.setLayoutParams(layoutParams);
						imageView3.getLayoutParams().height = imgSmallFrameWidth;
						imageView3.getLayoutParams().width = imgSmallFrameWidth;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(0, 4, 0, 0);
						imageView3.setLayoutParams(layoutParams);
						imageView4.getLayoutParams().height = imgSmallFrameWidth;
						imageView4.getLayoutParams().width = imgSmallFrameWidth;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(4, 4, 0, 0);
						imageView4.setLayoutParams(layoutParams);
						imageView5.getLayoutParams().height = imgSmallFrameWidth;
						imageView5.getLayoutParams().width = imgSmallFrameWidth;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(4, 4, 0, 0);
						imageView5.setLayoutParams(layoutParams);
						photoOutLineLinearLayout.addView(view);
						imageView1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 0);
							}
						});
						imageView2.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 1);
							}
						});
						imageView3.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 2);
							}
						});
						imageView4.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 3);
							}
						});
						imageView5.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 4);
							}
						});
					} else if(photoNums == 6) {
						view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_attachment_photo6, null);
						ImageView imageView1 = (ImageView)view.findViewById(R.id.attachment_layout_photo1);
						ImageView imageView2 = (ImageView)view.findViewById(R.id.attachment_layout_photo2);
						ImageView imageView3 = (ImageView)view.findViewById(R.id.attachment_layout_photo3);
						ImageView imageView4 = (ImageView)view.findViewById(R.id.attachment_layout_photo4);
						ImageView imageView5 = (ImageView)view.findViewById(R.id.attachment_layout_photo5);
						ImageView imageView6 = (ImageView)view.findViewById(R.id.attachment_layout_photo6);
						Setting.imageLoader.displayImage(sharePhotos.get(0).encodepath, imageView1, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(1).encodepath, imageView2, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(2).encodepath, imageView3, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(3).encodepath, imageView4, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(4).encodepath, imageView5, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(5).encodepath, imageView6, Setting.displayImageOptionsWithoutDefault);
						// Six photos: the first is an imgMidFrameWidth square and the other five
						// are imgSmallFrameWidth squares. A 4 px gap goes wherever a cell follows
						// another in its row or column.
						imageView1.getLayoutParams().height = imgMidFrameWidth;
						imageView1.getLayoutParams().width = imgMidFrameWidth;
						LinearLayout.LayoutParams layoutParams = null;
						layoutParams = new LinearLayout.LayoutParams(imgMidFrameWidth, imgMidFrameWidth);
						imageView1.setLayoutParams(layoutParams);
						imageView2.getLayoutParams().height = imgSmallFrameWidth;
						imageView2.getLayoutParams().width = imgSmallFrameWidth;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(4, 0, 0, 0);
						imageView2.setLayoutParams(layoutParams);
						imageView3.getLayoutParams().height = imgSmallFrameWidth;
						imageView3.getLayoutParams().width = imgSmallFrameWidth;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(4, 4, 0, 0);
						imageView3.setLayoutParams(layoutParams);
						imageView4.getLayoutParams().height = imgSmallFrameWidth;
						imageView4.getLayoutParams().width = imgSmallFrameWidth;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(0, 4, 0, 0);
						imageView4.setLayoutParams(layoutParams);
						imageView5.getLayoutParams().height = imgSmallFrameWidth;
						imageView5.getLayoutParams().width = imgSmallFrameWidth;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(4, 4, 0, 0);
						imageView5.setLayoutParams(layoutParams);
						imageView6.getLayoutParams().height = imgSmallFrameWidth;
						imageView6.getLayoutParams().width = imgSmallFrameWidth;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(4, 4, 0, 0);
						imageView6.setLayoutParams(layoutParams);
						photoOutLineLinearLayout.addView(view);
						imageView1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 0);
							}
						});
						imageView2.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 1);
							}
						});
						imageView3.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 2);
							}
						});
						imageView4.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 3);
							}
						});
						imageView5.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 4);
							}
						});
						imageView6.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 5);
							}
						});
					} else if(photoNums == 7) {
						view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_attachment_photo7, null);
						ImageView imageView1 = (ImageView)view.findViewById(R.id.attachment_layout_photo1);
						ImageView imageView2 = (ImageView)view.findViewById(R.id.attachment_layout_photo2);
						ImageView imageView3 = (ImageView)view.findViewById(R.id.attachment_layout_photo3);
						ImageView imageView4 = (ImageView)view.findViewById(R.id.attachment_layout_photo4);
						ImageView imageView5 = (ImageView)view.findViewById(R.id.attachment_layout_photo5);
						ImageView imageView6 = (ImageView)view.findViewById(R.id.attachment_layout_photo6);
						ImageView imageView7 = (ImageView)view.findViewById(R.id.attachment_layout_photo7);
						Setting.imageLoader.displayImage(sharePhotos.get(0).encodepath, imageView1, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(1).encodepath, imageView2, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(2).encodepath, imageView3, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(3).encodepath, imageView4, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(4).encodepath, imageView5, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(5).encodepath, imageView6, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(6).encodepath, imageView7, Setting.displayImageOptionsWithoutDefault);
						imageView1.getLayoutParams().height = imgSmallFrameWidth;
						imageView1.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams = null;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						imageView1.setLayoutParams(layoutParams);
						imageView2.getLayoutParams().height = imgSmallFrameWidth;
						imageView2.getLayoutParams().width = imgSmallFrameWidth;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(4, 0, 0, 0);
						imageView2.setLayoutParams(layoutParams);
						imageView3.getLayoutParams().height = imgSmallFrameWidth;
						imageView3.getLayoutParams().width = imgSmallFrameWidth;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(4, 0, 0, 0);
						imageView3.setLayoutParams(layoutParams);
						imageView4.getLayoutParams().height = imgSmallFrameWidth;
						imageView4.getLayoutParams().width = imgSmallFrameWidth;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(0, 4, 0, 0);
						imageView4.setLayoutParams(layoutParams);
						imageView5.getLayoutParams().height = imgSmallFrameWidth;
						imageView5.getLayoutParams().width = imgSmallFrameWidth;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(4, 4, 0, 0);
						imageView5.setLayoutParams(layoutParams);
						imageView6.getLayoutParams().height = imgSmallFrameWidth;
						imageView6.getLayoutParams().width = imgSmallFrameWidth;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(4, 4, 0, 0);
						imageView6.setLayoutParams(layoutParams);
						imageView7.getLayoutParams().height = imgSmallFrameWidth;
						imageView7.getLayoutParams().width = imgFrameWidth;
						// The seventh photo is a strip imgFrameWidth wide below two rows of three.
						// It has only a 4 px top margin because it begins its own row.
						layoutParams = new LinearLayout.LayoutParams(imgFrameWidth, imgSmallFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(0, 4, 0, 0);
						imageView7.setLayoutParams(layoutParams);
						photoOutLineLinearLayout.addView(view);
						imageView1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 0);
							}
						});
						imageView2.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 1);
							}
						});
						imageView3.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 2);
							}
						});
						imageView4.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 3);
							}
						});
						imageView5.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 4);
							}
						});
						imageView6.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 5);
							}
						});
						imageView7.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 6);
							}
						});
					} else if(photoNums == 8) {
						view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_attachment_photo8, null);
						ImageView imageView1 = (ImageView)view.findViewById(R.id.attachment_layout_photo1);
						ImageView imageView2 = (ImageView)view.findViewById(R.id.attachment_layout_photo2);
						ImageView imageView3 = (ImageView)view.findViewById(R.id.attachment_layout_photo3);
						ImageView imageView4 = (ImageView)view.findViewById(R.id.attachment_layout_photo4);
						ImageView imageView5 = (ImageView)view.findViewById(R.id.attachment_layout_photo5);
						ImageView imageView6 = (ImageView)view.findViewById(R.id.attachment_layout_photo6);
						ImageView imageView7 = (ImageView)view.findViewById(R.id.attachment_layout_photo7);
						ImageView imageView8 = (ImageView)view.findViewById(R.id.attachment_layout_photo8);
						Setting.imageLoader.displayImage(sharePhotos.get(0).encodepath, imageView1, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(1).encodepath, imageView2, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(2).encodepath, imageView3, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(3).encodepath, imageView4, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(4).encodepath, imageView5, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(5).encodepath, imageView6, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(6).encodepath, imageView7, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(7).encodepath, imageView8, Setting.displayImageOptionsWithoutDefault);
						imageView1.getLayoutParams().height = imgSmallFrameWidth;
						imageView1.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams = null;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						imageView1.setLayoutParams(layoutParams);
						imageView2.getLayoutParams().height = imgSmallFrameWidth;
						imageView2.getLayoutParams().width = imgSmallFrameWidth;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(4, 0, 0, 0);
						imageView2.setLayoutParams(layoutParams);
						imageView3.getLayoutParams().height = imgSmallFrameWidth;
						imageView3.getLayoutParams().width = imgSmallFrameWidth;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(4, 0, 0, 0);
						imageView3.setLayoutParams(layoutParams);
						imageView4.getLayoutParams().height = imgSmallFrameWidth;
						imageView4.getLayoutParams().width = imgSmallFrameWidth;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(0, 4, 0, 0);
						imageView4.setLayoutParams(layoutParams);
						imageView5.getLayoutParams().height = imgSmallFrameWidth;
						imageView5.getLayoutParams().width = imgSmallFrameWidth;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(4, 4, 0, 0);
						imageView5.setLayoutParams(layoutParams);
						imageView6.getLayoutParams().height = imgSmallFrameWidth;
						imageView6.getLayoutParams().width = imgSmallFrameWidth;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(4, 4, 0, 0);
						imageView6.setLayoutParams(layoutParams);
						imageView7.getLayoutParams().height = imgSmallFrameWidth;
						imageView7.getLayoutParams().width = imgHalfWidth;
						// The last row holds two photos, each imgHalfWidth wide, with the eighth 4
						// px to the right of the seventh. With imgHalfWidth = 150 the row is 150 +
						// 4 + 150 = 304 px.
						layoutParams = new LinearLayout.LayoutParams(imgHalfWidth, imgSmallFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(0, 4, 0, 0);
						imageView7.setLayoutParams(layoutParams);
						imageView8.getLayoutParams().height = imgSmallFrameWidth;
						imageView8.getLayoutParams().width = imgHalfWidth;
						layoutParams = new LinearLayout.LayoutParams(imgHalfWidth, imgSmallFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(4, 4, 0, 0);
						imageView8.setLayoutParams(layoutParams);
						photoOutLineLinearLayout.addView(view);
						imageView1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 0);
							}
						});
						imageView2.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 1);
							}
						});
						imageView3.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 2);
							}
						});
						imageView4.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 3);
							}
						});
						imageView5.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 4);
							}
						});
						imageView6.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 5);
							}
						});
						imageView7.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 6);
							}
						});
						imageView8.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 7);
							}
						});
					} else if(photoNums >= 9) {
						// With more than nine photos only the first nine get a cell. viewPhoto
						// still receives the whole list, so the viewer can page past the ninth.
						view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_attachment_photo9, null);
						ImageView imageView1 = (ImageView)view.findViewById(R.id.attachment_layout_photo1);
						ImageView imageView2 = (ImageView)view.findViewById(R.id.attachment_layout_photo2);
						ImageView imageView3 = (ImageView)view.findViewById(R.id.attachment_layout_photo3);
						ImageView imageView4 = (ImageView)view.findViewById(R.id.attachment_layout_photo4);
						ImageView imageView5 = (ImageView)view.findViewById(R.id.attachment_layout_photo5);
						ImageView imageView6 = (ImageView)view.findViewById(R.id.attachment_layout_photo6);
						ImageView imageView7 = (ImageView)view.findViewById(R.id.attachment_layout_photo7);
						ImageView imageView8 = (ImageView)view.findViewById(R.id.attachment_layout_photo8);
						ImageView imageView9 = (ImageView)view.findViewById(R.id.attachment_layout_photo9);
						Setting.imageLoader.displayImage(sharePhotos.get(0).encodepath, imageView1, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(1).encodepath, imageView2, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(2).encodepath, imageView3, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(3).encodepath, imageView4, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(4).encodepath, imageView5, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(5).encodepath, imageView6, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(6).encodepath, imageView7, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(7).encodepath, imageView8, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(8).encodepath, imageView9, Setting.displayImageOptionsWithoutDefault);
	                        	     
						// Nine-grid margin pattern: a cell after the first in its row gets 4 px on
						// the left, and a row after the first gets 4 px on top. With
						// imgSmallFrameWidth = 100 the grid is 100 + 4 + 100 + 4 + 100 = 308 px
						// both wide and tall.
						imageView1.getLayoutParams().height = imgSmallFrameWidth;
						imageView1.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams = null;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						imageView1.setLayoutParams(layoutParams);
						imageView2.getLayoutParams().height = imgSmallFrameWidth;
						imageView2.getLayoutParams().width = imgSmallFrameWidth;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(4, 0, 0, 0);
						imageView2.setLayoutParams(layoutParams);
						imageView3.getLayoutParams().height = imgSmallFrameWidth;
						imageView3.getLayoutParams().width = imgSmallFrameWidth;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(4, 0, 0, 0);
						imageView3.setLayoutParams(layoutParams);
						imageView4.getLayoutParams().height = imgSmallFrameWidth;
						imageView4.getLayoutParams().width = imgSmallFrameWidth;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(0, 4, 0, 0);
						imageView4.setLayoutParams(layoutParams);
						imageView5.getLayoutParams().height = imgSmallFrameWidth;
						imageView5.getLayoutParams().width = imgSmallFrameWidth;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(4, 4, 0, 0);
						imageView5.setLayoutParams(layoutParams);
						imageView6.getLayoutParams().height = imgSmallFrameWidth;
						imageView6.getLayoutParams().width = imgSmallFrameWidth;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(4, 4, 0, 0);
						imageView6.setLayoutParams(layoutParams);
						imageView7.getLayoutParams().height = imgSmallFrameWidth;
						imageView7.getLayoutParams().width = imgSmallFrameWidth;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(0, 4, 0, 0);
						imageView7.setLayoutParams(layoutParams);
						imageView8.getLayoutParams().height = imgSmallFrameWidth;
						imageView8.getLayoutParams().width = imgSmallFrameWidth;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(4, 4, 0, 0);
						imageView8.setLayoutParams(layoutParams);
						imageView9.getLayoutParams().height = imgSmallFrameWidth;
						imageView9.getLayoutParams().width = imgSmallFrameWidth;
						layoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						((LinearLayout.LayoutParams)layoutParams).setMargins(4, 4, 0, 0);
						imageView9.setLayoutParams(layoutParams);
						photoOutLineLinearLayout.addView(view);
						imageView1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 0);
							}
						});
						imageView2.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 1);
							}
						});
						imageView3.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 2);
							}
						});
						imageView4.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 3);
							}
						});
						imageView5.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 4);
							}
						});
						imageView6.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 5);
							}
						});
						imageView7.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 6);
							}
						});
						imageView8.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 7);
							}
						});
						imageView9.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(sharePhotos, shareList.get(groupPosition).get("content").toString(), 8);
							}
						});
					}
				}
				
				// The returned view may be a recycled one; its photo container has been cleared
				// and refilled for this group.
				return convertView;
			}
			
			/**
			 * Builds three lists of equal length, one entry per photo: the path, encodepath as the
			 * thumbnail, and the share text repeated as each photo's name. position is the index
			 * the viewer opens at; callers here pass 0 to 8, always below the list size.
			 */
			final void viewPhoto(List<SharePhoto> sharePhotoList, String content, int position) {
				Intent intent = new Intent(getActivity(), ViewPhotoActivity.class);
	            ArrayList<String> paths = new ArrayList<String>();
	            ArrayList<String> names = new ArrayList<String>();
	            ArrayList<String> thumbs = new ArrayList<String>();
	            for(SharePhoto sharePhoto : sharePhotoList) {
	                paths.add(sharePhoto.path);
	                thumbs.add(sharePhoto.encodepath);
	                names.add(content);
	            }
	            intent.putStringArrayListExtra("path", paths);
	            intent.putStringArrayListExtra("thumb", thumbs);
	            intent.putStringArrayListExtra("name", names);
	            intent.putExtra("default", position);
	            startActivity(intent);
			}

			@Override
			public boolean hasStableIds() {
				return false;
			}

			@Override
			public boolean isChildSelectable(int groupPosition, int childPosition) {
				return false;
			}
		}
	}
	
	
	
	/**
	 * Shows alertLinearLayout and hides it again after 3000 ms. It holds the activity through a
	 * WeakReference, so a queued message does not keep a finished activity from being collected.
	 * Messages that arrive after the activity is gone or finishing do nothing.
	 */
	static class ShowAlertHandler extends Handler {
		private WeakReference<PlaceShareActivity> placeShareActivity = null;
		/**
		 * Reassigned on every message. While set, and unlike the weak reference, it keeps the
		 * activity reachable for as long as this handler is.
		 */
		PlaceShareActivity thePlaceShareActivity = null;
		
		public ShowAlertHandler(PlaceShareActivity placeShareActivity) {
			this.placeShareActivity = new WeakReference<PlaceShareActivity>(placeShareActivity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			thePlaceShareActivity = this.placeShareActivity.get();
			// Both checks are needed. get() returns null once the activity has been collected, and
			// isFinishing covers the time when it still exists but is closing.
			if((thePlaceShareActivity) != null && (!thePlaceShareActivity.isFinishing())) { 
				thePlaceShareActivity.alertLinearLayout.setVisibility(View.VISIBLE);
				// The hide runs on the looper of the thread that handles this message. It reads
				// thePlaceShareActivity when it fires, so a message arriving in between decides
				// which activity it acts on. Each message also posts its own hide: with two
				// messages 2000 ms apart, the banner shown by the second stays visible only until
				// 3000 ms after the first, that is 1000 ms.
				new android.os.Handler().postDelayed(new Runnable() {
					public void run() {
		    			thePlaceShareActivity.alertLinearLayout.setVisibility(View.GONE);
						return;
					}
				}, 3000);
			}
		};
	}
}
