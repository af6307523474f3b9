/*
 * Stores and queries the app's local SQLite data through greenDAO: friend-request items
 * (NewFriendItem), phone-book contacts (SysContacts) and ring entries (DbRingBean). Callers reach
 * it only through getInstance(), which builds one shared open helper over a single database file
 * using the application context. Every public method opens its own DaoSession on the writable or
 * readable database, runs a query or change and returns, so no entity cache is shared between
 * calls. Friend-request queries are always narrowed to the user id from ResearchCommon.getUserId,
 * while contact queries filter on a login id that the caller passes in.
 */
package app.raldelin.io.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.greendao.bean.DbRingBean;
import app.raldelin.io.map.BMapApiApp;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class DbManager {

	private Context context;
	/**
	 * The single shared instance, created lazily by getInstance().
	 */
	private static DbManager dbUtils;

	/**
	 * 数据库名称
	 */
	private static final String dbName = "tahceelegde.db";

	/**
	 * Helper that opens or creates the database file; the two database getters rebuild it if it is
	 * null.
	 */
	private DaoMaster.DevOpenHelper openHelper;

	/**
	 * Private so that instances come only from getInstance(); the context is the application
	 * context from BMapApiApp.
	 */
	private DbManager() {
		context = BMapApiApp.getContext();
		openHelper = new DaoMaster.DevOpenHelper(context, dbName, null);
	}

	/**
	 * 双重检查加锁机制
	 */
	public static DbManager getInstance() {
		// The outer check skips locking once the instance exists, and the inner check stops two
		// threads that both saw null from each building a manager.
		if (dbUtils == null) {//这句代码主要是解决了 lock 之后的性能问题
			synchronized (DbManager.class) {
				if (dbUtils == null) {
					dbUtils = new DbManager();
				}
			}
		}
		return dbUtils;
	}

	/**
	 * Returns a database from the shared helper; readers and writers use the same file.
	 */
	public SQLiteDatabase getReadableDatabase() {
		if (openHelper == null) {
			openHelper = new DaoMaster.DevOpenHelper(context, dbName, null);
		}
		SQLiteDatabase db = openHelper.getReadableDatabase();
		return db;
	}

	/**
	 * 获取可写数据库
	 */
	private SQLiteDatabase getWritableDatabase() {
		if (openHelper == null) {
			openHelper = new DaoMaster.DevOpenHelper(context, dbName, null);
		}
		SQLiteDatabase db = openHelper.getWritableDatabase();
		return db;
	}


	/**
	 * 插入一条记录，表里面要没有与之相同的记录：新的好友的请求
	 */
	public void saveNewFriendItem(NewFriendItem info) {
		// Looks up every row for the current login and this uid; if one of them has the same
		// colorBgtype, it is replaced by deleting it and inserting the new item, otherwise the
		// item is saved.
		DaoSession daoSession = new DaoMaster(getWritableDatabase()).newSession();
		NewFriendItemDao infoDao = daoSession.getNewFriendItemDao();
		List<NewFriendItem> uniques = infoDao.queryBuilder().where(NewFriendItemDao.Properties.LoginId.eq(ResearchCommon.getUserId(context)),NewFriendItemDao.Properties.Uid.eq(info.getUid())).list();
		Log.d("cdscdscdscds", "uniques: " + uniques);
		Log.d("cdscdscdscds", "info: " + info.getColorBgtype());
		if (uniques != null && uniques.size() > 0) {
			for (NewFriendItem infos : uniques) {
				// Only a row whose colorBgtype matches is replaced, so one uid can keep separate
				// rows for different colorBgtype values.
				if (info.getColorBgtype() == (infos.getColorBgtype())) {
					Log.d("cdscdscdscds", "1");
					Log.d("cdscdscdscds", "unique" + infos);
					infoDao.delete(infos);
					Log.d("cdscdscdscds", "1" + infoDao.hasKey(info));
					// Deleting and then inserting gives the item a new row, so it sorts first when
					// the lists below are ordered by DbId descending.
					infoDao.insert(info);
					Log.d("cdscdscdscds", "1" + infoDao.hasKey(info));
					Log.d("cdscdscdscds", "info" + info);
					return;
				}
			}
		}

		Log.d("cdscdscdscds", "2" + infoDao.hasKey(info));
		// greenDAO's save updates when the entity already has a key and inserts otherwise.
		infoDao.save(info);
	}

	/**
	 * 倒序查找所有的 新的好友 NewFriendItem
	 *
	 * @return 新的好友
	 */
	public List<NewFriendItem> getNewFriendItems() {
		DaoSession daoSession = new DaoMaster(getWritableDatabase()).newSession();
		NewFriendItemDao infoDao = daoSession.getNewFriendItemDao();
		// Friend items for the current login whose colorBgtype is 3, newest DbId first.
		return infoDao.queryBuilder().where(NewFriendItemDao.Properties.LoginId.eq(ResearchCommon.getUserId(context)),NewFriendItemDao.Properties.ColorBgtype.eq(new Integer(3))).orderDesc(NewFriendItemDao.Properties.DbId).list();
	}

	public void deleteByFriends(String uid){
		DaoSession daoSession = new DaoMaster(getWritableDatabase()).newSession();
		NewFriendItemDao infoDao = daoSession.getNewFriendItemDao();
		// Removes every row for the current login with this uid, whatever its colorBgtype.
		List<NewFriendItem> newFriendItems = infoDao.queryBuilder().where(NewFriendItemDao.Properties.LoginId.eq(ResearchCommon.getUserId(context)),NewFriendItemDao.Properties.Uid.eq(uid)).list();
		for(NewFriendItem item : newFriendItems){
			if(item!=null){
				infoDao.delete(item);
			}
		}
	}

	public List<NewFriendItem> getNewFriendItems2() {
		DaoSession daoSession = new DaoMaster(getWritableDatabase()).newSession();
		NewFriendItemDao infoDao = daoSession.getNewFriendItemDao();
		QueryBuilder<NewFriendItem> itemQueryBuilder = infoDao.queryBuilder();
		Log.d("dcdscsdcsd", "itemQueryBuilder: "+itemQueryBuilder.where(NewFriendItemDao.Properties.LoginId.eq(ResearchCommon.getUserId(context)),NewFriendItemDao.Properties.ColorBgtype.notEq(new Integer(3))).orderDesc(NewFriendItemDao.Properties.DbId).list());
		Log.d("dcdscsdcsd", "itemQueryBuilderNO: "+itemQueryBuilder.where(NewFriendItemDao.Properties.LoginId.eq(ResearchCommon.getUserId(context)),NewFriendItemDao.Properties.ColorBgtype.notEq(new Integer(3))).list());
		Log.d("dcdscsdcsd","itemQueryBuilderNO: "+itemQueryBuilder.where(NewFriendItemDao.Properties.LoginId.eq(ResearchCommon.getUserId(context)),NewFriendItemDao.Properties.ColorBgtype.notEq(new Integer(3))).orderAsc(NewFriendItemDao.Properties.DbId).list());
		// Returns the current login's items whose colorBgtype is anything other than 3, the
		// counterpart of getNewFriendItems.
		return itemQueryBuilder.where(NewFriendItemDao.Properties.LoginId.eq(ResearchCommon.getUserId(context)),NewFriendItemDao.Properties.ColorBgtype.notEq(new Integer(3))).list();
	}

	/**
	 * 删除符合条件的 新的好友item
	 */
	public void deleteNewFriendItem(NewFriendItem info) {
		DaoSession daoSession = new DaoMaster(getWritableDatabase()).newSession();
		NewFriendItemDao infoDao = daoSession.getNewFriendItemDao();
		// Deletes only the rows for this uid whose colorBgtype equals the given item's; other rows
		// for the same uid stay.
		List<NewFriendItem> uniques = infoDao.queryBuilder().where(NewFriendItemDao.Properties.LoginId.eq(ResearchCommon.getUserId(context)),NewFriendItemDao.Properties.Uid.eq(info.getUid())).list();
		for (NewFriendItem infos : uniques) {
			if (infos != null && info.getColorBgtype() == (infos.getColorBgtype())) {
				infoDao.delete(infos);
				error("delete:" + info.getName() + "," + info.getPhone());
			}
		}
	}


	/**
	 * 删除有主键的数据
	 */
	public void deleteNewFriendItemHasId(List<NewFriendItem> items) {

		// A null or empty list returns before any session is opened.
		if(items==null ||items.size() < 1){
			return;
		}
		DaoSession daoSession = new DaoMaster(getWritableDatabase()).newSession();
		NewFriendItemDao infoDao = daoSession.getNewFriendItemDao();
		for(NewFriendItem newFriendItem : items){
			// Deletes by primary key, so each item must carry the DbId it was loaded with.
			infoDao.deleteByKey(newFriendItem.getDbId());
		}

	}

	public void updateFriendItem(String uid, int type) {
		DaoSession daoSession = new DaoMaster(getWritableDatabase()).newSession();
		NewFriendItemDao infoDao = daoSession.getNewFriendItemDao();
		// Sets the same type on every row of this uid for the current login and writes each one
		// back.
		List<NewFriendItem> uniques = infoDao.queryBuilder().where(NewFriendItemDao.Properties.LoginId.eq(ResearchCommon.getUserId(context)),NewFriendItemDao.Properties.Uid.eq(uid)).list();
		for (NewFriendItem infos : uniques) {
			if (infos != null ) {
				infos.setType(type);
				infoDao.save(infos);

			}
		}
	}

	/**
	 * 替换当前登录用户的手机通信录联系人
	 *
	 * @param infos
	 */
	public void saveSyscontacts(List<SysContacts> infos, String name) {
		DaoSession daoSession = new DaoMaster(getWritableDatabase()).newSession();
		SysContactsDao infoDao = daoSession.getSysContactsDao();
		// Clears every contact stored under this login id, then saves the new list; the two steps
		// are not one transaction, so a failure part way can leave the old rows gone and only some
		// of the new ones written.
		List<SysContacts> uniques = infoDao.queryBuilder().where(SysContactsDao.Properties.LoginId.eq(name)).list();
		for (SysContacts unique : uniques) {
			infoDao.delete(unique);
		}
		for (SysContacts info : infos) {
			infoDao.save(info);
		}
	}

	/**
	 * 查询所有记录:联系人列表
	 */
	public List<SysContacts> getSyscontacts(String name) {
		DaoSession daoSession = new DaoMaster(getWritableDatabase()).newSession();
		SysContactsDao infoDao = daoSession.getSysContactsDao();
		QueryBuilder<SysContacts> itemQueryBuilder = infoDao.queryBuilder();
		Log.d("cdscdcsdcdvfdvd", "itemQueryBuilder: "+itemQueryBuilder);
		// Returns every contact stored under this login id, with no ordering.
		List<SysContacts> uniques = itemQueryBuilder .where(SysContactsDao.Properties.LoginId.eq(name)).list();
		Log.d("cdscdcsdcdvfdvd", "uniques: "+uniques);

		return uniques;
	}

	/**
	 * 查询通信录联系人
	 */
	public SysContacts getSyscontacts(String name, String mobile) {
		// An empty login id or number returns null before the database is touched.
		if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(name)) {
			return null;
		}
		DaoSession daoSession = new DaoMaster(getReadableDatabase()).newSession();
		SysContactsDao infoDao = daoSession.getSysContactsDao();
		List<SysContacts> uniques = infoDao.queryBuilder().where(SysContactsDao.Properties.LoginId.eq(name), SysContactsDao.Properties.Phone.eq(mobile)).list();
		if (uniques != null && uniques.size() > 0) {
			// When several contacts share the number, only the first row returned is used.
			return uniques.get(0);
		}
		return null;
	}


	/**
	 * 删除符合条件的联系人
	 */
	public void deleteSyscont(String name, String info) {
		DaoSession daoSession = new DaoMaster(getWritableDatabase()).newSession();
		SysContactsDao infoDao = daoSession.getSysContactsDao();
		// Deletes every contact under this login id whose phone equals the given string.
		List<SysContacts> uniques = infoDao.queryBuilder().where(SysContactsDao.Properties.LoginId.eq(name), SysContactsDao.Properties.Phone.eq(info)).list();
		if (uniques != null) {
			for (SysContacts infos : uniques) {
				infoDao.delete(infos);
			}
		}
	}


	/**
	 * 删除当前登录用户的所有联系人
	 */
	public void clearSyscontacts(String name) {
		DaoSession daoSession = new DaoMaster(getReadableDatabase()).newSession();
		SysContactsDao infoDao = daoSession.getSysContactsDao();
		List<SysContacts> uniques = infoDao.queryBuilder().where(SysContactsDao.Properties.LoginId.eq(name)).list();
		for (SysContacts unique : uniques) {
			infoDao.delete(unique);
		}
	}

	public void updateSyscontacts(SysContacts request) {
		DaoSession daoSession = new DaoMaster(getWritableDatabase()).newSession();
		SysContactsDao contactsDao = daoSession.getSysContactsDao();
		// update matches the row by its key, so the contact must already have one.
		contactsDao.update(request);
	}


	/**
	 * 查询 type 为 1 且未删除的联系人
	 */
	public List<SysContacts> getAppUserSyscontacts(String name) {
		DaoSession daoSession = new DaoMaster(getWritableDatabase()).newSession();
		SysContactsDao infoDao = daoSession.getSysContactsDao();
		QueryBuilder<SysContacts> it = infoDao.queryBuilder();
		it.where(SysContactsDao.Properties.LoginId.eq(name)).list();
		// Contacts for this login id with type 1 and delete 0.
		List<SysContacts> uniques2 = it.where(SysContactsDao.Properties.LoginId.eq(name),SysContactsDao.Properties.Type.eq(1), SysContactsDao.Properties.Delete.eq(0)).list();
		Log.d("csdcvdsvdfv", "uniques: "+uniques2);
		return uniques2;
	}

	public List<DbRingBean> getRingBeans(int iType, int metype) {
		DaoSession daoSession = new DaoMaster(getWritableDatabase()).newSession();
		DbRingBeanDao ringBeanDao = daoSession.getDbRingBeanDao();
		// The LIKE pattern needs D_ID to start with "##", iType, "##" and at least one more
		// character, since _ matches one character and % any run; for iType 5 it matches "##5##a1"
		// but not "##5##".
		return ringBeanDao.queryBuilder().where(DbRingBeanDao.Properties.Type.eq(metype), DbRingBeanDao.Properties.DId.like("##" + iType + "##_%")).orderAsc(DbRingBeanDao.Properties.Id).list();
	}

	/**
	 * 当 sType 为 0 时先删除同类的已有铃声
	 */
	public void saveRings(List<DbRingBean> ringBeans, final int dType, final int sType) {

		// Reads the first element, so the list must be non-empty or this throws before anything is
		// written.
		Log.d("dfvgreferfer", " ringBeans: "+ringBeans.get(0).getName());
		DaoSession daoSession = new DaoMaster(getWritableDatabase()).newSession();
		DbRingBeanDao ringBeanDao = daoSession.getDbRingBeanDao();
		Log.d("dfvgreferfer", " sType: "+sType);
		// Only when sType is 0 are the existing rows with type 0 and this dType prefix removed
		// first, so new rings replace them; any other sType just adds rows.
		if (sType == 0) {
			Log.d("dfvgreferfer", " type: "+dType);
			deleteRings(dType, sType);
		}
		// Inserts the whole list in one transaction, and each bean gets its generated id.
		ringBeanDao.insertInTx(ringBeans);
	}

	public void deleteRings(int type, int sType) {
		DaoSession daoSession = new DaoMaster(getWritableDatabase()).newSession();
		DbRingBeanDao ringBeanDao = daoSession.getDbRingBeanDao();
		QueryBuilder<DbRingBean> builder = ringBeanDao.queryBuilder();
		try {
			// Uses the same D_ID prefix pattern as getRingBeans, here combined with the given
			// sType.
			List<DbRingBean> uniques = builder.where(DbRingBeanDao.Properties.Type.eq(sType), DbRingBeanDao.Properties.DId.like("##" + type + "##_%")).list();
			Log.d("cdscewcfdcdscsd", "uniques "+uniques );
			if (uniques != null && uniques.size() > 0) {
					ringBeanDao.deleteInTx(uniques);
			}
		} catch (Exception e) {
			// A failure in the query or the delete is only logged, so the caller cannot tell
			// whether the rows were removed.
			Log.d("cdscewcfdcdscsd", "e: "+e.getMessage());
		}
	}

	public void deleteRings() {
		DaoSession daoSession = new DaoMaster(getWritableDatabase()).newSession();
		DbRingBeanDao ringBeanDao = daoSession.getDbRingBeanDao();
		// Empties the whole ring table, whatever the type or prefix.
		ringBeanDao.deleteAll();
	}


	private void error(String errorInfo) {
		// Adding "" keeps a null message from being passed to Log.e.
		Log.e("DB_ERROR", errorInfo + "");
	}


}
