/*
 * Keeps one shared SQLite database for the app and builds and migrates its schema. getInstance
 * lazily makes a single helper from the name and version in Setting. Callers pair openDB with
 * closeDB: the writable connection is opened by the first holder and closed when the last one
 * releases it. When the file is first created, onCreate builds every table at the latest schema
 * and seeds one built-in account with its profile, chat identity and avatar; an existing older
 * file is instead moved forward step by step by onUpgrade. onOpen turns on foreign-key enforcement
 * for writable connections.
 */
package cn.dratalia.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.dratalia.setting.Setting;

import java.util.concurrent.atomic.AtomicInteger;

public class DBHelper extends SQLiteOpenHelper {
	/**
	 * Process-wide singleton, assigned only inside getInstance while it holds the class lock.
	 */
	private static DBHelper instance = null;
	/**
	 * Number of openDB calls not yet matched by closeDB; it decides when the connection is really
	 * opened and closed.
	 */
	private AtomicInteger atomicInteger = new AtomicInteger();
	/**
	 * Connection shared by all current holders; assigned only when the count goes from 0 to 1.
	 */
	private SQLiteDatabase db = null;

	/**
	 * The superclass gets null as the cursor factory, so SQLite's default cursors are used.
	 */
	public DBHelper(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, dbName, null, version);
	}

	/**
	 * Synchronized on the class so two threads cannot each build a helper; the context from the
	 * first call is the one kept, and contexts passed later are ignored.
	 */
	public static synchronized DBHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DBHelper(context, Setting.dbName, null, Setting.dbVersion);
		}

		return instance;
	}

	/**
	 * Only the call that moves the count from 0 to 1 asks the framework for a connection; later
	 * callers get the same object. Example: three openDB calls and then two closeDB calls leave
	 * the count at 1 with the connection open, and the third closeDB closes it.
	 */
	public synchronized SQLiteDatabase openDB() {
		if (atomicInteger.incrementAndGet() == 1) {
			try {
				db = getWritableDatabase();
			} catch (RuntimeException e) {
				// Undoes the increment when opening fails, so the count returns to 0 and the next
				// openDB tries again instead of handing back a connection that was never opened.
				atomicInteger.decrementAndGet();
				throw e;
			}
		}

		return db;
	}

	/**
	 * Each holder must call this exactly once per openDB; the connection is closed only when the
	 * count drops back to zero.
	 */
	public synchronized void closeDB() {
		if (atomicInteger.decrementAndGet() == 0) {
			db.close();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not exist yet, and a new install never passes
		// through onUpgrade, so these statements must already hold every column the upgrade steps
		// add (for example sortkey and useragent in bx_user_account, begintime and endtime in
		// bx_location, updatestatus in bx_share).
		db.execSQL("CREATE TABLE IF NOT EXISTS bx_city(primid INTEGER, name VARCHAR, parentid INTEGER, longitude VARCHAR, latitude VARCHAR)");
		db.execSQL("CREATE TABLE IF NOT EXISTS bx_user_account(primid INTEGER, userid VARCHAR, username VARCHAR, tel VARCHAR, passwd VARCHAR, registertime VARCHAR, registerip VARCHAR, lastlogintime VARCHAR, lastloginip VARCHAR, logintimes INTEGER, status INTEGER, active INTEGER, inviteuserprimid INTEGER, hid INTEGER, avatar INTEGER, type INTEGER, sortkey VARCHAR, useragent VARCHAR)");
		db.execSQL("CREATE TABLE IF NOT EXISTS bx_user_info(primid INTEGER, userprimid INTEGER, gender INTEGER, birthday VARCHAR, animalsign INTEGER, city INTEGER, hometown INTEGER, type INTEGER, marry INTEGER, status INTEGER, industry INTEGER, position INTEGER, description VARCHAR, friendnums INTEGER, followstorenums INTEGER, profilecover INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS bx_user_avatar(primid INTEGER, filename VARCHAR, path VARCHAR, bigpath VARCHAR, largepath VARCHAR, ext VARCHAR, createtime VARCHAR, userprimid INTEGER, size INTEGER, storein INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS bx_im_user(primid INTEGER, parentid INTEGER, usertype INTEGER, createtime VARCHAR, userid VARCHAR, passwd VARCHAR, servicename VARCHAR)");
		db.execSQL("CREATE TABLE IF NOT EXISTS bx_im_message(id VARCHAR, imuserid VARCHAR, messageimuserid VARCHAR, fromimuserid VARCHAR, messagefromimuserid VARCHAR, content VARCHAR, app INTEGER, messagetype INTEGER, contenttype INTEGER, createtime VARCHAR, contenttime VARCHAR, invisible INTEGER, status INTEGER, read INTEGER, type INTEGER, send INTEGER, sendnums INTEGER, lastsendtime LONG, receipt INTEGER, receipttime VARCHAR, dialog INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS bx_friend(primid INTEGER, userprimid INTEGER, fans INTEGER, createtime VARCHAR, friendtype INTEGER, toptime VARCHAR, description VARCHAR, isfriend INTEGER, status INTEGER, updatetime VARCHAR, isopen INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS bx_friend_request(primid INTEGER, userprimid INTEGER, requested INTEGER, createtime VARCHAR, content VARCHAR, status INTEGER, permit INTEGER, type INTEGER, updatetime VARCHAR)");
		db.execSQL("CREATE TABLE IF NOT EXISTS bx_location(primid INTEGER, userprimid INTEGER, createtime VARCHAR, name VARCHAR, description VARCHAR, latitude DOUBLE, longitude DOUBLE, radius INTEGER, toptime VARCHAR, avaliable INTEGER, instant INTEGER, thumb INTEGER, provincename VARCHAR, cityname VARCHAR, districtname VARCHAR, byinstanttime VARCHAR, type INTEGER, updatetime VARCHAR, status INTEGER, begintime VARCHAR, endtime VARCHAR)");
		db.execSQL("CREATE TABLE IF NOT EXISTS bx_share(primid INTEGER, userprimid INTEGER, createtime VARCHAR, content VARCHAR, type INTEGER, photonums INTEGER, locationid INTEGER, provincename VARCHAR, cityname VARCHAR, districtname VARCHAR, latitude DOUBLE, longitude DOUBLE, radius INTEGER, commentnums INTEGER, viewnums INTEGER, likenums INTEGER, updatetime VARCHAR, poslatitude DOUBLE, poslongitude DOUBLE, status INTEGER, adddesc VARCHAR, muserprimid INTEGER, mlocation INTEGER, mtype INTEGER, updatestatus INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS bx_share_photo(primid INTEGER, userprimid INTEGER, createtime VARCHAR, filename VARCHAR, path VARCHAR, encodepath VARCHAR, thumbpath VARCHAR, ext VARCHAR, size INTEGER, storein INTEGER, status INTEGER, shareprimid INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS bx_share_like(primid INTEGER, userprimid INTEGER, shareprimid INTEGER, createtime VARCHAR, locationid INTEGER, provincename VARCHAR, cityname VARCHAR, districtname VARCHAR, latitude DOUBLE, longitude DOUBLE, updatetime VARCHAR, poslatitude DOUBLE, poslongitude DOUBLE, status INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS bx_share_comment(primid INTEGER, userprimid INTEGER, createtime VARCHAR, shareprimid INTEGER, content VARCHAR, atuserprimid INTEGER, locationid INTEGER, provincename VARCHAR, cityname VARCHAR, districtname VARCHAR, latitude DOUBLE, longitude DOUBLE, updatetime VARCHAR, poslatitude DOUBLE, poslongitude DOUBLE, status INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS bx_place_user(primid INTEGER, userprimid INTEGER, gender INTEGER, createtime VARCHAR, latitude DOUBLE, longitude DOUBLE, radius INTEGER, invisible INTEGER, updatetime VARCHAR, locationid INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS mobile_locationuser_setting(userprimid INTEGER, updatetime VARCHAR, locationid INTEGER, gender INTEGER, isavatar INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS mobile_notification(userprimid INTEGER, name VARCHAR, nums INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS bx_secret_userinfo(primid INTEGER, userprimid INTEGER, name VARCHAR, imuserid VARCHAR, age INTEGER, gender INTEGER, createtime VARCHAR, description VARCHAR, updatetime VARCHAR, avatar INTEGER, avatarpath VARCHAR, bluravatar VARCHAR, status INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS bx_secret_dialog(primid INTEGER, userprimid INTEGER, username VARCHAR, userbluravatar VARCHAR, chatuserprimid INTEGER, chatusername VARCHAR, chatbluravatar VARCHAR, createtime VARCHAR, visible INTEGER, visibletime VARCHAR, request INTEGER, closetime VARCHAR, status INTEGER, updatetime VARCHAR, activenums INTEGER, lastactivetime VARCHAR, createtype INTEGER, parentid INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS bx_secret_photo(primid INTEGER, userprimid INTEGER, createtime VARCHAR, filename VARCHAR, path VARCHAR, encodepath VARCHAR, thumbpath VARCHAR, ext VARCHAR, size INTEGER, storein INTEGER, secretprimid INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS bx_secret_description(primid INTEGER, userprimid INTEGER, createtime VARCHAR, content VARCHAR, photonums INTEGER, locationid INTEGER, setlocationtype INTEGER, provincename VARCHAR, cityname VARCHAR, districtname VARCHAR, latitude DOUBLE, longitude DOUBLE, radius INTEGER, commentnums INTEGER, viewnums INTEGER, likenums INTEGER, updatetime VARCHAR, poslatitude DOUBLE, poslongitude DOUBLE, invisible INTEGER, invisibletime VARCHAR, status INTEGER, exposurenums INTEGER, muserprimid INTEGER, mlocation INTEGER, mtype INTEGER, updatestatus INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS bx_secret_description_comment(primid INTEGER, userprimid INTEGER, createtime VARCHAR, secretdescriptionprimid INTEGER, content VARCHAR, atuserprimid INTEGER, locationid INTEGER, provincename VARCHAR, cityname VARCHAR, districtname VARCHAR, latitude DOUBLE, longitude DOUBLE, radius INTEGER, updatetime VARCHAR, poslatitude DOUBLE, poslongitude DOUBLE, status INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS bx_secret_description_user(primid INTEGER, userprimid INTEGER, name VARCHAR, secretprimid INTEGER, bluravatar VARCHAR, createtime VARCHAR, status INTEGER, updatetime VARCHAR, iscreator INTEGER, commentnums INTEGER, liketime VARCHAR, exposuretime VARCHAR, locationid INTEGER, provincename VARCHAR, cityname VARCHAR, districtname VARCHAR, latitude DOUBLE, longitude DOUBLE, poslatitude DOUBLE, poslongitude DOUBLE)");
		db.execSQL("CREATE TABLE IF NOT EXISTS bx_notification(primid INTEGER, userprimid INTEGER, createtime VARCHAR, content VARCHAR, type INTEGER, parentid INTEGER, nums INTEGER, app INTEGER, status INTEGER, relateuserprimid INTEGER, relateprimid INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS mobile_sys_setting(key VARCHAR, val VARCHAR, createtime VARCHAR, userprimid INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS mobile_sync_info(userprimid INTEGER, name VARCHAR, val VARCHAR, updatetime VARCHAR, begintime VARCHAR, endtime VARCHAR)");
		
		// Seed rows are tied together by id: account primid 10000 is the userprimid of the profile
		// and avatar rows and the parentid of the chat identity, and the account's avatar value 1
		// equals the avatar row's primid. Columns left out of the account insert, such as sortkey
		// and useragent, start as NULL.
		db.execSQL("INSERT INTO bx_user_account(primid, userid, username, tel, passwd, registertime, registerip, lastlogintime, lastloginip, logintimes, status, active, inviteuserprimid, hid, avatar, type) VALUES(10000, '', '瘾需', '', '', '', '', '', '', 0, 1, 1, 0, 10000, 1, 3)");
		db.execSQL("INSERT INTO bx_user_info(primid, userprimid, gender, birthday, animalsign, city, hometown, type, marry, status, industry, position, description, friendnums, followstorenums, profilecover) VALUES(3, 10000, 2, '2000-01-01', 7, 1978, 1978, 1, 0, 0, 0, 0, '瘾需基于位置的社区生活!!!', 0, 0, 0)");
		db.execSQL("INSERT INTO bx_im_user(primid, parentid, usertype, createtime, userid, passwd, servicename) VALUES(4, 10000, 3, '2014-10-07 22:10:32', 'bigxu_im_10000_3_333333', '', 'Hdriver')");
		db.execSQL("INSERT INTO bx_user_avatar (primid, filename, path, bigpath, largepath, ext, createtime, userprimid, size, storein) VALUES (1, 'avatar', 'http://files.example/logo/000/010/000/largeavatar_10000.png', 'http://files.example/logo/000/010/000/bigavatar_10000.png', 'http://files.example/logo/000/010/000/largeavatar_10000.png', 'png', '2014-10-31 16:38:29', 10000, 21546, 1)");
	}
	
	@Override  
    public void onOpen(SQLiteDatabase db) {
        if(!db.isReadOnly()){  
            db.execSQL("PRAGMA foreign_keys = ON;");  
        } 
        
        super.onOpen(db);
    }  

	/**
	 * Each block is one version step and runs when the range from oldVersion to newVersion crosses
	 * it, in ascending order, so later steps can rely on tables and columns added by earlier ones.
	 * Example: old 3, new 6 runs the steps for versions 4, 5 and 6, creating bx_notification,
	 * creating mobile_sys_setting, then adding its userprimid column.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion <= 1 && newVersion >= 2) {
			db.execSQL("ALTER TABLE bx_user_account ADD COLUMN sortkey VARCHAR");
		}
		
		if (oldVersion <= 2 && newVersion >= 3) {
			db.execSQL("ALTER TABLE bx_location ADD COLUMN begintime VARCHAR");
			db.execSQL("ALTER TABLE bx_location ADD COLUMN endtime VARCHAR");
		}
		
		if (oldVersion <= 3 && newVersion >= 4) {
			db.execSQL("CREATE TABLE IF NOT EXISTS bx_notification(primid INTEGER, userprimid INTEGER, createtime VARCHAR, content VARCHAR, type INTEGER, parentid INTEGER, nums INTEGER, app INTEGER, status INTEGER, relateuserprimid INTEGER, relateprimid INTEGER)");
		}
		
		if (oldVersion <= 4 && newVersion >= 5) {
			// Created without userprimid; the version 6 step adds that column, so the two steps
			// together give the same table that onCreate builds.
			db.execSQL("CREATE TABLE IF NOT EXISTS mobile_sys_setting(key VARCHAR, val VARCHAR, createtime VARCHAR)");
		}
		
		if (oldVersion <= 5 && newVersion >= 6) {
			db.execSQL("ALTER TABLE mobile_sys_setting ADD COLUMN userprimid INTEGER");
			// Fills the new column with 0 for rows that existed before the step, so none are left
			// NULL.
			db.execSQL("UPDATE mobile_sys_setting SET userprimid=0");
		}
		
		if (oldVersion <= 6 && newVersion >= 7) {
			db.execSQL("ALTER TABLE mobile_locationuser_setting ADD COLUMN isavatar INTEGER");
			db.execSQL("ALTER TABLE bx_user_account ADD COLUMN useragent VARCHAR");
		}
		
		if (oldVersion <= 7 && newVersion >= 8) {
			db.execSQL("ALTER TABLE bx_share ADD COLUMN adddesc VARCHAR");
		}
		
		if (oldVersion <= 8 && newVersion >= 9) {
			// Besides dropping a table, this step deletes every row from the four share tables
			// before new columns are added to bx_share, so no share rows from before version 9
			// remain.
			db.execSQL("DROP TABLE mobile_placeshare_setting");
			db.execSQL("DELETE FROM bx_share");
			db.execSQL("DELETE FROM bx_share_photo");
			db.execSQL("DELETE FROM bx_share_like");
			db.execSQL("DELETE FROM bx_share_comment");
			db.execSQL("ALTER TABLE bx_share ADD COLUMN muserprimid INTEGER");
			db.execSQL("ALTER TABLE bx_share ADD COLUMN mlocation INTEGER");
			db.execSQL("ALTER TABLE bx_share ADD COLUMN mtype INTEGER");
			// Same definition as in onCreate, so upgraded and new databases end up with matching
			// columns.
			db.execSQL("CREATE TABLE IF NOT EXISTS mobile_sync_info(userprimid INTEGER, name VARCHAR, val VARCHAR, updatetime VARCHAR, begintime VARCHAR, endtime VARCHAR)");
		}
		
		if (oldVersion <= 9 && newVersion >= 10) {
			db.execSQL("ALTER TABLE bx_secret_description ADD COLUMN muserprimid INTEGER");
			db.execSQL("ALTER TABLE bx_secret_description ADD COLUMN mlocation INTEGER");
			db.execSQL("ALTER TABLE bx_secret_description ADD COLUMN mtype INTEGER");
			db.execSQL("DROP TABLE mobile_secret_setting");
		}
		
		// Brings bx_secret_description and bx_share up to the updatestatus column that onCreate
		// already includes.
		if (oldVersion <= 10 && newVersion >= 11) {
			db.execSQL("ALTER TABLE bx_secret_description ADD COLUMN updatestatus INTEGER");
			db.execSQL("ALTER TABLE bx_share ADD COLUMN updatestatus INTEGER");
		}
	}
}
