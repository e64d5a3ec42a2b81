/*
 * Abstract base activity that creates the app's storage folders, hands out the application and the
 * Wi-Fi helper, and shows one reusable progress dialog. Show and dismiss requests are posted as
 * messages to a DialogHandler created in onStart, so they run in order on the main thread. A
 * request made before that handler exists, while paused, is held in pendingDialog and shown on the
 * next onResume. onStop and onDestroy clear queued messages, and the handler ignores messages once
 * the activity is destroyed or collected. Subclasses get typed view lookups and a shared click
 * listener.
 */
package com.soldetra.soldetra.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.annotation.StringRes;
import android.support.annotation.UiThread;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.utils.FileUtils;
import com.soldetra.soldetra.wifi.WifiHelper;

import java.lang.ref.WeakReference;

public abstract class MyBaseFragmentActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * All four paths sit under external storage, but onCreate creates only ROOT_DIR and USERS_DIR.
     */
    public static final String ROOT_DIR = Environment.getExternalStorageDirectory() + "/.U9Disk/";
    public static final String DB_DIR = ROOT_DIR + "U9DB/";
    public static final String USERS_DIR = ROOT_DIR + "users/";
    public static final String HTML_DIR = ROOT_DIR + "html/";
    /**
     * Static and shared by every activity instance, and reset to false by each subclass's
     * onCreate.
     */
    public static boolean sReady;
    /** Read by U9NativeMethod.getInstance: when set, the native library is not initialised. */
    public static boolean nativeInitDisabled;
    /**
     * Name of the runtime subclass, so each screen uses its own tag.
     */
    protected final String TAG = getClass().getSimpleName();
    protected ProgressDialog progressDialog;
    protected DialogHandler dialogHandler;
    /**
     * Holds only the latest request made before dialogHandler exists; each new request replaces
     * the previous one.
     */
    private DialogParams pendingDialog;
    /**
     * Starts true, so requests made in onCreate, before the first resume, are treated as paused.
     */
    private boolean isPaused = true;
    public boolean isDestroyed = false;
    private MyApplication application = null;
    protected WifiHelper wifiHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FileUtils.createDirectory(ROOT_DIR);
        FileUtils.createDirectory(USERS_DIR);

        sReady = false;

        isDestroyed = false;
        wifiHelper = WifiHelper.getInstance(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new handler is made on every start, after onStop has cleared the old one's messages.
        // It is built on the main thread, so its messages run there.
        dialogHandler = new DialogHandler(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        // Shows the request held back while no handler existed, then clears it so it is not shown
        // twice.
        if (pendingDialog != null) {
            showDialog(pendingDialog);
            pendingDialog = null;
        }
    }

    @Override
    protected void onPause() {
        isPaused = true;
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (dialogHandler != null) {
            // Drops queued show and dismiss messages so nothing touches the dialog after stop. A
            // dismiss queued just before stop is carried out at once instead.
            final boolean dismissQueued = dialogHandler.hasMessages(DialogHandler.WHAT_DISMISS);
            dialogHandler.removeCallbacksAndMessages(null);
            if (dismissQueued) {
                hideDialog();
            }
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // handleMessage checks this flag and drops any message delivered after destroy.
        isDestroyed = true;
        if (dialogHandler != null) {
            dialogHandler.removeCallbacksAndMessages(null);
        }
        // Dismisses a dialog that is still showing, so its window is not left attached to a
        // finished activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    public MyApplication getApp() {
        // Cached on first use; the cast throws ClassCastException if the application class is not
        // MyApplication.
        if (application == null) {
            application = (MyApplication) getApplication();
        }
        return application;
    }

    public WifiHelper getWifiHelper() {
        if (wifiHelper == null) {
            wifiHelper = WifiHelper.getInstance(this);
        }
        return wifiHelper;
    }

    public boolean isPaused() {
        return isPaused;
    }

    /**
     * After onStart has run, every request is queued on the handler. Before that, a request is
     * stored only while paused. Example: a call from onCreate stores the params, and onResume then
     * shows them.
     */
    public void showProgressDialog(String message, DialogInterface.OnShowListener onShowListener, DialogInterface.OnCancelListener onCancelListener, DialogInterface.OnDismissListener onDismissListener, boolean cancelable) {
        if (dialogHandler != null) {
            dialogHandler.enqueueShow(message, onShowListener, onCancelListener, onDismissListener, cancelable);
        } else if (isPaused) {
            pendingDialog = new DialogParams(message, onShowListener, onCancelListener, onDismissListener, cancelable);
        }
    }

    public void showProgressDialog(String message, DialogInterface.OnShowListener onShowListener, DialogInterface.OnCancelListener onCancelListener, DialogInterface.OnDismissListener onDismissListener) {
        showProgressDialog(message, onShowListener, onCancelListener, onDismissListener, true);
    }

    /**
     * Back press and outside touch do not close this dialog. A Cancel button is still added when
     * onCancelListener is non-null.
     */
    public void showNonCancelableProgressDialog(String message, DialogInterface.OnCancelListener onCancelListener) {
        showProgressDialog(message, null, onCancelListener, null, false);
    }

    public void showProgressDialog(String message, DialogInterface.OnCancelListener onCancelListener, DialogInterface.OnDismissListener onDismissListener) {
        showProgressDialog(message, null, onCancelListener, onDismissListener);
    }

    /**
     * The resource is turned into text at once, and the listener fills the cancel slot with no
     * dismiss listener.
     */
    public void showProgressDialog(@StringRes int resId, DialogInterface.OnCancelListener dismissListener) {
        showProgressDialog(getString(resId), dismissListener, null);
    }

    public void showProgressDialog(String message, DialogInterface.OnCancelListener dismissListener) {
        showProgressDialog(message, dismissListener, null);
    }

    /**
     * Cancelable, with no listeners, so no Cancel button is shown.
     */
    public void showProgressMessage(String message) {
        showProgressDialog(message, null, null, null);
    }

    public void showProgressResId(@StringRes int resId) {
        showProgressMessage(getString(resId));
    }

    /**
     * Runs after any show already queued, since both share one ordered message queue. Does nothing
     * before onStart has created the handler.
     */
    public void dismissProgress() {
        if (dialogHandler != null) {
            dialogHandler.enqueueDismiss();
        }
    }

    @Override
    public void onClick(View v) {

    }

    @UiThread
    private void showDialog(DialogParams pendingDialog) {
        // One ProgressDialog is reused across requests. The show, dismiss and cancelable settings
        // are replaced every time. The cancel listener and Cancel button are set only when a
        // listener is given, and an earlier request's ones are cleared otherwise.
        if (progressDialog == null) {
            // Created on the first show and reused for the rest of the activity's life.
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setOnShowListener(pendingDialog.getOnShowListener());
        if (pendingDialog.getOnCancelListener() != null) {
            progressDialog.setOnCancelListener(pendingDialog.getOnCancelListener());
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.btn_common_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // cancel runs the cancel listener and then dismisses, which also runs
                            // the dismiss listener.
                            progressDialog.cancel();
                        }
                    });
            // The button view can be null before the dialog has first been built, so visibility is
            // set only when it exists.
            final View negative = progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (negative != null) {
                negative.setVisibility(View.VISIBLE);
            }
        } else {
            progressDialog.setOnCancelListener(null);
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, null, (DialogInterface.OnClickListener) null);
            final View negative = progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (negative != null) {
                negative.setVisibility(View.GONE);
            }
        }
        progressDialog.setOnDismissListener(pendingDialog.getOnDismissListener());
        progressDialog.setCancelable(pendingDialog.isCancelable());
        // A null or empty message falls back to the common progress string.
        if (TextUtils.isEmpty(pendingDialog.getMessage())) {
            progressDialog.setMessage(getString(R.string.msg_common_progressing));
        } else {
            progressDialog.setMessage(pendingDialog.getMessage());
        }
        progressDialog.show();
    }

    @UiThread
    private void hideDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @UiThread
    private void cancelDialog() {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(@IdRes final int id) {
        return (T) findViewById(id);
    }

    /**
     * Wires the view to this activity's onClick, which subclasses override. The id must exist in
     * the layout, or setOnClickListener is called on null.
     */
    protected <T extends View> T findClickableView(@IdRes final int id) {
        final T view = findView(id);
        view.setOnClickListener(this);
        return view;
    }

    protected static class DialogHandler extends Handler {

        static final int WHAT_SHOW = 0x0c;
        static final int WHAT_DISMISS = 0x0d;
        static final int WHAT_CANCEL = 0x0e;
        /**
         * Held weakly so queued messages do not keep a finished activity alive.
         */
        WeakReference<? extends MyBaseFragmentActivity> activityRef;

        DialogHandler(MyBaseFragmentActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final MyBaseFragmentActivity activity = activityRef.get();
            // Messages that arrive after the activity is collected or destroyed are dropped.
            if (activity == null || activity.isDestroyed) {
                return;
            }
            switch (msg.what) {
                case WHAT_DISMISS:
                    activity.hideDialog();
                    break;
                case WHAT_SHOW:
                    // A show message whose payload is not DialogParams is ignored.
                    if (msg.obj instanceof DialogParams) {
                        activity.showDialog((DialogParams) msg.obj);
                    }
                    break;
                case WHAT_CANCEL:
                    activity.cancelDialog();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }

        void enqueueShow(String message, DialogInterface.OnShowListener onShowListener, DialogInterface.OnCancelListener onCancelListener, DialogInterface.OnDismissListener onDismissListener, boolean cancelable) {
            obtainMessage(WHAT_SHOW, new DialogParams(message, onShowListener, onCancelListener, onDismissListener, cancelable)).sendToTarget();
        }

        void enqueueDismiss() {
            obtainMessage(WHAT_DISMISS).sendToTarget();
        }
    }

    /**
     * Immutable snapshot of one show request, passed as the message payload or held as
     * pendingDialog.
     */
    private static class DialogParams {
        final String message;
        final DialogInterface.OnShowListener onShowListener;
        final DialogInterface.OnCancelListener onCancelListener;
        final DialogInterface.OnDismissListener onDismissListener;
        final boolean cancelable;

        DialogParams(String message, DialogInterface.OnShowListener onShowListener, DialogInterface.OnCancelListener onCancelListener, DialogInterface.OnDismissListener onDismissListener, boolean cancelable) {
            this.message = message;
            this.onShowListener = onShowListener;
            this.onCancelListener = onCancelListener;
            this.onDismissListener = onDismissListener;
            this.cancelable = cancelable;
        }

        public String getMessage() {
            return message;
        }

        DialogInterface.OnShowListener getOnShowListener() {
            return onShowListener;
        }

        DialogInterface.OnCancelListener getOnCancelListener() {
            return onCancelListener;
        }

        DialogInterface.OnDismissListener getOnDismissListener() {
            return onDismissListener;
        }

        boolean isCancelable() {
            return cancelable;
        }
    }
}
