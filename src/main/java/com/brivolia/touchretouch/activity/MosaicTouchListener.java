package com.brivolia.touchretouch.activity;

import android.view.MotionEvent;
import android.view.View;

class MosaicTouchListener implements View.OnTouchListener {
  final MosaicActivity mosaicActivity;

  MosaicTouchListener(MosaicActivity activity) {
    mosaicActivity = activity;
  }

  //不断切换显示和隐藏视图 达到比较的效果
  @Override
  public boolean onTouch(View v, MotionEvent event) {

    // While held (down or move), only the source image shows; up, cancel and any
    // other action bring back the edited layers.
    if ((event.getAction() == MotionEvent.ACTION_DOWN) || (event.getAction() == MotionEvent.ACTION_MOVE)) {
      mosaicActivity.ivSource.setVisibility(View.VISIBLE);
      mosaicActivity.mosaicView.setVisibility(View.INVISIBLE);
      mosaicActivity.ivImage.setVisibility(View.INVISIBLE);
    } else {
      mosaicActivity.ivSource.setVisibility(View.INVISIBLE);
      mosaicActivity.mosaicView.setVisibility(View.VISIBLE);
      mosaicActivity.ivImage.setVisibility(View.VISIBLE);
    }
    // The touch is consumed so that later moves and the up event keep arriving here.
    return true;
  }
}
