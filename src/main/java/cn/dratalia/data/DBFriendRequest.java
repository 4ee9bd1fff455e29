/*
 * Stores and reads friend-request rows in the SQLite table bx_friend_request, using a database
 * handle supplied by the caller. Inserts pass bound arguments to execSQL, while deletes and the
 * update build their values into the statement text. Reads use rawQuery and copy each column into
 * FriendRequest fields by column name. Each method skips its work when the handle is null, and
 * most also skip it when an id argument is not positive, giving an empty result instead of an
 * error.
 */
package cn.dratalia.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DBFriendRequest  
{
	/**
	 * Owned by the caller; this class never opens or closes it.
	 */
	private SQLiteDatabase db 	= null;
	
	public DBFriendRequest(SQLiteDatabase theSQLLiteDatabase)
	{
		this.db	= theSQLLiteDatabase;
	}
	
	public void newFriendRequest(FriendRequest friendRequest)
	{
		// Nothing is inserted, and no error is raised, when the database is closed or opened
		// read-only.
		if (this.db!=null&&db.isOpen()&&!db.isReadOnly())
		{
			try 
			{
				db.beginTransaction();
				
				// Values bind by position, so their order must match the table's column order.
				db.execSQL("INSERT INTO bx_friend_request VALUES(" + "?,?,?,?,?,?,?,?,?)", 
						new Object[]{friendRequest.primid,friendRequest.userprimid,friendRequest.requested,friendRequest.createtime,friendRequest.content,
						friendRequest.status,friendRequest.permit,friendRequest.type,friendRequest.updatetime});
				
				db.setTransactionSuccessful();
			} 
			finally 
			{
				// If execSQL throws, setTransactionSuccessful is never reached, so endTransaction
				// rolls the insert back before the exception propagates.
				db.endTransaction();
			}
		}
	}
	
	public void newFriendRequests(List<FriendRequest> friendRequests)
	{
		if (this.db!=null&&db.isOpen()&&!db.isReadOnly())
		{
			try 
			{
				// One transaction wraps the whole list, so a failure on any row undoes every row
				// inserted before it. An empty list commits nothing.
				db.beginTransaction();
				
				for(FriendRequest friendRequest:friendRequests)
				{
					db.execSQL("INSERT INTO bx_friend_request VALUES(" + "?,?,?,?,?,?,?,?,?)", 
							new Object[]{friendRequest.primid,friendRequest.userprimid,friendRequest.requested,friendRequest.createtime,friendRequest.content,
							friendRequest.status,friendRequest.permit,friendRequest.type,friendRequest.updatetime});
				}
				
				db.setTransactionSuccessful();
			} 
			finally 
			{
				db.endTransaction();
			}
		}
	}
	
	public FriendRequest getInfoArrByPrimid(int primid)
	{
		// When no row matches, or primid is not positive, this object is returned as it was
		// constructed, so callers get an object rather than null.
		FriendRequest friendRequest	= new FriendRequest();
		if (db!=null&&primid>0)
		{
			Cursor c = this.db.rawQuery("SELECT * FROM bx_friend_request WHERE primid="+primid,null);
			
			if(c!=null&&c.getCount()>0)
			{
				// Only the first matching row is read.
				c.moveToFirst();
				
				friendRequest.primid	= c.getInt(c.getColumnIndex("primid"));
				friendRequest.userprimid= c.getInt(c.getColumnIndex("userprimid"));
				friendRequest.requested	= c.getInt(c.getColumnIndex("requested"));
				friendRequest.createtime	= c.getString(c.getColumnIndex("createtime"));
				friendRequest.content	= c.getString(c.getColumnIndex("content"));
				friendRequest.status	= c.getInt(c.getColumnIndex("status"));
				friendRequest.permit	= c.getInt(c.getColumnIndex("permit"));
				friendRequest.type	= c.getInt(c.getColumnIndex("type"));
				friendRequest.updatetime	= c.getString(c.getColumnIndex("updatetime"));
			}
			if (c!=null)
			{
				c.close();
			}
		}
		
		return friendRequest;
	}
	
	public void deleteByRequested(int userPrimid,int requested)
	{
		// Removes every row for this pair, not only the newest.
		if (db!=null&&userPrimid>0&&requested>0)
		{
			db.execSQL("DELETE FROM bx_friend_request WHERE userprimid="+userPrimid+" AND requested="+requested);
		}
	}
	
	public void deleteByPrimid(int primid)
	{
		if (db!=null&&primid>0)
		{
			db.execSQL("DELETE FROM bx_friend_request WHERE primid="+primid);
		}		
	}
	
	public int getNumsByRequest(int requested,int type,int status)
	{
		int returnValue = 0;
		
		if (db!=null&&requested>0)
		{
			String statusString	= "";
			// A status of -11 means no status filter.
			if(status!=-11)
			{
				statusString = " AND status="+status;
			}
			
			String typeString	= "";
			if(type!=12)
			{
				typeString = " AND type="+type;
			}
			// GROUP BY collapses the rows to one per userprimid, so the count is of distinct
			// requesting users, not of requests. For example, three rows from user 5 and one from
			// user 8 count as 2.
			Cursor c = this.db.rawQuery("SELECT primid FROM bx_friend_request WHERE requested="+requested+typeString+statusString+" GROUP BY userprimid",null);
			
			if(c!=null&&c.getCount()>0)
			{
				returnValue	= c.getCount();
			}
			if (c!=null)
			{
				c.close();
			}
		}
		
		return returnValue;
	}
	
	public List<FriendRequest> getListByRequested(int requested,int status,int type,int begin,int offset,int orderBy)
	{
		List<FriendRequest> returnValue = new ArrayList<FriendRequest>();
		
		// A negative begin or a zero offset returns an empty list.
		if (db!=null&&requested>0&&begin>=0&&offset>0)
		{
			String statusString	= "";
			if(status!=-11)
			{
				statusString = " AND status="+status;
			}
			
			// SQLite reads LIMIT a,b as "skip a rows, then take b". So begin=20 and offset=10
			// returns rows 21 to 30 of the grouped result.
			String limitString	= " LIMIT "+begin+","+offset;
			
			String orderByString = "";
			// Any orderBy other than 1 or 2 adds no ORDER BY clause, so SQLite decides the order.
			if(orderBy==1)
			{
				orderByString = " ORDER BY primid DESC";
			}
			else if(orderBy==2)
			{
				orderByString = " ORDER BY updatetime DESC";
			}
			
			String typeString	= "";
			if(type!=-11)
			{
				typeString = " AND type="+type;
			}
			
			// There is one row per requesting user. When a user has several rows, SQLite picks
			// which row supplies the other selected columns.
			Cursor c = this.db.rawQuery("SELECT * FROM bx_friend_request WHERE requested="+requested+statusString+typeString+" GROUP BY userprimid"+orderByString+limitString,null);
			
			if(c!=null&&c.getCount()>0)
			{
				int nums	= c.getCount();
				for(int i=0;i<nums;i++)
				{
					// The cursor starts before the first row, so the first moveToNext lands on row
					// 0.
					c.moveToNext();
					
					FriendRequest friendRequest	= new FriendRequest();
					
					friendRequest.primid	= c.getInt(c.getColumnIndex("primid"));
					friendRequest.userprimid= c.getInt(c.getColumnIndex("userprimid"));
					friendRequest.requested	= c.getInt(c.getColumnIndex("requested"));
					friendRequest.createtime	= c.getString(c.getColumnIndex("createtime"));
					friendRequest.content	= c.getString(c.getColumnIndex("content"));
					friendRequest.status	= c.getInt(c.getColumnIndex("status"));
					friendRequest.permit	= c.getInt(c.getColumnIndex("permit"));
					friendRequest.type	= c.getInt(c.getColumnIndex("type"));
					friendRequest.updatetime	= c.getString(c.getColumnIndex("updatetime"));
					
					returnValue.add(friendRequest);
				}
			}
			if (c!=null)
			{
				c.close();
			}
		}
		
		return returnValue;
	}

	public boolean isFriendRequestExist(int userprimid,int requested)	{
		boolean returnValue = false;
		if (db!=null&&userprimid>0&&requested>0){
			// Only rows with status 1 and type 1 count as an existing request.
			Cursor c = this.db.rawQuery("SELECT primid FROM bx_friend_request WHERE requested="+requested+" AND userprimid="+userprimid+" AND status=1 AND type=1",null);
			if(c!=null&&c.getCount()>0){
				returnValue	= true;
			}
			if (c!=null)
			{
				c.close();
			}
		}
		return returnValue;
	}
	
	public FriendRequest getFriendRequestInfoByRequest(int userprimid,int requested,int type)	{
		FriendRequest returnValue = new FriendRequest();
		if (db!=null&&userprimid>0&&requested>0){
			
			String typeString	= "";
			if(type!=-11)
			{
				typeString = " AND type="+type;
			}
			
			// Only rows with permit 0 are considered, and of those the single row with the
			// greatest createtime is taken.
			Cursor c = this.db.rawQuery("SELECT * FROM bx_friend_request WHERE requested="+requested+typeString+" AND userprimid="+userprimid+" AND permit=0 ORDER BY createtime DESC LIMIT 0,1",null);
			if(c!=null&&c.getCount()>0){
				c.moveToFirst();
				
				returnValue.primid	= c.getInt(c.getColumnIndex("primid"));
				returnValue.userprimid= c.getInt(c.getColumnIndex("userprimid"));
				returnValue.requested	= c.getInt(c.getColumnIndex("requested"));
				returnValue.createtime	= c.getString(c.getColumnIndex("createtime"));
				returnValue.content	= c.getString(c.getColumnIndex("content"));
				returnValue.status	= c.getInt(c.getColumnIndex("status"));
				returnValue.permit	= c.getInt(c.getColumnIndex("permit"));
				returnValue.type	= c.getInt(c.getColumnIndex("type"));
				returnValue.updatetime	= c.getString(c.getColumnIndex("updatetime"));
				
			}
			if (c!=null)
			{
				c.close();
			}
		}
		return returnValue;
	}
	
	public void updateStatusByRequest(int requested,int status)
	{
		if (db!=null&&requested>0)
		{
			// Applies to every request to this user, whichever userprimid sent it.
			db.execSQL("UPDATE bx_friend_request SET status="+status+" WHERE requested="+requested);
		}
	}
}
