/*
 * Model behind a horizontal ruler. setRange builds the label strings, then the host view reports
 * each tick's x through addPosition as it draws. Once there is one position per label, the pairs
 * go into labelPositions and the host is scrolled so that the current label sits under centerX.
 * getOffsetAt and getSnapOffset translate a content x at the view centre into a tick, updating
 * currentText as they go. setRange must come first, and setCenterX should run before the last
 * position arrives.
 */
package com.brivolia.touchretouch.view.ruler;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RulerHelper {
  private int step = 500;
  private String currentText = "0";
  private int centerX;

  private List<String> labels = new ArrayList<>();
  private List<Integer> positions = new ArrayList<>();

  public Map<String, Integer> labelPositions = new HashMap<>();

  private RulerHost owner;

  public RulerHelper(RulerHost owner) {
    this.owner = owner;
  }

  /**
   * The owner is cast to RulerView, so it must be one.
   */
  public void addPosition(int position) {
    positions.add(position);
    if (positions.size() == labels.size() && owner != null) {
      for (int i = 0; i < labels.size(); i++) {
        if (labelPositions != null) {
          labelPositions.put(labels.get(i), positions.get(i));
        }
      }

      int index = labels.indexOf(currentText);

      if (index < 0) return;

      int currentX = positions.get(index);

      if (currentX < 0) return;

      // fling negates its argument, so the scroll moves by currentX - centerX. A tick at 700 with
      // centre 540 scrolls content 160 px, bringing that tick under the centre.
      Log.e("RulerHelper1", "mCenterPointX: " + centerX
          + " currentX: " + currentX
          + " index: " + index);
      ((RulerView)owner).fling(centerX - currentX);




    }
  }

  private int unitCount;

  public int getCenterX() {
    return centerX;
  }

  public int getUnitCount() {
    return unitCount;
  }

  public String getCurrentText() {
    return currentText;
  }

  /**
   * Assumes even spacing and at least two positions.
   */
  public int getStepSize() {
    return positions.get(1) - positions.get(0);
  }

  /**
   * Returns -1 at or before the first tick and -2 at or after the last; otherwise it returns the
   * distance past the tick on the left and selects that tick. With ticks at 0, 20 and 40, x = 27
   * selects index 1 and returns 7.
   */
  public int getOffsetAt(int currentX) {
    for (int i = 0; i < positions.size(); i++) {
      int position = positions.get(i);
      if (i == 0 && currentX <= position) {
        selectIndex(0);
        // End positions are stored under fixed keys the first time each end is reached.
        if (labelPositions != null && !labelPositions.containsKey("-45.0")) {
          labelPositions.put("-45.0", position);
        }
        return -1;
      }
      if (i == positions.size() - 1 && currentX >= position) {
        selectIndex(labels.size() - 1);
        if (labelPositions != null && !labelPositions.containsKey("45.0")) {
          labelPositions.put("45.0", position);
        }
        return -2;
      }
      if (i + 1 < positions.size()) {
        int nextPos = positions.get(i + 1);
        if (currentX >= position && currentX < nextPos) {
          selectIndex(i);
          return currentX - position;
        }
      }
    }
    return 0;
  }

  /**
   * Corrects only overshoot past either end, negative before the first tick and positive after the
   * last; any x inside the range returns 0, so there is no snapping to inner ticks. First tick 100
   * and x 80 gives -20.
   */
  public int getSnapOffset(int currentX) {
    for (int i = 0; i < positions.size(); i++) {
      int position = positions.get(i);
      if (i == 0 && currentX < position) {
        selectIndex(0);
        return currentX - position;
      }
      if (i == positions.size() - 1 && currentX > position) {
        selectIndex(labels.size() - 1);
        return currentX - position;
      }
    }
    return 0;
  }

  public boolean isReady() {
    return labels.size() == positions.size();
  }

  public void setCenterX(int centerX) {
    this.centerX = centerX;
  }

  public void setCurrentText(String newCurrentText) {
    // Acts only if both the old and the new text have known positions; otherwise currentText stays
    // as it is. It then scrolls by the difference between their positions.
    if (labelPositions != null && labelPositions . containsKey(currentText) &&  labelPositions.containsKey(newCurrentText)) {
      int currentX = labelPositions.get(currentText);
      this.currentText = newCurrentText;
      int newPosition = labelPositions.get(newCurrentText);
      Log.e("RulerHelper", "setCurrentText: " + currentX + " " + newPosition);
      ((RulerView)owner).fling(currentX - newPosition);

    }



  }

  public void selectIndex(int index) {
    if (0 <= index && index < labels.size()) {
      currentText = labels.get(index);
    }
  }

  /**
   * Labels are appended, never cleared, so repeated calls accumulate. A step of 0 keeps the
   * previous step, which is 500 by default. For -45..45 step 5, unitCount is 18 and the labels are
   * -45, -40 through 45 (19 of them).
   */
  public void setRange(int rangeMin, int rangeMax, int step) {
    if (step != 0) {
      this.step = step;
    }
    unitCount = (rangeMax - rangeMin) / this.step;
    for (int i = rangeMin; i <= rangeMax;) {
      labels.add(String.valueOf(i));
      i += this.step;
    }

  }
}
