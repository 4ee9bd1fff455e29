/*
 * Reads the newest messages from the SMS inbox through the platform content provider and extracts
 * a six-character code from a recent one. getSMSCaptcha queries newest first and checks at most
 * three rows. It returns the first code it finds, or an empty string when nothing matches or the
 * query throws SQLiteException.
 */
package cn.dratalia.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

public class MobileSMS {
	public MobileSMS(){		
	}
	
	public String getSMSCaptcha(Context context)
	{
		String sms = "";
        try { 
            ContentResolver cr = context.getContentResolver(); 
         			
            String[] projection = new String[] { "_id", "address", "person","body", "date", "type" }; 
            Uri uri = Uri.parse( "content://sms/inbox" ); 
            Cursor cu = cr.query(uri, projection, null, null, "date desc"); 
            
            if(cu != null && cu.getCount() > 0)
            {
            	// At most the three newest messages are checked. With fewer rows, nums drops to
            	// the row count, so moveToNext never moves past the last row.
            	int nums = 3;
            	if(cu.getCount() < 3)
            	{
            		nums = cu.getCount();
            	}
            	for (int i=0; i<nums; i++){
            		cu.moveToNext();
            		long msgDate = cu.getLong(cu.getColumnIndex("date")); 
            		// only messages received within the last 3 minutes (date is in milliseconds)
                	if((System.currentTimeMillis() - msgDate) <= 3*60*1000 )
                	{
                    	String message = cu.getString(cu.getColumnIndex("body")); 
                    	if(!message.equals(""))
                    	{
                    		// The code is the six characters right after the four-character marker
                    		// 验证码为.
                    		int index = message.indexOf("验证码为");
                    		// The message needs index+10 characters so the substring stays in
                    		// range. For example, a marker at 5 needs length 15 or more, and the
                    		// code is taken from characters 9 to 14.
                    		if(index >= 0 && message.length() >= index + 10)
                    		{
                    			sms = message.substring(index + 4, index + 10);
                    			break;
                    		}
                    	}                
                    }
            	}                                  	
            }
            if(cu != null)
            {
                cu.close();            	
            }
        } catch (SQLiteException ex) { 
            ex.printStackTrace();
        }

        return sms;		
	}
}
