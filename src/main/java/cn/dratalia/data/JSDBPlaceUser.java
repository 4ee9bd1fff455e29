/*
 * Finds other users near a point by joining bx_place_user to bx_user_account, optionally filtered
 * by gender and by having an avatar. It returns one PlaceUser per user, paged with LIMIT
 * begin,offset. jsqlite errors are printed and the rows read so far are returned. closeDB closes
 * the caller's Database.
 */
package cn.dratalia.data;

import java.util.ArrayList;
import java.util.List;

import jsqlite.Database;
import jsqlite.Stmt;

public class JSDBPlaceUser {
	private Database db = null;

	public JSDBPlaceUser(Database db) {
		this.db = db;
	}

	public List<PlaceUser> getListByPlaceInfo(int isAvatar, double maxLatitude,
			double minLatitude, double maxLongitude, double minLongitude,
			int userPrimid, int gender, double latitude, double longitude,
			int radius, int begin, int offset, int orderBy) {
		List<PlaceUser> placeUsers = new ArrayList<PlaceUser>();
		try {
			if (begin >= 0 && offset > 0) {
				String genderString = "";
				// Only 1 or 2 add a gender filter; any other value, such as 0, matches every
				// gender.
				if (gender == 1 || gender == 2) {
					genderString = " AND gender=" + gender;
				}
				String orderByString = "";
				if (orderBy == 1) {
					orderByString = " ORDER BY distance ASC";
				} else if (orderBy == 2) {
					orderByString = " ORDER BY updatetime DESC";
				}
				String limitString = " LIMIT " + begin + "," + offset;

				String avatarString = "";
				// An isAvatar of 1 keeps only users whose account avatar is greater than 0; other
				// values apply no avatar filter.
				if (isAvatar==1) {
					avatarString = " AND bx_user_account.avatar>0";
				}
				// The inner query excludes userPrimid itself and groups by userprimid, so each
				// user appears once. The outer query then applies orderBy (1 nearest, 2 newest
				// updatetime) and the page.
				Stmt stmt = this.db
						.prepare("SELECT * FROM (SELECT bx_place_user.*, ST_Distance(MakePoint(longitude, latitude), MakePoint("
								+ longitude
								+ ", "
								+ latitude
								+ "))*100000 AS distance,longitude,latitude,"+longitude+","+latitude
								+ " FROM bx_place_user,bx_user_account WHERE bx_place_user.userprimid=bx_user_account.primid AND latitude>="+minLatitude+" AND latitude<="+maxLatitude+" AND longitude>="+minLongitude+" AND longitude<="+maxLongitude+" AND userprimid<>"+userPrimid+" AND distance<radius+"+radius+avatarString+genderString+" GROUP BY userprimid ORDER BY updatetime ASC)"
								+ orderByString + limitString);
				
				try {
				while (stmt.step()) {
					PlaceUser placeUser = new PlaceUser();
					// Only the first nine columns, those of bx_place_user, are read. The computed
					// distance serves ordering, and the echoed coordinates are ignored.
					placeUser.primid = stmt.column_int(0);
					placeUser.userprimid = stmt.column_int(1);
					placeUser.gender = stmt.column_int(2);
					placeUser.createtime = stmt.column_string(3);
					placeUser.latitude = stmt.column_double(4);
					placeUser.longitude = stmt.column_double(5);
					placeUser.radius = stmt.column_int(6);
					placeUser.invisible = stmt.column_int(7);
					placeUser.updatetime = stmt.column_string(8);

					placeUsers.add(placeUser);
				}
				} finally {
					stmt.close();
				}
			}
		} catch (jsqlite.Exception e) {
			e.printStackTrace();
		}
		return placeUsers;
	}

	public void closeDB() {
		try {
			this.db.close();
		} catch (jsqlite.Exception e) {
			e.printStackTrace();
		}
	}
}
