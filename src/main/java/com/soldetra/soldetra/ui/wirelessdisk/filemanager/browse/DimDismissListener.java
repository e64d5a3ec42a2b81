/*
 * Sets the held window's alpha back to 1.0 when a popup closes; the window field must be assigned
 * before then, or onDismiss throws.
 */
package com.soldetra.soldetra.ui.wirelessdisk.filemanager.browse;

import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 弹窗关闭时恢复窗口透明度
 */
class DimDismissListener implements PopupWindow.OnDismissListener {

    Window window;

    @Override
    public void onDismiss() {
        final WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 1.0f;
        window.setAttributes(lp);
    }

}
