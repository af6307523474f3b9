/*
 * Base for table classes: it takes one database handle through DBHelper when built and offers
 * transaction wrappers, which callers use as BeginTrans, setTransSucceed, then EndTrans.
 */
package app.raldelin.io.DB;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.raldelin.io.map.BMapApiApp;

public abstract class AbsTable {
    private DBType mType;
    private SQLiteDatabase mDataBase;
    private DBHelper dbHelper;

    public void BeginTrans() {
        mDataBase.beginTransaction();
    }

    /**
     * Unless setTransSucceed ran first, endTransaction rolls back the changes.
     */
    public void EndTrans() {
        mDataBase.endTransaction();
    }

    public void setTransSucceed() {
        mDataBase.setTransactionSuccessful();
    }

    /**
     * The type is only stored; Readable and Writable both get the same research database.
     */
    AbsTable(DBType type) {
        mType = type;
        dbHelper = DBHelper.getInstance(BMapApiApp.getInstance());
        mDataBase = dbHelper.getResearchDb();
    }

    public SQLiteDatabase getDataBase() {
        return mDataBase;
    }

    public void closeCursor(Cursor c) {
        // Null or already-closed cursors are skipped, so repeat calls do nothing.
        if (c != null && !c.isClosed()) {
            c.close();
        }
    }

    public DBType getType() {
        return mType;
    }

    public enum DBType {
        Readable,
        Writable,
    }
}
