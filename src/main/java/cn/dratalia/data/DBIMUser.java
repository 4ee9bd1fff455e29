/*
 * Maps rows of bx_im_user to and from IMUser objects through a database handle the caller
 * supplies. Write methods work only when the handle is open and writable and run their inserts
 * inside a transaction; read methods return an IMUser that keeps its default field values when
 * nothing matches. The class never opens or closes the handle, so its lifetime belongs to the
 * caller.
 */
package cn.dratalia.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class DBIMUser {
	private SQLiteDatabase db = null;
	
	public DBIMUser(SQLiteDatabase theSQLLiteDatabase) {
		this.db = theSQLLiteDatabase;
	}
	
	/**
	 * The insert is positional, so the order of the values must match the column order of
	 * bx_im_user in DBHelper; if a column is added there, this list must grow too. When the handle
	 * is closed or read-only, nothing is written.
	 */
	public void newIMUser(IMUser imUser) {
		if (db != null && db.isOpen() && !db.isReadOnly()) {
			try {
				db.beginTransaction();
				db.execSQL("INSERT INTO bx_im_user VALUES(?,?,?,?,?,?,?)", 
						new Object[]{imUser.primid, imUser.parentid, imUser.usertype, imUser.createtime, imUser.userid, imUser.passwd, imUser.servicename});
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}
	
	/**
	 * Every insert shares one transaction: if any of them throws, endTransaction runs without the
	 * success mark and none of the rows are kept. An empty list commits nothing.
	 */
	public void newIMUsers(List<IMUser> imUsers) {
		if (db != null && db.isOpen() && !db.isReadOnly()) {
			try {
				db.beginTransaction();

				for (IMUser imUser : imUsers) {
					db.execSQL("INSERT INTO bx_im_user VALUES(?,?,?,?,?,?,?)", 
							new Object[]{imUser.primid, imUser.parentid, imUser.usertype, imUser.createtime, imUser.userid, imUser.passwd, imUser.servicename});
				}

				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}
	
	/**
	 * Queries only when both ids are positive. When several rows match, only the first is copied.
	 */
	public IMUser getInfoArr(int parentid, int userType) {
		IMUser imUser = new IMUser();
		
		if (db != null && parentid > 0 && userType > 0) {
			Cursor cursor = db.rawQuery("SELECT * FROM bx_im_user WHERE parentid=" + parentid + " AND usertype=" + userType, null);
			
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				imUser.primid = cursor.getInt(cursor.getColumnIndex("primid"));
				imUser.parentid = cursor.getInt(cursor.getColumnIndex("parentid"));
				imUser.usertype = cursor.getInt(cursor.getColumnIndex("usertype"));
				imUser.createtime = cursor.getString(cursor.getColumnIndex("createtime"));
				imUser.userid = cursor.getString(cursor.getColumnIndex("userid"));
				imUser.passwd = cursor.getString(cursor.getColumnIndex("passwd"));
				imUser.servicename = cursor.getString(cursor.getColumnIndex("servicename"));
			}
			
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return imUser;
	}
	
	public IMUser getInfoArrByUserId(String userId) {
		IMUser imUser = new IMUser();
		
		// userId must not be null. Matching ignores case because both sides are lowercased, and
		// only the argument is trimmed, so " ABC " matches a stored "abc". An empty string skips
		// the query.
		if (db != null && !userId.equals("")) {
			Cursor cursor = db.rawQuery("SELECT * FROM bx_im_user WHERE LOWER(userid)=?", new String[]{userId.toLowerCase().trim()});
			
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				imUser.primid = cursor.getInt(cursor.getColumnIndex("primid"));
				imUser.parentid = cursor.getInt(cursor.getColumnIndex("parentid"));
				imUser.usertype = cursor.getInt(cursor.getColumnIndex("usertype"));
				imUser.createtime = cursor.getString(cursor.getColumnIndex("createtime"));
				imUser.userid = cursor.getString(cursor.getColumnIndex("userid"));
				imUser.passwd = cursor.getString(cursor.getColumnIndex("passwd"));
				imUser.servicename = cursor.getString(cursor.getColumnIndex("servicename"));
			}
			
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return imUser;
	}
	
	public boolean isExist(int parentId, int userType) {
		boolean exist = false;
		
		if (db != null && parentId > 0 && userType > 0) {
			// count(1) returns exactly one row, so the answer comes from the nums value and not
			// from the row count.
			Cursor cursor = db.rawQuery("SELECT count(1) AS nums FROM bx_im_user WHERE parentid=" + parentId + " AND usertype=" + userType, null);
			
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				
				if (cursor.getInt(cursor.getColumnIndex("nums")) > 0) {
					exist = true;
				}
			}
			
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return exist;
	}
	
	/**
	 * Removes every row with this primid and does nothing when there is no handle.
	 */
	public void deleteByPrimid(int primid) {
		if (db != null) {
			db.execSQL("DELETE FROM bx_im_user WHERE primid=" + primid);
		}
	}
}
