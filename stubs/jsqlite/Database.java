/*
 * Stand-in for the jsqlite (SpatiaLite) wrapper: the members the app calls, handing on to
 * SQLite through org.xerial's sqlite-jdbc. The two spatial functions the app's queries use are
 * registered as SQL functions: MakePoint(x, y) and ST_Distance(a, b), the planar distance in
 * degrees between two points.
 */
package jsqlite;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class Database {
    private Connection connection;

    public void open(String filename, int mode) throws jsqlite.Exception {
        try {
            Class.forName("org.sqlite.JDBC");
            connection = DriverManager.getConnection("jdbc:sqlite:" + filename);
        } catch (SQLException | ClassNotFoundException e) {
            throw new jsqlite.Exception(e.getMessage());
        }
    }

    /** Registers MakePoint and ST_Distance on this connection. */
    public void spatialite_create() throws jsqlite.Exception {
        try {
            org.sqlite.Function.create(connection, "MakePoint", new org.sqlite.Function() {
                @Override
                protected void xFunc() throws SQLException {
                    result(value_double(0) + " " + value_double(1));
                }
            });
            org.sqlite.Function.create(connection, "ST_Distance", new org.sqlite.Function() {
                @Override
                protected void xFunc() throws SQLException {
                    String a = value_text(0), b = value_text(1);
                    if (a == null || b == null) {
                        result();
                        return;
                    }
                    String[] p = a.split(" "), q = b.split(" ");
                    double dx = Double.parseDouble(p[0]) - Double.parseDouble(q[0]);
                    double dy = Double.parseDouble(p[1]) - Double.parseDouble(q[1]);
                    result(Math.sqrt(dx * dx + dy * dy));
                }
            });
        } catch (SQLException e) {
            throw new jsqlite.Exception(e.getMessage());
        }
    }

    public Stmt prepare(String sql) throws jsqlite.Exception {
        try {
            return new Stmt(connection.prepareStatement(sql));
        } catch (SQLException e) {
            throw new jsqlite.Exception(e.getMessage());
        }
    }

    public void close() throws jsqlite.Exception {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (SQLException e) {
            throw new jsqlite.Exception(e.getMessage());
        }
    }
}
