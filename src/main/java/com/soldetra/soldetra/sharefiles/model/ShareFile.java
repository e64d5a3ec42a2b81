/*
 * Holds one file entry in a selectable list: its transfer id plus the selection position, total
 * count and checked flag, all fixed at construction and read through getters.
 */
package com.soldetra.soldetra.sharefiles.model;

/**
 * There are no setters, so an instance never changes after it is built.
 */
public class ShareFile extends ShareItem {

    private TransferId fileId;
    private int position;
    private int length;
    private boolean checked;

    /**
     * @param position 列表选中位置
     * @param length 列表选中总个数
     * @param checked 当前文件选中状态
     */
    public ShareFile(TransferId fileId, int position, int length, boolean checked) {
        // item type of a file
        super(2);
        this.fileId = fileId;
        this.position = position;
        this.length = length;
        this.checked = checked;
    }

    public TransferId getFileId() {
        return fileId;
    }

    public boolean isChecked() {
        return checked;
    }

    public int getPosition() {
        return position;
    }

    public int getLength() {
        return length;
    }

}
