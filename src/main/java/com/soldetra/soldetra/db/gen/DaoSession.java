/*
 * Builds one DAO per table from the config map that DaoMaster fills. It clones each DaoConfig and
 * gives the clone its own identity scope of the requested type, so each session starts with its
 * own entity cache. The constructor then maps each entity class to its DAO through registerDao;
 * the generic insert, load and query methods of AbstractDaoSession use this mapping to find the
 * DAO for an entity's class. The getters return the same DAO instances for the session's whole
 * life. clear empties every cache but leaves the database rows untouched.
 */
package com.soldetra.soldetra.db.gen;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.soldetra.soldetra.ui.entity.DeviceEntity;
import com.soldetra.soldetra.ui.entity.FileEntity;
import com.soldetra.soldetra.ui.entity.a.LabelFile;
import com.soldetra.soldetra.ui.entity.a.LabelFileJoin;
import com.soldetra.soldetra.ui.entity.a.LabelMessage;
import com.soldetra.soldetra.ui.entity.migrate.MigrateAlbum;
import com.soldetra.soldetra.ui.entity.migrate.MigrateAlbumFile;
import com.soldetra.soldetra.ui.entity.migrate.MigrateAlbumJoinFile;
import com.soldetra.soldetra.ui.entity.migrate.MigrateFileMessage;
import com.soldetra.soldetra.ui.entity.transfer.TransferTask;

/**
 * Holds one instance of each DAO, all on the same database, each with its own copy of the
 * DaoConfig (and so its own identity scope).
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master's configs; each holds this session's identity scope, which
     * clear empties.
     */
    private final DaoConfig u9DBMessageDaoConfig;
    private final DaoConfig u9ColloquyDaoConfig;
    private final DaoConfig u9RecentVisitFileDaoConfig;
    private final DaoConfig u9LabelMessageDaoConfig;
    private final DaoConfig u9LabelFileMessageDaoConfig;
    private final DaoConfig u9JoinLabelWithLabelFileDaoConfig;
    private final DaoConfig u9MigrateAlbumFileMessageDaoConfig;
    private final DaoConfig u9MigrateAlbumInfoMessageDaoConfig;
    private final DaoConfig u9MigrateRecordMessageDaoConfig;
    private final DaoConfig u9MigrateAlbumJoinFileMessageDaoConfig;

    /**
     * One DAO per table, each built from the matching config above and bound to this session.
     */
    private final U9DBMessageDao u9DBMessageDao;
    private final U9ColloquyDao u9ColloquyDao;
    private final U9RecentVisitFileDao u9RecentVisitFileDao;
    private final U9LabelMessageDao u9LabelMessageDao;
    private final U9LabelFileMessageDao u9LabelFileMessageDao;
    private final U9JoinLabelWithLabelFileDao u9JoinLabelWithLabelFileDao;
    private final U9MigrateAlbumFileMessageDao u9MigrateAlbumFileMessageDao;
    private final U9MigrateAlbumInfoMessageDao u9MigrateAlbumInfoMessageDao;
    private final U9MigrateRecordMessageDao u9MigrateRecordMessageDao;
    private final U9MigrateAlbumJoinFileMessageDao u9MigrateAlbumJoinFileMessageDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // The base class keeps the database that every DAO below runs on.
        super(db);

        // The map must hold an entry for each of the ten DAO classes; a missing one makes get
        // return null and clone throw NullPointerException. Cloning first keeps the master's
        // shared config, and any scope on it, out of this session.
        u9DBMessageDaoConfig = daoConfigMap.get(U9DBMessageDao.class).clone();
        // With IdentityScopeType.Session the scope caches loaded entities by key, so two loads of
        // one row return the same object. With None, no cache is kept.
        u9DBMessageDaoConfig.initIdentityScope(type);

        u9ColloquyDaoConfig = daoConfigMap.get(U9ColloquyDao.class).clone();
        u9ColloquyDaoConfig.initIdentityScope(type);

        u9RecentVisitFileDaoConfig = daoConfigMap.get(U9RecentVisitFileDao.class).clone();
        u9RecentVisitFileDaoConfig.initIdentityScope(type);

        u9LabelMessageDaoConfig = daoConfigMap.get(U9LabelMessageDao.class).clone();
        u9LabelMessageDaoConfig.initIdentityScope(type);

        u9LabelFileMessageDaoConfig = daoConfigMap.get(U9LabelFileMessageDao.class).clone();
        u9LabelFileMessageDaoConfig.initIdentityScope(type);

        u9JoinLabelWithLabelFileDaoConfig = daoConfigMap.get(U9JoinLabelWithLabelFileDao.class).clone();
        u9JoinLabelWithLabelFileDaoConfig.initIdentityScope(type);

        u9MigrateAlbumFileMessageDaoConfig = daoConfigMap.get(U9MigrateAlbumFileMessageDao.class).clone();
        u9MigrateAlbumFileMessageDaoConfig.initIdentityScope(type);

        u9MigrateAlbumInfoMessageDaoConfig = daoConfigMap.get(U9MigrateAlbumInfoMessageDao.class).clone();
        u9MigrateAlbumInfoMessageDaoConfig.initIdentityScope(type);

        u9MigrateRecordMessageDaoConfig = daoConfigMap.get(U9MigrateRecordMessageDao.class).clone();
        u9MigrateRecordMessageDaoConfig.initIdentityScope(type);

        u9MigrateAlbumJoinFileMessageDaoConfig = daoConfigMap.get(U9MigrateAlbumJoinFileMessageDao.class).clone();
        u9MigrateAlbumJoinFileMessageDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config has its scope. Passing this session lets a
        // DAO hand it to the entities it loads, as U9MigrateAlbumJoinFileMessageDao does.
        u9DBMessageDao = new U9DBMessageDao(u9DBMessageDaoConfig, this);
        u9ColloquyDao = new U9ColloquyDao(u9ColloquyDaoConfig, this);
        u9RecentVisitFileDao = new U9RecentVisitFileDao(u9RecentVisitFileDaoConfig, this);
        u9LabelMessageDao = new U9LabelMessageDao(u9LabelMessageDaoConfig, this);
        u9LabelFileMessageDao = new U9LabelFileMessageDao(u9LabelFileMessageDaoConfig, this);
        u9JoinLabelWithLabelFileDao = new U9JoinLabelWithLabelFileDao(u9JoinLabelWithLabelFileDaoConfig, this);
        u9MigrateAlbumFileMessageDao = new U9MigrateAlbumFileMessageDao(u9MigrateAlbumFileMessageDaoConfig, this);
        u9MigrateAlbumInfoMessageDao = new U9MigrateAlbumInfoMessageDao(u9MigrateAlbumInfoMessageDaoConfig, this);
        u9MigrateRecordMessageDao = new U9MigrateRecordMessageDao(u9MigrateRecordMessageDaoConfig, this);
        u9MigrateAlbumJoinFileMessageDao = new U9MigrateAlbumJoinFileMessageDao(u9MigrateAlbumJoinFileMessageDaoConfig, this);

        // Entity and DAO names do not match: TransferTask maps to the table of U9DBMessageDao,
        // DeviceEntity to U9ColloquyDao, and so on down the list. Passing an unregistered entity
        // class to a session method fails.
        registerDao(TransferTask.class, u9DBMessageDao);
        registerDao(DeviceEntity.class, u9ColloquyDao);
        registerDao(FileEntity.class, u9RecentVisitFileDao);
        registerDao(LabelMessage.class, u9LabelMessageDao);
        registerDao(LabelFile.class, u9LabelFileMessageDao);
        registerDao(LabelFileJoin.class, u9JoinLabelWithLabelFileDao);
        registerDao(MigrateAlbumFile.class, u9MigrateAlbumFileMessageDao);
        registerDao(MigrateAlbum.class, u9MigrateAlbumInfoMessageDao);
        registerDao(MigrateFileMessage.class, u9MigrateRecordMessageDao);
        registerDao(MigrateAlbumJoinFile.class, u9MigrateAlbumJoinFileMessageDao);
    }

    /** Empties the identity scope (entity cache) of every DAO. */
    public void clear() {
        // Only the in-memory caches are emptied. Objects callers already hold stay usable, but
        // later loads build fresh instances instead of returning them.
        u9DBMessageDaoConfig.clearIdentityScope();
        u9ColloquyDaoConfig.clearIdentityScope();
        u9RecentVisitFileDaoConfig.clearIdentityScope();
        u9LabelMessageDaoConfig.clearIdentityScope();
        u9LabelFileMessageDaoConfig.clearIdentityScope();
        u9JoinLabelWithLabelFileDaoConfig.clearIdentityScope();
        u9MigrateAlbumFileMessageDaoConfig.clearIdentityScope();
        u9MigrateAlbumInfoMessageDaoConfig.clearIdentityScope();
        u9MigrateRecordMessageDaoConfig.clearIdentityScope();
        u9MigrateAlbumJoinFileMessageDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the instance made in the constructor, never a new one.
     */
    public U9DBMessageDao getU9DBMessageDao() {
        return u9DBMessageDao;
    }

    public U9ColloquyDao getU9ColloquyDao() {
        return u9ColloquyDao;
    }

    public U9RecentVisitFileDao getU9RecentVisitFileDao() {
        return u9RecentVisitFileDao;
    }

    public U9LabelMessageDao getU9LabelMessageDao() {
        return u9LabelMessageDao;
    }

    public U9LabelFileMessageDao getU9LabelFileMessageDao() {
        return u9LabelFileMessageDao;
    }

    public U9JoinLabelWithLabelFileDao getU9JoinLabelWithLabelFileDao() {
        return u9JoinLabelWithLabelFileDao;
    }

    public U9MigrateAlbumFileMessageDao getU9MigrateAlbumFileMessageDao() {
        return u9MigrateAlbumFileMessageDao;
    }

    public U9MigrateAlbumInfoMessageDao getU9MigrateAlbumInfoMessageDao() {
        return u9MigrateAlbumInfoMessageDao;
    }

    public U9MigrateRecordMessageDao getU9MigrateRecordMessageDao() {
        return u9MigrateRecordMessageDao;
    }

    public U9MigrateAlbumJoinFileMessageDao getU9MigrateAlbumJoinFileMessageDao() {
        return u9MigrateAlbumJoinFileMessageDao;
    }

}
