/*
 * Reads and writes the bx_friend table through a caller-owned SQLiteDatabase. Each row links a
 * userprimid to a fans id and carries flags such as isfriend, status and isopen. Inserts use bound
 * arguments inside transactions. Lookups, updates and deletes build SQL from int ids, guard
 * against a null handle and non-positive ids, and fall back to an empty Friend, -1, 0, an empty
 * list or no change. The two paged list methods join bx_user_account from opposite ends of the
 * link so they can filter and sort by account rows.
 */
package cn.dratalia.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 朋友相关数据库操作类
 */

public class DBFriend {
	/**
	 * Caller-owned handle; when it is null, every method skips its SQL.
	 */
	private SQLiteDatabase db = null;
	
	public DBFriend(SQLiteDatabase theSQLLiteDatabase){
		db = theSQLLiteDatabase;
	}
	
	/**
	 * 创建新朋友
	 * @param friend
	 */
	public void newFriend(Friend friend){
		// Writes nothing and reports nothing when the database is closed or read-only.
		if( ( null != db ) && ( db.isOpen() ) && ( ! db.isReadOnly() ) ){
			try{
				// If execSQL throws, setTransactionSuccessful is skipped, so endTransaction rolls
				// the insert back and the exception still reaches the caller.
				db.beginTransaction();
				// The eleven bind values are positional, so their order must match the table's
				// column order.
				db.execSQL("INSERT INTO bx_friend VALUES(" +
						"?,?,?,?,?,?,?,?,?,?,?" +
						")",
					new Object[]{
						friend.primid,
						friend.userprimid,
						friend.fans,
						friend.createtime,
						friend.friendtype,
						friend.toptime,
						friend.description,
						friend.isfriend,
						friend.status,
						friend.updatetime,
						friend.isopen
					}
				);
				
				db.setTransactionSuccessful();
			}
			finally{
				db.endTransaction();
			}
		}
	}
	
	/**
	 * 创建新朋友
	 * @param friends
	 */
	public void newFriends(List<Friend> friends){
		if( ( null != db ) && ( db.isOpen() ) && ( ! db.isReadOnly() ) ){
			try{
				// All friends commit together or none do. An exception on any row skips
				// setTransactionSuccessful, so endTransaction discards the whole batch.
				db.beginTransaction();
				for (Friend friend : friends) {
					db.execSQL("INSERT INTO bx_friend VALUES(" +
							"?,?,?,?,?,?,?,?,?,?,?" +
						")",
						new Object[]{
							friend.primid,
							friend.userprimid,
							friend.fans,
							friend.createtime,
							friend.friendtype,
							friend.toptime,
							friend.description,
							friend.isfriend,
							friend.status,
							friend.updatetime,
							friend.isopen
						}
					);
				}
				db.setTransactionSuccessful();
			}
			finally{
				db.endTransaction();
			}
		}
	}
	
	/**
	 * 根据UserID与fans获取朋友信息
	 * @param userprimid
	 * @param fans
	 */
	public Friend getInfoArr(int userprimid, int fans){
		// Returned as constructed when either id is not positive or no row matches. If several
		// rows match, only the first is read.
		Friend friend = new Friend();
		if( ( null != db ) && ( userprimid > 0 ) && ( fans > 0 ) ){
			Cursor friendCursor = db.rawQuery("SELECT * FROM bx_friend WHERE userprimid=" + userprimid + " AND fans=" + fans, null);
			if( ( friendCursor != null ) && ( friendCursor.getCount() > 0 ) ){
				friendCursor.moveToFirst();
				friend.primid = friendCursor.getInt(friendCursor.getColumnIndex("primid"));
				friend.userprimid = friendCursor.getInt(friendCursor.getColumnIndex("userprimid"));
				friend.fans = friendCursor.getInt(friendCursor.getColumnIndex("fans"));
				friend.createtime = friendCursor.getString(friendCursor.getColumnIndex("createtime"));
				friend.friendtype = friendCursor.getInt(friendCursor.getColumnIndex("friendtype"));
				friend.toptime = friendCursor.getString(friendCursor.getColumnIndex("toptime"));
				friend.description = friendCursor.getString(friendCursor.getColumnIndex("description"));
				friend.isfriend = friendCursor.getInt(friendCursor.getColumnIndex("isfriend"));
				friend.status = friendCursor.getInt(friendCursor.getColumnIndex("status"));
				friend.updatetime = friendCursor.getString(friendCursor.getColumnIndex("updatetime"));
				friend.isopen = friendCursor.getInt(friendCursor.getColumnIndex("isopen"));
			}
			
			if(friendCursor != null){
				friendCursor.close();
			}
		}
		
		return friend;
	}
	
	/**
	 * 根据UserID与fans删除朋友信息
	 * @param userprimid
	 * @param fans
	 */
	public void deleteByUserPrimidAndFans(int userprimid, int fans){
		if( ( null != db ) && ( userprimid > 0 ) && ( fans > 0 ) ){
			db.execSQL("DELETE FROM bx_friend WHERE userprimid=" + userprimid + " AND fans=" + fans);
		}
	}
	
	/**
	 * 根据fans删除朋友信息
	 * @param fans
	 */
	public void deleteByFans(int fans){
		// Removes every row for this fans id, whatever its userprimid, status or isopen.
		if( ( null != db ) && ( fans > 0 ) ){
			db.execSQL("DELETE FROM bx_friend WHERE fans=" + fans);
		}
	}
	
	/**
	 * 根据fans以及更新日期删除朋友信息
	 * @param fans
	 * @param beginUpdateTime
	 * @param endUpdateTime
	 */
	public void deleteByFansWithUpdateTime(int fans, String beginUpdateTime, String endUpdateTime){
		if( ( null != db ) && ( fans > 0 ) ){
			// Each non-empty bound adds an exclusive comparison and appends its value in the same
			// order, so placeholders and bindArgs stay aligned. With both bounds empty, every row
			// for fans is deleted. Example: begin "a" and end "" give " AND updatetime>?" with one
			// arg. A null bound throws NullPointerException at equals.
			String subWhereString = "";
			List<Object> bindArgs = new ArrayList<Object>();
			if( ! beginUpdateTime.equals("") ){
				subWhereString += " AND updatetime>?";
				bindArgs.add(beginUpdateTime);
			}
			
			if( ! endUpdateTime.equals("") ){
				subWhereString += " AND updatetime<?";
				bindArgs.add(endUpdateTime);
			}
			
			db.execSQL("DELETE FROM bx_friend WHERE fans=" + fans + subWhereString, bindArgs.toArray());
		}
	}
	
	/**
	 * 根据PriID删除朋友信息
	 * @param primid
	 */
	public void deleteByPrimid(int primid){
		if( ( null != db ) && ( primid > 0 ) ){
			db.execSQL("DELETE FROM bx_friend WHERE primid=" + primid);
		}
	}
	
	/**
	 * 同步我的朋友
	 * @param userPrimID
	 * @param fans
	 * @param isfriend
	 * @param isOpen
	 */
	public void updateIsFriend(int userPrimID, int fans, int isfriend, int isOpen){
		if( ( null != db ) && ( userPrimID > 0 ) && ( fans > 0 ) ){
			// Only rows for this exact userprimid and fans pair change. Both flag values are
			// written into the SQL without range checks.
			db.execSQL("UPDATE bx_friend SET isfriend=" + isfriend + ",isopen=" + isOpen + " WHERE fans=" + fans + " AND userprimid=" + userPrimID);
		}
	}
	
	/**
	 * Uses the same pair filter as updateIsFriend but changes only isopen.
	 */
	public void updateIsOpen(int userPrimID, int fans, int isOpen){
		if( ( null != db ) && ( userPrimID > 0 ) && ( fans > 0 ) ){
			db.execSQL("UPDATE bx_friend SET isopen=" + isOpen + " WHERE fans=" + fans + " AND userprimid=" + userPrimID);
		}
	}
	
	/**
	 * Returns -1 when either id is not positive or no status-1 row exists for the pair. It returns
	 * 2 when that row has isfriend 1, and otherwise 1. Example: a row with isfriend 0 and status 1
	 * yields 1.
	 */
	public int relationShip(int userPrimID, int fans){
		int result = -1;
		
		if( ( null != db ) && ( userPrimID > 0 ) && ( fans > 0 ) ){	
			Cursor friendCursor = db.rawQuery("SELECT * FROM bx_friend WHERE status=1 AND userprimid=" + userPrimID + " AND fans=" + fans, null);
			if( ( friendCursor != null ) && ( friendCursor.getCount() > 0 ) ){	
				friendCursor.moveToFirst();
				
				if(friendCursor.getInt(friendCursor.getColumnIndex("isfriend")) == 1){
					result = 2;  //互为好友
				}
				else{
					if(friendCursor.getInt(friendCursor.getColumnIndex("status")) == 0){
						result = 0;  //陌生人
					}
					else{
						result = 1;  //关注(√)
					}
				}
			}
				
			if(friendCursor != null){
				friendCursor.close();
			}
		}
		
		return result;
	}
	
	/**
	 * Counts only rows with status 1 for this fans id, and returns 0 when fans is not positive.
	 */
	public int getNumsByFans(int fans){
		int nums = 0;
		if( ( null != db ) && ( fans > 0 ) ){
			Cursor numsCursor = db.rawQuery("SELECT count(1) AS nums FROM bx_friend WHERE status=1 AND fans=" + fans, null);
			if( ( numsCursor != null ) && ( numsCursor.getCount() > 0 ) ){
				numsCursor.moveToFirst();
				nums = numsCursor.getInt( numsCursor.getColumnIndex("nums") );
			}
			
			if(numsCursor != null){
				numsCursor.close();
			}
		}
		
		return nums;
	}

	/**
	 * 根据fans获取朋友列表
	 * @param fans
	 * @param start
	 * @param offset
	 * @param isOpen
	 * @param orderField
	 * @return
	 */
	public List<Friend> getListByFans(int fans, int start, int offset, int isOpen, int orderField){
		List<Friend> friends = new ArrayList<Friend>();
		// start is the row offset and offset is the page size, rendered as SQLite's "LIMIT
		// start,count". Example: start 20 and offset 10 return the 21st to 30th matching rows.
		if( ( null != db ) && ( fans > 0 ) && ( start >= 0 ) && ( offset > 0 ) ){
			String limitString = " LIMIT " + start + "," + offset;
			String subOrderField = "";
			// Codes other than 1 and 2 add no ORDER BY, so SQLite decides the row order.
			switch(orderField){
				case 1:
					subOrderField = " ORDER BY bx_user_account.sortkey ASC";
					break;
				case 2:
					subOrderField = " ORDER BY updatetime DESC";
					break;
			}
			
			String subWhereIsOpen = "";
			// -11 means no isopen filter. Any other value, including 0 or -1, filters on that
			// exact value.
			if(isOpen != -11){
				subWhereIsOpen = " AND isopen=" + isOpen;
			}
			
			// Joins on userprimid, so only rows whose userprimid has an account row are returned.
			// With code 1 they are ordered by that account's sortkey.
			Cursor friendCursor = db.rawQuery("SELECT bx_friend.* FROM bx_friend,bx_user_account WHERE bx_friend.userprimid=bx_user_account.primid AND bx_friend.fans=" + fans + subWhereIsOpen + subOrderField + limitString, null);
			if( ( friendCursor != null ) && ( friendCursor.getCount() > 0 ) ){
				while( friendCursor.moveToNext() ){
					Friend friend = new Friend();
					friend.primid = friendCursor.getInt(friendCursor.getColumnIndex("primid"));
					friend.userprimid = friendCursor.getInt(friendCursor.getColumnIndex("userprimid"));
					friend.fans = friendCursor.getInt(friendCursor.getColumnIndex("fans"));
					friend.createtime = friendCursor.getString(friendCursor.getColumnIndex("createtime"));
					friend.friendtype = friendCursor.getInt(friendCursor.getColumnIndex("friendtype"));
					friend.toptime = friendCursor.getString(friendCursor.getColumnIndex("toptime"));
					friend.description = friendCursor.getString(friendCursor.getColumnIndex("description"));
					friend.isfriend = friendCursor.getInt(friendCursor.getColumnIndex("isfriend"));
					friend.status = friendCursor.getInt(friendCursor.getColumnIndex("status"));
					friend.updatetime = friendCursor.getString(friendCursor.getColumnIndex("updatetime"));
					friend.isopen = friendCursor.getInt(friendCursor.getColumnIndex("isopen"));
					friends.add(friend);
				}
			}
			
			if(friendCursor != null){
				friendCursor.close();
			}
		}
		
		return friends;
	}

	/**
	 * 根据UserID获取朋友列表
	 * @param userPrimid
	 * @param start
	 * @param offset
	 * @param isOpen
	 * @param orderField
	 * @return
	 */
	public List<Friend> getListByUserPrimid(int userPrimid, int start, int offset, int isOpen, int orderField){
		List<Friend> friends = new ArrayList<Friend>();
		if( ( null != db ) && ( userPrimid > 0 ) && ( start >= 0 ) && ( offset > 0 ) ){
			String limitString = " LIMIT " + start + "," + offset;
			String subOrderField = "";
			switch(orderField){
				case 1:
					// COLLATE LOCALIZED is Android's SQLite collation that compares text by the
					// device locale.
					subOrderField = " ORDER BY bx_user_account.username COLLATE LOCALIZED";
					break;
				case 2:
					subOrderField = " ORDER BY updatetime DESC";
					break;
			}
			
			String subWhereIsOpen = "";
			// Uses the same -11 sentinel as getListByFans to turn the isopen filter off.
			if(isOpen != -11){
				subWhereIsOpen = " AND isopen=" + isOpen;
			}
			
			// This joins the account of the other side (fans), so friends without an account row are left
			// out.
			Cursor friendCursor = db.rawQuery("SELECT bx_friend.* FROM bx_friend,bx_user_account WHERE bx_friend.fans=bx_user_account.primid AND bx_friend.userprimid=" + userPrimid + subWhereIsOpen + subOrderField + limitString, null);
			if( ( friendCursor != null ) && ( friendCursor.getCount() > 0 ) ){
				while( friendCursor.moveToNext() ){
					Friend friend = new Friend();
					friend.primid = friendCursor.getInt(friendCursor.getColumnIndex("primid"));
					friend.userprimid = friendCursor.getInt(friendCursor.getColumnIndex("userprimid"));
					friend.fans = friendCursor.getInt(friendCursor.getColumnIndex("fans"));
					friend.createtime = friendCursor.getString(friendCursor.getColumnIndex("createtime"));
					friend.friendtype = friendCursor.getInt(friendCursor.getColumnIndex("friendtype"));
					friend.toptime = friendCursor.getString(friendCursor.getColumnIndex("toptime"));
					friend.description = friendCursor.getString(friendCursor.getColumnIndex("description"));
					friend.isfriend = friendCursor.getInt(friendCursor.getColumnIndex("isfriend"));
					friend.status = friendCursor.getInt(friendCursor.getColumnIndex("status"));
					friend.updatetime = friendCursor.getString(friendCursor.getColumnIndex("updatetime"));
					friend.isopen = friendCursor.getInt(friendCursor.getColumnIndex("isopen"));
					friends.add(friend);
				}
			}
			
			if(friendCursor != null){
				friendCursor.close();
			}
		}
		
		return friends;
	}

}
