package com.soldetra.soldetra.db.listener;

import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库创建和升级回调接口
 */
public interface DatabaseCallback {

    /**
     * 创建数据库
     *
     * @param db SQLite 数据库对象
     */
    void onCreate(SQLiteDatabase db);

    /**
     * 升级数据库
     *
     * @param db         SQLite 数据库对象
     * @param oldVersion 旧版本号
     * @param newVersion 新版本号
     */
    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
