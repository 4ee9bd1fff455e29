/*
 * Keeps the photo rows of the SQLite table bx_secret_photo, each tied to a secret dialog through
 * secretprimid, using a database handle owned by the caller. Rows with primid 0 form their own
 * group: getUploadList returns them and deleteUploadPhoto removes them, while updateInfo and
 * deletePrimd, which need a positive primid, never touch them. Inserts run in transactions and
 * only on an open, writable database. Reads copy each cursor column into a SecretPhoto, and a miss
 * gives an empty object or list instead of null.
 */
package cn.dratalia.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DBSecretPhoto {

	private SQLiteDatabase db = null;

	public DBSecretPhoto(SQLiteDatabase theSQLLiteDatabase) {

		this.db = theSQLLiteDatabase;
	}

	/**
	 * The 11 positional values must match the table's column order; the try/finally commits only
	 * when execSQL succeeds and rolls back otherwise.
	 */
	public void newPhoto(SecretPhoto secretphoto) {

		if (this.db != null) {
			if ((this.db.isOpen()) && (!this.db.isReadOnly())) {
				try {
					this.db.beginTransaction();
					this.db.execSQL(
							"INSERT INTO bx_secret_photo VALUES(?,?,?,?,?,?,?,?,?,?,?)",
							new Object[] {
									Integer.valueOf(secretphoto.primid),
									Integer.valueOf(secretphoto.userprimid),
									secretphoto.createtime,
									secretphoto.filename, secretphoto.path,
									secretphoto.encodepath,
									secretphoto.thumbpath, secretphoto.ext,
									Integer.valueOf(secretphoto.size),
									Integer.valueOf(secretphoto.storein),
									Integer.valueOf(secretphoto.secretprimid) });

					this.db.setTransactionSuccessful();
				} finally {
					this.db.endTransaction();
				}
			}
		}
	}

	/**
	 * One transaction covers the whole list, so either every photo is inserted or, if any insert
	 * throws, none are.
	 */
	public void newPhotos(List<SecretPhoto> secretphotolist) {

		if (this.db != null) {
			if ((this.db.isOpen()) && (!this.db.isReadOnly())) {
				try {
					this.db.beginTransaction();

					for (SecretPhoto secretphoto : secretphotolist) {
						this.db.execSQL(
								"INSERT INTO bx_secret_photo VALUES(?,?,?,?,?,?,?,?,?,?,?)",
								new Object[] {
										Integer.valueOf(secretphoto.primid),
										Integer.valueOf(secretphoto.userprimid),
										secretphoto.createtime,
										secretphoto.filename, secretphoto.path,
										secretphoto.encodepath,
										secretphoto.thumbpath, secretphoto.ext,
										Integer.valueOf(secretphoto.size),
										Integer.valueOf(secretphoto.storein),
										Integer.valueOf(secretphoto.secretprimid) });
					}

					this.db.setTransactionSuccessful();
				} finally {
					this.db.endTransaction();
				}
			}
		}
	}

	/**
	 * Overwrites every column except primid itself, which serves only as the key; rows whose
	 * primid is 0 or less can't be updated here.
	 */
	public void updateInfo(SecretPhoto secretphoto) {

		if (this.db != null) {
			if (secretphoto.primid > 0) {
				ContentValues content = new ContentValues();
				content.put("userprimid",
						Integer.valueOf(secretphoto.userprimid));
				content.put("createtime", secretphoto.createtime);
				content.put("filename", secretphoto.filename);
				content.put("path", secretphoto.path);
				content.put("encodepath", secretphoto.encodepath);
				content.put("thumbpath", secretphoto.thumbpath);
				content.put("ext", secretphoto.ext);
				content.put("size", Integer.valueOf(secretphoto.size));
				content.put("storein", Integer.valueOf(secretphoto.storein));
				content.put("secretprimid",
						Integer.valueOf(secretphoto.secretprimid));

				this.db.update("bx_secret_photo", content, "primid=?",
						new String[] { String.valueOf(secretphoto.primid) });
			}
		}
	}

	/**
	 * Returns a new SecretPhoto with constructor defaults when the id is not positive or no row
	 * matches, so a miss is never signalled by null.
	 */
	public SecretPhoto getInfoArrByPrimid(int primid) {

		SecretPhoto secretphoto = new SecretPhoto();

		if (this.db != null) {
			if (primid > 0) {
				Cursor cr;

				cr = this.db.rawQuery(
						"SELECT * FROM bx_secret_photo WHERE primid=" + primid,
						null);
				if ((cr != null) && (cr.getCount() > 0)) {
					cr.moveToFirst();

					secretphoto.primid = cr.getInt(cr.getColumnIndex("primid"));
					secretphoto.userprimid = cr.getInt(cr
							.getColumnIndex("userprimid"));
					secretphoto.createtime = cr.getString(cr
							.getColumnIndex("createtime"));
					secretphoto.filename = cr.getString(cr
							.getColumnIndex("filename"));
					secretphoto.path = cr.getString(cr.getColumnIndex("path"));
					secretphoto.encodepath = cr.getString(cr
							.getColumnIndex("encodepath"));
					secretphoto.thumbpath = cr.getString(cr
							.getColumnIndex("thumbpath"));
					secretphoto.ext = cr.getString(cr.getColumnIndex("ext"));
					secretphoto.size = cr.getInt(cr.getColumnIndex("size"));
					secretphoto.storein = cr
							.getInt(cr.getColumnIndex("storein"));
					secretphoto.secretprimid = cr.getInt(cr
							.getColumnIndex("secretprimid"));
				}

				if (cr != null)
					cr.close();
			}
		}

		return secretphoto;
	}

	public List<SecretPhoto> getListBySecretPrimid(int secretprimid, int start,
			int offset) {

		List<SecretPhoto> secretphotoarr = new ArrayList<SecretPhoto>();

		if (this.db != null) {
			if ((secretprimid > 0) && (start >= 0) && (offset > 0)) {
				Cursor cr;

				// There is no ORDER BY, so the page is cut from whatever row order SQLite returns;
				// for example, start=0 and offset=5 gives up to five photos of this dialog.
				cr = this.db.rawQuery(
						"SELECT * FROM bx_secret_photo WHERE secretprimid="
								+ secretprimid + " LIMIT " + start + ","
								+ offset, null);
				if ((cr != null) && (cr.getCount() > 0)) {
					while (cr.moveToNext()) {
						SecretPhoto secretphoto = new SecretPhoto();

						secretphoto.primid = cr.getInt(cr
								.getColumnIndex("primid"));
						secretphoto.userprimid = cr.getInt(cr
								.getColumnIndex("userprimid"));
						secretphoto.createtime = cr.getString(cr
								.getColumnIndex("createtime"));
						secretphoto.filename = cr.getString(cr
								.getColumnIndex("filename"));
						secretphoto.path = cr.getString(cr
								.getColumnIndex("path"));
						secretphoto.encodepath = cr.getString(cr
								.getColumnIndex("encodepath"));
						secretphoto.thumbpath = cr.getString(cr
								.getColumnIndex("thumbpath"));
						secretphoto.ext = cr.getString(cr.getColumnIndex("ext"));
						secretphoto.size = cr
								.getInt(cr.getColumnIndex("size"));
						secretphoto.storein = cr.getInt(cr
								.getColumnIndex("storein"));
						secretphoto.secretprimid = cr.getInt(cr
								.getColumnIndex("secretprimid"));

						secretphotoarr.add(secretphoto);
					}
				}

				if (cr != null)
					cr.close();
			}
		}

		return secretphotoarr;
	}

	/**
	 * Returns every row stored with primid 0, whatever dialog it belongs to; when there are none,
	 * moveToNext() is false at once and the list stays empty.
	 */
	public List<SecretPhoto> getUploadList() {

		List<SecretPhoto> secretphotoarr = new ArrayList<SecretPhoto>();

		if (this.db != null) {
			Cursor cr;

			cr = this.db
					.rawQuery("SELECT * FROM bx_secret_photo WHERE primid=0",
							null);
			if (cr != null) {
				while (cr.moveToNext()) {
					SecretPhoto secretphoto = new SecretPhoto();

					secretphoto.primid = cr.getInt(cr.getColumnIndex("primid"));
					secretphoto.userprimid = cr.getInt(cr
							.getColumnIndex("userprimid"));
					secretphoto.createtime = cr.getString(cr
							.getColumnIndex("createtime"));
					secretphoto.filename = cr.getString(cr
							.getColumnIndex("filename"));
					secretphoto.path = cr.getString(cr.getColumnIndex("path"));
					secretphoto.encodepath = cr.getString(cr
							.getColumnIndex("encodepath"));
					secretphoto.thumbpath = cr.getString(cr
							.getColumnIndex("thumbpath"));
					secretphoto.ext = cr.getString(cr.getColumnIndex("ext"));
					secretphoto.size = cr.getInt(cr.getColumnIndex("size"));
					secretphoto.storein = cr.getInt(cr
							.getColumnIndex("storein"));
					secretphoto.secretprimid = cr.getInt(cr
							.getColumnIndex("secretprimid"));

					secretphotoarr.add(secretphoto);
				}

				cr.close();
			}
		}

		return secretphotoarr;
	}

	/**
	 * Removes a single photo by its positive primid; rows with primid 0 must go through
	 * deleteUploadPhoto instead.
	 */
	public void deletePrimd(int primid) {

		if (this.db != null) {
			if (primid > 0) {
				this.db.execSQL("DELETE FROM bx_secret_photo WHERE primid="
						+ primid);
			}
		}
	}

	/**
	 * Removes all photos attached to one dialog, leaving the dialog row itself in place.
	 */
	public void deleteBySecretPrimid(int secretprimid) {

		if (this.db != null) {
			if (secretprimid > 0) {
				this.db.execSQL("DELETE FROM bx_secret_photo WHERE secretprimid="
						+ secretprimid);
			}
		}
	}

	/**
	 * Deletes only the primid-0 row with this exact path in the given dialog; an empty path or a
	 * non-positive dialog id does nothing.
	 */
	public void deleteUploadPhoto(String path, int secretprimid) {

		if (this.db != null) {
			if (!path.equals("")) {
				if (secretprimid > 0) {
					// The path is bound as a parameter, so quotes or other special characters in
					// it are matched literally.
					this.db.execSQL("DELETE FROM bx_secret_photo WHERE path=?"
							+ " AND primid=0 AND secretprimid="
							+ secretprimid, new Object[] { path });
				}
			}
		}
	}
}
