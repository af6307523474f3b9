/*
 * Holds two greenDAO databases for the whole process, one for contacts and one for recent calls,
 * each named by prefixing the current user id. init must run before the getters return anything.
 * It closes any helpers from a previous init, opens both databases writable, and builds a session
 * and DAO for each. closeeDb releases the helpers and sessions, after which init must be called
 * again.
 */
package app.raldelin.io.ui.ipphone.utils;

import android.content.Context;

import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.greendao.CallHistoryMoudleDao;
import app.raldelin.io.greendao.DaoMaster;
import app.raldelin.io.greendao.DaoSession;
import app.raldelin.io.greendao.IPCallMoudleDao;

import org.greenrobot.greendao.query.QueryBuilder;

public class IpDbManager {
    /**
     * Suffixes appended to the user id, so each user id gets its own pair of database files.
     */
    private static final String CONTACT_DB_NAME = "IP_CONTACT_DATA";
    private static final String RECENT_DB_NAME = "RECENT_CALL_DATA";
    private Context mContext;
    private volatile static IpDbManager ipDbUtils;
    private DaoMaster.DevOpenHelper contactHelper, recentHelper;
    private DaoMaster contactMaster, recentMaster;
    private DaoSession contactSession, recentSession;
    private IPCallMoudleDao contactDao;
    private CallHistoryMoudleDao recentDao;

    /**
     * Double-checked locking; the volatile field makes the fully constructed instance visible to
     * other threads.
     */
    public static IpDbManager getInsence() {
        if (ipDbUtils == null) {
            synchronized (IpDbManager.class) {
                if (ipDbUtils == null) {
                    ipDbUtils = new IpDbManager();
                }
            }
        }
        return ipDbUtils;
    }

    /**
     * Can be called again, for example for another user id. The old helpers are closed first so
     * their connections are not left open, then new ones are opened under the current user id.
     * Returns this for chaining.
     */
    public IpDbManager init(Context mContext) {
        this.mContext = mContext;
        if (contactHelper != null) {
            contactHelper.close();
        }
        if (recentHelper != null) {
            recentHelper.close();
        }
        contactHelper = new DaoMaster.DevOpenHelper(mContext, ResearchCommon.getUserId(mContext) + CONTACT_DB_NAME, null);
        recentHelper = new DaoMaster.DevOpenHelper(mContext, ResearchCommon.getUserId(mContext) + RECENT_DB_NAME, null);
        if (contactHelper != null) {
            contactMaster = new DaoMaster(contactHelper.getWritableDb());
            contactSession = contactMaster.newSession();
            contactDao = contactSession.getIPCallMoudleDao();
        }
        if (recentHelper != null) {
            recentMaster = new DaoMaster(recentHelper.getWritableDb());
            recentSession = recentMaster.newSession();
            recentDao = recentSession.getCallHistoryMoudleDao();
        }
        return this;
    }

    public DaoSession getmContactDaoSession() {
        return contactSession;
    }

    public IPCallMoudleDao getContactMoudleDao() {
        return contactDao;
    }

    public DaoSession getmRecentDaoSession() {
        return recentSession;
    }

    public CallHistoryMoudleDao getRecentMoudleDao() {
        return recentDao;
    }

    /**
     * Sets static QueryBuilder flags, so SQL and bound values are logged for every greenDAO query
     * in the process, not just for these two databases.
     */
    public void setDebug() {
        QueryBuilder.LOG_SQL = true;
        QueryBuilder.LOG_VALUES = true;
    }

    /**
     * Clears each session's cached entities and drops the helper and session references. The DAO
     * and master fields still point at the old objects, so init is needed before the databases are
     * used again.
     */
    public void closeeDb() {
        if (contactHelper != null) {
            contactHelper.close();
            contactHelper = null;
        }
        if (contactSession != null) {
            contactSession.clear();
            contactSession = null;
        }
        if (recentHelper != null) {
            recentHelper.close();
            recentHelper = null;
        }

        if (recentSession != null) {
            recentSession.clear();
            recentSession = null;
        }

    }

}
