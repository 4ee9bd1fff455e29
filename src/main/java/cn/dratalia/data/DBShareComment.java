/*
 * Stores and reads comment rows of the bx_share_comment table through an SQLiteDatabase supplied
 * by the caller, mapping each row to a ShareComment field by field. Inserts bind sixteen values by
 * position and run inside a transaction, and they are skipped when the database is missing, closed
 * or read-only. Reads and deletes check only for a missing database and non-positive ids. They
 * build their WHERE and LIMIT clauses from int arguments and return an empty list, an unfilled
 * object or nothing when those checks fail.
 */
package cn.dratalia.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DBShareComment {
	/**
	 * The caller opens and closes this handle. It may be null, in which case every method returns
	 * early without touching any table.
	 */
	private SQLiteDatabase db = null;

	public DBShareComment (SQLiteDatabase theSQLLiteDatabase){
		this.db = theSQLLiteDatabase;
	}

	/**
	 * Does nothing when the database is missing, closed or read-only, and gives the caller no sign
	 * that the row was not written. If execSQL throws, the finally block ends the transaction
	 * without marking it successful, so the insert is rolled back and the exception reaches the
	 * caller.
	 */
	public void newShareComment(ShareComment shareComment) {
		if(this.db == null || !this.db.isOpen() || this.db.isReadOnly()) return ;

		try{
			this.db.beginTransaction();

			// Placeholders are filled by position, not by name, so this array must follow the
			// column order of bx_share_comment exactly. The column reads below are matched by
			// name.
			db.execSQL("INSERT INTO bx_share_comment VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] {shareComment.primid,shareComment.userprimid,shareComment.createtime,shareComment.shareprimid,shareComment.content,shareComment.atuserprimid,shareComment.locationid,shareComment.provincename,shareComment.cityname,shareComment.districtname,shareComment.latitude,shareComment.longitude,shareComment.updatetime,shareComment.poslatitude,shareComment.poslongitude,shareComment.status});

			// Without this call, endTransaction in the finally block would roll the insert back.
			this.db.setTransactionSuccessful();
		}finally{
			this.db.endTransaction();
		}
	}

	/**
	 * Inserts the whole list in one transaction, so if any row throws, the rows already inserted
	 * are rolled back too. An empty list commits an empty transaction, and a null list throws at
	 * the loop and is rolled back.
	 */
	public void newShareComments(List<ShareComment> shareComments) {
		if(this.db == null || !this.db.isOpen() || this.db.isReadOnly()) return ;

		try{
			this.db.beginTransaction();
			for(ShareComment shareComment:shareComments){
				db.execSQL("INSERT INTO bx_share_comment VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] {shareComment.primid,shareComment.userprimid,shareComment.createtime,shareComment.shareprimid,shareComment.content,shareComment.atuserprimid,shareComment.locationid,shareComment.provincename,shareComment.cityname,shareComment.districtname,shareComment.latitude,shareComment.longitude,shareComment.updatetime,shareComment.poslatitude,shareComment.poslongitude,shareComment.status});
			}
			this.db.setTransactionSuccessful();
		}finally{
			this.db.endTransaction();
		}
	}

	/**
	 * Pages through one share's comments in the SQLite LIMIT skip,count form: begin is the number
	 * of rows skipped and offset is the page size. For example, begin 20 and offset 10 return the
	 * 21st to 30th rows. Only iflast 1 orders them newest primid first; any other value adds no
	 * ORDER BY and leaves the order to SQLite.
	 */
	public List<ShareComment> getListBySharePrmid(int shareprimid,int begin,int offset,int iflast){
		List<ShareComment> shareComments = new ArrayList<ShareComment>();
		// An empty list, never null, is returned for a missing database or a non-positive share
		// id.
		if(this.db == null || shareprimid<=0 )return shareComments;
		String limit = " LIMIT "+begin+","+offset;
		String strIflast = "";
		if(iflast == 1){
			strIflast = " ORDER BY primid DESC";
		}
		Cursor cursor = this.db.rawQuery("SELECT * FROM bx_share_comment WHERE shareprimid="+shareprimid+strIflast+limit,null);
		if(cursor == null){
			return shareComments;
		}
		// Each column is looked up by name on every row, so the mapping does not depend on the
		// column order of SELECT *. The same block appears in the other two readers and has to
		// change with them.
		while(cursor.moveToNext()){
			ShareComment shareComment = new ShareComment();
			shareComment.primid = cursor.getInt(cursor.getColumnIndex("primid"));
			shareComment.userprimid = cursor.getInt(cursor.getColumnIndex("userprimid"));
			shareComment.createtime = cursor.getString(cursor.getColumnIndex("createtime"));
			shareComment.shareprimid = cursor.getInt(cursor.getColumnIndex("shareprimid"));
			shareComment.content = cursor.getString(cursor.getColumnIndex("content"));
			shareComment.atuserprimid = cursor.getInt(cursor.getColumnIndex("atuserprimid"));
			shareComment.locationid = cursor.getInt(cursor.getColumnIndex("locationid"));
			shareComment.provincename = cursor.getString(cursor.getColumnIndex("provincename"));
			shareComment.cityname = cursor.getString(cursor.getColumnIndex("cityname"));
			shareComment.districtname = cursor.getString(cursor.getColumnIndex("districtname"));
			shareComment.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
			shareComment.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
			shareComment.updatetime = cursor.getString(cursor.getColumnIndex("updatetime"));
			shareComment.poslatitude = cursor.getDouble(cursor.getColumnIndex("poslatitude"));
			shareComment.poslongitude = cursor.getDouble(cursor.getColumnIndex("poslongitude"));
			shareComment.status = cursor.getInt(cursor.getColumnIndex("status"));

			shareComments.add(shareComment);
		}
		cursor.close();
		return shareComments;
	}

	/**
	 * Fetches one comment by primid. When the id is not positive or no row matches, the caller
	 * gets an unfilled ShareComment rather than null, so a miss can only be told apart from a hit
	 * by checking its fields.
	 */
	public ShareComment getInfoArrByPrimid(int primid){
		ShareComment shareComment = new ShareComment();
		if(this.db == null || primid<=0 )return shareComment;

		Cursor cursor = this.db.rawQuery("SELECT * FROM bx_share_comment WHERE primid="+primid,null);
		// moveToFirst returns false on an empty result, so the fields are filled only when a row
		// exists, and only from the first one.
		if( cursor!=null && cursor.moveToFirst()  ){
			shareComment.primid = cursor.getInt(cursor.getColumnIndex("primid"));
			shareComment.userprimid = cursor.getInt(cursor.getColumnIndex("userprimid"));
			shareComment.createtime= cursor.getString(cursor.getColumnIndex("createtime"));
			shareComment.shareprimid = cursor.getInt(cursor.getColumnIndex("shareprimid"));
			shareComment.content = cursor.getString(cursor.getColumnIndex("content"));
			shareComment.atuserprimid = cursor.getInt(cursor.getColumnIndex("atuserprimid"));
			shareComment.locationid = cursor.getInt(cursor.getColumnIndex("locationid"));
			shareComment.provincename = cursor.getString(cursor.getColumnIndex("provincename"));
			shareComment.cityname = cursor.getString(cursor.getColumnIndex("cityname"));
			shareComment.districtname= cursor.getString(cursor.getColumnIndex("districtname"));
			shareComment.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
			shareComment.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
			shareComment.updatetime = cursor.getString(cursor.getColumnIndex("updatetime"));
			shareComment.poslatitude = cursor.getDouble(cursor.getColumnIndex("poslatitude"));
			shareComment.poslongitude = cursor.getDouble(cursor.getColumnIndex("poslongitude"));
			shareComment.status = cursor.getInt(cursor.getColumnIndex("status"));
		}
		if(cursor!=null){
			cursor.close();
		}
		return shareComment;
	}

	/**
	 * 获取我可见的
	 * @param shareprimid
	 * @param userprimid
	 * @param begin
	 * @param offset
	 * @param iflast
	 * @return
	 */
	public List<ShareComment> getVisibleListBySharePrmid(int shareprimid,int userprimid,int begin,int offset,int iflast){
		// Limits the page to comments written by userprimid itself or by users whose bx_friend row
		// has fans equal to userprimid. Unlike getListBySharePrmid, iflast 1 sorts by createtime
		// here, which is read as a string, rather than by primid.
		List<ShareComment> shareComments = new ArrayList<ShareComment>();
		if(this.db == null || shareprimid<=0 )return shareComments;
		String strIflast = "";
		if(iflast == 1){
			strIflast = " ORDER BY createtime DESC";
		}
		Cursor cursor = this.db.rawQuery("SELECT * FROM bx_share_comment WHERE (userprimid IN (SELECT userprimid FROM bx_friend WHERE bx_friend.fans="+userprimid+") OR userprimid="+userprimid+") AND shareprimid="+shareprimid+strIflast+" LIMIT "+begin+","+offset,null);
		if(cursor == null){
			return shareComments;
		}
		while(cursor.moveToNext()){
			ShareComment shareComment = new ShareComment();
			shareComment.primid = cursor.getInt(cursor.getColumnIndex("primid"));
			shareComment.userprimid = cursor.getInt(cursor.getColumnIndex("userprimid"));
			shareComment.createtime = cursor.getString(cursor.getColumnIndex("createtime"));
			shareComment.shareprimid = cursor.getInt(cursor.getColumnIndex("shareprimid"));
			shareComment.content = cursor.getString(cursor.getColumnIndex("content"));
			shareComment.atuserprimid = cursor.getInt(cursor.getColumnIndex("atuserprimid"));
			shareComment.locationid = cursor.getInt(cursor.getColumnIndex("locationid"));
			shareComment.provincename = cursor.getString(cursor.getColumnIndex("provincename"));
			shareComment.cityname = cursor.getString(cursor.getColumnIndex("cityname"));
			shareComment.districtname = cursor.getString(cursor.getColumnIndex("districtname"));
			shareComment.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
			shareComment.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
			shareComment.updatetime = cursor.getString(cursor.getColumnIndex("updatetime"));
			shareComment.poslatitude = cursor.getDouble(cursor.getColumnIndex("poslatitude"));
			shareComment.poslongitude = cursor.getDouble(cursor.getColumnIndex("poslongitude"));
			shareComment.status = cursor.getInt(cursor.getColumnIndex("status"));

			shareComments.add(shareComment);
		}
		cursor.close();
		return shareComments;
	}

	/**
	 * Removes every comment of one share, whatever its status, and prints the statement to
	 * standard output before running it.
	 */
	public void deleteSharePrimd(int shareprimid){
		if(this.db == null || shareprimid<=0 )return ;
		System.out.println("DELETE FROM bx_share_comment WHERE shareprimid="+shareprimid);
		this.db.execSQL("DELETE FROM bx_share_comment WHERE shareprimid="+shareprimid);
	}


    /**
     * Deletes one page of a share's comments counted from the highest primid down. With begin 0
     * and offset 5, the five newest primids go. The subquery picks the primids so that ORDER BY
     * and LIMIT decide which rows are deleted. begin and offset are not checked, and in SQLite a
     * negative LIMIT count means no upper bound.
     */
    public void deleteSharePrimdWithLimit(int shareprimid, int begin, int offset){
        if(this.db == null || shareprimid<=0 )return ;
        this.db.execSQL("DELETE FROM bx_share_comment WHERE primid IN(SELECT primid FROM bx_share_comment WHERE shareprimid=" + shareprimid + " ORDER BY primid DESC LIMIT " + begin + "," + offset+")");
    }

	/**
	 * A non-positive primid returns without running any statement.
	 */
	public void deleteByPrimid(int primid){
		if(this.db == null || primid<=0 )return ;
		this.db.execSQL("DELETE FROM bx_share_comment WHERE primid="+primid);
	}

	/**
	 * status is not range-checked, so any int, zero included, is used as the filter, and only a
	 * null handle stops the delete.
	 */
	public void deleteByStatus(int status){
		if(this.db == null )return ;
		this.db.execSQL("DELETE FROM bx_share_comment WHERE status="+status);
	}
}
