/*
 * Lets the view model ask its screen to show the newest breadcrumb.
 */
package com.soldetra.soldetra.ui.wirelessdisk.choosepath;

public interface ChoosePathView {
    void scrollToBottom();
}
