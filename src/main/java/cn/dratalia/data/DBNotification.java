/*
 * Stores notifications in bx_notification and reads them back for one user as counts or pages, or
 * changes their status in bulk. Reads and status updates build their WHERE clause by appending
 * filters. Status -11 means any status, a negative app means any app (in the App variants app 0 or
 * below means app>0), and a type of 0 or below means any type. Inserts run in transactions and are
 * skipped on a closed or read-only database; reads need only an open one.
 */
package cn.dratalia.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DBNotification {
	
	private SQLiteDatabase db=null;
	
	public DBNotification(SQLiteDatabase theSQLLiteDatabase){
		db = theSQLLiteDatabase;
	}
	
	/**
	 * 创建新的数据行 bx_notification
	 * 
	 * @param theNotification
	 */
	public void newNotification(Notification theNotification) {
		if (db != null && db.isOpen() && !db.isReadOnly()) {
			try {
				db.beginTransaction();
				// Eleven values bind by position, so the table's columns must run primid,
				// userprimid, createtime, content, type, parentid, nums, app, status,
				// relateuserprimid, relateprimid.
				db.execSQL("INSERT INTO bx_notification VALUES(?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] {theNotification.primid, theNotification.userprimid,theNotification.createtime,
								theNotification.content,theNotification.type,theNotification.parentid,
								theNotification.nums,theNotification.app,theNotification.status,
								theNotification.relateuserprimid,theNotification.relateprimid});
				db.setTransactionSuccessful();
			}finally{
				db.endTransaction();
			}
		}
	}

	/**
	 * 批量新增 bx_notification
	 * 
	 * @param theNotifications
	 */
	public void newNotifications(List<Notification> theNotifications) {
		if (db != null && db.isOpen() && !db.isReadOnly()) {
			try {
				db.beginTransaction();
				// One transaction covers the list: an exception in any INSERT skips
				// setTransactionSuccessful, so endTransaction discards the whole batch.
				for(Notification theNotification : theNotifications){
					db.execSQL("INSERT INTO bx_notification VALUES(?,?,?,?,?,?,?,?,?,?,?)",
							new Object[] {theNotification.primid, theNotification.userprimid,theNotification.createtime,
									theNotification.content,theNotification.type,theNotification.parentid,
									theNotification.nums,theNotification.app,theNotification.status,
									theNotification.relateuserprimid,theNotification.relateprimid});
				}
				db.setTransactionSuccessful();
			}finally{
				db.endTransaction();
			}
		}
	}

	/**
	 * 获取数量
	 * 
	 * @param userprimid
	 * @param app
	 * @param type
	 * @param status
	 * @return int
	 */
	public int getNumsByInfo(int userprimid,int app,int type,int status){
		int nums=0;
		// No userprimid check here, unlike the list methods. Example: userprimid 5, app -1, type
		// 2, status -11 gives WHERE userprimid=5 AND type=2.
		if(db != null && db.isOpen() ){
			String strStatus="";
			if(status!=-11){
				strStatus=" AND status="+status;
			}
			String strApp="";
			if(app>=0){
				strApp=" AND app="+app;
			}
			String strType="";
			if(type>0){
				strType=" AND type="+type;
			}
			Cursor c = db.rawQuery("SELECT count(1) AS nums FROM bx_notification WHERE userprimid="
					+userprimid+strType+strApp+strStatus, null);
			// count(1) without GROUP BY yields one row even when nothing matches, so nums is then
			// 0.
			if(c != null && c.getCount() > 0){
				c.moveToFirst();
				nums=c.getInt(c.getColumnIndex("nums"));
			}
			if (c != null) c.close();
		}
		return nums;
	}

	/**
	 * 获取列表
	 * 
	 * @param userprimid
	 * @param app
	 * @param type
	 * @param status
	 * @param orderby
	 * @param begin
	 * @param offset
	 * @return List<Notification>
	 */
	public List<Notification> getListByUserPrimid(int userprimid,int app,int type,int status,int orderby,int begin,int offset) {
		List<Notification> theNotifications = new ArrayList<Notification>();
		// Needs userprimid > 0, begin >= 0 and offset > 0; otherwise the empty list is returned.
		if (db != null && db.isOpen() && userprimid > 0 && begin >= 0 && offset > 0) {
			String strApp="";
			if(app>=0){
				strApp=" AND app="+app;
			}
			String strType="";
			if(type>0){
				strType=" AND type="+type;
			}
			String strStatus="";
			if(status!=-11){
				strStatus=" AND status="+status;
			}
			String strOrderby="";
			// Any orderby other than 1 leaves the row order to SQLite.
			if(orderby==1){
				strOrderby=" ORDER BY createtime DESC";
			}
			// LIMIT begin,offset skips begin rows and returns at most offset rows: begin 20,
			// offset 10 gives rows 21 to 30 of the filtered set.
			Cursor c = db.rawQuery("SELECT * FROM bx_notification WHERE userprimid="+userprimid
					+strApp+strType+strStatus+strOrderby
					+" LIMIT " + begin+ "," + offset, null);
			if(c != null && c.getCount() > 0){
				// The cursor starts before the first row, so moveToNext visits every row in turn.
				while (c.moveToNext()){
					Notification theNotification =new Notification();
					theNotification.primid=c.getInt(c.getColumnIndex("primid"));
					theNotification.userprimid=c.getInt(c.getColumnIndex("userprimid"));
					theNotification.createtime=c.getString(c.getColumnIndex("createtime"));
					theNotification.content=c.getString(c.getColumnIndex("content"));
					theNotification.type=c.getInt(c.getColumnIndex("type"));
					theNotification.parentid=c.getInt(c.getColumnIndex("parentid"));
					theNotification.nums=c.getInt(c.getColumnIndex("nums"));
					theNotification.app=c.getInt(c.getColumnIndex("app"));
					theNotification.status=c.getInt(c.getColumnIndex("status"));
					theNotification.relateuserprimid=c.getInt(c.getColumnIndex("relateuserprimid"));
					theNotification.relateprimid=c.getInt(c.getColumnIndex("relateprimid"));
					theNotifications.add(theNotification);
				}
			}
			if (c != null) c.close();
		}
		return theNotifications;
	}

	/**
	 * 获取列表
	 * 
	 * @param userprimid
	 * @param app
	 * @param type
	 * @param status
	 * @param orderby
	 * @param begin
	 * @param offset
	 * @return List<Notification>
	 */
	public List<Notification> getAppListByUserPrimid(int userprimid,int app,int type,int status,int orderby,int begin,int offset) {
		List<Notification> theNotifications = new ArrayList<Notification>();
		if (db != null && db.isOpen() && userprimid > 0 && begin >= 0 && offset > 0) {
			String strApp="";
			// Here app 0 or below selects every row with app>0, so rows with app 0 never appear,
			// unlike getListByUserPrimid called with a negative app.
			if(app>0){
				strApp=" AND app="+app;
			}else{
				//非通知消息
				strApp=" AND app>0";
			}
			String strType="";
			if(type>0){
				strType=" AND type="+type;
			}
			String strStatus="";
			if(status!=-11){
				strStatus=" AND status="+status;
			}
			String strOrderby="";
			if(orderby==1){
				strOrderby=" ORDER BY createtime DESC";
			}
			Cursor c = db.rawQuery("SELECT * FROM bx_notification WHERE userprimid="+userprimid
					+strApp+strType+strStatus+strOrderby
					+" LIMIT " + begin+ "," + offset, null);
			if(c != null && c.getCount() > 0){
				while (c.moveToNext()){
					Notification theNotification =new Notification();
					theNotification.primid=c.getInt(c.getColumnIndex("primid"));
					theNotification.userprimid=c.getInt(c.getColumnIndex("userprimid"));
					theNotification.createtime=c.getString(c.getColumnIndex("createtime"));
					theNotification.content=c.getString(c.getColumnIndex("content"));
					theNotification.type=c.getInt(c.getColumnIndex("type"));
					theNotification.parentid=c.getInt(c.getColumnIndex("parentid"));
					theNotification.nums=c.getInt(c.getColumnIndex("nums"));
					theNotification.app=c.getInt(c.getColumnIndex("app"));
					theNotification.status=c.getInt(c.getColumnIndex("status"));
					theNotification.relateuserprimid=c.getInt(c.getColumnIndex("relateuserprimid"));
					theNotification.relateprimid=c.getInt(c.getColumnIndex("relateprimid"));
					theNotifications.add(theNotification);
				}
			}
			if (c != null) c.close();
		}
		return theNotifications;
	}

	/**
	 * 修改 通知 app status
	 * 
	 * @param userPrimid
	 * @param app
	 * @param type
	 * @param status
	 */
	public void updateStatusByUserPrimid(int userPrimid,int app,int type,int status) {
		if (db != null  && db.isOpen() && !db.isReadOnly() && userPrimid > 0) {
			String strApp="";
			if(app>=0){
				strApp=" AND app="+app;
			}
			String strType="";
			if(type>0){
				strType=" AND type="+type;
			}
			// Sets status on all matching rows whatever their current status; app and type filter
			// as in getListByUserPrimid.
			db.execSQL("UPDATE bx_notification SET status="+status+" WHERE userprimid="
					+userPrimid+strType+strApp);
		}
	}

	/**
	 * 修改 通知 app status
	 * 
	 * @param userPrimid
	 * @param app
	 * @param type
	 * @param status
	 */
	public void updateAppStatusByUserPrimid(int userPrimid,int app,int type,int status) {
		if (db != null  && db.isOpen() && !db.isReadOnly() && userPrimid > 0) {
			String strApp="";
			// Same app rule as getAppListByUserPrimid: app 0 or below updates only rows with
			// app>0.
			if(app>0){
				strApp=" AND app="+app;
			}else{
				//非通知消息
				strApp=" AND app>0";
			}
			String strType="";
			if(type>0){
				strType=" AND type="+type;
			}
			db.execSQL("UPDATE bx_notification SET status="+status+" WHERE userprimid="
					+userPrimid+strType+strApp);
		}
	}

	/**
	 * 删除
	 * 
	 * @param primid
	 */
	public void deleteByPrimid(int primid) {
		if (db != null  && db.isOpen() && !db.isReadOnly()  && primid > 0) {
			db.execSQL("DELETE FROM bx_notification WHERE primid="+primid);
		}
	}

	/**
	 * 清空过期信息
	 * 
	 * @param userPrimid
	 */
	public void deleteExpire(int userPrimid) {
		if (db != null  && db.isOpen() && !db.isReadOnly()  && userPrimid > 0) {
			// Removes rows whose status is not 1 and whose createtime is more than three days
			// before now. createtime is compared as text with datetime('now','-3 day'), a UTC
			// 'YYYY-MM-DD HH:MM:SS' string, so the test holds only for values stored in that form.
			db.execSQL("DELETE FROM bx_notification WHERE status<>1 AND createtime<datetime('now', '-3 day')");
		}
	}

}
