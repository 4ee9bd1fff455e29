/*
 * Looks up other users' bx_secret_userinfo rows whose joined bx_secret_location lies near a point.
 * It returns each row as a map keyed by column name, with the computed distance added. Gender,
 * ordering and paging follow the same rules as the other place queries. Failures are printed, and
 * the rows read so far are returned.
 */
package cn.dratalia.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jsqlite.Database;
import jsqlite.Stmt;

public class JSDBSecretUserInfo {
	private Database db = null;
	
	public JSDBSecretUserInfo(Database db) {
		this.db = db;
	}
	
	public List<Map<String,Object>> getListByPlaceInfo(int userPrimid,int gender,double maxLatitude,double minLatitude,double maxLongitude,double minLongitude,double latitude,double longitude,int radius,int begin,int offset,int orderBy) {
		List<Map<String,Object>> userInfoList = new ArrayList<Map<String,Object>>();
		try {
			if (begin>=0 && offset>0) {
				String genderString = "";
				// Only 1 or 2 filter by gender; any other value matches all users.
				if (gender==1 || gender==2) {
					genderString = " AND gender="+gender;
				}
				String orderByString = "";
				if (orderBy==1) {
					orderByString = " ORDER BY distance ASC";
				} else if (orderBy==2) {
					// orderBy 2 sorts by the location row's updatetime, newest first; values other
					// than 1 or 2 leave the order unspecified.
					orderByString = " ORDER BY bx_secret_location.updatetime DESC";
				}
				String limitString = " LIMIT "+begin+","+offset;
				
				// bx_secret_userinfo.* followed by distance puts distance at index 12 only while
				// that table has exactly the twelve columns read at 0 to 11.
				Stmt stmt = this.db.prepare("SELECT bx_secret_userinfo.*, ST_Distance(MakePoint(longitude, latitude), MakePoint("+longitude+", "+latitude+"))*100000 AS distance FROM bx_secret_userinfo, bx_secret_location WHERE bx_secret_userinfo.userprimid=bx_secret_location.userprimid AND latitude>="+minLatitude+" AND latitude<="+maxLatitude+" AND longitude>="+minLongitude+" AND longitude<="+maxLongitude+" AND bx_secret_userinfo.userprimid<>"+userPrimid+" AND distance<radius+"+radius+genderString+orderByString+limitString);

				try {
				while (stmt.step()) {
					Map<String,Object> map = new HashMap<String,Object>();
					map.put("primid", stmt.column_int(0));
					map.put("userprimid", stmt.column_int(1));
					map.put("imuserid", stmt.column_string(2));
					map.put("age", stmt.column_int(3));
					map.put("gender", stmt.column_int(4));
					map.put("createtime", stmt.column_string(5));
					map.put("description", stmt.column_string(6));
					map.put("updatetime", stmt.column_string(7));
					map.put("avatar", stmt.column_int(8));
					map.put("avatarpath", stmt.column_string(9));
					map.put("bluravatar", stmt.column_string(10));
					map.put("status", stmt.column_int(11));
					// column_int reads the real-valued distance as an integer, so its fractional
					// part is dropped.
					map.put("distance", stmt.column_int(12));
					
					userInfoList.add(map);
				}
				
				} finally {
					stmt.close();
				}
			}
		} catch(jsqlite.Exception e) {
			e.printStackTrace();
		}
		return userInfoList;
	}
	
	public void closeDB() {
		// Closes the caller's Database; call it only after the last query.
		try {
			this.db.close();
		} catch(jsqlite.Exception e) {
			e.printStackTrace();
		}
	}
}
