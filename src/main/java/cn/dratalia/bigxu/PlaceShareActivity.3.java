package cn.dratalia.bigxu;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.dratalia.data.SharePhoto;
import cn.dratalia.lib.ChatEmotion;
import cn.dratalia.lib.Functions;
import cn.dratalia.setting.Setting;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds the photo-grid sizes that ShareAdapter reads when it lays out the photos of a share.
 */
public class PlaceShareActivity extends ActionBarActivity {
	/**
	 * All four sizes are read by every photo layout in getGroupView. They start at 0, and while
	 * any of them is still 0 the cells that use it are laid out with zero size. They must hold
	 * real sizes before rows are bound. Being static, they are shared by every instance.
	 */
	private static int imgFrameWidth=0;
	private static int imgHalfWidth=0;
	private static int imgSmallFrameWidth=0;
	private static int imgMidFrameWidth=0;
	private TextView nameTextView=null;

	public static class PlaceholderFragment extends Fragment{
		/**
		 * Each entry is one share row. getGroupView reads the keys updatestatus, avatar, name,
		 * content, createtime, adddesc, uid, id, photos, likes and comments. photos holds a List
		 * of SharePhoto; likes and comments hold Lists of Maps with String values. A missing or
		 * null value throws as soon as toString is called or the list is used.
		 */
		List<Map<String, Object>> shareList=new ArrayList<Map<String,Object>>();
		
		class ShareAdapter extends BaseExpandableListAdapter{
			/**
			 * These fields are reassigned on every getGroupView call. Between calls they point at
			 * the views of whichever row was bound last. The click handlers below work from their
			 * view argument and groupPosition, not from these fields.
			 */
			private TextView timeTextView=null;
			private TextView contentTextView=null;
			private LinearLayout photoOutLineLinearLayout=null;
			private ImageView thumbImageView=null;
			private TextView nameTextView=null;
			private TextView locationTextView=null;
			private TextView moreTextView=null;
			private LinearLayout commentLinearLayout=null;
			private TextView likesTextView=null;
			private ListView commentListView=null;
			private ImageView notificationImageView=null;

			/**
			 * Binds one share row. Because convertView can be a recycled row, each call sets every
			 * view's text, visibility, listener and photo grid again, in both branches of each
			 * check. Dropping a branch would leave the previous row's state showing on this one.
			 */
			@Override
			public View getGroupView(final int groupPosition, boolean isExpanded,
					View convertView, ViewGroup parent) {
				
				// The layout is inflated against parent with attachToRoot false. The row keeps the
				// layout params from its XML root but is not added to parent here; the list adds
				// it after this method returns.
				if(convertView==null)convertView=getActivity().getLayoutInflater().inflate(R.layout.layout_placeshare, parent, false);
				
				thumbImageView=(ImageView) convertView.findViewById(R.id.placeshare_layout_avatar);
				timeTextView=(TextView) convertView.findViewById(R.id.placeshare_layout_time);
				contentTextView=(TextView) convertView.findViewById(R.id.placeshare_layout_content);
				photoOutLineLinearLayout=(LinearLayout) convertView.findViewById(R.id.placeshare_layout_photo_outline);
				nameTextView=(TextView) convertView.findViewById(R.id.placeshare_layout_name);
				locationTextView=(TextView) convertView.findViewById(R.id.placeshare_layout_location);
				moreTextView=(TextView) convertView.findViewById(R.id.placeshare_layout_more);
				commentLinearLayout=(LinearLayout) convertView.findViewById(R.id.placeshare_layout_commentoutline);
				likesTextView=(TextView) convertView.findViewById(R.id.placeshare_layout_likes);
				commentListView=(ListView) convertView.findViewById(R.id.placeshare_layout_comments);
				notificationImageView=(ImageView) convertView.findViewById(R.id.placeshare_layout_notification);
				
				// updatestatus must be a decimal integer string, or parseInt throws
				// NumberFormatException. A value above 0 shows the notification icon; 0 or below
				// hides it.
				if(Integer.parseInt(shareList.get(groupPosition).get("updatestatus").toString())>0){
					notificationImageView.setVisibility(View.VISIBLE);
				}else{
					notificationImageView.setVisibility(View.GONE);
				}
				
				Setting.imageLoader.displayImage(shareList.get(groupPosition).get("avatar").toString(), thumbImageView, Setting.displayImageOptions);
				nameTextView.setText(shareList.get(groupPosition).get("name").toString());
				contentTextView.setText(ChatEmotion.formatWithEmotion(shareList.get(groupPosition).get("content").toString(),Setting.getEmotions(),getActivity(),Setting.getEmotionSize(getActivity())));
				timeTextView.setText(Functions.getShortDay(shareList.get(groupPosition).get("createtime").toString()));
				locationTextView.setText(shareList.get(groupPosition).get("adddesc").toString());
				// Listeners are set on every bind and replace those of the row this view showed
				// before. Each one therefore captures the current groupPosition.
				locationTextView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						viewLocation(view, groupPosition);
					}
				});
				moreTextView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// The User is built from the row map. name fills both username and
						// nickname, and the popup gets "@" plus that name plus a newline as preset
						// chat text.
						User user=new User();
						user.setId(shareList.get(groupPosition).get("uid").toString());
						user.setUsername(shareList.get(groupPosition).get("name").toString());
						user.setNickname(shareList.get(groupPosition).get("name").toString());
						user.setPhotourl(shareList.get(groupPosition).get("avatar").toString());
						String chatContent="@"+user.getNickname()+"\n";
						Functions.showSharePopup(view,getActivity(),user,chatContent);
					}
				});
				thumbImageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						showUserInfo(groupPosition);
					}
				});
				nameTextView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						showUserInfo(groupPosition);
					}
				});
				
				// Clears the photo grid left by a recycled row. Without this, photos from earlier
				// rows would pile up in the container, since each branch below only adds.
				photoOutLineLinearLayout.removeAllViews();
				
				// This is an unchecked cast, and the list must not be null. When the list is
				// empty, nothing is added and the container stays empty after the clear above.
				List<SharePhoto> sharePhotos = (List<SharePhoto>)shareList.get(groupPosition).get("photos");
				if(!sharePhotos.isEmpty()){
					//photo list
					int photoNums=sharePhotos.size();
					// Each count from 1 to 8 has its own layout resource with exactly that many
					// image views. Each branch reads indices 0 to photoNums minus 1 only, so the
					// count and the layout must agree.
					if(photoNums==1){
						// Inflating with a null root drops the XML root's own layout params.
						// addView later gives photoView the container's default params instead.
						View photoView=LayoutInflater.from(getActivity()).inflate(R.layout.layout_attachment_photo1, null);
						ImageView imageView1=(ImageView) photoView.findViewById(R.id.attachment_layout_photo1);
						Setting.imageLoader.displayImage(sharePhotos.get(0).encodepath, imageView1, Setting.displayImageOptionsWithoutDefault);
						
						//设置宽高
						imageView1.getLayoutParams().height=imgMidFrameWidth;
						imageView1.getLayoutParams().width=imgFrameWidth;
						// The new params object replaces the one edited just above, so only its
						// sizes take effect: frame width wide and mid width tall. Its type has to
						// match the image's parent in the layout resource.
						LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(imgFrameWidth,imgMidFrameWidth);
						imageView1.setLayoutParams(layoutParams);
						
						photoOutLineLinearLayout.addView(photoView);
						imageView1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
							}
						});
					}else if(photoNums==2){
						View photoView=LayoutInflater.from(getActivity()).inflate(R.layout.layout_attachment_photo2, null);
						ImageView imageView1=(ImageView) photoView.findViewById(R.id.attachment_layout_photo1);
						ImageView imageView2=(ImageView) photoView.findViewById(R.id.attachment_layout_photo2);
						Setting.imageLoader.displayImage(sharePhotos.get(0).encodepath, imageView1, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(1).encodepath, imageView2, Setting.displayImageOptionsWithoutDefault);
						//设置宽高
						imageView1.getLayoutParams().height=imgFrameWidth;
						imageView1.getLayoutParams().width=imgFrameWidth;
						// RelativeLayout.LayoutParams is used for the first image and
						// LinearLayout.LayoutParams for the second. Each must match that image's
						// parent in the layout resource; params of the wrong parent type make
						// layout fail with a ClassCastException.
						RelativeLayout.LayoutParams rLayoutParams=new RelativeLayout.LayoutParams(imgFrameWidth,imgFrameWidth);
						imageView1.setLayoutParams(rLayoutParams);
						imageView2.getLayoutParams().height=imgSmallFrameWidth;
						imageView2.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgSmallFrameWidth);
						// setMargins takes pixels, so these 4-pixel gaps do not scale with screen
						// density.
						layoutParams.setMargins(4, 4, 0, 0);
						imageView2.setLayoutParams(layoutParams);
						
						photoOutLineLinearLayout.addView(photoView);
						imageView1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
							}
						});
						imageView2.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
							}
						});
					}else if(photoNums==3){
						View photoView=LayoutInflater.from(getActivity()).inflate(R.layout.layout_attachment_photo3, null);
						ImageView imageView1=(ImageView) photoView.findViewById(R.id.attachment_layout_photo1);
						ImageView imageView2=(ImageView) photoView.findViewById(R.id.attachment_layout_photo2);
						ImageView imageView3=(ImageView) photoView.findViewById(R.id.attachment_layout_photo3);
						Setting.imageLoader.displayImage(sharePhotos.get(0).encodepath, imageView1, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(1).encodepath, imageView2, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(2).encodepath, imageView3, Setting.displayImageOptionsWithoutDefault);
						
						//设置宽高
						imageView1.getLayoutParams().height=imgFrameWidth;
						imageView1.getLayoutParams().width=imgMidFrameWidth;
						// The first image is mid width wide and frame width tall. The other two
						// are small width wide and half width tall, stacked with a 4-pixel gap
						// above the third.
						RelativeLayout.LayoutParams rLayoutParams=new RelativeLayout.LayoutParams(imgMidFrameWidth,imgFrameWidth);
						imageView1.setLayoutParams(rLayoutParams);
						imageView2.getLayoutParams().height=imgHalfWidth;
						imageView2.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgHalfWidth);
						layoutParams.setMargins(4, 0, 0, 0);
						imageView2.setLayoutParams(layoutParams);
						imageView3.getLayoutParams().height=imgHalfWidth;
						imageView3.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams1=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgHalfWidth);
						layoutParams1.setMargins(4, 4, 0, 0);
						imageView3.setLayoutParams(layoutParams1);
						
						photoOutLineLinearLayout.addView(photoView);
						imageView1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
							}
						});
						imageView2.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
							}
						});
						imageView3.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
							}
						});
					}else if(photoNums==4){
						View photoView=LayoutInflater.from(getActivity()).inflate(R.layout.layout_attachment_photo4, null);
						ImageView imageView1=(ImageView) photoView.findViewById(R.id.attachment_layout_photo1);
						ImageView imageView2=(ImageView) photoView.findViewById(R.id.attachment_layout_photo2);
						ImageView imageView3=(ImageView) photoView.findViewById(R.id.attachment_layout_photo3);
						ImageView imageView4=(ImageView) photoView.findViewById(R.id.attachment_layout_photo4);
						Setting.imageLoader.displayImage(sharePhotos.get(0).encodepath, imageView1, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(1).encodepath, imageView2, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(2).encodepath, imageView3, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(3).encodepath, imageView4, Setting.displayImageOptionsWithoutDefault);
						
						//设置宽高
						imageView1.getLayoutParams().height=imgFrameWidth;
						imageView1.getLayoutParams().width=imgFrameWidth;
						// A frame-width square comes first, then three small squares. Only the
						// first small square has no top margin.
						LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(imgFrameWidth,imgFrameWidth);
						imageView1.setLayoutParams(layoutParams);
						imageView2.getLayoutParams().height=imgSmallFrameWidth;
						imageView2.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams1=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgSmallFrameWidth);
						layoutParams1.setMargins(4, 0, 0, 0);
						imageView2.setLayoutParams(layoutParams1);
						imageView3.getLayoutParams().height=imgSmallFrameWidth;
						imageView3.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams2=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgSmallFrameWidth);
						layoutParams2.setMargins(4, 4, 0, 0);
						imageView3.setLayoutParams(layoutParams2);
						imageView4.getLayoutParams().height=imgSmallFrameWidth;
						imageView4.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams3=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgSmallFrameWidth);
						layoutParams3.setMargins(4, 4, 0, 0);
						imageView4.setLayoutParams(layoutParams3);
						
						photoOutLineLinearLayout.addView(photoView);
						imageView1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
							}
						});
						imageView2.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
							}
						});
						imageView3.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
							}
						});
						imageView4.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
							}
						});
					}else if(photoNums==5){
						View photoView=LayoutInflater.from(getActivity()).inflate(R.layout.layout_attachment_photo5, null);
						ImageView imageView1=(ImageView) photoView.findViewById(R.id.attachment_layout_photo1);
						ImageView imageView2=(ImageView) photoView.findViewById(R.id.attachment_layout_photo2);
						ImageView imageView3=(ImageView) photoView.findViewById(R.id.attachment_layout_photo3);
						ImageView imageView4=(ImageView) photoView.findViewById(R.id.attachment_layout_photo4);
						ImageView imageView5=(ImageView) photoView.findViewById(R.id.attachment_layout_photo5);
						Setting.imageLoader.displayImage(sharePhotos.get(0).encodepath, imageView1, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(1).encodepath, imageView2, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(2).encodepath, imageView3, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(3).encodepath, imageView4, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(4).encodepath, imageView5, Setting.displayImageOptionsWithoutDefault);
						
						//设置宽高
						imageView1.getLayoutParams().height=imgMidFrameWidth;
						imageView1.getLayoutParams().width=imgMidFrameWidth;
						// The first image is a mid-size square. The second, beside it, is small
						// width wide and mid width tall. Three small squares follow, and the first
						// of them has no left margin because it starts a line.
						LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(imgMidFrameWidth,imgMidFrameWidth);
						imageView1.setLayoutParams(layoutParams);
						imageView2.getLayoutParams().height=imgMidFrameWidth;
						imageView2.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams1=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgMidFrameWidth);
						layoutParams1.setMargins(4, 0, 0, 0);
						imageView2.setLayoutParams(layoutParams1);
						imageView3.getLayoutParams().height=imgSmallFrameWidth;
						imageView3.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams2=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgSmallFrameWidth);
						layoutParams2.setMargins(0, 4, 0, 0);
						imageView3.setLayoutParams(layoutParams2);
						imageView4.getLayoutParams().height=imgSmallFrameWidth;
						imageView4.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams3=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgSmallFrameWidth);
						layoutParams3.setMargins(4, 4, 0, 0);
						imageView4.setLayoutParams(layoutParams3);
						imageView5.getLayoutParams().height=imgSmallFrameWidth;
						imageView5.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams4=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgSmallFrameWidth);
						layoutParams4.setMargins(4, 4, 0, 0);
						imageView5.setLayoutParams(layoutParams4);
						
						photoOutLineLinearLayout.addView(photoView);
						imageView1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
							}
						});
						imageView2.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
							}
						});
						imageView3.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
							}
						});
						imageView4.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
							}
						});
						imageView5.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
							}
						});
					}else if(photoNums==6){
						View photoView=LayoutInflater.from(getActivity()).inflate(R.layout.layout_attachment_photo6, null);
						ImageView imageView1=(ImageView) photoView.findViewById(R.id.attachment_layout_photo1);
						ImageView imageView2=(ImageView) photoView.findViewById(R.id.attachment_layout_photo2);
						ImageView imageView3=(ImageView) photoView.findViewById(R.id.attachment_layout_photo3);
						ImageView imageView4=(ImageView) photoView.findViewById(R.id.attachment_layout_photo4);
						ImageView imageView5=(ImageView) photoView.findViewById(R.id.attachment_layout_photo5);
						ImageView imageView6=(ImageView) photoView.findViewById(R.id.attachment_layout_photo6);
						Setting.imageLoader.displayImage(sharePhotos.get(0).encodepath, imageView1, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(1).encodepath, imageView2, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(2).encodepath, imageView3, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(3).encodepath, imageView4, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(4).encodepath, imageView5, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(5).encodepath, imageView6, Setting.displayImageOptionsWithoutDefault);
						
						//设置宽高
						imageView1.getLayoutParams().height=imgMidFrameWidth;
						imageView1.getLayoutParams().width=imgMidFrameWidth;
						// A mid-size square comes first, then five small squares. The fourth has
						// no left margin because it starts a line.
						LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(imgMidFrameWidth,imgMidFrameWidth);
						imageView1.setLayoutParams(layoutParams);
						imageView2.getLayoutParams().height=imgSmallFrameWidth;
						imageView2.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams1=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgSmallFrameWidth);
						layoutParams1.setMargins(4, 0, 0, 0);
						imageView2.setLayoutParams(layoutParams1);
						imageView3.getLayoutParams().height=imgSmallFrameWidth;
						imageView3.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams2=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgSmallFrameWidth);
						layoutParams2.setMargins(4, 4, 0, 0);
						imageView3.setLayoutParams(layoutParams2);
						imageView4.getLayoutParams().height=imgSmallFrameWidth;
						imageView4.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams3=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgSmallFrameWidth);
						layoutParams3.setMargins(0, 4, 0, 0);
						imageView4.setLayoutParams(layoutParams3);
						imageView5.getLayoutParams().height=imgSmallFrameWidth;
						imageView5.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams4=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgSmallFrameWidth);
						layoutParams4.setMargins(4, 4, 0, 0);
						imageView5.setLayoutParams(layoutParams4);
						imageView6.getLayoutParams().height=imgSmallFrameWidth;
						imageView6.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams5=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgSmallFrameWidth);
						layoutParams5.setMargins(4, 4, 0, 0);
						imageView6.setLayoutParams(layoutParams5);
						
						photoOutLineLinearLayout.addView(photoView);
						imageView1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
							}
						});
						imageView2.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
							}
						});
						imageView3.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
							}
						});
						imageView4.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
							}
						});
						imageView5.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
							}
						});
						imageView6.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
							}
						});
					}else if(photoNums==7){
						View photoView=LayoutInflater.from(getActivity()).inflate(R.layout.layout_attachment_photo7, null);
						ImageView imageView1=(ImageView) photoView.findViewById(R.id.attachment_layout_photo1);
						ImageView imageView2=(ImageView) photoView.findViewById(R.id.attachment_layout_photo2);
						ImageView imageView3=(ImageView) photoView.findViewById(R.id.attachment_layout_photo3);
						ImageView imageView4=(ImageView) photoView.findViewById(R.id.attachment_layout_photo4);
						ImageView imageView5=(ImageView) photoView.findViewById(R.id.attachment_layout_photo5);
						ImageView imageView6=(ImageView) photoView.findViewById(R.id.attachment_layout_photo6);
						ImageView imageView7=(ImageView) photoView.findViewById(R.id.attachment_layout_photo7);
						Setting.imageLoader.displayImage(sharePhotos.get(0).encodepath, imageView1, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(1).encodepath, imageView2, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(2).encodepath, imageView3, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(3).encodepath, imageView4, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(4).encodepath, imageView5, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(5).encodepath, imageView6, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(6).encodepath, imageView7, Setting.displayImageOptionsWithoutDefault);
						
						//设置宽高
						imageView1.getLayoutParams().height=imgSmallFrameWidth;
						imageView1.getLayoutParams().width=imgSmallFrameWidth;
						// Six small squares form two rows of three, with left and top margins
						// following the same pattern as the nine-cell layout. The seventh image
						// spans frame width below them.
						LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgSmallFrameWidth);
						imageView1.setLayoutParams(layoutParams);
						imageView2.getLayoutParams().height=imgSmallFrameWidth;
						imageView2.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams1=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgSmallFrameWidth);
						layoutParams1.setMargins(4, 0, 0, 0);
						imageView2.setLayoutParams(layoutParams1);
						imageView3.getLayoutParams().height=imgSmallFrameWidth;
						imageView3.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams2=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgSmallFrameWidth);
						layoutParams2.setMargins(4, 0, 0, 0);
						imageView3.setLayoutParams(layoutParams2);
						imageView4.getLayoutParams().height=imgSmallFrameWidth;
						imageView4.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams3=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgSmallFrameWidth);
						layoutParams3.setMargins(0, 4, 0, 0);
						imageView4.setLayoutParams(layoutParams3);
						imageView5.getLayoutParams().height=imgSmallFrameWidth;
						imageView5.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams4=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgSmallFrameWidth);
						layoutParams4.setMargins(4, 4, 0, 0);
						imageView5.setLayoutParams(layoutParams4);
						imageView6.getLayoutParams().height=imgSmallFrameWidth;
						imageView6.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams5=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgSmallFrameWidth);
						layoutParams5.setMargins(4, 4, 0, 0);
						imageView6.setLayoutParams(layoutParams5);
						imageView7.getLayoutParams().height=imgSmallFrameWidth;
						imageView7.getLayoutParams().width=imgFrameWidth;
						LinearLayout.LayoutParams layoutParams6=new LinearLayout.LayoutParams(imgFrameWidth,imgSmallFrameWidth);
						layoutParams6.setMargins(0, 4, 0, 0);
						imageView7.setLayoutParams(layoutParams6);
						
						photoOutLineLinearLayout.addView(photoView);
						imageView1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
							}
						});
						imageView2.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
							}
						});
						imageView3.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
							}
						});
						imageView4.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
							}
						});
						imageView5.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
							}
						});
						imageView6.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
							}
						});
						imageView7.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
							}
						});
					}else if(photoNums==8){
						View photoView=LayoutInflater.from(getActivity()).inflate(R.layout.layout_attachment_photo8, null);
						ImageView imageView1=(ImageView) photoView.findViewById(R.id.attachment_layout_photo1);
						ImageView imageView2=(ImageView) photoView.findViewById(R.id.attachment_layout_photo2);
						ImageView imageView3=(ImageView) photoView.findViewById(R.id.attachment_layout_photo3);
						ImageView imageView4=(ImageView) photoView.findViewById(R.id.attachment_layout_photo4);
						ImageView imageView5=(ImageView) photoView.findViewById(R.id.attachment_layout_photo5);
						ImageView imageView6=(ImageView) photoView.findViewById(R.id.attachment_layout_photo6);
						ImageView imageView7=(ImageView) photoView.findViewById(R.id.attachment_layout_photo7);
						ImageView imageView8=(ImageView) photoView.findViewById(R.id.attachment_layout_photo8);
						Setting.imageLoader.displayImage(sharePhotos.get(0).encodepath, imageView1, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(1).encodepath, imageView2, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(2).encodepath, imageView3, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(3).encodepath, imageView4, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(4).encodepath, imageView5, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(5).encodepath, imageView6, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(6).encodepath, imageView7, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(7).encodepath, imageView8, Setting.displayImageOptionsWithoutDefault);
						
						//设置宽高
						imageView1.getLayoutParams().height=imgSmallFrameWidth;
						imageView1.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgSmallFrameWidth);
						imageView1.setLayoutParams(layoutParams);
						imageView2.getLayoutParams().height=imgSmallFrameWidth;
						imageView2.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams1=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgSmallFrameWidth);
						layoutParams1.setMargins(4, 0, 0, 0);
						imageView2.setLayoutParams(layoutParams1);
						imageView3.getLayoutParams().height=imgSmallFrameWidth;
						imageView3.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams2=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgSmallFrameWidth);
						layoutParams2.setMargins(4, 0, 0, 0);
						imageView3.setLayoutParams(layoutParams2);
						imageView4.getLayoutParams().height=imgSmallFrameWidth;
						imageView4.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams3=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgSmallFrameWidth);
						layoutParams3.setMargins(0, 4, 0, 0);
						imageView4.setLayoutParams(layoutParams3);
						imageView5.getLayoutParams().height=imgSmallFrameWidth;
						imageView5.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams4=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgSmallFrameWidth);
						layoutParams4.setMargins(4, 4, 0, 0);
						imageView5.setLayoutParams(layoutParams4);
						imageView6.getLayoutParams().height=imgSmallFrameWidth;
						imageView6.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams5=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgSmallFrameWidth);
						layoutParams5.setMargins(4, 4, 0, 0);
						imageView6.setLayoutParams(layoutParams5);
						imageView7.getLayoutParams().height=imgSmallFrameWidth;
						imageView7.getLayoutParams().width=imgHalfWidth;
						// The last two images share one line, each half width wide. Only the
						// second of them has a left margin.
						LinearLayout.LayoutParams layoutParams6=new LinearLayout.LayoutParams(imgHalfWidth,imgSmallFrameWidth);
						layoutParams6.setMargins(0, 4, 0, 0);
						imageView7.setLayoutParams(layoutParams6);
						imageView8.getLayoutParams().height=imgSmallFrameWidth;
						imageView8.getLayoutParams().width=imgHalfWidth;
						LinearLayout.LayoutParams layoutParams7=new LinearLayout.LayoutParams(imgHalfWidth,imgSmallFrameWidth);
						layoutParams7.setMargins(4, 4, 0, 0);
						imageView8.setLayoutParams(layoutParams7);
						
						photoOutLineLinearLayout.addView(photoView);
						imageView1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
							}
						});
						imageView2.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
							}
						});
						imageView3.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
							}
						});
						imageView4.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
							}
						});
						imageView5.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
							}
						});
						imageView6.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
							}
						});
						imageView7.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
							}
						});
						imageView8.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
							}
						});
					}else if(photoNums>=9){
						// Nine or more photos use the nine-cell layout, so only the first nine are
						// shown. Cells 1, 4 and 7 start a line and get no left margin. Cells 1 to
						// 3 form the top line and get no top margin. Every other cell gets 4
						// pixels on both sides, so the grid has even gaps and no outer border.
						View photoView=LayoutInflater.from(getActivity()).inflate(R.layout.layout_attachment_photo9, null);
						ImageView imageView1=(ImageView) photoView.findViewById(R.id.attachment_layout_photo1);
						ImageView imageView2=(ImageView) photoView.findViewById(R.id.attachment_layout_photo2);
						ImageView imageView3=(ImageView) photoView.findViewById(R.id.attachment_layout_photo3);
						ImageView imageView4=(ImageView) photoView.findViewById(R.id.attachment_layout_photo4);
						ImageView imageView5=(ImageView) photoView.findViewById(R.id.attachment_layout_photo5);
						ImageView imageView6=(ImageView) photoView.findViewById(R.id.attachment_layout_photo6);
						ImageView imageView7=(ImageView) photoView.findViewById(R.id.attachment_layout_photo7);
						ImageView imageView8=(ImageView) photoView.findViewById(R.id.attachment_layout_photo8);
						ImageView imageView9=(ImageView) photoView.findViewById(R.id.attachment_layout_photo9);
						Setting.imageLoader.displayImage(sharePhotos.get(0).encodepath, imageView1, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(1).encodepath, imageView2, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(2).encodepath, imageView3, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(3).encodepath, imageView4, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(4).encodepath, imageView5, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(5).encodepath, imageView6, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(6).encodepath, imageView7, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(7).encodepath, imageView8, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(sharePhotos.get(8).encodepath, imageView9, Setting.displayImageOptionsWithoutDefault);

						//设置宽高
						imageView1.getLayoutParams().height=imgSmallFrameWidth;
						imageView1.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgSmallFrameWidth);
						imageView1.setLayoutParams(layoutParams);
						imageView2.getLayoutParams().height=imgSmallFrameWidth;
						imageView2.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams1=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgSmallFrameWidth);
						layoutParams1.setMargins(4, 0, 0, 0);
						imageView2.setLayoutParams(layoutParams1);
						imageView3.getLayoutParams().height=imgSmallFrameWidth;
						imageView3.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams2=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgSmallFrameWidth);
						layoutParams2.setMargins(4, 0, 0, 0);
						imageView3.setLayoutParams(layoutParams2);
						imageView4.getLayoutParams().height=imgSmallFrameWidth;
						imageView4.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams3=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgSmallFrameWidth);
						layoutParams3.setMargins(0, 4, 0, 0);
						imageView4.setLayoutParams(layoutParams3);
						imageView5.getLayoutParams().height=imgSmallFrameWidth;
						imageView5.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams4=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgSmallFrameWidth);
						layoutParams4.setMargins(4, 4, 0, 0);
						imageView5.setLayoutParams(layoutParams4);
						imageView6.getLayoutParams().height=imgSmallFrameWidth;
						imageView6.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams5=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgSmallFrameWidth);
						layoutParams5.setMargins(4, 4, 0, 0);
						imageView6.setLayoutParams(layoutParams5);
						imageView7.getLayoutParams().height=imgSmallFrameWidth;
						imageView7.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams6=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgSmallFrameWidth);
						layoutParams6.setMargins(0, 4, 0, 0);
						imageView7.setLayoutParams(layoutParams6);
						imageView8.getLayoutParams().height=imgSmallFrameWidth;
						imageView8.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams7=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgSmallFrameWidth);
						layoutParams7.setMargins(4, 4, 0, 0);
						imageView8.setLayoutParams(layoutParams7);
						imageView9.getLayoutParams().height=imgSmallFrameWidth;
						imageView9.getLayoutParams().width=imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams8=new LinearLayout.LayoutParams(imgSmallFrameWidth,imgSmallFrameWidth);
						layoutParams8.setMargins(4, 4, 0, 0);
						imageView9.setLayoutParams(layoutParams8);

						photoOutLineLinearLayout.addView(photoView);
						imageView1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
							}
						});
						imageView2.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
							}
						});
						imageView3.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
							}
						});
						imageView4.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
							}
						});
						imageView5.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
							}
						});
						imageView6.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
							}
						});
						imageView7.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
							}
						});
						imageView8.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
							}
						});
						imageView9.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
							}
						});
					}
				}
				
				//Likes
				List<Map<String,String>> shareLikes=(List<Map<String,String>>)shareList.get(groupPosition).get("likes");
				// Names are joined with a comma and no space, then the label is prefixed. For
				// example, users a, b and c give "a,b,c" before the prefix. A null username throws
				// on toString.
				String likesString="";
				for(Map<String,String> map:shareLikes){
					// A comma goes before every name but the first, so the string never starts or
					// ends with one.
					if(!likesString.equals("")){
						likesString=likesString+",";
					}
					likesString+=map.get("username").toString();
				}
				if(!likesString.equals("")){
					likesString="赞："+likesString;
					likesTextView.setText(likesString);
					likesTextView.setVisibility(View.VISIBLE);
					likesTextView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent=new Intent(getActivity(),PlaceShareLikesActivity.class);
							// The share's id is passed as the extra "shareid". It is read at click
							// time from the list's entry at groupPosition.
							intent.putExtra("shareid", shareList.get(groupPosition).get("id").toString());
							startActivity(intent);
						}
					});
				}else{
					likesTextView.setVisibility(View.GONE);
				}
				//comments
				final List<Map<String,String>> shareComments=(List<Map<String,String>>)shareList.get(groupPosition).get("comments");
				// The comments list must not be null; an empty list hides the comment list view.
				if(!shareComments.isEmpty()){
					commentListView.setAdapter(new CommentAdapter(shareComments,groupPosition));
					// This runs after setAdapter, so it works on this row's comments and not on
					// the adapter a recycled row held before.
					Functions.setListViewHeightBasedOnChildren(commentListView);
					commentListView.setVisibility(View.VISIBLE);
				}else{
					commentListView.setVisibility(View.GONE);
				}
				
				// The outline around likes and comments is hidden only when both lists are empty.
				// One non-empty list keeps it shown.
				if(shareLikes.isEmpty() && shareComments.isEmpty()){
					commentLinearLayout.setVisibility(View.GONE);
				}else{
					commentLinearLayout.setVisibility(View.VISIBLE);
				}
				
				return convertView;
			}
		}
	}
}
