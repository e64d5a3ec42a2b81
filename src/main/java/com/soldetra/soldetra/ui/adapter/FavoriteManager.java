/*
 * Keeps each user's favorites as a tree in a per-user database, where every entry stores its own
 * path and its parent's path, and folder entries (type 1) are given their child count when listed.
 * One shared instance is created on first use by the holder class, and every getInstance call
 * reruns init, which reopens the database only when none is open yet or the current user id
 * differs from the one last stored. Opening a user's database seeds four default folders the first
 * time that user is seen, recording this in PreferenceStore so later opens skip the seeding. Each
 * public operation reopens the database if it has been closed before querying.
 */
package com.soldetra.soldetra.ui.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.db.DatabaseManager;
import com.soldetra.soldetra.db.DbConfig;
import com.soldetra.soldetra.db.listener.DatabaseCallback;
import com.soldetra.soldetra.db.cache.TableManager;
import com.soldetra.soldetra.ui.entity.U9Favorite;
import com.soldetra.soldetra.user.UserManager;

import java.util.List;

public class FavoriteManager {

    private DatabaseManager database;
    /**
     * User id the open database belongs to; init compares it with the current user to detect an
     * account switch.
     */
    private long userId;

    /**
     * Because init runs on every call, a user change since the previous call swaps the database
     * before the instance is returned.
     */
    public static FavoriteManager getInstance(Context context){
        InstanceHolder.instance.init(context);
        return InstanceHolder.instance;
    }

    private FavoriteManager() {

    }

    private void init(Context context) {
        long userId = UserManager.getInstanceWithContext(context).getId();
        // Reopens for a first use or a different user, so callers never see another user's
        // favorites.
        if(database == null || this.userId != userId) {
            openDatabase(context);
            this.userId = userId;
        }
    }

    public List<U9Favorite> listChildren(String parent) {
        if (!database.isOpen()) {
            database.ensureOpen();
        }
        // A null or empty parent lists the root, so "" and "/" give the same children.
        String prefix = TextUtils.isEmpty(parent) ? "/" : parent;
        List<U9Favorite> children = database.queryList(U9Favorite.class, "parent_path=?", new String[] {prefix});
        for (U9Favorite child : children) {
            // type 1 entries are folders: attach the number of their children
            if (child.getFavoriteType() == 1) {
                // Counts the entries whose parent_path equals this folder's own path, i.e. its
                // direct children only.
                child.setSize(database.queryCount(U9Favorite.class,
                        "parent_path=?", new String[] {child.getPath()}));
            }
        }
        return children;
    }

    public boolean createFavorite(String parent,String name) {
        if (!database.isOpen()) {
            database.ensureOpen();
        }
        // Collapses each pair of slashes once, so "/images//a" becomes "/images/a"; "///" becomes
        // "//", not "/".
        parent = parent.replaceAll("//","/");
        U9Favorite favorite = new U9Favorite(parent,name);
        favorite.setLastModified(System.currentTimeMillis());
        favorite.setSelected(false);
        // Succeeds only for a positive insert result, whereas saveFavorite and updateFavorite
        // accept any result above -1.
        return database.insert(favorite) > 0;
    }

    public boolean saveFavorite(U9Favorite favorite) {
        if (!database.isOpen()) {
            database.ensureOpen();
        }
        favorite.setLastModified(System.currentTimeMillis());

        favorite.setSelected(false);
        // The path is the lookup key, so an existing path is overwritten by update and never
        // inserted twice.
        if (!exists(favorite.getPath())) {
            return database.insert(favorite) > -1;
        } else {
            return database.update(favorite)  > -1;
        }
    }

    public boolean exists(String favoriteUri) {
        if (!database.isOpen()) {
            database.ensureOpen();
        }
        favoriteUri = favoriteUri.replaceAll("//","/");
        U9Favorite favorite = database.findById(U9Favorite.class,favoriteUri);
        return favorite != null ;
    }

    public boolean updateFavorite(U9Favorite favorite) {
        if (!database.isOpen()) {
            database.ensureOpen();
        }
        // Inserts rather than updates: the entry is stored as a new row under the first free path
        // derived from its current one.
        favorite.setPath(uniquePath(favorite));
        favorite.setSelected(false);
        return database.insert(favorite) > -1;
    }

    /**
     * Tries the path itself, then path_1, path_2 and so on, each suffix added to the original
     * path, not piled up; with "/a" and "/a_1" taken the result is "/a_2". Each try is one lookup
     * through exists.
     */
    private String  uniquePath(U9Favorite favorite) {
        String uniquePath = favorite.getPath();
        int index = 1;
        while (true) {
            if (exists(uniquePath)) {
                uniquePath =  favorite.getPath() + "_" + index;
                index++;
            } else {
                break;
            }
        }
        return uniquePath;
    }

    public boolean hasFavorite(String parent,String name) {
        if (!database.isOpen()) {
            database.ensureOpen();
        }
        parent = parent.replaceAll("//","/");
        name = name.replaceAll("//","/");

        // Matches on both parent path and item path, so the same name under a different parent
        // does not count.
        return database.exists(U9Favorite.class,"parent_path=? AND item_path =?", new String[]{parent,name});
    }

    public void deleteFavorite(U9Favorite favorite) {
        if (!database.isOpen()) {
            database.ensureOpen();
        }
        database.delete(favorite);
    }

    private void openDatabase(Context context) {
        long userId = UserManager.getInstanceWithContext(context).getId();
        DbConfig config = new DbConfig(context, userId);
        // Upgrading from version 1 empties the favorites table inside a transaction, so on later
        // use the defaults are re-seeded only if the user is not yet marked as initialized.
        config.setCallback(new DatabaseCallback() {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                if (oldVersion == 1) {
                    db.beginTransaction();
                    try {
                        db.delete(TableManager.getTableInfo(U9Favorite.class).getTableName(), null, null);
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                }
            }

        });

        // Assigned before seeding because saveFavorite queries through this field.
        database = DatabaseManager.getInstance(config);
        // saveFavorite updates paths that already exist, so re-running the seeding does not add
        // duplicate default folders.
        if (!PreferenceStore.getInstance().isFavoriteDbInitialized(context, userId)) {
            saveFavorite(new U9Favorite("/images", context.getString(R.string.label_file_manager_favorite_image)));
            saveFavorite(new U9Favorite("/videos", context.getString(R.string.label_file_manager_favorite_video)));
            saveFavorite(new U9Favorite("/documents", context.getString(R.string.label_file_manager_favorite_document)));
            saveFavorite(new U9Favorite("/musics", context.getString(R.string.label_file_manager_favorite_music)));
            PreferenceStore.getInstance().markFavoriteDbInitialized(context, userId);
        }
    }

    /**
     * The instance is built when this holder class first loads, on the first getInstance call; the
     * JVM serializes class initialization, so only one instance is built.
     */
    private static class InstanceHolder {
        private static final FavoriteManager instance = new FavoriteManager();
    }

}
