/*
 * Models one file or folder transfer as a TransferBase of type 1 and builds it from several
 * sources: a local file, a multi-file selection, a share record, a stored TransferTask, or a bare
 * title. The static factories go through create or the private constructor, then fill the
 * remaining fields with setters. Folder-like items carry a flat FileEntry list built by walking
 * directories, and setEntries recomputes totalBytes from that list, so the factories set entries
 * after size. Two items are equal when their fileId and state match.
 */
package com.soldetra.soldetra.ui.entity.transfer;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.soldetra.soldetra.core.AppConfig;
import com.soldetra.soldetra.db.cache.DbManager;
import com.soldetra.soldetra.sharefiles.model.TransferId;
import com.soldetra.soldetra.ui.entity.U9AbstractFile;
import com.soldetra.soldetra.ui.entity.U9File;
import com.soldetra.soldetra.ui.wirelessdisk.transfer.message.FileMessageHelper;
import com.soldetra.soldetra.user.UserManager;
import com.soldetra.soldetra.utils.FileUtils2;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileTransferItem extends TransferBase {
    /**
     * One item inside a folder-like transfer; the builders that walk the disk use type 100 for
     * directories and 101 for files, with size taken from File.length() at build time.
     */
    public static class FileEntry {
        //文件在远端的路径，包括本身名称
        private String path;
        //文件类型
        private int type;
        //文件大小
        private long size;
        //本地文件路径
        private String root;

        /**
         * Leaves root null; addEntries and fromShareRecord use this form, where path is already
         * relative to a root held elsewhere.
         */
        public FileEntry(String path, int type, long size) {
            this.path = path;
            this.type = type;
            this.size = size;
        }

        /**
         * root is the absolute local path read from disk, and path is the name relative to the
         * transfer, such as /photos/a.jpg.
         */
        public FileEntry(String root, String path, int type, long size) {
            this.root = root;
            this.path = path;
            this.type = type;
            this.size = size;
        }

        public String getPath() {
            return path;
        }

        public int getType() {
            return type;
        }

        public long getSize() {
            return size;
        }

        public String getRoot() {
            return root;
        }
    }
    private TransferId fileId;//文件id
    private TransferId targetDevice;//对端设备
    private String title;//文件名
    private long size;//文件大小
    /**
     * Starts at size (0 for type 100) and is replaced by the sum of entry sizes whenever
     * setEntries gets a non-empty list.
     */
    private long totalBytes;//文件总大小（包括文件夹内所有文件的总和）
    private long transferredBytes;//当前发送了文件大小
    /**
     * Local path handed to create; it stays null for mixed-parent selections and for
     * fromNameAndPath.
     */
    private String note;//文件路径
    /**
     * Pixel size, filled for images in fromLocalFile, for type 200 share records and for stored
     * tasks; otherwise 0.
     */
    private int imageWidth;
    private int imageHeight;
    /**
     * Within this class only fromShareRecord sets it, and only for type 200 records.
     */
    private String thumbnailPath;
    private int fileType;//文件类型
    /**
     * Opaque object attached by callers; this class stores and returns it without reading it.
     */
    private Object mTag;
    /**
     * Flat list of FileEntry records; null for plain single files.
     */
    private List<FileEntry> entries;

    //文件状态
    private int mState;

    private boolean isPaused;//是否暂停
    private int retryCount;//重试次数
    private String targetPath;
    private int errorCode;
    private boolean isResumable;//是否可恢复
    private long modifiedTime;//更新时间
    private long completeTime;//完成时间

    private String deviceId;//设备id
    private long timestamp;//时间戳
    private String hostName;
    private String savePath;
    /**
     * Set from the mixed-parents result in fromFiles and carried over by copy.
     */
    private boolean isShared;

    //通过本地文件构造
    public static FileTransferItem fromFile(U9File file) {
        // Only regular files are recorded as recent, with code 2; the item itself is built with no
        // device id and timestamp 0.
        if (file.isFile()) {
            DbManager.getInstance().saveRecentFile(file, 2);
        }
        return fromLocalFile(file, null, 0);
    }

    /**
     * Makes an outgoing copy (from 1) keeping id, state, target, title, type, size, entries, note,
     * image size and shared flag, stamps modifiedTime with the current time, and leaves progress,
     * thumbnail, save path, device id and timestamp at their defaults. The entries list is shared
     * by reference, so changing one item's list changes the other's.
     */
    public static FileTransferItem copy(FileTransferItem from){
        FileTransferItem to=new FileTransferItem(1, from.getFileId(),
                from.getState(), from.getTargetDevice(), from.getTitle(), from.getFileType(),
                from.getSize());
        to.setEntries(from.getEntries());
        to.setModifiedTime(System.currentTimeMillis());
        to.setNote(from.getNote());
        to.setImageWidth(from.imageWidth);
        to.setImageHeight(from.imageHeight);
        to.setShared(from.isShared());
        return to;
    }

    //通过文件夹构造
    public static FileTransferItem fromFiles(String title, List<U9AbstractFile> files, String deviceId, long timestamp) {
        // When the helper reports mixed parents, each selected item becomes a top-level entry
        // under a unique name; otherwise entries are paths relative to the first file's parent
        // directory.
        boolean hasParent = FileMessageHelper.hasMixedParents(files);
        List<FileTransferItem.FileEntry> entries = new ArrayList<>();
        FileTransferItem item;
        if (hasParent) {
            int count = files.size();
            // size holds the number of selected items here; setEntries below still sets totalBytes
            // to the byte sum of the entries.
            item = create(title, count, null, 102, deviceId, timestamp);
            for (int i = 0; i < count; i++) {
                U9AbstractFile f = files.get(i);
                String path = f.getPath();
                if (f.isFile()) {
                    // Duplicate names get a suffix, e.g. two selected a.txt at positions 0 and 2
                    // give /a-2.txt and then /a.txt.
                    String entryPath = buildUniqueName(files, i, f.getName());
                    entries.add(new FileTransferItem.FileEntry(path, entryPath, 101, f.getSize()));
                } else {
                    String entryPath = buildUniqueName(files, i, f.getName());
                    File dir = new File(path);
                    entries.add(new FileTransferItem.FileEntry(path, entryPath, 100, dir.length()));
                    // The directory's own entry keeps the absolute path as root and the unique
                    // name as path, and its whole subtree is appended under that name.
                    addDirectoryEntries(entries, entryPath, dir);
                }
            }
        } else {
            // Needs a non-empty list whose first element is a U9File; that file's parent directory
            // becomes both the note and the root that every path is cut against.
            U9File f = (U9File) files.get(0);
            File dir = new File(f.getPath());
            String parent = dir.getParent();
            // size here is the length of the first selected item only.
            item = create(title, dir.length(), parent, 102, deviceId, timestamp);
            for (U9AbstractFile fi : files) {
                // E.g. parent /sdcard/Docs and file /sdcard/Docs/a.txt give the entry /a.txt.
                addEntries(entries, fi.getPath(), parent);
            }
        }
        item.setShared(hasParent);
        // Called last so that totalBytes becomes the sum of all entry sizes.
        item.setEntries(entries);
        return item;
    }

    /**
     * Appends every visible descendant of file, naming each under dirPath; names with a leading
     * dot are skipped unless the app config shows hidden files.
     */
    private static void addDirectoryEntries(List<FileTransferItem.FileEntry> entries, String dirPath, File file) {
        File[] files = file.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String s) {
                return AppConfig.getInstance().isShowHiddenFiles() || !s.startsWith(".");
            }
        });

        // listFiles returns null for a non-directory or on an I/O error, and the list is then left
        // unchanged.
        if (files == null) {
            return;
        }
        for (File f : files) {
            String path = dirPath + File.separator + f.getName();
            FileTransferItem.FileEntry e;
            if (f.isDirectory()) {
                e = new FileTransferItem.FileEntry(f.getPath(), path, 100, f.length());
                // The subdirectory's contents are appended before the subdirectory itself, so
                // children precede their parent in the list.
                addDirectoryEntries(entries, path, f);
            } else {
                e = new FileTransferItem.FileEntry(f.getPath(), path, 101, f.length());
            }
            entries.add(e);
        }
    }

    /**
     * Compares only later positions against the same name and, at the first match k, inserts -k
     * before the extension; the last of a set of duplicates keeps its plain name, and every result
     * starts with File.separator.
     */
    private static String buildUniqueName(List<U9AbstractFile> files, int index, String name) {
        // Searching starts after the current item, so earlier duplicates are never compared.
        index++;
        if (index <= files.size() - 1) {
            for (int k = index; k < files.size(); k++) {
                // Later elements must be U9File instances, or the cast throws.
                U9AbstractFile q = (U9File) files.get(k);
                if (q.getName().equals(name)) {
                    // 名称没有扩展名时直接追加序号
                    if (name.lastIndexOf(".") < 0) {
                        return File.separator + name + "-" + k;
                    }
                    String title = name.substring(0, name.lastIndexOf("."));
                    String suffix = name.substring(name.lastIndexOf("."));
                    return File.separator + title + "-" + k + suffix;
                }
            }
        }
        return File.separator + name;
    }

    /**
     * Builds a single-file item whose note is the file's path; unknown-type files also get their
     * descendants as entries, and images get their pixel size.
     */
    public static FileTransferItem fromLocalFile(U9File file, String deviceId, long timestamp) {
        int fileType = FileUtils2.getFileTypeCode(file);
        FileTransferItem item = create(file.getName(), file.getSize(), file.getPath(), fileType, deviceId, timestamp);
        if (file.isUnknownType()) {
            List<FileEntry> entries = new ArrayList<>();
            String path = file.getPath();
            // Passing path as root skips the top item itself and makes child paths relative, e.g.
            // root /x turns /x/y into /y and /x/y/z into /y/z.
            addEntries(entries, path, path);
            item.setEntries(entries);
        } else if (file.isImage()) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Bounds-only decoding fills in width and height without allocating the bitmap.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), opts);
            item.setImageWidth(opts.outWidth);
            item.setImageHeight(opts.outHeight);
        }
        return item;
    }

    public static FileTransferItem fromNameAndPath(String title, String deviceId, long timestamp) {
        // Only the title is used: type 700, size 0 and no note.
        return create(title, 0, null, 700, deviceId, timestamp);
    }

    /**
     * Every item built here is outgoing (from 1) in state 0, with a new time-based file id and a
     * device-derived target id; file is stored as the note.
     */
    private static FileTransferItem create(String title, long size, String file, int fileType, String deviceId, long timestamp) {
        FileTransferItem item = new FileTransferItem(1, TransferId.createByTime(),
                0, TransferId.createFromDevice(), title, fileType, size);
        item.setNote(file);
        item.setDeviceId(deviceId);
        item.setTimestamp(timestamp);
        return item;
    }

    /**
     * Walks path depth-first and adds each existing item except root itself, with root's length
     * cut off the front. Unlike addDirectoryEntries it includes hidden files and adds a directory
     * before its children; a path that doesn't exist adds nothing.
     */
    private static void addEntries(List<FileEntry> entries, String path, String root) {
        File file = new File(path);
        if (file.exists()) {
            if (!TextUtils.equals(path, root)) {
                // Assumes path starts with root, since only root's character count is removed.
                path = path.substring(root.length());
                int type = file.isFile() ? 101 : 100;
                entries.add(new FileEntry(path, type, file.length()));
            }
            File[] children = file.isDirectory() ? file.listFiles() : null;
            if (children != null) {
                for (File f : children) {
                    addEntries(entries, f.getPath(), root);
                }
            }
        }
    }

    /**
     * Builds an item from a share record in a fixed state 6, with the computed role as from and
     * any segments as entries.
     */
    public static FileTransferItem fromShareRecord(Context context, com.soldetra.soldetra.sharefiles.model.FileEntry record, String deviceId, long timestamp) {
        //根据主体角色获取文件角色
        int type;
        long fromDeviceId = record.getCreateTime();
        long senderId = record.getSize();
        long userId = UserManager.getInstanceWithContext(context).getId();
        // The checks run in this order, so a user id equal to both values yields 2, and one equal
        // to neither yields 3.
        if (userId == fromDeviceId) {
            type = 2;
        } else if (userId == senderId) {
            type = 1;
        } else {
            type = 3;
        }
        //文件夹
        List<FileEntry> entries = null;
        // Without segments, entries stays null and totalBytes falls back to size.
        if (record.getSegments() != null) {
            entries = new ArrayList<FileEntry>();
            for (com.soldetra.soldetra.sharefiles.model.FileEntry.FileSegment segment : record.getSegments()) {
                entries.add(new FileEntry(segment.getPath(),
                        segment.getFileType(), segment.getDuration()));
            }
        }
        FileTransferItem item = new FileTransferItem(type,
                record.getParent(), 6, record.getFolder(),
                record.getFileName(), record.getFileType(), record.getDuration());
        // Only type 200 records copy the thumbnail and image dimensions.
        if (record.getFileType() == 200) {
            item.setThumbnailPath(record.getThumbPath());
            item.setImageWidth(record.getImageWidth());
            item.setImageHeight(record.getImageHeight());
        }
        item.setEntries(entries);
        item.setSavePath(record.getPreviewPath());
        item.setDeviceId(deviceId);
        item.setTimestamp(timestamp);
        return item;
    }
    /**
     * Restores an item from a stored TransferTask: category 1 or 2 is kept as from, anything else
     * becomes 3, and the media type is normalized.
     */
    public static FileTransferItem fromRecord(TransferTask task, String deviceId, long timestamp) {
        int type;
        switch (task.getCategory()) {
            case 1:
                type = 1;
                break;
            case 2:
                type = 2;
                break;
            default:
                type = 3;
                break;
        }
        int fileType = normalizeType(task.getMediaType());
        List<FileEntry> entries = null;
        // Only folder-like types read entries, treating the local URL as a JSON array of objects
        // with fpath, froot, ftype and fsize.
        if (fileType == 100 || fileType == 102) {
            if (task.getLocalUrl() != null) {
                try {
                    JSONArray array = new JSONArray(task.getLocalUrl());
                    entries = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.getJSONObject(i);
                        // Missing keys fall back to defaults, 0 for numbers, so a missing ftype
                        // normalizes to 101.
                        String path = json.optString("fpath");
                        String root = json.optString("froot");
                        int fType = normalizeType(json.optInt("ftype"));
                        long size = json.optLong("fsize");
                        entries.add(new FileEntry(root, path, fType, size));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        TransferId id = new TransferId(task.getRemotePath());
        TransferId device = new TransferId(task.getFileId());
        String title = task.getTitle();
        long size = task.getSize();
        FileTransferItem item = new FileTransferItem(type, id, task.getStatus(), device, title, fileType, size);
        item.setImageWidth(task.getImageWidth());
        item.setImageHeight(task.getImageHeight());
        item.setTransferredBytes(task.getPriority());

        item.setCompleteTime(task.getPriority());
        item.setPaused(task.isHidden());
        item.setHostName(task.getLocalName());
        item.setNote(task.getThumbnail());
        //本地保存的数据
        item.setSavePath(task.getLocalUrl());
        item.setRetryCount(task.getRetries());
        item.setTargetPath(task.getChecksum());
        item.setErrorCode(task.getErrorCode());
        item.setModifiedTime(task.getStartTime());
        item.setResumable(task.isCancelled());
        item.setShared(task.isDeleted());
        // Set after construction so the entry sum replaces size in totalBytes.
        item.setEntries(entries);
        item.setDeviceId(deviceId);
        item.setTimestamp(timestamp);
        return item;
    }

    /**
     * Passes each listed type code through unchanged and maps every other value to 101, e.g. 0 or
     * 250 become 101.
     */
    public static int normalizeType(int fileType) {
        switch (fileType) {
            case 100:
                fileType = 100;
                break;
            case 101:
                fileType = 101;
                break;
            case 102:
                fileType = 102;
                break;
            case 200:
                fileType = 200;
                break;
            case 300:
                fileType = 300;
                break;
            case 400:
                fileType = 400;
                break;
            case 500:
                fileType = 500;
                break;
            case 501:
                fileType = 501;
                break;
            case 502:
                fileType = 502;
                break;
            case 503:
                fileType = 503;
                break;
            case 504:
                fileType = 504;
                break;
            case 600:
                fileType = 600;
                break;
            case 601:
                fileType = 601;
                break;
            case 700:
                fileType = 700;
                break;
            default:
                fileType = 101;
                break;
        }
        return fileType;
    }

    /**
     * 根据需要建立对象。
     */
    private FileTransferItem(int from, TransferId fileId,
                             int state,
                             TransferId targetDevice,
                             String title, int fileType, long size) {
        // All file items use base type 1, and from is passed through from the factories (1 for
        // items built locally).
        super(1, from);
        this.fileId = fileId;
        this.mState = state;
        this.targetDevice = targetDevice;
        this.title = title;
        this.fileType = fileType;
        this.size = size;
        // Type 100 starts with totalBytes 0 and other types start with size; setEntries later
        // overrides both when entries exist.
        if (fileType == 100) {
            this.totalBytes = 0;
        } else {
            this.totalBytes = size;
        }
        this.transferredBytes = 0;
        this.note = null;//用来存放文件访问路径
        this.imageWidth = 0;
        this.imageHeight = 0;
    }


    public TransferId getFileId() {
        return fileId;
    }

    public void setFileId(TransferId id) {
        this.fileId = id;
    }

    public TransferId getTargetDevice() {
        return targetDevice;
    }

    public String getTitle() {
        return title;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }

    public long getSize() {
        return this.size;
    }

    /**
     * Does not touch totalBytes, which changes only in the constructor and in setEntries.
     */
    public void setSize(long size) {
        this.size = size;
    }

    public long getTotalBytes() {
        return this.totalBytes;
    }

    public long getTransferredBytes() {
        return transferredBytes;
    }

    public void setTransferredBytes(long b) {
        this.transferredBytes = b;
    }

    public int getFileType() {
        return fileType;
    }

    public Object getTag() {
        return mTag;
    }

    public void setTag(Object tag) {
        this.mTag = tag;
    }

    public List<FileEntry> getEntries() {
        return entries;
    }

    /**
     * Stores the list by reference and recomputes totalBytes: the sum of entry sizes when the list
     * is non-empty (e.g. 10 and 20 give 30), otherwise size.
     */
    public void setEntries(List<FileEntry> entries) {
        this.entries = entries;
        if (entries != null && !entries.isEmpty()) {
            long total = 0;
            for (FileEntry e : entries) {
                total += e.getSize();
            }
            totalBytes = total;
        } else {
            totalBytes = size;
        }
    }

    /**
     * Folder-like types (100, 102) carry an entry list instead of one file.
     */
    public boolean isFolder() {
        return fileType == 100 || fileType == 102;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        this.mState = state;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public boolean isPaused() {
        return isPaused;
    }

    public void setPaused(boolean paused) {
        this.isPaused = paused;
    }

    public long getCompleteTime() {
        return completeTime;
    }

    public void setCompleteTime(long completeTime) {
        this.completeTime = completeTime;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isResumable() {
        return isResumable;
    }

    public void setResumable(boolean resumable) {
        this.isResumable = resumable;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    @Override
    public boolean equals(Object object) {
        if (object == null) return false;
        // Identity or the base check returns true at once; otherwise two items are equal only when
        // they share a fileId and a state, so the same transfer in another state compares unequal.
        if (object == this || super.equals(object)) return true;


        if (object instanceof FileTransferItem) {
            FileTransferItem entry = (FileTransferItem) object;
            return entry.getFileId().equals(getFileId())
                    && entry.getState() == getState();
        }
        // Reached only for objects that are not FileTransferItem, which the base identity test has
        // already rejected, so this returns false.
        return super.equals(object);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isShared() {
        return isShared;
    }

    public void setShared(boolean shared) {
        this.isShared = shared;
    }
}
