/*
 * Converts dp to pixels with the current display density and caches the screen width in pixels;
 * dp, dp2px and screenWidth only forward.
 */
package com.brivolia.touchretouch.support;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.brivolia.touchretouch.MyApplication;

public class DisplayUtil {
	private static final Context appContext =MyApplication.appContext;

	public static int dpToPx(float dpValue){
		final float scale = appContext.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest for positive values: 10 dp at density
		// 2.75 gives 27.5 + 0.5 = 28 px.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int dp(float dpValue) {
		return dpToPx(dpValue);
	}

	public static int dp2px(float dpValue) {
		return dpToPx(dpValue);
	}

	public static int screenWidth() {
		return getScreenWidth();
	}

	private static int cachedWidth;
	public static int getScreenWidth(){
		// A width of 0, including when no WindowManager is available, is not kept, so the next
		// call queries again.
		if(cachedWidth == 0) {
			WindowManager manager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics metrics = new DisplayMetrics();
			if(manager != null) {
				manager.getDefaultDisplay().getMetrics(metrics);
			}
			cachedWidth = metrics.widthPixels;
		}
		return cachedWidth;
	}
}
