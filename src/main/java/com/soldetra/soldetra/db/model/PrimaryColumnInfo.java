/*
 * Column metadata for the primary key, plus whether the database generates its value on insert.
 */
package com.soldetra.soldetra.db.model;

/**
 * 表主键字段信息
 *
 */
public final class PrimaryColumnInfo extends ColumnInfo {

    // 主键是否自增
    private boolean autoIncrement;

    public boolean isAutoIncrement() {
        return autoIncrement;
    }

    public void setAutoIncrement(boolean autoIncrement) {
        this.autoIncrement = autoIncrement;
    }

}
