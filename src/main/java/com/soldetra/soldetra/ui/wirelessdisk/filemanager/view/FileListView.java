/*
 * Calls a presenter makes on its file list screen to switch mode, reapply layout or scroll.
 */
package com.soldetra.soldetra.ui.wirelessdisk.filemanager.view;

public interface FileListView {
    void setThumbnailMode(boolean enabled);

    void refreshLayout();

    void scrollToBottom();
}
