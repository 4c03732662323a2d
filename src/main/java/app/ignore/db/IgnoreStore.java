/*
 * Singleton access point for the ignore table. It reads rows through a shared static helper and
 * holds the state that writers use to bracket their changes. A writer stores its writable database
 * in database. It then either begins a transaction or, when transactional is false, takes lock and
 * sets locked. closeTransaction undoes whichever of the two was done. queryIgnoreList maps rows of
 * the table into IgnoreRecord objects, either all of them or one page.
 */
package app.ignore.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class IgnoreStore {

    public static IgnoreStore instance;

    /**
     * Static and not assigned in this class; while it is null, queryIgnoreList returns null.
     */
    public static SQLiteOpenHelper helper;

    public SQLiteDatabase database; // database 连接

    // 事务
    public AtomicInteger refCount = new AtomicInteger();

    /**
     * Picks a SQLite transaction (the default) or the in-process lock as the bracket around
     * writes.
     */
    public boolean transactional = true;

    public Lock lock = new ReentrantLock();

    /**
     * Tells closeTransaction whether to release lock; volatile so a value written on one thread is
     * seen on another.
     */
    public volatile boolean locked = false;

    /**
     * Synchronized so two first callers cannot each create an instance.
     */
    public static synchronized IgnoreStore getInstance() {
        if (null == instance) {
            instance = new IgnoreStore();
        }
        return instance;
    }

    /**
     * Must follow a begin made under the same transactional value; endTransaction commits only if
     * setTransactionSuccessful was called and otherwise rolls back.
     */
    public final void closeTransaction(SQLiteDatabase database) {
        if (transactional) {
            database.endTransaction();
        }
        if (locked) {
            lock.unlock();
            locked = false;
        }
    }

    /**
     * When all is true, offset and rowCount are ignored; otherwise they form the LIMIT text, e.g.
     * offset 20 and rowCount 10 give "20 , 10", which returns rows 21 to 30. With no ORDER BY, the
     * row order is whatever SQLite returns.
     */
    public List<IgnoreRecord> queryIgnoreList(boolean all, int offset, int rowCount) {
        List<IgnoreRecord> results = new ArrayList<>();
        Cursor cursor = null;
        try {
            if (helper != null) {
               SQLiteDatabase readableDatabase = helper.getReadableDatabase();
               cursor= readableDatabase.query(IgnoreDbHelper.CTS_DB_IGNORE_TABLE, null, null, null, null, null, null,all?null:offset + " , " + rowCount);
               // An empty result stops the loop at once, and moveToNext starts before the first
               // row, so each row is read once.
               while( cursor!=null &&( cursor.getCount()) > 0&&cursor.moveToNext()){
                   IgnoreRecord tagRecord = new IgnoreRecord();
                   int columnIndexAppName = cursor.getColumnIndex(IgnoreDbHelper.CTS_DB_COULMN_APP_NAME);
                   tagRecord.appName = cursor.getString(columnIndexAppName);

                   int columnIndexPackageName = cursor.getColumnIndex(IgnoreDbHelper.CTS_DB_COULMN_PKG_NAME);
                   tagRecord.packageName = cursor.getString(columnIndexPackageName);

                   int columnIndexPath = cursor.getColumnIndex(IgnoreDbHelper.CTS_DB_COULMN_PATH);
                   tagRecord.path = cursor.getString(columnIndexPath);

                   int columnIndexFileMd5 = cursor.getColumnIndex(IgnoreDbHelper.CTS_DB_COULMN_FILE_MD5);
                   tagRecord.fileMd5 = cursor.getString(columnIndexFileMd5);

                   int columnIndexCertMd5 = cursor.getColumnIndex(IgnoreDbHelper.CTS_DB_COULMN_CERT_MD5);
                   tagRecord.certMd5 = cursor.getString(columnIndexCertMd5);
                   int columnIndexIsApp = cursor.getColumnIndex(IgnoreDbHelper.CTS_DB_COULMN_IS_APP);
                   // Any nonzero stored value reads as true.
                   tagRecord.isApp=cursor.getInt(columnIndexIsApp)!=0;
                   results.add(tagRecord);

               }
            } else {
                // A missing helper yields null rather than an empty list, so callers have to check
                // for null.
                return null;
            }

        } finally {
            // Errors from close are swallowed so they cannot replace the result or an earlier
            // exception.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable ex) {
                    // Ignore exception
                }

            }
        }
        return results;

    }
}
