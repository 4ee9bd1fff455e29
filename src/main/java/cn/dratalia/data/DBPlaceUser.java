/*
 * Persists and reads per-user position rows in the bx_place_user SQLite table, mapping them to and
 * from PlaceUser objects. All methods share the one SQLiteDatabase handle given to the
 * constructor; a null handle makes writes do nothing and reads return an empty result. Inserts run
 * inside transactions with positional values, reads copy each column by name into a new PlaceUser,
 * and deletes are single statements keyed by row id, user id or the invisible flag.
 */
package cn.dratalia.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DBPlaceUser {

	/**
	 * Never opened or closed by this class; the caller owns its lifetime.
	 */
	private SQLiteDatabase db = null;

	public DBPlaceUser(SQLiteDatabase theSQLLiteDatabase) {
		this.db = theSQLLiteDatabase;
	}

	/**
	 * 
	 * 新增信息
	 * 
	 * @param param
	 */
	public void newPlaceUser(PlaceUser param) {
		// A closed or read-only handle drops the record silently, with no error or return value.
		if (null != db) {
			if (db.isOpen() && !db.isReadOnly()) {
				try {
					db.beginTransaction();
					// No column names are given, so the ten values must follow the table's own
					// column order.
					db.execSQL("INSERT INTO bx_place_user VALUES(?,?,?,?,?,?,?,?,?,?)",
							new Object[] { param.primid, param.userprimid, param.gender, param.createtime,
									param.latitude, param.longitude, param.radius, param.invisible, param.updatetime,
									param.locationid });
					// Marking success lets endTransaction commit the row; if execSQL throws, this
					// is skipped and endTransaction rolls back while the exception propagates.
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
		}
	}

	/**
	 * 
	 * 批量新增信息
	 * 
	 * @param params
	 */
	public void newPlaceUsers(List<PlaceUser> params) {
		if (null != db) {
			if (db.isOpen() && !db.isReadOnly()) {
				try {
					db.beginTransaction();
					// One transaction covers the whole batch, so a single failing insert rolls
					// back every row of it, and an empty list commits nothing.
					for (PlaceUser param : params) {
						db.execSQL("INSERT INTO bx_place_user VALUES(?,?,?,?,?,?,?,?,?,?)",
								new Object[] { param.primid, param.userprimid, param.gender, param.createtime,
										param.latitude, param.longitude, param.radius, param.invisible,
										param.updatetime, param.locationid });
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
		}
	}

	/**
	 * 
	 * 修改信息，根据primid
	 * 
	 * @param param
	 */
	public void updateInfo(PlaceUser param) {
		if (null != db) {
			if (param.primid > 0) {
				// Every column but primid is overwritten, createtime included, so the passed
				// record must be fully populated.
				ContentValues values = new ContentValues();
				values.put("userprimid", param.userprimid);
				values.put("gender", param.gender);
				values.put("createtime", param.createtime);
				values.put("latitude", param.latitude);
				values.put("longitude", param.longitude);
				values.put("radius", param.radius);
				values.put("invisible", param.invisible);
				values.put("updatetime", param.updatetime);
				values.put("locationid", param.locationid);

				db.update("bx_place_user", values, "primid=?", new String[] { String.valueOf(param.primid) });
			}
		}
	}

	/**
	 * 
	 * 根据地理位置(经纬度)获取信息列表
	 * 
	 * @param maxLatitude
	 *            最大纬度
	 * @param minLatitude
	 *            最小纬度
	 * @param maxLongitude
	 *            最大经度
	 * @param minLongitude
	 *            最小经度
	 * @param latitude
	 *            当前位置纬度
	 * @param longitude
	 *            当前位置经度
	 * @param radius
	 *            当前位置半径
	 * @param begin
	 *            开始位置
	 * @param offset
	 *            加载数量
	 * @param orderBy
	 *            排序方式
	 *            <p>
	 *            1-updatetime
	 *            <p>
	 * @return
	 */
	public List<PlaceUser> getListByUserPrimid(double maxLatitude, double minLatitude, double maxLongitude,
			double minLongitude, double latitude, double longitude, int radius, int begin, int offset, int orderBy) {
		List<PlaceUser> result = new ArrayList<PlaceUser>();
		if (null != db) {
			// The -1000 sentinel, a non-positive radius, a negative begin or a non-positive offset
			// yields an empty list; the centre point and radius only gate the query and never
			// enter the SQL.
			if (latitude != -1000 & (radius > 0) & longitude != -1000 & begin >= 0 & offset > 0) {
				// SQLite reads LIMIT a,b as skip a rows then return at most b, so begin=20,
				// offset=10 yields rows 21 to 30 of the matches.
				String top = " LIMIT " + begin + "," + offset;
				String postfix = "";
				// Any other orderBy adds no ORDER BY, so row order and page contents are left to
				// SQLite.
				if (orderBy == 1) {
					postfix = " ORDER BY updatetime DESC";
				}
				// The bounding box is inclusive on all four sides.
				Cursor cursor = db
						.rawQuery("SELECT * FROM bx_place_user WHERE latitude>=" + minLatitude + " AND latitude<="
								+ maxLatitude + " AND longitude>=" + minLongitude + " AND longitude<=" + maxLongitude
								+ postfix + top, null);
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						while (cursor.moveToNext()) {
							PlaceUser info = new PlaceUser();
							info.primid = cursor.getInt(cursor.getColumnIndex("primid"));
							info.userprimid = cursor.getInt(cursor.getColumnIndex("userprimid"));
							info.gender = cursor.getInt(cursor.getColumnIndex("gender"));
							info.createtime = cursor.getString(cursor.getColumnIndex("createtime"));
							info.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
							info.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
							info.radius = cursor.getInt(cursor.getColumnIndex("radius"));
							info.invisible = cursor.getInt(cursor.getColumnIndex("invisible"));
							info.updatetime = cursor.getString(cursor.getColumnIndex("updatetime"));
							info.locationid = cursor.getInt(cursor.getColumnIndex("locationid"));

							result.add(info);
						}
					}
				}

				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return result;
	}

	/**
	 * 
	 * 根据primid获取信息
	 * 
	 * @param primid
	 *            信息唯一ID
	 * @return
	 */
	public PlaceUser getInfoByPrimid(int primid) {
		// A miss, a non-positive primid or a null handle all return this unfilled object instead
		// of null; only the first matching row is copied.
		PlaceUser info = new PlaceUser();
		if (null != db) {
			if (primid > 0) {
				Cursor cursor = db.rawQuery("SELECT * FROM bx_place_user WHERE primid=" + primid, null);
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						info.primid = cursor.getInt(cursor.getColumnIndex("primid"));
						info.userprimid = cursor.getInt(cursor.getColumnIndex("userprimid"));
						info.gender = cursor.getInt(cursor.getColumnIndex("gender"));
						info.createtime = cursor.getString(cursor.getColumnIndex("createtime"));
						info.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
						info.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
						info.radius = cursor.getInt(cursor.getColumnIndex("radius"));
						info.invisible = cursor.getInt(cursor.getColumnIndex("invisible"));
						info.updatetime = cursor.getString(cursor.getColumnIndex("updatetime"));
						info.locationid = cursor.getInt(cursor.getColumnIndex("locationid"));
					}
				}
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return info;
	}

	/**
	 * 
	 * 根据primid删除信息
	 * 
	 * @param primid
	 *            信息唯一ID
	 */
	public void deleteByPrimid(int primid) {
		if (null != db) {
			if (primid > 0) {
				db.execSQL("DELETE FROM bx_place_user WHERE primid=" + primid);
			}
		}
	}

	/**
	 * 
	 * 根据invisible删除信息
	 * 
	 * @param invisible
	 */
	public void deleteByInvisible(int invisible) {
		if (null != db) {

			// Unguarded: any value, zero included, deletes every row whose invisible column equals
			// it.
			db.execSQL("DELETE FROM bx_place_user WHERE invisible=" + invisible);
		}
	}

	/**
	 * 
	 * 根据userprimid删除信息
	 * 
	 * @param userPrimid
	 */
	public void deleteByUserPrimid(int userPrimid) {
		if (null != db) {
			if (userPrimid > 0) {
				// Removes all position rows of that user at once; non-positive ids are skipped.
				db.execSQL("DELETE FROM bx_place_user WHERE userprimid=" + userPrimid);
			}
		}
	}
}
