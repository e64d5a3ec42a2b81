/*
 * Holds the mapping of one entity class: the table name, the primary key and the other columns,
 * which TableManager fills in while scanning the class.
 */
package com.soldetra.soldetra.db.model;

import java.util.LinkedHashMap;

/**
 * 缓存数据表字段等信息
 *
 */
public final class TableInfo {

    private Class<?> clazz;
    /**
     * The primary key is kept apart and is not placed in the columns map.
     */
    private PrimaryColumnInfo primaryKey;

    // 表名
    private String tableName;

    // 数据表字段列表
    private LinkedHashMap<String, ColumnInfo> columns;

    public TableInfo(Class<?> clazz) {
        this.clazz = clazz;
        columns = new LinkedHashMap<>();
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public PrimaryColumnInfo getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(PrimaryColumnInfo primaryKey) {
        this.primaryKey = primaryKey;
    }

    public LinkedHashMap<String, ColumnInfo> getColumns() {
        return columns;
    }

}
