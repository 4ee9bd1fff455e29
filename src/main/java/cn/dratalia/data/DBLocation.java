/*
 * Reads and writes rows of the bx_location table through a SQLiteDatabase handed in by the caller,
 * copying columns to and from the public fields of Location. Inserts bind values by position
 * inside a transaction, while every reader looks columns up by name, so the insert arrays are the
 * part tied to the table's column order. Single-row readers return a fresh Location whether or not
 * a row matched, list readers page with LIMIT offset,count, and updates and deletes key on primid
 * or userprimid. The handle is only used here and is never opened or closed, so the caller owns
 * its lifecycle.
 */
package cn.dratalia.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DBLocation {
	/**
	 * Every method tests this for null first and then does nothing or returns an empty result, so
	 * a DBLocation built with null does not throw from that check.
	 */
	private SQLiteDatabase db = null;
	public DBLocation(SQLiteDatabase theSQLLiteDatabase) {
		this.db = theSQLLiteDatabase;
	}
	//新增数据
	public void newLocation(Location theLocation) {
		// Writes only happen on an open, writable handle; otherwise the call returns with nothing
		// inserted and no signal to the caller.
		if (db != null && db.isOpen() == true && db.isReadOnly() == false) {
			try {
				db.beginTransaction();
				// Values bind by position, so the 21 entries must follow the table's column order
				// exactly; a column added to or reordered in bx_location needs the same change
				// here, or values land in the wrong columns or the statement fails.
				db.execSQL("INSERT INTO bx_location VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] { theLocation.primid, theLocation.userprimid,
						theLocation.createtime, theLocation.name,
						theLocation.description, theLocation.latitude,
						theLocation.longitude, theLocation.radius,
						theLocation.toptime, theLocation.avaliable,
						theLocation.instant, theLocation.thumb,
						theLocation.provincename, theLocation.cityname,
						theLocation.districtname, theLocation.byinstanttime,
						theLocation.type, theLocation.updatetime,
						theLocation.status, theLocation.begintime,
						theLocation.endtime});
				// The insert commits only if this runs before endTransaction; if execSQL throws,
				// this line is skipped and the finally block rolls the insert back.
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}
	//新增数据
	public void newLocations(List<Location> theLocationArr) {
		if (db != null && db.isOpen() == true && db.isReadOnly() == false) {	
			try {
				// One transaction covers the whole list, so a failure on any element rolls back
				// every row inserted before it in the same call; an empty list just opens and
				// commits an empty transaction.
				db.beginTransaction();
				for(Location theLocation : theLocationArr) {
					// Same positional binding as newLocation, so both arrays have to change
					// together when the table does.
					db.execSQL("INSERT INTO bx_location VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
							new Object[] { theLocation.primid, theLocation.userprimid,
							theLocation.createtime, theLocation.name,
							theLocation.description, theLocation.latitude,
							theLocation.longitude, theLocation.radius,
							theLocation.toptime, theLocation.avaliable,
							theLocation.instant, theLocation.thumb,
							theLocation.provincename, theLocation.cityname,
							theLocation.districtname, theLocation.byinstanttime,
							theLocation.type, theLocation.updatetime,
							theLocation.status, theLocation.begintime,
							theLocation.endtime});
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}
	//获取数据
	public Location getInfoArrByPrimid(int thePrimid) {
		// Created up front and returned even when no row matches or the arguments are rejected, so
		// callers can only tell "not found" by its fields still holding the values a new Location
		// starts with.
		Location resultDBPersonInfo = new Location();
		// Unlike the writers, the readers check only for a null handle, not for isOpen or
		// read-only.
		if(db != null && thePrimid > 0) {
			Cursor resultCursor = null;
			resultCursor = db.rawQuery("SELECT * FROM bx_location WHERE primid="
							+ String.valueOf(thePrimid), null);
			if (resultCursor != null && resultCursor.getCount() > 0) {
				// A fresh cursor sits before the first row, so the getters need this move first;
				// if more than one row matched, only the first is read.
				resultCursor.moveToFirst();
				// Columns are found by name rather than position, so the order of SELECT * does
				// not matter here; a renamed or missing column makes getColumnIndex return -1 and
				// the getter fail.
				resultDBPersonInfo.primid = resultCursor.getInt(resultCursor
						.getColumnIndex("primid"));
				resultDBPersonInfo.userprimid = resultCursor
						.getInt(resultCursor.getColumnIndex("userprimid"));
				resultDBPersonInfo.createtime = resultCursor
						.getString(resultCursor.getColumnIndex("createtime"));
				resultDBPersonInfo.name = resultCursor
						.getString(resultCursor.getColumnIndex("name"));
				resultDBPersonInfo.description = resultCursor
						.getString(resultCursor
								.getColumnIndex("description"));
				resultDBPersonInfo.latitude = resultCursor
						.getDouble(resultCursor
								.getColumnIndex("latitude"));
				resultDBPersonInfo.longitude = resultCursor
						.getDouble(resultCursor
								.getColumnIndex("longitude"));
				resultDBPersonInfo.radius = resultCursor
						.getInt(resultCursor.getColumnIndex("radius"));
				resultDBPersonInfo.toptime = resultCursor
						.getString(resultCursor.getColumnIndex("toptime"));
				resultDBPersonInfo.avaliable = resultCursor
						.getInt(resultCursor
								.getColumnIndex("avaliable"));
				resultDBPersonInfo.instant = resultCursor
						.getInt(resultCursor.getColumnIndex("instant"));
				resultDBPersonInfo.thumb = resultCursor
						.getInt(resultCursor.getColumnIndex("thumb"));
				resultDBPersonInfo.provincename = resultCursor
						.getString(resultCursor
								.getColumnIndex("provincename"));
				resultDBPersonInfo.cityname = resultCursor
						.getString(resultCursor
								.getColumnIndex("cityname"));
				resultDBPersonInfo.districtname = resultCursor
						.getString(resultCursor
								.getColumnIndex("districtname"));
				resultDBPersonInfo.byinstanttime = resultCursor
						.getString(resultCursor
								.getColumnIndex("byinstanttime"));
				resultDBPersonInfo.type = resultCursor
						.getInt(resultCursor.getColumnIndex("type"));
				resultDBPersonInfo.updatetime = resultCursor
						.getString(resultCursor.getColumnIndex("updatetime"));
				resultDBPersonInfo.status = resultCursor
						.getInt(resultCursor.getColumnIndex("status"));
				resultDBPersonInfo.begintime = resultCursor
						.getString(resultCursor.getColumnIndex("begintime"));
				resultDBPersonInfo.endtime = resultCursor
						.getString(resultCursor.getColumnIndex("endtime"));
			}
			// The cursor is closed whether or not it returned rows.
			if (resultCursor != null) {
				resultCursor.close();
			}
		}
		return resultDBPersonInfo;
	}
	//获取数据
	public Location getDefaultLocationInfoArr(int theUserPrimid) {
		Location resultDBPersonInfo = new Location();
		if(db != null && theUserPrimid > 0) {
			Cursor resultCursor = null;
			// Picks one row for the user: highest toptime first, and among equal toptime values
			// the earliest createtime; LIMIT 0, 1 means offset 0, count 1. For two rows sharing a
			// toptime whose createtime values sort "a" before "b", the "a" row is returned. SQLite
			// sorts NULL below every value, so under DESC a NULL toptime loses to any set one,
			// while under ASC a NULL createtime wins a tie.
			resultCursor = db.rawQuery("SELECT * FROM bx_location WHERE userprimid="+String.valueOf(theUserPrimid)+" ORDER BY toptime DESC, createtime ASC LIMIT 0, 1", null);
			if (resultCursor != null && resultCursor.getCount() > 0) {
				resultCursor.moveToFirst();
				resultDBPersonInfo.primid = resultCursor.getInt(resultCursor
						.getColumnIndex("primid"));
				resultDBPersonInfo.userprimid = resultCursor
						.getInt(resultCursor.getColumnIndex("userprimid"));
				resultDBPersonInfo.createtime = resultCursor
						.getString(resultCursor.getColumnIndex("createtime"));
				resultDBPersonInfo.name = resultCursor
						.getString(resultCursor.getColumnIndex("name"));
				resultDBPersonInfo.description = resultCursor
						.getString(resultCursor
								.getColumnIndex("description"));
				resultDBPersonInfo.latitude = resultCursor
						.getDouble(resultCursor
								.getColumnIndex("latitude"));
				resultDBPersonInfo.longitude = resultCursor
						.getDouble(resultCursor
								.getColumnIndex("longitude"));
				resultDBPersonInfo.radius = resultCursor
						.getInt(resultCursor.getColumnIndex("radius"));
				resultDBPersonInfo.toptime = resultCursor
						.getString(resultCursor.getColumnIndex("toptime"));
				resultDBPersonInfo.avaliable = resultCursor
						.getInt(resultCursor
								.getColumnIndex("avaliable"));
				resultDBPersonInfo.instant = resultCursor
						.getInt(resultCursor.getColumnIndex("instant"));
				resultDBPersonInfo.thumb = resultCursor
						.getInt(resultCursor.getColumnIndex("thumb"));
				resultDBPersonInfo.provincename = resultCursor
						.getString(resultCursor
								.getColumnIndex("provincename"));
				resultDBPersonInfo.cityname = resultCursor
						.getString(resultCursor
								.getColumnIndex("cityname"));
				resultDBPersonInfo.districtname = resultCursor
						.getString(resultCursor
								.getColumnIndex("districtname"));
				resultDBPersonInfo.byinstanttime = resultCursor
						.getString(resultCursor
								.getColumnIndex("byinstanttime"));
				resultDBPersonInfo.type = resultCursor
						.getInt(resultCursor.getColumnIndex("type"));
				resultDBPersonInfo.updatetime = resultCursor
						.getString(resultCursor.getColumnIndex("updatetime"));
				resultDBPersonInfo.status = resultCursor
						.getInt(resultCursor.getColumnIndex("status"));
				resultDBPersonInfo.begintime = resultCursor
						.getString(resultCursor.getColumnIndex("begintime"));
				resultDBPersonInfo.endtime = resultCursor
						.getString(resultCursor.getColumnIndex("endtime"));
			}
			if (resultCursor != null) {
				resultCursor.close();
			}
		}
		return resultDBPersonInfo;
	}
	//更新数据
	public void updateInfo(Location theLocation) {
		// Needs primid above zero to find the row; primid itself is not written, so the key never
		// changes. All twenty other columns are overwritten, so a partly filled Location replaces
		// stored values with whatever its unset fields hold. No transaction or isOpen check is
		// used, and a primid with no row updates nothing without any error.
		if(db != null && theLocation.primid > 0) {
			ContentValues cvs = new ContentValues();
			cvs.put("userprimid",theLocation.userprimid);
			cvs.put("createtime",theLocation.createtime);
			cvs.put("name",theLocation.name);
			cvs.put("description",theLocation.description);
			cvs.put("latitude",theLocation.latitude);
			cvs.put("longitude",theLocation.longitude);
			cvs.put("radius",theLocation.radius);
			cvs.put("toptime",theLocation.toptime);
			cvs.put("avaliable",theLocation.avaliable);
			cvs.put("instant",theLocation.instant);
			cvs.put("thumb",theLocation.thumb);
			cvs.put("provincename",theLocation.provincename);
			cvs.put("cityname",theLocation.cityname);
			cvs.put("districtname",theLocation.districtname);
			cvs.put("byinstanttime",theLocation.byinstanttime);
			cvs.put("type",theLocation.type);
			cvs.put("updatetime",theLocation.updatetime);
			cvs.put("status",theLocation.status);
			cvs.put("begintime",theLocation.begintime);
			cvs.put("endtime",theLocation.endtime);
			db.update("bx_location", cvs, "primid=?", new String[] { String.valueOf(theLocation.primid)});
		}
	}
	//获取即时定位数据
	public Location getInstantInfoArrByUserPrimid(int theUserPrimid) {
		Location resultDBPersonInfo = new Location();
		if(db != null && theUserPrimid > 0) {
			Cursor resultCursor = null;
			resultCursor = db.rawQuery("SELECT * FROM bx_location WHERE userprimid="
							+ String.valueOf(theUserPrimid) + " AND instant=1", null);
			if (resultCursor != null && resultCursor.getCount() > 0) {
				resultCursor.moveToFirst();
				resultDBPersonInfo.primid = resultCursor.getInt(resultCursor
						.getColumnIndex("primid"));
				resultDBPersonInfo.userprimid = resultCursor
						.getInt(resultCursor.getColumnIndex("userprimid"));
				resultDBPersonInfo.createtime = resultCursor
						.getString(resultCursor.getColumnIndex("createtime"));
				resultDBPersonInfo.name = resultCursor
						.getString(resultCursor.getColumnIndex("name"));
				resultDBPersonInfo.description = resultCursor
						.getString(resultCursor
								.getColumnIndex("description"));
				resultDBPersonInfo.latitude = resultCursor
						.getDouble(resultCursor
								.getColumnIndex("latitude"));
				resultDBPersonInfo.longitude = resultCursor
						.getDouble(resultCursor
								.getColumnIndex("longitude"));
				resultDBPersonInfo.radius = resultCursor
						.getInt(resultCursor.getColumnIndex("radius"));
				resultDBPersonInfo.toptime = resultCursor
						.getString(resultCursor.getColumnIndex("toptime"));
				resultDBPersonInfo.avaliable = resultCursor
						.getInt(resultCursor
								.getColumnIndex("avaliable"));
				resultDBPersonInfo.instant = resultCursor
						.getInt(resultCursor.getColumnIndex("instant"));
				resultDBPersonInfo.thumb = resultCursor
						.getInt(resultCursor.getColumnIndex("thumb"));
				resultDBPersonInfo.provincename = resultCursor
						.getString(resultCursor
								.getColumnIndex("provincename"));
				resultDBPersonInfo.cityname = resultCursor
						.getString(resultCursor
								.getColumnIndex("cityname"));
				resultDBPersonInfo.districtname = resultCursor
						.getString(resultCursor
								.getColumnIndex("districtname"));
				resultDBPersonInfo.byinstanttime = resultCursor
						.getString(resultCursor
								.getColumnIndex("byinstanttime"));
				resultDBPersonInfo.type = resultCursor
						.getInt(resultCursor.getColumnIndex("type"));
				resultDBPersonInfo.updatetime = resultCursor
						.getString(resultCursor.getColumnIndex("updatetime"));
				resultDBPersonInfo.status = resultCursor
						.getInt(resultCursor.getColumnIndex("status"));
				resultDBPersonInfo.begintime = resultCursor
						.getString(resultCursor.getColumnIndex("begintime"));
				resultDBPersonInfo.endtime = resultCursor
						.getString(resultCursor.getColumnIndex("endtime"));
			}
			if (resultCursor != null) {
				resultCursor.close();
			}
		}
		return resultDBPersonInfo;
	}
	//获取数据总数
	public int getNumsByUserPrimid(int theUserPrimid) {
		int resultNums = 0;
		if(db != null && theUserPrimid > 0) {
			Cursor resultCursor = null;
			// The alias nums is the name getColumnIndex looks up below; an aggregate query returns
			// one row even when nothing matches, giving 0 in that case.
			resultCursor = db.rawQuery("SELECT count(1) AS nums FROM bx_location WHERE userprimid="
					+ theUserPrimid, null);
			if (resultCursor != null && resultCursor.getCount() > 0) {
				resultCursor.moveToFirst();
				resultNums = resultCursor.getInt(resultCursor
						.getColumnIndex("nums"));
			}
			if (resultCursor != null) {
				resultCursor.close();
			}
		}
		return resultNums;
	}
	//获取定位数据列表
	public List<Location> getListByUserPrimid(int theUserPrimid,
			int theBeginNum, int theLength, int isOrderBy) {
		List<Location> resultPersonInfoArr = new ArrayList<Location>();
		// A non-positive user id or length, or a negative offset, returns an empty list rather
		// than throwing.
		if (db != null && theUserPrimid > 0 && theBeginNum >= 0
				&& theLength > 0) {
			Cursor resultCursor = null;
			// SQLite reads "LIMIT a,b" as offset a, count b: theBeginNum 20 and theLength 10
			// return the 21st through 30th rows.
			String theLimitSql = " LIMIT " + theBeginNum + ","
					+ theLength;
			String theOrderBySql = "";
			// Any value other than 1 leaves the query unordered, so successive pages are not
			// guaranteed to line up without overlap or gaps.
			if (isOrderBy == 1) {
				theOrderBySql = " ORDER BY toptime DESC, primid ASC";
			}
			resultCursor = db.rawQuery("SELECT * FROM bx_location WHERE userprimid="
					+ theUserPrimid + theOrderBySql + theLimitSql, null);
			if (resultCursor != null && resultCursor.getCount() > 0) {
				// moveToNext from the starting position before the first row visits every row
				// once, in cursor order.
				while (resultCursor.moveToNext()) {
					Location resultPersonInfo = new Location();
					resultPersonInfo.primid = resultCursor
							.getInt(resultCursor.getColumnIndex("primid"));
					resultPersonInfo.userprimid = resultCursor
							.getInt(resultCursor
									.getColumnIndex("userprimid"));
					resultPersonInfo.createtime = resultCursor
							.getString(resultCursor
									.getColumnIndex("createtime"));
					resultPersonInfo.name = resultCursor
							.getString(resultCursor
									.getColumnIndex("name"));
					resultPersonInfo.description = resultCursor
							.getString(resultCursor
									.getColumnIndex("description"));
					resultPersonInfo.latitude = resultCursor
							.getDouble(resultCursor
									.getColumnIndex("latitude"));
					resultPersonInfo.longitude = resultCursor
							.getDouble(resultCursor
									.getColumnIndex("longitude"));
					resultPersonInfo.radius = resultCursor
							.getInt(resultCursor
									.getColumnIndex("radius"));
					resultPersonInfo.toptime = resultCursor
							.getString(resultCursor
									.getColumnIndex("toptime"));
					resultPersonInfo.avaliable = resultCursor
							.getInt(resultCursor
									.getColumnIndex("avaliable"));
					resultPersonInfo.instant = resultCursor
							.getInt(resultCursor
									.getColumnIndex("instant"));
					resultPersonInfo.thumb = resultCursor
							.getInt(resultCursor
									.getColumnIndex("thumb"));
					resultPersonInfo.provincename = resultCursor
							.getString(resultCursor
									.getColumnIndex("provincename"));
					resultPersonInfo.cityname = resultCursor
							.getString(resultCursor
									.getColumnIndex("cityname"));
					resultPersonInfo.districtname = resultCursor
							.getString(resultCursor
									.getColumnIndex("districtname"));
					resultPersonInfo.byinstanttime = resultCursor
							.getString(resultCursor
									.getColumnIndex("byinstanttime"));
					resultPersonInfo.type = resultCursor
							.getInt(resultCursor.getColumnIndex("type"));
					resultPersonInfo.updatetime = resultCursor
							.getString(resultCursor
									.getColumnIndex("updatetime"));
					resultPersonInfo.status = resultCursor
							.getInt(resultCursor.getColumnIndex("status"));
					resultPersonInfo.begintime = resultCursor
							.getString(resultCursor
									.getColumnIndex("begintime"));
					resultPersonInfo.endtime = resultCursor
							.getString(resultCursor
									.getColumnIndex("endtime"));
					// Each row becomes its own Location object, so the list holds no shared
					// instances.
					resultPersonInfoArr.add(resultPersonInfo);
				}
			}
			if (resultCursor != null) {
				resultCursor.close();
			}
		}
		return resultPersonInfoArr;
	}
	//获取随机用户即时定位列表
	public List<Location> getRandList(int theIsAvatar, int theGender, int theBeginNum,int theLength, int isOrderBy) {
		List<Location> resultPersonInfoArr = new ArrayList<Location>();
		// No user id is taken, so rows from every user whose location has instant=1 and who joins
		// to both user tables can appear.
		if (db != null && theBeginNum >= 0 && theLength > 0) {
			Cursor resultCursor = null;
			String theLimitSql = " LIMIT " + theBeginNum + ","
					+ theLength;
			String theOrderBySql = "";
			if (isOrderBy == 1) {
				theOrderBySql = " ORDER BY bx_location.toptime DESC,bx_location.updatetime DESC";
			}
			String theGenderSql = "";
			// Only 1 and 2 add a gender condition; any other value adds no gender filter.
			if(theGender == 1 || theGender == 2) {
				theGenderSql = " AND bx_user_info.gender=" + theGender;
			}
			String theIsAvatarSql = "";
			// Only 1 narrows to accounts whose avatar column is above zero; other values do not
			// filter on avatar.
			if(theIsAvatar == 1) {
				theIsAvatarSql = " AND bx_user_account.avatar>0";
			}
			// Joins bx_location to bx_user_info on userprimid and bx_user_account on its primid;
			// selecting only bx_location.* keeps the account's primid out of the result, so the
			// by-name reads below get the location's primid. Example: (1, 2, 0, 20, 1) returns up
			// to 20 instant locations of users with gender 2 and avatar above zero, highest
			// toptime first, then latest updatetime.
			resultCursor = db.rawQuery("SELECT bx_location.* FROM bx_location,bx_user_info,bx_user_account WHERE bx_user_account.primid=bx_user_info.userprimid AND bx_location.userprimid=bx_user_info.userprimid AND bx_location.instant=1" + theIsAvatarSql + theGenderSql + theOrderBySql + theLimitSql, null);
			if (resultCursor != null && resultCursor.getCount() > 0) {
				while (resultCursor.moveToNext()) {
					Location resultPersonInfo = new Location();
					resultPersonInfo.primid = resultCursor
							.getInt(resultCursor.getColumnIndex("primid"));
					resultPersonInfo.userprimid = resultCursor
							.getInt(resultCursor
									.getColumnIndex("userprimid"));
					resultPersonInfo.createtime = resultCursor
							.getString(resultCursor
									.getColumnIndex("createtime"));
					resultPersonInfo.name = resultCursor
							.getString(resultCursor
									.getColumnIndex("name"));
					resultPersonInfo.description = resultCursor
							.getString(resultCursor
									.getColumnIndex("description"));
					resultPersonInfo.latitude = resultCursor
							.getDouble(resultCursor
									.getColumnIndex("latitude"));
					resultPersonInfo.longitude = resultCursor
							.getDouble(resultCursor
									.getColumnIndex("longitude"));
					resultPersonInfo.radius = resultCursor
							.getInt(resultCursor
									.getColumnIndex("radius"));
					resultPersonInfo.toptime = resultCursor
							.getString(resultCursor
									.getColumnIndex("toptime"));
					resultPersonInfo.avaliable = resultCursor
							.getInt(resultCursor
									.getColumnIndex("avaliable"));
					resultPersonInfo.instant = resultCursor
							.getInt(resultCursor
									.getColumnIndex("instant"));
					resultPersonInfo.thumb = resultCursor
							.getInt(resultCursor
									.getColumnIndex("thumb"));
					resultPersonInfo.provincename = resultCursor
							.getString(resultCursor
									.getColumnIndex("provincename"));
					resultPersonInfo.cityname = resultCursor
							.getString(resultCursor
									.getColumnIndex("cityname"));
					resultPersonInfo.districtname = resultCursor
							.getString(resultCursor
									.getColumnIndex("districtname"));
					resultPersonInfo.byinstanttime = resultCursor
							.getString(resultCursor
									.getColumnIndex("byinstanttime"));
					resultPersonInfo.type = resultCursor
							.getInt(resultCursor.getColumnIndex("type"));
					resultPersonInfo.updatetime = resultCursor
							.getString(resultCursor
									.getColumnIndex("updatetime"));
					resultPersonInfo.status = resultCursor
							.getInt(resultCursor.getColumnIndex("status"));
					resultPersonInfo.begintime = resultCursor
							.getString(resultCursor
									.getColumnIndex("begintime"));
					resultPersonInfo.endtime = resultCursor
							.getString(resultCursor
									.getColumnIndex("endtime"));
					resultPersonInfoArr.add(resultPersonInfo);
				}
			}
			if (resultCursor != null) {
				resultCursor.close();
			}
		}
		return resultPersonInfoArr;
	}
	//删除记录
	public void deleteByPrimid(int thePrimid){
		if(db != null && thePrimid > 0) {
			// Removes the rows whose primid equals thePrimid; ids of zero or below are ignored.
			db.execSQL("DELETE FROM bx_location WHERE primid="+String.valueOf(thePrimid));
		}
	}
	//删除记录
	public void deleteByUserPrimid(int theUserPrimid){
		if(db != null && theUserPrimid > 0) {
			// Removes every location row of the user, instant or not, in one statement with no
			// transaction around it.
			db.execSQL("DELETE FROM bx_location WHERE userprimid="+String.valueOf(theUserPrimid));
		}
	}
}
