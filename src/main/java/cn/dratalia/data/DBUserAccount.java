/*
 * Maps UserAccount objects to and from rows of bx_user_account, using a SQLiteDatabase supplied by
 * the caller. Inserts bind eighteen values by position and reads fetch columns by name. Updates
 * find the row by hid, whereas lookup, the existence check and deletion use primid.
 * getUserListByKeyword builds a paged OR search over hid, tel, userid and username from a single
 * keyword. Every method checks that the handle is non-null before touching the database and
 * otherwise returns an empty result or does nothing.
 */
package cn.dratalia.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.dratalia.lib.Functions;

import java.util.ArrayList;
import java.util.List;

public class DBUserAccount {
	/**
	 * Owned by the caller and never opened or closed by this class.
	 */
	private SQLiteDatabase db = null;
	
	public DBUserAccount(SQLiteDatabase theSQLLiteDatabase) {
        this.db = theSQLLiteDatabase;
    }
	
	/**
	 * Inserts one row per transaction. A failing insert is rolled back in the finally block and
	 * its exception reaches the caller. A closed or read-only database is skipped.
	 */
	public void newAccount(final UserAccount userAccount) {
		if (db != null)
			if (db.isOpen() && !db.isReadOnly()) {
				try {
					db.beginTransaction();
					// Values bind by position with no column list, so this array must stay in the
					// table's column order.
					db.execSQL("INSERT INTO bx_user_account VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
							new Object[] { userAccount.primid, userAccount.userid, userAccount.username, userAccount.tel, userAccount.passwd, 
									       userAccount.registertime, userAccount.registerip, userAccount.lastlogintime, 
									       userAccount.lastloginip, userAccount.logintimes, userAccount.status, 
									       userAccount.active, userAccount.inviteuserprimid, userAccount.hid, 
									       userAccount.avatar, userAccount.type, userAccount.sortkey, userAccount.useragent });
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
	}
	
	/**
	 * Every account is inserted in one transaction, so a single failure rolls back the whole
	 * batch.
	 */
	public void newAccounts(List<UserAccount> userAccounts) {
		if (db != null)
			if (db.isOpen() && !db.isReadOnly()) {
				try {
					db.beginTransaction();
					for (UserAccount userAccount : userAccounts) {
						db.execSQL("INSERT INTO bx_user_account VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
								new Object[] { userAccount.primid, userAccount.userid, userAccount.username, userAccount.tel, userAccount.passwd, 
									       userAccount.registertime, userAccount.registerip, userAccount.lastlogintime, 
									       userAccount.lastloginip, userAccount.logintimes, userAccount.status, 
									       userAccount.active, userAccount.inviteuserprimid, userAccount.hid, 
									       userAccount.avatar, userAccount.type, userAccount.sortkey, userAccount.useragent });
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
	}
	
	/**
	 * Rows are matched by hid, not primid, and neither column is written, so both keep their
	 * stored values. A hid of 0 or less does nothing.
	 */
	public void updateInfo(final UserAccount userAccount) {
		if (db != null)
			if (userAccount.hid > 0) {
				ContentValues cValues = new ContentValues();
				cValues.put("userid", userAccount.userid);
				cValues.put("username", userAccount.username);
				cValues.put("tel", userAccount.tel);
				cValues.put("passwd", userAccount.passwd);
				cValues.put("registertime", userAccount.registertime);
				cValues.put("registerip", userAccount.registerip);
				cValues.put("lastlogintime", userAccount.lastlogintime);
				cValues.put("lastloginip", userAccount.lastloginip);
				cValues.put("logintimes", userAccount.logintimes);
				cValues.put("status", userAccount.status);
				cValues.put("active", userAccount.active);
				cValues.put("inviteuserprimid", userAccount.inviteuserprimid);
				cValues.put("avatar", userAccount.avatar);
				cValues.put("type", userAccount.type);
				cValues.put("sortkey", userAccount.sortkey);
				cValues.put("useragent", userAccount.useragent);

				String where = "hid=?";
				String[] whereValue = { Integer.toString(userAccount.hid) };
	
				db.update("bx_user_account", cValues, where, whereValue);
			}
	}
	
	public void deleteByPrimid(final int primid) {
		if (db != null)
			if (primid > 0)
				db.execSQL("DELETE FROM bx_user_account WHERE primid=" + primid);
	}
	
	/**
	 * count(1) returns one row even when nothing matches, so the answer comes from the nums value
	 * rather than from getCount. The result is true only when that count is above 0.
	 */
	public boolean isExistByPrimid(final int primid) {
		boolean isExist = false;
		
		if (db != null)
			if (primid > 0) {
				Cursor mCursor = db.rawQuery("SELECT count(1) AS nums FROM bx_user_account WHERE primid=?", new String[] { String.valueOf(primid) });
				if (mCursor != null)
					if (mCursor.getCount() > 0) {
						mCursor.moveToFirst();
						if (mCursor.getInt(mCursor.getColumnIndex("nums")) > 0)
							isExist = true;
					}

				if (mCursor != null)
					mCursor.close();
			}
		
		return isExist;
	}
	
	/**
	 * On a null handle, a non-positive primid or no match, the newly constructed UserAccount comes
	 * back unchanged. Only the first matching row is read.
	 */
	public UserAccount getInfoArrByPrimid(final int primid) {
		UserAccount userAccount = new UserAccount();
	
		if (db != null)
			if (primid > 0) {
				Cursor mCursor = db.rawQuery("SELECT * FROM bx_user_account WHERE primid=" + primid, null);
				if (mCursor != null)
					if (mCursor.getCount() > 0) {
						mCursor.moveToFirst();
						
						userAccount.primid = mCursor.getInt(mCursor.getColumnIndex("primid"));
						userAccount.userid = mCursor.getString(mCursor.getColumnIndex("userid"));
						userAccount.username = mCursor.getString(mCursor.getColumnIndex("username"));
						userAccount.tel = mCursor.getString(mCursor.getColumnIndex("tel"));
						userAccount.passwd = mCursor.getString(mCursor.getColumnIndex("passwd"));
						userAccount.registertime = mCursor.getString(mCursor.getColumnIndex("registertime"));
						userAccount.registerip = mCursor.getString(mCursor.getColumnIndex("registerip"));
						userAccount.lastlogintime = mCursor.getString(mCursor.getColumnIndex("lastlogintime"));
						userAccount.lastloginip = mCursor.getString(mCursor.getColumnIndex("lastloginip"));
						userAccount.logintimes = mCursor.getInt(mCursor.getColumnIndex("logintimes"));
						userAccount.status = mCursor.getInt(mCursor.getColumnIndex("status"));
						userAccount.active = mCursor.getInt(mCursor.getColumnIndex("active"));
						userAccount.inviteuserprimid = mCursor.getInt(mCursor.getColumnIndex("inviteuserprimid"));
						userAccount.hid = mCursor.getInt(mCursor.getColumnIndex("hid"));
						userAccount.avatar = mCursor.getInt(mCursor.getColumnIndex("avatar"));
						userAccount.type = mCursor.getInt(mCursor.getColumnIndex("type"));
						userAccount.sortkey = mCursor.getString(mCursor.getColumnIndex("sortkey"));
						userAccount.useragent = mCursor.getString(mCursor.getColumnIndex("useragent"));
					}

				if (mCursor != null)
					mCursor.close();
			}
	
		return userAccount;
	}
	
	/**
	 * Skips begin rows and returns up to offset rows. orderBy 1 sorts by primid in descending
	 * order, and any other value leaves SQLite's own order. An empty keyword, a negative begin or
	 * a non-positive offset returns an empty list.
	 */
	public List<UserAccount> getUserListByKeyword(final String keyword, final int begin, final int offset, final int orderBy) {
		List<UserAccount> userAccounts = new ArrayList<UserAccount>();
		
		if (db != null)
			if (!keyword.equals(""))
				if (begin >= 0)
					if (offset > 0) {
						String orderByString = "";
						if (orderBy == 1)
							orderByString = " ORDER BY primid DESC";
						
						// keyword values are bound as query arguments
						List<String> whereArgs = new ArrayList<String>();
						String whereString = "";
						// Suppose Functions.isNumeric accepts the keyword "138". The clause then
						// becomes " OR hid=138 OR tel=? OR LOWER(userid)=? OR username LIKE ?"
						// with the arguments "138", "138" and "%138%". For "Ann" the clause is "
						// OR LOWER(userid)=? OR username LIKE ?" with "ann" and "%Ann%". Arguments
						// are added in the same order as their placeholders appear, and the
						// binding depends on that order.
						if (Functions.isNumeric(keyword)) {
							whereString = " OR hid=" + keyword + " OR tel=?";
							whereArgs.add(keyword);
						}
						whereString += " OR LOWER(userid)=? OR username LIKE ?";
						whereArgs.add(keyword.toLowerCase());
						// Any % or _ inside the keyword keeps its LIKE wildcard meaning within
						// this pattern.
						whereArgs.add("%" + keyword + "%");
		
						// The fixed primid<0 term gives the chain a left operand, so each added
						// clause can start with OR. Rows with a negative primid also match this
						// query.
						Cursor mCursor = db.rawQuery("SELECT * FROM bx_user_account WHERE primid<0" + whereString + orderByString + " LIMIT " + begin + "," + offset, whereArgs.toArray(new String[0]));
						if (mCursor != null)
							if (mCursor.getCount() > 0) {
								while (mCursor.moveToNext()) {
									UserAccount userAccount = new UserAccount();
		
									userAccount.primid = mCursor.getInt(mCursor.getColumnIndex("primid"));
									userAccount.userid = mCursor.getString(mCursor.getColumnIndex("userid"));
									userAccount.username = mCursor.getString(mCursor.getColumnIndex("username"));
									userAccount.tel = mCursor.getString(mCursor.getColumnIndex("tel"));
									userAccount.passwd = mCursor.getString(mCursor.getColumnIndex("passwd"));
									userAccount.registertime = mCursor.getString(mCursor.getColumnIndex("registertime"));
									userAccount.registerip = mCursor.getString(mCursor.getColumnIndex("registerip"));
									userAccount.lastlogintime = mCursor.getString(mCursor.getColumnIndex("lastlogintime"));
									userAccount.lastloginip = mCursor.getString(mCursor.getColumnIndex("lastloginip"));
									userAccount.logintimes = mCursor.getInt(mCursor.getColumnIndex("logintimes"));
									userAccount.status = mCursor.getInt(mCursor.getColumnIndex("status"));
									userAccount.active = mCursor.getInt(mCursor.getColumnIndex("active"));
									userAccount.inviteuserprimid = mCursor.getInt(mCursor.getColumnIndex("inviteuserprimid"));
									userAccount.hid = mCursor.getInt(mCursor.getColumnIndex("hid"));
									userAccount.avatar = mCursor.getInt(mCursor.getColumnIndex("avatar"));
									userAccount.type = mCursor.getInt(mCursor.getColumnIndex("type"));
									userAccount.sortkey = mCursor.getString(mCursor.getColumnIndex("sortkey"));
									userAccount.useragent = mCursor.getString(mCursor.getColumnIndex("useragent"));
									
									userAccounts.add(userAccount);
								}
							}
		
						if (mCursor != null)
							mCursor.close();
					}
		
		return userAccounts;
	}
	
}
