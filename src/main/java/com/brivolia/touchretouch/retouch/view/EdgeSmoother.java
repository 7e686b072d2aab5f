/*
 * Runs the native edge-smoothing routine on a bitmap around a point given in normalized 0–1
 * coordinates. The result is either delivered to the caller's callback or recycled. smoothEdgeAt
 * works synchronously with a point it is passed. smoothEdgeAsync instead reads the shared
 * normCenter field and does the work through ThreadHelper.runBackground. reset clears that field,
 * after which async calls refuse to run until a new center is set.
 */
package com.brivolia.touchretouch.retouch.view;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;

import com.alibaba.fastjson.JSON;

import com.brivolia.touchretouch.callback.ResultCallback;
import com.brivolia.touchretouch.history.ThreadHelper;
import com.brivolia.touchretouch.support.AssetUtil;
import com.prilaren.hotdl.gleffect.jni.RetouchJniUtil;

public class EdgeSmoother {
    public String label;
    public float[] normCenter;

    private static volatile EdgeSmoother instance;

    /**
     * Double-checked locking on a volatile field, so only one instance is created even when
     * several threads call this at once.
     */
    public static EdgeSmoother getInstance() {
        if (instance == null) {
            synchronized (EdgeSmoother.class) {
                if (instance == null) {
                    instance = new EdgeSmoother();
                }
            }
        }
        return instance;
    }

    private EdgeSmoother() {
        JSON.parseArray(AssetUtil.instance.readText("config/base_hsv.json"), HsvBaseColor.class);
    }

    // Runs the edge smoothing around a normalized point and hands a mutable result to the callback.
    public static void smoothEdgeAt(PointF normPoint, Bitmap mat, int velocity, int strength, ResultCallback resultCallback) {
        // Scales the normalized point to pixels, e.g. (0.5, 0.25) on an 800×600 bitmap gives (400,
        // 150).
        Point center = new Point((int) (normPoint.x * mat.getWidth()), (int) (normPoint.y * mat.getHeight()));
        Bitmap result = Bitmap.createBitmap(mat.getWidth(), mat.getHeight(), Bitmap.Config.ARGB_8888);
        // Velocity is passed through ImageUtils.interpolatePercent with bounds 5 and 65 before it
        // reaches the native call.
        RetouchJniUtil.smoothEdge(mat, result, center.x, center.y,
                (int) app.image.ImageUtils.interpolatePercent(velocity, 5.0F, 65.0F), strength);
        Bitmap output;
        if (resultCallback != null) {
            if (result.isMutable()) {
                output = result;
            } else {
                output = result.copy(result.getConfig(), true);
            }
            resultCallback.accept(output);
        } else {
            output = null;
        }
        // The native result is recycled unless it was itself handed to the callback, including
        // when there is no callback.
        if (output != result) {
            app.image.ImageUtils.recycleBitmap(result);
        }
    }

    public boolean smoothEdgeAsync(Bitmap mat, int velocity, int strength, ResultCallback<Bitmap> resultCallback) {
        // Snapshots the field, so a reset() after scheduling does not affect the running task.
        final float[] center = normCenter;
        if (center == null) return false;

        ThreadHelper.runBackground(() -> {
            Bitmap result = Bitmap.createBitmap(mat.getWidth(), mat.getHeight(), Bitmap.Config.ARGB_8888);
            RetouchJniUtil.smoothEdge(mat, result,
                    (int) (center[0] * mat.getWidth()), (int) (center[1] * mat.getHeight()),
                    (int) app.image.ImageUtils.interpolatePercent(velocity, 5.0F, 65.0F), strength);

            if (resultCallback != null) {
                // The callback receives a mutable copy, because the original is recycled right
                // after.
                resultCallback.accept(result.copy(result.getConfig(), true));
            }

            app.image.ImageUtils.recycleBitmap(result);
        });
        // True only means the work was scheduled, not that it finished.
        return true;
    }

    public void reset() {
        this.label = null;
        this.normCenter = null;
    }

}
