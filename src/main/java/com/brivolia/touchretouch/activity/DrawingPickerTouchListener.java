package com.brivolia.touchretouch.activity;

import android.view.MotionEvent;
import android.view.View;

// While pressed, hides the drawing layers and shows the back image
class DrawingPickerTouchListener implements View.OnTouchListener {
  final DrawingActivity drawingActivity;
  int savedPickerVisibility;

  DrawingPickerTouchListener(DrawingActivity activity) {
    drawingActivity = activity;
  }


  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // On down, save the picker's visibility so release can restore it.
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      //获取当前颜色选择器的显示状态
      savedPickerVisibility = drawingActivity.colorPickerView.getVisibility();
    }

    // On up or cancel, restore the layers, and let the saved picker state decide
    // touchPointView and ivPicker. Every other action, including move, takes the compare branch below.
    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
      drawingActivity.ivImage.setVisibility(View.VISIBLE);
      drawingActivity.doodleView.setVisibility(View.VISIBLE);
      drawingActivity.colorPickerView.setVisibility(savedPickerVisibility);
      drawingActivity.ivBack.setVisibility(View.INVISIBLE);

      if (savedPickerVisibility == View.VISIBLE) {
        drawingActivity.touchPointView.setVisibility(View.INVISIBLE);
        drawingActivity.ivPicker.setSelected(true);
      } else {
        drawingActivity.touchPointView.setVisibility(View.VISIBLE);
        drawingActivity.ivPicker.setSelected(false);
      }
    } else {
      drawingActivity.ivBack.setVisibility(View.VISIBLE);
      drawingActivity.ivImage.setVisibility(View.INVISIBLE);
      drawingActivity.doodleView.setVisibility(View.INVISIBLE);
      drawingActivity.colorPickerView.setVisibility(View.INVISIBLE);
      drawingActivity.touchPointView.setVisibility(View.INVISIBLE);
      drawingActivity.ivPicker.setSelected(false);
    }

    // Consumed so the up event reaches this listener.
    return true;
  }
}
