/*
 * Opens a greenDAO database of greeting entities for the logged-in user and hands out its DAO. The
 * file name is the user id followed by GREET_DATA, so init must run after login and again when the
 * user changes. getEntityDao returns null until init has run, and closeDB releases the helper and
 * session but leaves the DAO field set.
 */
package app.raldelin.io.nearperson.utils;

import android.content.Context;

import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.greendao.DaoMaster;
import app.raldelin.io.greendao.DaoSession;
import app.raldelin.io.greendao.GreetEntityDao;

import org.greenrobot.greendao.query.QueryBuilder;

public class NearDBManager {
    private static final String GREET_DB_NAME = "GREET_DATA";

    private static volatile NearDBManager greetDbUtils;
    private DaoMaster.DevOpenHelper openHelper;
    private DaoMaster greetMaster;
    private DaoSession greetSession;
    private Context mContext;

    private GreetEntityDao entityDao;

    public GreetEntityDao getEntityDao() {
        return entityDao;
    }

    //单例获取工具类
    public static NearDBManager getInstance() {
        if (greetDbUtils == null) {
            synchronized (NearDBManager.class) {
                greetDbUtils = new NearDBManager();
            }
        }
        return greetDbUtils;

    }

    //初始化
    public NearDBManager init(Context context) {
        this.mContext = context;
        // Closes the helper from an earlier init before replacing it, so re-initialising for
        // another user does not leave the old database open.
        if (null != openHelper) {
            openHelper.close();
        }
        openHelper = new DaoMaster.DevOpenHelper(mContext, ResearchCommon.getUserId(context) + GREET_DB_NAME);
        if (null != openHelper) {
            greetMaster = new DaoMaster(openHelper.getWritableDb());
            greetSession = greetMaster.newSession();
            entityDao = greetSession.getGreetEntityDao();
        }

        return this;
    }


    //开启数据库的日志信息
    public void setDebug() {
        // Turns on greenDAO SQL and bound-value logging for all queries; nothing here turns it
        // off.
        QueryBuilder.LOG_SQL = true;
        QueryBuilder.LOG_VALUES = true;
    }

    //关闭所有的操作, 数据实体为空
    public void closeDB() {
        //关闭Help数据库
        if (null != openHelper) {
            openHelper.close();
            openHelper = null;
        }
        //关闭Session
        if (null != greetSession) {
            greetSession.clear();
            greetSession = null;
        }
    }

}
