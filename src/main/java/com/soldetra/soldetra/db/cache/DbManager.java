/*
 * Stores and queries a per-user SQLite database through greenDAO: file transfer records, connected
 * devices, recently or frequently visited files, labels attached to file paths, and photo
 * migration records. One process-wide instance owns the open helper and the DaoSession. switchUser
 * must run before any data call, because every DAO is reached through getDaoSession, which throws
 * until a session exists. Switching to a different user closes the old session and opens a
 * database file named after that user id. The two label path updates are queued on a greenDAO
 * async session and return before their writes run; the other methods run their queries on the
 * caller's thread.
 */
package com.soldetra.soldetra.db.cache;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.soldetra.soldetra.db.DbUpgradeHelper;
import com.soldetra.soldetra.db.gen.DaoMaster;
import com.soldetra.soldetra.db.gen.DaoSession;
import com.soldetra.soldetra.db.gen.U9ColloquyDao;
import com.soldetra.soldetra.db.gen.U9DBMessageDao;
import com.soldetra.soldetra.db.gen.U9JoinLabelWithLabelFileDao;
import com.soldetra.soldetra.db.gen.U9LabelFileMessageDao;
import com.soldetra.soldetra.db.gen.U9LabelMessageDao;
import com.soldetra.soldetra.db.gen.U9MigrateAlbumFileMessageDao;
import com.soldetra.soldetra.db.gen.U9MigrateAlbumInfoMessageDao;
import com.soldetra.soldetra.db.gen.U9MigrateAlbumJoinFileMessageDao;
import com.soldetra.soldetra.db.gen.U9MigrateRecordMessageDao;
import com.soldetra.soldetra.db.gen.U9RecentVisitFileDao;
import com.soldetra.soldetra.sharefiles.comm.DeviceInfo;
import com.soldetra.soldetra.ui.entity.DeviceEntity;
import com.soldetra.soldetra.ui.entity.FileEntity;
import com.soldetra.soldetra.ui.entity.U9AbstractFile;
import com.soldetra.soldetra.ui.entity.a.LabelFile;
import com.soldetra.soldetra.ui.entity.a.LabelFileJoin;
import com.soldetra.soldetra.ui.entity.a.LabelMessage;
import com.soldetra.soldetra.ui.entity.transfer.FileTransferItem;
import com.soldetra.soldetra.ui.entity.transfer.TransferTask;
import com.soldetra.soldetra.ui.entity.migrate.MigrateAlbum;
import com.soldetra.soldetra.ui.entity.migrate.MigrateAlbumFile;
import com.soldetra.soldetra.ui.entity.migrate.MigrateAlbumJoinFile;
import com.soldetra.soldetra.ui.entity.migrate.MigrateFileMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.database.Database;

/**
 * 数据库管理类
 */
public class DbManager {
    /**
     * Id of the user whose database is open. The -1 start value means a first switchUser(-1)
     * matches it and returns without opening any database.
     */
    private long currentUserId = -1;

    /**
     * Owned here and closed in releaseSession; it stays non-null only while a user database is
     * open.
     */
    private DbUpgradeHelper openHelper;

    /**
     * Every DAO getter reads this, so it must be non-null before any data method runs.
     */
    private DaoSession daoSession;

    private DbManager() {

    }

    /**
     * Holder idiom: the JVM creates INSTANCE on the first getInstance call, and class
     * initialisation makes that creation thread-safe without locking.
     */
    private static class SingletonHolder {
        private static final DbManager INSTANCE = new DbManager();
    }

    public static DbManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 创建或切换数据库
     *
     * @param context
     * @param userId
     */
    public void switchUser(Context context, long userId) {
        // Switching to the user already open keeps the current session and its cached entities.
        if (currentUserId == userId) {
            return;
        }
        currentUserId = userId;
        // The old session and helper must be released before the new ones replace the fields.
        // Otherwise the old database connection would be left open with no reference to close it.
        releaseSession();
        createSession(context, userId);
    }

    /**
     * Clears the session's identity cache first, then closes the helper that holds the database
     * connection, and nulls both fields. Until createSession runs again, data calls throw from
     * getDaoSession.
     */
    private void releaseSession() {
        if (daoSession != null) {
            daoSession.clear();
            daoSession = null;
        }
        if (openHelper != null) {
            openHelper.close();
            openHelper = null;
        }
    }

    /**
     * getWritableDb opens or creates the file for this user. The DaoMaster exists only to produce
     * the session, which keeps its own reference to the database.
     */
    private void createSession(Context context, long userId) {
        String dbName = buildDbName(userId);

        openHelper = new DbUpgradeHelper(context, dbName);

        DaoMaster daoMaster = new DaoMaster(openHelper.getWritableDb());

        daoSession = daoMaster.newSession();
    }

    /**
     * 生成不同用户的数据库名称
     *
     * @param userId 用户id
     * @return 数据库名称
     */
    private String buildDbName(long userId) {
        // For example, userId 42 gives "U9Data_42.db", so each user gets a separate database file.
        return "U9Data" + "_" + String.valueOf(userId) + ".db";
    }

    /**
     * Fails fast with IllegalStateException instead of a NullPointerException deeper in a DAO
     * call, whenever switchUser has not opened a session.
     */
    private DaoSession getDaoSession() {
        if (daoSession == null) {
            throw new IllegalStateException("you must call createOrChangeTable() to init daoSession");
        }
        return daoSession;
    }

    /*------------------------------------------聊天相关的操作---------------------------------------*/

    /////////////////////////////////////////////////////////////////////////
    // 增
    /////////////////////////////////////////////////////////////////////////

    /**
     * 保存文件传输记录
     *
     * @param outerItem 文件传输Item
     */
    public void saveRecentFile(final FileTransferItem outerItem, boolean uploadSuccess) {
        // TransferTask.ofItem builds the row from the item and the upload result; the insert is a
        // plain insert, not an upsert.
        TransferTask task = TransferTask.ofItem(outerItem, uploadSuccess);
        getMessageDao().insert(task);
    }

    /**
     * 指定时间戳插入历史文件
     */
    public void insertMessageWithTime(FileTransferItem item, long dataTime) {
        // Unlike insertMessage, the caller's timestamp and the false/true flag pair are passed to
        // ofItemAt.
        TransferTask task = TransferTask.ofItemAt(item, dataTime, false, true);
        getMessageDao().insert(task);
    }

    /**
     * 插入一条历史记录
     */
    public void insertMessage(FileTransferItem item) {
        // Passes 0 as the time, with the flags the other way round from insertMessageWithTime.
        TransferTask task = TransferTask.ofItemAt(item, 0, true, false);
        getMessageDao().insert(task);
    }

    /////////////////////////////////////////////////////////////////////////
    // 查
    /////////////////////////////////////////////////////////////////////////

    /**
     * 根据手机标识和用户账号，查询传输消息列表
     *
     * @param key    手机标识
     * @param userId 用户id
     */
    public List<TransferTask> queryMessages(String key, long userId) {
        // Only rows marked uploadSuccess are returned, sorted oldest dataTime first. An unknown
        // device or user gives an empty list.
        return getMessageDao().queryBuilder().where(
                U9DBMessageDao.Properties.deviceId.eq(key),
                U9DBMessageDao.Properties.userId.eq(userId),
                U9DBMessageDao.Properties.uploadSuccess.eq(true))
                .orderAsc(U9DBMessageDao.Properties.dataTime).list();
    }

    /**
     * 根据UUID和deviceId, userId查传输记录
     *
     * @return 数据库的文件传输记录
     */
    public TransferTask queryMessage(String uuid, String deviceId, long userId) {
        // Returns null when nothing matches. greenDAO's unique() throws DaoException if more than
        // one row shares the three keys.
        return getMessageDao().queryBuilder().where(
                U9DBMessageDao.Properties.fileId.eq(uuid),
                U9DBMessageDao.Properties.deviceId.eq(deviceId),
                U9DBMessageDao.Properties.userId.eq(userId))
                .unique();
    }

    private TransferTask findMessage(FileTransferItem transfer) {
        // Builds the lookup key from the item: getTargetDevice().toString() is matched against
        // fileId, getDeviceId() against deviceId, and getTimestamp() against userId.
        // getTargetDevice() must be non-null.
        return queryMessage(transfer.getTargetDevice().toString(), transfer.getDeviceId(), transfer.getTimestamp());
    }

    /////////////////////////////////////////////////////////////////////////
    // 改
    /////////////////////////////////////////////////////////////////////////

    /**
     * 根据ID、deviceId、userId更新消息的传输状态
     */
    public void updateMessageStatus(final FileTransferItem transfer, int state) {
        // Like every find-then-update method below, this does nothing when no row matches.
        TransferTask task = findMessage(transfer);
        if (task != null) {
            task.setStatus(state);
            getMessageDao().update(task);
        }
    }

    /**
     * 根据ID更新消息的传输状态，并清零重传次数
     */
    public void updateMessageStatusAndClearFlag(final FileTransferItem item, int state) {
        TransferTask task = findMessage(item);
        if (task != null) {
            task.setStatus(state);
            // Unlike updateMessageStatus, this also resets the retry count to 0 in the same write.
            task.setRetries(0);
            getMessageDao().update(task);
        }
    }

    /**
     * 根据消息ID，更新消息的状态
     */
    public void updateMessageStatusByKey(String uuid, String deviceId, long userId, int state) {
        TransferTask task = queryMessage(uuid, deviceId, userId);
        if (task != null) {
            task.setStatus(state);
            getMessageDao().update(task);
        }
    }

    /**
     * 根据id更新重传标识、时间和是否已取消
     */
    public TransferTask updateMessageFlags(String uuid, String deviceId, long userId, boolean cancelled, boolean hasRetry, long maxDataTime) {
        // hasRetry is stored through setPinned and maxDataTime through setStartTime. The updated
        // task is returned so the caller can use it without a second query, or null when no row
        // matched.
        TransferTask task = queryMessage(uuid, deviceId, userId);
        if (task != null) {
            task.setPinned(hasRetry);
            task.setStartTime(maxDataTime);
            task.setCancelled(cancelled);
            getMessageDao().update(task);
            return task;
        }
        return null;
    }

    /**
     * 根据item的状态，更新其他状态
     */
    public void updateMessageFromEntity(FileTransferItem item) {
        TransferTask task = findMessage(item);
        if (task != null) {
            // A null save path leaves the stored local URL unchanged, while the status is always
            // overwritten.
            if (item.getSavePath() != null) {
                task.setLocalUrl(item.getSavePath());
            }
            task.setStatus(item.getState());
            getMessageDao().update(task);
        }
    }

    /**
     * 更新重传次数
     */
    public void updateMessageCount(FileTransferItem item) {
        TransferTask task = findMessage(item);
        if (task != null) {
            // Copies the item's current retry count, replacing the stored value rather than adding
            // to it.
            task.setRetries(item.getRetryCount());
            getMessageDao().update(task);
        }
    }

    /**
     * 根据ID更新文件MD5、传输结果、重传次数
     *
     * @param uuid id
     */
    public void updateMessageDetails(String uuid, String deviceId, long userId, String md5, int errorCode, int retryCount) {
        // All three fields are overwritten in one update; a null md5 is stored as given.
        TransferTask task = queryMessage(uuid, deviceId, userId);
        if (task != null) {
            task.setChecksum(md5);
            task.setErrorCode(errorCode);
            task.setRetries(retryCount);
            getMessageDao().update(task);
        }
    }

    /**
     * 更新消息体详细信息
     */
    public void updateMessageContent(final FileTransferItem item, boolean success) {
        TransferTask task = findMessage(item);
        if (task != null) {
            // Checksum and error code are written on every call, but the retry count only when
            // success is true.
            if (success) {
                task.setRetries(item.getRetryCount());
            }
            task.setChecksum(item.getTargetPath());
            task.setErrorCode(item.getErrorCode());
            getMessageDao().update(task);
        }
    }

    /////////////////////////////////////////////////////////////////////////
    // 删
    /////////////////////////////////////////////////////////////////////////

    /**
     * 根据手机标识和userId删除聊天记录
     *
     * @param key    手机标识
     * @param userId 用户id
     */
    public void deleteMessages(String key, long userId) {
        // Deletes in one SQL statement. executeDeleteWithoutDetachingEntities leaves any
        // already-loaded TransferTask objects in the session's identity cache.
        getMessageDao().queryBuilder().where(
                U9DBMessageDao.Properties.deviceId.eq(key),
                U9DBMessageDao.Properties.userId.eq(userId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    private U9DBMessageDao getMessageDao() {
        return getDaoSession().getU9DBMessageDao();
    }

    /*------------------------------------------设备列表相关的操作-----------------------------------------*/

    @NonNull
    public List<DeviceEntity> getColloquies() {
        // Newest MODIFY_TIME first. greenDAO's list() returns an empty list, never null, which
        // matches the @NonNull contract.
        return getColloquyDao().queryBuilder().orderDesc(U9ColloquyDao.Properties.MODIFY_TIME).list();
    }

    public void saveColloquy(final DeviceInfo target, final long latestSessionTime) {
        // The lookup uses target.deviceId.toString() and target.userId, the same keys that
        // findColloquy matches on.
        DeviceEntity colloquy = findColloquy(target.deviceId.toString(), target.userId);
        // An existing device keeps its stored fields and gets only the new session time and
        // connected set to true. target.deviceId must be non-null.
        if (colloquy == null) {
            getColloquyDao().insert(new DeviceEntity(target, latestSessionTime));
        } else {
            colloquy.setSessionTime(latestSessionTime);
            colloquy.setConnected(true);
            getColloquyDao().update(colloquy);
        }
    }

    /**
     * Together with the session time, type is stored as the mode and lastMessage as the extra
     * field, all in one update.
     */
    public void updateColloquyDetails(String id, long userId, long latestSessionTime, int type, String lastMessage) {
        DeviceEntity colloquy = findColloquy(id, userId);
        if (colloquy != null) {
            colloquy.setSessionTime(latestSessionTime);
            colloquy.setMode(type);
            colloquy.setExtra(lastMessage);
            getColloquyDao().update(colloquy);
        }
    }

    /**
     * 更新设备连接类型
     *
     * @param type 设备类型
     */
    public void updateColloquyType(String id, long userId, int type) {
        DeviceEntity colloquy = findColloquy(id, userId);
        if (colloquy != null) {
            colloquy.setMode(type);
            getColloquyDao().update(colloquy);
        }
    }

    /**
     * 更新设备token和address
     */
    public void updateColloquyNames(String id, long userId, String token, String address) {
        DeviceEntity colloquy = findColloquy(id, userId);
        if (colloquy != null) {
            colloquy.setToken(token);
            colloquy.setAddress(address);
            getColloquyDao().update(colloquy);
        }
    }

    /**
     * Reads a list instead of calling unique(), so duplicate rows do not throw: the first row
     * returned is used, and null means none.
     */
    public DeviceEntity findColloquy(String id, long userId) {
        List<DeviceEntity> list = getColloquyDao().queryBuilder().where(
                U9ColloquyDao.Properties.DEVICE_ID.eq(id),
                U9ColloquyDao.Properties.USER_ID.eq(userId)
        ).list();
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * 断开连接，修改表项状态
     *
     * @param deviceId 设备id
     * @param userId   用户id
     * @return 是否确实断开连接
     */
    public boolean closeColloquy(String deviceId, long userId) {
        // The row is kept and only marked disconnected. The return value tells whether a matching
        // device existed.
        DeviceEntity colloquy = findColloquy(deviceId, userId);
        if (colloquy != null) {
            colloquy.setConnected(false);
            getColloquyDao().update(colloquy);
            return true;
        }
        return false;
    }

    /**
     * 删除一个设备
     */
    public void deleteColloquy(String id, long userId) {
        // Bulk delete without detaching entities, so a DeviceEntity already returned by
        // findColloquy stays cached in the session.
        getColloquyDao().queryBuilder().where(
                U9ColloquyDao.Properties.DEVICE_ID.eq(id),
                U9ColloquyDao.Properties.USER_ID.eq(userId)
        ).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    private U9ColloquyDao getColloquyDao() {
        return getDaoSession().getU9ColloquyDao();
    }

    /*-------------------------------------U9 的 最近、常用文件记录-------------------------------*/

    /**
     * 持久化保存文件路径，或更新最后访问时间
     *
     * @param type 当前动作
     */
    public void saveRecentFile(U9AbstractFile file, int type) {
        // Delegates with the file's own path, name and type; the int argument becomes the action
        // stored on the row.
        saveRecentVisit(file.getPath(), file.getName(), file.getType(), type);
    }

    /**
     * 持久化保存最近、常用文件记录，包括路径和名称等
     *
     * @param filePath 文件路径
     * @param fileName 文件名称
     * @param type     文件类型
     * @param action   当前动作
     */
    public void saveRecentVisit(String filePath, String fileName, int type, int action) {
        // Keyed on file path. unique() throws DaoException if two rows share this path.
        FileEntity file = findRecentFile(filePath);
        long time = System.currentTimeMillis();
        // For an existing path only the timestamp and action change; the stored name and type are
        // kept. insertOrReplace then writes the row under its existing key.
        if (file != null) {
            file.setModifiedTime(time);
            file.setState(action);
        } else {
            file = FileEntity.create(fileName, filePath, type, time, action);
        }
        getRecentFileDao().insertOrReplace(file);
    }

    /**
     * 更新最近或常用文件
     */
    public void updateRecentFile(U9AbstractFile file, String filePath, String fileName, int action) {
        // Looks up by the file's current path, then moves that row to the new path and name. The
        // row's modified time and action are left as they were.
        FileEntity existFile = findRecentFile(file.getPath());
        if (existFile != null) {
            existFile.setFilePath(filePath);
            existFile.setFileName(fileName);
            getRecentFileDao().update(existFile);
        } else {
            // When no row exists, a new one is created under the new path with the current time
            // and the given action.
            long time = System.currentTimeMillis();
            FileEntity newFile = FileEntity.create(fileName, filePath, file.getType(), time, action);
            getRecentFileDao().insertOrReplace(newFile);
        }
    }

    /**
     * 按时间倒序，查最近或常用文件
     */
    public List<FileEntity> getRecentFiles(int offset, int start) {
        // The first argument is the offset and the second is the limit. For example,
        // getRecentFiles(20, 10) returns the 21st to 30th most recently modified rows.
        return getRecentFileDao().queryBuilder().limit(start).offset(offset)
                .orderDesc(U9RecentVisitFileDao.Properties.ModifiedTime).list();
    }

    /**
     * 删除最近打开或常用文件
     */
    public void deleteRecentFiles(Long[] ids) {
        // Deletes by primary key inside one transaction; ids that match no row are ignored.
        getRecentFileDao().deleteByKeyInTx(ids);
    }

    /**
     * 清空最近或常用文件
     */
    public void clearRecentFiles() {
        getRecentFileDao().deleteAll();
    }

    private FileEntity findRecentFile(String filePath) {
        return getRecentFileDao().queryBuilder().where(U9RecentVisitFileDao.Properties.FilePath.eq(filePath)).unique();
    }

    private U9RecentVisitFileDao getRecentFileDao() {
        return getDaoSession().getU9RecentVisitFileDao();
    }

    /*-------------------------------------快速访问及标签的数据库操作-------------------------------*/

    /**
     * 更新标签
     *
     * @param labels   标签列表
     * @param filePath 文件路径
     */
    public boolean saveLabelItems(List<LabelMessage> labels, String filePath) {
        // Rewrites a file's label set inside one database transaction: it finds or creates the
        // file row, removes the file's current join rows, then inserts one join per label in
        // labels.
        U9LabelFileMessageDao fileMessageDao = getDaoSession().getU9LabelFileMessageDao();
        Database database = fileMessageDao.getDatabase();
        database.beginTransaction();
        try {
            //查询当前文件是否已经插入到数据库
            LabelFile labelFile = fileMessageDao.queryBuilder().where(U9LabelFileMessageDao.Properties.path.eq(filePath)).unique();

            if (labelFile == null) {
                //插入一条文件数据信息
                labelFile = LabelFile.create(filePath);
                labelFile.setTime(System.currentTimeMillis());
                // insert returns the new row id. Storing it on the entity is what gives the join
                // rows below a valid file id.
                labelFile.setRowId(fileMessageDao.insert(labelFile));
            }

            // The file's current labels are read from the entity's getMessages list, which may be
            // null for a new file.
            List<LabelMessage> existLabels = labelFile.getMessages();
            if (existLabels == null) {
                existLabels = new ArrayList<>();
            }
            List<Long> existIds = new ArrayList<>();

            //标签关联表中剔除当前文件标签
            for (LabelMessage labelMessage : existLabels) {
                existIds.add(labelMessage.getRowId());
            }
            // Only join rows whose label id appears in getMessages are removed. With an empty id
            // list, nothing is deleted.
            getDaoSession().getU9JoinLabelWithLabelFileDao().queryBuilder()
                    .where(U9JoinLabelWithLabelFileDao.Properties.labelFileId.eq(labelFile.getRowId())
                            , U9JoinLabelWithLabelFileDao.Properties.labelId.in(existIds))
                    .buildDelete().executeDeleteWithoutDetachingEntities();

            //重新关联被选中的标签
            for (LabelMessage labelMessage : labels) {
                LabelFileJoin join = new LabelFileJoin();
                join.setLabelId(labelMessage.getRowId());
                join.setFileId(labelFile.getRowId());
                getDaoSession().getU9JoinLabelWithLabelFileDao().insert(join);
            }
            // Reached only when every step succeeded. Any exception returns false, and
            // endTransaction then runs without this mark.
            database.setTransactionSuccessful();
            return true;
        } catch (Exception exception) {
            return false;
        } finally {
            database.endTransaction();
        }

    }

    /**
     * 更新标签
     */
    public void updateLabelMessage(LabelMessage message) {
        // A DaoException from the update is swallowed, so the caller gets no sign that the write
        // failed.
        try {
            getDaoSession().getU9LabelMessageDao().update(message);
        } catch (DaoException e) {
        }
    }

    public void updateFilePaths(final List<String> filePaths, final String newDir, final Map<String, String> orgNewDirs) {
        // Called on the caller's thread so that a missing session throws here, before any work is
        // queued.
        getDaoSession();
        final U9LabelFileMessageDao labelDao = getDaoSession().getU9LabelFileMessageDao();
        // runInTx queues the Runnable on greenDAO's async session, which runs it later on a
        // background thread. This method returns before any path is changed.
        labelDao.getSession().startAsyncSession().runInTx(new Runnable() {
            @Override
            public void run() {
                Database database = labelDao.getDatabase();
                database.beginTransaction();
                try {
                    List<LabelFile> labelFiles = new ArrayList<>();
                    int size = filePaths.size();
                    // Lookups use IN with at most 10 paths per query. For 23 paths, the flush
                    // condition fires at i = 9, 19 and 22, giving batches of 10, 10 and 3.
                    if (size > 10) {
                        // 分批查询，每批10个路径
                        ArrayList<String> filePaths10 = new ArrayList<>();
                        for (int i = 0; i < size; i++) {
                            String filePath = filePaths.get(i);
                            filePaths10.add(filePath);
                            if (filePaths10.size() == 10 || i == size - 1) {
                                labelFiles.addAll(labelDao.queryBuilder().where(U9LabelFileMessageDao.Properties.path.in(filePaths10)).list());
                                filePaths10.clear();
                            }
                        }
                    } else {
                        labelFiles.addAll(labelDao.queryBuilder().where(U9LabelFileMessageDao.Properties.path.in(filePaths)).list());
                    }
                    for (int i = 0; i < labelFiles.size(); i++) {
                        LabelFile labelFile = labelFiles.get(i);
                        String path = labelFile.getPath();
                        // An explicit new path in orgNewDirs wins. An empty or missing entry falls
                        // back to swapping the path's parent folder for newDir.
                        if (orgNewDirs != null) {
                            String pathNew = orgNewDirs.get(path);
                            if (TextUtils.isEmpty(pathNew)) {
                                labelFile.setPath(replacePathPrefix(path, newDir));
                            } else {
                                labelFile.setPath(pathNew);
                            }
                        } else {
                            labelFile.setPath(replacePathPrefix(path, newDir));
                        }
                    }

                    // This inner try keeps a failure in the folder pass from discarding the direct
                    // path changes gathered above, which are still written below. A path in
                    // filePaths with no separator makes substring(0, -1) throw, and that ends the
                    // folder pass at that path.
                    try {
                        //文件夹路径存在，则处理文件夹下的文件
                        for (String oldPath : filePaths) {
                            // LIKE with oldPath + separator + "%" finds rows stored under oldPath
                            // as a folder, such as "/a/b/x.txt" for oldPath "/a/b".
                            List<LabelFile> list = labelDao.queryBuilder()
                                    .where(U9LabelFileMessageDao.Properties.path.like(oldPath + File.separator + "%"))
                                    .list();
                            for (int i = 0; i < list.size(); i++) {
                                LabelFile labelFile = list.get(i);
                                String path = labelFile.getPath();
                                if (orgNewDirs != null) {
                                    String pathNew = orgNewDirs.get(path);
                                    if (!TextUtils.isEmpty(pathNew)) {
                                        labelFile.setPath(pathNew);
                                        labelFiles.add(labelFile);
                                    } else {
                                        // Replaces oldPath's parent folder inside the child path.
                                        // With oldPath "/a/b" and newDir "/c", "/a/b/x.txt"
                                        // becomes "/c/b/x.txt".
                                        labelFile.setPath(path.replace(oldPath.substring(0, oldPath.lastIndexOf(File.separator)), newDir));
                                        labelFiles.add(labelFile);
                                    }
                                } else {
                                    labelFile.setPath(path.replace(oldPath.substring(0, oldPath.lastIndexOf(File.separator)), newDir));
                                    labelFiles.add(labelFile);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }

                    // Rows from both passes are written in one updateInTx. Any exception before
                    // setTransactionSuccessful is swallowed, and the transaction then ends without
                    // the success mark.
                    if (!labelFiles.isEmpty()) {
                        labelDao.updateInTx(labelFiles);
                    }
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                } finally {
                    database.endTransaction();
                }
            }
        });

    }

    private String replacePathPrefix(String path, String newPath) {
        // Replaces every occurrence of the parent folder with newPath. For example, "/a/b/c.txt"
        // with "/d" gives "/d/c.txt". A path without a separator makes substring(0, -1) throw
        // StringIndexOutOfBoundsException.
        String folderPath = path.substring(0, path.lastIndexOf(File.separator));
        return path.replace(folderPath, newPath);
    }

    /**
     * 更新快速访问原始文件的路径
     *
     * @param orgPath 原始文件路径
     * @param newPath 更新后的路径
     */
    public void updateLabelFilePath(final String orgPath, final String newPath) {
        // The session is captured on the caller's thread, so the queued Runnable uses that session
        // even if switchUser replaces the field before the Runnable runs.
        final DaoSession session = getDaoSession();
        session.startAsyncSession().runInTx(new Runnable() {
            @Override
            public void run() {
                U9LabelFileMessageDao dao = session.getU9LabelFileMessageDao();
                Database database = dao.getDatabase();
                database.beginTransaction();
                try {
                    // unique() throws when two rows share orgPath. The catch then swallows it and
                    // no path is changed.
                    final LabelFile file = dao.queryBuilder().where(U9LabelFileMessageDao.Properties.path.eq(orgPath)).unique();
                    if (file != null) {
                        file.setPath(newPath);
                        dao.update(file);
                    }
                    database.setTransactionSuccessful();
                } catch (Exception exception) {
                } finally {
                    database.endTransaction();
                }
            }
        });

    }

    /**
     * 检测标签是否存在
     *
     * @return true为存在，否则false。
     */
    public boolean hasLabel(String labelName) {
        try {
            // A DaoException from unique(), raised when two labels share the same text, makes this
            // return false.
            LabelMessage message = getDaoSession().getU9LabelMessageDao().queryBuilder().where(U9LabelMessageDao.Properties.Text.eq(labelName)).unique();
            return message != null;
        } catch (DaoException exception) {
            return false;
        }
    }

    /**
     * 新增标签
     */
    public LabelMessage createLabel(String labelName) {
        U9LabelMessageDao labelDao = getDaoSession().getU9LabelMessageDao();
        Database database = labelDao.getDatabase();
        LabelMessage message;
        database.beginTransaction();
        try {
            // Existence is checked inside the same transaction as the insert. A duplicate name
            // returns null, and endTransaction then runs without the success mark.
            LabelMessage labelMessage = labelDao.queryBuilder().where(U9LabelMessageDao.Properties.Text.eq(labelName)).unique();
            if (labelMessage != null) {
                return null;
            }
            message = LabelMessage.create(labelName);
            labelDao.insertOrReplace(message);
            database.setTransactionSuccessful();
        } catch (DaoException e) {
            return null;
        } finally {
            database.endTransaction();
        }
        // Returned only after the transaction was marked successful, so null means either a
        // duplicate name or a DaoException.
        return message;
    }

    /**
     * 获得所有标签
     *
     * @return 标签列表
     */
    public List<LabelMessage> getAllLabels() {
        // Clearing the identity cache makes the query build fresh LabelMessage objects from the
        // database instead of returning cached instances.
        getDaoSession().clear();
        return getDaoSession().getU9LabelMessageDao().queryBuilder().list();
    }

    /**
     * 获得某个文件下的所有标签列表
     *
     * @param filePath 文件路径
     * @return 标签列表
     */
    public List<LabelMessage> getLabelsByFile(String filePath) {
        try {
            // An unknown path gives a null labelFile, and the getRowId call then throws. The catch
            // turns that into an empty list.
            LabelFile labelFile = getDaoSession().getU9LabelFileMessageDao().queryBuilder().where(U9LabelFileMessageDao.Properties.path.eq(filePath)).unique();
            List<LabelFileJoin> fileJoins = getDaoSession().getU9JoinLabelWithLabelFileDao().queryBuilder().where(U9JoinLabelWithLabelFileDao.Properties.labelFileId.eq(labelFile.getRowId())).list();
            List<Long> labelIds = new ArrayList<>();
            for (LabelFileJoin join : fileJoins) {
                labelIds.add(join.getLabelId());
            }
            // Reads through the join table rather than the file entity's getMessages list, which
            // saveLabelItems uses.
            return getDaoSession().getU9LabelMessageDao().queryBuilder().where(U9LabelMessageDao.Properties.Id.in(labelIds)).list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * 删除快速访问文件和标签的关联关系
     */
    public void deleteLabelJoin(String filePath, Long labelId) {
        try {
            // Only the one file-label link is removed; the label and the file rows stay.
            LabelFile labelFile = getDaoSession().getU9LabelFileMessageDao().queryBuilder().where(U9LabelFileMessageDao.Properties.path.eq(filePath)).unique();
            if (labelFile == null) {
                return;
            }
            getDaoSession().getU9JoinLabelWithLabelFileDao().queryBuilder()
                    .where(U9JoinLabelWithLabelFileDao.Properties.labelId.eq(labelId)
                            , U9JoinLabelWithLabelFileDao.Properties.labelFileId.eq(labelFile.getRowId()))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
        } catch (Exception e) {
        }
    }

    /**
     * 删除快速访问标签
     */
    public boolean deleteLabelMessage(Long id) {
        // Returns true for any non-null id, whether or not a row was deleted. Join rows that point
        // to the label are not touched here.
        if (id == null) {
            return false;
        }
        getDaoSession().getU9LabelMessageDao().deleteByKeyInTx(new Long[]{id});
        return true;
    }

    /*----------------------------迁移记录相关的操作--------------------------------------*/
    /**
     * 获得迁移列表
     */
    public List<MigrateAlbum> getMigrateInfoList(String pcid, String recordId) {
        return getDaoSession().getU9MigrateAlbumInfoMessageDao().queryBuilder().list();
    }

    /**
     * 查找专辑信息
     *
     * @param recordId    记录id
     * @param albumFileId 专辑图片的关联id
     */
    public MigrateAlbum findMigrateAlbum(String pcid, String recordId, long albumFileId) {
        // A two-step lookup: the join row gives the album id, then the album is loaded by that id.
        // Each unique() throws DaoException on duplicate matches.
        MigrateAlbumJoinFile file = getDaoSession().getU9MigrateAlbumJoinFileMessageDao().queryBuilder()
                .where(U9MigrateAlbumJoinFileMessageDao.Properties.PCId.eq(pcid),
                        U9MigrateAlbumJoinFileMessageDao.Properties.RecordId.eq(recordId),
                        U9MigrateAlbumJoinFileMessageDao.Properties.FileId.eq(albumFileId))
                .build().unique();
        if (file != null) {
            MigrateAlbum album = getDaoSession().getU9MigrateAlbumInfoMessageDao().queryBuilder()
                    .where(U9MigrateAlbumInfoMessageDao.Properties.Id.eq(file.getAlbumId()))
                    .build().unique();
            return album;
        }
        return null;
    }

    public MigrateAlbumFile findMigrateFile(String pcid, String recordId, String tid) {

        // recordId is matched against the PCDeviceId column. Zero matches or more than one both
        // return null.
        List<MigrateAlbumFile> files = getDaoSession().getU9MigrateAlbumFileMessageDao().queryBuilder()
                .where(U9MigrateAlbumFileMessageDao.Properties.TId.eq(tid),
                        U9MigrateAlbumFileMessageDao.Properties.PCId.eq(pcid),
                        U9MigrateAlbumFileMessageDao.Properties.PCDeviceId.eq(recordId)).list();
        if (files != null && files.size() == 1) {
            return files.get(0);
        }
        return null;
    }

    public void saveMigrateAlbumJoins(final List<MigrateAlbumJoinFile> joins) {
        // insertOrReplace lets rows with keys already stored be rewritten instead of failing.
        getDaoSession().getU9MigrateAlbumJoinFileMessageDao().insertOrReplaceInTx(joins);
    }

    public List<MigrateAlbumJoinFile> getMigrateAlbumJoins(String pcid, String recordId) {
        return getDaoSession().getU9MigrateAlbumJoinFileMessageDao().queryBuilder().where(
                U9MigrateAlbumJoinFileMessageDao.Properties.PCId.eq(pcid),
                U9MigrateAlbumJoinFileMessageDao.Properties.RecordId.eq(recordId)
        ).list();
    }

    /**
     * 查找一次迁移记录
     */
    public MigrateFileMessage findMigrateRecord(String pcid, String recordId) {
        try {
            // Duplicates make unique() throw; the exception is swallowed and null is returned, the
            // same as when no record exists.
            MigrateFileMessage record = getDaoSession().getU9MigrateRecordMessageDao().queryBuilder()
                    .where(U9MigrateRecordMessageDao.Properties.PCId.eq(pcid),
                            U9MigrateRecordMessageDao.Properties.RecordId.eq(recordId))
                    .unique();
            return record;
        } catch (Exception exception) {
        }
        return null;
    }

    /**
     * 更新迁移记录状态
     */
    public void updateMigrateRecordState(String pcid, String recordId, int state) {
        MigrateFileMessage record = getDaoSession().getU9MigrateRecordMessageDao().queryBuilder()
                .where(U9MigrateRecordMessageDao.Properties.PCId.eq(pcid),
                        U9MigrateRecordMessageDao.Properties.RecordId.eq(recordId))
                .unique();
        // Writes only when the record exists and the state actually changes.
        if (record != null && record.getState() != state) {
            record.setState(state);
            getDaoSession().getU9MigrateRecordMessageDao().update(record);
        }
    }

    public MigrateFileMessage findMigrateRecordInProgress() {
        try {
            // The first row whose State is not 0x01. unique() throws when several rows qualify, so
            // that case also returns null.
            MigrateFileMessage record = getDaoSession().getU9MigrateRecordMessageDao().queryBuilder()
                    .where(U9MigrateRecordMessageDao.Properties.State.notEq(0x01))
                    .unique();
            return record;
        } catch (Exception exception) {
        }
        return null;
    }

    public List<MigrateAlbumFile> getMigrateFiles(String pcid, String recordId) {
        return getDaoSession().getU9MigrateAlbumFileMessageDao().queryBuilder()
                .where(U9MigrateAlbumFileMessageDao.Properties.PCId.eq(pcid),
                        U9MigrateAlbumFileMessageDao.Properties.PCDeviceId.eq(recordId))
                .list();
    }

    public List<MigrateAlbumFile> getCompletableMigrateFiles(String pcid, String recordId) {
        // Selects files whose FTransState is not 0x01, the opposite condition to
        // countCompletedMigrateFiles.
        return getDaoSession().getU9MigrateAlbumFileMessageDao().queryBuilder()
                .where(U9MigrateAlbumFileMessageDao.Properties.PCId.eq(pcid),
                        U9MigrateAlbumFileMessageDao.Properties.PCDeviceId.eq(recordId),
                        U9MigrateAlbumFileMessageDao.Properties.FTransState.notEq(0x01))
                .list();
    }

    public MigrateAlbumFile findMigrateFileNotComplete(String pcid, String recordId, String tid) {
        // Matches on pcid, record id and tid only, with no transfer-state condition. Each call
        // logs at error level.
        MigrateAlbumFile file = getDaoSession().getU9MigrateAlbumFileMessageDao().queryBuilder()
                .where(U9MigrateAlbumFileMessageDao.Properties.PCId.eq(pcid),
                        U9MigrateAlbumFileMessageDao.Properties.PCDeviceId.eq(recordId),
                        U9MigrateAlbumFileMessageDao.Properties.TId.eq(tid))
                .unique();
        Log.e("acceptMigrateFile", "acceptMigrateFile：getAllMigrateFileNotComplete: " + file + "  " + pcid + "  " + recordId + "  " + tid);
        return file;
    }

    public void updateMigrateFile(MigrateAlbumFile meta) {
        // createTime is overwritten with the current time on every update, before the row is
        // written.
        meta.setCreateTime(System.currentTimeMillis());
        getDaoSession().getU9MigrateAlbumFileMessageDao().update(meta);
    }

    /**
     * 统计已完成的迁移文件数量
     */
    public long countCompletedMigrateFiles(String pcid, String recordId) {
        // Counts rows with FTransState equal to 1, under the same pcid and record id columns as
        // getMigrateFiles.
        return getDaoSession().getU9MigrateAlbumFileMessageDao().queryBuilder()
                .where(U9MigrateAlbumFileMessageDao.Properties.PCId.eq(pcid),
                        U9MigrateAlbumFileMessageDao.Properties.PCDeviceId.eq(recordId),
                        U9MigrateAlbumFileMessageDao.Properties.FTransState.eq(1))
                .count();
    }


    public long countMigrateFiles(String pcid, String recordId) {
        return getDaoSession().getU9MigrateAlbumFileMessageDao().queryBuilder()
                .where(U9MigrateAlbumFileMessageDao.Properties.PCId.eq(pcid),
                        U9MigrateAlbumFileMessageDao.Properties.PCDeviceId.eq(recordId))
                .count();
    }

    /**
     * 保存迁移记录
     */
    public void saveMigrateInfo(String pcid, String recordName, int count, List<MigrateAlbum> albums,
                                List<MigrateAlbumFile> allFiles, List<MigrateAlbumFile> existsFiles) {
        // existsFiles must be non-null: its size() is read here, before anything is written.
        Log.e("saveMigrateInfo", "saveMigrateInfo: " + existsFiles.size() + "   " + allFiles.size());
        // Albums and files are stored first, so findMigrateFile below can resolve file rows and
        // their row ids for the join table.
        getDaoSession().getU9MigrateAlbumInfoMessageDao().insertOrReplaceInTx(albums);
        getDaoSession().getU9MigrateAlbumFileMessageDao().insertOrReplaceInTx(allFiles);
        //构建专辑-图片关联表
        List<MigrateAlbumJoinFile> joins = getMigrateAlbumJoins(pcid, recordName);
        if (joins == null) {
            joins = new ArrayList<>();
        }
        for (MigrateAlbum album : albums) {
            List<String> albumFileIds = album.getFileIds();
            if (albumFileIds == null) {
                albumFileIds = new ArrayList<>();
            }
            for (String albumFileId : albumFileIds) {
                // One query per file id listed on an album. Ids that match no stored file, or that
                // match more than one file, are skipped.
                MigrateAlbumFile albumFile = findMigrateFile(pcid, recordName, albumFileId);
                if (albumFile != null) {
                    Long fileId = albumFile.getRowId();
                    MigrateAlbumJoinFile join = MigrateAlbumJoinFile.create(album.getRowId(), fileId, pcid, recordName);
                    if (!joins.contains(join)) {
                        joins.add(join);
                    }
                }
            }
        }
        // The merged list is written with insertOrReplaceInTx, so joins that were already stored
        // are rewritten rather than duplicated.
        saveMigrateAlbumJoins(joins);

        MigrateFileMessage record = getDaoSession().getU9MigrateRecordMessageDao().queryBuilder()
                .where(U9MigrateRecordMessageDao.Properties.PCId.eq(pcid),
                        U9MigrateRecordMessageDao.Properties.RecordId.eq(recordName))
                .unique();
        // An existing record has its state reset to 0. Only a new record gets allFiles.size() and
        // count.
        if (record != null) {
            record.setState(0);
            getDaoSession().getU9MigrateRecordMessageDao().update(record);
        } else {
            getDaoSession().getU9MigrateRecordMessageDao().insert(MigrateFileMessage.create(pcid, recordName, allFiles.size(), count));
        }
        // existsFiles is inserted last with a plain insertInTx, after the record row is written.
        getDaoSession().getU9MigrateAlbumFileMessageDao().insertInTx(existsFiles);
    }

}
