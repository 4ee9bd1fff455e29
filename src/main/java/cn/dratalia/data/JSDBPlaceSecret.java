/*
 * Runs read-only queries on bx_secret_description through a jsqlite Database supplied by the
 * caller. It copies each result row into a SecretDescription by column position. One query selects
 * rows inside a latitude/longitude box near a point. The other selects rows tied to one marked
 * user and location within a radius. Both page with a LIMIT begin,offset clause, print and swallow
 * jsqlite errors, and return whatever rows were read. closeDB closes the same Database, so it
 * belongs after the last query.
 */
package cn.dratalia.data;

import java.util.ArrayList;
import java.util.List;

import jsqlite.Database;
import jsqlite.Stmt;

public class JSDBPlaceSecret {
	/**
	 * Supplied by the caller. Both queries and closeDB share this one connection, and it must
	 * provide the ST_Distance and MakePoint functions used in the SQL.
	 */
	private Database db = null;

	public JSDBPlaceSecret(Database db) {
		this.db = db;
	}

	/**
	 * Filters first with a bounding box on latitude and longitude. It then keeps rows whose scaled
	 * distance to (latitude, longitude) is below the row's own radius column plus the radius
	 * argument. orderBy 1 sorts nearest first, 2 by newest updatetime and 3 by newest createtime;
	 * any other value leaves the order unspecified.
	 */
	public List<SecretDescription> getListByPlaceInfo(double maxLatitude,
			double minLatitude, double maxLongitude, double minLongitude, double latitude,
			double longitude, int radius, int begin, int offset, int orderBy) {
		List<SecretDescription> secretDescriptions = new ArrayList<SecretDescription>();
		try {
			// A negative begin or a non-positive offset skips the query and returns an empty list.
			if (begin >= 0 && offset > 0) {
				String orderByString = "";
				if (orderBy == 1) {
					orderByString = " ORDER BY distance ASC";
				} else if (orderBy == 2) {
					orderByString = " ORDER BY updatetime DESC";
				} else if (orderBy == 3) {
					orderByString = " ORDER BY createtime DESC";
				}
				// SQLite reads LIMIT a,b as skip a rows, then take b. For example, begin 20 and
				// offset 10 return the 21st to 30th matching rows.
				String limitString = " LIMIT " + begin + "," + offset;

				// distance is the ST_Distance between the two points multiplied by 100000, and
				// SQLite lets the WHERE clause refer to this alias. SELECT * places the table
				// columns first and distance last, so the indexes below hold only while the table
				// keeps this column order.
				Stmt stmt = this.db
						.prepare("SELECT *, ST_Distance(MakePoint(longitude, latitude), MakePoint("
								+ longitude + ", " + latitude + "))*100000 AS distance"
								+ " FROM bx_secret_description WHERE latitude>="+minLatitude+" AND latitude<="+maxLatitude+" AND longitude>="+minLongitude+" AND longitude<="+maxLongitude+" AND distance<radius+" + radius
								+ orderByString + limitString);

				try {
				while (stmt.step()) {
					SecretDescription secretDescription = new SecretDescription();
					// Columns 0 to 25 map by position; the trailing distance column is not read.
					secretDescription.primid = stmt.column_int(0);
					secretDescription.userprimid = stmt.column_int(1);
					secretDescription.createtime = stmt.column_string(2);
					secretDescription.content = stmt.column_string(3);
					secretDescription.photonums = stmt.column_int(4);
					secretDescription.locationid = stmt.column_int(5);
					secretDescription.setlocationtype = stmt.column_int(6);
					secretDescription.provincename = stmt.column_string(7);
					secretDescription.cityname = stmt.column_string(8);
					secretDescription.districtname = stmt.column_string(9);
					secretDescription.latitude = stmt.column_double(10);
					secretDescription.longitude = stmt.column_double(11);
					secretDescription.radius = stmt.column_int(12);
					secretDescription.commentnums = stmt.column_int(13);
					secretDescription.viewnums = stmt.column_int(14);
					secretDescription.likenums = stmt.column_int(15);
					secretDescription.updatetime = stmt.column_string(16);
					secretDescription.poslatitude = stmt.column_double(17);
					secretDescription.poslongitude = stmt.column_double(18);
					secretDescription.invisible = stmt.column_int(19);
					secretDescription.invisibletime = stmt.column_string(20);
					secretDescription.status = stmt.column_int(21);
					secretDescription.exposurenums = stmt.column_int(22);
					secretDescription.muserprimid = stmt.column_int(23);
					secretDescription.mlocation = stmt.column_int(24);
					secretDescription.mtype = stmt.column_int(25);

					secretDescriptions.add(secretDescription);
				}
				} finally {
					// Runs on normal completion and when step throws, so the statement is released
					// either way.
					stmt.close();
				}
			}
		} catch (jsqlite.Exception e) {
			// The error is printed, not rethrown. The caller gets the rows collected before the
			// failure, or an empty list, and cannot tell that from a small result.
			e.printStackTrace();
		}
		return secretDescriptions;
	}

	/**
	 * Returns only mtype 1 rows for the given marked user and location that lie within radius of
	 * that location. A radius of 0 or less falls back to each bx_location row's own radius.
	 * orderBy 1 sorts by updatestatus, then createtime, both descending; other values keep the
	 * inner order by mtype.
	 */
	public List<SecretDescription> getListByLocation(int mUserPrimid, int mLocationId,
			int radius, int begin, int offset, int orderBy) {
		List<SecretDescription> secretDescriptions = new ArrayList<SecretDescription>();
		// Non-positive ids or invalid paging return an empty list without touching the database.
		if (mUserPrimid<=0 || mLocationId<=0 || begin<0 || offset<=0) {return secretDescriptions;}
		String orderByString = "";
		if (orderBy == 1) {
			orderByString = " ORDER BY updatestatus DESC,createtime DESC";
		}
		String radiusString = "";
		if (radius>0) {
			radiusString = String.valueOf(radius);
		} else {
			radiusString = "bx_location.radius";
		}
		try {
			// The join can repeat a description, so GROUP BY primid keeps one row each. The outer
			// ORDER BY and LIMIT then apply to the derived table tbl.
			Stmt stmt = this.db
					.prepare("SELECT * FROM (SELECT bx_secret_description.* FROM bx_secret_description,bx_location WHERE bx_secret_description.mtype=1 AND bx_secret_description.muserprimid="+mUserPrimid+" AND bx_secret_description.mlocation=bx_location.primid AND bx_secret_description.mlocation="+mLocationId+" AND ST_Distance(MakePoint(bx_secret_description.longitude, bx_secret_description.latitude), MakePoint(bx_location.longitude, bx_location.latitude))*100000<="+radiusString+" GROUP BY bx_secret_description.primid ORDER BY bx_secret_description.mtype DESC) AS tbl"+orderByString+" LIMIT "+begin+","+offset);

			try {
			while (stmt.step()) {
				SecretDescription secretDescription = new SecretDescription();
				secretDescription.primid = stmt.column_int(0);
				secretDescription.userprimid = stmt.column_int(1);
				secretDescription.createtime = stmt.column_string(2);
				secretDescription.content = stmt.column_string(3);
				secretDescription.photonums = stmt.column_int(4);
				secretDescription.locationid = stmt.column_int(5);
				secretDescription.setlocationtype = stmt.column_int(6);
				secretDescription.provincename = stmt.column_string(7);
				secretDescription.cityname = stmt.column_string(8);
				secretDescription.districtname = stmt.column_string(9);
				secretDescription.latitude = stmt.column_double(10);
				secretDescription.longitude = stmt.column_double(11);
				secretDescription.radius = stmt.column_int(12);
				secretDescription.commentnums = stmt.column_int(13);
				secretDescription.viewnums = stmt.column_int(14);
				secretDescription.likenums = stmt.column_int(15);
				secretDescription.updatetime = stmt.column_string(16);
				secretDescription.poslatitude = stmt.column_double(17);
				secretDescription.poslongitude = stmt.column_double(18);
				secretDescription.invisible = stmt.column_int(19);
				secretDescription.invisibletime = stmt.column_string(20);
				secretDescription.status = stmt.column_int(21);
				secretDescription.exposurenums = stmt.column_int(22);
				secretDescription.muserprimid = stmt.column_int(23);
				secretDescription.mlocation = stmt.column_int(24);
				secretDescription.mtype = stmt.column_int(25);

				secretDescriptions.add(secretDescription);
			}
			} finally {
				stmt.close();
			}
			// This return and the one after the catch hand back the same list object.
			return secretDescriptions;
		} catch (jsqlite.Exception e) {
			e.printStackTrace();
		}
		return secretDescriptions;
	}

	public void closeDB() {
		try {
			// Closes the shared Database, so any other object holding it can no longer query
			// through it.
			this.db.close();
		} catch (jsqlite.Exception e) {
			e.printStackTrace();
		}
	}
}
