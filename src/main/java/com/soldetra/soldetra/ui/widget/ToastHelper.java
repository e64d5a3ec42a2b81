/*
 * Shows short or timed toasts in a custom layout with an optional icon and a message, through one
 * shared instance. Every public entry ends in showToastView, and calls from other threads are
 * posted to the main looper first, so the single reused Toast and its view are touched only on the
 * main thread. Text resources are resolved with the application context, and nothing is shown when
 * that context is null.
 */
package com.soldetra.soldetra.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.MyApplication;

/**
 * Toast提示
 *
 */
public class ToastHelper {

    /**
     * volatile makes the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile ToastHelper instance;

    /**
     * Created on the first show and reused afterwards; each call rewrites its icon, text, gravity
     * and duration and shows it again.
     */
    private Toast toast = null;

    protected Handler handler = new Handler(Looper.getMainLooper());

    private ToastHelper() {
    }

    /**
     * 单例模式
     */
    public static ToastHelper getInstance() {
        if (instance == null) {
            synchronized (ToastHelper.class) {
                if (instance == null) {
                    instance = new ToastHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 显示资源文字的提示
     */
    public void showMessage(@StringRes int strResId) {
        Context context = MyApplication.getAppContext();
        if (context != null) {
            showMessage(context.getResources().getString(strResId));
        }
    }

    /**
     * 显示短时长的文字提示
     */
    public void showMessage(String message) {
        showMessageDuration(message, Toast.LENGTH_SHORT);
    }

    /**
     * 显示文字 duration 时长的提示
     *
     * @param duration Toast.LENGTH_SHORT = 0, Toast.LENGTH_LONG = 1
     */
    public void showMessageDuration(final String message, final int duration) {
        // On the main thread the toast is shown right away; otherwise the same call is queued to
        // run there.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            showToastView(-1, message, duration);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showToastView(-1, message, duration);
                }
            });
        }
    }

    /**
     * 显示相册位置图标的提示
     */
    public void showAlbumToast(@StringRes int strResId) {
        showIconToastRes(R.drawable.icon_toast_album, strResId);
    }

    /**
     * 展示相册的提示，本质上是显示带图片的提示框
     */
    public void showAlbumNotice(@StringRes int resId) {
        // Behaves the same as showAlbumToast.
        showIconToastRes(R.drawable.icon_toast_album, resId);
    }

    /**
     * 显示带有图标的文字提示
     */
    public void showIconToastRes(@DrawableRes int iconResId, @StringRes int strResId) {
        Context context = MyApplication.getAppContext();
        if (context != null) {
            showIconToast(iconResId, context.getResources().getString(strResId));
        }
    }

    /**
     * 显示带有图标的文字提示
     */
    public void showIconToast(@DrawableRes final int iconResId, final String message) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            showToastView(iconResId, message, Toast.LENGTH_SHORT);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showToastView(iconResId, message, Toast.LENGTH_SHORT);
                }
            });
        }
    }

    /**
     * 显示自定义样式的 View 提示，iconResId 为 -1 时不显示图标
     */
    private void showToastView(@DrawableRes int iconResId, String message, int duration) {
        if (toast == null) {
            Context context = MyApplication.getAppContext();
            // Built once with the application context, and the layout is inflated only here, with
            // no parent.
            toast = new Toast(context);

            View toastView = LayoutInflater.from(context).inflate(R.layout.layout_toast_tips, null);
            toast.setView(toastView);
        }

        LinearLayout toastView = (LinearLayout) toast.getView();
        if (toastView == null) {
            // Without a view, nothing is shown.
            return;
        }
        ImageView imageView = (ImageView) toastView.findViewById(R.id.image_view);
        // -1 marks no icon; any other value is loaded as a drawable resource.
        if (iconResId == -1) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(iconResId);
        }
        TextView messageView = (TextView) toastView.findViewById(R.id.message_view);
        messageView.setText(message);
        // Always centred on screen with no offset, whichever method called it.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(duration);
        toast.show();
    }

}
