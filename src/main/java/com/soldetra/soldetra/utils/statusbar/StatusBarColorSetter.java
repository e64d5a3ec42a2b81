/*
 * Single-method contract for coloring a window's status bar.
 */
package com.soldetra.soldetra.utils.statusbar;

import android.view.Window;

interface StatusBarColorSetter {

    void setStatusBarColor(Window window, int color);
}
