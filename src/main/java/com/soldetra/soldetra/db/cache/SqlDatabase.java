/*
 * Wraps one SQLiteDatabase handle and runs SqlStatement objects, which hold SQL text and an
 * optional argument array, on it. insert and update compile the SQL, bind each argument to its
 * numbered placeholder through bindArgs, execute, and close the compiled program in a finally
 * block. execute hands the arguments straight to execSQL. rawQuery turns the arguments into
 * strings and binds them inside a custom cursor factory. The transaction methods pass through to
 * the handle, so callers must pair beginTransaction with endTransaction and call
 * setTransactionSuccessful in between to commit.
 */
package com.soldetra.soldetra.db.cache;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.soldetra.soldetra.db.model.SqlStatement;

/**
 * Runs the ORM's statements on one SQLiteDatabase handle, binding each statement's arguments as
 * placeholder values.
 */
public final class SqlDatabase {

    /**
     * SQLite's keywords, sorted ascending and in upper case: TableManager binary-searches this
     * array to reject column names that are keywords.
     */
    public static final String[] SQL_KEYWORDS = {
            "ABORT", "ACTION", "ADD", "AFTER", "ALL", "ALTER", "ALWAYS", "ANALYZE", "AND", "AS",
            "ASC", "ATTACH", "AUTOINCREMENT", "BEFORE", "BEGIN", "BETWEEN", "BY", "CASCADE",
            "CASE", "CAST", "CHECK", "COLLATE", "COLUMN", "COMMIT", "CONFLICT", "CONSTRAINT",
            "CREATE", "CROSS", "CURRENT", "CURRENT_DATE", "CURRENT_TIME", "CURRENT_TIMESTAMP",
            "DATABASE", "DEFAULT", "DEFERRABLE", "DEFERRED", "DELETE", "DESC", "DETACH",
            "DISTINCT", "DO", "DROP", "EACH", "ELSE", "END", "ESCAPE", "EXCEPT", "EXCLUDE",
            "EXCLUSIVE", "EXISTS", "EXPLAIN", "FAIL", "FILTER", "FIRST", "FOLLOWING", "FOR",
            "FOREIGN", "FROM", "FULL", "GENERATED", "GLOB", "GROUP", "GROUPS", "HAVING", "IF",
            "IGNORE", "IMMEDIATE", "IN", "INDEX", "INDEXED", "INITIALLY", "INNER", "INSERT",
            "INSTEAD", "INTERSECT", "INTO", "IS", "ISNULL", "JOIN", "KEY", "LAST", "LEFT", "LIKE",
            "LIMIT", "MATCH", "MATERIALIZED", "NATURAL", "NO", "NOT", "NOTHING", "NOTNULL", "NULL",
            "NULLS", "OF", "OFFSET", "ON", "OR", "ORDER", "OTHERS", "OUTER", "OVER", "PARTITION",
            "PLAN", "PRAGMA", "PRECEDING", "PRIMARY", "QUERY", "RAISE", "RANGE", "RECURSIVE",
            "REFERENCES", "REGEXP", "REINDEX", "RELEASE", "RENAME", "REPLACE", "RESTRICT",
            "RETURNING", "RIGHT", "ROLLBACK", "ROW", "ROWS", "SAVEPOINT", "SELECT", "SET", "TABLE",
            "TEMP", "TEMPORARY", "THEN", "TIES", "TO", "TRANSACTION", "TRIGGER", "UNBOUNDED",
            "UNION", "UNIQUE", "UPDATE", "USING", "VACUUM", "VALUES", "VIEW", "VIRTUAL", "WHEN",
            "WHERE", "WINDOW", "WITH", "WITHOUT"
    };

    /**
     * The one handle every method delegates to; nothing in this class opens or closes it.
     */
    private final SQLiteDatabase db;

    public SqlDatabase(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Runs an INSERT or REPLACE statement.
     *
     * @return the row id of the new row, or -1 if the statement failed (for example a key that
     * already exists)
     */
    public long insert(SqlStatement statement) {
        // compileStatement sits outside the try, so SQL that fails to compile throws to the caller
        // instead of returning -1.
        SQLiteStatement program = db.compileStatement(statement.getSql());
        try {
            bindArgs(program, statement.getArgs());
            // A constraint violation raises SQLiteConstraintException, which is a SQLException and
            // is caught below.
            return program.executeInsert();
        } catch (SQLException e) {
            Log.e("SqlDatabase", "insert failed: " + statement.getSql(), e);
            // Only the SQL text is logged, not the bound values; the caller sees -1 rather than an
            // exception.
            return -1;
        } finally {
            // Releases the compiled program on the success path and the error path alike.
            program.close();
        }
    }

    /**
     * Runs an UPDATE or DELETE statement.
     *
     * @return the number of rows changed
     */
    public int update(SqlStatement statement) {
        SQLiteStatement program = db.compileStatement(statement.getSql());
        try {
            bindArgs(program, statement.getArgs());
            // Unlike insert, nothing here catches SQLException, so constraint errors reach the
            // caller.
            return program.executeUpdateDelete();
        } finally {
            program.close();
        }
    }

    /**
     * Runs a statement that returns no rows.
     */
    public void execute(SqlStatement statement) {
        // The two-argument execSQL rejects a null bind array, so a statement without arguments
        // needs the one-argument form.
        if (statement.getArgs() == null) {
            db.execSQL(statement.getSql());
        } else {
            db.execSQL(statement.getSql(), statement.getArgs());
        }
    }

    /**
     * Runs a query; its arguments are bound as strings, and null arguments are bound as NULL.
     */
    public Cursor rawQuery(SqlStatement statement) {
        Object[] args = statement.getArgs();
        String[] selectionArgs = null;
        if (args != null) {
            selectionArgs = new String[args.length];
            for (int i = 0; i < args.length; i++) {
                // Long 42 becomes the text "42". A null element stays null instead of becoming the
                // string "null", so it can be bound as NULL below.
                selectionArgs[i] = args[i] == null ? null : String.valueOf(args[i]);
            }
        }
        // A final copy lets the anonymous factory capture the converted arguments.
        final String[] boundArgs = selectionArgs;
        // The SQL is passed with null selection args, and binding happens in newCursor. A null
        // element in a String selectionArgs array would be rejected by bindString, while this path
        // binds it with bindNull.
        return db.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase database, SQLiteCursorDriver masterQuery,
                    String editTable, SQLiteQuery query) {
                if (boundArgs != null) {
                    for (int i = 0; i < boundArgs.length; i++) {
                        if (boundArgs[i] == null) {
                            // Placeholders are numbered from 1, so boundArgs[0] binds to the first
                            // "?".
                            query.bindNull(i + 1);
                        } else {
                            query.bindString(i + 1, boundArgs[i]);
                        }
                    }
                }
                return new SQLiteCursor(masterQuery, editTable, query);
            }
        }, statement.getSql(), null, null);
    }

    public Cursor query(SqlStatement statement) {
        return rawQuery(statement);
    }

    /**
     * Binds nothing, so the SQL must carry any values inline.
     */
    public Cursor query(String sql) {
        return db.rawQuery(sql, null);
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public void dropTable(String tableName) {
        // The name is concatenated unquoted, so it must be a plain identifier. IF EXISTS makes a
        // missing table a no-op.
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    /**
     * Commits only if setTransactionSuccessful ran since beginTransaction; otherwise the work is
     * rolled back.
     */
    public void endTransaction() {
        db.endTransaction();
    }

    private static void bindArgs(SQLiteStatement program, Object[] args) {
        // A null array binds nothing, so the SQL must have no placeholders.
        if (args == null) {
            return;
        }
        // bindObjectToProgram picks the bind call from the runtime type: null becomes NULL,
        // integral numbers go through bindLong, and byte[] goes through bindBlob. With args {5L,
        // "a"}, placeholder 1 gets 5 and placeholder 2 gets 'a'.
        for (int i = 0; i < args.length; i++) {
            // Placeholders are numbered from 1.
            DatabaseUtils.bindObjectToProgram(program, i + 1, args[i]);
        }
    }
}
