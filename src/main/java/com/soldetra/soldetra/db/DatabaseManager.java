/*
 * Maps annotated entity objects to SQLite rows through one shared instance. getInstance returns
 * the single lazily created instance and applies the given DbConfig. If the config differs from
 * the current one by equals, the open database is closed and a new one is opened through
 * DbOpenHelper. Each write and query first calls TableManager.checkTable, so the table exists with
 * current columns. It then builds SQL with SqlBuilder and runs it on the shared SqlDatabase
 * wrapper. Public operations synchronize on the instance, so one thread at a time uses the
 * connection.
 */
package com.soldetra.soldetra.db;

import android.database.sqlite.SQLiteDatabase;

import com.soldetra.soldetra.db.cache.SqlDatabase;
import com.soldetra.soldetra.db.cache.TableManager;
import com.soldetra.soldetra.db.model.PrimaryColumnInfo;
import com.soldetra.soldetra.db.util.CursorHelper;
import com.soldetra.soldetra.db.util.ObjectUtils;

import java.util.List;

/**
 * 数据库管理类，封装增删改查等通用接口
 */
public class DatabaseManager {
    private SQLiteDatabase database;
    private SqlDatabase sqlDatabase;
    private DbConfig config;

    private DatabaseManager() {
    }

    /**
     * The holder class is loaded only on first access, which creates the instance lazily without
     * explicit locking.
     */
    private static class InstanceHolder {
        private static final DatabaseManager INSTANCE = new DatabaseManager();
    }

    /**
     * 获取数据库对象
     *
     * @param config 数据库配置
     * @return 数据库管理对象
     */
    public static DatabaseManager getInstance(final DbConfig config) {
        // Passing another config switches the shared instance for every caller, not only this one.
        final DatabaseManager dm = InstanceHolder.INSTANCE;
        dm.setConfig(config);
        return dm;
    }

    private synchronized void setConfig(DbConfig config) {
        // An equal config keeps the current connection; a null config throws here because equals
        // is called on it.
        if (config.equals(this.config)) {
            return;
        }
        this.config = config;
        // The previous connection is released before the replacement is opened.
        if (database != null) {
            database.close();
            database = null;
        }
        initDatabase();
    }

    private void initDatabase() {
        database = new DbOpenHelper(config).getWritableDatabase();
        if (database == null) {
            throw new NullPointerException("Can not create Database");
        }
        // The wrapper is rebuilt with every new handle, so statements always run on the current
        // connection.
        sqlDatabase = new SqlDatabase(database);
    }

    /**
     * @return 判断数据库连接是否打开
     */
    public synchronized boolean isOpen() {
        return database.isOpen();
    }

    /**
     * 如果数据库被 close() 掉了，再次调用该方法可以重新初始化数据库
     */
    public synchronized void ensureOpen() {
        // Reopens with the config last applied by setConfig.
        if (!isOpen()) {
            initDatabase();
        }
    }

    /**
     * 插入表记录
     *
     * @param entity 要插入的实体对象
     * @return Row Id
     */
    public synchronized <T> long insert(T entity) {
        // An entity that ObjectUtils.isEmpty reports as empty is rejected with -1 before any table
        // work.
        if (ObjectUtils.isEmpty(entity)) {
            return -1;
        }

        TableManager.checkTable(sqlDatabase, entity);

        long id = sqlDatabase.insert(SqlBuilder.buildInsert(entity));

        // 把 id 赋给自增实体类对象
        PrimaryColumnInfo column = TableManager.getTableInfo(entity).getPrimaryKey();
        // For an auto-increment key, the generated row id is written back to the entity; e.g. id 7
        // reaches a long key field as Long.parseLong("7"). A failure is only printed, and the id
        // is still returned.
        if (column.isAutoIncrement()) {
            try {
                column.getField().setAccessible(true);
                column.setValue(entity, id);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        return id;
    }

    /**
     * 替换表记录
     *
     * @param entity 要替换的实体对象
     * @return Row Id
     */
    public synchronized <T> long replace(T entity) {
        if (ObjectUtils.isEmpty(entity)) {
            return -1;
        }

        TableManager.checkTable(sqlDatabase, entity);

        // Runs through the same insert call, with SQL from buildReplace, and writes the id back
        // the same way.
        long id = sqlDatabase.insert(SqlBuilder.buildReplace(entity));

        // 把 id 赋给自增实体类对象
        PrimaryColumnInfo column = TableManager.getTableInfo(entity).getPrimaryKey();
        if (column.isAutoIncrement()) {
            try {
                column.getField().setAccessible(true);
                column.setValue(entity, id);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        return id;
    }

    /**
     * 按主键更新表记录
     *
     * @param entity 要更新的实体对象
     * @return 更新的行数，实体为空时返回 -1
     */
    public synchronized <T> int update(T entity) {
        if (ObjectUtils.isEmpty(entity)) {
            return -1;
        }

        TableManager.checkTable(sqlDatabase, entity);

        return sqlDatabase.update(SqlBuilder.buildUpdate(entity));
    }

    /**
     * 删除指定记录
     *
     * @param entity 要删除的实体对象
     */
    public synchronized <T> void delete(T entity) {
        if (ObjectUtils.isEmpty(entity)) {
            return;
        }

        TableManager.checkTable(sqlDatabase, entity);

        sqlDatabase.execute(SqlBuilder.buildDelete(entity));
    }

    /**
     * 查询第一条记录
     *
     * @param clazz       表实体类
     * @param whereClause 查询条件
     * @return 实体类对象
     */
    public synchronized <T> T queryFirst(Class<T> clazz, String whereClause) {
        TableManager.checkTable(sqlDatabase, clazz);

        return CursorHelper.firstFromCursor(sqlDatabase.rawQuery(SqlBuilder.buildSelect(clazz, whereClause)), clazz);
    }

    /**
     * 按主键查询记录
     *
     * @param clazz 表实体类
     * @param id    主键值
     * @return 实体类对象，不存在时返回 null
     */
    public synchronized <T> T findById(Class<T> clazz, Object id) {
        TableManager.checkTable(sqlDatabase, clazz);

        String key = TableManager.getTableInfo(clazz).getPrimaryKey().getColumnName();
        // The key value is bound as a placeholder argument after String.valueOf, so a Long 42 is
        // matched as "42".
        return CursorHelper.firstFromCursor(sqlDatabase.rawQuery(SqlBuilder.buildSelect(clazz, key + "=?", new String[]{String.valueOf(id)})), clazz);
    }

    /**
     * 查询满足指定条件的列表
     *
     * @param clazz       表实体类
     * @param whereClause 查询条件
     * @param whereArgs   查询参数（SQL占位参数数组）
     * @return 实体类对象列表
     */
    public synchronized <T> List<T> queryList(Class<T> clazz, String whereClause, String[] whereArgs) {
        TableManager.checkTable(sqlDatabase, clazz);

        return CursorHelper.listFromCursor(sqlDatabase.rawQuery(SqlBuilder.buildSelect(clazz, whereClause, whereArgs)), clazz);
    }

    /**
     * 查询满足条件的总条数
     *
     * @param clazz       表实体类
     * @param whereClause 查询条件
     * @param whereArgs   查询参数（SQL占位参数数组）
     * @return 长整数
     */
    public synchronized long queryCount(Class<?> clazz, String whereClause, String[] whereArgs) {
        TableManager.checkTable(sqlDatabase, clazz);

        return CursorHelper.longFromCursor(sqlDatabase.rawQuery(SqlBuilder.buildCount(clazz, whereClause, whereArgs)));
    }

    /**
     * 判断满足指定条件的记录是否已存在
     *
     * @param clazz       表实体类
     * @param whereClause 查询条件
     * @param whereArgs   查询参数（SQL占位参数数组）
     * @return Boolean
     */
    public boolean exists(Class<?> clazz, String whereClause, String[] whereArgs) {
        // Not synchronized itself; it relies on queryList's lock and loads every matching row only
        // to test whether the list is non-empty.
        List result = queryList(clazz, whereClause, whereArgs);
        return (result != null && !result.isEmpty());
    }

}
