/*
 * Stores and reads rows of the bx_secret_description SQLite table as SecretDescription objects,
 * using a database handle supplied by the caller. Writes use positional INSERTs (one row, or a
 * batch in one transaction), a ContentValues update, relative counter increments and several
 * delete filters. Reads run a SELECT, walk the Cursor and copy each column by name into a new
 * SecretDescription. Every method other than the constructor first checks the shared handle and
 * does nothing, or returns an empty result, when it is null.
 */
package cn.dratalia.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * DBSecretDescription	记忆时间信息DB
 */
public class DBSecretDescription {
	/**
	 * The one handle shared by all methods. Null is allowed and turns every call into a no-op or
	 * an empty result; it is never reassigned after construction.
	 */
	private SQLiteDatabase db=null;
	
	/**
	 * 初始化Db
	 * @param theSQLLiteDatabase
	 */
	public DBSecretDescription(SQLiteDatabase theSQLLiteDatabase)
	{
		// Keeps the caller's handle as given. This class never opens or closes it, so the caller
		// owns its lifetime and must keep it open while methods run.
		db=theSQLLiteDatabase;
	}
	
	/**
	 * newShare	新记忆信息
	 * @param cd
	 */
	public void newShare(SecretDescription cd)
	{
		// Inserts run only on an open, writable handle; otherwise the call returns with nothing
		// written and no error raised.
		if ((db!=null)&&(db.isOpen())&&(!db.isReadOnly()))
		{
			try
			{
				// If execSQL throws, setTransactionSuccessful is skipped, so endTransaction in
				// finally rolls the insert back and the exception still reaches the caller.
				db.beginTransaction();
				
				// No column list is given, so the 27 values bind by position and must stay in the
				// table's column order. A value count that differs from the table's column count
				// makes the statement fail.
				db.execSQL("INSERT INTO bx_secret_description VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",new Object[]{
					cd.primid,cd.userprimid,cd.createtime,cd.content,cd.photonums,cd.locationid,cd.setlocationtype,cd.provincename,cd.cityname,cd.districtname,
					cd.latitude,cd.longitude,cd.radius,
					cd.commentnums,cd.viewnums,cd.likenums,
					cd.updatetime,cd.poslatitude,cd.poslongitude,cd.invisible,cd.invisibletime,cd.status,cd.exposurenums,cd.muserprimid,cd.mlocation,cd.mtype,cd.updatestatus
				});
				
				db.setTransactionSuccessful();
			}
			finally
			{
				// Runs on every path; unless setTransactionSuccessful ran first, the transaction's
				// work is discarded here.
				db.endTransaction();
			}
		}
	}
	
	/**
	 * 添加新记录
	 * @param cds
	 */
	public void newShares(List<SecretDescription> cds)
	{
		if ((db!=null)&&(db.isOpen())&&(!db.isReadOnly()))
		{
			try
			{
				db.beginTransaction();
				
				// All rows share one transaction, so one failing row rolls back the whole batch.
				// An empty list commits nothing, and a null list throws inside try, after which
				// finally still ends the transaction.
				for (SecretDescription cd : cds)
				{
					// Same positional binding as newShare; both value lists have to change
					// together when the table's columns change.
					db.execSQL("INSERT INTO bx_secret_description VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",new Object[]{
						cd.primid,cd.userprimid,cd.createtime,cd.content,cd.photonums,cd.locationid,cd.setlocationtype,cd.provincename,cd.cityname,cd.districtname,
						cd.latitude,cd.longitude,cd.radius,
						cd.commentnums,cd.viewnums,cd.likenums,
						cd.updatetime,cd.poslatitude,cd.poslongitude,cd.invisible,cd.invisibletime,cd.status,cd.exposurenums,cd.muserprimid,cd.mlocation,cd.mtype,cd.updatestatus
					});
				}
				
				db.setTransactionSuccessful();
			}
			finally
			{
				db.endTransaction();
			}
		}
	}
	
	/**
	 * updateInfo	更新指定信息
	 * @param cd
	 */
	public void updateInfo(SecretDescription cd)
	{
		// Checks only for a null handle, not open or read-only as the inserts do, so the caller
		// must pass an open, writable database or update fails. A primid of zero or below is
		// skipped.
		if (db!=null&&cd.primid > 0)
		{
			// userprimid, createtime, muserprimid, mlocation, mtype and updatestatus are not put
			// here, so those columns keep their stored values.
			ContentValues cv = new ContentValues();
			cv.put("content", cd.content);
			cv.put("setlocationtype", cd.setlocationtype);
			cv.put("photonums", cd.photonums);
			cv.put("locationid", cd.locationid);
			cv.put("provincename", cd.provincename);
			cv.put("cityname", cd.cityname);
			cv.put("districtname", cd.districtname);
			cv.put("latitude", cd.latitude);
			cv.put("longitude", cd.longitude);
			cv.put("radius", cd.radius);
			cv.put("commentnums", cd.commentnums);
			cv.put("viewnums", cd.viewnums);
			cv.put("likenums", cd.likenums);
			cv.put("updatetime", cd.updatetime);
			cv.put("poslatitude", cd.poslatitude);
			cv.put("poslongitude", cd.poslongitude);
			cv.put("invisible", cd.invisible);
			cv.put("invisibletime", cd.invisibletime);
			cv.put("status", cd.status);
			cv.put("exposurenums", cd.exposurenums);
			
			// Changes every row with this primid, not just one. If no row matches, nothing is
			// written and no row is inserted.
			db.update("bx_secret_description", cv, "primid=?", new String[]{String.valueOf(cd.primid)});
		}
	}
	
	/**
	 * updateCommentNumsByPrimid	更新记忆回复数
	 * @param primid
	 * @param num
	 */
	public void updateCommentNumsByPrimid(int primid,int num)
	{
		// Adds num to the stored count instead of overwriting it, so callers pass a delta; zero is
		// skipped because it would change nothing.
		if (db!=null&&primid>0&&num!=0)
		{
			// The parentheses keep a negative delta valid: num -2 on a stored count of 5 builds
			// "commentnums+(-2)" and stores 3.
			db.execSQL("UPDATE bx_secret_description SET commentnums=commentnums+("+num+") WHERE primid="+primid);
		}
	}
	
	/**
	 * updateLikeNumsByPrimid	更新记忆点赞数
	 * @param primid
	 * @param num
	 */
	public void updateLikeNumsByPrimid(int primid,int num)
	{
		if (db!=null&&primid>0&&num!=0)
		{
			// Same delta rule as the comment count; for example, num 1 on 7 likes stores 8.
			db.execSQL("UPDATE bx_secret_description SET likenums=likenums+("+num+") WHERE primid="+primid);
		}
	}
	
	/**
	 * updateExposureNumsByPrimid	更新记忆曝光数
	 * @param primid
	 * @param num
	 */
	public void updateExposureNumsByPrimid(int primid,int num)
	{
		if (db!=null&&primid>0&&num!=0)
		{
			// Same delta rule; a negative num lowers the exposure count.
			db.execSQL("UPDATE bx_secret_description SET exposurenums=exposurenums+("+num+") WHERE primid="+primid);
		}
	}
	
	/**
	 * updateUpdateStatusByPrimid	更新状态
	 * @param primid
	 * @param status
	 */
	public void updateUpdateStatusByPrimid(int primid,int status)
	{
		// Unlike the counter methods, there is no primid or value check. status is written as an
		// absolute value to every row with that primid.
		if (db!=null)
		{
			db.execSQL("UPDATE bx_secret_description SET updatestatus="+status+" WHERE primid="+primid);
		}
	}
	
	/**
	 * getInfoArrByPrimid	获取信息
	 * @param primid
	 * @return
	 */
	public SecretDescription getInfoArrByPrimid(int primid)
	{
		// Created before any check and returned even when nothing matched, so the result is never
		// null. A miss leaves its fields as the constructor set them.
		SecretDescription cd=new SecretDescription();
		
		if (db!=null&&primid > 0)
		{
			Cursor cursor = db.rawQuery("SELECT * FROM bx_secret_description WHERE primid="+primid, null);
			// Only the first row is read, even if several rows share the primid.
			if (cursor!=null&&cursor.getCount()>0)
			{
				cursor.moveToFirst();
				
				// Columns are found by name, so their order in the table does not matter here,
				// unlike in the INSERTs.
				cd.primid=cursor.getInt(cursor.getColumnIndex("primid"));
				cd.userprimid=cursor.getInt(cursor.getColumnIndex("userprimid"));
				cd.createtime=cursor.getString(cursor.getColumnIndex("createtime"));
				cd.content=cursor.getString(cursor.getColumnIndex("content"));
				cd.setlocationtype=cursor.getInt(cursor.getColumnIndex("setlocationtype"));
				cd.photonums=cursor.getInt(cursor.getColumnIndex("photonums"));
				cd.locationid=cursor.getInt(cursor.getColumnIndex("locationid"));
				cd.provincename=cursor.getString(cursor.getColumnIndex("provincename"));
				cd.cityname=cursor.getString(cursor.getColumnIndex("cityname"));
				cd.districtname=cursor.getString(cursor.getColumnIndex("districtname"));
				cd.latitude=cursor.getDouble(cursor.getColumnIndex("latitude"));
				cd.longitude=cursor.getDouble(cursor.getColumnIndex("longitude"));
				cd.radius=cursor.getInt(cursor.getColumnIndex("radius"));
				cd.commentnums=cursor.getInt(cursor.getColumnIndex("commentnums"));
				cd.viewnums=cursor.getInt(cursor.getColumnIndex("viewnums"));
				cd.likenums=cursor.getInt(cursor.getColumnIndex("likenums"));
				cd.updatetime=cursor.getString(cursor.getColumnIndex("updatetime"));
				cd.poslatitude=cursor.getDouble(cursor.getColumnIndex("poslatitude"));
				cd.poslongitude=cursor.getDouble(cursor.getColumnIndex("poslongitude"));
				cd.invisible=cursor.getInt(cursor.getColumnIndex("invisible"));
				cd.invisibletime=cursor.getString(cursor.getColumnIndex("invisibletime"));
				cd.status=cursor.getInt(cursor.getColumnIndex("status"));
				cd.exposurenums=cursor.getInt(cursor.getColumnIndex("exposurenums"));
				cd.muserprimid=cursor.getInt(cursor.getColumnIndex("muserprimid"));
				cd.mlocation=cursor.getInt(cursor.getColumnIndex("mlocation"));
				cd.mtype=cursor.getInt(cursor.getColumnIndex("mtype"));
				cd.updatestatus=cursor.getInt(cursor.getColumnIndex("updatestatus"));
			}
			
			// Closed on both the hit and the miss path; an exception while reading would skip this
			// close.
			if (cursor!=null)
			{
				cursor.close();
			}
		}
		
		return cd;
	}
	
	/**
	 * getRandList	获取除自己外的记忆时间列表，按更新时间倒序
	 * @param userprimid
	 * @param pageNo
	 * @param pageSize
	 * @return
	 */
	public List<SecretDescription> getRandList(int userprimid,int pageNo,int pageSize)
	{
		List<SecretDescription> list=new ArrayList<SecretDescription>();
		
		if (db!=null&&pageNo>=0&&pageSize>0)
		{
			// In SQLite, LIMIT a,b skips a rows and returns at most b, so pageNo is a row offset,
			// not a page number. For example, pageNo 20 with pageSize 10 gives rows 21 to 30 in
			// updatetime order. Rows of the given user are excluded, and updatetime values are
			// ordered as stored, so text times compare character by character.
			String sql="SELECT * FROM bx_secret_description WHERE userprimid<>"+userprimid+" ORDER BY updatetime DESC LIMIT "+pageNo+","+pageSize;
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor!=null&&cursor.getCount()>0)
			{
				// The cursor starts before the first row, so moveToNext both advances and reports
				// whether a row exists.
				while (cursor.moveToNext())
				{
					SecretDescription cd=new SecretDescription();
					
					// Same by-name copy as getInfoArrByPrimid. A column reaches the returned
					// objects only if it is copied in each of these blocks.
					cd.primid=cursor.getInt(cursor.getColumnIndex("primid"));
					cd.userprimid=cursor.getInt(cursor.getColumnIndex("userprimid"));
					cd.createtime=cursor.getString(cursor.getColumnIndex("createtime"));
					cd.content=cursor.getString(cursor.getColumnIndex("content"));
					cd.setlocationtype=cursor.getInt(cursor.getColumnIndex("setlocationtype"));
					cd.photonums=cursor.getInt(cursor.getColumnIndex("photonums"));
					cd.locationid=cursor.getInt(cursor.getColumnIndex("locationid"));
					cd.provincename=cursor.getString(cursor.getColumnIndex("provincename"));
					cd.cityname=cursor.getString(cursor.getColumnIndex("cityname"));
					cd.districtname=cursor.getString(cursor.getColumnIndex("districtname"));
					cd.latitude=cursor.getDouble(cursor.getColumnIndex("latitude"));
					cd.longitude=cursor.getDouble(cursor.getColumnIndex("longitude"));
					cd.radius=cursor.getInt(cursor.getColumnIndex("radius"));
					cd.commentnums=cursor.getInt(cursor.getColumnIndex("commentnums"));
					cd.viewnums=cursor.getInt(cursor.getColumnIndex("viewnums"));
					cd.likenums=cursor.getInt(cursor.getColumnIndex("likenums"));
					cd.updatetime=cursor.getString(cursor.getColumnIndex("updatetime"));
					cd.poslatitude=cursor.getDouble(cursor.getColumnIndex("poslatitude"));
					cd.poslongitude=cursor.getDouble(cursor.getColumnIndex("poslongitude"));
					cd.invisible=cursor.getInt(cursor.getColumnIndex("invisible"));
					cd.invisibletime=cursor.getString(cursor.getColumnIndex("invisibletime"));
					cd.status=cursor.getInt(cursor.getColumnIndex("status"));
					cd.exposurenums=cursor.getInt(cursor.getColumnIndex("exposurenums"));
					cd.muserprimid=cursor.getInt(cursor.getColumnIndex("muserprimid"));
					cd.mlocation=cursor.getInt(cursor.getColumnIndex("mlocation"));
					cd.mtype=cursor.getInt(cursor.getColumnIndex("mtype"));
					cd.updatestatus=cursor.getInt(cursor.getColumnIndex("updatestatus"));
					
					list.add(cd);
				}
			}
			
			if (cursor!=null)
			{
				cursor.close();
			}
		}
		
		return list;
	}
	
	/**
	 * getSendErrorList	获取发送错误的记忆时间
	 * @param userprimid
	 * @param pageNo
	 * @param pageSize
	 * @return
	 */
	public List<SecretDescription> getSendErrorList(int userprimid,int pageNo,int pageSize)
	{
		List<SecretDescription> list=new ArrayList<SecretDescription>();
		
		if (db!=null&&pageNo>=0&&pageSize>0)
		{
			// Keeps rows with status 0 whose createtime compares greater than SQLite's
			// datetime('now', '+1 hour'), which is UTC text in the form YYYY-MM-DD HH:MM:SS, and
			// excludes the given user. Paging follows the same offset rule as getRandList.
			String sql="SELECT * FROM bx_secret_description WHERE status=0 AND createtime>datetime('now', '+1 hour') AND userprimid<>"+userprimid+" ORDER BY updatetime DESC LIMIT "+pageNo+","+pageSize;
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor!=null&&cursor.getCount()>0)
			{
				while (cursor.moveToNext())
				{
					SecretDescription cd=new SecretDescription();
					
					cd.primid=cursor.getInt(cursor.getColumnIndex("primid"));
					cd.userprimid=cursor.getInt(cursor.getColumnIndex("userprimid"));
					cd.createtime=cursor.getString(cursor.getColumnIndex("createtime"));
					cd.content=cursor.getString(cursor.getColumnIndex("content"));
					cd.setlocationtype=cursor.getInt(cursor.getColumnIndex("setlocationtype"));
					cd.photonums=cursor.getInt(cursor.getColumnIndex("photonums"));
					cd.locationid=cursor.getInt(cursor.getColumnIndex("locationid"));
					cd.provincename=cursor.getString(cursor.getColumnIndex("provincename"));
					cd.cityname=cursor.getString(cursor.getColumnIndex("cityname"));
					cd.districtname=cursor.getString(cursor.getColumnIndex("districtname"));
					cd.latitude=cursor.getDouble(cursor.getColumnIndex("latitude"));
					cd.longitude=cursor.getDouble(cursor.getColumnIndex("longitude"));
					cd.radius=cursor.getInt(cursor.getColumnIndex("radius"));
					cd.commentnums=cursor.getInt(cursor.getColumnIndex("commentnums"));
					cd.viewnums=cursor.getInt(cursor.getColumnIndex("viewnums"));
					cd.likenums=cursor.getInt(cursor.getColumnIndex("likenums"));
					cd.updatetime=cursor.getString(cursor.getColumnIndex("updatetime"));
					cd.poslatitude=cursor.getDouble(cursor.getColumnIndex("poslatitude"));
					cd.poslongitude=cursor.getDouble(cursor.getColumnIndex("poslongitude"));
					cd.invisible=cursor.getInt(cursor.getColumnIndex("invisible"));
					cd.invisibletime=cursor.getString(cursor.getColumnIndex("invisibletime"));
					cd.status=cursor.getInt(cursor.getColumnIndex("status"));
					cd.exposurenums=cursor.getInt(cursor.getColumnIndex("exposurenums"));
					cd.muserprimid=cursor.getInt(cursor.getColumnIndex("muserprimid"));
					cd.mlocation=cursor.getInt(cursor.getColumnIndex("mlocation"));
					cd.mtype=cursor.getInt(cursor.getColumnIndex("mtype"));
					cd.updatestatus=cursor.getInt(cursor.getColumnIndex("updatestatus"));
					
					list.add(cd);
				}
			}
			
			if (cursor!=null)
			{
				cursor.close();
			}
		}
		
		return list;
	}
	
	/**
	 * getListByUserPrimid	获取当前用户的列表
	 * @param userprimid			用户PrimID
	 * @param pageNo				列表开始位置
	 * @param pageSize				列表数量
	 * @param sorttype				列表排序 1按更新状态、创建时间倒序
	 * @return
	 */
	public List<SecretDescription> getListByUserPrimid(int userprimid,int pageNo,int pageSize,int sorttype)
	{
		List<SecretDescription> list=new ArrayList<SecretDescription>();
		
		// Unlike getRandList, a user id of zero or below returns an empty list.
		if (db!=null&&userprimid>0&&pageNo>=0&&pageSize>0)
		{
			String sql="";
			// Any sorttype other than 1 adds no ORDER BY, so the row order, and therefore which
			// rows each offset window covers, is left to SQLite.
			if (sorttype==1)
			{
				sql=" ORDER BY updatestatus DESC,createtime DESC";
			}
			// The optional ORDER BY text is spliced between WHERE and LIMIT, as SQL requires. Only
			// rows with mtype 2 and a matching muserprimid are selected.
			sql="SELECT * FROM bx_secret_description WHERE mtype=2 AND muserprimid="+userprimid+sql+" LIMIT "+pageNo+","+pageSize;
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor!=null&&cursor.getCount()>0)
			{
				while (cursor.moveToNext())
				{
					SecretDescription cd=new SecretDescription();
					
					cd.primid=cursor.getInt(cursor.getColumnIndex("primid"));
					cd.userprimid=cursor.getInt(cursor.getColumnIndex("userprimid"));
					cd.createtime=cursor.getString(cursor.getColumnIndex("createtime"));
					cd.content=cursor.getString(cursor.getColumnIndex("content"));
					cd.setlocationtype=cursor.getInt(cursor.getColumnIndex("setlocationtype"));
					cd.photonums=cursor.getInt(cursor.getColumnIndex("photonums"));
					cd.locationid=cursor.getInt(cursor.getColumnIndex("locationid"));
					cd.provincename=cursor.getString(cursor.getColumnIndex("provincename"));
					cd.cityname=cursor.getString(cursor.getColumnIndex("cityname"));
					cd.districtname=cursor.getString(cursor.getColumnIndex("districtname"));
					cd.latitude=cursor.getDouble(cursor.getColumnIndex("latitude"));
					cd.longitude=cursor.getDouble(cursor.getColumnIndex("longitude"));
					cd.radius=cursor.getInt(cursor.getColumnIndex("radius"));
					cd.commentnums=cursor.getInt(cursor.getColumnIndex("commentnums"));
					cd.viewnums=cursor.getInt(cursor.getColumnIndex("viewnums"));
					cd.likenums=cursor.getInt(cursor.getColumnIndex("likenums"));
					cd.updatetime=cursor.getString(cursor.getColumnIndex("updatetime"));
					cd.poslatitude=cursor.getDouble(cursor.getColumnIndex("poslatitude"));
					cd.poslongitude=cursor.getDouble(cursor.getColumnIndex("poslongitude"));
					cd.invisible=cursor.getInt(cursor.getColumnIndex("invisible"));
					cd.invisibletime=cursor.getString(cursor.getColumnIndex("invisibletime"));
					cd.status=cursor.getInt(cursor.getColumnIndex("status"));
					cd.exposurenums=cursor.getInt(cursor.getColumnIndex("exposurenums"));
					cd.muserprimid=cursor.getInt(cursor.getColumnIndex("muserprimid"));
					cd.mlocation=cursor.getInt(cursor.getColumnIndex("mlocation"));
					cd.mtype=cursor.getInt(cursor.getColumnIndex("mtype"));
					cd.updatestatus=cursor.getInt(cursor.getColumnIndex("updatestatus"));
					
					list.add(cd);
				}
			}
			
			if (cursor!=null)
			{
				cursor.close();
			}
		}
		
		return list;
	}
	
	/**
	 * 根据共享人获取列表
	 * @param muserprimid
	 * @param pageNo
	 * @param pageSize
	 * @param sorttype
	 * @return
	 */
	public List<SecretDescription> getListByMUserPrimid(int muserprimid,int pageNo,int pageSize,int sorttype)
	{
		List<SecretDescription> list=new ArrayList<SecretDescription>();
		
		if (db!=null&&muserprimid>0&&pageNo>=0&&pageSize>0)
		{
			String sql="";
			if (sorttype==1)
			{
				sql=" ORDER BY updatestatus DESC,createtime DESC";
			}
			// The inner query returns one row per primid among those with this muserprimid, so a
			// primid stored more than once appears once. When sorttype is 1, the outer ORDER BY
			// sorts those rows before the offset window is applied.
			sql="SELECT * FROM (SELECT * FROM bx_secret_description WHERE muserprimid="+muserprimid+" GROUP BY primid ORDER BY mtype ASC) AS tbl"+sql+" LIMIT "+pageNo+","+pageSize;
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor!=null&&cursor.getCount()>0)
			{
				while (cursor.moveToNext())
				{
					SecretDescription cd=new SecretDescription();
					
					cd.primid=cursor.getInt(cursor.getColumnIndex("primid"));
					cd.userprimid=cursor.getInt(cursor.getColumnIndex("userprimid"));
					cd.createtime=cursor.getString(cursor.getColumnIndex("createtime"));
					cd.content=cursor.getString(cursor.getColumnIndex("content"));
					cd.setlocationtype=cursor.getInt(cursor.getColumnIndex("setlocationtype"));
					cd.photonums=cursor.getInt(cursor.getColumnIndex("photonums"));
					cd.locationid=cursor.getInt(cursor.getColumnIndex("locationid"));
					cd.provincename=cursor.getString(cursor.getColumnIndex("provincename"));
					cd.cityname=cursor.getString(cursor.getColumnIndex("cityname"));
					cd.districtname=cursor.getString(cursor.getColumnIndex("districtname"));
					cd.latitude=cursor.getDouble(cursor.getColumnIndex("latitude"));
					cd.longitude=cursor.getDouble(cursor.getColumnIndex("longitude"));
					cd.radius=cursor.getInt(cursor.getColumnIndex("radius"));
					cd.commentnums=cursor.getInt(cursor.getColumnIndex("commentnums"));
					cd.viewnums=cursor.getInt(cursor.getColumnIndex("viewnums"));
					cd.likenums=cursor.getInt(cursor.getColumnIndex("likenums"));
					cd.updatetime=cursor.getString(cursor.getColumnIndex("updatetime"));
					cd.poslatitude=cursor.getDouble(cursor.getColumnIndex("poslatitude"));
					cd.poslongitude=cursor.getDouble(cursor.getColumnIndex("poslongitude"));
					cd.invisible=cursor.getInt(cursor.getColumnIndex("invisible"));
					cd.invisibletime=cursor.getString(cursor.getColumnIndex("invisibletime"));
					cd.status=cursor.getInt(cursor.getColumnIndex("status"));
					cd.exposurenums=cursor.getInt(cursor.getColumnIndex("exposurenums"));
					cd.muserprimid=cursor.getInt(cursor.getColumnIndex("muserprimid"));
					cd.mlocation=cursor.getInt(cursor.getColumnIndex("mlocation"));
					cd.mtype=cursor.getInt(cursor.getColumnIndex("mtype"));
					cd.updatestatus=cursor.getInt(cursor.getColumnIndex("updatestatus"));
					
					list.add(cd);
				}
			}
			
			if (cursor!=null)
			{
				cursor.close();
			}
		}
		
		return list;
	}
	
	/**
	 * 删除
	 * @param primid
	 */
	public void deleteByPrimid(int primid)
	{
		// Removes every row with this primid; zero or below is ignored.
		if (db!=null&&primid>0)
		{
			db.execSQL("DELETE FROM bx_secret_description WHERE primid="+primid);
		}
	}

	/**
	 * 通过类型删除
	 * @param primid
	 * @param type
	 * @param mlocation
	 * @param muserprimid
	 */
	public void deleteByMInfo(int primid,int type,int mlocation,int muserprimid)
	{
		if (db!=null)
		{
			// Each filter is added only for a positive argument, so zero or below means any value.
			// For example, (0, 2, 0, 5) runs "DELETE FROM bx_secret_description WHERE 1 AND
			// mtype=2 AND muserprimid=5".
			String s1="";
			if (primid>0)
			{
				s1=" AND primid="+primid;
			}
			
			String s2="";
			if (type>0)
			{
				s2=" AND mtype="+type;
			}
			
			String s3="";
			if (mlocation>0)
			{
				s3=" AND mlocation="+mlocation;
			}
			
			String s4="";
			if (muserprimid>0)
			{
				s4=" AND muserprimid="+muserprimid;
			}
			
			// WHERE 1 is always true and gives the AND clauses something to attach to. With all
			// four arguments zero or below, every row in the table is deleted.
			db.execSQL("DELETE FROM bx_secret_description WHERE 1"+s1+s2+s3+s4);
		}
	}
	
	/**
	 * deleteByStatus 根据记忆内容状态删除掉
	 * @param status
	 */
	public void deleteByStatus(int status)
	{
		if (db!=null)
		{
			// No range check is made on status, so any value, including 0, deletes every row that
			// has that status.
			db.execSQL("DELETE FROM bx_secret_description WHERE status="+status);
		}
	}
}
