/*
 * Groups files listed by the MediaStore into virtual folders per category (gallery, image, video,
 * music, and documents, APKs, archives and others) and hands them to a GatherListener. startLoad
 * or restartLoad maps a category id to a loader id and runs a CursorLoader on the external content
 * URI. When the cursor arrives, CursorCallbacks starts a GatherTask that walks it off the main
 * thread, checks each path on disk and builds folders with buildFolders. The result returns
 * through onPostExecute to dispatchResult, which calls the listener per category. The static
 * definition table and the title and label maps are shared by every instance and by the static
 * label lookups.
 */
package com.soldetra.soldetra.ui.wirelessdisk.filelist;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.SparseArray;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.server.LogUploader;
import com.soldetra.soldetra.ui.entity.U9File;
import com.soldetra.soldetra.ui.entity.U9VirtualFolder;
import com.soldetra.soldetra.utils.FileUtils2;
import com.soldetra.soldetra.utils.MediaFileUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GatherCategoryFileHelper {

    // 文件夹定义 id
    private static final int FOLDER_DCIM = 1;
    private static final int FOLDER_CAMERA = 2;
    private static final int FOLDER_SCREENSHOTS = 3;
    private static final int FOLDER_WEIXIN = 4;
    private static final int FOLDER_WEIXIN_DOWNLOAD = 5;
    private static final int FOLDER_QQ_IMAGE = 6;
    private static final int FOLDER_QQ_DOWNLOAD = 7;
    private static final int FOLDER_DOWNLOADS = 8;
    private static final int FOLDER_DOCUMENTS = 9;
    private static final int FOLDER_UC_DOWNLOADS = 10;

    // 分类
    private static final int CATEGORY_IMAGE = 1;
    private static final int CATEGORY_VIDEO = 2;
    private static final int CATEGORY_MUSIC = 3;
    private static final int CATEGORY_DOCUMENT = 4;
    private static final int CATEGORY_APK = 5;
    private static final int CATEGORY_ZIP = 6;
    private static final int CATEGORY_OTHER = 7;
    private static final int CATEGORY_GALLERY = 8;

    // 分类标题
    private static final int TITLE_GALLERY_ALL = 1;
    private static final int TITLE_IMAGE_ALL = 2;
    private static final int TITLE_VIDEO_ALL = 3;
    private static final int TITLE_MUSIC_ALL = 4;
    private static final int TITLE_DOCUMENT_ALL = 5;
    private static final int TITLE_APK_ALL = 6;
    private static final int TITLE_ZIP_ALL = 7;

    // Loader id
    private static final int LOADER_GALLERY = 1;
    private static final int LOADER_IMAGE = 2;
    private static final int LOADER_VIDEO = 3;
    private static final int LOADER_MUSIC = 4;
    private static final int LOADER_FILES = 5;

    /**
     * Definitions keyed by folder id, filled in the static block and extended by init. Paths added
     * by one helper stay visible to every later one.
     */
    private static final SparseArray<CategoryDefinition> categories = new SparseArray<>();
    /**
     * Maps a definition name to its string resource id. Several definitions share a name, such as
     * the two WeiXin entries, and so share one label.
     */
    private static final Map<String, Integer> categoryLabels = new HashMap<>();
    /**
     * Title strings per TITLE_ id. The static block leaves this empty; each helper's init fills it
     * from that helper's context.
     */
    private static final SparseArray<String> categoryTitles = new SparseArray<>();

    /**
     * Every category without its own MediaStore query (document, APK, archive, other and any
     * unknown id) maps to LOADER_FILES, whose single cursor feeds all four file categories.
     */
    private static int getId(int categoryId) {
        switch (categoryId) {
            case CATEGORY_GALLERY:
                return LOADER_GALLERY;
            case CATEGORY_IMAGE:
                return LOADER_IMAGE;
            case CATEGORY_VIDEO:
                return LOADER_VIDEO;
            case CATEGORY_MUSIC:
                return LOADER_MUSIC;
            default:
                return LOADER_FILES;
        }
    }

    /**
     * Inverse of getId for the four single-category loaders. LOADER_FILES and unknown ids give 0,
     * so a reset of the files loader reaches the listener as category 0.
     */
    private static int toCategoryId(int loaderId) {
        switch (loaderId) {
            case LOADER_GALLERY:
                return CATEGORY_GALLERY;
            case LOADER_IMAGE:
                return CATEGORY_IMAGE;
            case LOADER_VIDEO:
                return CATEGORY_VIDEO;
            case LOADER_MUSIC:
                return CATEGORY_MUSIC;
            default:
                return 0;
        }
    }

    static {

        // Paths are built from the primary external storage directory once, when the class is
        // loaded.
        String storagePath = Environment.getExternalStorageDirectory().getPath();
        // 初始化类别定义
        List<CategoryDefinition> definitions = new ArrayList<>();
        // Camera, DCIM and Screenshots get sort orders 10, 9 and 8. Every other definition uses
        // the three-argument constructor and gets 0.
        definitions.add(new CategoryDefinition(
                FOLDER_CAMERA, "Camera",
                new String[] { storagePath + "/DCIM/Camera" }, 10));

        definitions.add(new CategoryDefinition(
                FOLDER_DCIM, "DCIM",
                new String[] { storagePath + "/DCIM" }, 9));

        definitions.add(new CategoryDefinition(
                FOLDER_SCREENSHOTS, "Screenshots",
                new String[] {
                        storagePath + "/Pictures/Screenshots",
                        storagePath + "/DCIM/Screenshots" }, 8));

        definitions.add(new CategoryDefinition(
                FOLDER_WEIXIN, "WeiXin",
                new String[] { storagePath + "/Tencent/MicroMsg/WEIXIN" }));

        definitions.add(new CategoryDefinition(
                FOLDER_WEIXIN_DOWNLOAD, "WeiXin",
                new String[] { storagePath + "/Tencent/MicroMsg/Download" }));

        definitions.add(new CategoryDefinition(
                FOLDER_QQ_IMAGE, "QQ",
                new String[] { storagePath + "/Tencent/QQ_Image" }));

        definitions.add(new CategoryDefinition(
                FOLDER_QQ_DOWNLOAD, "QQ",
                new String[] { storagePath + "/Tencent/MicroMsg/Download" }));

        definitions.add(new CategoryDefinition(
                FOLDER_DOCUMENTS, "Documents",
                new String[] { storagePath + "/Documents" }));

        definitions.add(new CategoryDefinition(
                FOLDER_DOWNLOADS, "Downloads",
                new String[] { storagePath + "/Download" }));

        definitions.add(new CategoryDefinition(
                FOLDER_UC_DOWNLOADS, "UCDownloads",
                new String[] { storagePath + "/UCDownloads" }));



        // 将类别定义存储到categories中
        for (CategoryDefinition definition : definitions) {
            // Keyed by definition id, so a later definition with the same id would replace an
            // earlier one.
            categories.put(definition.getId(), definition);
        }

        // Keys are definition names, so getCategoryLabelByPath can turn a matched definition into
        // a string through its name.
        categoryLabels.put("DCIM",R.string.label_file_manager_category_folder_dicm);
        categoryLabels.put("Camera",R.string.label_file_manager_category_folder_camera);
        categoryLabels.put("Screenshots",R.string.label_file_manager_category_folder_screenshot);
        categoryLabels.put("WeiXin",R.string.label_file_manager_category_folder_weinxin);
        categoryLabels.put("QQ",R.string.label_file_manager_category_folder_qq);
        categoryLabels.put("Documents",R.string.label_file_manager_category_folder_document);
        categoryLabels.put("Downloads",R.string.label_file_manager_category_folder_download);
        categoryLabels.put("UCDownloads",R.string.label_file_manager_category_folder_uc_download);

    }

    /**
     * A named set of absolute folder paths that buildFolders and getCategoryLabelByPath compare a
     * file's parent directory against. It also holds the sort order given to the virtual folder
     * made from it.
     */
    public static class CategoryDefinition {
        private int id;
        private String mName;
        /**
         * A set, so adding the same path twice, as repeated init calls do, keeps one copy; its
         * iteration order is unspecified.
         */
        private Set<String> paths = new HashSet<>();
        private int sortOrder;

        public CategoryDefinition(int id, String name, String[] paths, int order) {
            this.id = id;
            this.mName = name;
            Collections.addAll(this.paths, paths);
            this.sortOrder = order;
        }

        public CategoryDefinition(int id, String name, String[] paths) {
            this(id, name, paths, 0);
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return this.mName;
        }

        public void addPath(String path) {
            this.paths.add(path);
        }

        /**
         * Returns a fresh list, so changing it does not change the definition.
         */
        public List<String> getPaths() {
            return new ArrayList<>(this.paths);
        }

        public int getSortOrder() {
            return sortOrder;
        }
    }

    /**
     * onFoldersLoaded always receives a non-null list, which is empty when a category produced
     * nothing or gathering failed.
     */
    public interface GatherListener {
        void onFoldersLoaded(int categoryId, List<U9VirtualFolder> folders);

        void onFoldersReset(int categoryId);
    }

    private Context mContext;
    private LoaderManager mLoaderManager;
    private GatherListener listener;
    /**
     * One GatherTask per loader id; onCursorLoaded checks it so no second task starts while one is
     * still pending or running.
     */
    private SparseArray<GatherTask> gatherTasks;
    /**
     * Bound to the main looper, so startLoad can defer initLoader to the main thread whatever
     * thread calls it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public GatherCategoryFileHelper(FragmentActivity activity, GatherListener listener) {
        // The LoaderManager belongs to the activity, and the activity also serves as the context
        // for queries and string lookups.
        mLoaderManager = activity.getSupportLoaderManager();
        this.mContext = activity;
        this.listener = listener;
        init();
    }

    /**
     * If a second storage volume is detected, its DCIM, Camera and Screenshots folders are added
     * to the shared definitions with ids 1, 2 and 3 (FOLDER_DCIM, FOLDER_CAMERA,
     * FOLDER_SCREENSHOTS). Only the entry at index 1 of the detected list is used.
     */
    private void init() {
        gatherTasks = new SparseArray<>();
        List<String> storagePaths = MediaFileUtils.detectSecondaryStorage(mContext);
        if (storagePaths.size() > 1) {
            String extSdcard = storagePaths.get(1);
            categories.get(1).addPath(extSdcard + "/DCIM" );
            categories.get(2).addPath(extSdcard + "/DCIM/Camera" );
            categories.get(3).addPath(extSdcard + "/Pictures/Screenshots" );
            categories.get(3).addPath(extSdcard + "/DCIM/Screenshots" );
        }

        // Titles are read from this helper's context and written into the static map, replacing
        // those written by any earlier helper.
        categoryTitles.put(TITLE_GALLERY_ALL,
                mContext.getString(R.string.label_file_manager_category_gallery_all));
        categoryTitles.put(TITLE_IMAGE_ALL,
                mContext.getString(R.string.label_file_manager_category_image_all));
        categoryTitles.put(TITLE_VIDEO_ALL,
                mContext.getString(R.string.label_file_manager_category_video_all));
        categoryTitles.put(TITLE_MUSIC_ALL,
                mContext.getString(R.string.label_file_manager_category_music_all));
        categoryTitles.put(TITLE_DOCUMENT_ALL,
                mContext.getString(R.string.label_file_manager_category_document_all));
        categoryTitles.put(TITLE_APK_ALL,
                mContext.getString(R.string.label_file_manager_category_apk_all));
        categoryTitles.put(TITLE_ZIP_ALL,
                mContext.getString(R.string.label_file_manager_category_zip_all));
    }


    /**
     * Posts initLoader to the main thread, so the loader starts after the current message.
     * initLoader keeps an existing loader with the same id and takes the new callbacks. For
     * example, startLoad(CATEGORY_ZIP) and startLoad(CATEGORY_APK) both resolve to LOADER_FILES.
     */
    public void startLoad(final int plusCursorLoaderId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                CursorCallbacks callbacks = new CursorCallbacks(mContext);
                mLoaderManager.initLoader(getId(plusCursorLoaderId), null, callbacks);
            }
        });
    }

    /**
     * Unlike startLoad, this runs on the calling thread and discards any existing loader for the
     * id, which forces a fresh query.
     */
    public void restartLoad(final int plusCursorLoaderId) {

        CursorCallbacks callbacks = new CursorCallbacks(mContext);
        mLoaderManager.restartLoader(getId(plusCursorLoaderId), null, callbacks);
    }

    /**
     * Each of the four single-category loaders produces one callback. LOADER_FILES produces four,
     * in the order archive, APK, document, other. Nothing is sent when no listener is set.
     */
    private void dispatchResult(int loaderId, SparseArray<List<U9VirtualFolder>> result) {
        if (listener != null) {
            switch (loaderId) {
                case LOADER_GALLERY:
                    int categoryAll = toCategoryId(loaderId);
                    listener.onFoldersLoaded(categoryAll,
                            getFolders(result, categoryAll));
                    break;
                case LOADER_IMAGE:
                case LOADER_VIDEO:
                case LOADER_MUSIC:
                    int categoryId = toCategoryId(loaderId);
                    listener.onFoldersLoaded(categoryId,
                            getFolders(result, categoryId));
                    break;
                case LOADER_FILES:
                    listener.onFoldersLoaded(CATEGORY_ZIP,
                            getFolders(result, CATEGORY_ZIP));
                    listener.onFoldersLoaded(CATEGORY_APK,
                            getFolders(result, CATEGORY_APK));
                    listener.onFoldersLoaded(CATEGORY_DOCUMENT,
                            getFolders(result, CATEGORY_DOCUMENT));
                    listener.onFoldersLoaded(CATEGORY_OTHER,
                            getFolders(result, CATEGORY_OTHER));
                    break;
            }
        }
    }

    /**
     * Substitutes an empty list for a missing category, so an empty or failed result still reaches
     * the listener as empty lists.
     */
    private List<U9VirtualFolder> getFolders(SparseArray<List<U9VirtualFolder>> result,
            int category) {
        return result.get(category) != null
                ? result.get(category) : new ArrayList<U9VirtualFolder>();
    }

    /**
     * Builds the query for each loader id and hands finished cursors to a GatherTask. A new
     * instance is created on each startLoad or restartLoad call.
     */
    private class CursorCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        private Loader<Cursor> mLoader;
        private Cursor cursor;
        /**
         * The projections share the same seven columns in the same order; gather reads only the
         * _data column, and reads it by name.
         */
        private final String[] defaultProjection = {
                MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DATE_ADDED,
                MediaStore.MediaColumns.DATE_MODIFIED,
                MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.SIZE,
        };
        private final String[] imageProjection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.ImageColumns.MIME_TYPE,
                MediaStore.Images.Media.SIZE,
        };
        private final String[] videoProjection = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.DATE_MODIFIED,
                MediaStore.Video.VideoColumns.MIME_TYPE,
                MediaStore.Video.Media.SIZE,
        };

        private final String[] audioProjection = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DATE_ADDED,
                MediaStore.Audio.Media.DATE_MODIFIED,
                MediaStore.Audio.AudioColumns.MIME_TYPE,
                MediaStore.Audio.Media.SIZE,
        };
        /**
         * Adds MEDIA_TYPE, the column that the files and gallery selections filter on.
         */
        private final String[] fileProjection = {
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DISPLAY_NAME,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.DATE_ADDED,
                MediaStore.Files.FileColumns.DATE_MODIFIED,
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.MEDIA_TYPE
        };

        private Context mContext;

        CursorCallbacks(Context context) {
            mContext = context;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Image, video and music query their own collections with no filter or order. Files
            // and gallery both query the Files collection with a MEDIA_TYPE filter.
            Uri uri = null;
            String[] projection = null;
            String selection = null;
            String order = null;

            switch (id) {
                case LOADER_IMAGE:
                    uri = MediaStore.Images.Media.getContentUri("external");
                    projection = imageProjection;
                    break;
                case LOADER_VIDEO:
                    uri = MediaStore.Video.Media.getContentUri("external");
                    projection = videoProjection;
                    break;
                case LOADER_MUSIC:
                    uri = MediaStore.Audio.Media.getContentUri("external");
                    projection = audioProjection;
                    break;
                case LOADER_FILES:
                    uri = MediaStore.Files.getContentUri("external");
                    projection = fileProjection;
                    order =  null;
                    // Keeps only rows whose media type is NONE, meaning files the media scanner
                    // did not class as media. gather then splits these into documents, APKs,
                    // archives and others.
                    selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "="
                            + MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
                    break;
                case LOADER_GALLERY:
                    uri = MediaStore.Files.getContentUri("external");
                    projection = fileProjection;
                    // Newest first by modification date, selecting image rows and video rows
                    // together so the gallery mixes both.
                    order =  MediaStore.Files.FileColumns.DATE_MODIFIED
                            +" desc ";
                    selection =
                        MediaStore.Files.FileColumns.MEDIA_TYPE +
                            "=" +
                            MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE +
                            " OR "         +
                            MediaStore.Files.FileColumns.MEDIA_TYPE +
                            "=" +
                            MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
                    break;
            }
            return new CursorLoader(mContext, uri, projection, selection, null, order);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            onCursorLoaded(loader, cursor);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            if (listener != null) {
                listener.onFoldersReset(toCategoryId(loader.getId()));
            }
        }

        /**
         * A delivery is ignored while the previous task for the same loader is pending or running,
         * so a cursor arriving during gathering is not processed. A finished task is replaced, and
         * the new one is stored under the loader id before it runs.
         */
        public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
            GatherTask task = gatherTasks.get(loader.getId());
            if (task == null || task.getStatus() == GatherTask.Status.FINISHED) {
                task = new GatherTask(GatherCategoryFileHelper.this, loader, cursor);
                gatherTasks.put(loader.getId(), task);
                task.execute();
                mLoader = loader;
                this.cursor = cursor;
            }
        }
    }

    /**
     * Walks the cursor off the main thread and returns folders keyed by category id. It holds the
     * helper weakly, so a collected helper gets no callback. It reads the cursor directly, so the
     * cursor has to stay open until the task finishes.
     */
    private static class GatherTask extends AsyncTask<Void, Void, SparseArray<List<U9VirtualFolder>>> {
        private WeakReference<GatherCategoryFileHelper> activityRef;
        private Loader<Cursor> mLoader;
        private Cursor cursor;

        GatherTask(GatherCategoryFileHelper activity, Loader<Cursor> loader, Cursor cursor) {
            activityRef = new WeakReference<GatherCategoryFileHelper>(activity);
            mLoader = loader;
            this.cursor = cursor;
        }

        @Override
        protected SparseArray<List<U9VirtualFolder>> doInBackground(Void... voids) {
            return gather(voids);
        }

        /**
         * A null cursor gives null. For image, video, music and gallery the result has one entry,
         * keyed by toCategoryId of the loader; for LOADER_FILES it has four. A missing _data
         * column makes getColumnIndexOrThrow throw IllegalArgumentException, which is swallowed.
         * Other exceptions are logged. Both cases return null.
         */
        protected SparseArray<List<U9VirtualFolder>> gather(Void... voids) {
            if (cursor == null) {
                return null;
            }
            try {
                switch (mLoader.getId()) {
                    case LOADER_IMAGE:
                    case LOADER_VIDEO:
                    case LOADER_MUSIC:
                        List<U9File> files = new ArrayList<>();
                        SparseArray<List<U9VirtualFolder>> categories = new SparseArray<>();
                        // The loop also stops when the task is cancelled, and the files read so
                        // far are still built into folders. A cancelled AsyncTask does not deliver
                        // its result through onPostExecute.
                        if (cursor.moveToFirst()) {
                            do {
                                String filePath = cursor
                                        .getString(cursor.getColumnIndexOrThrow("_data"));
                                // Rows whose path is empty, missing on disk or a directory are
                                // skipped.
                                if (isValidFile(filePath)) {

                                    files.add(new U9File(filePath));
                                }
                            } while (cursor.moveToNext() && !isCancelled());
                        }
                        List<U9VirtualFolder> folders = buildFolders(toCategoryId(mLoader.getId()), files);
                        //文件夹排序
                        FileUtils2.sortFiles(folders, 1);
                        categories.put(toCategoryId(mLoader.getId()), folders);
                        return categories;
                    case LOADER_FILES:
                        List<U9File> docs = new ArrayList<>();
                        List<U9File> apks = new ArrayList<>();
                        List<U9File> zips = new ArrayList<>();
                        List<U9File> otherFiles = new ArrayList<>();
                        SparseArray<List<U9VirtualFolder>> categories1 = new SparseArray<>();
                        if (cursor.moveToFirst()) {
                            do {
                                String filePath = cursor
                                        .getString(cursor.getColumnIndexOrThrow("_data"));
                                if (isValidFile(filePath)) {
                                    U9File file = new U9File(filePath);
                                    // 按文件类型分组
                                    switch (file.getType()) {
                                        case 4:
                                        case 60:
                                            otherFiles.add(file);
                                            break;
                                        case 36:
                                            apks.add(file);
                                            break;
                                        case 84:
                                        case 148:
                                        case 212:
                                        case 276:
                                        case 340:
                                            docs.add(file);
                                            break;
                                        case 28:
                                            zips.add(file);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            } while (cursor.moveToNext() && !isCancelled());
                        }

                        // All four categories are put even when no file matched, each holding at
                        // least the category-wide folder.
                        categories1.put(CATEGORY_DOCUMENT,
                                buildFolders(CATEGORY_DOCUMENT, docs));
                        categories1.put(CATEGORY_APK,
                                buildFolders(CATEGORY_APK, apks));
                        categories1.put(CATEGORY_OTHER,
                                buildFolders(CATEGORY_OTHER, otherFiles));
                        categories1.put(CATEGORY_ZIP,
                                buildFolders(CATEGORY_ZIP, zips));
                        return categories1;
                    case LOADER_GALLERY:
                        List<U9File> allFiles = new ArrayList<>();
                        SparseArray<List<U9VirtualFolder>> allCategories = new SparseArray<>();
                        if (cursor.moveToFirst()) {
                            do {
                                String filePath = cursor
                                        .getString(cursor.getColumnIndexOrThrow("_data"));
                                if (isValidFile(filePath)) {
                                    allFiles.add(new U9File(filePath));
                                }
                            } while (cursor.moveToNext() && !isCancelled());
                        }
                        List<U9VirtualFolder> folderList = buildFolders(toCategoryId(mLoader.getId()), allFiles);
                        //文件夹排序
                        FileUtils2.sortFiles(folderList, 1);
                        allCategories.put(toCategoryId(mLoader.getId()), folderList);
                        return allCategories;

                }
            }catch(IllegalArgumentException e){
                // 忽略，返回 null
            } catch (Exception e) {
                // Failures are reported through LogUploader with the exception message only, then
                // fall through to the null return.
                LogUploader.logError(null, "GatherCategoryFileHelper", "SortFolder doInBackground",e.getMessage());
            }
            return null;
        }

        /**
         * Returns the category-wide folder, plus one virtual folder per matched definition name.
         * For image, video and gallery it also adds one folder per unmatched parent directory.
         * Files whose parent contains MyU9disk are left out of every folder. Map keys differ by
         * kind: the category folder by its path, definition folders by definition name, other
         * folders by full parent path.
         */
        private List<U9VirtualFolder> buildFolders(int category, List<U9File> files) {
            Map<String, U9VirtualFolder> folderMap = new ArrayMap<>();
            //生成虚拟父目录，把所有文件放入进去
            String category_title = getCategoryTitle(category);
            // The category folder is titled from categoryTitles and given order 11 and
            // lastModified -1. For CATEGORY_OTHER the title is empty, so its path is just "/".
            U9VirtualFolder categoryFolder = new U9VirtualFolder(category_title);
            categoryFolder.setPath("/"+category_title);
            categoryFolder.setOrder(11);
            categoryFolder.setLastModified(-1);
            folderMap.put(categoryFolder.getPath(), categoryFolder);

            for (U9File file : files) {

                //判断父文件夹是否包含MyU9disk
                if (file.getParent().contains("MyU9disk")) continue;

                //分类文件夹
                categoryFolder.addChild(new U9File(file.getPath()));

                // Music has no case here, so music files end up only in the category-wide folder.
                switch (category) {
                    case CATEGORY_IMAGE:
                    case CATEGORY_VIDEO:
                    case CATEGORY_GALLERY:
                        // addToFolder returns false once it has placed the file, so the chain
                        // stops at the first definition whose paths contain the parent. Only a
                        // file that matches none of them reaches the per-directory fallback. For
                        // example, a file in <storage>/DCIM/Camera does not match DCIM's exact
                        // path, matches Camera, and the chain stops there.
                        if (addToFolder(folderMap, categories.get(FOLDER_DCIM), file)
                                && addToFolder(folderMap, categories.get(FOLDER_CAMERA), file)
                                && addToFolder(folderMap, categories.get(FOLDER_SCREENSHOTS), file)
                                && addToFolder(folderMap, categories.get(FOLDER_WEIXIN), file)
                                && addToFolder(folderMap, categories.get(FOLDER_WEIXIN_DOWNLOAD), file)
                                && addToFolder(folderMap, categories.get(FOLDER_QQ_IMAGE), file)
                                && addToFolder(folderMap, categories.get(FOLDER_DOWNLOADS), file)
                                && addToFolder(folderMap, categories.get(FOLDER_DOCUMENTS), file)
                                && addToFolder(folderMap, categories.get(FOLDER_UC_DOWNLOADS), file)) {
                            if(!file.getParent().contains("MyU9disk")){
                                // folderName keeps the leading separator. For parent
                                // ".../Pictures/Foo" it is "/Foo", which gives the display name "
                                // Foo" once the separator becomes a space, and the path "/Foo".
                                int pos = file.getParent().lastIndexOf(File.separator);
                                String folderName = file.getParent().substring(pos);
                                U9VirtualFolder v_folder;
                                // Files sharing a parent directory share one folder, whose
                                // lastModified comes from the first such file.
                                if(folderMap.containsKey(file.getParent())){
                                    v_folder = folderMap.get(file.getParent());
                                }else{
                                    v_folder = new U9VirtualFolder(
                                                folderName.replace(File.separator," "));
                                    v_folder.setParentPath(file.getParent());
                                    v_folder.setTag(file.getParent());
                                    v_folder.setPath(folderName);
                                    v_folder.setOrder(-2);
                                    v_folder.setLastModified(file.getLastModified());
                                    folderMap.put(file.getParent(), v_folder);
                                }
                                v_folder.addChild(file);
                            }
                        }
                        break;
                    case CATEGORY_DOCUMENT:
                    case CATEGORY_APK:
                    case CATEGORY_ZIP:
                    case CATEGORY_OTHER:
                        // These calls are not chained, so a file is added to every definition
                        // whose paths contain its parent; a parent in none of them leaves the file
                        // only in the category folder. The WeiXin download and QQ download
                        // definitions list the same path, so such a file is added under both
                        // names.
                        addToFolder(folderMap, categories.get(FOLDER_WEIXIN_DOWNLOAD), file);
                        addToFolder(folderMap, categories.get(FOLDER_QQ_DOWNLOAD), file);
                        addToFolder(folderMap, categories.get(FOLDER_DOWNLOADS), file);
                        addToFolder(folderMap, categories.get(FOLDER_DOCUMENTS), file);
                        addToFolder(folderMap, categories.get(FOLDER_UC_DOWNLOADS), file);
                        break;
                }
            }
            // Values come out in the map's iteration order, which ArrayMap does not keep as
            // insertion order; gather sorts the lists that need an order.
            return new ArrayList<>(folderMap.values());
        }

        /**
         * Compares the parent directory with each path exactly, ignoring case, so files in
         * subfolders of a definition path do not match. Returns false when the file was added and
         * true when no path matched, which lets callers chain calls with &&.
         */
        private boolean addToFolder(Map<String, U9VirtualFolder> folderMap,
                CategoryDefinition category, U9File file) {
            String parent = file.getParent();
            for (String path: category.getPaths()) {
                if (TextUtils.equals(parent.toLowerCase(), path.toLowerCase())) {
                    U9VirtualFolder folder;
                    // Definitions sharing a name share one folder, so both WeiXin definitions feed
                    // a single "WeiXin" folder. Its tag, parent path and lastModified come from
                    // the file that created it.
                    if (folderMap.containsKey(category.getName())) {
                        folder = folderMap.get(category.getName());
                    } else {
                        folder = new U9VirtualFolder(category.getName());
                        folder.setTag(parent);
                        folder.setParentPath(parent);
                        folder.setPath("/"+category.getName());
                        folder.setOrder(category.getSortOrder());
                        folder.setLastModified(file.getLastModified());
                        folderMap.put(category.getName(), folder);
                    }
                    // 在分类文件中加入文件
                    folder.addChild(file);
                    return false;
                }
            }
            return true;
        }

        /**
         * Each call queries the file system, so gathering costs a disk check per cursor row.
         */
        private boolean isValidFile(String path) {
            if (TextUtils.isEmpty(path)) {
                return false;
            }
            File file = new File(path);
            if (!file.exists()) {
                return false;
            }
            if (file.isDirectory()) {
                return false;
            }
            return true;
        }

        /**
         * Unknown ids, including CATEGORY_OTHER, get an empty title.
         */
        private String getCategoryTitle(int id) {
            switch (id) {
                case CATEGORY_IMAGE:
                    return categoryTitles.get(TITLE_IMAGE_ALL);
                case CATEGORY_VIDEO:
                    return categoryTitles.get(TITLE_VIDEO_ALL);
                case CATEGORY_MUSIC:
                    return categoryTitles.get(TITLE_MUSIC_ALL);
                case CATEGORY_DOCUMENT:
                    return categoryTitles.get(TITLE_DOCUMENT_ALL);
                case CATEGORY_APK:
                    return categoryTitles.get(TITLE_APK_ALL);
                case CATEGORY_ZIP:
                    return categoryTitles.get(TITLE_ZIP_ALL);
                case CATEGORY_GALLERY:
                    return categoryTitles.get(TITLE_GALLERY_ALL);
                default:
                    return "";
            }
        }

        @Override
        protected void onPostExecute(SparseArray<List<U9VirtualFolder>> result) {
            onGathered(result);
        }

        /**
         * Runs on the main thread. A null result from gather becomes an empty array, so
         * dispatchResult still reports each category of the loader, with an empty list. If the
         * helper has been collected, the result is dropped.
         */
        protected void onGathered(SparseArray<List<U9VirtualFolder>> result) {
            if (activityRef.get() != null) {
                activityRef.get().dispatchResult(mLoader.getId(),
                        result != null ? result : new SparseArray<List<U9VirtualFolder>>());
            }
        }
    }

    /**
     * Looks up by definition name; an unknown name gives an empty string.
     */
    public static String getCategoryLabel(Context context, String category){
        if(categoryLabels.containsKey(category)){
            return context.getString(categoryLabels.get(category));
        }else{
            return "";
        }
    }

    /**
     * Scans definitions in ascending id order and returns the label of the first whose paths
     * include the given path, ignoring case. This includes any second-volume paths that init
     * added. For example, <storage>/DCIM/Camera matches only Camera (id 2). No match gives an
     * empty string.
     */
    public static String getCategoryLabelByPath(Context context, String path){

        for (int i = 0 ; i < categories.size() ; i ++) {


            CategoryDefinition mCategory = categories.get(categories.keyAt(i));

            // 类别定义包含此路径
            if(mCategory != null){
                List<String> paths = mCategory.getPaths();
                for(String p : paths){
                    if (TextUtils.equals(p.toLowerCase(), path.toLowerCase())) {
                        return context.getString(categoryLabels.get(mCategory.mName));
                    }
                }
            }
        }

        return "";
    }
}
