package com.soldetra.soldetra.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldetra.u9disk.R;
import com.soldetra.soldetra.utils.AppConfig;
import com.soldetra.soldetra.utils.BitmapUtils;
import com.soldetra.soldetra.server.UpdateManager;
import com.soldetra.soldetra.ui.widget.CommonDialog;
import com.soldetra.soldetra.ui.me.NewTutorialActivity;
import com.soldetra.soldetra.ui.splash.UserAgreementActivity;
import com.soldetra.soldetra.wifi.WifiHelper;

import java.util.Locale;

/**
 * 关于页面
 */
public class AboutActivity extends AppCompatActivity implements View.OnClickListener {
    private final String progressMessage = "检查版本...";
    private final String failureMessage = "超时失败";
    private final String websiteUrl = "http://www.vendor.example/";
    private TextView versionText, checkVersionText;
    private TextView functionIntroText;
    private TextView backOrAdviseText;
    private TextView aboutU9Text;
    private TextView userAgreementText;
    private ImageView backButton;
    private ViewGroup layoutCheckNewVersion;
    private WifiHelper wifiHelper;
    ImageView versionRedCircle;
    ProgressDialog progressDialog;
    int requestId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs the update check every time the screen becomes visible, including when returning
        // from another activity.
        refreshUpdateState();
    }

    private void refreshUpdateState() {
        // The resume-time check uses UpdateCheckCallback. An explicit user check goes through
        // requestVersionUpdate, which uses ActivityCheckCallback.
        UpdateManager.getInstance().checkPermission(AboutActivity.this, new UpdateCheckCallback(this));
    }

    @Override
    public void onClick(View v) {
        // The layout row and its text view both start the version check, so either tap target
        // works.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.layout_check_new_version:
            case R.id.tv_check_new_version:
                checkNewVersion();
                break;
            case R.id.tv_new_function_introduce:
                openNewTutorial();
                break;
            case R.id.tv_back_or_advise:
                onFeedbackClick();
                break;
            case R.id.tv_about_u9:
                showAboutU9Dialog();
                break;
            case R.id.tv_user_agreement:
                openUserAgreement();
                break;
            default:
                break;
        }
    }

    private void openUserAgreement() {
        startActivity(new Intent(AboutActivity.this, UserAgreementActivity.class));
    }

    private void showAboutU9Dialog() {
        showWebsiteDialog();
    }

    private void onFeedbackClick() {
        showBugReportDialog();
    }

    private void showBugReportDialog() {
        final Dialog dlg = new Dialog(AboutActivity.this, R.style.u9_dialog);
        LayoutInflater inflater = this.getLayoutInflater();

        View view = inflater.inflate(R.layout.setting_alert_bug_report, null);
        final EditText bugEdit = (EditText) view.findViewById(R.id.bugEdit);
        final TextView okButton = (TextView) view.findViewById(R.id.okButton);
        TextView cancelButton = (TextView) view.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new BugDialogCancelListener(this, dlg));
        okButton.setOnClickListener(new BugDialogOkListener(this, bugEdit, dlg));
        dlg.setContentView(view);
        dlg.show();
    }

    /**
     * Posts to the UI thread, so callbacks running on other threads can call this.
     */
    final void hideLoadingDialog() {
        runOnUiThread(new UiThreadUpdateRunnable(this));
    }

    private void showMessageResource(@StringRes final int message) {
        showMessageDialog(getString(message), null, null, null, true);
    }

    /**
     * All dialog work is posted to the UI thread, whatever thread the caller is on.
     */
    private void showMessageDialog(final String msg, final DialogInterface.OnShowListener showListener, final DialogInterface.OnCancelListener cancelListener, final DialogInterface.OnDismissListener dismissListener, final boolean cancelable) {
        runOnUiThread(new UiThreadProgressRunnable(this, showListener, cancelListener, dismissListener, cancelable, msg));
    }

    final void showErrorOnUi() {
        runOnUiThread(new UiThreadFailRunnable(this));
    }

    private void openNewTutorial() {
        startActivity(new Intent(AboutActivity.this, NewTutorialActivity.class));
    }

    /**
     * On Wi-Fi the check starts at once. Otherwise a confirmation dialog appears first, and the
     * check waits for the user's choice.
     */
    private void checkNewVersion() {
        WifiHelper wifi = getWifiHelper();
        if (wifi.isWifiConnected()) {
            startVersionCheck();
        } else {
            showDownloadConfirmDialog();
        }
    }

    private void initViews() {
        versionText = (TextView) findViewById(R.id.tv_about_version);
        checkVersionText = (TextView) findViewById(R.id.tv_check_new_version);
        functionIntroText = (TextView) findViewById(R.id.tv_new_function_introduce);
        backOrAdviseText = (TextView) findViewById(R.id.tv_back_or_advise);
        aboutU9Text = (TextView) findViewById(R.id.tv_about_u9);
        userAgreementText = (TextView) findViewById(R.id.tv_user_agreement);
        backButton = (ImageView) findViewById(R.id.btn_back);
        versionRedCircle = (ImageView) findViewById(R.id.icon_version_red_circle);
        layoutCheckNewVersion = (ViewGroup) findViewById(R.id.layout_check_new_version);
        checkVersionText.setOnClickListener(this);
        functionIntroText.setOnClickListener(this);
        backOrAdviseText.setOnClickListener(this);
        aboutU9Text.setOnClickListener(this);
        userAgreementText.setOnClickListener(this);
        layoutCheckNewVersion.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // Keeps only the text before the first space, so "2.3.1 beta" becomes "2.3.1". An empty
        // versionName gives an empty string.
        String version = AppConfig.getInstance().versionName.split(" ")[0];
        versionText.setText(String.format(Locale.getDefault(), getString(R.string.title_about_version), version == null ? AppConfig.getInstance().versionName : version));
    }

    private void showDownloadConfirmDialog() {
        final CommonDialog.Builder builder = new CommonDialog.Builder(AboutActivity.this);
        builder.setMessage(R.string.label_download_new_confirm);
        builder.setOkButton(R.string.btn_download_new_go_on, new DownloadConfirmOkListener(this, builder));
        builder.setCancelButton(R.string.common_cancel, new DownloadConfirmCancelListener(this, builder));
        builder.create();
    }

    final void startVersionCheck() {
        // 12000L is 12 s in milliseconds. The progress is shown before the request is sent, so a
        // fast reply still finds it open. requestId identifies this particular progress.
        requestId = ProgressHelper.showProgress(this, progressMessage, 12000L, new VersionCheckTaskCallback(AboutActivity.this));
        requestVersionUpdate(AboutActivity.this);
    }

    private void requestVersionUpdate(Activity activity) {
        UpdateManager.getInstance().checkPermission(activity, new ActivityCheckCallback(this, activity));
    }

    private WifiHelper getWifiHelper() {
        // Fetched lazily on first use and reused for later checks.
        if (wifiHelper == null) {
            wifiHelper = WifiHelper.getInstance(this);
        }
        return wifiHelper;
    }

    private void showWebsiteDialog() {
        final Dialog dlg = new Dialog(AboutActivity.this, R.style.u9_dialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.setting_alert_about_soldetra_optm, null);
        TextView websiteText = (TextView) view.findViewById(R.id.websiteText);
        ImageView websiteImage = (ImageView) view.findViewById(R.id.websiteImage);
        TextView cancelButton = (TextView) view.findViewById(R.id.cancelButton);

        Bitmap bm = BitmapUtils.createQrCode(null, websiteUrl, 1000);
        // If no QR bitmap is produced, the image is hidden and the dialog shows only the text and
        // the cancel button.
        if (bm != null) {
            websiteImage.setImageBitmap(bm);
        } else {
            websiteImage.setVisibility(View.GONE);
        }

        websiteText.setOnClickListener(new WebsiteDialogOkListener(this, dlg));
        cancelButton.setOnClickListener(new WebsiteDialogCancelListener(this, dlg));
        dlg.setContentView(view);
        dlg.show();
    }
}
