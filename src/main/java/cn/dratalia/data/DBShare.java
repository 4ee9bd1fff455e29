/*
 * Keeps share (feed post) records in the local SQLite table bx_share and reads them back as Share
 * objects. Every method works on the one SQLiteDatabase given to the constructor; the class never
 * opens or closes it, so the caller owns its lifetime. Inserts bind all 25 columns by position,
 * updates and deletes are keyed mostly by primid, and every read copies each cursor row into a new
 * Share field by field using column names. The list queries page with LIMIT and choose their sort
 * from a small integer code, and status and updatestatus values written by the update methods
 * decide which rows those queries return or put first.
 */
package cn.dratalia.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/*
 * 好友动态信息接口
 */
public class DBShare
{
	//数据库连接
	private SQLiteDatabase db = null;

	/**
	 * The handle is stored as given and may be null; every method checks for that and then does
	 * nothing, returning an empty list, a fresh Share or 0 as its result.
	 */
	public DBShare(SQLiteDatabase theSQLLiteDatabase)
	{
		this.db = theSQLLiteDatabase;
	}

	/*
	 * 新增一条记录
	 */
	public void newShare(Share share)
	{
		// A null, closed or read-only database makes the insert return silently, so the caller
		// gets no sign that the row was not written.
		if (null == this.db || false == db.isOpen() || true == db.isReadOnly())
		{
			return;
		}
		// If execSQL throws, setTransactionSuccessful is never reached, and endTransaction in the
		// finally block rolls the insert back while the exception still propagates to the caller.
		db.beginTransaction();
		try
		{
			// The placeholders bind by position, not by name, so the 25 values must follow the
			// table's column order exactly; adding or moving a column means changing this array,
			// the one in newShares and the placeholder count together.
			db.execSQL("INSERT INTO bx_share VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[]
					{ share.primid,share.userprimid,share.createtime,share.content,share.type,share.photonums,
					  share.locationid,share.provincename,share.cityname,share.districtname,share.latitude,
					  share.longitude,share.radius,share.commentnums,share.viewnums,share.likenums,share.updatetime,
					  share.poslatitude,share.poslongitude,share.status,share.adddesc,
					  share.muserprimid,share.mlocation,share.mtype,share.updatestatus
					} );
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}

	/*
	 * 新增一堆记录
	 */
	public void newShares(List<Share> sharelist)
	{
		// Same guard as newShare: nothing is written and no error is raised when the database is
		// null, closed or read-only.
		if (null == this.db || false == db.isOpen() || true == db.isReadOnly())
		{
			return;
		}
		// One transaction covers the whole list, so either every row is committed or, if any
		// insert throws, none is; an empty list commits an empty transaction, and a null list
		// throws inside the try, where the finally still ends the transaction.
		db.beginTransaction();
		try
		{
			for(Share share : sharelist)
			{
				// Same column order as the single insert in newShare; the two arrays must stay
				// identical.
				db.execSQL("INSERT INTO bx_share VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[]
						{ share.primid,share.userprimid,share.createtime,share.content,share.type,share.photonums,
						  share.locationid,share.provincename,share.cityname,share.districtname,share.latitude,
						  share.longitude,share.radius,share.commentnums,share.viewnums,share.likenums,share.updatetime,
						  share.poslatitude,share.poslongitude,share.status,share.adddesc,
						  share.muserprimid,share.mlocation,share.mtype,share.updatestatus
						} );
			}
			// Reached only after every row in the list has been inserted without an exception.
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}

	/*
	 * 更新某条的相关信息
	 */
	public void updateInfo(Share share, int mLocation)
	{
		// Unlike the inserts, this checks only for a null database and a positive primid; the
		// columns primid, userprimid, createtime, muserprimid, mlocation, mtype and updatestatus
		// are not in the value set and keep their stored values.
		if (null != this.db && share.primid > 0)
		{
			ContentValues values = new ContentValues();
			values.put("content", share.content);
			values.put("type", share.type);
			values.put("photonums", share.photonums);
			values.put("locationid", share.locationid);
			values.put("provincename", share.provincename);
			values.put("cityname", share.cityname);
			values.put("districtname", share.districtname);
			values.put("latitude", share.latitude);
			values.put("longitude", share.longitude);
			values.put("radius", share.radius);
			values.put("commentnums", share.commentnums);
			values.put("viewnums", share.viewnums);
			values.put("likenums", share.likenums);
			values.put("updatetime", share.updatetime);
			values.put("poslatitude", share.poslatitude);
			values.put("poslongitude", share.poslongitude);
			values.put("status", share.status);
			values.put("adddesc", share.adddesc);

			// The WHERE clause matches on primid alone, so every row sharing that primid, whatever
			// its mtype or mlocation, receives the same new values.
			db.update("bx_share", values, "primid=?", new String[]
			{ String.valueOf(share.primid) });
		}
	}

	/*
	 * 更新评论数
	 */
	public void updateCommentNumsByPrimid(int primid, int changenum)
	{
		if (null != this.db && primid > 0 && changenum != 0)
		{
			// The change is applied inside SQL, so no read-modify-write is needed; changenum -1
			// builds "commentnums=commentnums+(-1)", turning 5 into 4, and a zero change skips the
			// statement entirely.
			db.execSQL("UPDATE bx_share SET commentnums=commentnums+("+changenum+") WHERE primid="+primid);
		}
	}

	/*
	 * 更新点赞数
	 */
	public void updateLikeNumsByPrimid(int primid, int changenum)
	{
		if (null != this.db && primid > 0 && changenum != 0)
		{
			// Works like the comment counter: changenum 2 turns likenums 3 into 5, and a zero
			// change writes nothing.
			db.execSQL("UPDATE bx_share SET likenums=likenums+("+changenum+") WHERE primid="+primid);
		}
	}

	/*
	 * 更新状态
	 */
	public void updateStatusByPrimid(int primid, int status)
	{
		if (null != this.db && primid > 0)
		{
			// Every row with this primid gets the new status; writing -100 makes the row's author
			// see it in getSendErrorNumsByUserPrimid and getSendErrorListByUserPrimid.
			db.execSQL("UPDATE bx_share SET status="+status+" WHERE primid="+primid);
		}
	}

	/*
	 * 获取某条的相关信息
	 */
	public Share getInfoArrByPrimid(int primid)
	{
		// A Share is returned even when no row matches, so a miss shows only as fields left at
		// whatever Share's constructor sets.
		Share share = new Share();
		Cursor cursor = null;
		if (null != this.db && primid > 0)
		{
			// If several rows share the primid, only the first one the cursor returns is read, and
			// without ORDER BY which one that is is not fixed.
			if (null != (cursor = db.rawQuery("SELECT * FROM bx_share WHERE primid="+primid, null))
					&& cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				// Columns are looked up by name here, so unlike the inserts their order in the
				// table does not matter, but each name must exist in the result.
				share.primid = cursor.getInt(cursor.getColumnIndex("primid"));
				share.userprimid = cursor.getInt(cursor.getColumnIndex("userprimid"));
				share.createtime = cursor.getString(cursor.getColumnIndex("createtime"));
				share.content = cursor.getString(cursor.getColumnIndex("content"));
				share.type = cursor.getInt(cursor.getColumnIndex("type"));
				share.photonums = cursor.getInt(cursor.getColumnIndex("photonums"));
				share.locationid = cursor.getInt(cursor.getColumnIndex("locationid"));
				share.provincename = cursor.getString(cursor.getColumnIndex("provincename"));
				share.cityname = cursor.getString(cursor.getColumnIndex("cityname"));
				share.districtname = cursor.getString(cursor.getColumnIndex("districtname"));
				share.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
				share.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
				share.radius = cursor.getInt(cursor.getColumnIndex("radius"));
				share.commentnums = cursor.getInt(cursor.getColumnIndex("commentnums"));
				share.viewnums = cursor.getInt(cursor.getColumnIndex("viewnums"));
				share.likenums = cursor.getInt(cursor.getColumnIndex("likenums"));
				share.updatetime = cursor.getString(cursor.getColumnIndex("updatetime"));
				share.poslatitude = cursor.getDouble(cursor.getColumnIndex("poslatitude"));
				share.poslongitude = cursor.getDouble(cursor.getColumnIndex("poslongitude"));
				share.status = cursor.getInt(cursor.getColumnIndex("status"));
				share.adddesc = cursor.getString(cursor.getColumnIndex("adddesc"));
				share.muserprimid = cursor.getInt(cursor.getColumnIndex("muserprimid"));
				share.mlocation = cursor.getInt(cursor.getColumnIndex("mlocation"));
				share.mtype = cursor.getInt(cursor.getColumnIndex("mtype"));
				share.updatestatus = cursor.getInt(cursor.getColumnIndex("updatestatus"));
			}
			// The cursor is closed on both the found and the not-found path before returning.
			if (null != cursor)
			{
				cursor.close();
			}
		}
		return share;
	}

	/*
	 * 获取好友动态列表
	 * userprimid - 好友动态所属人Id
	 * begin+offset - 获取什么位置的多少条
	 * orderby - 按照什么排序
	 */
	public List<Share> getFiendShareListByUserPrimid(int userprimid, int begin, int offset, int orderby)
	{
		// Invalid arguments (null database, non-positive user id or offset, negative begin) return
		// this empty list rather than null.
		List<Share> itemsarr = new ArrayList<Share>();
		Cursor cursor = null;
		if (null != this.db && userprimid > 0 && begin >= 0 && offset > 0)
		{
			// orderby 1 sorts newest createtime first, 2 sorts by updatetime, and any other value
			// adds no ORDER BY, leaving row order to SQLite.
			String orderbystr = "";
			if (1 == orderby)
			{
				orderbystr = " ORDER BY bx_share.createtime DESC";
			}
			else if (2 == orderby)
			{
				orderbystr = " ORDER BY bx_share.updatetime DESC";
			}

			// The join keeps shares whose author has a bx_friend row with isfriend=1 and fans
			// equal to the given user; LIMIT begin,offset skips begin rows and returns up to
			// offset, so begin 20 and offset 10 yields rows 21 to 30.
			if (null != (cursor = db.rawQuery("SELECT bx_share.* FROM bx_share,bx_friend WHERE bx_share.userprimid=bx_friend.userprimid AND bx_friend.isfriend=1 AND bx_friend.fans="+userprimid+orderbystr+" LIMIT "+begin+","+offset, null))
					&& cursor.getCount() > 0)
			{
				Share share = null;
				// The cursor starts before the first row, so moveToNext visits each row once and a
				// new Share is built for each.
				while(cursor.moveToNext())
				{
					share = new Share();
					// Selecting bx_share.* keeps column names unqualified and free of bx_friend
					// columns, so these name lookups resolve to the share's own fields.
					share.primid = cursor.getInt(cursor.getColumnIndex("primid"));
					share.userprimid = cursor.getInt(cursor.getColumnIndex("userprimid"));
					share.createtime = cursor.getString(cursor.getColumnIndex("createtime"));
					share.content = cursor.getString(cursor.getColumnIndex("content"));
					share.type = cursor.getInt(cursor.getColumnIndex("type"));
					share.photonums = cursor.getInt(cursor.getColumnIndex("photonums"));
					share.locationid = cursor.getInt(cursor.getColumnIndex("locationid"));
					share.provincename = cursor.getString(cursor.getColumnIndex("provincename"));
					share.cityname = cursor.getString(cursor.getColumnIndex("cityname"));
					share.districtname = cursor.getString(cursor.getColumnIndex("districtname"));
					share.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
					share.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
					share.radius = cursor.getInt(cursor.getColumnIndex("radius"));
					share.commentnums = cursor.getInt(cursor.getColumnIndex("commentnums"));
					share.viewnums = cursor.getInt(cursor.getColumnIndex("viewnums"));
					share.likenums = cursor.getInt(cursor.getColumnIndex("likenums"));
					share.updatetime = cursor.getString(cursor.getColumnIndex("updatetime"));
					share.poslatitude = cursor.getDouble(cursor.getColumnIndex("poslatitude"));
					share.poslongitude = cursor.getDouble(cursor.getColumnIndex("poslongitude"));
					share.status = cursor.getInt(cursor.getColumnIndex("status"));
					share.adddesc = cursor.getString(cursor.getColumnIndex("adddesc"));
					share.muserprimid = cursor.getInt(cursor.getColumnIndex("muserprimid"));
					share.mlocation = cursor.getInt(cursor.getColumnIndex("mlocation"));
					share.mtype = cursor.getInt(cursor.getColumnIndex("mtype"));
					share.updatestatus = cursor.getInt(cursor.getColumnIndex("updatestatus"));

					itemsarr.add(share);
					share = null;
				}
			}
			// Closed after the loop, or right away when the query returned no rows.
			if (null != cursor)
			{
				cursor.close();
			}
		}
		return itemsarr;
	}

	/*
	 * 获取某个用户的动态列表
	 * userprimid - 动态所属人Id
	 * begin+offset - 获取什么位置的多少条
	 * orderby - 按照什么排序
	 */
	public List<Share> getListByUserPrimid(int userprimid, int begin, int offset, int orderby)
	{
		// Same argument checks and empty-list result as the friend list.
		List<Share> itemsarr = new ArrayList<Share>();
		Cursor cursor = null;
		if (null != this.db && userprimid > 0 && begin >= 0 && offset > 0)
		{
			String orderbystr = "";
			if (1 == orderby)
			{
				orderbystr = " ORDER BY createtime DESC";
			}
			else if (2 == orderby)
			{
				orderbystr = " ORDER BY updatetime DESC";
			}

			// The inner GROUP BY primid collapses rows that share a primid into one before the
			// outer query sorts and pages, so three stored copies of primid 7 count as one row
			// against the limit.
			if (null != (cursor = db.rawQuery("SELECT * FROM (SELECT * FROM bx_share WHERE userprimid="+userprimid+" GROUP BY primid) AS tbl"+orderbystr+" LIMIT "+begin+","+offset, null))
					&& cursor.getCount() > 0)
			{
				Share share = null;
				while(cursor.moveToNext())
				{
					share = new Share();
					share.primid = cursor.getInt(cursor.getColumnIndex("primid"));
					share.userprimid = cursor.getInt(cursor.getColumnIndex("userprimid"));
					share.createtime = cursor.getString(cursor.getColumnIndex("createtime"));
					share.content = cursor.getString(cursor.getColumnIndex("content"));
					share.type = cursor.getInt(cursor.getColumnIndex("type"));
					share.photonums = cursor.getInt(cursor.getColumnIndex("photonums"));
					share.locationid = cursor.getInt(cursor.getColumnIndex("locationid"));
					share.provincename = cursor.getString(cursor.getColumnIndex("provincename"));
					share.cityname = cursor.getString(cursor.getColumnIndex("cityname"));
					share.districtname = cursor.getString(cursor.getColumnIndex("districtname"));
					share.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
					share.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
					share.radius = cursor.getInt(cursor.getColumnIndex("radius"));
					share.commentnums = cursor.getInt(cursor.getColumnIndex("commentnums"));
					share.viewnums = cursor.getInt(cursor.getColumnIndex("viewnums"));
					share.likenums = cursor.getInt(cursor.getColumnIndex("likenums"));
					share.updatetime = cursor.getString(cursor.getColumnIndex("updatetime"));
					share.poslatitude = cursor.getDouble(cursor.getColumnIndex("poslatitude"));
					share.poslongitude = cursor.getDouble(cursor.getColumnIndex("poslongitude"));
					share.status = cursor.getInt(cursor.getColumnIndex("status"));
					share.adddesc = cursor.getString(cursor.getColumnIndex("adddesc"));
					share.muserprimid = cursor.getInt(cursor.getColumnIndex("muserprimid"));
					share.mlocation = cursor.getInt(cursor.getColumnIndex("mlocation"));
					share.mtype = cursor.getInt(cursor.getColumnIndex("mtype"));
					share.updatestatus = cursor.getInt(cursor.getColumnIndex("updatestatus"));

					itemsarr.add(share);
					share = null;
				}
			}
			if (null != cursor)
			{
				cursor.close();
			}
		}
		return itemsarr;
	}

	/*
	 * 获取某个用户的错误发送数据条数
	 * userprimid - 所属人Id
	 */
	public int getSendErrorNumsByUserPrimid(int userprimid)
	{
		// Stays 0 when the arguments are invalid or no rows match.
		int resultvalue = 0;
		Cursor cursor = null;
		if (null != this.db && userprimid > 0)
		{
			// count(1) always yields exactly one row, so the getCount check passes whenever the
			// query runs; the alias nums gives getColumnIndex a name to find.
			if (null != (cursor = db.rawQuery("SELECT count(1) AS nums FROM bx_share WHERE status=-100 AND userprimid="+userprimid, null))
					&& cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				resultvalue = cursor.getInt(cursor.getColumnIndex("nums"));
			}
			if (null != cursor)
			{
				cursor.close();
			}
		}
		return resultvalue;
	}

	/*
	 * 获取某个用户的错误发送列表,即本地已经存在，但是还没有发出去
	 * userprimid - 所属人Id
	 * begin+offset - 获取什么位置的多少条
	 * orderby - 按照什么排序
	 */
	public List<Share> getSendErrorListByUserPrimid(int userprimid, int begin, int offset, int orderby)
	{
		List<Share> itemsarr = new ArrayList<Share>();
		Cursor cursor = null;
		// Same argument checks as the other list queries; the filter is the fixed status -100 that
		// getSendErrorNumsByUserPrimid also counts.
		if (null != this.db && userprimid > 0 && begin >= 0 && offset > 0)
		{
			String orderbystr = "";
			if (1 == orderby)
			{
				orderbystr = " ORDER BY createtime DESC";
			}
			else if (2 == orderby)
			{
				orderbystr = " ORDER BY updatetime DESC";
			}

			// There is no GROUP BY here, so rows sharing a primid each appear, and the total
			// matches the count from getSendErrorNumsByUserPrimid.
			if (null != (cursor = db.rawQuery("SELECT * FROM bx_share WHERE status=-100 AND userprimid="+userprimid+orderbystr+" LIMIT "+begin+","+offset, null))
					&& cursor.getCount() > 0)
			{
				Share share = null;
				while(cursor.moveToNext())
				{
					share = new Share();
					share.primid = cursor.getInt(cursor.getColumnIndex("primid"));
					share.userprimid = cursor.getInt(cursor.getColumnIndex("userprimid"));
					share.createtime = cursor.getString(cursor.getColumnIndex("createtime"));
					share.content = cursor.getString(cursor.getColumnIndex("content"));
					share.type = cursor.getInt(cursor.getColumnIndex("type"));
					share.photonums = cursor.getInt(cursor.getColumnIndex("photonums"));
					share.locationid = cursor.getInt(cursor.getColumnIndex("locationid"));
					share.provincename = cursor.getString(cursor.getColumnIndex("provincename"));
					share.cityname = cursor.getString(cursor.getColumnIndex("cityname"));
					share.districtname = cursor.getString(cursor.getColumnIndex("districtname"));
					share.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
					share.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
					share.radius = cursor.getInt(cursor.getColumnIndex("radius"));
					share.commentnums = cursor.getInt(cursor.getColumnIndex("commentnums"));
					share.viewnums = cursor.getInt(cursor.getColumnIndex("viewnums"));
					share.likenums = cursor.getInt(cursor.getColumnIndex("likenums"));
					share.updatetime = cursor.getString(cursor.getColumnIndex("updatetime"));
					share.poslatitude = cursor.getDouble(cursor.getColumnIndex("poslatitude"));
					share.poslongitude = cursor.getDouble(cursor.getColumnIndex("poslongitude"));
					share.status = cursor.getInt(cursor.getColumnIndex("status"));
					share.adddesc = cursor.getString(cursor.getColumnIndex("adddesc"));
					share.muserprimid = cursor.getInt(cursor.getColumnIndex("muserprimid"));
					share.mlocation = cursor.getInt(cursor.getColumnIndex("mlocation"));
					share.mtype = cursor.getInt(cursor.getColumnIndex("mtype"));
					share.updatestatus = cursor.getInt(cursor.getColumnIndex("updatestatus"));

					itemsarr.add(share);
					share = null;
				}
			}
			if (null != cursor)
			{
				cursor.close();
			}
		}
		return itemsarr;
	}

	/*
	 * 获取表格中数据列表
	 *  muserprimid - 用户Id
	 *  mtype - 什么类型的数据,大于0时生效
	 *  begin+offset - 获取什么位置的多少条
	 *  orderby - 按照什么排序
	 */
	public List<Share> getList(int muserprimid, int mtype, int begin, int offset, int orderby)
	{
		// Filters on muserprimid rather than userprimid, so the rows are those stored under that
		// muserprimid value, whoever wrote them.
		List<Share> itemsarr = new ArrayList<Share>();
		Cursor cursor = null;
		if (null != this.db && muserprimid > 0 && begin >= 0 && offset > 0)
		{
			// An mtype of 0 or less adds no filter, so every mtype is returned; mtype 3 appends "
			// AND mtype=3".
			String mTypeStr = "";
			if (mtype > 0)
			{
				mTypeStr = " AND mtype="+mtype;
			}
			// With orderby 1, rows with a larger updatestatus (set by updateUpdateStatusByPrimid)
			// come first, each group newest createtime first; with 2 only createtime counts.
			String orderbystr = "";
			if (1 == orderby)
			{
				orderbystr = " ORDER BY updatestatus DESC,createtime DESC";
			}
			else if (2 == orderby)
			{
				orderbystr = " ORDER BY createtime DESC";
			}

			// The inner query keeps one row per primid for this user and type, and the outer ORDER
			// BY and LIMIT then sort and page those rows.
			if (null != (cursor = db.rawQuery("SELECT * FROM (SELECT * FROM bx_share WHERE muserprimid="+muserprimid+mTypeStr+" GROUP BY primid ORDER BY mtype DESC) AS tbl"+orderbystr+" LIMIT "+begin+","+offset, null))
					&& cursor.getCount() > 0)
			{
				Share share = null;
				while(cursor.moveToNext())
				{
					share = new Share();
					share.primid = cursor.getInt(cursor.getColumnIndex("primid"));
					share.userprimid = cursor.getInt(cursor.getColumnIndex("userprimid"));
					share.createtime = cursor.getString(cursor.getColumnIndex("createtime"));
					share.content = cursor.getString(cursor.getColumnIndex("content"));
					share.type = cursor.getInt(cursor.getColumnIndex("type"));
					share.photonums = cursor.getInt(cursor.getColumnIndex("photonums"));
					share.locationid = cursor.getInt(cursor.getColumnIndex("locationid"));
					share.provincename = cursor.getString(cursor.getColumnIndex("provincename"));
					share.cityname = cursor.getString(cursor.getColumnIndex("cityname"));
					share.districtname = cursor.getString(cursor.getColumnIndex("districtname"));
					share.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
					share.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
					share.radius = cursor.getInt(cursor.getColumnIndex("radius"));
					share.commentnums = cursor.getInt(cursor.getColumnIndex("commentnums"));
					share.viewnums = cursor.getInt(cursor.getColumnIndex("viewnums"));
					share.likenums = cursor.getInt(cursor.getColumnIndex("likenums"));
					share.updatetime = cursor.getString(cursor.getColumnIndex("updatetime"));
					share.poslatitude = cursor.getDouble(cursor.getColumnIndex("poslatitude"));
					share.poslongitude = cursor.getDouble(cursor.getColumnIndex("poslongitude"));
					share.status = cursor.getInt(cursor.getColumnIndex("status"));
					share.adddesc = cursor.getString(cursor.getColumnIndex("adddesc"));
					share.muserprimid = cursor.getInt(cursor.getColumnIndex("muserprimid"));
					share.mlocation = cursor.getInt(cursor.getColumnIndex("mlocation"));
					share.mtype = cursor.getInt(cursor.getColumnIndex("mtype"));
					share.updatestatus = cursor.getInt(cursor.getColumnIndex("updatestatus"));

					itemsarr.add(share);
					share = null;
				}
			}
			if (null != cursor)
			{
				cursor.close();
			}
		}
		return itemsarr;
	}

	/*
	 * 删除某条信息
	 */
	public void deleteByPrimid(int primid)
	{
		// Removes every row with this primid, across all muserprimid, mtype and mlocation values.
		if (null != this.db && primid > 0)
		{
			db.execSQL("DELETE FROM bx_share WHERE primid="+primid);
		}
	}

	/*
	 * 删除某条信息
	 */
	public void deleteByMInfo(int primid, int mtype, int mlocation, int muserprimid)
	{
		// A narrower delete: (7, 0, 0, 3) removes primid 7 for muserprimid 3 across all types and
		// locations, while (7, 2, 0, 3) removes only its mtype 2 rows.
		if (null != this.db && primid > 0 && muserprimid > 0)
		{
			String mTypeStr = "";
			if (mtype > 0)
			{
				mTypeStr = " AND mtype="+mtype;
			}
			String mLocationStr = "";
			if (mlocation > 0)
			{
				mLocationStr = " AND mlocation="+mlocation;
			}
			db.execSQL("DELETE FROM bx_share WHERE primid="+primid+" AND muserprimid="+muserprimid+mTypeStr+mLocationStr);
		}
	}

	/*
	 * 删除某些状态的数据
	 */
	public void deleteByStatus(int filterStatus)
	{
		// The status is not range-checked; any value, including 0 or -100, deletes all matching
		// rows for every user.
		if (null != this.db)
		{
			db.execSQL("DELETE FROM bx_share WHERE status="+filterStatus);
		}
	}

	/*
	 * 更新新改状态
	 */
	public void updateUpdateStatusByPrimid(int primid,int updatestatus)
	{
		if (null != this.db && primid > 0)
		{
			// The value written here is what getList's orderby 1 sorts on first.
			db.execSQL("UPDATE bx_share SET updatestatus="+updatestatus+" WHERE primid="+primid);
		}
	}

	/*
	 * 删除表格中数据
	 *  mtype,mlocation - 什么类型的数据,大于0时生效
	 */
	public void deleteDataByMInfo(int mtype, int mlocation)
	{
		// Both filters apply only when positive, so (0, 0) deletes every row in bx_share.
		if (null != this.db)
		{
			String mTypeStr = "";
			if (mtype > 0)
			{
				mTypeStr = " AND mtype="+mtype;
			}
			String mLocationStr = "";
			if (mlocation > 0)
			{
				mLocationStr = " AND mlocation="+mlocation;
			}
			// WHERE 1 is always true, so the optional filters can be appended with AND; (2, 5)
			// builds "WHERE 1 AND mtype=2 AND mlocation=5".
			db.execSQL("DELETE FROM bx_share WHERE 1"+mTypeStr+mLocationStr);
		}
	}
}
