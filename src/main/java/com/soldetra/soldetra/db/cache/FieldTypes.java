/*
 * Classifies Java field types and runtime values into integer codes and maps those codes to SQLite
 * column types. The codes are grouped by tens: 1x whole numbers, 2x floating point, 3x text, then
 * boolean, blob and date. TableManager uses getFieldType to skip unsupported fields. ColumnInfo
 * switches on the same code to convert values.
 */
package com.soldetra.soldetra.db.cache;

import android.os.Parcelable;

import java.lang.reflect.Field;

/**
 * 数据表字段数据类型
 */
public final class FieldTypes {

    /**
     * TYPE_OTHER marks fields that scanFields skips, so they never become columns.
     */
    public static final int TYPE_OTHER = 0;
    public static final int TYPE_INTEGER = 10;
    public static final int TYPE_SHORT = 11;
    public static final int TYPE_LONG = 12;
    public static final int TYPE_FLOAT = 20;
    public static final int TYPE_DOUBLE = 21;
    public static final int TYPE_CHAR = 30;
    public static final int TYPE_STRING = 31;
    public static final int TYPE_BOOLEAN = 40;
    public static final int TYPE_BLOB = 50;
    public static final int TYPE_DATE = 60;

    /**
     * 获取数据表字段类型常量值
     */
    public static int getFieldType(final Field f) {
        // Primitive and boxed forms map to the same code; arrays other than byte[] and Byte[] fall
        // to TYPE_OTHER.
        final Class<?> ft = f.getType();
        if ((ft == Integer.TYPE) || (ft == Integer.class)) {
            return TYPE_INTEGER;
        } else if ((ft == Short.TYPE) || (ft == Short.class)) {
            return TYPE_SHORT;
        } else if ((ft == Long.TYPE) || (ft == Long.class)) {
            return TYPE_LONG;
        } else if ((ft == Float.TYPE) || (ft == Float.class)) {
            return TYPE_FLOAT;
        } else if ((ft == Double.TYPE) || (ft == Double.class)) {
            return TYPE_DOUBLE;
        } else if ((ft == Character.TYPE) || (ft == Character.class)) {
            return TYPE_CHAR;
        } else if (ft == String.class) {
            return TYPE_STRING;
        } else if ((ft == Boolean.TYPE) || (ft == Boolean.class)) {
            return TYPE_BOOLEAN;
        } else if ((ft == Byte[].class) || (ft == byte[].class)) {
            return TYPE_BLOB;
        } else {
            return TYPE_OTHER;
        }
    }

    /**
     * 获取值对应的数据表字段类型常量值
     */
    public static int getTypeOf(final Object val) {
        // A null value has no code and yields -1, which matches no constant; a Parcelable value is
        // classed as a blob.
        if (val == null) {
            return -1;
        }
        if (val instanceof Integer) {
            return TYPE_INTEGER;
        } else if (val instanceof Short) {
            return TYPE_SHORT;
        } else if (val instanceof Long) {
            return TYPE_LONG;
        } else if (val instanceof Float) {
            return TYPE_FLOAT;
        } else if (val instanceof Double) {
            return TYPE_DOUBLE;
        } else if (val instanceof Character) {
            return TYPE_CHAR;
        } else if (val instanceof String) {
            return TYPE_STRING;
        } else if (val instanceof Boolean) {
            return TYPE_BOOLEAN;
        } else if (val instanceof Parcelable) {
            return TYPE_BLOB;
        } else {
            return TYPE_OTHER;
        }
    }

    // SQL 类型格式
    public static String getSqlType(final Field f) {
        final int type = getFieldType(f);

        // Example: a boolean field gets TYPE_BOOLEAN and is stored as INTEGER. Char and String
        // become TEXT. Any unmatched code, including TYPE_OTHER, falls back to TEXT.
        switch (type) {
            case FieldTypes.TYPE_INTEGER:
            case FieldTypes.TYPE_SHORT:
            case FieldTypes.TYPE_LONG:
            case FieldTypes.TYPE_BOOLEAN:
                return "INTEGER";
            case FieldTypes.TYPE_FLOAT:
            case FieldTypes.TYPE_DOUBLE:
                return "REAL";
            case FieldTypes.TYPE_CHAR:
            case FieldTypes.TYPE_STRING:
            case FieldTypes.TYPE_DATE:
                return "TEXT";
            case FieldTypes.TYPE_BLOB:
                return "BLOB";
        }

        return "TEXT";
    }

    /**
     * scanFields uses this to require that an auto-increment primary key is a long or Long field.
     */
    public static boolean isLong(final Field f) {
        return getFieldType(f) == TYPE_LONG;
    }
}
