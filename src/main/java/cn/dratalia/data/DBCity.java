/*
 * Reads and writes the bx_city table through an SQLiteDatabase that the caller passes in and keeps
 * owning. Cities form a tree through parentid. Lookups by id or by parent fill City objects or
 * return counts, and the full location string is built by walking parent links upward. Every
 * method first checks that the handle is non-null, and otherwise does nothing or returns an empty
 * default.
 */
package cn.dratalia.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市相关数据库操作类
 */

public class DBCity {
	/**
	 * Set once by the constructor and may be null; in that case every method skips its SQL.
	 */
	private SQLiteDatabase db = null;
	
	public DBCity(SQLiteDatabase theSQLLiteDatabase){
		db = theSQLLiteDatabase;
	}
	
	/**
	 * 创建新城市
	 * @param citys
	 */
	public void newCity(List<City> citys){
		// Silently skips when the database is closed or read-only, so the caller cannot tell that
		// nothing was written.
		if( ( null != db ) && ( db.isOpen() ) && ( ! db.isReadOnly() ) ){
			try{
				// One transaction covers the whole list. If any INSERT throws,
				// setTransactionSuccessful is skipped and endTransaction rolls back the rows
				// already inserted.
				db.beginTransaction();
				for (City city : citys) {
					// The VALUES are positional, so the five bind values must follow the table's
					// column order exactly.
					db.execSQL("INSERT INTO bx_city VALUES(" +
							"?,?,?,?,?" +
						")",
						new Object[]{
							city.primid,
							city.name,
							city.parentid,
							city.longitude,
							city.latitude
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
	 * 根据ID获取城市详细信息
	 * @param primid
	 * @return
	 */
	public City getInfoArrByPrimid(int primid){
		// Returned as built when primid is not positive or no row matches, so a missing city comes
		// back with primid 0 and empty strings.
		City userAccount = new City();
		if( ( null != db ) && ( primid > 0 ) ){
			Cursor userAccountCursor = db.rawQuery("SELECT * FROM bx_city WHERE primid=" + primid, null);
			if( ( userAccountCursor != null ) && ( userAccountCursor.getCount() > 0 ) ){
				userAccountCursor.moveToFirst();
				userAccount.primid = userAccountCursor.getInt(userAccountCursor.getColumnIndex("primid"));
				userAccount.name = userAccountCursor.getString(userAccountCursor.getColumnIndex("name"));
				userAccount.parentid = userAccountCursor.getInt(userAccountCursor.getColumnIndex("parentid"));
				userAccount.longitude = userAccountCursor.getString(userAccountCursor.getColumnIndex("longitude"));
				userAccount.latitude = userAccountCursor.getString(userAccountCursor.getColumnIndex("latitude"));
			}
			
			if(userAccountCursor != null){
				userAccountCursor.close();
			}
		}
		
		return userAccount;
	}
	
	/**
	 * 根据父ID获取城市列表
	 * @param parentid
	 * @return
	 */
	public ArrayList<City> getInfoListByParentId(int parentid){
		ArrayList<City> citys = new ArrayList<City>();
		// A parentid of 0 is accepted here, while getNumsByParentId rejects it and returns 0.
		if( ( null != db ) && ( parentid >= 0 ) ){
			Cursor citysCursor = db.rawQuery("SELECT * FROM bx_city WHERE parentid=" + parentid, null);
			if( ( citysCursor != null ) && ( citysCursor.getCount() > 0 ) ){
				for(int i = 0,cityNums = citysCursor.getCount();i < cityNums;i++){
					citysCursor.moveToPosition(i);
					City city = new City();
					city.primid = citysCursor.getInt(citysCursor.getColumnIndex("primid"));
					city.name = citysCursor.getString(citysCursor.getColumnIndex("name"));
					city.parentid = citysCursor.getInt(citysCursor.getColumnIndex("parentid"));
					city.longitude = citysCursor.getString(citysCursor.getColumnIndex("longitude"));
					city.latitude = citysCursor.getString(citysCursor.getColumnIndex("latitude"));
					citys.add(city);
				}
			}
			
			if(citysCursor != null){
				citysCursor.close();
			}
		}
		
		return citys;
	}
	
	/**
	 * 获取Parentid下城市数量
	 * @param parentid
	 * @return
	 */
	public int getNumsByParentId(int parentid){
		int nums = 0;
		// Rejects parentid 0, so that count is reported as 0 even when getInfoListByParentId would
		// list rows for it.
		if( ( null != db ) && ( parentid > 0 ) ){
			Cursor numsCursor = db.rawQuery("SELECT count(1) AS nums FROM bx_city WHERE parentid=" + parentid, null);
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
	 * 获取城市完整位置串
	 * @param primid
	 * @return
	 */
	public String getFullLocationString(int primid){
		String fullLocationString = "";
		if( null != db ){
			// Walks up the parent chain and prepends each name, so the result reads from the
			// highest ancestor down. Example: city 30 has parent 5, and 5 has parent 1. The loop
			// reads 30, then 5, then stops because 1 is not greater than 1, giving name5 + name30.
			// Row 1 is never added. Parent links must not form a cycle, or the loop never ends.
			int nextid = primid;
			do{
				Cursor cursor = db.rawQuery("SELECT * FROM bx_city WHERE primid=" + nextid, null);
				if( ( cursor != null ) && ( cursor.getCount() > 0 ) ){
					cursor.moveToFirst();
					nextid = cursor.getInt( cursor.getColumnIndex("parentid") );
					fullLocationString = cursor.getString(cursor.getColumnIndex("name")) + fullLocationString;
				}
				else{
					// An unknown id ends the walk, keeping the names collected so far.
					nextid = 0;
				}
				
				if(cursor != null){
					cursor.close();
				}
				
			}while( nextid > 1 );
		}

		return fullLocationString;
	}
	
	/**
	 * 清空表
	 */
	public void truncateTbl(){
		if( null != db ){
			// Deletes every row but keeps the table itself.
			db.execSQL("DELETE FROM bx_city");
		}	
	}
	
	/**
	 * 根据父级Parentid删除城市
	 * @param parentid
	 */
	public void deleteByParentId(int parentid){
		if( null != db ){
			db.execSQL("DELETE FROM bx_city WHERE parentid=" + parentid);
		}
	}

}
