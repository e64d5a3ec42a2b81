/*
 * Opens the SQLite file named by a DbConfig and passes create and upgrade events on to the
 * config's callback when one is set. An upgrade from version 1 also empties the table mapped to
 * U9Favorite.
 */
package com.soldetra.soldetra.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.soldetra.soldetra.db.cache.TableManager;
import com.soldetra.soldetra.ui.entity.U9Favorite;

/**
 * 数据库Helper类
 *
 */

final class DbOpenHelper extends SQLiteOpenHelper {

    private DbConfig config;

    public DbOpenHelper(DbConfig config) {
        super(config.getContext(), config.getDbFileName(), null, config.getVersion());
        this.config = config;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if(config.getCallback() != null){
            config.getCallback().onCreate(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(config.getCallback() != null){
            config.getCallback().onUpgrade(db,oldVersion,newVersion);
        }
        // Runs after the callback; with no callback the delete still happens.
        if(oldVersion == 1) {
            //Delete U9Favorite
            db.beginTransaction();
            try {
                // A null where clause removes every row but keeps the table.
                db.delete(TableManager.getTableInfo(U9Favorite.class).getTableName(), null, null);
                db.setTransactionSuccessful();
            } finally {
                // Rolls back unless setTransactionSuccessful was reached.
                db.endTransaction();
            }
        }
    }
}
