/*
 * Writes chat messages to, and reads them back from, a standalone SQLite file in the app's
 * external "database" directory. Each MessageInfo is stored as one Gson JSON string in a
 * single-column table. insert rebuilds the table from scratch inside one transaction and then
 * closes the database. queryAll reads the rows in insertion order and closes the database it was
 * given.
 */
package app.raldelin.io.newdb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.raldelin.io.entity.MessageInfo;
import app.raldelin.io.map.BMapApiApp;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天记录的迁移文件 (外部存储 database/Transfer.db): 每条消息以 JSON 存一行
 */
public class TransferMessage {
    public static final String FILE_NAME = "Transfer.db";
    public static final String TABLE_NAME = "TransferMessage";
    public static final String COLUMN_DATA = "data";

    /**
     * 用这些消息重写迁移文件
     */
    public void insert(List<MessageInfo> messages) {
        File dir = BMapApiApp.getInstance().getExternalFilesDir("database");
        // Creates the directory first so opening the database file can succeed on the first
        // export.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        SQLiteDatabase db = NewDbHepler.getInstance(BMapApiApp.getInstance())
                .getResearchDb(new File(dir, FILE_NAME).getAbsolutePath());
        try {
            db.beginTransaction();
            // Dropping and recreating the table means the file only ever holds the latest batch.
            // This runs inside the transaction, so a failure before setTransactionSuccessful rolls
            // back to the previous contents.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + COLUMN_DATA + " text)");
            Gson gson = new Gson();
            for (MessageInfo message : messages) {
                ContentValues values = new ContentValues();
                values.put(COLUMN_DATA, gson.toJson(message));
                db.insert(TABLE_NAME, null, values);
            }
            // Without this mark, endTransaction rolls back every insert above.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // The connection is closed here, so every insert call opens a fresh one.
            db.close();
        }
    }

    /**
     * @param db 迁移文件
     * @return 文件中的所有消息
     */
    public static List<MessageInfo> queryAll(SQLiteDatabase db) {
        List<MessageInfo> list = new ArrayList<MessageInfo>();
        Cursor cursor = null;
        try {
            // Ordering by rowid returns the messages in the order insert wrote them.
            cursor = db.query(TABLE_NAME, new String[]{COLUMN_DATA}, null, null, null, null, "rowid");
            Gson gson = new Gson();
            while (cursor.moveToNext()) {
                list.add(gson.fromJson(cursor.getString(0), MessageInfo.class));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // queryAll also closes the database the caller passed in, so that handle cannot be
            // used after this call.
            db.close();
        }
        return list;
    }
}
