/*
 * Lets a presenter switch the file manager's visible tab by index.
 */
package com.soldetra.soldetra.ui.wirelessdisk.filemanager.view;

public interface FileManagerCallback {

    void selectTab(int index);

}
