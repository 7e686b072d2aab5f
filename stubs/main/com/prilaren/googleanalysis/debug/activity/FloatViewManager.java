// Stand-in for the analytics SDK's debug float window: it writes the texts to the log instead of a floating view.
package com.prilaren.googleanalysis.debug.activity;

import android.app.Service;
import android.util.Log;

public class FloatViewManager {
    private static final String TAG = "FloatViewManager";
    private static FloatViewManager instance;
    private Service service;

    private FloatViewManager() {
    }

    public static synchronized FloatViewManager getInstance() {
        if (instance == null) {
            instance = new FloatViewManager();
        }
        return instance;
    }

    public void attach(Service service) {
        this.service = service;
    }

    /**
     * Texts that arrive while no service is attached are dropped.
     */
    public void showText(String text) {
        if (service != null) {
            Log.d(TAG, text);
        }
    }

    public void release() {
        service = null;
    }
}
