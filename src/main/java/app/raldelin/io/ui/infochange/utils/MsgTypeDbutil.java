/*
 * Record operations on message-type entries keyed by sender uid, run on the DAO of the shared
 * MsgTypeDbManager. Its own shared instance is created lazily in the same way and keeps the DAO
 * fetched at construction. close clears this instance and closes the manager, so both are rebuilt
 * together on the next getInstence.
 */
package app.raldelin.io.ui.infochange.utils;

import android.content.Context;

import app.raldelin.io.greendao.MsgTypeMoudleDao;
import app.raldelin.io.ui.infochange.moudle.MsgTypeMoudle;

import java.util.List;

public class MsgTypeDbutil {
    private static volatile MsgTypeDbutil dbutil;
    private MsgTypeDbManager manager;
    private MsgTypeMoudleDao moudleDao;

    public static MsgTypeDbutil getInstence(Context context) {
        if (dbutil == null) {
            synchronized (MsgTypeDbutil.class) {
                if (dbutil == null) {
                    dbutil = new MsgTypeDbutil(context);
                }
            }
        }
        return dbutil;
    }

    public MsgTypeDbutil(Context context) {
        manager = MsgTypeDbManager.getInstence(context);
        moudleDao = manager.getMoudleDao();
    }

    public void insertData(MsgTypeMoudle moudle) {
        // An upsert keyed by fromUid: an existing row keeps every stored field except msgType, and
        // only an unknown uid is inserted whole.
        MsgTypeMoudle unique = moudleDao.load(moudle.getFromUid());
        if (unique != null) {
            unique.setMsgType(moudle.getMsgType());
            moudleDao.update(unique);
        } else {
            moudleDao.insertOrReplace(moudle);
        }
    }

    public void insertDatas(List<MsgTypeMoudle> moudleList) {
        // Entries are applied in list order, so for a repeated uid the last entry's msgType wins;
        // an empty list does nothing.
        for (int i = 0; i < moudleList.size(); i++) {
            insertData(moudleList.get(i));
        }
    }

    public void deleteDataById(String id) {
        moudleDao.deleteByKey(id);
    }

    public List<MsgTypeMoudle> queryAll() {
        List<MsgTypeMoudle> userChatMsgLogs = moudleDao.loadAll();
        return userChatMsgLogs;
    }

    public void deleteData(MsgTypeMoudle moudle) {
        moudleDao.delete(moudle);
    }

    public void deleteAll() {
        moudleDao.deleteAll();
    }

    /**
     * Closes the shared manager. The next getInstence builds a new instance on a new manager.
     */
    public void close() {
        synchronized (MsgTypeDbutil.class) {
            if (dbutil == this) {
                dbutil = null;
            }
        }
        // The manager came from MsgTypeDbManager.getInstence, so this closes the manager shared by
        // all callers of that method.
        manager.close();
    }
}
