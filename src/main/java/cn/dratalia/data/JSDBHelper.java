/*
 * Shares one SpatiaLite-enabled jsqlite Database through a lazily built singleton with a reference
 * count. The first openDB opens Setting.dbPath plus Setting.dbName read-write and runs
 * spatialite_create; later calls return the same handle, and each must be matched by one closeDB.
 */
package cn.dratalia.data;

import cn.dratalia.setting.Setting;

import java.util.concurrent.atomic.AtomicInteger;

import jsqlite.Database;

public class JSDBHelper {
    private static JSDBHelper instance = null;
    private AtomicInteger atomicInteger = new AtomicInteger();
    private Database db = null;
    
    public static synchronized JSDBHelper getInstance() {
        if(instance == null) {
            instance = new JSDBHelper();
        }
        return instance;
    }
    
    public synchronized Database openDB() {
        // Example: two openDB calls raise the count to 2; the first closeDB drops it to 1 and
        // leaves the handle open, the second closes it. An open failure is only printed, and the
        // count stays raised.
        if(atomicInteger.incrementAndGet() == 1) {
            try {
                db = new Database();
                db.open(Setting.dbPath + Setting.dbName, jsqlite.Constants.SQLITE_OPEN_READWRITE);
                db.spatialite_create();
            } catch (jsqlite.Exception e) {
                e.printStackTrace();
            }
        }
        return db;
    }
    
    public synchronized void closeDB() {
        if(atomicInteger.decrementAndGet() == 0) {
            try {
                db.close();
            } catch (jsqlite.Exception e) {
                e.printStackTrace();
            }
        } 
    }
}
