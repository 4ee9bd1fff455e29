/* Stand-in for jsqlite.Exception, thrown by the Database and Stmt stand-ins. */
package jsqlite;

public class Exception extends java.lang.Exception {
    public Exception(String message) {
        super(message);
    }
}
