/*
 * Runs spatial queries over bx_location on a jsqlite Database, using SpatiaLite's MakePoint and
 * ST_Distance to rank places by distance from a given coordinate. getListByPlaceInfo finds other
 * users' places inside a latitude/longitude box whose radius, widened by a margin, reaches that
 * coordinate; getNearestLocation returns one user's closest place. Both copy result columns 0 to
 * 20 into Location fields by position, and both print jsqlite errors and return whatever was
 * gathered.
 */
package cn.dratalia.data;

import java.util.ArrayList;
import java.util.List;

import jsqlite.Database;
import jsqlite.Stmt;

public class JSDBLocation {
    private Database db = null;
    
    public JSDBLocation(Database db) {
        this.db = db;
    }
    
    /**
     * Returns one place per other user: rows are boxed by mdplat to muplat and mdlng to mulng,
     * joined to bx_user_info and bx_user_account, kept only when the scaled distance is below
     * radius plus increasedistance, then grouped by userprimid. A begin below 0 or a count of 0 or
     * less yields an empty list.
     */
    public List<Location> getListByPlaceInfo(int avatar,  double muplat, double mdplat, double mulng, double mdlng, int userprimid, int gender, double lat, double lng, int increasedistance, int begin, int count, int order) {
        List<Location> locations = new ArrayList<Location>();
        try {
            if(begin >= 0 && count > 0) { 
                String genderSQL = "";
                // Only 1 and 2 add a gender filter; any other value applies none.
                if(gender == 1 || gender == 2) {
                    genderSQL = " AND bx_user_info.gender=" + gender;
                } 
                
                String orderSQL = "";
                // order 1 sorts nearest first and 2 newest updatetime first; other values add no
                // outer ORDER BY, leaving the inner radius-descending order.
                if(order == 1) {
                    orderSQL = " ORDER BY tbl.distance ASC";
                } else if(order == 2) {
                    orderSQL = " ORDER BY tbl.updatetime DESC";
                } 
                
                String avatarSQL = "";
                if(avatar == 1) {
                    avatarSQL = " AND bx_user_account.avatar>0";
                }
                
                // Uses SQLite's LIMIT offset,count form: begin 20 with count 10 returns the 21st
                // through 30th rows.
                String limitSQL = " LIMIT " + begin + "," + count;
                
                // The distance is multiplied by 100000 before it is compared with
                // bx_location.radius plus increasedistance and used for sorting.
                Stmt stmt = db.prepare("SELECT tbl.* FROM (SELECT bx_location.*, " +
                            "ST_Distance(MakePoint(bx_location.longitude, bx_location.latitude), MakePoint(" + lng + ", " + lat + "))*100000 AS distance " +
                            "FROM bx_location,bx_user_info,bx_user_account " +
                            "WHERE bx_user_account.primid=bx_user_info.userprimid " +
                            "AND bx_location.latitude>=" + mdplat + " " +
                            "AND bx_location.latitude<=" + muplat + " AND bx_location.longitude>=" + mdlng + " AND bx_location.longitude<=" + mulng + " " +
                            "AND bx_location.userprimid<>" + userprimid + " AND distance<bx_location.radius+" + increasedistance + avatarSQL + genderSQL +  " " +
                            "AND bx_location.userprimid=bx_user_info.userprimid " +
                            "GROUP BY bx_location.userprimid " +
                            "ORDER BY bx_location.radius desc) AS tbl" + 
                            orderSQL + limitSQL
                 );
                
                try {
                while (stmt.step()) {
                    Location location = new Location();
                    // bx_location.* comes first in the inner select, so indexes 0 to 20 follow
                    // that table's column order; the distance column after them is not read.
                    location.primid = stmt.column_int(0);
                    location.userprimid = stmt.column_int(1);
                    location.createtime = stmt.column_string(2);
                    location.name = stmt.column_string(3);
                    location.description = stmt.column_string(4);
                    location.latitude = stmt.column_double(5);
                    location.longitude = stmt.column_double(6);
                    location.radius = stmt.column_int(7);
                    location.toptime = stmt.column_string(8);
                    location.avaliable = stmt.column_int(9);
                    location.instant = stmt.column_int(10);
                    location.thumb = stmt.column_int(11);
                    location.provincename = stmt.column_string(12);
                    location.cityname = stmt.column_string(13);
                    location.districtname = stmt.column_string(14);
                    location.byinstanttime = stmt.column_string(15);
                    location.type = stmt.column_int(16);
                    location.updatetime = stmt.column_string(17);
                    location.status = stmt.column_int(18);
                    location.begintime = stmt.column_string(19);
                    location.endtime = stmt.column_string(20);
                    
                    locations.add(location);
                } 
                } finally {
                    // Closes the statement even if a step or column read throws.
                    stmt.close();
                }
            }
        } catch (jsqlite.Exception e) {
            e.printStackTrace();
        }
        
        return locations;
    }
    
    /**
     * Picks the user's bx_location row nearest the given point, using unscaled ST_Distance; with
     * no row, or a userprimid of 0 or less, the returned Location keeps its defaults.
     */
    public Location getNearestLocation(int userprimid, double lat, double lng) {
        Location location = new Location();
        try {
            if(userprimid > 0)
            {
                Stmt stmt = db.prepare("SELECT *, " +
                        "ST_Distance(MakePoint(bx_location.longitude, bx_location.latitude), MakePoint(" + lng + ", " + lat + ")) AS distance " +
                        "FROM bx_location " +
                        "WHERE userprimid=" + userprimid + " " +
                        "ORDER BY distance ASC " +
                        "LIMIT 0,1"
                 );
                
                try {
                // LIMIT 0,1 leaves at most one row, so a single step is enough; SELECT * puts the
                // table's columns at indexes 0 to 20 as in the list query.
                if(stmt.step()) {
                    location.primid = stmt.column_int(0);
                    location.userprimid = stmt.column_int(1);
                    location.createtime = stmt.column_string(2);
                    location.name = stmt.column_string(3);
                    location.description = stmt.column_string(4);
                    location.latitude = stmt.column_double(5);
                    location.longitude = stmt.column_double(6);
                    location.radius = stmt.column_int(7);
                    location.toptime = stmt.column_string(8);
                    location.avaliable = stmt.column_int(9);
                    location.instant = stmt.column_int(10);
                    location.thumb = stmt.column_int(11);
                    location.provincename = stmt.column_string(12);
                    location.cityname = stmt.column_string(13);
                    location.districtname = stmt.column_string(14);
                    location.byinstanttime = stmt.column_string(15);
                    location.type = stmt.column_int(16);
                    location.updatetime = stmt.column_string(17);
                    location.status = stmt.column_int(18);
                    location.begintime = stmt.column_string(19);
                    location.endtime = stmt.column_string(20);
                }
                } finally {
                    stmt.close();
                }
            }
        } catch (jsqlite.Exception e) {
            e.printStackTrace();
        } 
        
        return location;
    }
    
    /**
     * Closes the Database passed to the constructor directly; JSDBHelper's open count is not
     * changed by this call.
     */
    public void closeDB() {
        try {
            db.close();
        } catch (jsqlite.Exception e) {
            e.printStackTrace();
        } 
    }
}
