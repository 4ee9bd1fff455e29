/*
 * Builds the text for a voice message: the duration followed by two apostrophes, with one padding
 * space covered by a square icon whose side is height. When iscreator is 2 the space and icon go
 * at the end; for any other value they go at the start.
 */
package cn.dratalia.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import cn.dratalia.bigxu.R;

public class ChatAudio {

	public static SpannableString formatAudioContent(int iscreator, Context context, int playstatus, 
			int status, int audiotimes, int height){   //播放状态 iscreator：1:录制 2:播放   playstatus : 1:playing 2: stop status : 1:play -1:error
		SpannableString ss = null;
		if(iscreator == 2){
			String content = audiotimes + "\'\' ";
			ss = new SpannableString(content);
			int resId = R.drawable.play_right;
			// Icons are chosen in this order: status -1 gives the error icon. Any other status
			// except 1 gives the "new" icon. Only status 1 with playstatus 1 gives the red icon.
			// Status 1 with any other playstatus keeps the plain icon.
			if(status == -1){
				resId = R.drawable.play_error;
			}
			else if(status != 1){
				resId = R.drawable.play_right_new;                    
			}
			else if(playstatus == 1){
				resId = R.drawable.play_right_red;
			}
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
			bitmap = Bitmap.createScaledBitmap(bitmap, height, height, true);
		    ImageSpan span = new ImageSpan(context, bitmap);
		    // The span covers the trailing space. For example, audiotimes 5 gives "5'' " of length
		    // 4, so the icon spans index 3 to 4.
		    int start = content.length() - 1;
		    ss.setSpan(span, start, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		else{
			String content = " " + audiotimes + "\'\'";
			ss = new SpannableString(content);
			int resId = R.drawable.play_left;
			if(status == -1){
				resId = R.drawable.play_error;
			}
			else if(status != 1){
				resId = R.drawable.play_left_new;                    
			}
			else if(playstatus == 1){
				resId = R.drawable.play_left_red;
			}
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
			bitmap = Bitmap.createScaledBitmap(bitmap, height, height, true);
		    ImageSpan span = new ImageSpan(context, bitmap);
		    ss.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}
}
