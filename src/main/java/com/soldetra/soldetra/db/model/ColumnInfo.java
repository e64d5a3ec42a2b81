/*
 * Binds one entity field to one table column and moves values between them by reflection. getValue
 * reads the field. setValue converts an arbitrary value to the field's type by parsing its string
 * form. readValue copies the column from the cursor's current row into the field. Both writers
 * choose their conversion from FieldTypes.getFieldType, so a field mapped to TYPE_OTHER is left
 * untouched.
 */
package com.soldetra.soldetra.db.model;

import android.database.Cursor;

import com.soldetra.soldetra.db.cache.FieldTypes;
import com.soldetra.soldetra.db.util.ObjectUtils;
import com.soldetra.soldetra.db.util.TimeFormatter;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.util.Date;

/**
 * 缓存数据表字段信息类
 */
public class ColumnInfo {

    // 字段名称
    private String columnName;

    // 字段类型
    private String type;

    // 字段实现对象
    private Field field;

    /**
     * 获取字段的值
     */
    public <T> T getValue(final Object entity) {
        // A null entity or a reflection failure yields null; the failure is only printed.
        if (entity != null) {
            try {
                field.setAccessible(true);
                return (T) field.get(entity);
            } catch (final IllegalAccessException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 给字段设置值
     *
     * @param entity 实体
     * @param value  值
     */
    public void setValue(final Object entity, Object value) throws IllegalAccessException {
        // Conversion goes through value.toString(), so a long row id 12 sets an int field via
        // Integer.parseInt("12"). A null value throws NullPointerException, and text that does not
        // parse throws NumberFormatException.
        final int type = FieldTypes.getFieldType(field);
        field.setAccessible(true);
        // 赋值
        switch (type) {
            case FieldTypes.TYPE_INTEGER:
                field.set(entity, Integer.parseInt(value.toString()));
                break;

            case FieldTypes.TYPE_SHORT:
                field.set(entity, Short.parseShort(value.toString()));
                break;

            case FieldTypes.TYPE_LONG:
                //这里能接收 Long 和 Integer 类型
                field.set(entity, Long.parseLong(value.toString()));
                break;
            case FieldTypes.TYPE_FLOAT:
                field.set(entity, Float.parseFloat(value.toString()));
                break;
            case FieldTypes.TYPE_DOUBLE:
                field.set(entity, Double.parseDouble(value.toString()));
                break;
            case FieldTypes.TYPE_CHAR:
                // Only the first character is kept; an empty string throws
                // StringIndexOutOfBoundsException.
                field.set(entity, value.toString().charAt(0));
                break;
            case FieldTypes.TYPE_STRING:
                field.set(entity, value.toString());
                break;
            case FieldTypes.TYPE_BOOLEAN:
                // Boolean.parseBoolean accepts only "true", ignoring case; any other text, such as
                // "1", gives false.
                field.set(entity, Boolean.parseBoolean(value.toString()));
                break;
            case FieldTypes.TYPE_BLOB:
                // A blob value must already be a byte array, or the cast fails.
                field.set(entity, (byte[]) value);
                break;
            case FieldTypes.TYPE_DATE:
                field.set(entity, (Date) value);
                break;
        }
    }

    /**
     * 读取字段的值
     *
     * @param entity 实体
     * @param cursor 指针对象
     */
    public void readValue(final Object entity, final Cursor cursor) throws IllegalAccessException, ParseException {
        final int type = FieldTypes.getFieldType(field);
        final int index = cursor.getColumnIndex(columnName);
        // A column absent from the cursor leaves the field at its current value instead of
        // failing.
        if (index == -1) {
            return;
        }
        // The value is read as a string first, except for blobs, only to detect null or empty before
        // typed handling.
        final String val = type == FieldTypes.TYPE_BLOB ? null : cursor.getString(index);
        final boolean empty = ObjectUtils.isEmpty(val);

        // 赋值
        field.setAccessible(true);
        switch (type) {
            case FieldTypes.TYPE_INTEGER:
                // Numeric types use the typed cursor getters directly, so the empty check above
                // does not affect them.
                field.set(entity, cursor.getInt(index));
                break;

            case FieldTypes.TYPE_SHORT:
                field.set(entity, cursor.getShort(index));
                break;

            case FieldTypes.TYPE_LONG:
                field.set(entity, cursor.getLong(index));
                break;
            case FieldTypes.TYPE_FLOAT:
                field.set(entity, cursor.getFloat(index));
                break;
            case FieldTypes.TYPE_DOUBLE:
                field.set(entity, cursor.getDouble(index));
                break;
            case FieldTypes.TYPE_CHAR:
                // Null or empty text gives a space for char, an empty string for String, false for
                // boolean and null for a date.
                field.set(entity, empty ? ' ' : val.charAt(0));
                break;
            case FieldTypes.TYPE_STRING:
                field.set(entity, empty ? "" : val);
                break;
            case FieldTypes.TYPE_BOOLEAN:
                field.set(entity, !empty && Boolean.parseBoolean(val));
                break;
            case FieldTypes.TYPE_BLOB:
                field.set(entity, cursor.getBlob(index));
                break;
            case FieldTypes.TYPE_DATE:
                // Dates are parsed by TimeFormatter.parseDateTime, and its ParseException
                // propagates to the caller.
                field.set(entity, empty ? null : TimeFormatter.parseDateTime(val));
                break;
        }
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }


}
