/*
 * Shows short messages as toasts from any thread. Each show variant goes through runOnMain and
 * reuses one of three cached toasts, plain, top-anchored or custom-layout, setting new text and
 * duration on it, so a new message replaces the text of the toast already shown instead of
 * stacking a second one. The many showX methods only forward to show with a fixed or given
 * duration.
 */
package com.brivolia.touchretouch.support;

import android.content.Context;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.brivolia.touchretouch.MyApplication;
import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.history.ThreadHelper;

import me.drakeet.support.toast.ToastCompat;

public class ToastUtil {

	private static final Context appContext = MyApplication.appContext;
	/**
	 * Each is created lazily on first use and reused for every later message of its kind.
	 */
	private static Toast toast;
	private static Toast topToast;
	private static Toast customToast;

	public static Toast createToast() {
		return ToastCompat.makeText(appContext, "", Toast.LENGTH_SHORT);
	}

	public static Toast createTopToast() {
		ToastCompat toast = ToastCompat.makeText(appContext, "", Toast.LENGTH_SHORT);
		// Anchored to the top edge, 51 dp down.
		toast.setGravity(Gravity.TOP, 0, DisplayUtil.dpToPx(51));
		return toast;
	}

	/**
	 * Does not post to the main thread itself; showCustom does, so direct callers must already be
	 * on it.
	 */
	static void showCustomToast(int duration, int resId) {
		if (customToast == null) {
			Toast toastCustom = new Toast(appContext);
			LayoutInflater inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Without an inflater the plain toast stands in, keeping its own layout and position.
			if (inflater == null) {
				toastCustom = createToast();
			} else {
				View layout = inflater.inflate(R.layout.toast_custom, null);
				toastCustom.setView(layout);
				toastCustom.setDuration(Toast.LENGTH_SHORT);
				// Offset a quarter of the screen height from the center.
				toastCustom.setGravity(Gravity.CENTER, 0, MyApplication.screenHeight / 4);
			}

			customToast = toastCustom;
		}
		customToast.setDuration(duration);
		customToast.setText(resId);
		customToast.show();
	}

	public static void show(int resId) {
		show(resId, Toast.LENGTH_SHORT);
	}

	public static void show(final int resId, final int duration) {
		runOnMain(() -> {
			if (toast == null) {
				toast = createToast();
			}
			toast.setDuration(duration);
			toast.setText(resId);
			toast.show();
		});
	}

	public static void show(final CharSequence t, final int duration) {
		runOnMain(() -> {
			if (toast == null) {
				toast = createToast();
			}
			toast.setDuration(duration);
			toast.setText(t);
			toast.show();
		});
	}

	public static void show(CharSequence text) {
		show(text, Toast.LENGTH_SHORT);
	}

	public static void showText(CharSequence text, int duration) {
		show(text, duration);
	}

	public static void showMessage(CharSequence text) {
		show(text, Toast.LENGTH_SHORT);
	}

	public static void showMessage(CharSequence text, int duration) {
		show(text, duration);
	}

	public static void showMessage(int resId, int duration) {
		show(resId, duration);
	}

	public static void showToast(int resId) {
		show(resId);
	}

	public static void showToast(int resId, int duration) {
		show(resId, duration);
	}

	public static void showToast(CharSequence text, int duration) {
		show(text, duration);
	}

	public static void showResource(int resId, int duration) {
		show(resId, duration);
	}

	public static void showRes(int resId, int duration) {
		show(resId, duration);
	}

	public static void showTextRes(int resId, int duration) {
		show(resId, duration);
	}

	public static void showSuccess(int resId) {
		show(resId);
	}

	public static void showCustom(int resId) {
		runOnMain(() -> {
			showCustomToast(Toast.LENGTH_SHORT, resId);
		});
	}

	private static void runOnMain(Runnable runnable) {
		// Off the main looper the runnable is posted through ThreadHelper with zero delay and runs
		// later; on it, it runs at once, so calls from the main thread take effect in call order.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			ThreadHelper.runOnMainThreadDelayed(runnable, 0L);
		} else {
			runnable.run();
		}
	}

	public static void showTop(int resId) {
		runOnMain(() -> {
			if (topToast == null) {
				topToast = createTopToast();
			}
			topToast.setDuration(Toast.LENGTH_SHORT);
			topToast.setText(resId);
			topToast.show();
		});

	}

	public static void showTop(CharSequence text) {
		runOnMain(() -> {
			if (topToast == null) {
				topToast = createTopToast();
			}
			topToast.setDuration(Toast.LENGTH_SHORT);
			topToast.setText(text);
			topToast.show();
		});
	}
}
