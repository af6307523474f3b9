/*
 * Holds one instance of each generated DAO for a single greenDAO session. The constructor takes
 * the config map built by DaoMaster and clones each DaoConfig, so this session gets its own
 * identity scope of the chosen type. It then builds each DAO over its config and registers it by
 * entity class, so generic session calls can find it. clear empties every identity scope, and the
 * getters return the same DAO objects for the session's lifetime.
 */
package app.raldelin.io.greendao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import app.raldelin.io.greendao.bean.DbRingBean;
import app.raldelin.io.nearperson.entity.GreetEntity;
import app.raldelin.io.ui.infochange.moudle.MsgTypeMoudle;
import app.raldelin.io.ui.ipphone.entity.CallHistoryMoudle;
import app.raldelin.io.ui.ipphone.entity.IPCallMoudle;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master's configs; clear works on these copies, not on the shared
     * map entries.
     */
    private final DaoConfig callHistoryMoudleDaoConfig;
    private final DaoConfig dbRingBeanDaoConfig;
    private final DaoConfig greetEntityDaoConfig;
    private final DaoConfig iPCallMoudleDaoConfig;
    private final DaoConfig msgTypeMoudleDaoConfig;
    private final DaoConfig newFriendItemDaoConfig;
    private final DaoConfig sysContactsDaoConfig;

    private final CallHistoryMoudleDao callHistoryMoudleDao;
    private final DbRingBeanDao dbRingBeanDao;
    private final GreetEntityDao greetEntityDao;
    private final IPCallMoudleDao iPCallMoudleDao;
    private final MsgTypeMoudleDao msgTypeMoudleDao;
    private final NewFriendItemDao newFriendItemDao;
    private final SysContactsDao sysContactsDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The map must contain every DAO class registered by DaoMaster; a missing entry makes get
        // return null and clone throw. Cloning keeps sessions from sharing one identity cache.
        callHistoryMoudleDaoConfig = daoConfigMap.get(CallHistoryMoudleDao.class).clone();
        // type decides caching: IdentityScopeType.Session keeps loaded entities by key, and None
        // keeps nothing.
        callHistoryMoudleDaoConfig.initIdentityScope(type);

        dbRingBeanDaoConfig = daoConfigMap.get(DbRingBeanDao.class).clone();
        dbRingBeanDaoConfig.initIdentityScope(type);

        greetEntityDaoConfig = daoConfigMap.get(GreetEntityDao.class).clone();
        greetEntityDaoConfig.initIdentityScope(type);

        iPCallMoudleDaoConfig = daoConfigMap.get(IPCallMoudleDao.class).clone();
        iPCallMoudleDaoConfig.initIdentityScope(type);

        msgTypeMoudleDaoConfig = daoConfigMap.get(MsgTypeMoudleDao.class).clone();
        msgTypeMoudleDaoConfig.initIdentityScope(type);

        newFriendItemDaoConfig = daoConfigMap.get(NewFriendItemDao.class).clone();
        newFriendItemDaoConfig.initIdentityScope(type);

        sysContactsDaoConfig = daoConfigMap.get(SysContactsDao.class).clone();
        sysContactsDaoConfig.initIdentityScope(type);

        // DAOs are created only after their configs have scopes, because the DAO constructor reads
        // the identity scope from the config it is given.
        callHistoryMoudleDao = new CallHistoryMoudleDao(callHistoryMoudleDaoConfig, this);
        dbRingBeanDao = new DbRingBeanDao(dbRingBeanDaoConfig, this);
        greetEntityDao = new GreetEntityDao(greetEntityDaoConfig, this);
        iPCallMoudleDao = new IPCallMoudleDao(iPCallMoudleDaoConfig, this);
        msgTypeMoudleDao = new MsgTypeMoudleDao(msgTypeMoudleDaoConfig, this);
        newFriendItemDao = new NewFriendItemDao(newFriendItemDaoConfig, this);
        sysContactsDao = new SysContactsDao(sysContactsDaoConfig, this);

        // Registration maps an entity class to its DAO, so AbstractDaoSession's generic insert,
        // load and delete methods can dispatch by class.
        registerDao(CallHistoryMoudle.class, callHistoryMoudleDao);
        registerDao(DbRingBean.class, dbRingBeanDao);
        registerDao(GreetEntity.class, greetEntityDao);
        registerDao(IPCallMoudle.class, iPCallMoudleDao);
        registerDao(MsgTypeMoudle.class, msgTypeMoudleDao);
        registerDao(NewFriendItem.class, newFriendItemDao);
        registerDao(SysContacts.class, sysContactsDao);
    }
    
    public void clear() {
        // Clearing drops cached entities, so the next load reads from the database; objects
        // already handed out are not changed.
        callHistoryMoudleDaoConfig.clearIdentityScope();
        dbRingBeanDaoConfig.clearIdentityScope();
        greetEntityDaoConfig.clearIdentityScope();
        iPCallMoudleDaoConfig.clearIdentityScope();
        msgTypeMoudleDaoConfig.clearIdentityScope();
        newFriendItemDaoConfig.clearIdentityScope();
        sysContactsDaoConfig.clearIdentityScope();
    }

    public CallHistoryMoudleDao getCallHistoryMoudleDao() {
        return callHistoryMoudleDao;
    }

    public DbRingBeanDao getDbRingBeanDao() {
        return dbRingBeanDao;
    }

    public GreetEntityDao getGreetEntityDao() {
        return greetEntityDao;
    }

    public IPCallMoudleDao getIPCallMoudleDao() {
        return iPCallMoudleDao;
    }

    public MsgTypeMoudleDao getMsgTypeMoudleDao() {
        return msgTypeMoudleDao;
    }

    public NewFriendItemDao getNewFriendItemDao() {
        return newFriendItemDao;
    }

    public SysContactsDao getSysContactsDao() {
        return sysContactsDao;
    }

}
