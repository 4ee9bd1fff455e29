/*
 * Stores and fetches per-user profile rows in bx_user_info through an Android SQLiteDatabase given
 * at construction, converting between rows and UserInfo objects. Inserts, singly or as a batch,
 * run inside a transaction and only when the database is open and writable. Updates, existence
 * checks, deletes and lookups all key on userprimid rather than the row's own primid. A lookup
 * that finds nothing returns a default UserInfo rather than null, which DBUserAvatar.getAvatar
 * relies on when it reads gender.
 */
package cn.dratalia.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class DBUserInfo {
    private SQLiteDatabase db = null;
    
    public DBUserInfo(SQLiteDatabase theSQLLiteDatabase) {
        db = theSQLLiteDatabase;
    }
    
    //(1)INSERT [OR action]  INTO [database_name.]table_name [(column1, column2 , ...columnN)]  VALUES 
    public void newUserInfo(UserInfo userInfo) {
        if(db != null && db.isOpen() && !db.isReadOnly()) {
            try{
                db.beginTransaction(); 
                // The sixteen values bind by position because no column list is given, so this
                // order must match the table's column order; if the insert throws,
                // setTransactionSuccessful is skipped and endTransaction rolls the row back.
                db.execSQL("INSERT INTO bx_user_info VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[] { 
                        userInfo.primid,
                        userInfo.userprimid,
                        userInfo.gender,
                        userInfo.birthday,
                        userInfo.animalsign,
                        userInfo.city,
                        userInfo.hometown,
                        userInfo.type,
                        userInfo.marry,
                        userInfo.status,
                        userInfo.industry,
                        userInfo.position,
                        userInfo.description,
                        userInfo.friendnums,
                        userInfo.followstorenums,
                        userInfo.profilecover
                });  
                              
                db.setTransactionSuccessful();  
            } finally {  
                db.endTransaction();  
            }  
        }
    }

    public void newUserInfos(List<UserInfo> userInfos) {
        if(db != null && db.isOpen() && !db.isReadOnly()) {
            try {
                // All rows share one transaction: if any insert throws, none of the list is kept.
                db.beginTransaction();
                for(UserInfo userInfo : userInfos) {
                    db.execSQL("INSERT INTO bx_user_info VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[] { 
                            userInfo.primid,
                            userInfo.userprimid,
                            userInfo.gender,
                            userInfo.birthday,
                            userInfo.animalsign,
                            userInfo.city,
                            userInfo.hometown,
                            userInfo.type,
                            userInfo.marry,
                            userInfo.status,
                            userInfo.industry,
                            userInfo.position,
                            userInfo.description,
                            userInfo.friendnums,
                            userInfo.followstorenums,
                            userInfo.profilecover
                    });  
                }
                
                db.setTransactionSuccessful();  
            } finally {
                db.endTransaction();
            }
        }
    }
    
    //(2)UPDATE [OR action]  [database_name.]table_name SET column1 = expression1, column2 = expression2 ... columnN = expressionN  [WHERE condition] 
    public void updateInfo(UserInfo userInfo) {
        // Every profile column except primid and userprimid is overwritten from the object,
        // matched on userprimid, so every row sharing that userprimid changes; values of 0 or less
        // skip the update.
        if(db != null && userInfo.userprimid > 0) {
            ContentValues cv = new ContentValues();  
            cv.put("gender", userInfo.gender);
            cv.put("birthday", userInfo.birthday);  
            cv.put("animalsign", userInfo.animalsign);  
            cv.put("city", userInfo.city);
            cv.put("hometown", userInfo.hometown);
            cv.put("type", userInfo.type);
            cv.put("marry", userInfo.marry);  
            cv.put("status", userInfo.status);  
            cv.put("industry", userInfo.industry);
            cv.put("position", userInfo.position);
            cv.put("description", userInfo.description);
            cv.put("friendnums", userInfo.friendnums);
            cv.put("followstorenums", userInfo.followstorenums);
            cv.put("profilecover", userInfo.profilecover);
            db.update("bx_user_info", cv, "userprimid=?", new String[] {
                    String.valueOf(userInfo.userprimid) 
            });  
        }
    }
    
    //(3)SELECT column1, column2... columnN FROM table_name WHERE [condition1[OR [condition2]...[OR [condition N]]];
    public boolean isExistByUserPrimid(int userprimid) {
        boolean isExist = false;
        
        if(db != null && userprimid > 0) {  
            // The id is bound as a parameter; count(1) returns exactly one row, so existence comes
            // from nums being above zero.
            Cursor cursor = db.rawQuery("SELECT count(1) AS nums FROM bx_user_info WHERE userprimid=?", new String[] { String.valueOf(userprimid) }); 
            if(cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                
                if( cursor.getInt(cursor.getColumnIndex("nums")) > 0 ){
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
    public void deleteByUserPrimid(int userprimid) {
        if(db != null && userprimid > 0) {  
            // Removes every row carrying this userprimid, not just one.
            db.execSQL("DELETE FROM bx_user_info WHERE userprimid="+ userprimid);  
        }
    }
    
    public UserInfo getInfoByUserPrimid(int userprimid) {
        UserInfo userInfo = new UserInfo();
        if(db != null && userprimid > 0) {
            // Only the first row for the user is read; with no match, or a userprimid of 0 or
            // less, the fresh UserInfo comes back with its default fields.
            Cursor cursor = db.rawQuery("SELECT * FROM bx_user_info WHERE userprimid=?", new String[]{String.valueOf(userprimid)});
            if(cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                
                userInfo.primid = cursor.getInt(cursor.getColumnIndex("primid"));
                userInfo.userprimid = cursor.getInt(cursor.getColumnIndex("userprimid"));
                userInfo.gender = cursor.getInt(cursor.getColumnIndex("gender"));
                userInfo.birthday = cursor.getString(cursor.getColumnIndex("birthday"));
                userInfo.animalsign = cursor.getInt(cursor.getColumnIndex("animalsign"));
                userInfo.city = cursor.getInt(cursor.getColumnIndex("city"));
                userInfo.hometown = cursor.getInt(cursor.getColumnIndex("hometown"));
                userInfo.type = cursor.getInt(cursor.getColumnIndex("type"));
                userInfo.marry = cursor.getInt(cursor.getColumnIndex("marry"));
                userInfo.status = cursor.getInt(cursor.getColumnIndex("status"));
                userInfo.industry = cursor.getInt(cursor.getColumnIndex("industry"));
                userInfo.position = cursor.getInt(cursor.getColumnIndex("position"));
                userInfo.description = cursor.getString(cursor.getColumnIndex("description"));
                userInfo.friendnums = cursor.getInt(cursor.getColumnIndex("friendnums"));
                userInfo.followstorenums = cursor.getInt(cursor.getColumnIndex("followstorenums"));
                userInfo.profilecover = cursor.getInt(cursor.getColumnIndex("profilecover"));
            }
            
            if(cursor != null) {
                cursor.close();
            }
        }
        
        return userInfo;
    }
}
