/*
 * Sets up the process when it starts: it installs the default crash handler and initialises app
 * config, push, crash reporting and the SD-card helper, and it starts the ads SDK only in beta
 * mode. A nested lifecycle tracker shares the isResumed and isForeground flags with the
 * application. It uses them to log enter, foreground, background and exit analytics events. The
 * application also holds a main-activity reference that other code can set and read.
 */
package com.soldetra.soldetra.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.google.android.gms.ads.MobileAds;
import com.tencent.bugly.crashreport.CrashReport;
import com.soldetra.soldetra.sharefiles.push.PushManager;
import com.soldetra.soldetra.support.CrashHandler;
import com.soldetra.soldetra.utils.AppConfig;
import com.soldetra.soldetra.utils.SdCardFileHelper;
import com.soldetra.soldetra.utils.UarLogger;

import java.lang.ref.WeakReference;

public class MyApplication extends Application {

	private   boolean isResumed = false;
	private   boolean isForeground = false;

	/**
	 * Assigned in onCreate, so getAppContext can only be used after the application has been
	 * created.
	 */
	private static WeakReference<Context> contextRef;

	private  MainActivity mainActivity  = null;

	@Override
	public void onCreate() {
		super.onCreate();
		contextRef = new WeakReference<>(getApplicationContext());

		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
		AppConfig.init(this);

		registerActivityLifecycleCallbacks(new ActivityTracker());
		PushManager.getInstance().init(this);

		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
		SdCardFileHelper.getInstance();

		// The beta check reads the core AppConfig singleton, which is not the utils AppConfig
		// initialised above.
		if (com.soldetra.soldetra.core.AppConfig.getInstance().isBetaMode()) {
			MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
		}
	}

	@Nullable
	public static Context getAppContext() {
		return contextRef.get();
	}

	public void setMainActivity(MainActivity mainActivity1){
		mainActivity = mainActivity1;
	}

	public  MainActivity getMainActivity(){
		return mainActivity;
	}

	private class ActivityTracker implements ActivityLifecycleCallbacks {

		/**
		 * Counts activities that have been created but not yet destroyed. EnterApp is logged on
		 * the step from 0 to 1, and ExitApp on the step from 1 to 0.
		 */
		private int activityCount = 0;

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			if (activityCount == 0) {
				UarLogger.UarEvent event = new UarLogger.UarEvent("EnterApp");
				event.put("AppVersion", AppConfig.getInstance().versionName);
				UarLogger.appendEvent(activity, event);
			}
			activityCount++;
		}

		@Override
		public void onActivityStarted(Activity activity) {
			if (isForeground) {
				return;
			}
			isForeground = true;

			UarLogger.logEvent(activity, "AppOnForeground");
		}

		@Override
		public void onActivityResumed(Activity activity) {
			isResumed = true;
		}

		@Override
		public void onActivityPaused(Activity activity) {
			isResumed = false;
		}

		/**
		 * When switching screens, the next activity resumes before the previous one stops, so
		 * isResumed is true and no background event is logged. The event fires only when no
		 * activity is resumed and the app was marked foreground.
		 */
		@Override
		public void onActivityStopped(Activity activity) {
			if (isResumed) {
				return;
			}
			if (!isForeground) {
				return;
			}
			isForeground = false;

			UarLogger.logEvent(activity, "AppInBackground");
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			activityCount--;
			if (activityCount == 0) {
				UarLogger.logEvent(activity, "ExitApp");
			}
		}
	}
}
