package com.soldetra.soldetra.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.soldetra.soldetra.utils.statusbar.KitKatStatusBarTint;
import com.soldetra.soldetra.utils.statusbar.StatusBarState;

/**
 * Status bar color, icon tone, height and full screen. Android 4.4 has no status bar color, so
 * there {@link KitKatStatusBarTint} paints a view under a translucent bar.
 */
public class StatusBarUtils {

    /**
     * Paints the status bar. light: the bar is light, so from Android 6 its icons turn dark.
     */
    public static void setStatusBarColor(Activity activity, boolean light, @ColorRes int colorRes) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        int color = ContextCompat.getColor(activity, colorRes);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setTranslucent(window, false);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                View decor = window.getDecorView();
                int flags = decor.getSystemUiVisibility();
                flags = light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                decor.setSystemUiVisibility(flags);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            new KitKatStatusBarTint().setStatusBarColor(window, color);
        }
    }

    /**
     * Makes the status bar translucent, with the content still starting below it (its root view
     * fits the system windows), or solid again.
     */
    public static void setTranslucent(Window window, boolean translucent) {
        if (translucent) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup content = (ViewGroup) window.findViewById(android.R.id.content);
            View root = content == null ? null : content.getChildAt(0);
            if (root != null) {
                root.setFitsSystemWindows(true);
                root.requestLayout();
            }
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        StatusBarState.translucent = translucent;
    }

    /**
     * Returns 0 when the platform dimen is absent.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Hides the status bar.
     */
    public static void setFullScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void clearFullScreen(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
