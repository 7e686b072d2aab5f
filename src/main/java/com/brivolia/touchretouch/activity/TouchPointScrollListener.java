/*
 * Handles two-finger gestures on the mosaic screen. Pinch scale goes to MosaicActivity.zoomBy and
 * rotation is declined. Panning moves mosaicView and ivImage together, snapping their centre to
 * the centre of tabContent.
 */
package com.brivolia.touchretouch.activity;

import com.brivolia.touchretouch.support.DisplayUtil;
import com.brivolia.touchretouch.view.TouchPointView;

class TouchPointScrollListener implements TouchPointView.TwoTouchListener {
  final MosaicActivity mosaicActivity;

  TouchPointScrollListener(MosaicActivity activity) {
    mosaicActivity = activity;
  }

  @Override
  public void onPinchStart() {

  }

  //缩放
  @Override
  public void onScale(float distanceX) {
    MosaicActivity.zoomBy(mosaicActivity, distanceX);
  }

  @Override
  public void onPinchEnd() {

  }

  @Override
  public boolean onRotate(float f) {
    return false;
  }

  @Override
  public int onPan(float distanceX, float distanceY) {

    MosaicActivity activity = mosaicActivity;
    float fx = activity.mosaicView.getTranslationX() + distanceX;
    float fy = activity.mosaicView.getTranslationY() + distanceY;

    int width = activity.tabContent.getWidth();
    int height = activity.tabContent.getHeight();

    // Integer division happens before the float conversion, so an odd width of 1081 gives 540.
    float pivotX = width / 2;
    float pivotY = height / 2;
    float snapOffset = DisplayUtil.dp2px(10.0F);

    int flag = 0;

    float currentMosaicPivotX = activity.mosaicView.getLeft() +
        activity.mosaicView.getWidth() / 2 + fx;
    float currentMosaicPivotY = activity.mosaicView.getTop() +
        activity.mosaicView.getHeight() / 2 + fy;

    // Worked case: pivotX 540, left 40, width 1000 and fx 3 give a centre of 543; inside the 10 dp
    // window fx becomes 540-500-40 = 0, centring exactly.
    if (Math.abs(currentMosaicPivotX - pivotX) < snapOffset) {
      flag = 1;
      fx = pivotX - activity.mosaicView.getWidth() / 2
          - activity.mosaicView.getLeft();
    }

    // When both axes snap, flag ends as 2, so the caller cannot tell a double snap from a vertical
    // one.
    if (Math.abs(currentMosaicPivotY - pivotY) < snapOffset) {
      flag = 2;
      fy = pivotY - activity.mosaicView.getHeight() / 2
          - activity.mosaicView.getTop();
    }

    activity.mosaicView.setTranslationX(fx);
    activity.mosaicView.setTranslationY(fy);
    activity.ivImage.setTranslationX(fx);
    activity.ivImage.setTranslationY(fy);

    // 1: snapped to the horizontal centre, 2: snapped to the vertical centre
    return flag;
  }

}
