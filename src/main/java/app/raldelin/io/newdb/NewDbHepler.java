/*
 * Process-wide singleton that opens a SQLite database at any file path the caller gives, creating
 * the file if needed. TransferMessage uses it for its transfer file.
 */
package app.raldelin.io.newdb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 打开指定路径的数据库文件 (聊天记录的导出/导入文件)
 */
public class NewDbHepler {
    private static NewDbHepler mInstance;

    private NewDbHepler() {
    }

    /**
     * synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized NewDbHepler getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new NewDbHepler();
        }
        return mInstance;
    }

    /**
     * @param path 数据库文件的路径, 不存在时新建
     */
    public SQLiteDatabase getResearchDb(String path) {
        // The caller owns the returned database and is responsible for closing it.
        return SQLiteDatabase.openOrCreateDatabase(path, null);
    }
}
