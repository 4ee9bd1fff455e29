/*
 * Maps rows of the SQLite table bx_secret_description_user to and from SecretDescriptionUser
 * objects, using the one SQLiteDatabase passed in at construction. Writes use positional INSERTs
 * inside transactions, a ContentValues update keyed by primid, and plain DELETE statements. Reads
 * build SQL text from integer arguments, run rawQuery, and copy every column by name into fresh
 * SecretDescriptionUser objects. The like and exposure queries count only rows whose liketime or
 * exposuretime differs from the literal '0000-00-00 00:00:00'. Each method checks the shared
 * handle for null and, like a non-positive id, that makes it return its default value instead of
 * touching the database.
 */
package cn.dratalia.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state besides the database handle and never opens or closes it, so the caller owns its
 * lifetime and one instance can serve any number of calls.
 */
public class DBSecretDescriptionUser {
	
	/**
	 * Shared by every method; when it is null each method skips its SQL and returns its default:
	 * nothing, 0, -1, an empty list or a new object.
	 */
	private SQLiteDatabase db = null;
	
	/**
	 * 构造函数设置SQLiteDatabase
	 * @param theSQLLiteDatabase
	 */
	public DBSecretDescriptionUser(SQLiteDatabase theSQLLiteDatabase){
		// Stores the handle as given without checking it; only the two insert methods later test
		// isOpen and isReadOnly, while all the others test just for null.
		this.db = theSQLLiteDatabase;
	}
	
	//create
	public void newSecretDescriptionUser(SecretDescriptionUser secretDescriptionUser){
		// A closed or read-only database makes the insert silently do nothing, so the caller gets
		// no sign that the row was not written.
		if(this.db != null && this.db.isOpen() && !this.db.isReadOnly()){
			try{
				// If execSQL throws, setTransactionSuccessful is skipped, so endTransaction in the
				// finally block rolls the insert back and the exception still reaches the caller.
				this.db.beginTransaction();
				// The twenty placeholders are bound by position, so this array must list the
				// fields in exactly the table's column order; adding or reordering a column means
				// changing both together, and the same array appears again in
				// newSecretDescriptionUsers.
				this.db.execSQL("INSERT INTO bx_secret_description_user VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", 
						new Object[]{secretDescriptionUser.primid,secretDescriptionUser.userprimid,secretDescriptionUser.name,secretDescriptionUser.secretprimid,secretDescriptionUser.bluravatar,secretDescriptionUser.createtime,secretDescriptionUser.status,secretDescriptionUser.updatetime,secretDescriptionUser.iscreator,secretDescriptionUser.commentnums,secretDescriptionUser.liketime,secretDescriptionUser.exposuretime,secretDescriptionUser.locationid,secretDescriptionUser.provincename,secretDescriptionUser.cityname,secretDescriptionUser.districtname,secretDescriptionUser.latitude,secretDescriptionUser.longitude,secretDescriptionUser.poslatitude,secretDescriptionUser.poslongitude});
				this.db.setTransactionSuccessful();
			}finally{
				this.db.endTransaction();
			}
		}
	}
	
	//create
	public void newSecretDescriptionUsers(List<SecretDescriptionUser> secretDescriptionUsers){
		if(this.db != null && this.db.isOpen() && !this.db.isReadOnly()){
			try{
				// All inserts share one transaction, so the batch is all-or-nothing: if the third
				// of five inserts throws, the first two are rolled back as well. An empty list
				// commits an empty transaction, and a null list throws inside the try, where the
				// finally block still ends the transaction.
				this.db.beginTransaction();
				for(SecretDescriptionUser secretDescriptionUser : secretDescriptionUsers){
					this.db.execSQL("INSERT INTO bx_secret_description_user VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", 
							new Object[]{secretDescriptionUser.primid,secretDescriptionUser.userprimid,secretDescriptionUser.name,secretDescriptionUser.secretprimid,secretDescriptionUser.bluravatar,secretDescriptionUser.createtime,secretDescriptionUser.status,secretDescriptionUser.updatetime,secretDescriptionUser.iscreator,secretDescriptionUser.commentnums,secretDescriptionUser.liketime,secretDescriptionUser.exposuretime,secretDescriptionUser.locationid,secretDescriptionUser.provincename,secretDescriptionUser.cityname,secretDescriptionUser.districtname,secretDescriptionUser.latitude,secretDescriptionUser.longitude,secretDescriptionUser.poslatitude,secretDescriptionUser.poslongitude});
				}
				// Reached only after every row in the list has been inserted, which is what allows
				// the whole batch to commit.
				this.db.setTransactionSuccessful();
			}finally{
				// Runs on success and failure alike; without it the handle would stay inside an
				// open transaction and later calls on it would join that transaction.
				this.db.endTransaction();
			}
		}
	}
	
	//update
	public void updateInfo(SecretDescriptionUser secretDescriptionUser){
		// A primid of 0 or less makes this a no-op, and a null argument throws when primid is
		// read. Unlike the inserts, there is no isOpen or isReadOnly check here.
		if(this.db != null && secretDescriptionUser.primid > 0){
			// Writes fourteen columns. primid, userprimid, name, secretprimid, createtime and
			// iscreator are left out, so the row keeps its owner and its secret. Every listed
			// column is overwritten, and a null string field stores NULL, so callers should start
			// from a fully loaded object such as one from getInfoArrByPrimid.
			ContentValues values = new ContentValues();
			values.put("bluravatar",secretDescriptionUser.bluravatar);
			values.put("status",secretDescriptionUser.status);
			values.put("updatetime", secretDescriptionUser.updatetime);
			values.put("commentnums",secretDescriptionUser.commentnums);
			values.put("liketime",secretDescriptionUser.liketime);
			values.put("exposuretime",secretDescriptionUser.exposuretime);
			values.put("locationid", secretDescriptionUser.locationid);
			values.put("provincename",secretDescriptionUser.provincename);
			values.put("cityname",secretDescriptionUser.cityname);
			values.put("districtname",secretDescriptionUser.districtname);
			values.put("latitude",secretDescriptionUser.latitude);
			values.put("longitude",secretDescriptionUser.longitude);
			values.put("poslatitude",secretDescriptionUser.poslatitude);
			values.put("poslongitude",secretDescriptionUser.poslongitude);
			// The number of rows changed is ignored, so a primid that matches no row is silently a
			// no-op.
			this.db.update("bx_secret_description_user", values, "primid=?", new String[]{String.valueOf(secretDescriptionUser.primid)});
		}
	}
	
	//根据秘密的primid和用户的primid来获取秘密信息
	public SecretDescriptionUser getInfoArrBySecretPrimidAndUserPrimid(int userprimid,int secretprimid){
		// Created before any check, so the caller always gets a non-null object; on a miss or
		// invalid ids it comes back exactly as constructed, and callers must tell it apart by its
		// field values.
		SecretDescriptionUser secretDescriptionUser = new SecretDescriptionUser();
		if(this.db != null && userprimid > 0 && secretprimid > 0){
			// The ids are ints and are concatenated directly into the SQL text. The pair may match
			// more than one row.
			Cursor cursor = this.db.rawQuery("SELECT * FROM bx_secret_description_user WHERE userprimid=" + userprimid + " AND secretprimid=" + secretprimid,null);
			if(cursor != null && cursor.getCount() > 0){
				// Only the first row is read and any further matches are ignored. The query has no
				// ORDER BY, so which row comes first when several match is up to SQLite.
				cursor.moveToFirst();
				// Columns are looked up by name, so unlike the positional INSERT, the table's
				// column order does not matter on the read side.
				secretDescriptionUser.primid = cursor.getInt(cursor.getColumnIndex("primid"));
				secretDescriptionUser.userprimid = cursor.getInt(cursor.getColumnIndex("userprimid"));		
				secretDescriptionUser.name = cursor.getString(cursor.getColumnIndex("name"));
				secretDescriptionUser.secretprimid = cursor.getInt(cursor.getColumnIndex("secretprimid"));
				secretDescriptionUser.bluravatar = cursor.getString(cursor.getColumnIndex("bluravatar"));
				secretDescriptionUser.createtime = cursor.getString(cursor.getColumnIndex("createtime"));
				secretDescriptionUser.status = cursor.getInt(cursor.getColumnIndex("status"));
				secretDescriptionUser.updatetime = cursor.getString(cursor.getColumnIndex("updatetime"));
				secretDescriptionUser.iscreator = cursor.getInt(cursor.getColumnIndex("iscreator"));
				secretDescriptionUser.commentnums = cursor.getInt(cursor.getColumnIndex("commentnums"));
				secretDescriptionUser.liketime = cursor.getString(cursor.getColumnIndex("liketime"));
				secretDescriptionUser.exposuretime = cursor.getString(cursor.getColumnIndex("exposuretime"));
				secretDescriptionUser.locationid = cursor.getInt(cursor.getColumnIndex("locationid"));
				secretDescriptionUser.provincename = cursor.getString(cursor.getColumnIndex("provincename"));
				secretDescriptionUser.cityname = cursor.getString(cursor.getColumnIndex("cityname"));
				secretDescriptionUser.districtname = cursor.getString(cursor.getColumnIndex("districtname"));
				secretDescriptionUser.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
				secretDescriptionUser.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
				secretDescriptionUser.poslatitude = cursor.getDouble(cursor.getColumnIndex("poslatitude"));
				secretDescriptionUser.poslongitude = cursor.getDouble(cursor.getColumnIndex("poslongitude"));
			}
			// Closed whether or not a row matched, because a cursor is returned even for an empty
			// result.
			if(cursor != null){
				cursor.close();
			}
		}
		return secretDescriptionUser;
	}
	
	/**
	 * Same lookup as getInfoArrBySecretPrimidAndUserPrimid but keyed by primid; a miss or a primid
	 * of 0 or less returns a newly constructed object.
	 */
	public SecretDescriptionUser getInfoArrByPrimid(int primid){
		SecretDescriptionUser secretDescriptionUser = new SecretDescriptionUser();
		if(this.db != null && primid > 0){
			Cursor cursor = this.db.rawQuery("SELECT * FROM bx_secret_description_user WHERE primid=" + primid,null);
			if(cursor != null && cursor.getCount() > 0){
				cursor.moveToFirst();
				secretDescriptionUser.primid = cursor.getInt(cursor.getColumnIndex("primid"));
				secretDescriptionUser.userprimid = cursor.getInt(cursor.getColumnIndex("userprimid"));		
				secretDescriptionUser.name = cursor.getString(cursor.getColumnIndex("name"));
				secretDescriptionUser.secretprimid = cursor.getInt(cursor.getColumnIndex("secretprimid"));
				secretDescriptionUser.bluravatar = cursor.getString(cursor.getColumnIndex("bluravatar"));
				secretDescriptionUser.createtime = cursor.getString(cursor.getColumnIndex("createtime"));
				secretDescriptionUser.status = cursor.getInt(cursor.getColumnIndex("status"));
				secretDescriptionUser.updatetime = cursor.getString(cursor.getColumnIndex("updatetime"));
				secretDescriptionUser.iscreator = cursor.getInt(cursor.getColumnIndex("iscreator"));
				secretDescriptionUser.commentnums = cursor.getInt(cursor.getColumnIndex("commentnums"));
				secretDescriptionUser.liketime = cursor.getString(cursor.getColumnIndex("liketime"));
				secretDescriptionUser.exposuretime = cursor.getString(cursor.getColumnIndex("exposuretime"));
				secretDescriptionUser.locationid = cursor.getInt(cursor.getColumnIndex("locationid"));
				secretDescriptionUser.provincename = cursor.getString(cursor.getColumnIndex("provincename"));
				secretDescriptionUser.cityname = cursor.getString(cursor.getColumnIndex("cityname"));
				secretDescriptionUser.districtname = cursor.getString(cursor.getColumnIndex("districtname"));
				secretDescriptionUser.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
				secretDescriptionUser.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
				secretDescriptionUser.poslatitude = cursor.getDouble(cursor.getColumnIndex("poslatitude"));
				secretDescriptionUser.poslongitude = cursor.getDouble(cursor.getColumnIndex("poslongitude"));
			}
			if(cursor != null){
				cursor.close();
			}
		}
		return secretDescriptionUser;
	}
	
	/**
	 * Counts distinct secrets for one user, not rows: GROUP BY collapses rows that share a
	 * secretprimid. For example, rows with secretprimid 5, 5 and 7 give three rows but a result of
	 * 2.
	 */
	public int getNumsByUserPrimid(int userPrimid){
		int nums = 0;
		if(this.db != null && userPrimid > 0){
			Cursor cursor = this.db.rawQuery("SELECT primid FROM bx_secret_description_user WHERE userprimid=" + userPrimid + " GROUP BY secretprimid",null);
			if(cursor != null){
				// The count is the number of grouped rows in the cursor; no row is read, so the
				// selected primid is never used.
				nums = cursor.getCount();
				cursor.close();
			}
		}
		return nums;
	}
	
	/**
	 * Lists rows that belong to any user other than userPrimid, newest updatetime first.
	 * userPrimid is not range-checked, so 0 returns rows of every user whose userprimid is not 0.
	 */
	public List<SecretDescriptionUser> getListByUpdateTime(int userPrimid,int begin, int offset){
		List<SecretDescriptionUser> secretDescriptionUserList = new ArrayList<SecretDescriptionUser>();
		if(this.db != null && begin >= 0 && offset > 0){
			// SQLite reads LIMIT a,b as skip a rows and return up to b, so begin is the row offset
			// and offset is the page size. For example, begin=20 and offset=10 return rows 21 to
			// 30.
			Cursor cursor = this.db.rawQuery("SELECT * FROM bx_secret_description_user WHERE userprimid<>" + userPrimid + " ORDER BY updatetime DESC LIMIT " + begin + "," + offset,null);
			if(cursor != null){
				// A new cursor sits before its first row, so moveToNext visits each row once; an
				// empty result leaves the list empty.
				while(cursor.moveToNext()){
					SecretDescriptionUser secretDescriptionUser = new SecretDescriptionUser();
					secretDescriptionUser.primid = cursor.getInt(cursor.getColumnIndex("primid"));
					secretDescriptionUser.userprimid = cursor.getInt(cursor.getColumnIndex("userprimid"));		
					secretDescriptionUser.name = cursor.getString(cursor.getColumnIndex("name"));
					secretDescriptionUser.secretprimid = cursor.getInt(cursor.getColumnIndex("secretprimid"));
					secretDescriptionUser.bluravatar = cursor.getString(cursor.getColumnIndex("bluravatar"));
					secretDescriptionUser.createtime = cursor.getString(cursor.getColumnIndex("createtime"));
					secretDescriptionUser.status = cursor.getInt(cursor.getColumnIndex("status"));
					secretDescriptionUser.updatetime = cursor.getString(cursor.getColumnIndex("updatetime"));
					secretDescriptionUser.iscreator = cursor.getInt(cursor.getColumnIndex("iscreator"));
					secretDescriptionUser.commentnums = cursor.getInt(cursor.getColumnIndex("commentnums"));
					secretDescriptionUser.liketime = cursor.getString(cursor.getColumnIndex("liketime"));
					secretDescriptionUser.exposuretime = cursor.getString(cursor.getColumnIndex("exposuretime"));
					secretDescriptionUser.locationid = cursor.getInt(cursor.getColumnIndex("locationid"));
					secretDescriptionUser.provincename = cursor.getString(cursor.getColumnIndex("provincename"));
					secretDescriptionUser.cityname = cursor.getString(cursor.getColumnIndex("cityname"));
					secretDescriptionUser.districtname = cursor.getString(cursor.getColumnIndex("districtname"));
					secretDescriptionUser.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
					secretDescriptionUser.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
					secretDescriptionUser.poslatitude = cursor.getDouble(cursor.getColumnIndex("poslatitude"));
					secretDescriptionUser.poslongitude = cursor.getDouble(cursor.getColumnIndex("poslongitude"));
					secretDescriptionUserList.add(secretDescriptionUser);
				}
				cursor.close();
			}
		}
		return secretDescriptionUserList;
	}
	
	/**
	 * Returns one page of rows for a secret whose exposuretime is not the all-zero literal, newest
	 * createtime first. Rows with a NULL exposuretime are excluded too, because NULL <> 'x' is not
	 * true in SQL.
	 */
	public List<SecretDescriptionUser> getExposureListBySecretPrimid(int secretprimid,int begin, int offset){
		List<SecretDescriptionUser> secretDescriptionUserList = new ArrayList<SecretDescriptionUser>();
		if(this.db != null && secretprimid > 0 && begin >= 0 && offset > 0){
			Cursor cursor = this.db.rawQuery("SELECT * FROM bx_secret_description_user WHERE secretprimid=" + secretprimid + " AND exposuretime<>'0000-00-00 00:00:00' ORDER BY createtime DESC LIMIT " + begin + "," + offset,null);
			if(cursor != null){
				while(cursor.moveToNext()){
					SecretDescriptionUser secretDescriptionUser = new SecretDescriptionUser();
					secretDescriptionUser.primid = cursor.getInt(cursor.getColumnIndex("primid"));
					secretDescriptionUser.userprimid = cursor.getInt(cursor.getColumnIndex("userprimid"));		
					secretDescriptionUser.name = cursor.getString(cursor.getColumnIndex("name"));
					secretDescriptionUser.secretprimid = cursor.getInt(cursor.getColumnIndex("secretprimid"));
					secretDescriptionUser.bluravatar = cursor.getString(cursor.getColumnIndex("bluravatar"));
					secretDescriptionUser.createtime = cursor.getString(cursor.getColumnIndex("createtime"));
					secretDescriptionUser.status = cursor.getInt(cursor.getColumnIndex("status"));
					secretDescriptionUser.updatetime = cursor.getString(cursor.getColumnIndex("updatetime"));
					secretDescriptionUser.iscreator = cursor.getInt(cursor.getColumnIndex("iscreator"));
					secretDescriptionUser.commentnums = cursor.getInt(cursor.getColumnIndex("commentnums"));
					secretDescriptionUser.liketime = cursor.getString(cursor.getColumnIndex("liketime"));
					secretDescriptionUser.exposuretime = cursor.getString(cursor.getColumnIndex("exposuretime"));
					secretDescriptionUser.locationid = cursor.getInt(cursor.getColumnIndex("locationid"));
					secretDescriptionUser.provincename = cursor.getString(cursor.getColumnIndex("provincename"));
					secretDescriptionUser.cityname = cursor.getString(cursor.getColumnIndex("cityname"));
					secretDescriptionUser.districtname = cursor.getString(cursor.getColumnIndex("districtname"));
					secretDescriptionUser.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
					secretDescriptionUser.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
					secretDescriptionUser.poslatitude = cursor.getDouble(cursor.getColumnIndex("poslatitude"));
					secretDescriptionUser.poslongitude = cursor.getDouble(cursor.getColumnIndex("poslongitude"));
					secretDescriptionUserList.add(secretDescriptionUser);
				}
				cursor.close();
			}
		}
		return secretDescriptionUserList;
	}
	
	/**
	 * Same paging and ordering as getExposureListBySecretPrimid, but the filter is on liketime;
	 * NULL liketime rows are also left out.
	 */
	public List<SecretDescriptionUser> getLikeListBySecretPrimid(int secretprimid,int begin, int offset){
		List<SecretDescriptionUser> secretDescriptionUserList = new ArrayList<SecretDescriptionUser>();
		if(this.db != null && secretprimid > 0 && begin >= 0 && offset > 0){
			Cursor cursor = this.db.rawQuery("SELECT * FROM bx_secret_description_user WHERE secretprimid=" + secretprimid + " AND liketime<>'0000-00-00 00:00:00' ORDER BY createtime DESC LIMIT " + begin + "," + offset,null);
			if(cursor != null){
				while(cursor.moveToNext()){
					SecretDescriptionUser secretDescriptionUser = new SecretDescriptionUser();
					secretDescriptionUser.primid = cursor.getInt(cursor.getColumnIndex("primid"));
					secretDescriptionUser.userprimid = cursor.getInt(cursor.getColumnIndex("userprimid"));		
					secretDescriptionUser.name = cursor.getString(cursor.getColumnIndex("name"));
					secretDescriptionUser.secretprimid = cursor.getInt(cursor.getColumnIndex("secretprimid"));
					secretDescriptionUser.bluravatar = cursor.getString(cursor.getColumnIndex("bluravatar"));
					secretDescriptionUser.createtime = cursor.getString(cursor.getColumnIndex("createtime"));
					secretDescriptionUser.status = cursor.getInt(cursor.getColumnIndex("status"));
					secretDescriptionUser.updatetime = cursor.getString(cursor.getColumnIndex("updatetime"));
					secretDescriptionUser.iscreator = cursor.getInt(cursor.getColumnIndex("iscreator"));
					secretDescriptionUser.commentnums = cursor.getInt(cursor.getColumnIndex("commentnums"));
					secretDescriptionUser.liketime = cursor.getString(cursor.getColumnIndex("liketime"));
					secretDescriptionUser.exposuretime = cursor.getString(cursor.getColumnIndex("exposuretime"));
					secretDescriptionUser.locationid = cursor.getInt(cursor.getColumnIndex("locationid"));
					secretDescriptionUser.provincename = cursor.getString(cursor.getColumnIndex("provincename"));
					secretDescriptionUser.cityname = cursor.getString(cursor.getColumnIndex("cityname"));
					secretDescriptionUser.districtname = cursor.getString(cursor.getColumnIndex("districtname"));
					secretDescriptionUser.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
					secretDescriptionUser.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
					secretDescriptionUser.poslatitude = cursor.getDouble(cursor.getColumnIndex("poslatitude"));
					secretDescriptionUser.poslongitude = cursor.getDouble(cursor.getColumnIndex("poslongitude"));
					secretDescriptionUserList.add(secretDescriptionUser);
				}
				cursor.close();
			}
		}
		return secretDescriptionUserList;
	}
	
	/**
	 * Counts the rows of a secret whose liketime is not the all-zero literal, across all users.
	 * The count is not distinct per user.
	 */
	public int getLikeNumsBySecretPrimid(int secretprimid){
		int nums = 0;
		if(this.db != null && secretprimid > 0){
			Cursor cursor = this.db.rawQuery("SELECT count(1) AS nums FROM bx_secret_description_user WHERE secretprimid=" + secretprimid + " AND liketime<>'0000-00-00 00:00:00'",null);
			if(cursor != null){
				// count(1) with no GROUP BY always yields exactly one row, even when nothing
				// matches, so moveToFirst always succeeds and the result is 0 on no match.
				cursor.moveToFirst();
				nums = cursor.getInt(cursor.getColumnIndex("nums"));
				cursor.close();
			}
		}
		return nums;
	}
	
	/**
	 * Same as getLikeNumsBySecretPrimid, but counts on exposuretime.
	 */
	public int getExposureNumsBySecretPrimid(int secretprimid){
		int nums = 0;
		if(this.db != null && secretprimid > 0){
			Cursor cursor = this.db.rawQuery("SELECT count(1) AS nums FROM bx_secret_description_user WHERE secretprimid=" + secretprimid + " AND exposuretime<>'0000-00-00 00:00:00'",null);
			if(cursor != null){
				cursor.moveToFirst();
				nums = cursor.getInt(cursor.getColumnIndex("nums"));
				cursor.close();
			}
		}
		return nums;
	}
	
	/**
	 * Returns 1 if at least one matching row exists and -1 otherwise. A count of 2 gives 1, and a
	 * count of 0 gives -1. A null database or a non-positive id also gives -1, so callers cannot
	 * tell those cases apart from no match.
	 */
	public int isLike(int userprimid, int secretprimid){
		int num = -1;
		if(this.db != null && userprimid > 0 && secretprimid > 0){
			Cursor cursor = this.db.rawQuery("SELECT count(1) AS nums FROM bx_secret_description_user WHERE secretprimid=" + secretprimid + " AND liketime<>'0000-00-00 00:00:00' AND userprimid=" + userprimid,null);
			if(cursor != null){
				cursor.moveToFirst();
				int numCheck = cursor.getInt(cursor.getColumnIndex("nums"));
				if(numCheck > 0){
					num = 1;
				}
				cursor.close();
			}
		}
		return num;
	}
	
	/**
	 * Same contract as isLike but checks exposuretime: 1 for one or more matching rows, -1 for
	 * none or for invalid input.
	 */
	public int isExposure(int userprimid, int secretprimid){
		int num = -1;
		if(this.db != null && userprimid > 0 && secretprimid > 0){
			Cursor cursor = this.db.rawQuery("SELECT count(1) AS nums FROM bx_secret_description_user WHERE secretprimid=" + secretprimid + " AND exposuretime<>'0000-00-00 00:00:00' AND userprimid=" + userprimid,null);
			if(cursor != null){
				cursor.moveToFirst();
				int numCheck = cursor.getInt(cursor.getColumnIndex("nums"));
				if(numCheck > 0){
					num = 1;
				}
				cursor.close();
			}
		}
		return num;
	}
	
	//获取一个用户的秘密列表
	public List<SecretDescriptionUser> getListByUserPrimid(int userPrimid,int begin, int offset){
		List<SecretDescriptionUser> secretDescriptionUserList = new ArrayList<SecretDescriptionUser>();
		// Unlike getListByUpdateTime this matches the user's own rows with = and requires
		// userPrimid > 0; it uses the same newest-updatetime-first ordering and the same LIMIT
		// begin,offset paging.
		if(this.db != null && userPrimid > 0 && begin >= 0 && offset > 0){
			Cursor cursor = this.db.rawQuery("SELECT * FROM bx_secret_description_user WHERE userprimid=" + userPrimid + " ORDER BY updatetime DESC LIMIT " + begin + "," + offset,null);
			if(cursor != null){
				while(cursor.moveToNext()){
					SecretDescriptionUser secretDescriptionUser = new SecretDescriptionUser();
					secretDescriptionUser.primid = cursor.getInt(cursor.getColumnIndex("primid"));
					secretDescriptionUser.userprimid = cursor.getInt(cursor.getColumnIndex("userprimid"));		
					secretDescriptionUser.name = cursor.getString(cursor.getColumnIndex("name"));
					secretDescriptionUser.secretprimid = cursor.getInt(cursor.getColumnIndex("secretprimid"));
					secretDescriptionUser.bluravatar = cursor.getString(cursor.getColumnIndex("bluravatar"));
					secretDescriptionUser.createtime = cursor.getString(cursor.getColumnIndex("createtime"));
					secretDescriptionUser.status = cursor.getInt(cursor.getColumnIndex("status"));
					secretDescriptionUser.updatetime = cursor.getString(cursor.getColumnIndex("updatetime"));
					secretDescriptionUser.iscreator = cursor.getInt(cursor.getColumnIndex("iscreator"));
					secretDescriptionUser.commentnums = cursor.getInt(cursor.getColumnIndex("commentnums"));
					secretDescriptionUser.liketime = cursor.getString(cursor.getColumnIndex("liketime"));
					secretDescriptionUser.exposuretime = cursor.getString(cursor.getColumnIndex("exposuretime"));
					secretDescriptionUser.locationid = cursor.getInt(cursor.getColumnIndex("locationid"));
					secretDescriptionUser.provincename = cursor.getString(cursor.getColumnIndex("provincename"));
					secretDescriptionUser.cityname = cursor.getString(cursor.getColumnIndex("cityname"));
					secretDescriptionUser.districtname = cursor.getString(cursor.getColumnIndex("districtname"));
					secretDescriptionUser.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
					secretDescriptionUser.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
					secretDescriptionUser.poslatitude = cursor.getDouble(cursor.getColumnIndex("poslatitude"));
					secretDescriptionUser.poslongitude = cursor.getDouble(cursor.getColumnIndex("poslongitude"));
					secretDescriptionUserList.add(secretDescriptionUser);
				}
				cursor.close();
			}
		}
		return secretDescriptionUserList;
	}
	
	//获取一个用户自己发的秘密的列表中的某一种情况的数据列表
	public List<SecretDescriptionUser> getOnesListBySecretPrimid(int userPrimid,int secretPrimid, int type, int begin, int offset, int ordertype){
		List<SecretDescriptionUser> secretDescriptionUserList = new ArrayList<SecretDescriptionUser>();
		// Returns one page of rows for a single user and secret, optionally narrowed by type and
		// ordered by createtime.
		if(this.db != null && userPrimid > 0 && secretPrimid > 0 && begin >= 0 && offset > 0){
			String typeString = "";
			// The type filter is added only for positive values: type=3 appends " AND type=3",
			// while 0 or a negative type applies no type filter.
			if(type > 0){
				typeString = " AND type=" + type;
			}
			String orderByString = "";
			// ordertype 1 sorts createtime newest first and 2 sorts it oldest first. Any other
			// value adds no ORDER BY, so row order, and which rows fall on a page, is left to
			// SQLite.
			if(ordertype == 1){
				orderByString = " ORDER BY createtime DESC";
			}
			else if(ordertype == 2){
				orderByString = " ORDER BY createtime ASC";
			}
			// For user 8, type 3, secret 5, ordertype 2, begin 0 and offset 10 this runs: SELECT *
			// FROM bx_secret_description_user WHERE userprimid=8 AND type=3 AND secretprimid=5
			// ORDER BY createtime ASC LIMIT 0,10.
			Cursor cursor = this.db.rawQuery("SELECT * FROM bx_secret_description_user WHERE userprimid=" + userPrimid + typeString + " AND secretprimid=" + secretPrimid + orderByString + " LIMIT " + begin + "," + offset,null);
			if(cursor != null && cursor.getCount() > 0){
				while(cursor.moveToNext()){
					SecretDescriptionUser secretDescriptionUser = new SecretDescriptionUser();
					secretDescriptionUser.primid = cursor.getInt(cursor.getColumnIndex("primid"));
					secretDescriptionUser.userprimid = cursor.getInt(cursor.getColumnIndex("userprimid"));		
					secretDescriptionUser.name = cursor.getString(cursor.getColumnIndex("name"));
					secretDescriptionUser.secretprimid = cursor.getInt(cursor.getColumnIndex("secretprimid"));
					secretDescriptionUser.bluravatar = cursor.getString(cursor.getColumnIndex("bluravatar"));
					secretDescriptionUser.createtime = cursor.getString(cursor.getColumnIndex("createtime"));
					secretDescriptionUser.status = cursor.getInt(cursor.getColumnIndex("status"));
					secretDescriptionUser.updatetime = cursor.getString(cursor.getColumnIndex("updatetime"));
					secretDescriptionUser.iscreator = cursor.getInt(cursor.getColumnIndex("iscreator"));
					secretDescriptionUser.commentnums = cursor.getInt(cursor.getColumnIndex("commentnums"));
					secretDescriptionUser.liketime = cursor.getString(cursor.getColumnIndex("liketime"));
					secretDescriptionUser.exposuretime = cursor.getString(cursor.getColumnIndex("exposuretime"));
					secretDescriptionUser.locationid = cursor.getInt(cursor.getColumnIndex("locationid"));
					secretDescriptionUser.provincename = cursor.getString(cursor.getColumnIndex("provincename"));
					secretDescriptionUser.cityname = cursor.getString(cursor.getColumnIndex("cityname"));
					secretDescriptionUser.districtname = cursor.getString(cursor.getColumnIndex("districtname"));
					secretDescriptionUser.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
					secretDescriptionUser.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
					secretDescriptionUser.poslatitude = cursor.getDouble(cursor.getColumnIndex("poslatitude"));
					secretDescriptionUser.poslongitude = cursor.getDouble(cursor.getColumnIndex("poslongitude"));
					secretDescriptionUserList.add(secretDescriptionUser);
				}
			}
			if(cursor != null){
				cursor.close();
			}
		}
		return secretDescriptionUserList;
	}
	
	//删除
	public void deleteByPrimid(int primid){
		// Deletes at most the row with this primid; a primid with no row changes nothing. The
		// statement runs on its own, outside any transaction opened here.
		if(this.db != null && primid > 0){
			this.db.execSQL("DELETE FROM bx_secret_description_user WHERE primid=" + primid);
		}
	}
	
	//删除
	public void deleteBySecretPrimid(int secretprimid){
		if(this.db != null && secretprimid > 0){
			// Deletes every row for the secret, whichever user they belong to, which includes its
			// like and exposure rows.
			this.db.execSQL("DELETE FROM bx_secret_description_user WHERE secretprimid=" + secretprimid);
		}
	}
	
	//删除
	public void deleteBySecretPrimidAndUserPrimid(int userprimid, int secretprimid){
		if(this.db != null && userprimid > 0 && secretprimid > 0){
			// Deletes only the rows that match both the user and the secret; both ids must be
			// positive or nothing is deleted.
			this.db.execSQL("DELETE FROM bx_secret_description_user WHERE userprimid=" + userprimid + " AND secretprimid=" + secretprimid);
		}
	}
	
	//删除
	public void deleteByUserPrimidAndType(int userprimid, int type, int secretprimid){
		// Only userprimid is checked; secretprimid is appended as given, so 0 or a negative value
		// matches only rows that store that value.
		if(this.db != null && userprimid > 0){
			String typeString = "";
			// With type 0 or less there is no type filter, so every row of this user for the
			// secret is deleted. With a positive type, only rows of that type are deleted.
			if(type > 0){
				typeString = " AND type=" + type;
			}
			this.db.execSQL("DELETE FROM bx_secret_description_user WHERE userprimid=" + userprimid + typeString + " AND secretprimid=" + secretprimid);
		}
	}
}
