/*
 * Provides static shortcuts for one-off dialogs: permission-denied notices that send the user to
 * settings, a shared download-progress dialog, and a request to allow changing system settings.
 * Each CommonDialog is shown before its message and button are set, because its views only exist
 * after show(). The progress dialog lives in a static field, so showDownloadProgress and
 * dismissDownloadProgress act on the same instance across calls.
 */
package com.soldetra.soldetra.ui.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.utils.DeviceUtils;

public class DialogHelper {
    /**
     * Shared by every call; it remains referenced after dismissal and is reused while the same
     * Activity asks for it.
     */
    private static ProgressDialog progressDialog;

    /**
     * The OK button closes the dialog before opening permission settings; back or an outside tap
     * also closes it.
     */
    public static void showLocationPermissionError(final Context context) {
        final CommonDialog d = new CommonDialog(context);
        d.show();
        d.setMessage(context.getString(R.string.msg_permission_location_error_denied));
        d.setOkButton(R.string.btn_common_i_known, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                DeviceUtils.openPermissionSettings(context);
            }
        });
        d.setCancelable(true);
    }

    /**
     * Not cancelable, so the OK button is the only way out: it opens settings and finishes the
     * caller when it is an Activity, without dismissing the dialog first.
     */
    public static void showCameraPermissionError(final Context context) {
        final CommonDialog d = new CommonDialog(context);
        d.show();
        d.setMessage(context.getString(R.string.msg_permission_camera_error_denied));
        d.setOkButton(R.string.btn_common_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils.openPermissionSettings(context);
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
        d.setCancelable(false);
    }

    /**
     * One ProgressDialog is shared by calls from the same Activity; it is recreated when a
     * different Activity is passed.
     */
    public static void showDownloadProgress(final Activity activity, long fileLen) {
        // Owners are compared by reference: the first call, or a call from another Activity,
        // creates a new dialog bound to that Activity.
        if (progressDialog == null || progressDialog.getOwnerActivity() != activity) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setOwnerActivity(activity);
        }

        progressDialog.setMessage(activity.getString(R.string.msg_update_downloading));
        progressDialog.show();
    }

    public static void dismissDownloadProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Settings.ACTION_MANAGE_WRITE_SETTINGS exists from API level 23, which the annotation marks
     * as the target.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void showWriteSettingsRequest(final Context context, final int requestCode) {
        final CommonDialog d = new CommonDialog(context);
        d.show();
        d.setMessage(context.getString(R.string.msg_permission_request_system_write));
        d.setOkButton(R.string.btn_permission_go_to_settings, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                ((Activity)context).startActivityForResult(intent, requestCode);
                d.dismiss();
            }
        });
        d.setCancelable(false);
    }
}
