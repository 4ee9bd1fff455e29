/*
 * Stand-in for jsqlite.Stmt over a sqlite-jdbc PreparedStatement. Columns are numbered from 0 and
 * parameters from 1, as in jsqlite.
 */
package jsqlite;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Stmt {
    private final PreparedStatement statement;
    private ResultSet resultSet;

    Stmt(PreparedStatement statement) {
        this.statement = statement;
    }

    public void bind(int pos, String value) throws jsqlite.Exception {
        try {
            statement.setString(pos, value);
        } catch (SQLException e) {
            throw new jsqlite.Exception(e.getMessage());
        }
    }

    public boolean step() throws jsqlite.Exception {
        try {
            if (resultSet == null) {
                resultSet = statement.executeQuery();
            }
            return resultSet.next();
        } catch (SQLException e) {
            throw new jsqlite.Exception(e.getMessage());
        }
    }

    public int column_int(int col) throws jsqlite.Exception {
        try {
            return resultSet.getInt(col + 1);
        } catch (SQLException e) {
            throw new jsqlite.Exception(e.getMessage());
        }
    }

    public double column_double(int col) throws jsqlite.Exception {
        try {
            return resultSet.getDouble(col + 1);
        } catch (SQLException e) {
            throw new jsqlite.Exception(e.getMessage());
        }
    }

    public String column_string(int col) throws jsqlite.Exception {
        try {
            return resultSet.getString(col + 1);
        } catch (SQLException e) {
            throw new jsqlite.Exception(e.getMessage());
        }
    }

    public void close() throws jsqlite.Exception {
        try {
            statement.close();
        } catch (SQLException e) {
            throw new jsqlite.Exception(e.getMessage());
        }
    }
}
