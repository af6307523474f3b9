/*
 * Wraps the greeting DAO with insert, merge, delete and load operations. The DAO is kept in a
 * static field, so init must be called before any data method; callers in TransferGreetData call
 * init before each use, which reopens the database through NearDBManager.
 */
package app.raldelin.io.nearperson.utils;

import android.content.Context;
import android.util.Log;

import app.raldelin.io.greendao.GreetEntityDao;
import app.raldelin.io.nearperson.entity.GreetEntity;

import java.util.ArrayList;

public class NearDBUtils {
    private static volatile NearDBUtils dbUtils;
    private static NearDBManager nearDBManager;
    private static GreetEntityDao entityDao;

    public static NearDBUtils getInstence() {
        if (dbUtils == null) {
            synchronized (NearDBUtils.class) {
                dbUtils = new NearDBUtils();
            }
        }
        return dbUtils;
    }

    public NearDBUtils init(Context context) {
        nearDBManager = NearDBManager.getInstance().init(context);
        if (null != nearDBManager) {
            entityDao = nearDBManager.getEntityDao();
        }
        return this;
    }

    /**
     * 插入消息，已存在时替换
     *
     * @param dynamicEntity
     * @return 返回的行id为 -1 时为 true
     */

    public boolean insertGreetEntity(GreetEntity dynamicEntity) {
        long result = entityDao.insertOrReplace(dynamicEntity);
        // insertOrReplace returns the row id; this returns true only when that id is -1.
        return result == -1;
    }

    /**
     * 更新inser或replace不起作用可以调用这个更新
     *
     * @param entity
     */
    public void updateEntity(GreetEntity entity) {
        Log.e("数据库header", "updateEntity: entity.header" + entity.header + "---entity.getUid " + entity.getUid());
        // If a record with this uid exists, the incoming entity's first content item is appended
        // to it and its contact fields are copied over; otherwise the entity is inserted as it is.
        GreetEntity greetEntity = entityDao.load(entity.getUid());
        if (greetEntity != null) {
            Log.e("数据库header", "updateEntity: greetEntity.header" + greetEntity.header);
            // Needs entity.contentList to hold at least one item and the stored list to be
            // non-null.
            greetEntity.getContentList().add(entity.contentList.get(0));
            // Prepends the new header only when it is not already a substring of the stored one:
            // stored "a" with new "b" gives "b,a", while new "a" leaves it unchanged.
            if (greetEntity.header.indexOf(entity.header) == -1) {
                greetEntity.header = entity.header + "," + greetEntity.header;
            }
            greetEntity.msgTime = entity.msgTime;
            greetEntity.phone = entity.phone;
            greetEntity.name = entity.name;
            greetEntity.headsmall = entity.headsmall;
            greetEntity.notifyid = entity.notifyid;
            insertGreetEntity(greetEntity);
        } else {
            insertGreetEntity(entity);
        }
    }

    public void deleteAllDate() {
        entityDao.deleteAll();
    }

    public void deleteDataByUid(String uid) {
        entityDao.deleteByKey(uid);
    }

    /**
     * 获取聊天数据
     */
    public ArrayList<GreetEntity> loadAllEntity() {
        ArrayList<GreetEntity> lists = (ArrayList<GreetEntity>) entityDao.loadAll();
        return lists;

    }

    public GreetEntity loadEntity(String uid) {
        GreetEntity greetEntity = entityDao.load(uid);
        return greetEntity;
    }

    public ArrayList<GreetEntity> getListBySort() {
        // msgTime is a String column, so the descending order is lexicographic and matches numeric
        // order only when the values have equal length.
        ArrayList<GreetEntity> lists = (ArrayList<GreetEntity>) entityDao.queryBuilder().orderDesc(GreetEntityDao.Properties.MsgTime).list();
        return lists;
    }


}
