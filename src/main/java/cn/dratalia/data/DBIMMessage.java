/*
 * Reads and writes rows of the SQLite table bx_im_message and maps each row to and from an
 * IMMessage by column name. Most methods check the shared database handle and their id arguments,
 * build SQL from a fixed base plus optional filter clauses, run it with rawQuery or execSQL, copy
 * cursor rows into IMMessage objects, and close the cursor before returning. User ids are mostly
 * compared in lower case, using LOWER() on the column and toLowerCase() on the argument, while
 * several lookups by message id match the stored text exactly. The only state is the handle given
 * to the constructor; opening, closing and threading are left to the caller.
 */
package cn.dratalia.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Each method is a single query or statement (the two insert methods wrap theirs in a
 * transaction), so callers can combine a count method with its matching list method to page
 * through results.
 */
public class DBIMMessage {

	/**
	 * Stays null until the constructor sets it; most methods test it before use and fall back to
	 * an empty result or do nothing.
	 */
	private SQLiteDatabase db = null;

	/**
	 * Keeps the caller's handle as is, so every method sees the handle's current open or closed
	 * state.
	 */
	public DBIMMessage(SQLiteDatabase theSQLLiteDatabase) {
		this.db = theSQLLiteDatabase;
	}

	/*
	 * 插入记录
	 */
	public void newIMMessage(IMMessage model) {
		// Writes only to an open, writable handle; otherwise the insert is dropped without an
		// exception or a return value to signal it.
		if (db != null && db.isOpen() && !db.isReadOnly()) {
			try {
				db.beginTransaction();

				// The 21 values are positional with no column list, so the array order must follow
				// the table's column order exactly; adding or reordering a column means changing
				// both statements.
				db.execSQL(
						"INSERT INTO bx_im_message VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] { model.id, model.imuserid,
								model.messageimuserid, model.fromimuserid,
								model.messagefromimuserid, model.content,
								model.app, model.messagetype, model.contenttype,
								model.createtime, model.contenttime,
								model.invisible, model.status, model.read,
								model.type, model.send, model.sendnums,
								model.lastsendtime, model.receipt,
								model.receipttime, model.dialog });

				// Marking success before endTransaction commits the row; if execSQL throws, the
				// finally block ends the transaction unmarked, so it rolls back and the exception
				// reaches the caller.
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}

	/*
	 * 插入记录
	 */
	public void newIMMessages(List<IMMessage> models) {
		// All rows go in under one transaction: if any insert throws, the rows already inserted in
		// this call are rolled back too. An empty list commits nothing, and a null list throws
		// inside the try, so the transaction is still ended.
		if (db != null && db.isOpen() && !db.isReadOnly()) {
			try {
				db.beginTransaction();

				for (IMMessage model : models) {
					db.execSQL(
							"INSERT INTO bx_im_message VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
							new Object[] { model.id, model.imuserid,
									model.messageimuserid, model.fromimuserid,
									model.messagefromimuserid, model.content,
									model.app, model.messagetype,
									model.contenttype, model.createtime,
									model.contenttime, model.invisible,
									model.status, model.read, model.type,
									model.send, model.sendnums,
									model.lastsendtime, model.receipt,
									model.receipttime, model.dialog });
				}

				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}

	/*
	 * 获取记录总数
	 */
	public int getNumsByIMUserId(String imuserid, int type, int status,
			int read, int app) {
		int nums = 0;

		// A null imuserid throws NullPointerException here; an empty one returns 0 without
		// querying.
		if (db != null && !imuserid.equals("")) {
			String strWhereType = "";
			String strWhereStatus = "";// 状态
			String strWhereRead = "";// 读取
			String strWhereApp = "";// app

			// -11 means "no filter" for type, status and read. For example type -11, status 0,
			// read -11 and app 3 adds only " AND app=3 AND status=0" to the base query.
			if (type != -11) {
				strWhereType = " AND type=" + type;
			}
			if (status != -11) {
				strWhereStatus = " AND status=" + status;
			}
			if (read != -11) {
				strWhereRead = " AND read=" + read;
			}
			// app is filtered only when positive, so 0 or any negative value counts rows across
			// all apps.
			if (app > 0) {
				strWhereApp = " AND app=" + app;
			}

			// A count(1) query yields one row even when nothing matches, so nums becomes the count
			// itself, including 0.
			Cursor c = db.rawQuery(
					"SELECT count(1) AS nums FROM bx_im_message WHERE LOWER(imuserid)=?"
							+ strWhereApp
							+ strWhereStatus + strWhereType + strWhereRead,
					new String[] { imuserid.toLowerCase() });

			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				nums = c.getInt(c.getColumnIndex("nums"));
			}

			if (c != null) {
				c.close();
			}

		}
		return nums;
	}

	/**
	 * Collects the user's rows with type -1 whose receipt is not 1, oldest contenttime first. A
	 * NULL receipt also fails receipt<>1 in SQL, so such rows are left out.
	 */
	public List<IMMessage> getResendList(String imuserid) {
		List<IMMessage> models = new ArrayList<IMMessage>();
		IMMessage model;

		if (db != null && !imuserid.equals("")) {
			Cursor c = db.rawQuery(
					"SELECT * FROM bx_im_message WHERE type=-1 AND LOWER(imuserid)=?"
							+ " AND receipt<>1 ORDER BY contenttime ASC",
					new String[] { imuserid.toLowerCase() });

			if (c != null && c.getCount() > 0) {
				while (c.moveToNext()) {
					model = new IMMessage();

					// Columns are looked up by name, so the mapping does not depend on the column
					// order that SELECT * returns.
					model.id = c.getString(c.getColumnIndex("id"));
					model.imuserid = c.getString(c.getColumnIndex("imuserid"));
					model.messageimuserid = c.getString(c
							.getColumnIndex("messageimuserid"));
					model.fromimuserid = c.getString(c
							.getColumnIndex("fromimuserid"));
					model.messagefromimuserid = c.getString(c
							.getColumnIndex("messagefromimuserid"));
					model.content = c.getString(c.getColumnIndex("content"));
					model.app = c.getInt(c.getColumnIndex("app"));
					model.messagetype = c.getInt(c
							.getColumnIndex("messagetype"));
					model.contenttype = c.getInt(c
							.getColumnIndex("contenttype"));
					model.createtime = c.getString(c
							.getColumnIndex("createtime"));
					model.contenttime = c.getString(c
							.getColumnIndex("contenttime"));
					model.invisible = c.getInt(c.getColumnIndex("invisible"));
					model.status = c.getInt(c.getColumnIndex("status"));
					model.read = c.getInt(c.getColumnIndex("read"));
					model.type = c.getInt(c.getColumnIndex("type"));
					model.send = c.getInt(c.getColumnIndex("send"));
					model.sendnums = c.getInt(c.getColumnIndex("sendnums"));
					// Read as a long because updateResendInfo stores System.currentTimeMillis()
					// here.
					model.lastsendtime = c.getLong(c
							.getColumnIndex("lastsendtime"));
					model.receipt = c.getInt(c.getColumnIndex("receipt"));
					model.receipttime = c.getString(c
							.getColumnIndex("receipttime"));
					model.dialog = c.getInt(c.getColumnIndex("dialog"));
					models.add(model);
				}
			}

			if (c != null) {
				c.close();
			}
		}
		return models;
	}

	/**
	 * Sets send, adds one to sendnums and stamps lastsendtime with the current time in
	 * milliseconds, matching the id case-insensitively. For example a row with sendnums 2 ends
	 * with 3.
	 */
	public void updateResendInfo(String id, int send) {
		if (db != null && !id.equals("")) {
			db.execSQL("UPDATE bx_im_message SET send=" + send
					+ ",sendnums=sendnums+1,lastsendtime="
					+ System.currentTimeMillis() + " WHERE LOWER(id)=?",
					new Object[] { id.toLowerCase() });
		}
	}

	/**
	 * Counts distinct senders by grouping the user's rows for one app on LOWER(fromimuserid) and
	 * counting the groups. Rows from "A", "a" and "B" give 2. No invisible filter is applied here,
	 * unlike getDialogList.
	 */
	public int getDialogNums(String imuserid, int app) {
		int nums = 0;
		if (db != null && !imuserid.equals("")) {
			Cursor c = db
					.rawQuery(
							"SELECT id FROM bx_im_message WHERE LOWER(imuserid)=?"
									+ " AND app="
									+ app + " GROUP BY LOWER(fromimuserid)",
							new String[] { imuserid.toLowerCase() });

			if (c != null && c.getCount() > 0) {
				nums = c.getCount();
			}

			if (c != null) {
				c.close();
			}
		}

		return nums;
	}

	public List<IMMessage> getDialogList(String imuserid, int app, int index,
			int size) {
		List<IMMessage> models = new ArrayList<IMMessage>();
		IMMessage model;

		// A negative index or a size of 0 or less returns an empty list without querying.
		if (db != null && !imuserid.equals("") && index >= 0 && size > 0) {
			// The inner query limits rows to this user, invisible=1 and the app. The outer GROUP
			// BY keeps one row per sender (case-insensitive), and which row of the group is kept
			// is left to SQLite. Groups are then sorted newest contenttime first, and LIMIT
			// index,size pages them, so index 20 and size 10 gives the 21st to 30th conversation.
			Cursor c = db
					.rawQuery(
							"SELECT * FROM (SELECT * FROM bx_im_message WHERE LOWER(imuserid)=?"
									+ " AND invisible=1"
									+ " AND app="
									+ app
									+ " ORDER BY contenttime ASC) GROUP BY LOWER(fromimuserid) "
									+ " ORDER BY contenttime DESC LIMIT "
									+ index + "," + size,
							new String[] { imuserid.toLowerCase() });

			if (c != null && c.getCount() > 0) {
				while (c.moveToNext()) {
					model = new IMMessage();

					model.id = c.getString(c.getColumnIndex("id"));
					model.imuserid = c.getString(c.getColumnIndex("imuserid"));
					model.messageimuserid = c.getString(c
							.getColumnIndex("messageimuserid"));
					model.fromimuserid = c.getString(c
							.getColumnIndex("fromimuserid"));
					model.messagefromimuserid = c.getString(c
							.getColumnIndex("messagefromimuserid"));
					model.content = c.getString(c.getColumnIndex("content"));
					model.app = c.getInt(c.getColumnIndex("app"));
					model.messagetype = c.getInt(c
							.getColumnIndex("messagetype"));
					model.contenttype = c.getInt(c
							.getColumnIndex("contenttype"));
					model.createtime = c.getString(c
							.getColumnIndex("createtime"));
					model.contenttime = c.getString(c
							.getColumnIndex("contenttime"));
					model.invisible = c.getInt(c.getColumnIndex("invisible"));
					model.status = c.getInt(c.getColumnIndex("status"));
					model.read = c.getInt(c.getColumnIndex("read"));
					model.type = c.getInt(c.getColumnIndex("type"));
					model.send = c.getInt(c.getColumnIndex("send"));
					model.sendnums = c.getInt(c.getColumnIndex("sendnums"));
					model.lastsendtime = c.getLong(c
							.getColumnIndex("lastsendtime"));
					model.receipt = c.getInt(c.getColumnIndex("receipt"));
					model.receipttime = c.getString(c
							.getColumnIndex("receipttime"));
					model.dialog = c.getInt(c.getColumnIndex("dialog"));
					models.add(model);

				}
			}

			if (c != null) {
				c.close();
			}
		}

		return models;
	}

	/**
	 * Counts invisible=1 rows from otherIMUserId to selfIMUserId within one app. A status of -11
	 * counts every status.
	 */
	public int getDialogMessageNums(String selfIMUserId, String otherIMUserId,
			int status, int app) {
		int nums = 0;
		if (db != null && !selfIMUserId.equals("") && !otherIMUserId.equals("")) {
			String strWhereStatus = "";// 状态

			if (status != -11) {
				strWhereStatus = " AND status=" + status;
			}

			Cursor c = db
					.rawQuery(
							"SELECT count(1) AS nums FROM bx_im_message WHERE LOWER(imuserid)=?"
									+ " AND LOWER(fromimuserid)=?"
									+ " AND invisible=1" + " AND app="
									+ app + strWhereStatus,
							new String[] { selfIMUserId.toLowerCase(),
									otherIMUserId.toLowerCase() });

			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				nums = c.getInt(c.getColumnIndex("nums"));
			}

			if (c != null) {
				c.close();
			}
		}
		return nums;
	}

	/**
	 * Matches id exactly, while updateResendInfo lowercases it, so the id here must have the
	 * stored case to hit the row.
	 */
	public void updateSendById(String id, int send) {
		if (db != null & !id.equals("")) {
			db.execSQL("UPDATE bx_im_message SET send=" + send + " WHERE id=?",
					new Object[] { id });
		}
	}

	/**
	 * Exact id match, as in updateSendById; zero matching rows is not reported.
	 */
	public void updateStatusById(String id, int status) {
		if (db != null & !id.equals("")) {
			db.execSQL("UPDATE bx_im_message SET status=" + status
					+ " WHERE id=?", new Object[] { id });
		}
	}

	/**
	 * -11 turns off each of the status, type and visible filters. visible is compared with the
	 * invisible column, and app is always applied.
	 */
	public int getNumsByToAndFrom(String imuserid, String fromimuserid,
			int type, int status, int visible, int app) {
		int nums = 0;

		// Unlike most readers here, this one also requires the handle to be open before it
		// queries.
		if (db != null && db.isOpen() && !imuserid.equals("") && !fromimuserid.equals("")) {
			String strWhereStatus = "";// 状态
			String strWhereType = "";// 类型

			if (status != -11) {
				strWhereStatus = " AND status=" + status;
			}
			if (type != -11) {
				strWhereType = " AND type=" + type;
			}
			String strvisible = "";
			if (visible != -11) {
				strvisible = " AND invisible=" + visible;
			}

			Cursor c = db.rawQuery(
					"SELECT count(1) AS nums FROM bx_im_message WHERE LOWER(imuserid)=?"
							+ " AND LOWER(fromimuserid)=?"
							+ " AND app=" + app
							+ strvisible + strWhereStatus + strWhereType,
					new String[] { imuserid.toLowerCase(),
							fromimuserid.toLowerCase() });

			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				nums = c.getInt(c.getColumnIndex("nums"));
			}

			if (c != null) {
				c.close();
			}
		}

		return nums;
	}

	/**
	 * Returns one page of a conversation, newest first. index and size go straight into LIMIT
	 * without checks, and in SQLite a negative LIMIT count means no upper bound, so size -1
	 * returns every row from index on.
	 */
	public List<IMMessage> getListByToAndFrom(String toIMUserId,
			String fromIMUserId, int type, int status, int visible, int index,
			int size, int app) {
		List<IMMessage> models = new ArrayList<IMMessage>();
		IMMessage model;

		if (db != null && !toIMUserId.equals("") && !fromIMUserId.equals("")) {
			String strWhere = "";// 类型
			String strWhereStatus = "";// 状态
			String strLimit = " LIMIT " + index + "," + size;
			String strvisible = "";

			if (status != -11) {
				strWhereStatus = " AND status=" + status;
			}
			if (type != -11) {
				strWhere = " AND type=" + type;
			}

			if (visible != -11) {
				strvisible = " AND invisible=" + visible;
			}

			// The secondary "id DESC" ordering makes the order of rows that share a contenttime
			// repeatable, so consecutive pages neither repeat nor skip them.
			Cursor c = db
					.rawQuery(
							"SELECT * FROM bx_im_message WHERE LOWER(imuserid)=?"
									+ " AND LOWER(fromimuserid)=?"
									+ " AND app="
									+ app + strvisible + strWhereStatus
									+ strWhere + " ORDER BY contenttime DESC"
									+ ", id DESC" + strLimit,
							new String[] { toIMUserId.toLowerCase(),
									fromIMUserId.toLowerCase() });

			if (c != null && c.getCount() > 0) {
				while (c.moveToNext()) {
					model = new IMMessage();

					model.id = c.getString(c.getColumnIndex("id"));
					model.imuserid = c.getString(c.getColumnIndex("imuserid"));
					model.messageimuserid = c.getString(c
							.getColumnIndex("messageimuserid"));
					model.createtime = c.getString(c
							.getColumnIndex("createtime"));
					model.contenttime = c.getString(c
							.getColumnIndex("contenttime"));
					model.fromimuserid = c.getString(c
							.getColumnIndex("fromimuserid"));
					model.messagefromimuserid = c.getString(c
							.getColumnIndex("messagefromimuserid"));
					model.content = c.getString(c.getColumnIndex("content"));
					model.status = c.getInt(c.getColumnIndex("status"));
					model.read = c.getInt(c.getColumnIndex("read"));
					model.messagetype = c.getInt(c
							.getColumnIndex("messagetype"));
					model.contenttype = c.getInt(c
							.getColumnIndex("contenttype"));
					model.type = c.getInt(c.getColumnIndex("type"));
					model.receipt = c.getInt(c.getColumnIndex("receipt"));
					model.sendnums = c.getInt(c.getColumnIndex("sendnums"));
					model.invisible = c.getInt(c.getColumnIndex("invisible"));
					model.lastsendtime = c.getLong(c
							.getColumnIndex("lastsendtime"));
					model.app = c.getInt(c.getColumnIndex("app"));
					model.receipttime = c.getString(c
							.getColumnIndex("receipttime"));
					model.dialog = c.getInt(c.getColumnIndex("dialog"));
					models.add(model);
				}
			}

			if (c != null) {
				c.close();
			}
		}
		return models;
	}

	/**
	 * Moves only rows whose status is currently oldStatus, for example 0 to 1, leaving rows in
	 * other states alone. No app filter is applied, so it covers every app.
	 */
	public void updateStatusByFromTo(String toIMUserId, String fromIMUserId,
			int oldStatus, int status) {
		if (db != null && !toIMUserId.equals("") && !fromIMUserId.equals("")) {
			db.execSQL("UPDATE bx_im_message SET status=" + status
					+ " WHERE LOWER(imuserid)=?"
					+ " AND LOWER(fromimuserid)=?"
					+ " AND status=" + oldStatus,
					new Object[] { toIMUserId.toLowerCase(),
							fromIMUserId.toLowerCase() });
		}
	}

	/**
	 * Marks a conversation as read for one app in two statements with no transaction; a failure in
	 * the second leaves the first applied.
	 */
	public void updateReadByFromTo(String toIMUserId, String fromIMUserId,
			int app) {
		if (db != null && !toIMUserId.equals("") && !fromIMUserId.equals("")) {
			// Rows that are not messagetype 3 go from 0 or 2 to 1.
			db.execSQL("UPDATE bx_im_message SET read=1"
					+ " WHERE LOWER(imuserid)=?"
					+ " AND LOWER(fromimuserid)=?"
					+ " AND messagetype<>3"
					+ " AND (read=0 OR read=2) AND app=" + app,
					new Object[] { toIMUserId.toLowerCase(),
							fromIMUserId.toLowerCase() });

			// messagetype 3 rows go only from 0 to 2. The two statements touch disjoint rows, so
			// their order does not change the result.
			db.execSQL("UPDATE bx_im_message SET read=2"
					+ " WHERE LOWER(imuserid)=?"
					+ " AND LOWER(fromimuserid)=?"
					+ " AND messagetype=3"
					+ " AND read=0 AND app=" + app,
					new Object[] { toIMUserId.toLowerCase(),
							fromIMUserId.toLowerCase() });
		}
	}

	/**
	 * Only filename is checked for emptiness. chatid is matched exactly and the row's content is
	 * replaced by filename.
	 */
	public void updateContentByChatId(String chatid, String filename) {
		if (db != null && !filename.equals("")) {
			db.execSQL("UPDATE bx_im_message SET content=? WHERE id=?",
					new Object[] { filename, chatid });
		}
	}

	/*
	 * 获取密聊消息列表
	 */
	public List<IMMessage> getListBySecretDialog(int dialog, int type,
			int status, int index, int size) {
		List<IMMessage> models = new ArrayList<IMMessage>();
		IMMessage model;

		// Filters on the dialog number instead of user ids, so dialog must be positive. app is
		// fixed at 2, and the integers are concatenated into the SQL, which is why no argument
		// array is passed.
		if (db != null && dialog > 0) {
			String strWhere = "";// 类型
			String strWhereStatus = "";// 状态
			String strLimit = " LIMIT " + index + "," + size;

			if (status != -11) {
				strWhereStatus = " AND status=" + status;
			}
			if (type != -11) {
				strWhere = " AND type=" + type;
			}

			// Same paging rule as getListByToAndFrom: newest contenttime first, id as tie-break,
			// then LIMIT index,size.
			Cursor c = db.rawQuery(
					"SELECT * FROM bx_im_message WHERE dialog=" + dialog
							+ " AND app=2" + strWhereStatus
							+ strWhere + " ORDER BY contenttime DESC"
							+ ", id DESC" + strLimit, null);

			if (c != null && c.getCount() > 0) {
				while (c.moveToNext()) {
					model = new IMMessage();

					model.id = c.getString(c.getColumnIndex("id"));
					model.imuserid = c.getString(c.getColumnIndex("imuserid"));
					model.messageimuserid = c.getString(c
							.getColumnIndex("messageimuserid"));
					model.createtime = c.getString(c
							.getColumnIndex("createtime"));
					model.contenttime = c.getString(c
							.getColumnIndex("contenttime"));
					model.fromimuserid = c.getString(c
							.getColumnIndex("fromimuserid"));
					model.messagefromimuserid = c.getString(c
							.getColumnIndex("messagefromimuserid"));
					model.content = c.getString(c.getColumnIndex("content"));
					model.status = c.getInt(c.getColumnIndex("status"));
					model.read = c.getInt(c.getColumnIndex("read"));
					model.messagetype = c.getInt(c
							.getColumnIndex("messagetype"));
					model.contenttype = c.getInt(c
							.getColumnIndex("contenttype"));
					model.type = c.getInt(c.getColumnIndex("type"));
					model.receipt = c.getInt(c.getColumnIndex("receipt"));
					model.sendnums = c.getInt(c.getColumnIndex("sendnums"));
					model.invisible = c.getInt(c.getColumnIndex("invisible"));
					model.lastsendtime = c.getLong(c
							.getColumnIndex("lastsendtime"));
					model.app = c.getInt(c.getColumnIndex("app"));
					model.receipttime = c.getString(c
							.getColumnIndex("receipttime"));
					model.dialog = c.getInt(c.getColumnIndex("dialog"));
					models.add(model);
				}
			}

			if (c != null) {
				c.close();
			}
		}
		return models;
	}

	public int getNumsBySecretDialog(int dialog, int type, int status) {
		int nums = 0;

		// Counts with the same dialog, app=2, status and type filters as getListBySecretDialog, so
		// the two can be paired for paging.
		if (db != null && dialog > 0) {
			String strWhere = "";// 类型
			String strWhereStatus = "";// 状态

			if (status != -11) {
				strWhereStatus = " AND status=" + status;
			}
			if (type != -11) {
				strWhere = " AND type=" + type;
			}

			Cursor c = db.rawQuery(
					"SELECT count(1) AS nums FROM bx_im_message WHERE dialog="
							+ dialog + " AND app=2" + strWhereStatus
							+ strWhere, null);

			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				nums = c.getInt(c.getColumnIndex("nums"));
			}

			if (c != null) {
				c.close();
			}
		}
		return nums;
	}

	/**
	 * Here 0, not -11, disables the status and type filters, so a status or type of 0 can't be
	 * selected. app is always applied.
	 */
	public int getNumsByToIMUserId(String imuserid, int type, int status,
			int app) {
		int nums = 0;

		if (db != null && !imuserid.equals("")) {
			String strWhere = "";// 类型
			String strWhereStatus = "";// 状态

			if (status != 0) {
				strWhereStatus = " AND status=" + status;
			}

			if (type != 0) {
				strWhere = " AND type=" + type;
			}

			Cursor c = db.rawQuery(
					"SELECT count(1) AS nums FROM bx_im_message WHERE LOWER(imuserid)=?"
							+ " AND app=" + app
							+ strWhereStatus + strWhere,
					new String[] { imuserid.toLowerCase() });

			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				nums = c.getInt(c.getColumnIndex("nums"));
			}

			if (c != null) {
				c.close();
			}
		}

		return nums;
	}

	public List<IMMessage> getListByToImUserId(String toIMUserId, int type,
			int status, int index, int size, int invisible) {
		List<IMMessage> models = new ArrayList<IMMessage>();
		IMMessage model;

		// Uses the same 0-means-no-filter rule for status and type. invisible is always filtered,
		// app is not filtered, and rows are ordered only by contenttime, with no id tie-break.
		if (db != null && !toIMUserId.equals("")) {
			String strWhere = "";// 类型
			String strWhereStatus = "";// 状态
			String strLimit = " LIMIT " + index + "," + size;

			if (status != 0) {
				strWhereStatus = " AND status=" + status;
			}

			if (type != 0) {
				strWhere = " AND type=" + type;
			}

			Cursor c = db
					.rawQuery(
							"SELECT * FROM bx_im_message WHERE LOWER(imuserid)=?"
									+ " AND invisible=" + invisible
									+ strWhereStatus + strWhere
									+ " ORDER BY contenttime DESC" + strLimit,
							new String[] { toIMUserId.toLowerCase() });

			if (c != null && c.getCount() > 0) {
				while (c.moveToNext()) {
					model = new IMMessage();

					model.id = c.getString(c.getColumnIndex("id"));
					model.imuserid = c.getString(c.getColumnIndex("imuserid"));
					model.messageimuserid = c.getString(c
							.getColumnIndex("messageimuserid"));
					model.createtime = c.getString(c
							.getColumnIndex("createtime"));
					model.contenttime = c.getString(c
							.getColumnIndex("contenttime"));
					model.fromimuserid = c.getString(c
							.getColumnIndex("fromimuserid"));
					model.messagefromimuserid = c.getString(c
							.getColumnIndex("messagefromimuserid"));
					model.content = c.getString(c.getColumnIndex("content"));
					model.status = c.getInt(c.getColumnIndex("status"));
					model.read = c.getInt(c.getColumnIndex("read"));
					model.messagetype = c.getInt(c
							.getColumnIndex("messagetype"));
					model.contenttype = c.getInt(c
							.getColumnIndex("contenttype"));
					model.type = c.getInt(c.getColumnIndex("type"));
					model.receipt = c.getInt(c.getColumnIndex("receipt"));
					model.sendnums = c.getInt(c.getColumnIndex("sendnums"));
					model.invisible = c.getInt(c.getColumnIndex("invisible"));
					model.lastsendtime = c.getLong(c
							.getColumnIndex("lastsendtime"));
					model.app = c.getInt(c.getColumnIndex("app"));
					model.receipttime = c.getString(c
							.getColumnIndex("receipttime"));
					models.add(model);
				}
			}

			if (c != null) {
				c.close();
			}
		}

		return models;
	}

	/**
	 * Always returns an object: when no row matches, or the handle is null or the id empty, it is
	 * a fresh IMMessage with whatever defaults IMMessage sets. id is matched exactly here, unlike
	 * isExistById.
	 */
	public IMMessage getInfoArrById(String id) {
		IMMessage model = new IMMessage();

		if (db != null && !id.equals("")) {
			Cursor c = db.rawQuery("SELECT * FROM bx_im_message WHERE id=?",
					new String[] { id });

			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				model.id = c.getString(c.getColumnIndex("id"));
				model.imuserid = c.getString(c.getColumnIndex("imuserid"));
				model.messageimuserid = c.getString(c
						.getColumnIndex("messageimuserid"));
				model.createtime = c.getString(c.getColumnIndex("createtime"));
				model.contenttime = c
						.getString(c.getColumnIndex("contenttime"));
				model.fromimuserid = c.getString(c
						.getColumnIndex("fromimuserid"));
				model.messagefromimuserid = c.getString(c
						.getColumnIndex("messagefromimuserid"));
				model.content = c.getString(c.getColumnIndex("content"));
				model.status = c.getInt(c.getColumnIndex("status"));
				model.read = c.getInt(c.getColumnIndex("read"));
				model.messagetype = c
						.getInt(c.getColumnIndex("messagetype"));
				model.contenttype = c
						.getInt(c.getColumnIndex("contenttype"));
				model.type = c.getInt(c.getColumnIndex("type"));
				model.receipt = c.getInt(c.getColumnIndex("receipt"));
				model.sendnums = c.getInt(c.getColumnIndex("sendnums"));
				model.invisible = c.getInt(c.getColumnIndex("invisible"));
				model.lastsendtime = c.getLong(c
						.getColumnIndex("lastsendtime"));
				model.app = c.getInt(c.getColumnIndex("app"));
				model.receipttime = c.getString(c
						.getColumnIndex("receipttime"));
			}

			if (c != null) {
				c.close();
			}
		}

		return model;
	}

	/**
	 * Counts by fetching the matching ids and taking the cursor's row count rather than using
	 * count(1). No app filter is applied.
	 */
	public int getNumsByRead(String toIMUserId, int read, int invisible) {
		int nums = 0;
		if (db != null && !toIMUserId.equals("")) {
			Cursor c = db
					.rawQuery(
							"SELECT id FROM bx_im_message WHERE LOWER(imuserid)=?"
									+ " AND invisible="
									+ invisible + " AND read=" + read,
							new String[] { toIMUserId.toLowerCase() });

			if (c != null && c.getCount() > 0) {
				nums = c.getCount();
			}

			if (c != null) {
				c.close();
			}
		}
		return nums;
	}

	/**
	 * Moves the user's rows at oldRead to read for the given invisible value. This method checks
	 * neither the handle nor the id, so callers must pass non-null values.
	 */
	public void updateStatusByRead(String toIMUserId, int invisible,
			int oldRead, int read) {
		db.execSQL("UPDATE bx_im_message SET read=" + read
				+ " WHERE LOWER(imuserid)=?"
				+ " AND read=" + oldRead + " AND invisible=" + invisible,
				new Object[] { toIMUserId.toLowerCase() });
	}

	/**
	 * Case-insensitive match on id; any matching row makes the result true.
	 */
	public boolean isExistById(String id) {
		boolean isExist = false;
		if (db != null && !id.equals("")) {
			Cursor c = db.rawQuery(
					"SELECT id FROM bx_im_message WHERE LOWER(id)=?",
					new String[] { id.toLowerCase() });

			if (c != null && c.getCount() > 0) {
				isExist = true;
			}

			if (c != null) {
				c.close();
			}
		}
		return isExist;
	}

	/**
	 * receipttime is set by SQLite's datetime('now'), a UTC text timestamp, while lastsendtime
	 * holds epoch milliseconds; code comparing the two must convert one of them.
	 */
	public void updateReceipt(String id, int receipt) {
		if (db != null && !id.equals("")) {
			db.execSQL("UPDATE bx_im_message SET receipt=" + receipt
					+ ",receipttime=datetime('now') WHERE LOWER(id)=?",
					new Object[] { id.toLowerCase() });
		}
	}

	/**
	 * Returns the type 2 rows with receipt 0 sent from fromIMUserId to toIMUserId. There is no
	 * ORDER BY, so the order is whatever SQLite yields.
	 */
	public List<IMMessage> getUnReceiptListByToAndFrom(String toIMUserId,
			String fromIMUserId) {
		List<IMMessage> models = new ArrayList<IMMessage>();
		IMMessage model;

		if (db != null && !toIMUserId.equals("") && !fromIMUserId.equals("")) {
			Cursor c = db.rawQuery(
					"SELECT * FROM bx_im_message WHERE LOWER(imuserid)=?"
							+ " AND LOWER(fromimuserid)=?"
							+ " AND type=2 AND receipt=0",
					new String[] { toIMUserId.toLowerCase(),
							fromIMUserId.toLowerCase() });

			if (c != null && c.getCount() > 0) {
				while (c.moveToNext()) {
					model = new IMMessage();
					model.id = c.getString(c.getColumnIndex("id"));
					model.imuserid = c.getString(c.getColumnIndex("imuserid"));
					model.messageimuserid = c.getString(c
							.getColumnIndex("messageimuserid"));
					model.createtime = c.getString(c.getColumnIndex("createtime"));
					model.contenttime = c
							.getString(c.getColumnIndex("contenttime"));
					model.fromimuserid = c.getString(c
							.getColumnIndex("fromimuserid"));
					model.messagefromimuserid = c.getString(c
							.getColumnIndex("messagefromimuserid"));
					model.content = c.getString(c.getColumnIndex("content"));
					model.status = c.getInt(c.getColumnIndex("status"));
					model.read = c.getInt(c.getColumnIndex("read"));
					model.messagetype = c
							.getInt(c.getColumnIndex("messagetype"));
					model.contenttype = c
							.getInt(c.getColumnIndex("contenttype"));
					model.type = c.getInt(c.getColumnIndex("type"));
					model.receipt = c.getInt(c.getColumnIndex("receipt"));
					model.sendnums = c.getInt(c.getColumnIndex("sendnums"));
					model.invisible = c.getInt(c.getColumnIndex("invisible"));
					model.lastsendtime = c.getLong(c
							.getColumnIndex("lastsendtime"));
					model.app = c.getInt(c.getColumnIndex("app"));
					model.receipttime = c.getString(c
							.getColumnIndex("receipttime"));
					models.add(model);
				}
			}

			if (c != null) {
				c.close();
			}
		}
		return models;
	}

	/**
	 * Groups on fromimuserid as stored, not lowercased, so "A" and "a" come back as two entries,
	 * unlike getDialogNums.
	 */
	public List<String> getNotReceiptUserList(String selfIMUserId) {
		List<String> users = new ArrayList<String>();

		if (db != null && !selfIMUserId.equals("")) {
			Cursor c = db.rawQuery(
					"SELECT fromimuserid FROM bx_im_message WHERE LOWER(imuserid)=?"
							+ " AND type=2 AND receipt=0 GROUP BY fromimuserid",
					new String[] { selfIMUserId.toLowerCase() });

			if (c != null && c.getCount() > 0) {
				while (c.moveToNext()) {
					users.add(c.getString(c.getColumnIndex("fromimuserid")));
				}
			}

			if (c != null) {
				c.close();
			}
		}
		return users;
	}

	/**
	 * Adjusts sendnums by a signed amount, matching id case-insensitively. lastsendtime and send
	 * are left untouched, unlike updateResendInfo.
	 */
	public void updateResendNums(String id, int num) {
		if (db != null && !id.equals("") && num != 0) {
			// num may be negative. The parentheses keep the SQL valid, for example num -2 gives
			// "sendnums+(-2)". A num of 0 skips the statement.
			db.execSQL("UPDATE bx_im_message SET sendnums=sendnums+(" + num
					+ ") WHERE LOWER(id)=?", new Object[] { id.toLowerCase() });
		}
	}

	/**
	 * Deletes one direction of a conversation in one app: only rows where toIMUserId is imuserid
	 * and fromIMUserId is fromimuserid.
	 */
	public void deleteByFromTo(String toIMUserId, String fromIMUserId, int app) {
		if (db != null && !toIMUserId.equals("") && !fromIMUserId.equals("")) {
			db.execSQL("DELETE FROM bx_im_message WHERE LOWER(imuserid)=?"
					+ " AND LOWER(fromimuserid)=?"
					+ " AND app=" + app,
					new Object[] { toIMUserId.toLowerCase(),
							fromIMUserId.toLowerCase() });
		}
	}
	
	/**
	 * Exact, case-sensitive id match; a missing id deletes nothing and raises no error.
	 */
	public void deleteById(String Id) {
		if (db != null & !Id.equals("")) {
			db.execSQL("DELETE FROM bx_im_message WHERE id=?",
					new Object[] { Id });
		}
	}

	/**
	 * Sets read to any given value by exact id, with no check on the row's current read state.
	 */
	public void updateReadById(String id, int read) {
		if (db != null & !id.equals("")) {
			db.execSQL("UPDATE bx_im_message SET read=" + read
					+ " WHERE id=?", new Object[] { id });
		}
	}

}
