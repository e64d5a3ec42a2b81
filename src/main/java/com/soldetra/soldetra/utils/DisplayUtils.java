/*
 * Helpers for screen size, for enabling or dimming views, for loading colours, strings and images
 * from resources, and for converting between dp and px. Resource lookups go through the
 * application context from MyApplication rather than a passed context. Density comes from the
 * system resources. The screen size is measured once and then cached for the life of the process.
 */
package com.soldetra.soldetra.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.soldetra.soldetra.ui.MyApplication;

public class DisplayUtils {

	private static Point screenSize;
	private static int displayWidth;
	private static int displayHeight;

	public static Point getScreenSize(Context context) {
		// Only the first call measures. Later calls ignore their context and return the same Point
		// instance, so a change made to it by one caller is seen by all callers.
		if (screenSize == null) {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			screenSize = new Point();
			// getSize exists from API 13; older devices fall back to the deprecated width and
			// height getters.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				display.getSize(screenSize);
			} else {
				int width = display.getWidth(); // deprecated
				int height = display.getHeight(); // deprecated
				screenSize.set(width, height);
			}
		}
		return screenSize;
	}

	public static void disableViews(View... views) {
		for (View v : views) {
			if (v != null) {
				// Disabled views are drawn at 40% opacity as a visual cue, and null entries in the
				// array are skipped.
				v.setAlpha(0.4f);
				v.setEnabled(false);
			}
		}
	}

	public static void enableViews(View... views) {
		for (View v : views) {
			if (v != null) {
				v.setAlpha(1f);
				v.setEnabled(true);
			}
		}
	}

	public static int getColor(@ColorRes int res) {
		return ContextCompat.getColor(MyApplication.getAppContext(), res);
	}

	public static String getString(@StringRes int res, Object... fmt) {
		return MyApplication.getAppContext().getString(res, fmt);
	}

	public static Bitmap decodeBitmap(@DrawableRes int res) {
		return BitmapFactory.decodeResource(MyApplication.getAppContext().getResources(), res);
	}

	@Nullable
	public static Drawable getDrawable(@DrawableRes int res) {
		Context context = MyApplication.getAppContext();
		// Returns null instead of failing when the application context is not yet available.
		if (context != null) {
			return ContextCompat.getDrawable(context, res);
		}
		return null;
	}

	public static float getDensity() {
		// System resources give the default display density regardless of any app-specific
		// configuration.
		return Resources.getSystem().getDisplayMetrics().density;
	}

	public static int dpToPx(int dp) {
		// Adding 0.5 before truncating rounds to the nearest value for positive input: at density
		// 1.5, 3 dp gives 4.5 + 0.5 = 5.0, so 5 px.
		return (int) (dp * getDensity() + 0.5f);
	}

	public static float pxToDp(int px) {
		// No rounding here: at density 1.5, 30 px gives 20.0 dp.
		return px / getDensity();
	}
}
