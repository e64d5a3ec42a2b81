/*
 * Derives table metadata from entity classes by reflection and keeps the schema in step with it.
 * buildTableInfo walks the class and its superclasses and collects a primary key and columns
 * through scanFields. checkTable runs before each manager operation. The first time it sees a
 * class, it caches the TableInfo and either creates the table or adds the columns the table lacks.
 * On later calls it only recreates the table if it has disappeared. The cache is a static map
 * keyed by entity class.
 */
package com.soldetra.soldetra.db.cache;

import android.database.Cursor;

import com.soldetra.soldetra.db.SqlBuilder;
import com.soldetra.soldetra.db.annotation.Column;
import com.soldetra.soldetra.db.annotation.Ignore;
import com.soldetra.soldetra.db.annotation.PrimaryKey;
import com.soldetra.soldetra.db.model.ColumnInfo;
import com.soldetra.soldetra.db.model.PrimaryColumnInfo;
import com.soldetra.soldetra.db.model.TableInfo;
import com.soldetra.soldetra.db.util.CursorHelper;
import com.soldetra.soldetra.db.util.ObjectUtils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 表信息管理类
 */
public final class TableManager implements Serializable {

    /**
     * 表信息缓存，key是实体类
     */
    private static HashMap<Class<?>, TableInfo> tableInfoCache = new HashMap<>();

    /**
     * 获取表信息
     */
    public static <T> TableInfo getTableInfo(final T entity) {
        return getTableInfo(entity.getClass());
    }

    /**
     * 返回指定类的表信息
     */
    public static TableInfo getTableInfo(final Class<?> clazz) {
        // A cache miss builds a fresh TableInfo on every call without storing it; only checkTable
        // fills the cache.
        if (tableInfoCache.containsKey(clazz)) {
            return tableInfoCache.get(clazz);
        }
        return buildTableInfo(clazz);
    }

    /**
     * 确保数据表已存在
     */
    public static synchronized <T> void checkTable(final SqlDatabase db, final T entity) {
        checkTable(db, entity.getClass());
    }

    public static synchronized void checkTable(final SqlDatabase db, final Class<?> clazz) {
        // Static synchronization means two threads cannot both build and create the same table.
        if (!tableInfoCache.containsKey(clazz)) {
            // 缓存 table 信息，并创建数据表
            final TableInfo tableInfo = buildTableInfo(clazz);
            tableInfoCache.put(clazz, tableInfo);
            if (!tableExists(db, tableInfo.getTableName())) {
                createTable(db, tableInfo);
            } else {
                // An existing table is not recreated here, so its rows survive; only the columns
                // it lacks are added.
                addMissingColumns(db, tableInfo);
            }
        } else if (!tableExists(db, tableInfoCache.get(clazz).getTableName())) {
            //存在缓存，但是不存在数据库中相应的表
            createTable(db, tableInfoCache.get(clazz));
        }
    }

    /**
     * 列更新（添加新增加的列到数据表）
     */
    public static void addMissingColumns(final SqlDatabase db, TableInfo tableInfo) {
        // 获取所有列名称，构造列名称集合
        final Cursor cursor = db.query(SqlBuilder.selectAllFrom(tableInfo.getTableName()));
        final LinkedHashMap<String, ColumnInfo> columns = tableInfo.getColumns();

        // 得到变更后所有的字段
        List<String> fieldLists = java.util.Arrays.asList(cursor.getColumnNames());
        // The cursor is used only for its column names, which are known even when the table holds
        // no rows. It is closed before any ALTER statement runs.
        cursor.close();
        final List<ColumnInfo> missingColumns = new ArrayList<>();
        // Names are compared exactly and case-sensitively; columns in the table but absent from
        // the class stay in place.
        for (final ColumnInfo column : columns.values()) {
            // 列名称不在当前数据库表的列中，说明是新增的，才进行添加
            if (fieldLists.contains(column.getColumnName())) { // 当前数据库表中包含该字段的话，则跳过此次循环
                continue;
            }
            missingColumns.add(column);
        }

        // 添加所有数据表缺少的字段到当前的数据表
        if (missingColumns.size() > 0) {
            try {
                // endTransaction runs in finally, so the transaction is closed even when an ALTER
                // statement throws.
                db.beginTransaction();
                for (final ColumnInfo column : missingColumns) {
                    db.execSQL(SqlBuilder.buildAddColumn(tableInfo.getTableName(), column));
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * 扫描属性列
     */
    private static void scanFields(final TableInfo tableInfo, final Class<?> clazz) {
        final Field[] fields = clazz.getDeclaredFields(); // 获取类中的所有字段
        for (final Field field : fields) {
            // 过滤掉静态字段，确认字段是数据库支持的类型
            int modifiers = field.getModifiers();
            // Static fields and types FieldTypes cannot map, such as a List field, never become
            // columns.
            if (Modifier.isStatic(modifiers) || FieldTypes.getFieldType(field) == FieldTypes.TYPE_OTHER) {
                continue;
            }

            // 尚未找到主键时，检查主键注解
            if (tableInfo.getPrimaryKey() == null) {
                final PrimaryKey pk = field.getAnnotation(PrimaryKey.class);
                if (pk != null) {
                    // 自增主键须为 long 类型
                    if (pk.autoIncrement() && !FieldTypes.isLong(field)) {
                        throw new RuntimeException("The primary key field type is NOT long");
                    }
                    String name;
                    if (ObjectUtils.isEmpty(pk.name())) {
                        name = field.getName();
                    } else {
                        name = pk.name();
                    }
                    // Arrays.binarySearch needs SQL_KEYWORDS sorted. Names are upper-cased first,
                    // so "order" is rejected as "ORDER" if that keyword is listed.
                    if (java.util.Arrays.binarySearch(SqlDatabase.SQL_KEYWORDS, name.toUpperCase()) >= 0) {
                        // 字段名称不允许设置为SQL关键词
                        throw new IllegalArgumentException("Field names can not have SQL keywords:" + name);
                    }
                    final PrimaryColumnInfo ci = new PrimaryColumnInfo();
                    ci.setField(field);
                    ci.setColumnName(name);
                    ci.setAutoIncrement(pk.autoIncrement());

                    // 保存主键信息
                    tableInfo.setPrimaryKey(ci);
                    continue;
                }
            }

            final ColumnInfo ci = new PrimaryColumnInfo();
            ci.setField(field);
            final Column column = field.getAnnotation(Column.class);
            // @Column is checked before @Ignore, so a field carrying both still becomes a column;
            // an empty type() leaves the type unset.
            if (column != null) {
                String name;
                if (ObjectUtils.isEmpty(column.name())) {
                    name = field.getName();
                } else {
                    name = column.name();
                }
                if (java.util.Arrays.binarySearch(SqlDatabase.SQL_KEYWORDS, name.toUpperCase()) >= 0) {
                    // 字段名称不允许设置为SQL关键词
                    throw new IllegalArgumentException("Field names can not have SQL keywords:" + name);
                }
                if (!ObjectUtils.isEmpty(column.type())) {
                    ci.setType(column.type());
                }
                ci.setColumnName(name);
                // Columns are keyed by column name, so a later field with the same name replaces
                // the earlier entry.
                tableInfo.getColumns().put(ci.getColumnName(), ci);
            } else if (field.getAnnotation(Ignore.class) == null) {
                // 忽略不需要参与数据库建表的字段
                String name;
                name = field.getName();
                if (java.util.Arrays.binarySearch(SqlDatabase.SQL_KEYWORDS, name.toUpperCase()) >= 0) {
                    // 字段名称不允许设置为SQL关键词
                    throw new IllegalArgumentException("Field names can not have SQL keywords:" + name);
                }
                ci.setColumnName(name);
                tableInfo.getColumns().put(ci.getColumnName(), ci);
            }
        }
    }

    /**
     * 构造表实体类的TableInfo对象
     */
    public static TableInfo buildTableInfo(final Class<?> clazz) {
        final TableInfo tableInfo = new TableInfo(clazz);

        // 获取表名
        tableInfo.setTableName(SqlBuilder.getTableName(clazz));

        // 获取当前类和其父类的字段
        Class<?> clazzTemp = clazz;
        // Walks up to but not including Object, so inherited fields become columns too; for Child
        // extends Base, Child's fields are scanned before Base's.
        while (clazzTemp != Object.class) { // 到达基类Object.class时退出
            scanFields(tableInfo, clazzTemp);
            clazzTemp = clazzTemp.getSuperclass();// 获取父类
        }

        // 主键为空的话，则抛异常
        if (tableInfo.getPrimaryKey() == null) {
            throw new RuntimeException("Entity " + clazz.getName() + " must has a primary key field");
        }
        return tableInfo;
    }


    /**
     * 创建数据表（在创建前，会先删除已存在的同名的表）
     */
    public static void createTable(final SqlDatabase db, final TableInfo tableInfo) {
        // Because the table is dropped first, any rows in a table of that name are lost.
        db.dropTable(tableInfo.getTableName());
        db.execSQL(SqlBuilder.buildCreateTable(tableInfo));
    }


    /**
     * 删除表
     */
    public static void dropTable(final SqlDatabase db, final TableInfo tableInfo) {
        db.dropTable(tableInfo.getTableName());
        // Removes the cache entry holding this TableInfo, so the next checkTable rebuilds it and
        // recreates the table.
        tableInfoCache.values().remove(tableInfo);
    }


    /**
     * 判断数据表是否存在
     */
    public static boolean tableExists(final SqlDatabase db, final String tableName) {
        return CursorHelper.longFromCursor(db.query(SqlBuilder.tableExistsQuery(tableName))) > 0;
    }

}
