/*
 * Adapts the BodySegmenter callback to SegHelper. Each onSegmented call is forwarded to
 * onBaiduResult with the listener captured at construction, so the result reaches the listener of
 * the request that created this object.
 */
package com.prilaren.ncnn4j;

import android.graphics.Bitmap;

import com.brivolia.touchretouch.history.BodySegmenter;

/**
 * 百度抠图的回调
 *
 * @see BodySegmenter
 */
public final class BaiduSegCallback implements BodySegmenter.SegmentCallback {
    public final SegHelper segHelper;
    public final SegHelper.SegResultListener callback;

    public BaiduSegCallback(SegHelper segHelper, SegHelper.SegResultListener callback) {
        this.segHelper = segHelper;
        this.callback = callback;
    }

    @Override
    public final void onSegmented(boolean success, int errCode, Bitmap bitmap) {
        segHelper.onBaiduResult(callback, success, errCode, bitmap);
    }
}
