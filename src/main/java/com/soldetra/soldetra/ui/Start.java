/*
 * Runs the launch screen. It installs a crash handler, closes at once when it is not the root of
 * its task, shows a badge picked by install channel, and after a delay hands this activity to
 * StartImageRunnable. Entry into the app always goes through enterApp. That call comes from a
 * RESOLVE_ENVIROMENT message on the static handler, or from request code 100 returning from the
 * permission prompt or the app settings screen. enterApp opens MainActivity once the storage-write
 * and fine-location permissions are held; otherwise it shows a dialog that leads back to the same
 * check.
 */
package com.soldetra.soldetra.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.soldetra.u9disk.R;
import com.soldetra.soldetra.support.CrashHandler;
import com.soldetra.soldetra.ui.widget.CommonDialog;
import com.soldetra.soldetra.ui.splash.AgreementDialog;
import com.soldetra.soldetra.ui.splash.SplashPagerAdapter;
import com.soldetra.soldetra.ui.widget.IndicatorView;
import com.soldetra.soldetra.utils.DeviceUtils;

import java.lang.ref.WeakReference;

public class Start extends MyBaseFragmentActivity {

	/**
	 * Static so the handler and onDestroy can log milliseconds since the latest onCreate; every
	 * instance overwrites it, including one that finishes immediately.
	 */
	private static long time;
    private static final int RESOLVE_ENVIROMENT = 5;
    /**
     * Static so requestPermissions2 can post to it; only the task-root instance creates it, and
     * that same instance clears it in onDestroy.
     */
    static Handler handler;

	private ViewGroup startImage;

    private ViewPager splashPager;
    private IndicatorView indicator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
//		随定义异常处理
		time = System.currentTimeMillis();
		// Installed before the task-root check, so it is set even when this instance finishes
		// straight away.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(
				getApplicationContext()));

		// A non-root instance calls super.onCreate (which the framework requires) and finishes
		// without building any UI or handler.
		if (!this.isTaskRoot()) {
			super.onCreate(savedInstanceState);
			finish();
		} else {

			// A window feature must be requested before content is set, so this comes before
			// super.onCreate and setContentView.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
			super.onCreate(savedInstanceState);
			setContentView(R.layout.main_page_start);
            ImageView ivTag = (ImageView) findView(R.id.iv_tag);
            String channel = DeviceUtils.getChannel(this);
            // An empty or unmatched channel leaves the badge as the layout defines it; only these
            // three values pick a drawable.
            if(!TextUtils.isEmpty(channel)){
                switch (channel){
                    case "xiaomi":
                        ivTag.setImageResource(R.drawable.icon_together_xiaomi_white);
                        break;
                    case "ppzhushou":
                        ivTag.setImageResource(R.drawable.icon_together_pp_whte);
                        break;
                    case "q360":
                        ivTag.setImageResource(R.drawable.icon_together_qihoo_white);
                        break;
                }
            }

            sessionFlag = false;
            sessionState = false;
            // The handler keeps only a weak reference, so a queued message does not hold a
            // destroyed activity; if the activity is gone, the message is dropped.
            handler = new StartHandler(this);
            startImage = (ViewGroup) findViewById(R.id.start_image);

			// Continues the launch 1688 ms after the layout is set.
			startImage.postDelayed(new StartImageRunnable(this), 1688);
		}


	}

    private static class StartHandler extends Handler{
        private WeakReference<Start> activityRef;

        public StartHandler(Start activity){
            this.activityRef = new WeakReference<Start>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Start activity = activityRef.get();
            if(activity != null){
                switch (msg.what) {
                case RESOLVE_ENVIROMENT:
                    activity.enterApp();
                    Log.e("start", "time1 = " + (System.currentTimeMillis() - time));
                    break;
                default:
                    break;
                }
            }
        }
    }

	@Override
	public void onDestroy() {
        // Clears the static handler only when this instance created it. A duplicate instance,
        // which never made one, therefore cannot remove the live screen's pending messages.
        if(handler instanceof StartHandler && ((StartHandler) handler).activityRef.get() == this){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
		System.gc();
		Log.e("start", "onDestroy time = " + (System.currentTimeMillis() - time));
		super.onDestroy();
	}

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Makes the splash pager and its indicator visible. An offscreen limit of 3 keeps up to three
     * pages on each side of the current page alive, and page changes go to
     * SplashPageChangeListener.
     */
    final void initSplash(){
        splashPager = (ViewPager) this.findViewById(R.id.splashPager);
        splashPager.setVisibility(View.VISIBLE);
        SplashPagerAdapter mPagerAdapter = new SplashPagerAdapter(this);

        splashPager.setAdapter(mPagerAdapter);
        splashPager.setOffscreenPageLimit(3);
        indicator = (IndicatorView) this.findViewById(R.id.indicator);
        indicator.setVisibility(View.VISIBLE);
        indicator.setViewPager(splashPager);
        indicator.setOnPageChangeListener(new SplashPageChangeListener(this));

    }
	
	/**
	 * With both permissions held, raises lastVersion in InstallInfo from 0 to 1, starts
	 * MainActivity and finishes. Otherwise the system's rationale flag picks the dialog: a new
	 * request, or the settings screen.
	 */
	private void enterApp() {
	    if(hasPermissions()){
			SharedPreferences sp = this.getSharedPreferences("InstallInfo", MODE_PRIVATE);
			int version = sp.getInt("lastVersion", 0);
			if (version < 1) {
				SharedPreferences.Editor edit = sp.edit();
				edit.putInt("lastVersion", 1);
				edit.apply();
			}
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
			finish();
        }else{
		    if(shouldShowPermissionRationale()){
                showPermissionFailedDialog();
            }else{
		        showManualPermissionDialog();
            }
		}
	}

	public void showAgreement(){
	    AgreementDialog dialog = AgreementDialog.newInstance();
	    dialog.show(getSupportFragmentManager(), "Agreement");
    }

    /**
     * 判断是否获取到了最基本的 存储读写权限和运行时位置权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean hasPermissions() {
		// Below Android 6.0 permissions are granted at install, so the result is true; from 6.0
		// both WRITE_EXTERNAL_STORAGE and ACCESS_FINE_LOCATION must be granted.
		boolean result = false;
    	if(DeviceUtils.getSdkInt() >= Build.VERSION_CODES.M){	//6.0
			int storagePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			int locationPermission = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);

			if(storagePermission == PackageManager.PERMISSION_GRANTED
					&& locationPermission == PackageManager.PERMISSION_GRANTED){
				result = true;
			}
		}else{
    		result = true;
		}
    	return result;
    }

	/**
	 * 检查是否需要申请权限
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private boolean shouldShowPermissionRationale(){
		// True only if at least one of the two required permissions is missing and the system
		// reports a rationale for it; always false below 6.0.
		if(DeviceUtils.getSdkInt() >= Build.VERSION_CODES.M){	//6.0
			if((checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
					&& shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
			|| (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
					&& shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION))){
				return true;
			}
		}
		return false;
	}

    /**
     * Requests four permissions under code 100, while hasPermissions checks only two of them. If
     * those two are already held, it posts RESOLVE_ENVIROMENT so that enterApp runs from the
     * handler.
     */
    @TargetApi(23)
    public void requestPermissions2() {
        if(!hasPermissions()){
			requestPermissions(new String[] {
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_COARSE_LOCATION
			},
					100);
		}else{
        	handler.sendEmptyMessage(RESOLVE_ENVIROMENT);
		}
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
    	// enterApp checks the grants again itself, so grantResults is not read here.
    	if(DeviceUtils.getSdkInt() >= Build.VERSION_CODES.M){
			if(requestCode == 100){
				enterApp();
			}
		}
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 100 here is the return from the settings screen that showManualPermissionDialog
		// opens.
		if(requestCode == 100){
			enterApp();
		}else{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * OK requests the permissions again and Cancel closes this screen; with setCancelable(false),
	 * back or an outside tap cannot dismiss it.
	 */
	public void showPermissionFailedDialog(){
		final CommonDialog d = new CommonDialog(this);
		d.show();
		d.setMessage(this.getString(R.string.request_base_permissions_failed));

		//权限获取
		d.setOkButton(R.string.btn_permission_access,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						requestPermissions2();
						d.dismiss();
					}
				});

		//离开
		d.setCancelButton(R.string.common_exit, new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				finish();
				d.dismiss();
			}
		});
		d.setCancelable(false);

	}

	/**
	 * OK opens this app's system settings page under code 100, so returning runs enterApp again;
	 * Cancel closes this screen.
	 */
	public void showManualPermissionDialog(){
		final CommonDialog d = new CommonDialog(this);
		d.show();
		d.setMessage(this.getString(R.string.label_permission_manual_allow));

		//权限获取
		d.setOkButton(R.string.common_goto_setting,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						intent.setData(Uri.fromParts("package", getPackageName(), null));
						startActivityForResult(intent, 100);
						d.dismiss();
					}
				});

		//离开
		d.setCancelButton(R.string.common_exit, new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				finish();
				d.dismiss();
			}
		});
		d.setCancelable(false);

	}
}
