package com.soldetra.soldetra.db;

import android.database.Cursor;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Schema upgrade that keeps the data: each listed table is copied to a temporary table, all
 * tables are dropped and created anew, and the rows are copied back column by column. Columns
 * that the new schema no longer has are dropped; new columns get NULL, or 0 when they are NOT
 * NULL (primitive properties).
 */
public final class DbMigrationHelper {

    private static final String TEMP_SUFFIX = "_TEMP";

    public interface MigrationCallbacks {
        void onCreateAllTables(Database db, boolean ifNotExists);

        void onDropAllTables(Database db, boolean ifExists);
    }

    private DbMigrationHelper() {
    }

    @SafeVarargs
    public static void migrate(Database db, MigrationCallbacks callbacks,
            Class<? extends AbstractDao<?, ?>>... daoClasses) {
        List<DaoConfig> saved = new ArrayList<>();
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            DaoConfig config = new DaoConfig(db, daoClass);
            if (tableExists(db, config.tablename)) {
                // A leftover copy from an earlier run would make the following CREATE fail, so it
                // is removed first.
                db.execSQL("DROP TABLE IF EXISTS \"" + config.tablename + TEMP_SUFFIX + "\"");
                // CREATE TABLE AS SELECT keeps the column names and rows but not the keys or
                // constraints.
                db.execSQL("CREATE TEMPORARY TABLE \"" + config.tablename + TEMP_SUFFIX
                        + "\" AS SELECT * FROM \"" + config.tablename + "\"");
                saved.add(config);
            }
        }

        callbacks.onDropAllTables(db, true);
        // Create must come after drop, so each table comes back empty with the new schema's
        // columns.
        callbacks.onCreateAllTables(db, false);

        for (DaoConfig config : saved) {
            String tempTable = config.tablename + TEMP_SUFFIX;
            // Columns are read from the copy because it still holds the old schema.
            Set<String> oldColumns = getColumns(db, tempTable);
            StringBuilder columns = new StringBuilder();
            StringBuilder values = new StringBuilder();
            for (Property property : config.properties) {
                String value;
                if (oldColumns.contains(property.columnName)) {
                    value = "\"" + property.columnName + "\"";
                } else if (property.type.isPrimitive()) {
                    value = "0";
                } else {
                    continue;
                }
                if (columns.length() > 0) {
                    columns.append(',');
                    values.append(',');
                }
                columns.append('"').append(property.columnName).append('"');
                values.append(value);
            }
            // If no property can be filled, nothing is inserted and the old rows go away with the
            // copy.
            if (columns.length() > 0) {
                db.execSQL("INSERT INTO \"" + config.tablename + "\" (" + columns + ") SELECT "
                        + values + " FROM \"" + tempTable + "\"");
            }
            db.execSQL("DROP TABLE \"" + tempTable + "\"");
        }
    }

    private static boolean tableExists(Database db, String tableName) {
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{tableName});
        try {
            // COUNT(*) yields one row; moveToFirst still guards against an empty cursor.
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    private static Set<String> getColumns(Database db, String tableName) {
        Set<String> columns = new HashSet<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + tableName + "\")", null);
        try {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(nameIndex));
            }
        } finally {
            cursor.close();
        }
        return columns;
    }
}
