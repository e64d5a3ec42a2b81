package com.soldetra.soldetra.db.gen;

import android.content.Context;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs of the per-user database U9Data_<userId>.db.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Kept equal to DbConfig's version, because the favorites layer (DbOpenHelper) opens the same
     * file with version 1 and would refuse a higher stored version.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        U9DBMessageDao.createTable(db, ifNotExists);
        U9ColloquyDao.createTable(db, ifNotExists);
        U9RecentVisitFileDao.createTable(db, ifNotExists);
        U9LabelMessageDao.createTable(db, ifNotExists);
        U9LabelFileMessageDao.createTable(db, ifNotExists);
        U9JoinLabelWithLabelFileDao.createTable(db, ifNotExists);
        U9MigrateAlbumFileMessageDao.createTable(db, ifNotExists);
        U9MigrateAlbumInfoMessageDao.createTable(db, ifNotExists);
        U9MigrateRecordMessageDao.createTable(db, ifNotExists);
        U9MigrateAlbumJoinFileMessageDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        U9DBMessageDao.dropTable(db, ifExists);
        U9ColloquyDao.dropTable(db, ifExists);
        U9RecentVisitFileDao.dropTable(db, ifExists);
        U9LabelMessageDao.dropTable(db, ifExists);
        U9LabelFileMessageDao.dropTable(db, ifExists);
        U9JoinLabelWithLabelFileDao.dropTable(db, ifExists);
        U9MigrateAlbumFileMessageDao.dropTable(db, ifExists);
        U9MigrateAlbumInfoMessageDao.dropTable(db, ifExists);
        U9MigrateRecordMessageDao.dropTable(db, ifExists);
        U9MigrateAlbumJoinFileMessageDao.dropTable(db, ifExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(U9DBMessageDao.class);
        registerDaoClass(U9ColloquyDao.class);
        registerDaoClass(U9RecentVisitFileDao.class);
        registerDaoClass(U9LabelMessageDao.class);
        registerDaoClass(U9LabelFileMessageDao.class);
        registerDaoClass(U9JoinLabelWithLabelFileDao.class);
        registerDaoClass(U9MigrateAlbumFileMessageDao.class);
        registerDaoClass(U9MigrateAlbumInfoMessageDao.class);
        registerDaoClass(U9MigrateRecordMessageDao.class);
        registerDaoClass(U9MigrateAlbumJoinFileMessageDao.class);
    }

    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }

        /**
         * The favorites layer may have created the shared file first, at the same version, in
         * which case onCreate never ran here; missing tables are created on every open.
         */
        @Override
        public void onOpen(Database db) {
            createAllTables(db, true);
        }
    }

    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
