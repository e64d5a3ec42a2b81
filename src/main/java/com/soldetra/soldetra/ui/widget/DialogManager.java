/*
 * Runs one app-wide confirmation dialog for file transfer over mobile data, plus a static
 * connection-timeout dialog with three vertical choices. The singleton keeps a
 * CommonDialog.Builder and the dialog it made, so callers must call init before showConfirmDialog.
 * Button clicks notify the current DialogCallback and then dismiss through the Builder, which also
 * fires the dismiss listener. dismissConfirmDialog drops both the dialog and the Builder, so the
 * next init starts again with a fresh Builder. The timeout dialog keeps its own static Builder
 * until that dialog is dismissed.
 */
package com.soldetra.soldetra.ui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.soldetra.soldetra.R;

public class DialogManager {
    public interface DialogCallback {
        void onConfirm();

        void onCancel();

        void onDismissed();
    }

    private DialogCallback callback;
    private CommonDialog dialog;
    private CommonDialog.Builder builder;
    /**
     * Set per call to showConnectTimeoutDialog and cleared by that dialog's dismiss listener.
     */
    private static VerticalDialog.Builder timeoutBuilder;

    private DialogManager() {
    }

    public static DialogManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The nested holder class creates the single instance the first time getInstance touches it.
     */
    private static class InstanceHolder {
        private static DialogManager INSTANCE = new DialogManager();
    }

    /**
     * The Builder is made only when none exists, so the context from the first init is kept until
     * dismissConfirmDialog clears it.
     */
    public DialogManager init(Context context) {
        if (builder == null) {
            builder = new CommonDialog.Builder(context);
        }

        return this;
    }

    public DialogManager setCallback(DialogCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Requires init to have run; builder is null otherwise.
     */
    public void showConfirmDialog() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }

        // After the first call, getOrCreate returns the dialog that already exists, so these
        // settings only shape it once. The listeners read the callback field at click time, so a
        // later setCallback still takes effect.
        dialog = builder
                .setMessage(R.string.msg_mobile_data_file_transfer_confirm)
                .setOkButton(R.string.btn_common_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.onConfirm();
                        }
                        // Dismissing fires the dismiss listener, so OK yields onConfirm then
                        // onDismissed, and cancel yields onCancel then onDismissed.
                        builder.dismiss();
                    }
                })
                .setCancelButton(R.string.btn_common_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.onCancel();
                        }
                        builder.dismiss();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (callback != null) {
                            callback.onDismissed();
                        }
                    }
                })
                .setCancelable(false)
                .getOrCreate();

        // On the first call, create has already shown the dialog; on later calls this shows the
        // kept dialog again after a button dismissed it.
        dialog.show();
    }

    /**
     * Clearing both references makes the next init and showConfirmDialog build a new Builder and
     * dialog.
     */
    public void dismissConfirmDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
            builder = null;
        }
    }

    /**
     * The listeners are optional: only the first one is used, for the login option, and extra ones
     * are ignored.
     */
    public static void showConnectTimeoutDialog(final Context context, final View.OnClickListener... listeners) {
        timeoutBuilder = new VerticalDialog.Builder(context);
        timeoutBuilder.setMessage(context.getString(R.string.tips_guest_connect_timeout))
                .setOption1Button(R.string.btn_msg_login_txt, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (listeners.length >= 1) {
                            listeners[0].onClick(v);
                        }

                        timeoutBuilder.dismiss();
                    }
                })
                .setOption2Button(R.string.btn_msg_change_net_txt, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        // the action is replaced, so the Wi-Fi picker is what opens
                        intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");

                        context.startActivity(intent);
                        timeoutBuilder.dismiss();
                    }
                })
                .setCancelButton(R.string.btn_common_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        timeoutBuilder.dismiss();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The static Builder is released whenever the dialog closes, whichever
                        // button caused it.
                        timeoutBuilder = null;
                    }
                })
                .getOrCreate();
    }
}
