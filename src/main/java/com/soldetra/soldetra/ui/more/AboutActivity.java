/*
 * Shows the about screen: the app version, links to feedback, the user agreement and a website,
 * and an update check. Update results arrive through UpdateManager.checkPermission callbacks,
 * which post messages to an AboutHandler. The handler runs them on the main thread and calls back
 * into the activity to show the red dot, an update dialog, a latest-version toast or a timeout
 * toast. The handler is created in onStart and its queue is cleared in onStop, so results or
 * timeouts still pending when the screen stops are dropped.
 */
package com.soldetra.soldetra.ui.more;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.support.MyGeneralBooleanCallBack;
import com.soldetra.soldetra.server.UpdateManager;
import com.soldetra.soldetra.ui.MyBaseFragmentActivity;
import com.soldetra.soldetra.ui.webpage.UserAgreementActivity;
import com.soldetra.soldetra.ui.widget.CommonDialog;
import com.soldetra.soldetra.ui.widget.ToastHelper;
import com.soldetra.soldetra.utils.AppConfig;
import com.soldetra.soldetra.utils.FileUtils;
import com.soldetra.soldetra.utils.StatusBarUtils;
import com.soldetra.soldetra.utils.UarLogger;

import java.lang.ref.WeakReference;

public class AboutActivity extends MyBaseFragmentActivity implements View.OnClickListener{

    /**
     * Null until the first onStart, and replaced by a new instance on each onStart. Callbacks read
     * this field when they fire, so they post to the newest handler.
     */
    private AboutHandler handler;

    private ImageView versionRedDot;
    private final String websiteUrl = "http://www.vendor.example/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        StatusBarUtils.setStatusBarColor(this, true, R.color.color_white);
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        handler = new AboutHandler(AboutActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen asks again whether to show the red dot.
        loadRedDot();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(handler != null) {
            // A null token removes every pending message, including a queued timeout or result, so
            // nothing is shown while the activity is stopped.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;

            case R.id.layout_check_new_version:
                UarLogger.logEvent(this, "CheckUpdate");
                startUpdateCheck();
                break;

            case R.id.tv_about_u9:
                // Opens websiteUrl through a VIEW intent and lets the system pick an app that
                // handles it.
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(websiteUrl);
                intent.setData(content_url);
                startActivity(intent);
                break;

            case R.id.tv_back_or_advise:
                openBugReport();
                break;

            case R.id.tv_user_agreement:
                openUserAgreement();
                break;
        }
    }


    private void loadRedDot(){
        UpdateManager.getInstance().checkPermission(this, new MyGeneralBooleanCallBack() {
            @Override
            public void callBack(boolean result) {
                if (handler != null)
                    handler.notifyRedDot(result);
            }
        });
    }

    private void startUpdateCheck() {
        // With Wi-Fi the check starts at once; otherwise the user confirms in a dialog first.
        if (getWifiHelper().isWifiConnected()) {
            requestUpdateCheck();
        } else {
            showNoWifiUpdateDialog();
        }
    }

    private void requestUpdateCheck() {
        showProgressResId(R.string.msg_update_checking);
        // The timeout is queued before the check starts, so even a callback that fires at once
        // finds it and cancels it through notifyUpdateResult. If no callback comes within 12000
        // ms, the timeout message closes the progress indicator and shows a toast. This needs
        // onStart to have created handler.
        handler.scheduleTimeout(12_000L);
        UpdateManager.getInstance().checkPermission(this, new MyGeneralBooleanCallBack() {
            @Override
            public void callBack(boolean result) {
                if (handler != null) {
                    handler.notifyUpdateResult(result);
                }
                // The timeout path also dismisses the progress indicator, so it closes either way.
                dismissProgress();
            }
        });
    }

    private void showNoWifiUpdateDialog() {
        // b is final so the button listeners can dismiss the dialog they belong to.
        final CommonDialog.Builder b = new CommonDialog.Builder(this);
        b.setMessage(R.string.msg_update_no_wifi_confirm);
        b.setOkButton(R.string.btn_common_continue, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestUpdateCheck();
                b.dismiss();
            }
        });
        b.setCancelButton(R.string.btn_common_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                b.dismiss();
            }
        });
        b.getOrCreate();
    }

    private void showUpdateDialog() {
        final CommonDialog.Builder b = new CommonDialog.Builder(this);
        UpdateManager m = UpdateManager.getInstance();
        // The message is formatted from UpdateManager's versionName, readme and releaseDate as
        // they are when the dialog is built.
        b.setTitle(R.string.title_update_check_dialog)
                .setMessage(getString(R.string.msg_update_check_dialog, m.versionName, m.readme, m.releaseDate))
                .setCancelButton(R.string.btn_common_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        b.dismiss();
                    }
                })
                .setOkButton(R.string.btn_common_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UarLogger.logEvent(AboutActivity.this, "Update");
                        FileUtils.deleteUpdateApk();
                        UpdateManager.getInstance().startDownload(AboutActivity.this);
                        b.dismiss();
                    }
                })
                .getOrCreate();
    }

    private void onUpdateCheckExpired() {
        dismissProgress();
        ToastHelper.getInstance().showMessage(R.string.msg_update_check_expired);
    }

    private void showRedDot(){
        if(versionRedDot != null){
            versionRedDot.setVisibility(View.VISIBLE);
        }
    }

    private void showAlreadyLatest() {
        ToastHelper.getInstance().showMessage(R.string.msg_update_already_latest_version);
    }


    private void openBugReport(){
        startActivity(new Intent(this, BugReportActivity.class));
    }

    private void openUserAgreement(){
        startActivity(new Intent(this, UserAgreementActivity.class));
    }

    private void initViews(){
        // These ids are the ones the onClick switch handles.
        findClickableView(R.id.btn_back);
        findClickableView(R.id.layout_check_new_version);
        findClickableView(R.id.tv_back_or_advise);
        findClickableView(R.id.tv_about_u9);
        findClickableView(R.id.tv_user_agreement);

        TextView versionName = ((TextView)findViewById(R.id.tv_about_version));
        AppConfig.init(this);
        // Keeps the text before the first space, so "2.3.1 beta" becomes "2.3.1"; a name without
        // spaces is used whole.
        String shortVersion = AppConfig.getInstance().versionName.split(" ")[0];
        if(shortVersion == null) {
            shortVersion = AppConfig.getInstance().versionName;
        }
        versionName.setText(getString(R.string.label_version, shortVersion));

        versionRedDot = (ImageView) findViewById(R.id.icon_version_red_circle);
    }

    private static class AboutHandler extends Handler {
        private static final int MSG_NEW_VERSION = 100;
        private static final int MSG_RED_DOT = 110;


        private static final int MSG_CHECK_TIMEOUT = 120;

        /**
         * Weak so that queued messages do not keep a closed activity alive; once the activity has
         * been collected, handleMessage does nothing.
         */
        private WeakReference<AboutActivity> activityRef;

        AboutHandler(AboutActivity activity) {
            activityRef = new WeakReference<AboutActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AboutActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                // 检测新版本结果
                case MSG_NEW_VERSION:
                    // arg1 is 1 for a new version and 0 otherwise, as notifyUpdateResult sets it.
                    // A finishing activity gets neither the dialog nor the toast.
                    boolean isNew = (msg.arg1 == 1);
                    if (activity.isFinishing()) {
                        break;
                    }
                    if (isNew) {
                        activity.showUpdateDialog();
                    } else {
                        activity.showAlreadyLatest();
                    }
                    break;

                case MSG_RED_DOT:
                    activity.showRedDot();
                    break;

                case MSG_CHECK_TIMEOUT:
                    activity.onUpdateCheckExpired();
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }

        void notifyUpdateResult(boolean isNew) {
            // Cancels the pending timeout first, so a result that arrives in time is not followed
            // by the expired toast.
            cancelTimeout();
            Message msg = obtainMessage(MSG_NEW_VERSION);
            msg.arg1 = isNew ? 1 : 0;
            msg.sendToTarget();
        }

        void notifyRedDot(boolean isNew){
            // Only a true result posts anything, so a false check never changes the dot.
            if(isNew){
                obtainMessage(MSG_RED_DOT).sendToTarget();
            }
        }

        void scheduleTimeout(long time) {
            // Clearing first keeps at most one timeout queued, so a repeated check restarts the
            // 12-second window instead of adding a second toast.
            cancelTimeout();
            sendEmptyMessageDelayed(MSG_CHECK_TIMEOUT, time);
        }

        void cancelTimeout() {
            removeMessages(MSG_CHECK_TIMEOUT);
        }

    }

}
