/*
 * Works like the place-share table helper but on mobile_secret_setting, where the fourth column
 * holds gender. Lookups, updates and deletes all match on userprimid. Writes are skipped and reads
 * return a default MobileSecretSetting when the database handle is null. Batch inserts also
 * require the database to be open.
 */
package cn.dratalia.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class DBMobileSecretSetting 	{
	private SQLiteDatabase db = null;
	public DBMobileSecretSetting(SQLiteDatabase theSQLLiteDatabase) {
		db = theSQLLiteDatabase;
	}
	
	//新增设置
	public void newSetting(List<MobileSecretSetting> mobileSecretSettings) {
		if(db == null || !db.isOpen()) return;
		try{ 
			// Wrapping the loop in one transaction makes the batch all-or-nothing. An exception in
			// any execSQL skips setTransactionSuccessful, and the finally block then rolls back.
			db.beginTransaction();
			for(MobileSecretSetting mobileSecretSetting : mobileSecretSettings){
				// The parameters are bound by position: userprimid, updatetime, locationid,
				// gender.
				db.execSQL("INSERT INTO mobile_secret_setting VALUES(?,?,?,?)", 
				new Object[]{
						mobileSecretSetting.userprimid, 
						mobileSecretSetting.updatetime,
						mobileSecretSetting.locationid,
						mobileSecretSetting.gender
				});
			}
			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
		}
	}
	
	//根据用户id获取设置
	public MobileSecretSetting getInfoArrByUserPrimid(int userPrimid) {
		// If several rows match, only the first is read. Without a match, the caller gets field
		// defaults such as userprimid 0 and updatetime "".
		MobileSecretSetting mobileSecretSetting = new MobileSecretSetting();
		
		if(db != null && userPrimid > 0){
			Cursor cursor = db.rawQuery("SELECT * FROM mobile_secret_setting WHERE userprimid=" + userPrimid , null);
			
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();	
				mobileSecretSetting.userprimid = cursor.getInt(cursor.getColumnIndex("userprimid"));
				mobileSecretSetting.updatetime = cursor.getString(cursor.getColumnIndex("updatetime"));
				mobileSecretSetting.locationid = cursor.getInt(cursor.getColumnIndex("locationid"));
				mobileSecretSetting.gender  = cursor.getInt(cursor.getColumnIndex("gender"));
			}
			if(cursor!=null) cursor.close();
		}
		
		return mobileSecretSetting;
	}
	
	//更新用户设置
	public void updateInfo(MobileSecretSetting mobileSecretSetting) {
		if(db != null && mobileSecretSetting.userprimid > 0){
			ContentValues values = new ContentValues();
			values.put("updatetime", mobileSecretSetting.updatetime);
			values.put("locationid", mobileSecretSetting.locationid);
			values.put("gender", mobileSecretSetting.gender);
			// The update does not insert a row, so a user without an existing row stays without
			// one.
			db.update("mobile_secret_setting", values, "userprimid=?", new String[] {String.valueOf(mobileSecretSetting.userprimid)});
		}	
	}
	
	//删除用户设置
	public void deleteByUserPrimid(int userPrimid) {
		if(db != null && userPrimid > 0){
			db.execSQL("DELETE FROM mobile_secret_setting WHERE userprimid=" + userPrimid);
			
		}	
	}
}
