/*
 * Checks that one per-user database file can be shared by greenDAO and the ORM behind
 * DatabaseManager, whichever of them makes the file first, and that TableManager sees and remakes
 * the ORM's table. Each test reopens the file through a raw SQLiteDatabase wrapped in SqlDatabase,
 * so TableManager can inspect it directly. The file names U9Data_7.db and U9Data_8.db go with the
 * user ids 7 and 8 given to DbConfig, so each test works on its own file.
 */
package com.soldetra.soldetra.db.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.soldetra.soldetra.db.DatabaseManager;
import com.soldetra.soldetra.db.DbConfig;
import com.soldetra.soldetra.db.DbUpgradeHelper;
import com.soldetra.soldetra.db.gen.U9DBMessageDao;
import com.soldetra.soldetra.ui.entity.U9Favorite;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TableManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Raw handle set by openFile and closed by tearDown; both tests call openFile, which tearDown
     * relies on.
     */
    private SQLiteDatabase file;

    private SqlDatabase openFile(String name) {
        // OPEN_READWRITE without the create flag needs the file to exist already, here made by
        // greenDAO's getWritableDb.
        file = SQLiteDatabase.openDatabase(context.getDatabasePath(name).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        return new SqlDatabase(file);
    }

    @After
    public void tearDown() {
        file.close();
    }

    @Test
    public void createsMissingTableInGreenDaoFile() {
        // greenDAO makes the per-user file first, as DbManager.switchUser opens it.
        DbUpgradeHelper greenDao = new DbUpgradeHelper(context, "U9Data_7.db");
        greenDao.getWritableDb();
        greenDao.close();
        SqlDatabase db = openFile("U9Data_7.db");
        assertFalse(TableManager.tableExists(db, "favorite"));

        // The ORM opens the same file (version 1) and makes its table on first use.
        DatabaseManager orm = DatabaseManager.getInstance(new DbConfig(context, 7));
        // This count is the ORM's first use of the file, which makes the favorite table; it is 0
        // because nothing was inserted.
        assertEquals(0, orm.queryCount(U9Favorite.class, null, null));
        assertTrue(TableManager.tableExists(db, "favorite"));
        // greenDAO's message table is still there after the ORM opened the file.
        assertTrue(TableManager.tableExists(db, U9DBMessageDao.TABLENAME));

        // Dropped behind the cache's back, the table is made again on the next check.
        db.dropTable("favorite");
        // checkTable finds the table gone and makes it again.
        TableManager.checkTable(db, U9Favorite.class);
        assertTrue(TableManager.tableExists(db, "favorite"));
    }

    @Test
    public void greenDaoOpensFileTheOrmMade() {
        DatabaseManager orm = DatabaseManager.getInstance(new DbConfig(context, 8));
        // insert returns a positive row id on success.
        assertTrue(orm.insert(new U9Favorite("/books", "books")) > 0);

        DbUpgradeHelper greenDao = new DbUpgradeHelper(context, "U9Data_8.db");
        greenDao.getWritableDb();
        greenDao.close();
        SqlDatabase db = openFile("U9Data_8.db");
        assertTrue(TableManager.tableExists(db, U9DBMessageDao.TABLENAME));
        // The favorite made for "/books" counts under parent path "/", and a null argument matches
        // no row.
        assertEquals(1, orm.queryCount(U9Favorite.class, "parent_path=?", new String[]{"/"}));
        assertEquals(0, orm.queryCount(U9Favorite.class, "parent_path=?", new String[]{null}));
    }
}
