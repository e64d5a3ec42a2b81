/*
 * Reads query cursors into objects. listFromCursor and firstFromCursor look up the class's
 * TableInfo from TableManager, create each instance through its no-arg constructor and let the
 * primary-key and column descriptors copy values from the current row. stringFromCursor and
 * longFromCursor read only the first column of the first row. hasRows and closeCursor are the
 * shared guards, so a null or empty cursor gives an empty list, null or 0.
 */
package com.soldetra.soldetra.db.util;

import android.database.Cursor;

import com.soldetra.soldetra.db.cache.TableManager;
import com.soldetra.soldetra.db.model.ColumnInfo;
import com.soldetra.soldetra.db.model.PrimaryColumnInfo;
import com.soldetra.soldetra.db.model.TableInfo;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Helpers that turn query cursors into entity objects or single values. Each read method closes the
 * cursor it is given, empty or not.
 */
public class CursorHelper {
    /**
     * 返回游标是否有数据
     *
     * @param cursor 游标
     * @return true/false
     */
    public static boolean hasRows(Cursor cursor) {
        // A null cursor counts as having no rows, so callers need no separate null check.
        return (cursor != null && cursor.getCount() > 0);
    }

    /**
     * 关闭游标
     *
     * @param cursor 游标
     */
    public static void closeCursor(Cursor cursor) {
        // Calling this on a null or already closed cursor does nothing, which lets every exit path
        // close the cursor without tracking whether it has already been closed.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> listFromCursor(Cursor cursor, Class<T> clazz) {
        List<T> result = new ArrayList<T>();

        if (!hasRows(cursor)) {
            closeCursor(cursor);
            return result;
        }

        int count = cursor.getCount();
        TableInfo tableInfo = TableManager.getTableInfo(clazz);
        LinkedHashMap<String, ColumnInfo> columnInfoMap = tableInfo.getColumns();
        PrimaryColumnInfo primaryColumnInfo = tableInfo.getPrimaryKey();

        // 出错时停止读取，返回已读取的对象
        try {
            for (int i = 0; i < count; i++) {
                Constructor<T> constructor = clazz.getDeclaredConstructor();
                constructor.setAccessible(true);
                Object object = constructor.newInstance();

                // The cursor is moved to each row in turn, because the readValue calls read from
                // whatever row the cursor is on.
                cursor.moveToPosition(i);
                // 读主键
                primaryColumnInfo.readValue(object, cursor);
                // 读其他字段
                for (ColumnInfo columnInfo : columnInfoMap.values()) {
                    columnInfo.readValue(object, cursor);
                }

                result.add((T) object);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * Returns null for an empty cursor, or when the instance cannot be constructed. The primary
     * key is read first, then the other columns in the map's insertion order.
     */
    public static <T> T firstFromCursor(Cursor cursor, Class<T> clazz) {

        if (!hasRows(cursor)) {
            closeCursor(cursor);
            return null;
        }

        TableInfo tableInfo = TableManager.getTableInfo(clazz);
        LinkedHashMap<String, ColumnInfo> columnInfoMap = tableInfo.getColumns();
        PrimaryColumnInfo primaryColumnInfo = tableInfo.getPrimaryKey();
        T result = null;
        // 对象创建后出错时，返回已创建的对象
        try {
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            result = constructor.newInstance();

            cursor.moveToFirst();
            // 读主键
            primaryColumnInfo.readValue(result, cursor);
            // 读其他字段
            for (ColumnInfo columnInfo : columnInfoMap.values()) {
                columnInfo.readValue(result, cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * An empty or null cursor yields the string "0" and so returns 0; non-numeric text makes
     * parseLong throw NumberFormatException, after the cursor has already been closed.
     */
    public static long longFromCursor(Cursor cursor) {
        String str = stringFromCursor(cursor);
        return Long.parseLong(str == null ? "0" : str);
    }

    public static String stringFromCursor(Cursor cursor) {
        if (!hasRows(cursor)) {
            closeCursor(cursor);
            return null;
        }

        String result = null;

        try {
            cursor.moveToFirst();
            // Only the first column of the first row is read; any failure while reading leaves the
            // result null.
            result = cursor.getString(0);
        } catch (Exception e) {
            result = null;
        } finally {
            closeCursor(cursor);
        }

        return result;
    }
}
