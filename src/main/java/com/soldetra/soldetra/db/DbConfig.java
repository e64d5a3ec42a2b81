/*
 * Holds the settings for one database: the Android context, a schema version fixed at 1, a numeric
 * id and an optional callback for create and upgrade events. The id alone sets both the file name
 * and equality.
 */
package com.soldetra.soldetra.db;

import android.content.Context;

import com.soldetra.soldetra.db.listener.DatabaseCallback;

/**
 * 数据库配置
 *
 */

public class DbConfig {
    /**
     * 上下文
     */
    private Context mContext;
    /**
     * 数据库版本号
     */
    private int     mVersion = 1;

    private long dbId;

    private DatabaseCallback callback;

    public DbConfig(Context mContext, long dbId) {
        this.mContext = mContext;
        this.dbId = dbId;
    }

    public Context getContext() {
        return mContext;
    }

    public int getVersion() {
        return mVersion;
    }

    public DatabaseCallback getCallback() {
        return callback;
    }

    public void setCallback(DatabaseCallback callback) {
        this.callback = callback;
    }

    public long getDbId() {
        return dbId;
    }

    public String getDbFileName() {
        // The id is appended in decimal, so id 42 gives U9Data_42.db.
        return "U9Data_" + dbId + ".db";
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass())
            return false;

        DbConfig config = (DbConfig) obj;

        // Context and callback are ignored; only the ids are compared.
        return dbId == config.getDbId();

    }

}
