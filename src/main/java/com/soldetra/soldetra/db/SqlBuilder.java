package com.soldetra.soldetra.db;

import com.soldetra.soldetra.db.annotation.Table;
import com.soldetra.soldetra.db.cache.FieldTypes;
import com.soldetra.soldetra.db.cache.TableManager;
import com.soldetra.soldetra.db.model.ColumnInfo;
import com.soldetra.soldetra.db.model.PrimaryColumnInfo;
import com.soldetra.soldetra.db.model.SqlStatement;
import com.soldetra.soldetra.db.model.TableInfo;
import com.soldetra.soldetra.db.util.ObjectUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the ORM's SQL from the table info of an entity class. Values always go in as placeholder
 * arguments; only table and column names are written into the text.
 */
public final class SqlBuilder {

    private SqlBuilder() {
    }

    /**
     * The name given by @Table, or else the simple class name.
     */
    public static String getTableName(Class<?> clazz) {
        Table table = clazz.getAnnotation(Table.class);
        if (table != null && !ObjectUtils.isEmpty(table.name())) {
            return table.name();
        }
        return clazz.getSimpleName();
    }

    public static <T> SqlStatement buildInsert(T entity) {
        return buildInsertOrReplace("INSERT INTO ", entity);
    }

    public static <T> SqlStatement buildReplace(T entity) {
        return buildInsertOrReplace("REPLACE INTO ", entity);
    }

    /**
     * An auto-increment key is left out, so SQLite assigns it, unless a replace names an already set key.
     */
    private static <T> SqlStatement buildInsertOrReplace(String verb, T entity) {
        TableInfo tableInfo = TableManager.getTableInfo(entity);
        PrimaryColumnInfo primaryKey = tableInfo.getPrimaryKey();
        List<String> names = new ArrayList<>();
        List<Object> args = new ArrayList<>();
        Object key = primaryKey.getValue(entity);
        boolean keySet = key != null && !(key instanceof Number && ((Number) key).longValue() == 0);
        if (!primaryKey.isAutoIncrement() || (keySet && verb.startsWith("REPLACE"))) {
            names.add(primaryKey.getColumnName());
            args.add(toSqlValue(primaryKey.getValue(entity)));
        }
        for (ColumnInfo column : tableInfo.getColumns().values()) {
            names.add(column.getColumnName());
            args.add(toSqlValue(column.getValue(entity)));
        }
        StringBuilder sql = new StringBuilder(verb).append(tableInfo.getTableName()).append(" (");
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < names.size(); i++) {
            if (i > 0) {
                sql.append(", ");
                marks.append(", ");
            }
            sql.append(names.get(i));
            marks.append('?');
        }
        sql.append(") VALUES (").append(marks).append(')');
        return new SqlStatement(sql.toString(), args.toArray());
    }

    /**
     * Sets every column of the row whose key equals the entity's key.
     */
    public static <T> SqlStatement buildUpdate(T entity) {
        TableInfo tableInfo = TableManager.getTableInfo(entity);
        PrimaryColumnInfo primaryKey = tableInfo.getPrimaryKey();
        StringBuilder sql = new StringBuilder("UPDATE ").append(tableInfo.getTableName()).append(" SET ");
        List<Object> args = new ArrayList<>();
        for (ColumnInfo column : tableInfo.getColumns().values()) {
            if (!args.isEmpty()) {
                sql.append(", ");
            }
            sql.append(column.getColumnName()).append("=?");
            args.add(toSqlValue(column.getValue(entity)));
        }
        sql.append(" WHERE ").append(primaryKey.getColumnName()).append("=?");
        args.add(toSqlValue(primaryKey.getValue(entity)));
        return new SqlStatement(sql.toString(), args.toArray());
    }

    public static <T> SqlStatement buildDelete(T entity) {
        TableInfo tableInfo = TableManager.getTableInfo(entity);
        PrimaryColumnInfo primaryKey = tableInfo.getPrimaryKey();
        String sql = "DELETE FROM " + tableInfo.getTableName() + " WHERE " + primaryKey.getColumnName() + "=?";
        return new SqlStatement(sql, new Object[]{toSqlValue(primaryKey.getValue(entity))});
    }

    /**
     * The where clause is used as given; an empty one selects every row.
     */
    public static SqlStatement buildSelect(Class<?> clazz, String whereClause) {
        return buildSelect(clazz, whereClause, null);
    }

    public static SqlStatement buildSelect(Class<?> clazz, String whereClause, String[] whereArgs) {
        return new SqlStatement(where("SELECT * FROM " + TableManager.getTableInfo(clazz).getTableName(), whereClause), whereArgs);
    }

    public static SqlStatement buildCount(Class<?> clazz, String whereClause, String[] whereArgs) {
        return new SqlStatement(where("SELECT COUNT(*) FROM " + TableManager.getTableInfo(clazz).getTableName(), whereClause), whereArgs);
    }

    private static String where(String sql, String whereClause) {
        return ObjectUtils.isEmpty(whereClause) ? sql : sql + " WHERE " + whereClause;
    }

    /**
     * The key comes first; a column's own @Column type wins over the one taken from its field.
     */
    public static String buildCreateTable(TableInfo tableInfo) {
        PrimaryColumnInfo primaryKey = tableInfo.getPrimaryKey();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableInfo.getTableName()).append(" (");
        sql.append(primaryKey.getColumnName()).append(' ').append(sqlType(primaryKey)).append(" PRIMARY KEY");
        if (primaryKey.isAutoIncrement()) {
            sql.append(" AUTOINCREMENT");
        }
        for (ColumnInfo column : tableInfo.getColumns().values()) {
            sql.append(", ").append(column.getColumnName()).append(' ').append(sqlType(column));
        }
        return sql.append(')').toString();
    }

    public static String buildAddColumn(String tableName, ColumnInfo column) {
        return "ALTER TABLE " + tableName + " ADD COLUMN " + column.getColumnName() + " " + sqlType(column);
    }

    /**
     * Reads no rows; the cursor serves for the table's column names.
     */
    public static String selectAllFrom(String tableName) {
        return "SELECT * FROM " + tableName + " LIMIT 0";
    }

    /**
     * Counts the tables of that name (0 or 1).
     */
    public static SqlStatement tableExistsQuery(String tableName) {
        return new SqlStatement("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?", new Object[]{tableName});
    }

    private static String sqlType(ColumnInfo column) {
        return ObjectUtils.isEmpty(column.getType()) ? FieldTypes.getSqlType(column.getField()) : column.getType();
    }

    /**
     * Booleans are stored as "true"/"false", the text ColumnInfo.readValue parses back.
     */
    private static Object toSqlValue(Object value) {
        return value instanceof Boolean ? value.toString() : value;
    }
}
