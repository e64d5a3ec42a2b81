/*
 * Holds one file record: name, path, numeric type, modification time and numeric state, plus a
 * nullable database id. The six-argument constructor restores a full record including its id,
 * while create builds a new one whose dbId stays null until it is set. All other members only get
 * or set a single field.
 */
package com.soldetra.soldetra.ui.entity;

public class FileEntity {

    /**
     * Null for records made by create or the empty constructor; set only through the full
     * constructor or setDbId.
     */
    private Long dbId;

    private String fileName;

    private String filePath;

    private int fileType;

    private long modifiedTime;

    private int state;

    public FileEntity() {
    }

    public FileEntity(Long dbId, String fileName, String filePath, int fileType,
            long modifiedTime, int state) {
        this.dbId = dbId;
        this.fileName = fileName;
        this.filePath = filePath;
        this.fileType = fileType;
        this.modifiedTime = modifiedTime;
        this.state = state;
    }

    /**
     * Fields are assigned directly rather than through setters, and fileType and state are stored
     * as given with no range check.
     */
    public static FileEntity create(String fileName, String filePath, int fileType,
            long modifiedTime, int state) {
        FileEntity file = new FileEntity();
        file.fileName = fileName;
        file.filePath = filePath;
        file.fileType = fileType;
        file.modifiedTime = modifiedTime;
        file.state = state;
        return file;
    }

    public Long getDbId() {
        return dbId;
    }

    public void setDbId(Long dbId) {
        this.dbId = dbId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
