/*
 * Keeps per-user key/value settings in the mobile_sys_setting table, where a setting is identified
 * by its key together with its userprimid. set replaces a setting by calling deleteByKey and then
 * newSysSetting as two separate steps, and each step is skipped on a closed or read-only database.
 * The key is always bound as an argument, while the user id is concatenated into the SQL text.
 */
package cn.dratalia.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DBSysSetting {
	private SQLiteDatabase db = null;
	
	public DBSysSetting(SQLiteDatabase theSQLLiteDatabase) {
        this.db = theSQLLiteDatabase;
    }
	
	public void newSysSetting(final SysSetting sysSetting) {
		if (db != null)
			if (db.isOpen() && !db.isReadOnly()) {
				try {
					db.beginTransaction();
					db.execSQL("INSERT INTO mobile_sys_setting VALUES(?,?,?,?)",
							new Object[] { sysSetting.key, sysSetting.val, sysSetting.createtime, sysSetting.userprimid });
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
	}
	
	/**
	 * Returns an empty SysSetting when the handle is null or closed, the key is empty or nothing
	 * matches. If several rows share the key and user, only the first is read.
	 */
	public SysSetting getInfoArrByKey(final int userPrimid,final String key) {
		SysSetting sysSetting = new SysSetting();

		if (db != null)
			if (db.isOpen())
			if (!key.equals("")) {
				Cursor mCursor = db.rawQuery("SELECT * FROM mobile_sys_setting WHERE key=? AND userprimid=" + userPrimid, new String[] { key });
				if (mCursor != null)
					if (mCursor.getCount() > 0) {
						mCursor.moveToFirst();
						
						sysSetting.userprimid = mCursor.getInt(mCursor.getColumnIndex("userprimid"));
						sysSetting.key = mCursor.getString(mCursor.getColumnIndex("key"));
						sysSetting.val = mCursor.getString(mCursor.getColumnIndex("val"));
						sysSetting.createtime = mCursor.getString(mCursor.getColumnIndex("createtime"));
					}

				if (mCursor != null)
					mCursor.close();
			}

		return sysSetting;
	}
	
	/**
	 * deleteByKey skips an empty key but newSysSetting does not. An empty key is therefore
	 * inserted alongside any existing rows instead of replacing them.
	 */
	public void set(final SysSetting sysSetting) {
		deleteByKey(sysSetting.userprimid,sysSetting.key);
		
		newSysSetting(sysSetting);
	}
	
	public void deleteByKey(final int userPrimid,final String key) {
		if (db != null)
			if (db.isOpen() && !db.isReadOnly())
			if (!key.equals(""))
				db.execSQL("DELETE FROM mobile_sys_setting WHERE key=? AND userprimid=" + userPrimid, new Object[] { key });
	}
}
