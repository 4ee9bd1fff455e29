/*
 * Loads emoticon definitions from an asset file and uses them to draw and edit chat text.
 * getEmojiFile turns each "drawable name,[key]" line into an Emotion with a resolved drawable id.
 * formatWithEmotion and deleteContent then match bracketed tokens against that list by exact key.
 * The first draws icons over the tokens; the second removes a whole token in one step.
 */
package cn.dratalia.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import cn.dratalia.data.Emotion;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatEmotion {
	  public static List<Emotion> getEmojiFile(Context context,
			  String filename) {
	    InputStream anInputStream = null;
	    BufferedReader aBufferedReader = null;
	    try {
	      List<Emotion> filenameList= new ArrayList<Emotion>();
	      // each line: drawable name,[key]
	      anInputStream = context.getResources().getAssets().open(filename);
	      aBufferedReader = new BufferedReader(new InputStreamReader(anInputStream, "UTF-8"));	      
	      String temp;
	      while ((temp = aBufferedReader.readLine()) != null){
	    	  if(!temp.equals("")){
	    		  String[] emotion = temp.split(",");
	    		  // A line is skipped if it does not split into exactly two non-empty parts, or if
	    		  // its drawable name does not resolve, because getIdentifier then gives 0. On
	    		  // IOException the method returns null, not a partial list.
	    		  if(emotion.length == 2){
	    			  if(!emotion[0].equals("") && !emotion[1].equals("")){
	    				  Emotion chatemotion = new Emotion();
	    				  chatemotion.r = context.getResources().getIdentifier(emotion[0], "drawable", context.getPackageName());
	    				  chatemotion.key = emotion[1];
	    				  // content is the key with every square bracket removed, so "[smile]"
	    				  // becomes "smile".
	    				  chatemotion.content = emotion[1].replace("[", "").replace("]", "");
	    				  if(chatemotion.r > 0 && !chatemotion.key.equals("")){
	    					  filenameList.add(chatemotion);
	    				  }
	    			  }
	    			  
	    		  }
	    	  }  
	      }
	      return filenameList;
	    }
	    catch (IOException e) {
	      e.printStackTrace();
	    }
	    finally {
	      // This runs on success and on failure. Either object may still be null if open failed,
	      // and closeQuietly skips null.
	      closeQuietly(aBufferedReader);
	      closeQuietly(anInputStream);
	    }
	    return null;
	  }

	  private static void closeQuietly(java.io.Closeable closeable) {
	    if (closeable != null) {
	      try {
	        closeable.close();
	      } catch (IOException e) {
	        e.printStackTrace();
	      }
	    }
	  }
	  
	 
	  /**
	   * Acts like a backspace at position. It removes the character before position, but when that
	   * character is ']' and the text back to the nearest '[' is a known key, it removes the whole
	   * key. Empty content, or a position outside 1 to length, returns the input unchanged.
	   */
	  public static String deleteContent(String content, int position, List<Emotion> aEmotions) {
		  String resultcontent = content;
		  if (!content.equals("") && position > 0 && position <= content.length()) {
			  boolean isreplace = false;
			  if (content.substring(position - 1, position).equals("]")) {
				  String temp = "";
				  // Scans back to the nearest '['. For example, with "hi[ok]x" and position 6,
				  // temp becomes "[ok]". If that is a key, the result is "hi" + "x". If no '[' is
				  // found, temp holds the whole prefix.
				  for (int i = position; i > 0; i--) {
					  temp = content.substring(i -1, i) + temp;
					  if (content.substring(i - 1, i).equals("[")) {
						 break;
					  }
				  }
				  if (!temp.equals("")) {
					  for (Emotion aEmotion : aEmotions) {
						  if (aEmotion.key.equals(temp)) {
							  isreplace = true;
							  resultcontent = "";
							  if (position - temp.length() > 0) {
								  resultcontent += content.substring(0, position- temp.length());
							  }
							  if (content.length() > position) {
								  resultcontent += content.substring(position, content.length());
							  }
							  break;
						 }
					 }
				 }
			  }
			  // When no key matched, only the single character at position-1 is removed.
			  if (!isreplace) {
				  resultcontent = content.substring(0, position - 1);
				  if (content.length() > position) {
					  resultcontent += content.substring(position);
				  }
			  }
		  }
		  return resultcontent;
	 }
	  
	 /**
	  * Each bracketed token is compared with every key. On a match, an icon scaled to height by
	  * height is laid over the token's characters, and the text itself is unchanged. Tokens that
	  * match no key stay as plain text.
	  */
	 public static SpannableString formatWithEmotion(String sourcecontent, List<Emotion> aChatEmotionList,Context context, int height){
		 SpannableString ss = new SpannableString(sourcecontent);
	     // Inner characters exclude ']', so "[a][b]" yields two separate tokens, not one.
	     String patterntext ="\\[[^\\]]+\\]";      //正则表达式
	     Pattern pattern = Pattern.compile(patterntext, Pattern.CASE_INSENSITIVE); 
	     Matcher matcher = pattern.matcher(sourcecontent);
	     int chatEmotionListNums = aChatEmotionList.size();
	     if(chatEmotionListNums <= 0){       //如果集合里的元素为0 那么直接返回原字符串 
	    	 return ss;
	     }
	     while(matcher.find()){ 
	    	for(int i = 0; i < chatEmotionListNums; i++){      //根据集合里的名称获取资源ID 
	    		if(matcher.group().equals(aChatEmotionList.get(i).key)){
	    			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), aChatEmotionList.get(i).r);
	    			bitmap = Bitmap.createScaledBitmap(bitmap, height, height, true);
	    		    ImageSpan span = new ImageSpan(context, bitmap);
	    		    ss.setSpan(span,matcher.start(), matcher.end(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
	    		}
	    	} 
	     } 
	     return ss;
	 } 
}
