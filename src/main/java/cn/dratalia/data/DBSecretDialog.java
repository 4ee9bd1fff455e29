/*
 * Stores and reads secret-dialog rows in the SQLite table bx_secret_dialog, using a database
 * handle that the caller passes in and keeps ownership of. Writes can be single or batched inserts
 * in a transaction, or in-place updates keyed by primid. Reads copy cursor columns into
 * SecretDialog objects, either one row or a page sorted by recent activity. Deletes work by primid
 * or through a sweep of stale or non-active rows. Each method quietly does nothing, or returns an
 * empty result, when the handle is null or an id argument is not positive.
 */
package cn.dratalia.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DBSecretDialog {

	/**
	 * Every method checks this for null before using it, and none of them opens or closes it, so
	 * its lifetime belongs to whoever built this object.
	 */
	private SQLiteDatabase db = null;

	public DBSecretDialog(SQLiteDatabase theSQLLiteDatabase) {

		this.db = theSQLLiteDatabase;
	}

	/**
	 * Inserts one dialog, but only when the database is open and writable; otherwise the call
	 * returns without any effect or error.
	 */
	public void newSecretDialog(SecretDialog secretdialog) {

		if (this.db != null) {
			if ((this.db.isOpen()) && (!this.db.isReadOnly())) {
				try {
					this.db.beginTransaction();
					// VALUES is positional, so these 18 arguments must stay in the table's column
					// order; adding or reordering a column in the schema means changing this array
					// the same way.
					this.db.execSQL(
							"INSERT INTO bx_secret_dialog VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
							new Object[] {
									Integer.valueOf(secretdialog.primid),
									Integer.valueOf(secretdialog.userprimid),
									secretdialog.username,
									secretdialog.userbluravatar,
									Integer.valueOf(secretdialog.chatuserprimid),
									secretdialog.chatusername,
									secretdialog.chatbluravatar,
									secretdialog.createtime,
									Integer.valueOf(secretdialog.visible),
									secretdialog.visibletime,
									Integer.valueOf(secretdialog.request),
									secretdialog.closetime,
									Integer.valueOf(secretdialog.status),
									secretdialog.updatetime,
									Integer.valueOf(secretdialog.activenums),
									secretdialog.lastactivetime,
									Integer.valueOf(secretdialog.createtype),
									Integer.valueOf(secretdialog.parentid) });

					// Marking success before endTransaction is what commits the insert; if execSQL
					// throws, this line is skipped and the finally block rolls the insert back.
					this.db.setTransactionSuccessful();
				} finally {
					this.db.endTransaction();
				}
			}
		}
	}

	/**
	 * Inserts the whole list in a single transaction, so the batch is all-or-nothing: one failing
	 * row, for example a duplicate primid if it is a key, rolls back every row before it.
	 */
	public void newSecretDialogs(List<SecretDialog> secretdialoglist) {

		if (this.db != null) {
			if ((this.db.isOpen()) && (!this.db.isReadOnly())) {
				try {
					this.db.beginTransaction();

					for (SecretDialog secretdialog : secretdialoglist) {
						this.db.execSQL(
								"INSERT INTO bx_secret_dialog VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
								new Object[] {
										Integer.valueOf(secretdialog.primid),
										Integer.valueOf(secretdialog.userprimid),
										secretdialog.username,
										secretdialog.userbluravatar,
										Integer.valueOf(secretdialog.chatuserprimid),
										secretdialog.chatusername,
										secretdialog.chatbluravatar,
										secretdialog.createtime,
										Integer.valueOf(secretdialog.visible),
										secretdialog.visibletime,
										Integer.valueOf(secretdialog.request),
										secretdialog.closetime,
										Integer.valueOf(secretdialog.status),
										secretdialog.updatetime,
										Integer.valueOf(secretdialog.activenums),
										secretdialog.lastactivetime,
										Integer.valueOf(secretdialog.createtype),
										Integer.valueOf(secretdialog.parentid) });
					}

					this.db.setTransactionSuccessful();
				} finally {
					this.db.endTransaction();
				}
			}
		}
	}

	/**
	 * Rewrites only the state columns: visibility, request, close time, status, activity and
	 * lineage. The two users' ids, names, avatars and createtime are left as stored; a primid of
	 * zero or below is ignored.
	 */
	public void updateInfo(SecretDialog secretdialog) {

		if (this.db != null) {
			if (secretdialog.primid > 0) {
				ContentValues content = new ContentValues();
				content.put("visible", Integer.valueOf(secretdialog.visible));
				content.put("visibletime", secretdialog.visibletime);
				content.put("request", Integer.valueOf(secretdialog.request));
				content.put("closetime", secretdialog.closetime);
				content.put("status", Integer.valueOf(secretdialog.status));
				content.put("updatetime", secretdialog.updatetime);
				content.put("activenums",
						Integer.valueOf(secretdialog.activenums));
				content.put("lastactivetime", secretdialog.lastactivetime);
				content.put("createtype",
						Integer.valueOf(secretdialog.createtype));
				content.put("parentid", Integer.valueOf(secretdialog.parentid));

				// The id is bound as a selection argument; if no row has this primid, nothing
				// changes and no error is raised.
				this.db.update("bx_secret_dialog", content, "primid=?",
						new String[] { String.valueOf(secretdialog.primid) });
			}
		}
	}

	/**
	 * Returns a fresh SecretDialog even when the id is not positive or no row matches, so callers
	 * get an object with constructor defaults rather than null and must inspect its fields to tell
	 * a miss from a hit.
	 */
	public SecretDialog getInfoArrByPrimid(int primid) {

		SecretDialog secretdialog = new SecretDialog();

		if (this.db != null) {
			if (primid > 0) {
				Cursor cr;

				cr = this.db
						.rawQuery(
								"SELECT * FROM bx_secret_dialog WHERE primid="
										+ primid, null);
				// getCount() > 0 guards moveToFirst; on an empty cursor the fields are left
				// untouched and the cursor is still closed below.
				if ((cr != null) && (cr.getCount() > 0)) {
					cr.moveToFirst();

					secretdialog.primid = cr.getInt(cr
							.getColumnIndex("primid"));
					secretdialog.userprimid = cr.getInt(cr
							.getColumnIndex("userprimid"));
					secretdialog.username = cr.getString(cr
							.getColumnIndex("username"));
					secretdialog.userbluravatar = cr.getString(cr
							.getColumnIndex("userbluravatar"));
					secretdialog.chatuserprimid = cr.getInt(cr
							.getColumnIndex("chatuserprimid"));
					secretdialog.chatusername = cr.getString(cr
							.getColumnIndex("chatusername"));
					secretdialog.chatbluravatar = cr.getString(cr
							.getColumnIndex("chatbluravatar"));
					secretdialog.createtime = cr.getString(cr
							.getColumnIndex("createtime"));
					secretdialog.visible = cr.getInt(cr
							.getColumnIndex("visible"));
					secretdialog.visibletime = cr.getString(cr
							.getColumnIndex("visibletime"));
					secretdialog.request = cr.getInt(cr
							.getColumnIndex("request"));
					secretdialog.closetime = cr.getString(cr
							.getColumnIndex("closetime"));
					secretdialog.status = cr.getInt(cr.getColumnIndex("status"));
					secretdialog.updatetime = cr.getString(cr
							.getColumnIndex("updatetime"));
					secretdialog.activenums = cr.getInt(cr
							.getColumnIndex("activenums"));
					secretdialog.lastactivetime = cr.getString(cr
							.getColumnIndex("lastactivetime"));
					secretdialog.createtype = cr.getInt(cr
							.getColumnIndex("createtype"));
					secretdialog.parentid = cr.getInt(cr
							.getColumnIndex("parentid"));
				}

				if (cr != null)
					cr.close();
			}
		}

		return secretdialog;
	}

	/**
	 * Returns one page of the dialogs in which the user takes part on either side, newest
	 * lastactivetime first; invalid ids or paging values give an empty list.
	 */
	public List<SecretDialog> getListByUserPrimid(int userprimid, int status,
			int start, int offset) {

		List<SecretDialog> secretdialogarr = new ArrayList<SecretDialog>();

		if (this.db != null) {
			// start may be 0 for the first page, but offset must be at least 1, since it is the
			// page size.
			if ((userprimid > 0) && (start >= 0) && (offset > 0)) {
				Cursor cr;
				String getdata = "";
				// -11 means any status
				if (status != -11)
					getdata = " AND status=" + status;

				// SQLite reads "LIMIT start,offset" as skip start rows and then take offset rows;
				// for example, start=20 and offset=10 returns rows 21 to 30 of the sorted result.
				cr = this.db
						.rawQuery(
								"SELECT * FROM bx_secret_dialog WHERE (userprimid="
										+ userprimid
										+ " OR chatuserprimid="
										+ userprimid
										+ ")"
										+ getdata
										+ " ORDER BY lastactivetime DESC LIMIT "
										+ start + "," + offset, null);
				if ((cr != null) && (cr.getCount() > 0)) {
					// A new cursor sits before the first row, so moveToNext() both advances and
					// ends the loop after the last row.
					while (cr.moveToNext()) {
						SecretDialog secretdialog = new SecretDialog();

						secretdialog.primid = cr.getInt(cr
								.getColumnIndex("primid"));
						secretdialog.userprimid = cr.getInt(cr
								.getColumnIndex("userprimid"));
						secretdialog.username = cr.getString(cr
								.getColumnIndex("username"));
						secretdialog.userbluravatar = cr.getString(cr
								.getColumnIndex("userbluravatar"));
						secretdialog.chatuserprimid = cr.getInt(cr
								.getColumnIndex("chatuserprimid"));
						secretdialog.chatusername = cr.getString(cr
								.getColumnIndex("chatusername"));
						secretdialog.chatbluravatar = cr.getString(cr
								.getColumnIndex("chatbluravatar"));
						secretdialog.createtime = cr.getString(cr
								.getColumnIndex("createtime"));
						secretdialog.visible = cr.getInt(cr
								.getColumnIndex("visible"));
						secretdialog.visibletime = cr.getString(cr
								.getColumnIndex("visibletime"));
						secretdialog.request = cr.getInt(cr
								.getColumnIndex("request"));
						secretdialog.closetime = cr.getString(cr
								.getColumnIndex("closetime"));
						secretdialog.status = cr.getInt(cr
								.getColumnIndex("status"));
						secretdialog.updatetime = cr.getString(cr
								.getColumnIndex("updatetime"));
						secretdialog.activenums = cr.getInt(cr
								.getColumnIndex("activenums"));
						secretdialog.lastactivetime = cr.getString(cr
								.getColumnIndex("lastactivetime"));
						secretdialog.createtype = cr.getInt(cr
								.getColumnIndex("createtype"));
						secretdialog.parentid = cr.getInt(cr
								.getColumnIndex("parentid"));

						secretdialogarr.add(secretdialog);
					}
				}

				if (cr != null)
					cr.close();
			}
		}

		return secretdialogarr;
	}

	/**
	 * Finds the dialog between two users regardless of which one started it, narrowed to one
	 * createtype and parentid; if several rows match, only the first one the cursor yields is
	 * used.
	 */
	public SecretDialog getInfoArrWithParentId(int userprimid,
			int chatuserprimid, int createtype, int parentid) {

		SecretDialog secretdialog = new SecretDialog();

		if (this.db != null) {
			if ((userprimid > 0) && (chatuserprimid > 0)) {
				Cursor cr;

				// The two OR branches make the user pair order-free; for example, users 5 and 9
				// match a row stored as (5,9) or as (9,5).
				cr = this.db
						.rawQuery(
								"SELECT * FROM bx_secret_dialog WHERE ((userprimid="
										+ userprimid
										+ " AND chatuserprimid="
										+ chatuserprimid
										+ ") OR (userprimid="
										+ chatuserprimid
										+ " AND chatuserprimid="
										+ userprimid
										+ ")) AND createtype="
										+ createtype
										+ " AND parentid=" + parentid, null);
				if ((cr != null) && (cr.getCount() > 0)) {
					cr.moveToFirst();

					secretdialog.primid = cr.getInt(cr
							.getColumnIndex("primid"));
					secretdialog.userprimid = cr.getInt(cr
							.getColumnIndex("userprimid"));
					secretdialog.username = cr.getString(cr
							.getColumnIndex("username"));
					secretdialog.userbluravatar = cr.getString(cr
							.getColumnIndex("userbluravatar"));
					secretdialog.chatuserprimid = cr.getInt(cr
							.getColumnIndex("chatuserprimid"));
					secretdialog.chatusername = cr.getString(cr
							.getColumnIndex("chatusername"));
					secretdialog.chatbluravatar = cr.getString(cr
							.getColumnIndex("chatbluravatar"));
					secretdialog.createtime = cr.getString(cr
							.getColumnIndex("createtime"));
					secretdialog.visible = cr.getInt(cr
							.getColumnIndex("visible"));
					secretdialog.visibletime = cr.getString(cr
							.getColumnIndex("visibletime"));
					secretdialog.request = cr.getInt(cr
							.getColumnIndex("request"));
					secretdialog.closetime = cr.getString(cr
							.getColumnIndex("closetime"));
					secretdialog.status = cr.getInt(cr.getColumnIndex("status"));
					secretdialog.updatetime = cr.getString(cr
							.getColumnIndex("updatetime"));
					secretdialog.activenums = cr.getInt(cr
							.getColumnIndex("activenums"));
					secretdialog.lastactivetime = cr.getString(cr
							.getColumnIndex("lastactivetime"));
					secretdialog.createtype = cr.getInt(cr
							.getColumnIndex("createtype"));
					secretdialog.parentid = cr.getInt(cr
							.getColumnIndex("parentid"));
				}

				if (cr != null)
					cr.close();
			}
		}

		return secretdialog;
	}

	public void deleteByPrimid(int primid) {

		if (this.db != null) {
			if (primid > 0) {
				this.db.execSQL("DELETE FROM bx_secret_dialog WHERE primid="
						+ primid);
			}
		}
	}

	/**
	 * Purges rows whose last activity is more than a day old, and also every row whose status is
	 * not 1 whatever its age.
	 */
	public void deleteExpire() {

		if (this.db != null) {
			// datetime('now','-1 day') yields UTC text, and the comparison is textual, so it
			// orders correctly only when lastactivetime holds the same 'YYYY-MM-DD HH:MM:SS' form.
			this.db.execSQL("DELETE FROM bx_secret_dialog WHERE lastactivetime<datetime('now', '-1 day') OR status<>1");
		}
	}
}
