/*
 * Keeps search settings per user in mobile_locationuser_setting, keyed by userprimid, through a
 * caller-supplied SQLiteDatabase. Inserts bind five values by position inside a transaction, the
 * reader copies the first matching row by column name into a fresh object, and the update rewrites
 * the four non-key columns for that user. Nothing here inserts on update or updates on insert, so
 * callers choose which to call.
 */
package cn.dratalia.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class DBMobileLocationUserSetting {
	private SQLiteDatabase db = null;
	public DBMobileLocationUserSetting(SQLiteDatabase theSQLLiteDatabase) {
		this.db = theSQLLiteDatabase;
	}
	//新增数据
	public void newSetting(MobileLocationUserSetting theMobileLocationUserSetting) {
		if (db != null && db.isOpen() == true && db.isReadOnly() == false) {			
			try {
				db.beginTransaction();
				// The five values must follow the table's column order; changing the table means
				// changing this array and the one in newSettings the same way.
				db.execSQL("INSERT INTO mobile_locationuser_setting VALUES(?,?,?,?,?)",
						new Object[] { theMobileLocationUserSetting.userprimid,
						               theMobileLocationUserSetting.updatetime,
						               theMobileLocationUserSetting.locationid,
						               theMobileLocationUserSetting.gender,
						               theMobileLocationUserSetting.isavatar});
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}
	//新增数据
	public void newSettings(List<MobileLocationUserSetting> theMobileLocationUserSettingArr) {
		// The whole list is one transaction, so one failed insert rolls back the rest of the
		// batch.
		if (db != null && db.isOpen() == true && db.isReadOnly() == false) {	
			try {
				db.beginTransaction();
				for(MobileLocationUserSetting theMobileLocationUserSetting : theMobileLocationUserSettingArr) {
					db.execSQL("INSERT INTO mobile_locationuser_setting VALUES(?,?,?,?,?)",
							new Object[] { theMobileLocationUserSetting.userprimid,
							               theMobileLocationUserSetting.updatetime,
							               theMobileLocationUserSetting.locationid,
							               theMobileLocationUserSetting.gender,
							               theMobileLocationUserSetting.isavatar});
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}
	//获取用户定位搜索条件数据
	public MobileLocationUserSetting getInfoArrByUserPrimid(int theUserPrimid) {
		// Returned even when nothing matches, so a missing setting shows up as the object's
		// starting field values.
		MobileLocationUserSetting resultDBPersonInfo = new MobileLocationUserSetting();
		if(db != null && theUserPrimid > 0) {
			Cursor resultCursor = null;
			resultCursor = db.rawQuery("SELECT * FROM mobile_locationuser_setting WHERE userprimid="+String.valueOf(theUserPrimid),null);
			if (resultCursor != null && resultCursor.getCount() > 0) {
				resultCursor.moveToFirst();
				resultDBPersonInfo.userprimid = resultCursor.getInt(resultCursor.getColumnIndex("userprimid"));
				resultDBPersonInfo.updatetime = resultCursor.getString(resultCursor.getColumnIndex("updatetime"));
				resultDBPersonInfo.locationid = resultCursor.getInt(resultCursor.getColumnIndex("locationid"));
				resultDBPersonInfo.gender = resultCursor.getInt(resultCursor.getColumnIndex("gender"));
				resultDBPersonInfo.isavatar = resultCursor.getInt(resultCursor.getColumnIndex("isavatar"));
			}
			if (resultCursor != null) {
				resultCursor.close();
			}
		}
		return resultDBPersonInfo;
	}
	//更新用户定位搜索条件数据
	public void updateInfo(MobileLocationUserSetting theMobileLocationUserSetting) {
		if(db != null && theMobileLocationUserSetting.userprimid > 0) {
			ContentValues cvs = new ContentValues();
			cvs.put("updatetime",theMobileLocationUserSetting.updatetime);
			cvs.put("locationid",theMobileLocationUserSetting.locationid);
			cvs.put("gender",theMobileLocationUserSetting.gender);
			cvs.put("isavatar",theMobileLocationUserSetting.isavatar);
			// userprimid is only used to find the row; if none exists, nothing is updated and no
			// error is raised, so a first save has to go through newSetting.
			db.update("mobile_locationuser_setting", cvs, "userprimid=?", new String[] { String.valueOf(theMobileLocationUserSetting.userprimid)});
		}
	}
	//删除记录
	public void deleteByUserPrimid(int theUserPrimid){
		if(db != null && theUserPrimid > 0) {
			// Removes every settings row for the user; ids of zero or below are ignored.
			db.execSQL("DELETE FROM mobile_locationuser_setting WHERE userprimid="+String.valueOf(theUserPrimid));
		}
	}
}
