/* Stand-in for jsqlite.Constants: the open mode the app passes. */
package jsqlite;

public class Constants {
    public static final int SQLITE_OPEN_READWRITE = 2;
}
