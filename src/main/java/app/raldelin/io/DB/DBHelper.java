/*
 * Opens the app's single SQLite file through one shared helper and creates every table in it on
 * first use. Each table class supplies its own create statement. All tables are reached through
 * the one writable database returned by getResearchDb.
 */
package app.raldelin.io.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库; 所有表都在这里创建, 各表的行按登录用户(loginId)区分
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "research.db";
    private static final int DB_VERSION = 1;

    private static DBHelper mInstance;

    private DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * synchronized so two threads cannot create two helpers. Using the application context keeps
     * the singleton from holding on to an Activity.
     */
    public static synchronized DBHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DBHelper(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * 所有表共用的可写数据库
     */
    public SQLiteDatabase getResearchDb() {
        return getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(UserTable.getCreateTableSQLString());
        db.execSQL(SessionTable.getCreateTableSQLString());
        db.execSQL(MessageTable.getCreateTableSQLString());
        db.execSQL(RoomTable.getCreateTableSQLString());
        db.execSQL(RoomUserTable.getCreateTableSQLString());
        db.execSQL(ChatMsgTable.getCreateTableSQLString());
        db.execSQL(ChatSessionTable.getCreateTableSQLString());
        db.execSQL(InfoMsgTable.getCreateTableSQLString());
        db.execSQL(UserInfoTable.getCreateTableSQLString());
        db.execSQL(AnimationTable.getCreateTableSQLString());
        db.execSQL(GifFavoriteTable.getCreateTableSQLString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
