/*
 * Handles the colour picker's press, move and release over the drawing. Each callback converts the
 * screen point to image coordinates, then divides it by the doodle view's size into reviseF, and
 * samples a colour there. Press captures the doodle view into maskBitmap, which move and release
 * pass to the magnifier, so a press must come first. Release commits the colour as the brush
 * colour and a recent colour, and hides the picker tools.
 */
package com.brivolia.touchretouch.activity;

import app.image.ImageUtils;

import android.graphics.Point;
import android.graphics.PointF;
import android.view.View;

import com.brivolia.touchretouch.view.TextColorPickerView;

class DrawingColorPickListener implements TextColorPickerView.ColorPickListener {
  final DrawingActivity drawingActivity;
  /**
   * Scratch point overwritten by every callback; afterwards it holds the last point in image
   * coordinates.
   */
  Point point = new Point();

  DrawingColorPickListener(DrawingActivity activity) {
    drawingActivity = activity;
  }

  @Override
  public void onPointMoved(Point pointF, PointF reviseF) {
    //如果选色点超过边界了
    if (DrawingActivity.isNearCorner(drawingActivity, pointF)) {
      DrawingActivity.toggleMagnifierSide(drawingActivity);
    }

    point.x = pointF.x;
    point.y = pointF.y;
    DrawingActivity.toImageCoords(drawingActivity, point);
    // reviseF is written in place for the caller: x 540 in a doodle view 1080 px wide gives 0.5.
    reviseF.x = point.x * 1.0f / drawingActivity.doodleView.getWidth();
    reviseF.y = point.y * 1.0f / drawingActivity.doodleView.getHeight();
    int selectColor = drawingActivity.pickColor(reviseF);
    drawingActivity.colorPickerView.color = selectColor;
    drawingActivity.colorPickerView.invalidate();

    drawingActivity.magnifierView.update(point, drawingActivity.maskBitmap, drawingActivity.doodleView.getScaleY());
  }

  @Override
  public void onPointReleased(Point pointF, PointF reviseF) {
    point.x = pointF.x;
    point.y = pointF.y;
    DrawingActivity.toImageCoords(drawingActivity, point);
    reviseF.x = point.x * 1.0f / drawingActivity.doodleView.getWidth();
    reviseF.y = point.y * 1.0f / drawingActivity.doodleView.getHeight();

    int color = drawingActivity.pickColor(reviseF);
    // Only release updates the recent colours and the brush; move just previews the colour in the
    // picker.
    drawingActivity.updateRecentColors(color);
    drawingActivity.doodleView.setColor(color);
    drawingActivity.colorPickerView.setVisibility(View.INVISIBLE);
    drawingActivity.touchPointView.setVisibility(View.VISIBLE);
    drawingActivity.ivPicker.setSelected(false);
    drawingActivity.magnifierView.setVisibility(View.INVISIBLE);
    drawingActivity.magnifierView.update(point, drawingActivity.maskBitmap, drawingActivity.doodleView.getScaleY());
  }

  @Override
  public void onPointPressed(Point pointF, PointF reviseF) {
    //如果选色点超过边界了
    if (DrawingActivity.isNearCorner(drawingActivity, pointF)) {
      DrawingActivity.toggleMagnifierSide(drawingActivity);
    }

    point.x = pointF.x;
    point.y = pointF.y;
    DrawingActivity.toImageCoords(drawingActivity, point);
    reviseF.x = point.x * 1.0f / drawingActivity.doodleView.getWidth();
    reviseF.y = point.y * 1.0f / drawingActivity.doodleView.getHeight();

    // The previous capture is recycled before a new one replaces it, so one snapshot is held per
    // press.
    DrawingActivity.recycleBitmap(drawingActivity, drawingActivity.maskBitmap);
    drawingActivity.maskBitmap = ImageUtils.captureView(drawingActivity.doodleView);

    int selectColor = drawingActivity.pickColor(reviseF);
    drawingActivity.colorPickerView.color = selectColor;
    drawingActivity.colorPickerView.invalidate();
    drawingActivity.magnifierView.setVisibility(View.VISIBLE);

    drawingActivity.magnifierView.update(point, drawingActivity.maskBitmap, drawingActivity.doodleView.getScaleY());
  }
}
