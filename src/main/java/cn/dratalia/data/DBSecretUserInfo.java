/*
 * Reads and writes rows of the bx_secret_userinfo table through one SQLiteDatabase passed in at
 * construction, copying each row to and from a SecretUserInfo object. Inserts run inside
 * transactions and bind thirteen values by position, so their order must match the table's column
 * order. Updates match on primid, lookups match on imuserid ignoring case or on userprimid, and
 * deletion matches on userprimid. Each data method does nothing when the database handle is null,
 * and lookups then return an unfilled SecretUserInfo.
 */
package cn.dratalia.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class DBSecretUserInfo {

	/**
	 * Shared by every method; leaving it null turns each read and write into a no-op.
	 */
	private SQLiteDatabase db = null;

	public DBSecretUserInfo(SQLiteDatabase theSQLLiteDatabase) {
		this.db = theSQLLiteDatabase;
	}

	public void newSecretUserInfo(SecretUserInfo secretUserInfo) {
		// The insert runs only on an open, writable database; otherwise the object is dropped
		// without any error.
		if (this.db != null && this.db.isOpen() && !this.db.isReadOnly()) {
			try {
				this.db.beginTransaction();
				// VALUES has no column list, so these thirteen values fill the table's columns in
				// declared order; adding or reordering a column means changing this array to
				// match.
				this.db.execSQL(
						"INSERT INTO bx_secret_userinfo VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] { secretUserInfo.primid,
								secretUserInfo.userprimid, secretUserInfo.name,
								secretUserInfo.imuserid, secretUserInfo.age,
								secretUserInfo.gender,
								secretUserInfo.createtime,
								secretUserInfo.description,
								secretUserInfo.updatetime,
								secretUserInfo.avatar,
								secretUserInfo.avatarpath,
								secretUserInfo.bluravatar,
								secretUserInfo.status });
				this.db.setTransactionSuccessful();
			} finally {
				// Runs even when execSQL throws, and commits only if setTransactionSuccessful was
				// reached; otherwise the insert is rolled back.
				this.db.endTransaction();
			}
		}
	}

	public void newSecretUserInfos(List<SecretUserInfo> secretUserInfos) {
		if (this.db != null && this.db.isOpen() && !this.db.isReadOnly()) {
			try {
				// One transaction covers the whole list, so a failing insert on, say, the third
				// item also rolls back the first two; an empty list commits nothing.
				this.db.beginTransaction();
				for (SecretUserInfo secretUserInfo : secretUserInfos) {
					this.db.execSQL(
							"INSERT INTO bx_secret_userinfo VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)",
							new Object[] { secretUserInfo.primid,
									secretUserInfo.userprimid,
									secretUserInfo.name,
									secretUserInfo.imuserid,
									secretUserInfo.age, secretUserInfo.gender,
									secretUserInfo.createtime,
									secretUserInfo.description,
									secretUserInfo.updatetime,
									secretUserInfo.avatar,
									secretUserInfo.avatarpath,
									secretUserInfo.bluravatar,
									secretUserInfo.status });
				}
				this.db.setTransactionSuccessful();
			} finally {
				this.db.endTransaction();
			}
		}
	}

	public void updateInfo(SecretUserInfo secretUserInfo) {
		// Needs a positive primid; primid, userprimid and createtime are not written, so they keep
		// their stored values.
		if (this.db != null && secretUserInfo.primid > 0) {
			ContentValues values = new ContentValues();
			values.put("age", secretUserInfo.age);
			values.put("name", secretUserInfo.name);
			values.put("imuserid", secretUserInfo.imuserid);
			values.put("gender", secretUserInfo.gender);
			values.put("description", secretUserInfo.description);
			values.put("updatetime", secretUserInfo.updatetime);
			values.put("status", secretUserInfo.status);
			values.put("avatar", secretUserInfo.avatar);
			values.put("avatarpath", secretUserInfo.avatarpath);
			values.put("bluravatar", secretUserInfo.bluravatar);
			// Changes only the row whose primid matches; if none matches, nothing is inserted and
			// nothing changes.
			this.db.update("bx_secret_userinfo", values, "primid=?",
					new String[] { String.valueOf(secretUserInfo.primid) });
		}
	}

	public SecretUserInfo getInfoArrByIMUserid(String IMUserId) {
		SecretUserInfo secretUserInfo = new SecretUserInfo();
		// IMUserId must be non-null because equals is called on it; an empty id skips the query.
		if (this.db != null && !IMUserId.equals("")) {
			// Both sides are lowercased, so a lookup for "AbC" finds a row stored as "abc".
			Cursor cursor = this.db.rawQuery(
					"SELECT * FROM bx_secret_userinfo WHERE LOWER(imuserid)=?",
					new String[] { IMUserId.toLowerCase() });
			if (cursor != null && cursor.getCount() > 0) {
				// Only the first matching row is copied; if several rows share the id, which one
				// comes first is left to SQLite.
				cursor.moveToFirst();
				secretUserInfo.primid = cursor.getInt(cursor
						.getColumnIndex("primid"));
				secretUserInfo.userprimid = cursor.getInt(cursor
						.getColumnIndex("userprimid"));
				secretUserInfo.name = cursor.getString(cursor
						.getColumnIndex("name"));
				secretUserInfo.imuserid = cursor.getString(cursor
						.getColumnIndex("imuserid"));
				secretUserInfo.age = cursor.getInt(cursor
						.getColumnIndex("age"));
				secretUserInfo.gender = cursor.getInt(cursor
						.getColumnIndex("gender"));
				secretUserInfo.createtime = cursor.getString(cursor
						.getColumnIndex("createtime"));
				secretUserInfo.description = cursor.getString(cursor
						.getColumnIndex("description"));
				secretUserInfo.updatetime = cursor.getString(cursor
						.getColumnIndex("updatetime"));
				secretUserInfo.avatar = cursor.getInt(cursor
						.getColumnIndex("avatar"));
				secretUserInfo.avatarpath = cursor.getString(cursor
						.getColumnIndex("avatarpath"));
				secretUserInfo.bluravatar = cursor.getString(cursor
						.getColumnIndex("bluravatar"));
				secretUserInfo.status = cursor.getInt(cursor
						.getColumnIndex("status"));
			}
			// Closed whether or not a row matched, so the cursor is released on both paths.
			if (cursor != null) {
				cursor.close();
			}
		}
		// When nothing matched, the id was empty or the database was null, this is the fresh
		// object with no fields set from the table.
		return secretUserInfo;
	}

	public SecretUserInfo getInfoArrByUserPrimid(int userprimid) {
		SecretUserInfo secretUserInfo = new SecretUserInfo();
		// A userprimid of zero or less skips the query; the int is concatenated straight into the
		// SQL text.
		if (this.db != null && userprimid > 0) {
			Cursor cursor = this.db
					.rawQuery(
							"SELECT * FROM bx_secret_userinfo WHERE userprimid="
									+ userprimid, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				secretUserInfo.primid = cursor.getInt(cursor
						.getColumnIndex("primid"));
				secretUserInfo.userprimid = cursor.getInt(cursor
						.getColumnIndex("userprimid"));
				secretUserInfo.name = cursor.getString(cursor
						.getColumnIndex("name"));
				secretUserInfo.imuserid = cursor.getString(cursor
						.getColumnIndex("imuserid"));
				secretUserInfo.age = cursor.getInt(cursor
						.getColumnIndex("age"));
				secretUserInfo.gender = cursor.getInt(cursor
						.getColumnIndex("gender"));
				secretUserInfo.createtime = cursor.getString(cursor
						.getColumnIndex("createtime"));
				secretUserInfo.description = cursor.getString(cursor
						.getColumnIndex("description"));
				secretUserInfo.updatetime = cursor.getString(cursor
						.getColumnIndex("updatetime"));
				secretUserInfo.avatar = cursor.getInt(cursor
						.getColumnIndex("avatar"));
				secretUserInfo.avatarpath = cursor.getString(cursor
						.getColumnIndex("avatarpath"));
				secretUserInfo.bluravatar = cursor.getString(cursor
						.getColumnIndex("bluravatar"));
				secretUserInfo.status = cursor.getInt(cursor
						.getColumnIndex("status"));
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return secretUserInfo;
	}

	/**
	 * Removes every row with this userprimid, not just the first, and does nothing for zero or
	 * negative values.
	 */
	public void deleteByUserPrimid(int userprimid) {
		if (this.db != null && userprimid > 0) {
			this.db.execSQL("DELETE FROM bx_secret_userinfo WHERE userprimid="
					+ userprimid);
		}
	}
}
