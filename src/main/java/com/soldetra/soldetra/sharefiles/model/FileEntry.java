/*
 * Holds the metadata of one shared file: parent and folder ids, path, size, times, type, subtitle
 * and an optional list of segments. The constructor sets the core fields and passes 1 to the
 * ShareItem constructor. Image size, thumbnail and preview paths and sequence start at 0 or null
 * and are filled later through setters. FileSegment describes one piece of the file, with its own
 * path, type and duration.
 */
package com.soldetra.soldetra.sharefiles.model;

import java.util.List;

public class FileEntry extends ShareItem {

    private TransferId parent;
    private String filePath;
    private long size;
    private long createTime;
    private long duration;
    private TransferId folder;
    private String fileName;
    private int fileType;
    private String subtitle;
    private List<FileSegment> segments;
    private int imageWidth;
    private int imageHeight;
	private String thumbPath;
	private String previewPath;
	private int sequence;

    /**
     * Stores the segments list by reference, so later changes to the caller's list show through
     * getSegments.
     */
    public FileEntry(TransferId parent, long size, String filePath, long createTime, TransferId folder,
                     String fileName, int fileType, long duration, String subtitle, List<FileSegment> segments) {
        // Every FileEntry passes the same constant 1 to ShareItem.
        super(1);
        this.parent = parent;
        this.size = size;
        this.filePath = filePath;
        this.createTime = createTime;
        this.folder = folder;
        this.fileName = fileName;
        this.fileType = fileType;
        this.duration = duration;
        this.subtitle = subtitle;
        this.segments = segments;
    }

	public String getFilePath() {
		return filePath;
	}

    public TransferId getParent() {
        return parent;
    }

    public long getSize() {
        return size;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getDuration() {
        return duration;
    }

    public TransferId getFolder() {
        return folder;
    }

    public String getFileName() {
        return fileName;
    }

    public int getFileType() {
        return fileType;
    }

    public List<FileSegment> getSegments() {
        return segments;
    }

    /**
     * Replaces the whole list, and may be given null, which getSegments then returns.
     */
    public void setSegments(List<FileSegment> segments) {
        this.segments = segments;
    }

	/**
	 * Stays 0 until setImageWidth is called. The same holds for imageHeight and sequence, while
	 * thumbPath and previewPath stay null.
	 */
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

	public String getThumbPath() {
		return thumbPath;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	public String getPreviewPath() {
		return previewPath;
	}

	public void setPreviewPath(String previewPath) {
		this.previewPath = previewPath;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

    /**
     * A piece of a file. endOffset is set only through the four-argument constructor and has no
     * getter in this class.
     */
    public static class FileSegment {
        private String path;
        private int fileType;
        private long duration;
        private long endOffset;

        /**
         * Leaves endOffset at 0.
         */
        public FileSegment(String path, int fileType, long duration) {
            this.path = path;
            this.fileType = fileType;
            this.duration = duration;
        }

        public FileSegment(String path, int fileType, long duration, long endOffset) {
            this.path = path;
            this.fileType = fileType;
            this.duration = duration;
            this.endOffset = endOffset;
        }

        public String getPath() {
            return path;
        }

        public int getFileType() {
            return fileType;
        }

        public long getDuration() {
            return duration;
        }
    }
}
