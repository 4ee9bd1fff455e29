/*
 * Stores and reads rows of the bx_share_photo table through a SQLiteDatabase supplied by the
 * caller, turning each row into a SharePhoto and each SharePhoto back into a row. Inserts bind
 * values by position, so the order of fields in the argument arrays must follow the table's column
 * order, while reads look up each column by name. Rows whose primid is 0 form a separate set:
 * getUploadList returns them and deleteUploadPhoto removes them. updateInfo, getInfoArrByPrimid
 * and deletePrimd skip any primid that is not positive. Every method first checks that the handle
 * is non-null and otherwise returns an empty result or does nothing.
 */
package cn.dratalia.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DBSharePhoto {
	/**
	 * Shared by every method. The class never opens or closes this handle, so the caller owns its
	 * lifetime, and each method treats null as "do nothing".
	 */
	private SQLiteDatabase db = null;
	
	public DBSharePhoto(SQLiteDatabase theSQLLiteDatabase) {
        this.db = theSQLLiteDatabase;
    }

	/**
	 * Inserts one row inside its own transaction. If execSQL throws, setTransactionSuccessful is
	 * skipped, endTransaction in the finally block rolls the insert back, and the exception
	 * reaches the caller. A closed or read-only database is skipped without any error.
	 */
	public void newPhoto(final SharePhoto sharePhoto) {
		if (db != null)
			if (db.isOpen() && !db.isReadOnly()) {
				try {
					db.beginTransaction();
					// Twelve placeholders are bound by position with no column list, so this array
					// must match the table's column order exactly.
					db.execSQL("INSERT INTO bx_share_photo VALUES(?,?,?,?,?,?,?,?,?,?,?,?)",
							new Object[] { sharePhoto.primid, sharePhoto.userprimid,
									sharePhoto.createtime, sharePhoto.filename, sharePhoto.path, sharePhoto.encodepath,
									sharePhoto.thumbpath, sharePhoto.ext, sharePhoto.size, sharePhoto.storein,
									sharePhoto.status, sharePhoto.shareprimid });
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
	}

	/**
	 * All photos go into one transaction, so either every row is committed or none is, when any
	 * insert throws. An empty list commits an empty transaction.
	 */
	public void newPhotos(List<SharePhoto> sharePhotos) {
		if (db != null)
			if (db.isOpen() && !db.isReadOnly()) {
				try {
					db.beginTransaction();
					for (SharePhoto sharePhoto : sharePhotos) {
						db.execSQL("INSERT INTO bx_share_photo VALUES(?,?,?,?,?,?,?,?,?,?,?,?)",
								new Object[] { sharePhoto.primid, sharePhoto.userprimid,
										sharePhoto.createtime, sharePhoto.filename, sharePhoto.path, sharePhoto.encodepath,
										sharePhoto.thumbpath, sharePhoto.ext, sharePhoto.size, sharePhoto.storein,
										sharePhoto.status, sharePhoto.shareprimid });
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
	}

	/**
	 * Rewrites every column except primid for the row whose primid matches. A primid of 0 or less
	 * does nothing, so rows with primid 0 cannot be changed here.
	 */
	public void updateInfo(final SharePhoto sharePhoto) {
		if (db != null)
			if (sharePhoto.primid > 0) {
				ContentValues cValues = new ContentValues();
				cValues.put("userprimid", sharePhoto.userprimid);
				cValues.put("createtime", sharePhoto.createtime);
				cValues.put("filename", sharePhoto.filename);
				cValues.put("path", sharePhoto.path);
				cValues.put("encodepath", sharePhoto.encodepath);
				cValues.put("thumbpath", sharePhoto.thumbpath);
				cValues.put("ext", sharePhoto.ext);
				cValues.put("size", sharePhoto.size);
				cValues.put("storein", sharePhoto.storein);
				cValues.put("status", sharePhoto.status);
				cValues.put("shareprimid", sharePhoto.shareprimid);
				String where = "primid=?";
				String[] whereValue = { Integer.toString(sharePhoto.primid) };
				db.update("bx_share_photo", cValues, where, whereValue);
			}
	}

	/**
	 * Returns the freshly built SharePhoto untouched when the handle is null, primid is not
	 * positive or no row matches. Callers must therefore inspect its fields to tell a miss from a
	 * hit. Only the first matching row is read.
	 */
	public SharePhoto getInfoArrByPrimid(final int primid) {
		SharePhoto sharePhoto = new SharePhoto();

		if (db != null)
			if (primid > 0) {
				Cursor mCursor = db.rawQuery("SELECT * FROM bx_share_photo WHERE primid=" + primid, null);
				if (mCursor != null)
					if (mCursor.getCount() > 0) {
						mCursor.moveToFirst();
						sharePhoto.primid = mCursor.getInt(mCursor.getColumnIndex("primid"));
						sharePhoto.userprimid = mCursor.getInt(mCursor.getColumnIndex("userprimid"));
						sharePhoto.createtime = mCursor.getString(mCursor.getColumnIndex("createtime"));
						sharePhoto.filename = mCursor.getString(mCursor.getColumnIndex("filename"));
						sharePhoto.path = mCursor.getString(mCursor.getColumnIndex("path"));
						sharePhoto.encodepath = mCursor.getString(mCursor.getColumnIndex("encodepath"));
						sharePhoto.thumbpath = mCursor.getString(mCursor.getColumnIndex("thumbpath"));
						sharePhoto.ext = mCursor.getString(mCursor.getColumnIndex("ext"));
						sharePhoto.size = mCursor.getInt(mCursor.getColumnIndex("size"));
						sharePhoto.storein = mCursor.getInt(mCursor.getColumnIndex("storein"));
						sharePhoto.status = mCursor.getInt(mCursor.getColumnIndex("status"));
						sharePhoto.shareprimid = mCursor.getInt(mCursor.getColumnIndex("shareprimid"));
					}

				if (mCursor != null)
					mCursor.close();
			}

		return sharePhoto;
	}

	
	/**
	 * begin is the number of rows to skip and offset the number to return. SQLite reads "LIMIT
	 * 20,10" as skip 20 and take 10, which gives rows 21 to 30. No ORDER BY is given, so page
	 * boundaries follow whatever order SQLite yields.
	 */
	public List<SharePhoto> getListBySharePrimid(final int sharePrimid,final int begin,final int offset) {
		List<SharePhoto> sharePhotos = new ArrayList<SharePhoto>();

		if (db != null)
			if (sharePrimid > 0)
				if (begin >= 0)
					if (offset > 0) {
						Cursor mCursor = db.rawQuery("SELECT * FROM bx_share_photo WHERE shareprimid=" + sharePrimid + " LIMIT " + begin + "," + offset, null);
						if (mCursor != null)
							if (mCursor.getCount() > 0) {
								// A new cursor sits before the first row, so moveToNext both
								// advances to row one and ends the loop after the last row.
								while (mCursor.moveToNext()) {
									SharePhoto sharePhoto = new SharePhoto();
									
									sharePhoto.primid = mCursor.getInt(mCursor.getColumnIndex("primid"));
									sharePhoto.userprimid = mCursor.getInt(mCursor.getColumnIndex("userprimid"));
									sharePhoto.createtime = mCursor.getString(mCursor.getColumnIndex("createtime"));
									sharePhoto.filename = mCursor.getString(mCursor.getColumnIndex("filename"));
									sharePhoto.path = mCursor.getString(mCursor.getColumnIndex("path"));
									sharePhoto.encodepath = mCursor.getString(mCursor.getColumnIndex("encodepath"));
									sharePhoto.thumbpath = mCursor.getString(mCursor.getColumnIndex("thumbpath"));
									sharePhoto.ext = mCursor.getString(mCursor.getColumnIndex("ext"));
									sharePhoto.size = mCursor.getInt(mCursor.getColumnIndex("size"));
									sharePhoto.storein = mCursor.getInt(mCursor.getColumnIndex("storein"));
									sharePhoto.status = mCursor.getInt(mCursor.getColumnIndex("status"));
									sharePhoto.shareprimid = mCursor.getInt(mCursor.getColumnIndex("shareprimid"));
		
									sharePhotos.add(sharePhoto);
								}
							}
		
						if (mCursor != null)
							mCursor.close();
					}

		return sharePhotos;
	}
	
	/**
	 * Collects every row whose primid is 0, with no paging. These are the same rows that
	 * deleteUploadPhoto targets.
	 */
	public List<SharePhoto> getUploadList() {
		List<SharePhoto> sharePhotos = new ArrayList<SharePhoto>();

		if (db != null) {
			Cursor mCursor = db.rawQuery("SELECT * FROM bx_share_photo WHERE primid=0", null);
			if (mCursor != null)
				if (mCursor.getCount() > 0) {
					while (mCursor.moveToNext()) {
						SharePhoto sharePhoto = new SharePhoto();
						
						sharePhoto.primid = mCursor.getInt(mCursor.getColumnIndex("primid"));
						sharePhoto.userprimid = mCursor.getInt(mCursor.getColumnIndex("userprimid"));
						sharePhoto.createtime = mCursor.getString(mCursor.getColumnIndex("createtime"));
						sharePhoto.filename = mCursor.getString(mCursor.getColumnIndex("filename"));
						sharePhoto.path = mCursor.getString(mCursor.getColumnIndex("path"));
						sharePhoto.encodepath = mCursor.getString(mCursor.getColumnIndex("encodepath"));
						sharePhoto.thumbpath = mCursor.getString(mCursor.getColumnIndex("thumbpath"));
						sharePhoto.ext = mCursor.getString(mCursor.getColumnIndex("ext"));
						sharePhoto.size = mCursor.getInt(mCursor.getColumnIndex("size"));
						sharePhoto.storein = mCursor.getInt(mCursor.getColumnIndex("storein"));
						sharePhoto.status = mCursor.getInt(mCursor.getColumnIndex("status"));
						sharePhoto.shareprimid = mCursor.getInt(mCursor.getColumnIndex("shareprimid"));
	
						sharePhotos.add(sharePhoto);
					}
				}
	
			if (mCursor != null)
				mCursor.close();
		}

		return sharePhotos;
	}

	/**
	 * Removes only primid-0 rows that match both the path, which is bound as an argument, and the
	 * share. An empty path or a non-positive sharePrimid does nothing, and a null path throws
	 * NullPointerException from equals.
	 */
	public void deleteUploadPhoto(final String path,final int sharePrimid) {
		if (db != null)
			if (!path.equals(""))
				if (sharePrimid > 0)
					db.execSQL("DELETE FROM bx_share_photo WHERE path=? AND primid=0 AND shareprimid=" + sharePrimid, new Object[] { path });
	}

	/**
	 * Deletes every row belonging to the share, including rows whose primid is still 0.
	 */
	public void deleteBySharePrimid(final int sharePrimid) {
		if (db != null)
			if (sharePrimid > 0)
				db.execSQL("DELETE FROM bx_share_photo WHERE shareprimid=" + sharePrimid);
	}

	/**
	 * Removes rows with this primid. Because primid must be positive, this never reaches the
	 * primid-0 rows.
	 */
	public void deletePrimd(final int primid) {
		if (db != null)
			if (primid > 0)
				db.execSQL("DELETE FROM bx_share_photo WHERE primid=" + primid);
	}
	
}
