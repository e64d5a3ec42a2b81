/*
 * Opens a greenDAO database and replaces the dev helper's drop-and-recreate upgrade with a call to
 * DbMigrationHelper.migrate. That call gets the database, callbacks that create or drop every
 * generated table through DaoMaster, and the ten DAO classes of the tables to migrate. A downgrade
 * only logs.
 */
package com.soldetra.soldetra.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.soldetra.soldetra.db.gen.DaoMaster;
import com.soldetra.soldetra.db.gen.U9ColloquyDao;
import com.soldetra.soldetra.db.gen.U9DBMessageDao;
import com.soldetra.soldetra.db.gen.U9JoinLabelWithLabelFileDao;
import com.soldetra.soldetra.db.gen.U9LabelFileMessageDao;
import com.soldetra.soldetra.db.gen.U9LabelMessageDao;
import com.soldetra.soldetra.db.gen.U9MigrateAlbumFileMessageDao;
import com.soldetra.soldetra.db.gen.U9MigrateAlbumInfoMessageDao;
import com.soldetra.soldetra.db.gen.U9MigrateAlbumJoinFileMessageDao;
import com.soldetra.soldetra.db.gen.U9MigrateRecordMessageDao;
import com.soldetra.soldetra.db.gen.U9RecentVisitFileDao;
import com.soldetra.soldetra.ui.AppLogger;

import org.greenrobot.greendao.database.Database;

public class DbUpgradeHelper extends DaoMaster.DevOpenHelper {
    /**
     * The name is the database file; the version is DaoMaster's schema version.
     */
    public DbUpgradeHelper(Context context, String name) {
        super(context, name);
    }

    /**
     * @param db 数据库
     */
    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        AppLogger.DevLog.error("onUpgrade table from oldVersion " + oldVersion + " to newVersion:" + newVersion);
        // The callbacks let the migration helper create and drop all tables without referring to
        // DaoMaster itself.
        DbMigrationHelper.migrate(db, new DbMigrationHelper.MigrationCallbacks() {
            @Override
            public void onCreateAllTables(Database db, boolean ifExists) {
                // ifExists is passed through; DaoMaster turns it into IF NOT EXISTS on each CREATE
                // TABLE.
                DaoMaster.createAllTables(db, ifExists);
            }

            @Override
            public void onDropAllTables(Database db, boolean ifExists) {
                // Here it becomes IF EXISTS on each DROP TABLE.
                DaoMaster.dropAllTables(db, ifExists);
            }
        }, U9DBMessageDao.class,
                U9ColloquyDao.class,
                U9RecentVisitFileDao.class,
                U9LabelMessageDao.class,
                U9LabelFileMessageDao.class,
                U9JoinLabelWithLabelFileDao.class,
                U9MigrateAlbumFileMessageDao.class,
                U9MigrateAlbumInfoMessageDao.class,
                U9MigrateRecordMessageDao.class,
                U9MigrateAlbumJoinFileMessageDao.class
        );
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Overriding this replaces SQLiteOpenHelper's default, which throws on a lower version, so
        // the file opens with its newer schema left as is.
        AppLogger.DevLog.error("downgrade table from oldVersion " + oldVersion + " to newVersion:" + newVersion);
    }
}
