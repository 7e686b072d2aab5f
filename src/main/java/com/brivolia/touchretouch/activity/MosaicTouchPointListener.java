/*
 * Turns one-finger touches into mosaic strokes: each point is converted in place by
 * MosaicActivity.convertTouchPoint, then down starts a stroke, move extends it and up ends it.
 */
package com.brivolia.touchretouch.activity;

import android.graphics.PointF;

import com.brivolia.touchretouch.view.TouchPointView;

class MosaicTouchPointListener implements TouchPointView.OneTouchListener {
  final MosaicActivity mosaicActivity;

  MosaicTouchPointListener(MosaicActivity activity) {
    mosaicActivity = activity;
  }

  @Override
  public void onDown(PointF pointF) {
    MosaicActivity.convertTouchPoint(mosaicActivity, pointF);
    mosaicActivity.mosaicView.startStroke(pointF.x, pointF.y);
  }

  @Override
  public void onMove(PointF pointF) {
    MosaicActivity.convertTouchPoint(mosaicActivity, pointF);
    mosaicActivity.mosaicView.extendStroke(pointF.x, pointF.y);
  }

  @Override
  public void onUp(PointF pointF) {
    // Up converts the point too, although endStroke takes no coordinates.
    MosaicActivity.convertTouchPoint(mosaicActivity, pointF);
    mosaicActivity.mosaicView.endStroke();
  }
}
