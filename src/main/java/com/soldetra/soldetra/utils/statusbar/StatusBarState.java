package com.soldetra.soldetra.utils.statusbar;

/**
 * 状态栏状态
 */
public class StatusBarState {

    /**
     * 是否透明状态栏
     */
    public static boolean translucent;
}
