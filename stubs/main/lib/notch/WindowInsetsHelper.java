// Stand-in for the notch-screen SDK's insets helper: it leaves the window as it is and reports no notch.
package lib.notch;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class WindowInsetsHelper {
    private static WindowInsetsHelper instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private WindowInsetsHelper() {
    }

    public static synchronized WindowInsetsHelper getInstance() {
        if (instance == null) {
            instance = new WindowInsetsHelper();
        }
        return instance;
    }

    // Setup calls: the stand-in does not draw into the cutout, so the window keeps its layout.
    public void attach(Activity activity) {
    }

    public void init(Activity activity) {
    }

    public void apply(Activity activity) {
    }

    public void applyFullScreen(Activity activity) {
    }

    public void applyInsets(Activity activity) {
    }

    public void enableNotch(Activity activity) {
    }

    public void setDisplayInNotch(Activity activity) {
    }

    public void register(Activity activity) {
    }

    // Requests: each answers once, on the main thread, with no notch and no rects.
    public void addListener(Activity activity, NotchScreen.ResizeListener listener) {
        deliver(activity, listener);
    }

    public void addResizeListener(Activity activity, NotchScreen.ResizeListener listener) {
        deliver(activity, listener);
    }

    public void checkCutout(Activity activity, NotchScreen.ResizeListener listener) {
        deliver(activity, listener);
    }

    public void getNotchInfo(Activity activity, NotchScreen.ResizeListener listener) {
        deliver(activity, listener);
    }

    public void observe(Activity activity, NotchScreen.ResizeListener listener) {
        deliver(activity, listener);
    }

    public void register(Activity activity, NotchScreen.ResizeListener listener) {
        deliver(activity, listener);
    }

    public void requestNotchInfo(Activity activity, NotchScreen.ResizeListener listener) {
        deliver(activity, listener);
    }

    public void setResizeListener(Activity activity, NotchScreen.ResizeListener listener) {
        deliver(activity, listener);
    }

    private void deliver(Activity activity, NotchScreen.ResizeListener listener) {
        if (listener == null) {
            return;
        }
        mainHandler.post(() -> {
            if (activity != null && activity.isDestroyed()) {
                return;
            }
            NotchScreen.ResizeResult result = new NotchScreen.ResizeResult(false, new ArrayList<>());
            listener.onResize(result);
            listener.onResult(result);
        });
    }
}
