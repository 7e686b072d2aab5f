// Stand-in for OpenCV's base loader callback: a failed load is only logged.
package org.opencv.android;

import android.content.Context;
import android.util.Log;

public abstract class BaseLoaderCallback implements LoaderCallbackInterface {
    protected Context mAppContext;

    public BaseLoaderCallback(Context context) {
        mAppContext = context;
    }

    @Override
    public void onManagerConnected(int status) {
        if (status != SUCCESS) {
            Log.e("OpenCVLoader", "OpenCV load failed, status " + status);
        }
    }
}
