/*
 * Holds app-wide version data and a device identifier in a lazily created singleton, and offers an
 * update check and an integrity check. init reads the package's version code and name once and
 * builds the identifier from the device id, so getIdentifier returns null until init has
 * succeeded. checkUpdate hands the permission and update logic to UpdateManager. When that reports
 * true for a MainActivity, checkUpdate shows a version badge on the UI thread. isLegitimate passes
 * only when an installed signature hash matches a stored key and the app is not debuggable.
 */
package com.soldetra.soldetra.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.soldetra.soldetra.server.UpdateManager;
import com.soldetra.soldetra.support.MyGeneralBooleanCallBack;
import com.soldetra.soldetra.ui.MainActivity;

public class AppConfig {
	public int versionCode;
	public String versionName;
	private static int defaultTimeout = 900;
	public int timeout = defaultTimeout;
	private String identifier;

	private AppConfig() {
	}

	private static AppConfig instance;

	/**
	 * Synchronized so that two threads racing on first use cannot create two instances.
	 */
	public static synchronized AppConfig getInstance() {
		if (instance == null) {
			instance = new AppConfig();
		}
		return instance;
	}

	public static void init(Context context) {
		if (context == null)
			return;
		// A null versionName means "not yet initialised". If the lookup throws, it stays null and
		// a later init call tries again.
		if (AppConfig.getInstance().versionName == null) {
			try {
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
				                                                                    PackageManager.GET_CONFIGURATIONS);
				AppConfig.getInstance().versionCode = packageInfo.versionCode;
				AppConfig.getInstance().versionName = packageInfo.versionName;
				String android_id = DeviceUtils.getDeviceId(context);
				// The identifier has the form U9DISK-<device id>-<version name>.
				AppConfig.getInstance().identifier = "U9DISK-" + android_id + "-" + packageInfo.versionName;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void checkUpdate(final Activity activity) {
		UpdateManager.getInstance().checkPermission(activity, new MyGeneralBooleanCallBack() {
			@Override
			public void callBack(boolean status) {
				// The callback may arrive off the main thread, so the badge update is posted with
				// runOnUiThread. Any other activity type gets no badge.
				if (status && activity != null && activity instanceof MainActivity) {
					final MainActivity mainActivity = (MainActivity) activity;
					mainActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mainActivity.showVersionBadge();
						}
					});
				}
			}
		});
	}

	public String getIdentifier() {
		return identifier;
	}

	/**
	 * Reads the signing certificate of a hard-coded package, which is not necessarily the calling
	 * app. Returns the MD5 hex of its first signature, or null if that package is not installed.
	 */
	private String getSignatureHash(Context context) {
		String pkg = "com.soldetra.u9disk";
		String md5Hex;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
			Signature[] signatures = packageInfo.signatures;
			Signature myFist = signatures[0];
			byte[] sigBytes = myFist.toByteArray();
			md5Hex = CryptoUtils.md5Hex(sigBytes);
			return md5Hex;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 检查是否被篡改过
	 *
	 * @param context
	 * @return true: 合法的未经篡改的应用，false：不合法的被篡改过的应用
	 */
	public boolean isLegitimate(Context context) {
		boolean status;
		String signatureHash = getSignatureHash(context);// 获取签名的hash
		// Calling equals on the stored key means a null hash from a missing package yields false.
		status = com.soldetra.soldetra.core.AppConfig.getInstance().getKeyHex().equals(signatureHash);// 签名一致
		// 防调试
		ApplicationInfo applicationInfo = context.getApplicationInfo();
		// The &= keeps a false from the signature step, and a debuggable build also makes the
		// result false.
		status &= (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
		return status;
	}
}
