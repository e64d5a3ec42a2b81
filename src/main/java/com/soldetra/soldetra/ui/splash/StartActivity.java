/*
 * Runs the app's start flow: it decides between the guide pages, a splash ad or neither, then
 * checks storage and phone-state permissions and opens MainActivity. A StartHandler queues delayed
 * guide and start steps and holds the activity only weakly. The start step either shows the ad,
 * whose dismissal or failure continues the flow, or calls proceedAfterPermissions directly. That
 * method launches MainActivity once permissions are granted. Otherwise it shows a dialog that
 * re-requests them or opens the app's system settings. Both results come back under REQ_LOCATION.
 */
package com.soldetra.soldetra.ui.splash;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.soldetra.soldetra.R;
import com.soldetra.soldetra.core.AppConfig;
import com.soldetra.soldetra.ui.MainActivity;
import com.soldetra.soldetra.ui.MyBaseFragmentActivity;
import com.soldetra.soldetra.ui.adapter.PreferenceStore;
import com.soldetra.soldetra.ui.webpage.AgreementDialogFragment;
import com.soldetra.soldetra.ui.widget.CommonDialog;
import com.soldetra.soldetra.ui.widget.IndicatorView;
import com.soldetra.soldetra.utils.DeviceUtils;

import java.lang.ref.WeakReference;

public class StartActivity extends MyBaseFragmentActivity {

    /**
     * Set from getBaseContext in the posted setup; used only to format the ad countdown text.
     */
    private Context mContext;

    private boolean pendingStart;
    private Handler handler;

    /**
     * Message codes handled by StartHandler.
     */
    private static final int ACTION_APP_START = 5;
    private static final int ACTION_SHOW_GUIDE_PAGE_V3 = 6;

    /**
     * Decided in the posted setup; it picks the start delay and whether onSplashReady shows the
     * ad.
     */
    private boolean adEnabled;
    /**
     * True when no last version was stored (value 0); passed on to MainActivity.
     */
    private boolean firstLaunch;

    private FrameLayout adContainer;
    private TextView skipView;

    private SplashAD splashAd;
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // An instance that is not the task root finishes at once, but super.onCreate must still
        // run or the framework throws.
        if (!isTaskRoot()) {
            // 判断当前activity是不是所在任务栈的根
            super.onCreate(savedInstanceState);
            finish();
            return;
        }

        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_page_start);

        rootView = findView(R.id.root_content);
        // Stays hidden until the guide pages or the ad need it; the path with neither leaves it
        // hidden.
        rootView.setVisibility(View.INVISIBLE);
        handler = new StartHandler(this);
        // The handler runs on this same thread, so its delayed messages can only run after this
        // runnable returns; adContainer and skipView are therefore set before any step uses them.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A stored version of 0 marks a first launch, and below 3 routes to the guide
                // pages; proceedAfterPermissions raises it to 3 before opening MainActivity.
                firstLaunch = PreferenceStore.getInstance().getLastVersion(StartActivity.this) == 0;
                if (PreferenceStore.getInstance().getLastVersion(StartActivity.this) < 3) {
                    adEnabled = false;
                    handler.sendEmptyMessageDelayed(ACTION_SHOW_GUIDE_PAGE_V3, 800);
                } else {
                    adEnabled = AppConfig.getInstance().isLegacyMode();
                    scheduleStart();
                }

                mContext = getBaseContext();
                adContainer = (FrameLayout) findView(R.id.ad_container);
                skipView = (TextView) findView(R.id.tv_jump_to_main);
            }
        }, 0);
    }

    private void scheduleStart() {
        // With the ad, the start step runs after 100 ms; otherwise it runs after 800 ms.
        int startDelay = adEnabled ? 100 : 800;
        handler.sendEmptyMessageDelayed(ACTION_APP_START, startDelay);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingStart) {
            handler.sendEmptyMessage(ACTION_APP_START);
        }
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            // Removes every pending message and callback, so no delayed guide or start step runs
            // after destruction.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back finishes the activity even while the guide pages or the ad are showing; onDestroy
        // then cancels queued steps.
        finish();
    }

    /**
     * Static with a WeakReference, so queued delayed messages do not keep a destroyed activity
     * alive; a cleared reference drops the message.
     */
    private static class StartHandler extends Handler {

        private WeakReference<StartActivity> activityRef;

        StartHandler(StartActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            StartActivity activity = activityRef.get();
            if (activity == null) return;

            switch (msg.what) {
                case ACTION_APP_START:
                    activity.onSplashReady();
                    break;
                case ACTION_SHOW_GUIDE_PAGE_V3:
                    activity.showGuidePages();
                    break;
            }
        }
    }

    private void showGuidePages() {
        rootView.setVisibility(View.VISIBLE);
        ViewPager viewPager = (ViewPager) findViewById(R.id.splashPager);
        viewPager.setVisibility(View.VISIBLE);
        final SplashPagerAdapter adapter = new SplashPagerAdapter(this);
        viewPager.setAdapter(adapter);
        // A limit of 3 keeps all three guide pages created, so their listeners stay bound while
        // swiping.
        viewPager.setOffscreenPageLimit(3);

        final IndicatorView indicator = (IndicatorView) findViewById(R.id.indicator);
        indicator.setVisibility(View.VISIBLE);
        indicator.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The indicator is hidden on the last page, where the start section takes its
                // place.
                if (position == adapter.getCount() - 1) {
                    indicator.setVisibility(View.GONE);
                } else {
                    indicator.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void proceedAfterPermissions() {
        // This isLegitimate check comes from the utils AppConfig, a different class from the
        // imported core AppConfig; failing it ends the activity without opening anything.
        if (!com.soldetra.soldetra.utils.AppConfig.getInstance().isLegitimate(this)) {
            finish();
            return;
        }
        if (hasAllPermissions()) {
            // Raising the stored version to 3 is what stops the guide pages on later launches.
            if (PreferenceStore.getInstance().getLastVersion(this) < 3) {
                PreferenceStore.getInstance().setLastVersion(this, 3);
            }
            MainActivity.startWithFirstInstall(StartActivity.this, firstLaunch);
            finish();
        } else if (needsPermissionRationale()) {
            showLocationPermissionDialog();
        } else {
            showSettingsDialog();
        }
    }


    public void showAgreement() {
        AgreementDialogFragment dialog = AgreementDialogFragment.newInstance();

        dialog.show(getSupportFragmentManager(), "Agreement");
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean hasAllPermissions() {
        // Below API 23 permissions are granted at install, so the check passes without calling
        // checkSelfPermission.
        return DeviceUtils.getSdkInt() < Build.VERSION_CODES.M ||
                (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean needsPermissionRationale() {
        return DeviceUtils.getSdkInt() >= Build.VERSION_CODES.M
                && (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                && (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                && (shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE));
    }

    /**
     * Shared by the permission request and the settings screen, so both results lead back to
     * proceedAfterPermissions.
     */
    private static final int REQ_LOCATION = 100;

    @TargetApi(Build.VERSION_CODES.M)
    public void requestRequiredPermissions() {
        // When everything is already granted, the normal start step runs instead; from the guide
        // pages adEnabled is false, so it reaches proceedAfterPermissions.
        if (!hasAllPermissions()) {
            requestPermissions(
                    new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.READ_PHONE_STATE,},
                    REQ_LOCATION);
        } else {
            handler.sendEmptyMessage(ACTION_APP_START);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (DeviceUtils.getSdkInt() < Build.VERSION_CODES.M) {
            return;
        }
        if (requestCode == REQ_LOCATION) {
            // The grant results are not read; proceedAfterPermissions checks the permissions again
            // itself.
            proceedAfterPermissions();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The settings screen's result code is ignored; returning from it just re-runs the
        // permission check.
        if (requestCode == REQ_LOCATION) {
            proceedAfterPermissions();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void showLocationPermissionDialog() {
        final CommonDialog dialog = new CommonDialog(this);
        dialog.show();
        dialog.setMessage(getString(R.string.msg_permission_location_need_location));

        dialog.setOkButton(R.string.btn_permission_access, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestRequiredPermissions();
                dialog.dismiss();
            }
        });
        dialog.setCancelButton(R.string.btn_common_exit, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        // Not cancelable, so the user must grant or exit.
        dialog.setCancelable(false);
    }

    public void showSettingsDialog() {
        final CommonDialog dialog = new CommonDialog(this);
        dialog.show();
        dialog.setMessage(getString(R.string.msg_permission_base));
        dialog.setOkButton(R.string.btn_common_goto_setting, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 直接打开应用设置
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A package URI opens this app's own details page in system settings.
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivityForResult(intent, REQ_LOCATION);
                dialog.dismiss();
            }
        });
        dialog.setCancelButton(R.string.btn_common_exit, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setCancelable(false);
    }

    private void onSplashReady() {
        // Without the ad, the permission check and launch run at once.
        if (adEnabled) {
            showSplashAd();
        } else {
            proceedAfterPermissions();
        }
    }

    private void showSplashAd() {
        rootView.setVisibility(View.VISIBLE);
        String appId = AppConfig.getInstance().getAppId();
        String posId = AppConfig.getInstance().getSecretId();

        // The preview stays over the container until onADPresent hides it and fades the ad in over
        // 250 ms.
        final View adPreview = findView(R.id.id_ad_preview);
        adPreview.setVisibility(View.VISIBLE);
        adContainer.setVisibility(View.VISIBLE);

        // Dismissal and the no-ad case both lead to proceedAfterPermissions, so the flow goes on
        // whether or not an ad appears.
        splashAd = new SplashAD(this, adContainer, skipView, appId, posId, new SplashADListener() {
            @Override
            public void onADDismissed() {
                proceedAfterPermissions();
            }

            @Override
            public void onNoAD(AdError error) {
                proceedAfterPermissions();
            }

            @Override
            public void onADPresent() {
                adPreview.setVisibility(View.GONE);
                AlphaAnimation anim = new AlphaAnimation(0f, 1f);
                anim.setDuration(250);
                adContainer.startAnimation(anim);
                skipView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onADTick(long l) {
                // Adds 100 before dividing by 1000, so 4900 gives 5 and 4850 gives 4.
                int total = (int) ((l + 100) / 1000);
                String skip = mContext.getString(R.string.text_to_skip_time, total);
                skipView.setText(skip);
            }

            @Override
            public void onADClicked() {
            }
        }, 5000);
    }
}
