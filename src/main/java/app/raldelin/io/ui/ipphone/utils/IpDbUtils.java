/*
 * Wraps the contact and call-history DAOs from IpDbManager with the queries the phone screens
 * need. The manager and both DAOs sit in static fields shared by every caller, so the order is
 * init, then setMoudleDao for each DBtype to be used. A method whose DAO was never selected fails
 * with a NullPointerException. Several methods keep history rows in step with contacts by
 * rewriting their name and tel_id and saving them back through insertOrReplace.
 */
package app.raldelin.io.ui.ipphone.utils;

import android.content.Context;
import android.util.Log;

import app.raldelin.io.greendao.CallHistoryMoudleDao;
import app.raldelin.io.greendao.IPCallMoudleDao;
import app.raldelin.io.ui.ipphone.entity.CallHistoryMoudle;
import app.raldelin.io.ui.ipphone.entity.IPCallMoudle;
import app.raldelin.io.ui.ipphone.enumtype.DBtype;

import java.util.ArrayList;
import java.util.List;

/*
 只要的管理员，封装各种常用操作
 */
public class IpDbUtils {
    private volatile static IpDbUtils ipDbUtils;
    /**
     * Static, so the last init call decides which user's databases every caller sees.
     */
    private static IpDbManager manager;
    private static IPCallMoudleDao callMoudleDao;
    private static CallHistoryMoudleDao historyDao;

    public static IpDbUtils getInstence() {
        if (ipDbUtils == null) {
            synchronized (IpDbUtils.class) {
                if (ipDbUtils == null) {
                    ipDbUtils = new IpDbUtils();
                }
            }
        }
        return ipDbUtils;
    }

    /**
     * Re-initialises the shared manager. DAOs selected earlier keep pointing at the old ones until
     * setMoudleDao is called again.
     */
    public IpDbUtils init(Context mContext) {
        manager = IpDbManager.getInsence().init(mContext);
        return this;
    }

    /**
     * Copies the DAO reference the manager holds at this moment. Any other DBtype leaves both
     * fields unchanged.
     */
    public IpDbUtils setMoudleDao(DBtype dBtype) {
        switch (dBtype) {
            case RECENT_CALL:
                historyDao = manager.getRecentMoudleDao();
                break;
            case CONTACT:
                callMoudleDao = manager.getContactMoudleDao();
                break;
        }
        return this;
    }

    public boolean insertContactData(IPCallMoudle other) {
        Log.e("存储的数据", "insertContactData: "+other.toString() );
        return callMoudleDao.insertOrReplace(other) == -1;
    }

    public boolean insertHistoryData(CallHistoryMoudle other) {
        return historyDao.insertOrReplace(other) == -1;
    }

    public void updataBykey(IPCallMoudle other) {
        callMoudleDao.update(other);
    }

    /**
     * A null list throws here, unlike insertHisDataList, which ignores null.
     */
    public void insertDataList(List<IPCallMoudle> list) {
        for (int i = 0; i < list.size(); i++) {
            insertContactData(list.get(i));
        }
    }

    public void insertHisDataList(List<CallHistoryMoudle> list) {
        if (list!= null){
            for (int i = 0; i < list.size(); i++) {
                insertHistoryData(list.get(i));
            }
        }
    }

    public void clearHistoryDB() {
        historyDao.deleteAll();
    }

    public void deleteHistoryMoudle(CallHistoryMoudle other) {
        historyDao.delete(other);
    }

    public void deleteData(IPCallMoudle moudle) {
        callMoudleDao.delete(moudle);
    }

    public void updateData(IPCallMoudle moudle) {
        callMoudleDao.update(moudle);
    }

    public List<IPCallMoudle> getAllContactData() {
        return callMoudleDao.loadAll();
    }

    /**
     * Sorts by uid descending and takes one row. With no contacts, get(0) throws
     * IndexOutOfBoundsException.
     */
    public String getLatesContactData() {
        List<IPCallMoudle> moudles = callMoudleDao.queryBuilder().orderDesc(IPCallMoudleDao.Properties.Uid).limit(1).list();
        return moudles.get(0).uid;
    }

    /**
     * Returns the id of the first row when history is sorted by phone descending, or "0" when the
     * table is empty.
     */
    public String getLatesHistoryData() {
        historyDao.loadAll();
        List<CallHistoryMoudle> moudles = historyDao.queryBuilder().orderDesc(CallHistoryMoudleDao.Properties.Phone).list();
        List<CallHistoryMoudle> moudle = historyDao.queryBuilder().orderDesc(CallHistoryMoudleDao.Properties.Phone).limit(1).list();
        if (moudle == null || moudle.size() == 0) {
            return "0";
        } else {
            return moudle.get(0).id;
        }
    }

    public List<CallHistoryMoudle> getAllHisData() {
        return historyDao.loadAll();
    }

    /**
     * unique() returns null for no match and throws a DaoException when more than one contact has
     * the phone, so each phone is expected to appear at most once.
     */
    public boolean isHaveThePhone(String phone) {
        if (callMoudleDao.queryBuilder().where(IPCallMoudleDao.Properties.Phone.eq(phone)).unique() != null) {
            return true;
        } else
            return false;
    }

    public IPCallMoudle doHaveThePhone(String phone) {
        IPCallMoudle moudle = callMoudleDao.queryBuilder().where(IPCallMoudleDao.Properties.Phone.eq(phone)).unique();
        return moudle;
    }

    public List<CallHistoryMoudle> getListBySort() {
        return historyDao.queryBuilder().orderDesc(CallHistoryMoudleDao.Properties.Time).list();
    }

    /**
     * Looks up by tel_id first, and by phone only when tel_id is null. A history row whose tel_id
     * was cleared to "" is searched by uid "", not by phone. A null row, or a row with both fields
     * null, gives null.
     */
    public IPCallMoudle getContactByHistoryMoudle(CallHistoryMoudle moudle) {
        String uid = null;
        String phone = null;
        IPCallMoudle first = null;
        if (moudle != null) {
            uid = moudle.getTel_id();
            phone = moudle.getPhone();
        }
        if (uid != null)
            first = callMoudleDao.queryBuilder().where(IPCallMoudleDao.Properties.Uid.eq(uid)).build().unique();
        else if (phone != null)
            first = callMoudleDao.queryBuilder().where(IPCallMoudleDao.Properties.Phone.eq(phone)).build().unique();
        else
            return null;
        return first;
    }

    /**
     * A null phone returns null, not an empty list; otherwise the newest calls come first.
     */
    public List<CallHistoryMoudle> getHistoryByPhone(String phone) {
        List<CallHistoryMoudle> his = null;
        if (phone != null)
            his = historyDao.queryBuilder().where(CallHistoryMoudleDao.Properties.Phone.eq(phone)).orderDesc(CallHistoryMoudleDao.Properties.Time).list();
        return his;
    }

    /**
     * For the history rows linked to this contact's uid, rows whose phone no longer equals the
     * contact's phone are unlinked by blanking name and tel_id, and matching rows take the new
     * name. Example: a contact moved from number A to B keeps its link only on rows for B.
     */
    public void updateHistoryByMoudleuid(IPCallMoudle moudle) {
        if (moudle != null) {
            String name = moudle.Name;
            String Phone = moudle.Phone;
            String uid = moudle.uid;
            List<CallHistoryMoudle> moudles;
            moudles = historyDao
                    .queryBuilder()
                    .where(CallHistoryMoudleDao.Properties.Tel_id.eq(uid))
                    .list();
            for (int i = 0; i < moudles.size(); i++) {
                CallHistoryMoudle iter = moudles.get(i);
                if (!iter.phone.equals(Phone)) {
                    iter.name = "";
                    iter.tel_id = "";
                } else {
                    iter.name = name;
                }
            }
            insertHisDataList(moudles);
        }
    }

    /**
     * Links every history row with the contact's phone to this contact by copying uid and name,
     * whatever contact the row pointed to before.
     */
    public void updateHistoryByMoudlePhone(IPCallMoudle moudle) {
        if (moudle != null) {
            String name = moudle.Name;
            String Phone = moudle.Phone;
            String uid = moudle.uid;
            List<CallHistoryMoudle> moudles;
            moudles = historyDao
                    .queryBuilder()
                    .where(CallHistoryMoudleDao.Properties.Phone.eq(Phone))
                    .list();
            for (int i = 0; i < moudles.size(); i++) {
                CallHistoryMoudle iter = moudles.get(i);
                iter.tel_id = uid;
                iter.name = name;
            }
            insertHisDataList(moudles);
        }
    }

    public void close() {
        manager.closeeDb();
    }


    /**
     * Deletes matching rows one at a time; an unknown phone deletes nothing.
     */
    public void deleteHistoryMoudleByPhone(String phone) {
        List<CallHistoryMoudle> moudles = historyDao.queryBuilder().where(CallHistoryMoudleDao.Properties.Phone.eq(phone)).list();
        if (moudles != null)
            for (int i = 0; i < moudles.size(); i++) {
                historyDao.delete(moudles.get(i));
            }
    }

    public void deleteHistoryMoudleByUid(String uid) {
        List<CallHistoryMoudle> moudles = historyDao.queryBuilder().where(CallHistoryMoudleDao.Properties.Tel_id.eq(uid)).list();
        if (moudles != null)
            for (int i = 0; i < moudles.size(); i++) {
                historyDao.delete(moudles.get(i));
            }
    }

    public List<IPCallMoudle> selectContactsByPhone(String phone) {
        return callMoudleDao.queryBuilder().where(IPCallMoudleDao.Properties.Phone.eq(phone)).list();
    }

    /**
     * Unlinks every history row with this phone from its contact and leaves the rows in place;
     * clearDataByPhone does the same starting from a contact.
     */
    public void resetNameByPhone(String phone) {
        List<CallHistoryMoudle> moudles = historyDao.queryBuilder().where(CallHistoryMoudleDao.Properties.Phone.eq(phone)).list();
        for (int i = 0; i < moudles.size(); i++) {
            CallHistoryMoudle iterator = moudles.get(i);
            iterator.name = "";
            iterator.tel_id = "";
        }
        insertHisDataList(moudles);
    }

    public List<IPCallMoudle> getIPMoudleByPhone(String phone) {
        return callMoudleDao.queryBuilder().where(IPCallMoudleDao.Properties.Phone.eq(phone)).list();
    }

    /**
     * Replaces the local contact table with the given list. All rows are deleted first, so a null
     * list leaves the table empty.
     */
    public void updateIPMoudleyByNet(ArrayList<IPCallMoudle> nets) {
        callMoudleDao.deleteAll();
        if (nets != null)
            for (int i = 0; i < nets.size(); i++) {
                insertContactData(nets.get(i));
            }
    }

    public void clearDataByPhone(IPCallMoudle destorys) {
        if (destorys != null) {
            String phone = destorys.getPhone();
            List<CallHistoryMoudle> historyMoudles = historyDao.queryBuilder().where(CallHistoryMoudleDao.Properties.Phone.eq(phone)).list();
            for (int i = 0; i < historyMoudles.size(); i++) {
                CallHistoryMoudle hmoudle = historyMoudles.get(i);
                hmoudle.name = "";
                hmoudle.tel_id = "";
            }
            insertHisDataList(historyMoudles);
        }
    }

    /**
     * Records the end time and duration on the history row with this id. An unknown id changes
     * nothing, and duplicate ids make unique() throw.
     */
    public void uploadTime(String id, String date_time2, int period) {
        CallHistoryMoudle moudle = historyDao.queryBuilder().where(CallHistoryMoudleDao.Properties.Id.eq(id)).unique();
        if (moudle != null) {
            Log.e("更新数据", "uploadTime:unique= " + moudle.toString());
            moudle.end_time = date_time2;
            moudle.duration = period;
            historyDao.update(moudle);
        }
    }
}
