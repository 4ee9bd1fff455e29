/*
 * Reads bx_share rows through a jsqlite Database supplied by the caller and copies each row into a
 * Share by column positions 0 to 23. The four queries select shares by nearness to a point, by an
 * optional updatetime window, by the users one user follows, and by a marked user and location.
 * Each query checks the paging pair and builds a LIMIT begin,offset clause. Each prints jsqlite
 * errors instead of throwing and returns the rows read so far. closeDB closes the shared
 * connection and must come after the last query.
 */
package cn.dratalia.data;

import java.util.ArrayList;
import java.util.List;

import jsqlite.Database;
import jsqlite.Stmt;

public class JSDBPlaceShare {
	private Database db = null;

	public JSDBPlaceShare(Database db) {
		this.db = db;
	}

	/**
	 * Uses the same bounding-box and radius filter as the secret lookup but keeps only type 3
	 * shares. orderBy 1 sorts nearest first and 2 by newest updatetime; any other value leaves the
	 * order unspecified.
	 */
	public List<Share> getListByPlaceInfo(double maxLatitude,
			double minLatitude, double maxLongitude, double minLongitude, double latitude,
			double longitude, int radius, int begin, int offset, int orderBy) {
		List<Share> shares = new ArrayList<Share>();
		try {
			// A negative begin or a non-positive offset returns an empty list without running SQL.
			if (begin >= 0 && offset > 0) {
				String orderByString = "";
				if (orderBy == 1) {
					orderByString = " ORDER BY distance ASC";
				} else if (orderBy == 2) {
					orderByString = " ORDER BY updatetime DESC";
				}
				// Skip begin rows, then take offset rows. For example, begin 0 and offset 15
				// return the first 15 matches.
				String limitString = " LIMIT " + begin + "," + offset;

				// distance is appended after all bx_share columns, so indexes 0 to 23 still
				// address the table's own columns.
				Stmt stmt = this.db
						.prepare("SELECT *, ST_Distance(MakePoint(longitude, latitude), MakePoint("
								+ longitude + ", " + latitude + "))*100000 AS distance"
								+ " FROM bx_share WHERE latitude>="+minLatitude+" AND latitude<="+maxLatitude+" AND longitude>="+minLongitude+" AND longitude<="+maxLongitude+" AND distance<radius+" + radius + " AND type=3"
								+ orderByString + limitString);

				try {
				while (stmt.step()) {
					Share share = new Share();
					share.primid = stmt.column_int(0);
					share.userprimid = stmt.column_int(1);
					share.createtime = stmt.column_string(2);
					share.content = stmt.column_string(3);
					share.type = stmt.column_int(4);
					share.photonums = stmt.column_int(5);
					share.locationid = stmt.column_int(6);
					share.provincename = stmt.column_string(7);
					share.cityname = stmt.column_string(8);
					share.districtname = stmt.column_string(9);
					share.latitude = stmt.column_double(10);
					share.longitude = stmt.column_double(11);
					share.radius = stmt.column_int(12);
					share.commentnums = stmt.column_int(13);
					share.viewnums = stmt.column_int(14);
					share.likenums = stmt.column_int(15);
					share.updatetime = stmt.column_string(16);
					share.poslatitude = stmt.column_double(17);
					share.poslongitude = stmt.column_double(18);
					share.status = stmt.column_int(19);
					share.adddesc = stmt.column_string(20);
					share.muserprimid = stmt.column_int(21);
					share.mlocation = stmt.column_int(22);
					share.mtype = stmt.column_int(23);

					shares.add(share);
				}
				} finally {
					// Closing in finally releases the statement even when step throws partway
					// through the rows.
					stmt.close();
				}
			}
		} catch (jsqlite.Exception e) {
			// Errors are printed only; the list holds any rows added before the failure.
			e.printStackTrace();
		}
		return shares;
	}

	/**
	 * Lists type 3 shares whose updatetime lies strictly between the two bounds. An empty string
	 * drops that bound, and a null bound throws NullPointerException from equals. orderBy 1 sorts
	 * newest first; other values leave the order unspecified.
	 */
	public List<Share> getRandList(String beginTime, String endTime, int begin, int offset, int orderBy) {
		List<Share> shares = new ArrayList<Share>();
		try {
			if (begin >= 0 && offset > 0) {
				String orderByString = "";
				if (orderBy == 1) {
					orderByString = " ORDER BY updatetime DESC";
				}
				String limitString = " LIMIT " + begin + "," + offset;
				String timeString = "";
				if (!beginTime.equals("")) {
					// The comparison is strict, so a row whose updatetime equals a bound is
					// excluded.
					timeString = " AND updatetime>?";
				}
				if (!endTime.equals("")) {
					// += appends the end condition after any begin condition, so placeholder order
					// matches the bind order below.
					timeString += " AND updatetime<?";
				}

				Stmt stmt = this.db
						.prepare("SELECT * FROM bx_share WHERE type=3"+timeString
								+ orderByString + limitString);
				// bind the time bounds instead of splicing them into the SQL
				int bindIndex = 1;
				// Placeholders are numbered from 1 in the order they appear. With both bounds set,
				// begin binds to 1 and end to 2; with only endTime set, end binds to 1.
				if (!beginTime.equals("")) {
					stmt.bind(bindIndex++, beginTime);
				}
				if (!endTime.equals("")) {
					stmt.bind(bindIndex, endTime);
				}

				try {
				while (stmt.step()) {
					Share share = new Share();
					share.primid = stmt.column_int(0);
					share.userprimid = stmt.column_int(1);
					share.createtime = stmt.column_string(2);
					share.content = stmt.column_string(3);
					share.type = stmt.column_int(4);
					share.photonums = stmt.column_int(5);
					share.locationid = stmt.column_int(6);
					share.provincename = stmt.column_string(7);
					share.cityname = stmt.column_string(8);
					share.districtname = stmt.column_string(9);
					share.latitude = stmt.column_double(10);
					share.longitude = stmt.column_double(11);
					share.radius = stmt.column_int(12);
					share.commentnums = stmt.column_int(13);
					share.viewnums = stmt.column_int(14);
					share.likenums = stmt.column_int(15);
					share.updatetime = stmt.column_string(16);
					share.poslatitude = stmt.column_double(17);
					share.poslongitude = stmt.column_double(18);
					share.status = stmt.column_int(19);
					share.adddesc = stmt.column_string(20);
					share.muserprimid = stmt.column_int(21);
					share.mlocation = stmt.column_int(22);
					share.mtype = stmt.column_int(23);

					shares.add(share);
				}
				} finally {
					stmt.close();
				}
			}
		} catch (jsqlite.Exception e) {
			e.printStackTrace();
		}
		return shares;
	}

	/**
	 * Returns shares posted by users that userPrimid appears as a fan of in bx_friend, with
	 * isfriend 1. A non-positive userPrimid returns an empty list. orderBy 1 sorts by newest
	 * createtime.
	 */
	public List<Share> getFriendList(int userPrimid, int begin, int offset, int orderBy) {
		List<Share> shares = new ArrayList<Share>();
		try {
			if (userPrimid > 0 && begin >= 0 && offset > 0) {
				String orderByString = "";
				if (orderBy == 1) {
					orderByString = " ORDER BY createtime DESC";
				}
				// SELECT * over bx_share,bx_friend lists the bx_share columns first. The
				// positional reads below therefore see the share columns and ignore the bx_friend
				// columns that follow.
				Stmt stmt = this.db
						.prepare("SELECT * FROM bx_share,bx_friend WHERE bx_share.userprimid=bx_friend.userprimid AND bx_friend.fans="+userPrimid+" AND bx_friend.isfriend=1"
								+ orderByString + " LIMIT " + begin + ","
								+ offset);

				try {
				while (stmt.step()) {
					Share share = new Share();
					share.primid = stmt.column_int(0);
					share.userprimid = stmt.column_int(1);
					share.createtime = stmt.column_string(2);
					share.content = stmt.column_string(3);
					share.type = stmt.column_int(4);
					share.photonums = stmt.column_int(5);
					share.locationid = stmt.column_int(6);
					share.provincename = stmt.column_string(7);
					share.cityname = stmt.column_string(8);
					share.districtname = stmt.column_string(9);
					share.latitude = stmt.column_double(10);
					share.longitude = stmt.column_double(11);
					share.radius = stmt.column_int(12);
					share.commentnums = stmt.column_int(13);
					share.viewnums = stmt.column_int(14);
					share.likenums = stmt.column_int(15);
					share.updatetime = stmt.column_string(16);
					share.poslatitude = stmt.column_double(17);
					share.poslongitude = stmt.column_double(18);
					share.status = stmt.column_int(19);
					share.adddesc = stmt.column_string(20);
					share.muserprimid = stmt.column_int(21);
					share.mlocation = stmt.column_int(22);
					share.mtype = stmt.column_int(23);

					shares.add(share);
				}
				} finally {
					stmt.close();
				}
			}
		} catch (jsqlite.Exception e) {
			e.printStackTrace();
		}
		return shares;
	}

	/**
	 * Unlike the secret lookup, this method checks neither id and applies no mtype filter. A
	 * radius of 0 or less falls back to each bx_location row's own radius. orderBy 1 sorts by
	 * updatestatus, then createtime, both descending.
	 */
	public List<Share> getListByLocation(int mUserPrimid, int locationId,
			int radius, int begin, int offset, int orderBy) {
		List<Share> shares = new ArrayList<Share>();
		try {
			if (begin >= 0 && offset > 0) {
				String orderByString = "";
				if (orderBy == 1) {
					orderByString = " ORDER BY updatestatus DESC,createtime DESC";
				}
				String limitString = " LIMIT " + begin + "," + offset;
				String radiusString = "";
				if (radius>0) {
					radiusString = String.valueOf(radius);
				} else {
					// Here radius becomes a column reference, so each joined location is compared
					// with its own stored radius.
					radiusString = "bx_location.radius";
				}
				// GROUP BY bx_share.primid removes duplicates from the join. The outer ORDER BY
				// and LIMIT then act on the derived table tbl.
				Stmt stmt = this.db
						.prepare("SELECT * FROM (SELECT bx_share.* FROM bx_share,bx_location WHERE muserprimid="+mUserPrimid+" AND bx_share.mlocation=bx_location.primid AND bx_share.mlocation="+locationId+" AND ST_Distance(MakePoint(bx_share.longitude, bx_share.latitude), MakePoint(bx_location.longitude, bx_location.latitude))*100000<="+radiusString+" GROUP BY bx_share.primid ORDER BY bx_share.mtype DESC) AS tbl"
								+ orderByString + limitString);

				try {
				while (stmt.step()) {
					Share share = new Share();
					share.primid = stmt.column_int(0);
					share.userprimid = stmt.column_int(1);
					share.createtime = stmt.column_string(2);
					share.content = stmt.column_string(3);
					share.type = stmt.column_int(4);
					share.photonums = stmt.column_int(5);
					share.locationid = stmt.column_int(6);
					share.provincename = stmt.column_string(7);
					share.cityname = stmt.column_string(8);
					share.districtname = stmt.column_string(9);
					share.latitude = stmt.column_double(10);
					share.longitude = stmt.column_double(11);
					share.radius = stmt.column_int(12);
					share.commentnums = stmt.column_int(13);
					share.viewnums = stmt.column_int(14);
					share.likenums = stmt.column_int(15);
					share.updatetime = stmt.column_string(16);
					share.poslatitude = stmt.column_double(17);
					share.poslongitude = stmt.column_double(18);
					share.status = stmt.column_int(19);
					share.adddesc = stmt.column_string(20);
					share.muserprimid = stmt.column_int(21);
					share.mlocation = stmt.column_int(22);
					share.mtype = stmt.column_int(23);

					shares.add(share);
				}
				} finally {
					stmt.close();
				}
			}
		} catch (jsqlite.Exception e) {
			// As in the other queries, a failure is printed and yields a partial or empty list.
			e.printStackTrace();
		}
		return shares;
	}

	public void closeDB() {
		try {
			// Closes the connection passed to the constructor; call it only after the last query
			// on any object sharing it.
			this.db.close();
		} catch (jsqlite.Exception e) {
			e.printStackTrace();
		}
	}
}
