/*
 * Reads res/action pairs from an asset file and renders a text message with a play icon beside it.
 * getTiaoXiInfo keeps, in file order, each line that splits on commas into exactly two non-empty
 * parts. It returns null if the asset cannot be opened or read. formatTiaoxiContent adds one
 * padding space covered by an icon of side height: at the start when direction is 1, at the end
 * otherwise. The constructor ignores its argument.
 */
package cn.dratalia.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import cn.dratalia.bigxu.R;
import cn.dratalia.data.TiaoXi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ChatTiaoXi {
	
	public ChatTiaoXi(int size){
	}
	
	  public static List<TiaoXi> getTiaoXiInfo(Context context, String filename)
	  {
	    try
	    {
	      List<TiaoXi> TiaoXilist = new ArrayList<TiaoXi>();
	      InputStream anInputStream = context.getResources().getAssets().open(filename);
	      BufferedReader aBufferedReader = new BufferedReader(new InputStreamReader(anInputStream, "UTF-8"));
	      String temp;
	      try {
	      while ((temp = aBufferedReader.readLine()) != null){
	    	  if(!temp.equals("")){
	    		  // A line such as "a,b,c" splits into three parts and is dropped. So is "a,",
	    		  // because split drops the trailing empty part and leaves only one.
	    		  String[] emotion = temp.split(",");
	    		  if(emotion.length == 2){
	    			  if(!emotion[0].equals("") && !emotion[1].equals("")){
	    				  TiaoXi tiaoxi = new TiaoXi();
	    				  tiaoxi.res = emotion[0];
	    				  tiaoxi.action = emotion[1];
	    				  TiaoXilist.add(tiaoxi);
	    			  }	    			  
	    		  }
	    	  }  
	      }
	      } finally {
	        // The reader is closed even if readLine throws. That IOException then reaches the
	        // outer catch, and the method returns null.
	        aBufferedReader.close();
	      }
	      return TiaoXilist;
	    }
	    catch (IOException e)
	    {
	      e.printStackTrace();
	    }
	    return null;
	  }
	 
    
    public static SpannableString formatTiaoxiContent(String content, Context context, int direction ,int height){
		SpannableString ss = null;
		if(direction == 1){
			ss = new SpannableString(" "+content);
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.play_left);
			bitmap = Bitmap.createScaledBitmap(bitmap, height, height, true);
		    ImageSpan span = new ImageSpan(context, bitmap);
		    ss.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		else{
			ss = new SpannableString(content+" ");
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.play_right);
			bitmap = Bitmap.createScaledBitmap(bitmap, height, height, true);
		    ImageSpan span = new ImageSpan(context, bitmap);
		    // For content "hi" the string becomes "hi ", and the icon covers index 2 to 3, the
		    // added space.
		    ss.setSpan(span, content.length(), content.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		 
		return ss;
	}
}
