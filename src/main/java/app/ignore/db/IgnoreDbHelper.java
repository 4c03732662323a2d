/*
 * Creates and versions the SQLite database for the ignore list. It holds a single table with an
 * autoincrement id, text columns for app name, package name, path, file MD5 and certificate MD5,
 * and a required integer IS_APP flag. The column-name constants are package-visible so the store
 * in this package reads the same names. Code elsewhere writes the literals DBIGNORE and FILE_MD5
 * directly, so renaming these constants means changing those uses too.
 */
package app.ignore.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class IgnoreDbHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes onUpgrade drop the table and rebuild it, discarding every stored row.
     */
    private static final int DB_VERSION = 1;

    private static final String DB_NAME = "TINY_ANTIVIRUS.db";

    static final String CTS_DB_IGNORE_TABLE = "DBIGNORE";
    static final String _ID = "_id";
    static final String CTS_DB_COULMN_APP_NAME = "APP_NAME";
    static final String CTS_DB_COULMN_PKG_NAME = "PACKAGE_NAME";
    static final String CTS_DB_COULMN_PATH = "PATH";
    static final String CTS_DB_COULMN_FILE_MD5 = "FILE_MD5";
    static final String CTS_DB_COULMN_CERT_MD5 = "CERT_MD5";
    static final String CTS_DB_COULMN_IS_APP = "IS_APP";

    public IgnoreDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        synchronized(this) {
            SQLiteDatabase database;
            // Opens a writable database itself when given none or a read-only one.
            if (db == null || db.isReadOnly()) {
                database = getWritableDatabase();
            } else {
                database = db;
            }
            try {
                StringBuilder ignoreSql=new StringBuilder();
                ignoreSql.append("CREATE TABLE ");
                // A repeated call leaves an existing table as it is instead of failing.
                ignoreSql.append("IF NOT EXISTS ");
                ignoreSql.append("\"" + CTS_DB_IGNORE_TABLE + "\" ");
                ignoreSql.append("(");
                ignoreSql.append("\"" + _ID + "\" INTEGER PRIMARY KEY AUTOINCREMENT ,");
                ignoreSql.append("\"" + CTS_DB_COULMN_APP_NAME + "\" TEXT,");
                ignoreSql.append("\"" + CTS_DB_COULMN_PKG_NAME + "\" TEXT,");
                ignoreSql.append("\"" + CTS_DB_COULMN_PATH + "\" TEXT,");
                ignoreSql.append("\"" + CTS_DB_COULMN_FILE_MD5 + "\" TEXT,");
                ignoreSql.append("\"" + CTS_DB_COULMN_CERT_MD5 + "\" TEXT,");
                // IS_APP is the only column that rejects NULL, so every insert must supply it.
                ignoreSql.append("\"" + CTS_DB_COULMN_IS_APP + "\" INTEGER NOT NULL");
                ignoreSql.append(" );");
                database.execSQL(ignoreSql.toString());
            } catch (Exception e) {
                // A failed create is only printed and does not reach the caller.
                e.printStackTrace();
            }
        }
    }

    @Override
    public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only a higher version triggers the drop and rebuild.
        if (newVersion > oldVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + CTS_DB_IGNORE_TABLE);
            onCreate(db);
        }
    }
}
