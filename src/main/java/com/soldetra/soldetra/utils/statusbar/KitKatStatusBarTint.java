/*
 * Colors the status bar through a translucent-status window flag plus a colored view.
 * setStatusBarColor sets the flag, then puts a view as tall as the system status bar at the top of
 * the window's decor view and paints it with the requested color. The view carries a tag, so later
 * calls find it again and only recolor it rather than adding another.
 */
package com.soldetra.soldetra.utils.statusbar;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.soldetra.soldetra.utils.StatusBarUtils;

/**
 * 4.4平台实现
 */
public class KitKatStatusBarTint implements StatusBarColorSetter {

    @Override
    @TargetApi(19)
    public void setStatusBarColor(Window window, int color) {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        ViewGroup decorView = (ViewGroup) window.getDecorView();
        // The tag lookup means the first call creates and adds the view, and later calls reuse it
        // and only change its background.
        View statusBarView = decorView.findViewWithTag("ghStatusBarView");
        if (statusBarView == null) {
            statusBarView = new View(window.getContext());
            statusBarView.setTag("ghStatusBarView");
            int statusBarHeight = getStatusBarHeight(window.getContext());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
            lp.gravity = Gravity.TOP;
            statusBarView.setLayoutParams(lp);
            decorView.addView(statusBarView);
        }
        statusBarView.setBackgroundColor(color);
        StatusBarUtils.setTranslucent(window, true);
    }

    private static int getStatusBarHeight(Context context) {
        int result = 0;
        Resources resources = context.getResources();
        // The platform's status_bar_height dimension is looked up by name; if it isn't found the
        // id is 0, the height stays 0, and the added view has zero height.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
