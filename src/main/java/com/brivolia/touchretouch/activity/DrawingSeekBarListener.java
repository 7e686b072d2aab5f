/*
 * Links the brush-size seek bar to the doodle brush, and to a cursor preview shown while the bar
 * is dragged unless the colour picker is on screen.
 */
package com.brivolia.touchretouch.activity;

import android.util.Log;
import android.view.View;
import android.widget.SeekBar;

import com.brivolia.touchretouch.support.DisplayUtil;

class DrawingSeekBarListener implements SeekBar.OnSeekBarChangeListener {
  final DrawingActivity drawingActivity;

  DrawingSeekBarListener(DrawingActivity activity) {
    drawingActivity = activity;
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int mprogress, boolean fromUser) {
    drawingActivity.doodleView.setBrushPercent(mprogress);
    Log.d("DrawingActivity", "onProgressChanged: ");

    // Preview size grows linearly from 5 at progress 0: if 50 dp is 150 px, progress 40 gives
    // 150*40/100+5 = 65.
    drawingActivity.cursorView.setSize(DisplayUtil.dp2px(50.0F) * mprogress / 100 + 5);
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
    if (drawingActivity.colorPickerView.getVisibility() == View.VISIBLE) {
      return;
    }

    drawingActivity.cursorView.setVisibility(View.VISIBLE);
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    if (drawingActivity.colorPickerView.getVisibility() == View.VISIBLE) {
      return;
    }

    drawingActivity.cursorView.setVisibility(View.INVISIBLE);
  }
}
