/*
 * Stores, updates, reads and deletes rows of the bx_secret_description_comment SQLite table,
 * mapping each to a SecretDescriptionComment with seventeen columns, among them a parent id in
 * secretdescriptionprimid, content, place names, two coordinate pairs and a status. Every method
 * works through the single SQLiteDatabase handle given to the constructor and does nothing, or
 * returns an empty object or list, when it is null. Inserts are wrapped in transactions and bind
 * values by position, updates change only status, and reads fetch one row by primid or page
 * through the rows of one parent id.
 */
package cn.dratalia.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DBSecretDescriptionComment {

	/**
	 * Shared by all methods; this class never opens or closes it.
	 */
	private SQLiteDatabase db = null;

	public DBSecretDescriptionComment(SQLiteDatabase theSQLLiteDatabase) {
		this.db = theSQLLiteDatabase;
	}

	/**
	 * 
	 * 新增信息
	 * 
	 * @param param
	 */
	public void newComment(SecretDescriptionComment param) {
		if (null != db) {
			// Writes happen only on an open, writable handle; otherwise the row is dropped without
			// error.
			if (db.isOpen() && !db.isReadOnly()) {
				try {
					db.beginTransaction();
					// Seventeen positional values with no column list, so their order must match
					// the table's column order exactly, including poslatitude and poslongitude
					// after updatetime.
					db.execSQL("INSERT INTO bx_secret_description_comment VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
							new Object[] { param.primid, param.userprimid, param.createtime,
									param.secretdescriptionprimid, param.content, param.atuserprimid, param.locationid,
									param.provincename, param.cityname, param.districtname, param.latitude,
									param.longitude, param.radius, param.updatetime, param.poslatitude,
									param.poslongitude, param.status });
					// Reached only if the insert succeeded; endTransaction then commits, otherwise
					// it rolls back and the exception propagates.
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
		}
	}

	/**
	 * 
	 * 批量新增信息
	 * 
	 * @param params
	 */
	public void newComments(List<SecretDescriptionComment> params) {
		if (null != db) {
			if (db.isOpen() && !db.isReadOnly()) {
				try {
					db.beginTransaction();
					// All rows share one transaction: any failed insert discards the whole batch,
					// and an empty list commits nothing.
					for (SecretDescriptionComment param : params) {
						db.execSQL("INSERT INTO bx_secret_description_comment VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
								new Object[] { param.primid, param.userprimid, param.createtime,
										param.secretdescriptionprimid, param.content, param.atuserprimid,
										param.locationid, param.provincename, param.cityname, param.districtname,
										param.latitude, param.longitude, param.radius, param.updatetime,
										param.poslatitude, param.poslongitude, param.status });
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
		}
	}

	/**
	 * 
	 * 修改信息，根据primid
	 * 
	 * @param param
	 */
	public void updateInfo(SecretDescriptionComment param) {
		if (null != db) {
			// Only status is written; the other columns keep their stored values, and a
			// non-positive primid is ignored.
			if (param.primid > 0) {
				ContentValues values = new ContentValues();
				values.put("status", param.status);

				db.update("bx_secret_description_comment", values, "primid=?",
						new String[] { String.valueOf(param.primid) });
			}
		}
	}

	/**
	 * 
	 * 根据primid获取信息
	 * 
	 * @param primid
	 *            信息唯一ID
	 * @return
	 */
	public SecretDescriptionComment getInfoArrByPrimid(int primid) {
		// Returned unfilled when the handle is null, primid is non-positive or no row matches, so
		// callers get an object, never null.
		SecretDescriptionComment info = new SecretDescriptionComment();
		if (null != db) {
			if (primid > 0) {
				Cursor cursor = db.rawQuery("SELECT * FROM bx_secret_description_comment WHERE primid=" + primid, null);
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						info.primid = cursor.getInt(cursor.getColumnIndex("primid"));
						info.userprimid = cursor.getInt(cursor.getColumnIndex("userprimid"));
						info.createtime = cursor.getString(cursor.getColumnIndex("createtime"));
						info.secretdescriptionprimid = cursor.getInt(cursor.getColumnIndex("secretdescriptionprimid"));
						info.content = cursor.getString(cursor.getColumnIndex("content"));
						info.atuserprimid = cursor.getInt(cursor.getColumnIndex("atuserprimid"));
						info.locationid = cursor.getInt(cursor.getColumnIndex("locationid"));
						info.provincename = cursor.getString(cursor.getColumnIndex("provincename"));
						info.cityname = cursor.getString(cursor.getColumnIndex("cityname"));
						info.districtname = cursor.getString(cursor.getColumnIndex("districtname"));
						info.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
						info.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
						info.radius = cursor.getInt(cursor.getColumnIndex("radius"));
						info.updatetime = cursor.getString(cursor.getColumnIndex("updatetime"));
						info.poslatitude = cursor.getDouble(cursor.getColumnIndex("poslatitude"));
						info.poslongitude = cursor.getDouble(cursor.getColumnIndex("poslongitude"));
						info.status = cursor.getInt(cursor.getColumnIndex("status"));
					}
				}
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return info;
	}

	/**
	 * 
	 * 根据secretdescriptionprimid获取对应列表
	 * 
	 * @param secretdescriptionprimid
	 *            秘密唯一ID
	 * @param begin
	 *            开始位置
	 * @param offset
	 *            加载数量
	 * @param orderBy
	 *            排序方式
	 *            <p>
	 *            1-createtime
	 * @return
	 */
	public List<SecretDescriptionComment> getListBySecretPrimid(int secretdescriptionprimid, int begin, int offset,
			int orderBy) {
		List<SecretDescriptionComment> result = new ArrayList<SecretDescriptionComment>();
		if (null != db) {
			// A non-positive parent id, a negative begin or a non-positive offset returns an empty
			// list.
			if (secretdescriptionprimid > 0 & begin >= 0 & offset > 0) {
				String postfix = "";
				// Only 1 sorts, newest createtime first; other values leave row order and page
				// contents to SQLite.
				if (orderBy == 1) {
					postfix = " ORDER BY createtime DESC";
				}
				// LIMIT begin,offset skips begin rows and returns at most offset, so begin=0,
				// offset=20 gives the first twenty rows of that parent.
				Cursor cursor = db.rawQuery("SELECT * FROM bx_secret_description_comment WHERE secretdescriptionprimid="
						+ secretdescriptionprimid + postfix + " LIMIT " + begin + "," + offset, null);
				if (cursor != null) {
					// moveToNext returns false at once on an empty cursor, so no separate count
					// check is needed here.
					while (cursor.moveToNext()) {
						SecretDescriptionComment info = new SecretDescriptionComment();
						info.primid = cursor.getInt(cursor.getColumnIndex("primid"));
						info.userprimid = cursor.getInt(cursor.getColumnIndex("userprimid"));
						info.createtime = cursor.getString(cursor.getColumnIndex("createtime"));
						info.secretdescriptionprimid = cursor.getInt(cursor.getColumnIndex("secretdescriptionprimid"));
						info.content = cursor.getString(cursor.getColumnIndex("content"));
						info.atuserprimid = cursor.getInt(cursor.getColumnIndex("atuserprimid"));
						info.locationid = cursor.getInt(cursor.getColumnIndex("locationid"));
						info.provincename = cursor.getString(cursor.getColumnIndex("provincename"));
						info.cityname = cursor.getString(cursor.getColumnIndex("cityname"));
						info.districtname = cursor.getString(cursor.getColumnIndex("districtname"));
						info.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
						info.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
						info.radius = cursor.getInt(cursor.getColumnIndex("radius"));
						info.updatetime = cursor.getString(cursor.getColumnIndex("updatetime"));
						info.poslatitude = cursor.getDouble(cursor.getColumnIndex("poslatitude"));
						info.poslongitude = cursor.getDouble(cursor.getColumnIndex("poslongitude"));
						info.status = cursor.getInt(cursor.getColumnIndex("status"));
						result.add(info);
					}
				}
				// Closed after copying, since each row's values are already held in the new
				// objects.
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return result;
	}

	/**
	 * 
	 * 根据primid删除信息
	 * 
	 * @param primid
	 *            信息唯一ID
	 */
	public void deleteByPrimid(int primid) {
		if (null != db) {
			if (primid > 0) {
				// Zero or negative ids are skipped.
				db.execSQL("DELETE FROM bx_secret_description_comment WHERE primid=" + primid);
			}
		}
	}

	/**
	 * 
	 * 根据secretdescriptionprimid删除信息
	 * 
	 * @param secretdescriptionprimid
	 */
	public void deleteBySecretPrimid(int secretdescriptionprimid) {
		if (null != db) {
			if (secretdescriptionprimid > 0) {
				// Removes every row under that parent id in one statement.
				db.execSQL("DELETE FROM bx_secret_description_comment WHERE secretdescriptionprimid="
						+ secretdescriptionprimid);
			}
		}
	}

	/**
	 * 
	 * 根据status删除信息
	 * 
	 * @param status
	 */
	public void deleteByStatus(int status) {
		if (null != db) {

			// No range check on status: any value, zero included, deletes all rows whose status
			// equals it.
			db.execSQL("DELETE FROM bx_secret_description_comment WHERE status=" + status);
		}
	}
}
