/*
 * Sizes local images and wraps them for display in chat text. getPhotoHeight returns the height an
 * image takes when its width is capped at max_width with the aspect ratio kept, or 0 if the file
 * cannot be decoded. getPhotoSpannableString returns a one-space string carrying the scaled image,
 * or a square placeholder, as an ImageSpan.
 */
package cn.dratalia.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import cn.dratalia.bigxu.R;

import java.io.File;

public class ChatPhoto {
	public static int getPhotoHeight(String filepath, int max_width){
		int max_height = 0;
		Bitmap bitmap = BitmapFactory.decodeFile(filepath);
		if(bitmap == null){
			return max_height;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Images narrower than the cap keep their own width. For example, an 800×600 image with a
		// cap of 400 gives height 600*400/800 = 300; integer division truncates any fraction.
		max_width = max_width <= width ? max_width : width;
		max_height = height * max_width / width;
		return max_height;
	}
	
	public static SpannableString getPhotoSpannableString(String filepath, Context context, int max_width) {
		SpannableString ss = new SpannableString(" ");
		// A width of zero or less falls back to 100 pixels.
		if(max_width <= 0){
			max_width = 100;
		}
		try{
			File imagefile = new File(filepath);
			// A missing, empty or unreadable file gets a placeholder of max_width by max_width. An
			// existing file that fails to decode also gets the placeholder below.
			if(imagefile.exists() && imagefile.length() > 0 && imagefile.canRead()){
				Bitmap bitmap = BitmapFactory.decodeFile(filepath);
				if(bitmap == null){
					bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.imagenotfound);
					bitmap = Bitmap.createScaledBitmap(bitmap, max_width, max_width, true);
				}
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				
				max_width = max_width <= width ? max_width : width;
				// Guards the division below against a zero width.
				if(width > 0){
					int max_height = height * max_width / width;
					bitmap = Bitmap.createScaledBitmap(bitmap, max_width, max_height, true);
					ImageSpan span = new ImageSpan(context, bitmap);
					ss.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			else{
				Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.imagenotfound);
				bitmap = Bitmap.createScaledBitmap(bitmap, max_width, max_width, true);
				ImageSpan span = new ImageSpan(context, bitmap);
				ss.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		catch(Exception e){
			// On any exception, the single space is returned without a span.
			e.printStackTrace();
		}

	    return ss;
	}
}
