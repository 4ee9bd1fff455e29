/*
 * Reads and writes rows of mobile_sync_info through the SQLiteDatabase passed to the constructor.
 * The two writers follow one path: look up the stored row with getInfoByName or
 * getInfoByNameWithVal, insert directly when the names differ, and otherwise widen the incoming
 * begintime and endtime with the stored bounds, delete the old row and insert the merged object.
 * Times are compared as the long values Functions.getTimeByString returns for the stored strings.
 */
package cn.dratalia.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.dratalia.lib.Functions;

/**
 * Stores synced time ranges in mobile_sync_info: setInfo keeps one range per user and name,
 * setInfoWidthVal one per user, name and val. Both merge a new range into the stored one.
 */
public class DBMobileSyncInfo {
	
	private SQLiteDatabase db=null;
	
	public DBMobileSyncInfo(SQLiteDatabase theSQLLiteDatabase){
		db = theSQLLiteDatabase;
	}
	
	/**
	 * 创建新的数据行 mobile_sync_info
	 * 
	 * @param theMobileSyncInfo
	 */
	public void newMobileSyncInfo(MobileSyncInfo theMobileSyncInfo) {
		if (db != null && db.isOpen() && !db.isReadOnly()) {
			try {
				db.beginTransaction();
				// Six values bind by position, so the table's columns must run userprimid, name,
				// val, updatetime, begintime, endtime; a closed or read-only database skips the
				// insert.
				db.execSQL("INSERT INTO mobile_sync_info VALUES(?,?,?,?,?,?)",
						new Object[] { theMobileSyncInfo.userprimid,theMobileSyncInfo.name,theMobileSyncInfo.val,
								theMobileSyncInfo.updatetime,theMobileSyncInfo.begintime,theMobileSyncInfo.endtime });
				db.setTransactionSuccessful();
			}finally{
				db.endTransaction();
			}
		}
	}

	/**
	 * 根据userprimid、name获取内存对象
	 * 
	 * @param userprimid
	 * @param name
	 */
	public MobileSyncInfo getInfoByName(int userprimid,String name){
		MobileSyncInfo mobileSyncInfo=new MobileSyncInfo();
		// Needs userprimid > 0 and a non-empty name; otherwise, and when no row matches, the fresh
		// MobileSyncInfo comes back unfilled. Only the first row is copied.
		if (db != null && userprimid > 0 && !name.equals("")) {
			Cursor c = db.rawQuery("SELECT * FROM mobile_sync_info WHERE userprimid="
					+userprimid+" AND name=?", new String[] { name });
			if(c != null && c.getCount() > 0){
				c.moveToFirst();
				mobileSyncInfo.userprimid=c.getInt(c.getColumnIndex("userprimid"));
				mobileSyncInfo.name=c.getString(c.getColumnIndex("name"));
				mobileSyncInfo.val=c.getString(c.getColumnIndex("val"));
				mobileSyncInfo.updatetime=c.getString(c.getColumnIndex("updatetime"));
				mobileSyncInfo.begintime=c.getString(c.getColumnIndex("begintime"));
				mobileSyncInfo.endtime=c.getString(c.getColumnIndex("endtime"));
			}
			if (c != null) c.close();
		}
		return mobileSyncInfo;
	}
	
	/**
	 * 根据userprimid、name、val获取内存对象
	 * 
	 * @param userprimid
	 * @param name
	 * @param val
	 */
	public MobileSyncInfo getInfoByNameWithVal(int userprimid,String name,String val){
		MobileSyncInfo mobileSyncInfo=new MobileSyncInfo();
		// Same as getInfoByName but also matches val, which must be non-empty.
		if (db != null && userprimid > 0 && !name.equals("") && !val.equals("")) {
			Cursor c = db.rawQuery("SELECT * FROM mobile_sync_info WHERE userprimid="
					+userprimid+" AND name=? AND val=?", new String[] { name, val });
			if(c != null && c.getCount() > 0){
				c.moveToFirst();
				mobileSyncInfo.userprimid=c.getInt(c.getColumnIndex("userprimid"));
				mobileSyncInfo.name=c.getString(c.getColumnIndex("name"));
				mobileSyncInfo.val=c.getString(c.getColumnIndex("val"));
				mobileSyncInfo.updatetime=c.getString(c.getColumnIndex("updatetime"));
				mobileSyncInfo.begintime=c.getString(c.getColumnIndex("begintime"));
				mobileSyncInfo.endtime=c.getString(c.getColumnIndex("endtime"));
			}
			if (c != null) c.close();
		}
		return mobileSyncInfo;
	}

	/**
	 * 根据userprimid、name、val判断是否存在
	 */
	public boolean isExistByInfoValue(int userprimid,String name,String val){
		// Relies on the lookup copying name from a found row, so a match on name stands for a row
		// with this user, name and val.
		return getInfoByNameWithVal(userprimid,name,val).name.equals(name);
	}

	/**
	 * 综合更新
	 * 
	 * @param theMobileSyncInfo
	 */
	public void setInfo(MobileSyncInfo theMobileSyncInfo) {
		if (db != null  && theMobileSyncInfo.userprimid > 0 
				&& !theMobileSyncInfo.name.equals("")) {
			MobileSyncInfo mobileSyncInfo=getInfoByName(theMobileSyncInfo.userprimid,theMobileSyncInfo.name);
			if(!mobileSyncInfo.name.equals(theMobileSyncInfo.name)){
				//新增数据
				newMobileSyncInfo(theMobileSyncInfo);
			}else{
				// The range being set is begintime..endtime; the stored one is
				// mbegintime..mendtime.
				long begintime=Functions.getTimeByString(theMobileSyncInfo.begintime);
				long endtime=Functions.getTimeByString(theMobileSyncInfo.endtime);
				long mbegintime=Functions.getTimeByString(mobileSyncInfo.begintime);
				long mendtime=Functions.getTimeByString(mobileSyncInfo.endtime);
				//以下判断均为intersection
				if(begintime>mendtime){
					//无交集
				}else{
					// Example: stored 10:00 to 12:00, new 11:00 to 13:00. 11:00 is not after
					// 12:00, and 13:00 > 12:00, 11:00 < 12:00, 11:00 > 10:00, so begintime takes
					// the stored start and 10:00 to 13:00 is saved.
					if(endtime > mendtime && begintime < mendtime && begintime > mbegintime){
						//交叉，mbegintime->endtime
						theMobileSyncInfo.begintime=mobileSyncInfo.begintime;
					}else if(endtime > mendtime && begintime < mbegintime){
						//包含，begintime->endtime
					}else if(endtime < mendtime && begintime > mbegintime){
						//被包含，mbegintime->mendtime
						theMobileSyncInfo.begintime=mobileSyncInfo.begintime;
						// Example: stored 10:00 to 14:00, new 11:00 to 13:00, so the stored bounds
						// win and 10:00 to 14:00 is saved again.
						theMobileSyncInfo.endtime=mobileSyncInfo.endtime;
					}else if(endtime < mendtime && endtime > mbegintime && begintime < mbegintime){
						//交叉，begintime->mendtime
						theMobileSyncInfo.endtime=mobileSyncInfo.endtime;
					}
				}
				// Merged or not, the old row is removed and the incoming object inserted, keeping
				// its own val and updatetime. deleteByInfo removes every row for this user and
				// name, whatever its val. All tests are strict, so a range sharing an endpoint
				// with the stored one, or lying wholly before or after it, matches no branch and
				// replaces it unchanged.
				this.deleteByInfo(theMobileSyncInfo.userprimid,theMobileSyncInfo.name);
				this.newMobileSyncInfo(theMobileSyncInfo);
			}
		}
	}

	/**
	 * 综合更新
	 * 
	 * @param theMobileSyncInfo
	 */
	public void setInfoWidthVal(MobileSyncInfo theMobileSyncInfo) {
		if (db != null  && theMobileSyncInfo.userprimid > 0 
				&& !theMobileSyncInfo.name.equals("") && !theMobileSyncInfo.val.equals("")) {
			// Same merge as setInfo but keyed on val as well, so rows with other vals for the same
			// name are left alone.
			MobileSyncInfo mobileSyncInfo=getInfoByNameWithVal(theMobileSyncInfo.userprimid,theMobileSyncInfo.name, theMobileSyncInfo.val);
			if(!mobileSyncInfo.name.equals(theMobileSyncInfo.name)){
				//新增数据
				newMobileSyncInfo(theMobileSyncInfo);
			}else{
				long begintime=Functions.getTimeByString(theMobileSyncInfo.begintime);
				long endtime=Functions.getTimeByString(theMobileSyncInfo.endtime);
				long mbegintime=Functions.getTimeByString(mobileSyncInfo.begintime);
				long mendtime=Functions.getTimeByString(mobileSyncInfo.endtime);
				//以下判断均为intersection
				if(begintime>mendtime){
					//无交集
				}else{
					if(endtime > mendtime && begintime < mendtime && begintime > mbegintime){
						//交叉，mbegintime->endtime
						theMobileSyncInfo.begintime=mobileSyncInfo.begintime;
					}else if(endtime > mendtime && begintime < mbegintime){
						//包含，begintime->endtime
					}else if(endtime < mendtime && begintime > mbegintime){
						//被包含，mbegintime->mendtime
						theMobileSyncInfo.begintime=mobileSyncInfo.begintime;
						theMobileSyncInfo.endtime=mobileSyncInfo.endtime;
					}else if(endtime < mendtime && endtime > mbegintime && begintime < mbegintime){
						//交叉，begintime->mendtime
						theMobileSyncInfo.endtime=mobileSyncInfo.endtime;
					}
				}
				// The lookup matched on val, so only the row for that val is replaced.
				this.deleteByInfoValue(theMobileSyncInfo.userprimid,theMobileSyncInfo.name,theMobileSyncInfo.val);
				this.newMobileSyncInfo(theMobileSyncInfo);
			}
		}
	}

	/**
	 * 删除
	 * 
	 * @param userprimid
	 * @param name
	 */
	public void deleteByInfo(int userprimid,String name) {
		if (db != null  && userprimid > 0 
				&& !name.equals("")) {
			// Removes every row for the user and name, across all val values.
			db.execSQL("DELETE FROM mobile_sync_info WHERE userprimid="
					+userprimid+" AND name=?", new Object[] { name });
		}
	}

	/**
	 * 删除
	 * 
	 * @param userprimid
	 * @param name
	 * @param val
	 */
	public void deleteByInfoValue(int userprimid,String name,String val) {
		if (db != null  && userprimid > 0 
				&& !name.equals("") && !val.equals("")) {
			// Narrower than deleteByInfo: only rows carrying this val are removed.
			db.execSQL("DELETE FROM mobile_sync_info WHERE userprimid="
					+userprimid+" AND name=? AND val=?", new Object[] { name, val });
		}
	}
}
