/*
 * Keeps bx_share_like rows in step with ShareLike objects through a caller-supplied
 * SQLiteDatabase. It inserts one or many likes, pages through a share's likes, fetches one like by
 * primid, tests whether a user's active like exists, and deletes likes by several keys. Inserts
 * bind fourteen values in table-column order inside a transaction and are skipped on a missing,
 * closed or read-only database. Every reader checks the cursor's row count first, maps rows by
 * column name, and closes the cursor before returning.
 */
package cn.dratalia.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DBShareLike {
	/**
	 * The caller opens and owns this handle. When it is null, every method returns early with an
	 * empty list, an unfilled object, false or no change.
	 */
	private SQLiteDatabase db = null;
	
	public DBShareLike (SQLiteDatabase theSQLLiteDatabase){
		this.db = theSQLLiteDatabase;
	}
	
	/**
	 * Does nothing on a missing, closed or read-only database. If the insert throws,
	 * endTransaction in the finally block rolls it back and the exception reaches the caller.
	 */
	public void newShareLike(ShareLike shareLike) {
		if(this.db == null || !this.db.isOpen() || this.db.isReadOnly()) return ;

		try{
			this.db.beginTransaction();
			// Values are bound by position, so this order must match the columns of bx_share_like.
			// That order differs from bx_share_comment: here shareprimid comes before createtime.
			db.execSQL("INSERT INTO bx_share_like VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] {shareLike.primid,shareLike.userprimid,shareLike.shareprimid,shareLike.createtime,
					shareLike.locationid,shareLike.provincename,shareLike.cityname,shareLike.districtname,shareLike.latitude,shareLike.longitude,
					shareLike.updatetime,shareLike.poslatitude,shareLike.poslongitude,shareLike.status});
			
			// Marks the transaction so that endTransaction commits instead of rolling back.
			this.db.setTransactionSuccessful();
		}finally{
			this.db.endTransaction();
		}
	}
	
	/**
	 * All likes commit together or not at all, because an exception on any row skips
	 * setTransactionSuccessful. A null list throws at the loop and is rolled back the same way.
	 */
	public void newShareLikes(List<ShareLike> shareLikes) {
		if(this.db == null || !this.db.isOpen() || this.db.isReadOnly()) return ;

		try{
			this.db.beginTransaction();
			for(ShareLike shareLike:shareLikes){
				db.execSQL("INSERT INTO bx_share_like VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] {shareLike.primid,shareLike.userprimid,shareLike.shareprimid,shareLike.createtime,
						shareLike.locationid,shareLike.provincename,shareLike.cityname,shareLike.districtname,shareLike.latitude,shareLike.longitude,
						shareLike.updatetime,shareLike.poslatitude,shareLike.poslongitude,shareLike.status});
			}
			this.db.setTransactionSuccessful();
		}finally{
			this.db.endTransaction();
		}
	}
	
	/**
	 * The primid argument is matched against the shareprimid column. begin is the number of rows
	 * skipped and offset the number kept, so begin 10 and offset 10 give the 11th to 20th like.
	 * iflast 1 sorts by updatetime, newest first; other values add no ORDER BY.
	 */
	public List<ShareLike> getListBySharePrmid(int primid,int begin,int offset,int iflast){
		List<ShareLike> shareLikes = new ArrayList<ShareLike>();
		
		if(this.db == null || primid<=0 )return shareLikes;
		String limit = " LIMIT "+begin+","+offset;
		String strIflast = "";
		if(iflast == 1){
			strIflast = " ORDER BY updatetime DESC";
		}
		Cursor cursor = this.db.rawQuery("SELECT * FROM bx_share_like WHERE shareprimid="+primid+strIflast+limit,null);
		// An empty result is closed here and answered with an empty list, so the loop below only
		// runs when at least one row exists.
		if(cursor == null || cursor.getCount()<=0){
			if(cursor!=null){
				cursor.close();
			}
			return shareLikes;
		}
		// The loop runs exactly getCount times and calls moveToNext before each read, because a
		// fresh cursor sits before its first row.
		int nums = cursor.getCount();
		for(int i=0;i<nums;i++){
			cursor.moveToNext();
			ShareLike shareLike = new ShareLike();
			shareLike.primid = cursor.getInt(cursor.getColumnIndex("primid"));
			shareLike.userprimid = cursor.getInt(cursor.getColumnIndex("userprimid"));
			shareLike.shareprimid = cursor.getInt(cursor.getColumnIndex("shareprimid"));
			shareLike.createtime = cursor.getString(cursor.getColumnIndex("createtime"));
			shareLike.locationid = cursor.getInt(cursor.getColumnIndex("locationid"));
			shareLike.provincename = cursor.getString(cursor.getColumnIndex("provincename"));
			shareLike.cityname = cursor.getString(cursor.getColumnIndex("cityname"));
			shareLike.districtname = cursor.getString(cursor.getColumnIndex("districtname"));
			shareLike.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
			shareLike.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
			shareLike.updatetime = cursor.getString(cursor.getColumnIndex("updatetime"));
			shareLike.poslatitude = cursor.getDouble(cursor.getColumnIndex("poslatitude"));
			shareLike.poslongitude = cursor.getDouble(cursor.getColumnIndex("poslongitude"));
			shareLike.status = cursor.getInt(cursor.getColumnIndex("status"));

			shareLikes.add(shareLike);
		}
		if(cursor!=null){
			cursor.close();
		}
		return shareLikes;
	}

	/**
	 * 获取当前用户可见的
	 * @param shareprimid
	 * @param userprimid
	 * @param begin
	 * @param offset
	 * @param iflast
	 * @return
	 */
	public List<ShareLike> getVisibleListBySharePrmid(int shareprimid,int userprimid,int begin,int offset,int iflast){
		// Keeps only likes made by userprimid itself or by users in bx_friend rows whose fans
		// equals userprimid, so other users' likes of the same share are left out. The order is
		// always newest createtime first, and paging uses the same begin-and-count form as
		// getListBySharePrmid.
		List<ShareLike> shareLikes = new ArrayList<ShareLike>();

		if(this.db == null || shareprimid<=0 )return shareLikes;
		// The subquery matches likes against bx_friend rows. GROUP BY keeps at most one row per liking
		// user, newest createtime first.
		Cursor cursor = this.db.rawQuery("SELECT bx_share_like.* FROM bx_share_like WHERE (bx_share_like.userprimid IN (SELECT bx_friend.userprimid FROM bx_friend WHERE bx_friend.fans="+userprimid+") OR (bx_share_like.userprimid="+userprimid+")) AND shareprimid="+shareprimid+" GROUP BY bx_share_like.userprimid ORDER BY bx_share_like.createtime DESC LIMIT "+begin+","+offset,null);
		if(cursor == null || cursor.getCount()<=0){
			if(cursor!=null){
				cursor.close();
			}
			return shareLikes;
		}
		int nums = cursor.getCount();
		for(int i=0;i<nums;i++){
			cursor.moveToNext();
			ShareLike shareLike = new ShareLike();
			shareLike.primid = cursor.getInt(cursor.getColumnIndex("primid"));
			shareLike.userprimid = cursor.getInt(cursor.getColumnIndex("userprimid"));
			shareLike.shareprimid = cursor.getInt(cursor.getColumnIndex("shareprimid"));
			shareLike.createtime = cursor.getString(cursor.getColumnIndex("createtime"));
			shareLike.locationid = cursor.getInt(cursor.getColumnIndex("locationid"));
			shareLike.provincename = cursor.getString(cursor.getColumnIndex("provincename"));
			shareLike.cityname = cursor.getString(cursor.getColumnIndex("cityname"));
			shareLike.districtname = cursor.getString(cursor.getColumnIndex("districtname"));
			shareLike.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
			shareLike.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
			shareLike.updatetime = cursor.getString(cursor.getColumnIndex("updatetime"));
			shareLike.poslatitude = cursor.getDouble(cursor.getColumnIndex("poslatitude"));
			shareLike.poslongitude = cursor.getDouble(cursor.getColumnIndex("poslongitude"));
			shareLike.status = cursor.getInt(cursor.getColumnIndex("status"));

			shareLikes.add(shareLike);
		}
		if(cursor!=null){
			cursor.close();
		}
		return shareLikes;
	}


	
	/**
	 * Returns an unfilled ShareLike rather than null when the id is not positive or no row
	 * matches, so callers must inspect its fields to tell a miss from a hit.
	 */
	public ShareLike getInfoArrByPrimid(int primid){
		ShareLike shareLike = new ShareLike();
		if(this.db == null || primid<=0 )return shareLike;
		Cursor cursor = this.db.rawQuery("SELECT * FROM bx_share_like WHERE primid="+primid,null);
		if( cursor!=null && cursor.getCount()>0 ){
			cursor.moveToFirst();
			shareLike.primid = cursor.getInt(cursor.getColumnIndex("primid"));
			shareLike.userprimid = cursor.getInt(cursor.getColumnIndex("userprimid"));
			shareLike.shareprimid = cursor.getInt(cursor.getColumnIndex("shareprimid"));
			shareLike.createtime = cursor.getString(cursor.getColumnIndex("createtime"));
			shareLike.locationid = cursor.getInt(cursor.getColumnIndex("locationid"));
			shareLike.provincename = cursor.getString(cursor.getColumnIndex("provincename"));
			shareLike.cityname = cursor.getString(cursor.getColumnIndex("cityname"));
			shareLike.districtname = cursor.getString(cursor.getColumnIndex("districtname"));
			shareLike.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
			shareLike.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
			shareLike.updatetime = cursor.getString(cursor.getColumnIndex("updatetime"));
			shareLike.poslatitude = cursor.getDouble(cursor.getColumnIndex("poslatitude"));
			shareLike.poslongitude = cursor.getDouble(cursor.getColumnIndex("poslongitude"));
			shareLike.status = cursor.getInt(cursor.getColumnIndex("status"));
		}
		if(cursor!=null){
			cursor.close();
		}
		return shareLike;
	}
	
	/********   judgement  **********/
	public boolean isLike(int userprimid,int shareprimid){
		Cursor cursor;
		boolean isExist = false;
		if(this.db==null || userprimid<=0 || shareprimid <= 0)return isExist;
		cursor = this.db.rawQuery("SELECT primid FROM bx_share_like WHERE status=1 AND shareprimid="+shareprimid+" AND userprimid="+userprimid,null);
		if(cursor!=null && cursor.getCount()>0){
			cursor.moveToFirst();
			// Only the first matching row is read, so several rows for the same pair give the same
			// answer as one.
			if(cursor.getInt(cursor.getColumnIndex("primid"))>0){
				isExist = true;
			}
		}
		if(cursor!=null){
			cursor.close();
		}
		return isExist;
	}
	
	/********   functional **********/
	/**
	 * delete the data of share according to the specified userprimid , shareprimid
	 * @param userprimid
	 * @param shareprimid
	 */
	public void deleteShareLike(int userprimid,int shareprimid){
		// Removes the pair's likes whatever their status, while isLike counts only status 1.
		// Non-positive ids leave the table untouched.
		if(this.db == null || userprimid<=0 || shareprimid<=0 )return ;
		this.db.execSQL("DELETE FROM bx_share_like WHERE shareprimid="+shareprimid+" AND userprimid="+userprimid);
	}
	
	/**
	 * delete the data of share according to the specified primid
	 * @param primid
	 */
	public void deleteByPrimid(int primid){
		// A non-positive primid returns without running any statement.
		if(this.db == null || primid<=0 )return ;
		this.db.execSQL("DELETE FROM bx_share_like WHERE primid="+primid);
	}

	/**
	 * delete the data of share according to the specified shareprimid
	 * @param shareprimid
	 */
	public void deleteBySharePrimid(int shareprimid){
		// Clears every like of one share regardless of user or status.
		if(this.db == null || shareprimid<=0 )return ;
		this.db.execSQL("DELETE FROM bx_share_like WHERE shareprimid="+shareprimid);
	}

	/**
	 * Rejects a negative begin or a non-positive offset before building the statement. The
	 * subquery has no ORDER BY, so which rows fall in the page is left to SQLite; begin 0 and
	 * offset 3 delete three of the share's likes.
	 */
	public void deleteBySharePrimidWithLimit(int shareprimid, int begin, int offset){
		if(this.db == null || shareprimid<=0 || begin < 0 || offset <=0)return ;
		this.db.execSQL("DELETE FROM bx_share_like WHERE primid IN (SELECT primid FROM bx_share_like WHERE shareprimid="+shareprimid+" LIMIT " + begin + "," + offset + ")");
	}

	/**
	 * delete the data of shares according to the specified status
	 * @param status
	 */
	public void deleteByStatus(int status){
		// Any status value, zero included, is accepted, and only a null handle stops the delete.
		if(this.db == null )return ;
		this.db.execSQL("DELETE FROM bx_share_like WHERE status="+status);
	}
}
