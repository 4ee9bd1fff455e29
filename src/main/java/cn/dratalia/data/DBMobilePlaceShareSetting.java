/*
 * Stores and reads rows of the mobile_placeshare_setting table through a SQLite database given by
 * the caller, using userprimid as the key. When the database handle is null, every method silently
 * does nothing, and the lookup returns an empty result object. newSetting inserts a batch of rows,
 * getInfoArrByUserPrimid copies the first matching row into a MobilePlaceShareSetting, and
 * updateInfo and deleteByUserPrimid change existing rows.
 */
package cn.dratalia.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class DBMobilePlaceShareSetting 	{
	private SQLiteDatabase db = null;
	public DBMobilePlaceShareSetting(SQLiteDatabase theSQLLiteDatabase) {
		db = theSQLLiteDatabase;
	}
	
	//新增设置
	public void newSetting(List<MobilePlaceShareSetting> mobilePlaceShareSettings) {
		if(db == null || !db.isOpen()) return;
		try{ 
			// All inserts share one transaction. If any insert throws, endTransaction runs without
			// setTransactionSuccessful, so the whole batch is rolled back.
			db.beginTransaction();
			for(MobilePlaceShareSetting mobilePlaceShareSetting : mobilePlaceShareSettings){
				// The positional VALUES list assumes the table's columns are userprimid,
				// updatetime, locationid and type, in that order.
				db.execSQL("INSERT INTO mobile_placeshare_setting VALUES(?,?,?,?)", 
				new Object[]{
						mobilePlaceShareSetting.userprimid, 
						mobilePlaceShareSetting.updatetime,
						mobilePlaceShareSetting.locationid,
						mobilePlaceShareSetting.type
				});
			}
			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
		}
	}
	
	//根据用户id获取设置
	public MobilePlaceShareSetting getInfoArrByUserPrimid(int userPrimid) {
		// The result is never null. With no match, or with userPrimid <= 0, the defaults (0, "",
		// 0, 0) are returned, so a userprimid of 0 means nothing was found.
		MobilePlaceShareSetting mobilePlaceShareSetting = new MobilePlaceShareSetting();
		
		if(db != null && userPrimid > 0){
			Cursor cursor = db.rawQuery("SELECT * FROM mobile_placeshare_setting WHERE userprimid=" + userPrimid , null);
			
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();	
				mobilePlaceShareSetting.userprimid = cursor.getInt(cursor.getColumnIndex("userprimid"));
				mobilePlaceShareSetting.updatetime = cursor.getString(cursor.getColumnIndex("updatetime"));
				mobilePlaceShareSetting.locationid = cursor.getInt(cursor.getColumnIndex("locationid"));
				mobilePlaceShareSetting.type  = cursor.getInt(cursor.getColumnIndex("type"));
			}
			if(cursor!=null) cursor.close();
		}
		
		return mobilePlaceShareSetting;
	}
	
	//更新用户设置
	public void updateInfo(MobilePlaceShareSetting mobilePlaceShareSetting) {
		if(db != null && mobilePlaceShareSetting.userprimid > 0){
			ContentValues values = new ContentValues();
			values.put("updatetime", mobilePlaceShareSetting.updatetime);
			values.put("locationid", mobilePlaceShareSetting.locationid);
			values.put("type", mobilePlaceShareSetting.type);
			// Only rows that already have this userprimid are changed. When there is none, nothing
			// is inserted.
			db.update("mobile_placeshare_setting", values, "userprimid=?", new String[] {String.valueOf(mobilePlaceShareSetting.userprimid)});
		}	
	}
	
	//删除用户设置
	public void deleteByUserPrimid(int userPrimid) {
		if(db != null && userPrimid > 0){
			db.execSQL("DELETE FROM mobile_placeshare_setting WHERE userprimid=" + userPrimid);
			
		}	
	}
}
