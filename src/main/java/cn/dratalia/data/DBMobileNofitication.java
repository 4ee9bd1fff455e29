/*
 * Keeps per-user named counters in the mobile_notification table, one nums value per userprimid
 * and name. Reads go through getInfoArrByName, which fills a MobileNotification from the first
 * matching row. updateInfo and setInfo call it to choose between an UPDATE and an insert through
 * newMobileNotification. All methods share the SQLiteDatabase given to the constructor and do
 * nothing when it is null or, for inserts, closed or read-only.
 */
package cn.dratalia.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class DBMobileNofitication {
	
	/**
	 * Shared by every method and set only in the constructor; the class never opens or closes it.
	 */
	private SQLiteDatabase db=null;
	
	public DBMobileNofitication(SQLiteDatabase theSQLLiteDatabase){
		db = theSQLLiteDatabase;
	}
	
	/**
	 * 创建新的数据行 mobile_notification
	 * 
	 * @param mobileNotification
	 */
	public void newMobileNotification(MobileNotification mobileNotification) {
		if (db != null && db.isOpen() && !db.isReadOnly()) {
			try {
				db.beginTransaction();
				// Values bind by position, so the table's columns must run userprimid, name, nums.
				db.execSQL("INSERT INTO mobile_notification VALUES(?,?,?)",
						new Object[] { mobileNotification.userPrimid,
								mobileNotification.name, mobileNotification.nums });
				db.setTransactionSuccessful();
			}finally{
				db.endTransaction();
			}
		}
	}

	/**
	 * 批量新增mobile_notification
	 * 
	 * @param mobileNofications
	 */
	public void newMobileNotifications(List<MobileNotification> mobileNofications) {
		if (db != null && db.isOpen() && !db.isReadOnly()) {
			try {
				// All rows go in one transaction: if any INSERT throws, setTransactionSuccessful
				// is skipped and endTransaction rolls back the whole batch.
				db.beginTransaction();
				for (MobileNotification mobileNotification : mobileNofications) {
					db.execSQL("INSERT INTO mobile_notification VALUES(?,?,?)",
							new Object[] { mobileNotification.userPrimid,
									mobileNotification.name, mobileNotification.nums });
				}
				db.setTransactionSuccessful();
			}finally{
				db.endTransaction();
			}
		}
	}

	/**
	 * 综合更新
	 * 
	 * @param mobileNotification
	 */
	public void updateInfo(MobileNotification mobileNotification) {
		// Needs a non-empty name and a positive user id; otherwise the call does nothing.
		if (db != null  && !mobileNotification.name.equals("") && mobileNotification.userPrimid > 0) {
			MobileNotification mMobileNotification=getInfoArrByName(mobileNotification.userPrimid,mobileNotification.name);
			// Here nums is a delta: a stored 3 with nums -1 runs nums+(-1) and becomes 2, and the
			// parentheses keep a negative value valid SQL. When the names differ the object is
			// inserted with nums as its starting count.
			if(mMobileNotification.name.equals(mobileNotification.name)){
				db.execSQL("UPDATE mobile_notification SET nums=nums+("+mobileNotification.nums+") WHERE name=?"
						+ " AND userprimid="+mobileNotification.userPrimid,
						new Object[] { mobileNotification.name });
			}else{
				//新增数据
				newMobileNotification(mobileNotification);
			}
		}
	}

	/**
	 * 综合更新
	 * 
	 * @param mobileNotification
	 */
	public void setInfo(MobileNotification mobileNotification) {
		if (db != null  && !mobileNotification.name.equals("") && mobileNotification.userPrimid > 0) {
			MobileNotification mMobileNotification=getInfoArrByName(mobileNotification.userPrimid,mobileNotification.name);
			// Unlike updateInfo, nums overwrites the stored count instead of adding to it.
			if(mMobileNotification.name.equals(mobileNotification.name)){
				db.execSQL("UPDATE mobile_notification SET nums="+mobileNotification.nums+" WHERE name=?"
						+ " AND userprimid="+mobileNotification.userPrimid,
						new Object[] { mobileNotification.name });
			}else{
				//新增数据
				newMobileNotification(mobileNotification);
			}
		}
	}

	/**
	 * 置零操作
	 * 
	 * @param userPrimid
	 * @param name
	 */
	public void setZeroByName(int userPrimid,String name) {
		// Only changes an existing row; a missing user and name pair is not created, and
		// userPrimid is not range-checked here.
		if (db != null  && !name.equals("")) {
			db.execSQL("UPDATE mobile_notification SET nums=0 WHERE name=?"
						+ " AND userprimid="+userPrimid, new Object[] { name });
		}
	}

	/**
	 * 设值操作
	 * 
	 * @param userPrimid
	 * @param name
	 * @param nums
	 */
	public void setValueByName(int userPrimid,String name,int nums) {
		if (db != null  && !name.equals("")) {
			// Same as setZeroByName but writes the given nums; again no row is inserted when none
			// matches.
			db.execSQL("UPDATE mobile_notification SET nums="+nums+" WHERE name=?"
						+ " AND userprimid="+userPrimid, new Object[] { name });
		}
	}
	
	/**
	 * 按名称获取数量
	 * 
	 * @param userPrimid
	 * @param name
	 * @return nums
	 */
	public int getNumsByName(int userPrimid,String name){
		// When no row matches, this is the nums of a freshly built MobileNotification.
		MobileNotification mobileNotification=getInfoArrByName(userPrimid,name);
		return mobileNotification.nums;
	}
	
	/**
	 * 按名称获取数据行
	 * 
	 * @param userPrimid
	 * @param name
	 * @return MobileNotification
	 */
	public MobileNotification getInfoArrByName(int userPrimid,String name){
		MobileNotification mobileNotification=new MobileNotification();
		// Unlike the writers, this does not check isOpen; a null db or empty name skips the query
		// and returns the fresh object.
		if (db != null && !name.equals("")) {
			Cursor c = db.rawQuery(
					"SELECT * FROM mobile_notification WHERE name=?" +
					" AND userprimid="+userPrimid,
					new String[] { name });
			// Only the first matching row is copied when several share the user and name.
			if(c != null && c.getCount() > 0){
				c.moveToFirst();
				mobileNotification.userPrimid=c.getInt(c.getColumnIndex("userprimid"));
				mobileNotification.name=c.getString(c.getColumnIndex("name"));
				mobileNotification.nums=c.getInt(c.getColumnIndex("nums"));
			}
			if (c != null) c.close();
		}
		return mobileNotification;
	}

}
