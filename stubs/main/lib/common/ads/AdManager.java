// Stand-in for the ads SDK: no ad can be shown, so every call answers false and the caller goes on at once.
package lib.common.ads;

import android.view.View;

import app.callback.ActionCallback;

public class AdManager {
    private static AdManager instance;

    private AdManager() {
    }

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * True would mean an ad is on screen and callback.onDone() follows when it closes; the
     * stand-in has none to show, so it never keeps the callback.
     */
    public boolean show(View container, Object extra, ActionCallback callback) {
        return false;
    }

    public boolean showAd(View container, Object extra, ActionCallback callback) {
        return show(container, extra, callback);
    }

    public boolean showInterstitial(View container, Object extra, ActionCallback callback) {
        return show(container, extra, callback);
    }

    public boolean showPopAd(View container, Object extra, ActionCallback callback) {
        return show(container, extra, callback);
    }

    public boolean showPopup(View container, Object extra, ActionCallback callback) {
        return show(container, extra, callback);
    }

    public boolean showRewardedAd(View container, Object extra, ActionCallback callback) {
        return show(container, extra, callback);
    }
}
