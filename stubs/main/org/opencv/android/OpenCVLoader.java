// Stand-in for OpenCV's loader: the Java stand-ins need no native library, so loading always succeeds.
package org.opencv.android;

import android.content.Context;

public class OpenCVLoader {

    public static boolean initDebug() {
        return true;
    }

    public static boolean initAsync(String version, Context context, LoaderCallbackInterface callback) {
        if (callback != null) {
            callback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }
        return true;
    }
}
