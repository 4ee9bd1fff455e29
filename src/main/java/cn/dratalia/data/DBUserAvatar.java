/*
 * Reads and writes rows of the bx_user_avatar table through an Android SQLiteDatabase handed in at
 * construction, mapping each row to and from a UserAvatar by column name. Inserts run inside
 * transactions and are skipped when the database is missing, closed or read-only. Lookups return a
 * default-filled UserAvatar instead of null when nothing matches. getAvatar and getLocationThumb
 * build on getInfoArrByPrimid, also consulting DBUserAccount and DBUserInfo, to resolve an image
 * path, and fall back to fixed drawable URIs when none is stored.
 */
package cn.dratalia.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.dratalia.setting.Setting;

import java.util.List;

public class DBUserAvatar {
    /**
     * When null, every method that uses this field does nothing or returns its default result.
     */
    private SQLiteDatabase db = null;
    
    public DBUserAvatar(SQLiteDatabase theSQLLiteDatabase) {
        db = theSQLLiteDatabase;
    }
    
    //(1)INSERT [OR action]  INTO [database_name.]table_name [(column1, column2 , ...columnN)]  VALUES 
    public void newUserAvatar(UserAvatar userAvatar) {
        if(db != null && db.isOpen() && !db.isReadOnly()) {  
            try { 
                db.beginTransaction();
                // VALUES names no columns, so these ten arguments bind by position and their order
                // must match the table's column order.
                db.execSQL("INSERT INTO bx_user_avatar VALUES(?,?,?,?,?,?,?,?,?,?)", new Object[] { 
                        userAvatar.primid,
                        userAvatar.filename,
                        userAvatar.path,
                        userAvatar.bigpath,
                        userAvatar.largepath,
                        userAvatar.ext,
                        userAvatar.createtime,
                        userAvatar.userprimid,
                        userAvatar.size,
                        userAvatar.storein
                });
                
                // Only reached if the insert did not throw; otherwise endTransaction rolls the
                // insert back and the exception propagates to the caller.
                db.setTransactionSuccessful();  
            } finally {  
                db.endTransaction();  
            }  
        }
    }
    
    public void newUserAvatars(List<UserAvatar> userAvatars) {
        if(db != null && db.isOpen() && !db.isReadOnly()) {  
            try {
                // One transaction covers the whole list, so a failure on any row undoes every row
                // inserted before it.
                db.beginTransaction();
                for(UserAvatar userAvatar : userAvatars) {
                    db.execSQL("INSERT INTO bx_user_avatar VALUES(?,?,?,?,?,?,?,?,?,?)", new Object[] { 
                            userAvatar.primid, 
                            userAvatar.filename,
                            userAvatar.path,
                            userAvatar.bigpath,
                            userAvatar.largepath,
                            userAvatar.ext,
                            userAvatar.createtime,
                            userAvatar.userprimid,
                            userAvatar.size,
                            userAvatar.storein
                    }); 
                }
                
                db.setTransactionSuccessful();  
            } finally {  
                db.endTransaction();
            }
        } 
    }
    
    //(2)UPDATE [OR action]  [database_name.]table_name SET column1 = expression1, column2 = expression2 ... columnN = expressionN  [WHERE condition] 
    public void updateInfo(UserAvatar userAvatar) {
        // Rows are matched on primid and every other column is overwritten from the object, so
        // fields left at their defaults replace the stored values; a primid of 0 or less skips the
        // update.
        if(db != null && userAvatar.primid > 0) {  
            ContentValues cv = new ContentValues();  
            cv.put("filename", userAvatar.filename);
            cv.put("path", userAvatar.path);  
            cv.put("bigpath", userAvatar.bigpath);  
            cv.put("largepath", userAvatar.largepath);
            cv.put("ext", userAvatar.ext);
            cv.put("createtime", userAvatar.createtime);
            cv.put("userprimid", userAvatar.userprimid);
            cv.put("size", userAvatar.size);
            cv.put("storein", userAvatar.storein);
            
            db.update("bx_user_avatar", cv, "primid=?", new String[] { 
                    String.valueOf(userAvatar.primid) 
            });  
        } 
    }
    
    //(3)SELECT column1, column2... columnN FROM table_name WHERE [condition1[OR [condition2]...[OR [condition N]]];
    public UserAvatar getInfoArrByPrimid(int primid) {
        UserAvatar userAvatar = new UserAvatar();
        
        if(db != null && primid > 0) {
            // Only the first matching row is read; when none matches, the returned UserAvatar
            // keeps its default field values, so callers never get null.
            Cursor cursor = db.rawQuery("SELECT * FROM bx_user_avatar WHERE primid=" + primid, null); 
            if(cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                
                userAvatar.primid = cursor.getInt(cursor.getColumnIndex("primid"));
                userAvatar.filename = cursor.getString(cursor.getColumnIndex("filename"));
                userAvatar.path = cursor.getString(cursor.getColumnIndex("path"));
                userAvatar.bigpath = cursor.getString(cursor.getColumnIndex("bigpath"));
                userAvatar.largepath = cursor.getString(cursor.getColumnIndex("largepath"));
                userAvatar.ext = cursor.getString(cursor.getColumnIndex("ext"));
                userAvatar.createtime = cursor.getString(cursor.getColumnIndex("createtime"));
                userAvatar.userprimid = cursor.getInt(cursor.getColumnIndex("userprimid"));
                userAvatar.size = cursor.getInt(cursor.getColumnIndex("size"));
                userAvatar.storein = cursor.getInt(cursor.getColumnIndex("storein"));
            }
            
            if(cursor != null) {
                cursor.close();
            }
        }
        
        return userAvatar;
    }
    
    public boolean isExistByPrimid(int primid) {
        boolean isExist = false;
        
        if(db != null && primid > 0) {  
            // count(1) always yields exactly one row, so existence rests on nums: 0 gives false, 1
            // gives true.
            Cursor cursor = db.rawQuery("SELECT count(1) AS nums FROM bx_user_avatar WHERE primid=" + primid, null);
            if(cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                
                if( cursor.getInt(cursor.getColumnIndex("nums")) > 0 ) {
                    isExist = true;
                }
            } 
            if(cursor != null) {
                cursor.close();
            }
        } 
        
        return isExist;
    }  
    
    //(4)DELETE FROM table_name [WHERE Clause]  
    public void deleteByPrimid(int primid) {
        if(db != null && primid > 0) {  
            db.execSQL("DELETE FROM bx_user_avatar WHERE primid="+ primid);  
        }
    }
    
    /**
     * Resolves the image for a Location: when thumb names an avatar row and instant is not 1, that
     * row's bigpath is used; otherwise, or when that path is empty, a fixed drawable URI is
     * returned.
     */
    public String getLocationThumb(Location location, Context context) {
        String userThumb = "";
        
        if(location.thumb > 0 && location.instant !=1) {
            // Reads through a new helper on the database from Setting.getDB(context), not through
            // this instance's db field.
            DBUserAvatar dbUserAvatar =new DBUserAvatar(Setting.getDB(context));
            UserAvatar userAvatar = dbUserAvatar.getInfoArrByPrimid(location.thumb);
            userThumb = userAvatar.bigpath;
        } 
        
        if(userThumb.equals("")){
            userThumb = "drawable://2130837828";
        }
        
        return userThumb;
    }
    
    /**
     * Picks a path from the avatar row the user's account points at: size 1 gives bigpath, 2 gives
     * largepath, anything else gives path. Example: userprimid 7 whose account avatar is 12, with
     * size 2, returns row 12's largepath.
     */
    public String getAvatar(int userprimid, int size, Context context) {
       String userAvatar = "";  
       if(userprimid>0) {
            DBUserAccount dbUserAccount = new DBUserAccount(Setting.getDB(context));
            UserAccount userAccount = dbUserAccount.getInfoArrByPrimid(userprimid);
            if(userAccount.avatar > 0) {
                UserAvatar am = getInfoArrByPrimid(userAccount.avatar);
                if(size ==1) {
                    userAvatar = am.bigpath;
                } else if(size ==2) {
                    userAvatar = am.largepath;
                } else {
                    userAvatar = am.path;
                }
            }
           
            // With no stored path, falls back to a gender-based drawable URI: gender 1 gets one
            // image, any other value gets the second.
            if(userAvatar.equals("")) {
                DBUserInfo dbUserInfo = new DBUserInfo(Setting.getDB(context));
                UserInfo userInfo = dbUserInfo.getInfoByUserPrimid(userprimid);
                if(userInfo.gender == 1) {
                    userAvatar = "drawable://2130837649";
                } else {
                    userAvatar = "drawable://2130837650";
                }
            }
        }
        
        // Still empty only when userprimid is 0 or less, so such callers get the same drawable as
        // the non-1 gender case.
        if(userAvatar.equals("")) {
            userAvatar =  "drawable://2130837650";
        }
        
        return userAvatar;
    }
}
