/*
 * Groups the app's SharedPreferences access in one singleton: view mode, sort types, server
 * settings, splash data, coach marks, avatar URLs, per-file flags and the list of users whose
 * favorites database was seeded. Handles for the "UserConfig", "SpecialSplash" and "CoachMark"
 * files are fetched lazily and cached in fields. The "UserConfig" handle comes from either the
 * application context or a caller's context, whichever getUserConfig overload runs first, and the
 * other overload then reuses it. Most accessors that use the application context return a default
 * or do nothing when it is null. Setters mostly write with apply(), which is asynchronous, while a
 * few use commit(), which writes before returning.
 */
package com.soldetra.soldetra.ui.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.soldetra.soldetra.ui.MyApplication;

import java.util.HashSet;
import java.util.Set;

public class PreferenceStore {

    /**
     * Public so other code can read or watch the offset under the same key in "UserConfig".
     */
    public static final String KEY_TIME_SERVER_OFFSET = "timeServerOffset";

    /**
     * volatile so a thread that sees a non-null reference also sees the fully built object.
     */
    private static volatile PreferenceStore instance;

    /**
     * Double-checked locking: the outer test skips the lock once the instance exists, and the
     * inner test stops two threads that both passed the first check from each creating one.
     */
    public static PreferenceStore getInstance() {
        if (instance == null) {
            synchronized (PreferenceStore.class) {
                if (instance == null) {
                    instance = new PreferenceStore();
                }
            }
        }
        return instance;
    }

    /**
     * Shared by both getUserConfig overloads; whichever runs first fixes the context used.
     */
    private SharedPreferences userConfigPrefs;

    private SharedPreferences specialSplashPrefs;

    private SharedPreferences coachMarkPrefs;

    private static final String KEY_VIEW_TYPE_MODE = "view_type_mode";

    /**
     * Stored values: 0 for list, set here, and 1 for grid; getViewMode falls back to 0.
     */
    public void setListViewMode() {
        getUserConfig().edit().putInt(KEY_VIEW_TYPE_MODE, 0).apply();
    }

    public void setGridViewMode() {
        getUserConfig().edit().putInt(KEY_VIEW_TYPE_MODE, 1).apply();
    }

    public int getViewMode() {
        return getUserConfig().getInt(KEY_VIEW_TYPE_MODE, 0);  // 默认是列表模式
    }

    //region External storage settings
    public SharedPreferences getSdCardUriPrefs() {
        // Returns null when the application context is not yet available, so callers must check
        // for null.
        final Context appContext = MyApplication.getAppContext();
        if (appContext != null) {
            return appContext.getSharedPreferences("uri_sd_card", Context.MODE_PRIVATE);
        }
        return null;
    }
    //endregion

    /**
     * Marks the given file path as already notified (key in "notifyScanFilePath").
     */
    public void markFileNotified(String fileName) {
        final Context appContext = MyApplication.getAppContext();
        if (appContext != null) {
            // The file path itself is the key, so each path gets its own flag.
            appContext.getSharedPreferences("notifyScanFilePath", Context.MODE_PRIVATE).edit()
                    .putBoolean(fileName, true)
                    .apply();
        }
    }

    public void setFirstShowHelpShown() {
        final Context appContext = MyApplication.getAppContext();
        if (appContext != null) {
            // commit() writes synchronously, so isFirstShowHelpTip sees true as soon as this
            // returns.
            SharedPreferences.Editor editor = appContext.getSharedPreferences("first_show_help", Context.MODE_PRIVATE).edit();
            editor.putBoolean("first_show_help_tip1", true);
            editor.commit();
        }
    }

    public boolean isFirstShowHelpTip() {
        final Context appContext = MyApplication.getAppContext();
        if (appContext != null) {
            return appContext.getSharedPreferences("first_show_help", Context.MODE_PRIVATE).getBoolean("first_show_help_tip1", false);
        } else {
            return false;
        }
    }

    /**
     * Returns true if the given file path was marked as notified.
     */
    public boolean isFileNotified(String fileName) {
        final Context appContext = MyApplication.getAppContext();
        if (appContext != null) {
            return appContext.getSharedPreferences("notifyScanFilePath", Context.MODE_PRIVATE).getBoolean(fileName, false);
        } else {
            return false;
        }
    }

    public boolean isLastScreenshot(String imgPath) {
        final Context appContext = MyApplication.getAppContext();
        // The stored path defaults to "", so with nothing stored an empty path matches and a null
        // path does not.
        final SharedPreferences prefs = appContext.getSharedPreferences("last_Screenshots", Context.MODE_PRIVATE);
        String s = prefs.getString("last_Screenshots_image", "");
        return TextUtils.equals(s, imgPath);
    }

    public void setLastScreenshot(String imgPath) {
        // Writes only when the path differs from the stored one, and commit() makes the write
        // synchronous.
        if (!isLastScreenshot(imgPath)) {
            final Context appContext = MyApplication.getAppContext();
            final SharedPreferences prefs = appContext.getSharedPreferences("last_Screenshots", Context.MODE_PRIVATE);
            prefs.edit().putString("last_Screenshots_image", imgPath).commit();
        }
    }

    public SharedPreferences getBugPrefs(Context context, long userId) {
        // One file per user, e.g. "bug_42" for user 42; mode 0 is the value of MODE_PRIVATE.
        return context.getSharedPreferences("bug_" + userId, 0);
    }

    public String getAvatarUrl(String uid) {
        Context appContext = MyApplication.getAppContext();
        if (appContext != null) {
            return appContext.getSharedPreferences("user_avatar_url", Context.MODE_PRIVATE)
                    .getString(uid, null);
        } else {
            return null;
        }
    }

    public void setAvatarUrl(String uid, String avatarUrl) {
        Context appContext = MyApplication.getAppContext();
        if (appContext != null) {
            SharedPreferences.Editor editor = appContext.getSharedPreferences("user_avatar_url", Context.MODE_PRIVATE).edit();
            // A null URL removes the entry, so getAvatarUrl then returns null again.
            if (avatarUrl == null) {
                editor.remove(uid);
            } else {
                editor.putString(uid, avatarUrl);
            }
            editor.apply();
        }
    }

    public SharedPreferences getUserConfig() {
        if (userConfigPrefs == null) {
            // Cached after the first call; this overload needs the application context to be
            // non-null.
            userConfigPrefs = MyApplication.getAppContext().getSharedPreferences("UserConfig", Context.MODE_PRIVATE);
        }
        return userConfigPrefs;
    }

    private static final String KEY_QUERIED_DEVICEMODELID = "cache_phone_model";

    public void setCachePhoneModel(int modelId) {
        getUserConfig().edit().putInt(KEY_QUERIED_DEVICEMODELID, modelId).apply();
    }

    public int getCachePhoneModel() {
        // -1 means no model id has been cached yet.
        return getUserConfig().getInt(KEY_QUERIED_DEVICEMODELID, -1);
    }

    public void setTimeServerOffset(long offset) {
        getUserConfig().edit().putLong(KEY_TIME_SERVER_OFFSET, offset).apply();
    }

    public long getTimeServerOffset() {
        // 0 means no offset has been stored.
        return getUserConfig().getLong(KEY_TIME_SERVER_OFFSET, 0);
    }

    public SharedPreferences getUserConfig(Context context) {
        if (userConfigPrefs == null) {
            userConfigPrefs = context.getSharedPreferences("UserConfig", Context.MODE_PRIVATE);
        }
        return userConfigPrefs;
    }

    private static final String testConfigName = "testConfig";

    public boolean getTestConfigFlag(String configName, boolean flag) {
        // false when no application context is available
        Context appContext = MyApplication.getAppContext();
        if (appContext != null) {
            SharedPreferences flags = appContext.getSharedPreferences(testConfigName, Context.MODE_PRIVATE);
            // Returns the caller's default when the key is absent in "testConfig".
            return flags.getBoolean(configName, flag);
        }
        return false;
    }

    private static final String showAllFiles = "ShowAllFiles";

    public boolean isShowAllFiles() {
        return getUserConfig().getBoolean(showAllFiles, false);
    }

    public void setShowAllFiles(boolean show) {
        // Skips the write when the stored value already matches.
        if (isShowAllFiles() != show) {
            getUserConfig().edit().putBoolean(showAllFiles, show).apply();
        }
    }

    //region Sort type settings
    private static final String diskFileSortType = "DiskFileSortType";

    public int getConnectionPolicy(Context context) {
        // Defaults to 0 when no policy was saved.
        return getUserConfig(context).getInt("ConnectionPolicy", 0x00000000);
    }

    public void setConnectionPolicy(Context context, int connectionPolicy) {
        getUserConfig(context).edit().putInt("ConnectionPolicy", connectionPolicy).apply();
    }

    public int getLastServerPort(Context context) {
        // Defaults to port 8080.
        return getUserConfig(context).getInt("LastServerPort", 8080);
    }

    public void setLastServerPort(Context context, int port) {
        if (getLastServerPort(context) != port) {
            getUserConfig(context).edit().putInt("LastServerPort", port).apply();
        }
    }

    public int getDiskFileSortType(Context context) {
        // The disk, phone and sdcard sort types default to 3, while the gallery and other-app
        // types default to 1.
        return getUserConfig(context).getInt(diskFileSortType, 3);
    }

    public void setDiskFileSortType(Context context, int sortType) {
        // Each sort setter compares first, so an unchanged value causes no write.
        if (getDiskFileSortType(context) != sortType) {
            getUserConfig(context).edit().putInt(diskFileSortType, sortType).apply();
        }
    }

    private static final String phoneFileSortType = "PhoneFileSortType";

    public int getPhoneFileSortType(Context context) {
        return getUserConfig(context).getInt(phoneFileSortType, 3);
    }

    public void setPhoneFileSortType(Context context, int sortType) {
        if (getPhoneFileSortType(context) != sortType) {
            getUserConfig(context).edit().putInt(phoneFileSortType, sortType).apply();
        }
    }

    private static final String sdcardFileSortType = "SdcardFileSortType";

    public int getSdcardFileSortType(Context context) {
        return getUserConfig(context).getInt(sdcardFileSortType, 3);
    }

    public void setSdcardFileSortType(Context context, int sortType) {
        if (getSdcardFileSortType(context) != sortType) {
            getUserConfig(context).edit().putInt(sdcardFileSortType, sortType).apply();
        }
    }

    private static final String imageFileSortType = "GallerySortType";

    public int getGallerySortType(Context context) {
        return getUserConfig(context).getInt(imageFileSortType, 1);
    }

    public void setGallerySortType(Context context, int sortType) {
        if (getGallerySortType(context) != sortType) {
            getUserConfig(context).edit().putInt(imageFileSortType, sortType).apply();
        }
    }

    private static final String otherAPPFileSortType = "OTHER_APP_SORT_TYPE";

    public int getOtherAppSortType(Context context) {
        return getUserConfig(context).getInt(otherAPPFileSortType, 1);
    }

    public void setOtherAppSortType(Context context, int sortType) {
        if (getOtherAppSortType(context) != sortType) {
            getUserConfig(context).edit().putInt(otherAPPFileSortType, sortType).apply();
        }
    }
    //endregion

    //region Version number
    public int getLastVersion(Context context) {
        // Kept in its own "InstallInfo" file, apart from "UserConfig"; 0 when no version has been
        // recorded.
        return context.getSharedPreferences("InstallInfo", Context.MODE_PRIVATE).getInt("lastVersion", 0);
    }

    public void setLastVersion(Context context, int versionCode) {
        context.getSharedPreferences("InstallInfo", Context.MODE_PRIVATE).edit().putInt("lastVersion", versionCode).apply();
    }
    //endregion

    //region Special Splash configurations
    public SharedPreferences getSpecialSplashPrefs() {
        if (specialSplashPrefs == null) {
            specialSplashPrefs = MyApplication.getAppContext().getSharedPreferences("SpecialSplash", Context.MODE_PRIVATE);
        }
        return specialSplashPrefs;
    }

    public SharedPreferences.Editor getSpecialSplashEditor() {
        // Returns a fresh editor; the caller fills it, for example through saveSplash, and must
        // then apply or commit it itself.
        return getSpecialSplashPrefs().edit();
    }

    public int getSplashId() {
        return getSpecialSplashPrefs().getInt("SplashId", -1);
    }

    public String getSplashFilePath() {
        return getSpecialSplashPrefs().getString("SplashFilePath", "");
    }

    /**
     * Only stages the five splash values; nothing is saved until the caller applies or commits the
     * editor, and a null editor is ignored.
     */
    public static void saveSplash(SharedPreferences.Editor editor, int id, String filePath, String color, long startTime, long endTime) {
        if (editor != null) {
            editor.putInt("SplashId", id);
            editor.putString("SplashFilePath", filePath);
            editor.putString("SplashBgColor", color);
            editor.putLong("SplashStartTime", startTime);
            editor.putLong("SplashEndTime", endTime);
        }
    }
    //endregion


    //region Coach mark

    public SharedPreferences getCoachMarkPrefs(Context context) {
        if (coachMarkPrefs == null) {
            // Cached with the first context passed; later calls ignore their context.
            coachMarkPrefs = context.getSharedPreferences("CoachMark", Context.MODE_PRIVATE);
        }
        return coachMarkPrefs;
    }

    public boolean isTutorialShown(Context context) {
        return getCoachMarkPrefs(context).getBoolean("Tutorial", false);
    }

    public void setTutorialShown(Context context) {
        getCoachMarkPrefs(context).edit().putBoolean("Tutorial", true).apply();
    }

    public void setCoachMarkLast(Context context, String lastCoachMark) {
        getCoachMarkPrefs(context).edit().putString("CoachMarkLast", lastCoachMark).apply();
    }

    public String getCoachMarkLast(Context context) {
        // "" when no coach mark has been recorded.
        return getCoachMarkPrefs(context).getString("CoachMarkLast", "");
    }

    //endregion


    public boolean isFavoriteDbInitialized(Context context, long userId) {
        // User ids are kept as decimal strings, so user 42 matches the entry "42".
        Set<String> dbUserList = getUserConfig(context).getStringSet("FavoriteDbInitList", new HashSet<String>());
        for (String userIdString : dbUserList) {
            if (TextUtils.equals(userIdString, "" + userId)) {
                return true;
            }
        }
        return false;
    }

    public void markFavoriteDbInitialized(Context context, long userId) {
        // copy: the set returned by getStringSet must not be modified
        Set<String> dbUserSet = new HashSet<String>(getUserConfig(context).getStringSet("FavoriteDbInitList", new HashSet<String>()));
        // Adding an id already present leaves the set unchanged, so marking twice is harmless.
        dbUserSet.add("" + userId);
        SharedPreferences.Editor editor = getUserConfig(context).edit();
        editor.putStringSet("FavoriteDbInitList", dbUserSet);
        editor.apply();
    }

    public boolean consumeFirstShowSendFileView(Context context) {
        SharedPreferences pf = getUserConfig(context);
        // Defaults to true, so the first call returns true and stores false, and every later call
        // returns false.
        boolean ret = pf.getBoolean("firstShowSendFileView", true);
        if (ret) {
            //改值一次
            pf.edit().putBoolean("firstShowSendFileView", false).apply();
        }
        return ret;
    }
}
