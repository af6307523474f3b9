/*
 * Opens a per-user greenDAO database and exposes its MsgTypeMoudleDao through a lazily created
 * shared instance. getInstence builds that instance once under double-checked locking. close
 * detaches it and releases the session and helper, so the next getInstence reopens the database
 * for whichever user is then current.
 */
package app.raldelin.io.ui.infochange.utils;

import android.content.Context;

import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.greendao.DaoMaster;
import app.raldelin.io.greendao.DaoSession;
import app.raldelin.io.greendao.MsgTypeMoudleDao;

public class MsgTypeDbManager {
    private DaoMaster.DevOpenHelper helper;
    private static String DB_NAME = "MSG_NAME";
    private DaoSession mDaoSession;
    private DaoMaster mDaoMaster;
    /**
     * volatile so that a thread skipping the lock sees a fully constructed manager.
     */
    private static volatile MsgTypeDbManager manager;
    private MsgTypeMoudleDao moudleDao;

    /**
     * The first caller's user id fixes the database until close is called. Later calls
     * ignore their context.
     */
    public static MsgTypeDbManager getInstence(Context context) {
        if (manager == null) {
            synchronized (MsgTypeDbManager.class) {
                if (manager == null) {
                    manager = new MsgTypeDbManager(context);
                }
            }
        }
        return manager;
    }

    public MsgTypeDbManager(Context context) {
        String id = ResearchCommon.getUserId(context);
        // The database name is the user id followed by MSG_NAME, so id "42" opens "42MSG_NAME" and
        // each user's records stay in a separate database.
        helper = new DaoMaster.DevOpenHelper(context, id + DB_NAME, null);
        mDaoMaster = new DaoMaster(helper.getWritableDb());
        mDaoSession = mDaoMaster.newSession();
        moudleDao = mDaoSession.getMsgTypeMoudleDao();
    }

    public MsgTypeMoudleDao getMoudleDao() {
        return moudleDao;
    }

    /**
     * Fields are nulled, so a second close does nothing. The next getInstence opens a new instance.
     */
    public void close() {
        synchronized (MsgTypeDbManager.class) {
            // A manager built directly through the public constructor can be closed without
            // clearing the shared one.
            if (manager == this) {
                manager = null;
            }
        }
        if (mDaoSession != null) {
            mDaoSession.clear();
            mDaoSession = null;
        }
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }
}
