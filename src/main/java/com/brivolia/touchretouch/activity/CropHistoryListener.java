/*
 * Replays crop-screen history entries onto CropActivity. It edits the activity's counters,
 * rotation, flip signs, fine angle, image matrix and crop rectangle directly. Redo reapplies a
 * TransformState and undo reverts one. The entry's layerId picks the kind of change: 1 and 2 move
 * the crop rectangle, 3 is a quarter-turn or flip chosen by flags, and 4 is fine rotation. Undo
 * reads the history's undo stack after the entry has left it, so the new top entry decides which
 * rectangle to show.
 */
package com.brivolia.touchretouch.activity;

import android.view.View;

import com.brivolia.touchretouch.history.CropHistory;
import com.brivolia.touchretouch.retouch.model.TransformState;

class CropHistoryListener implements CropHistory.OperationListener {
  final CropActivity cropActivity;

  CropHistoryListener(CropActivity activity) {
    cropActivity = activity;
  }

  @Override
  public void onRedo(TransformState model) {
    // Keeps cropCount and rotateCount in step with the history; layer 4 changes neither, and
    // onUndo reverses exactly these increments.
    switch (model.layerId) {
      case 1:
      case 2:
        cropActivity.cropCount++;
        break;
      case 3:
        cropActivity.rotateCount++;
        break;
    }

    // Restores the entry's aspect mode first, and only when it differs, passing false; the crop
    // rectangle is set after it.
    if(model.mode != cropActivity.selectedScale) {
      CropActivity.selectScaleByIndex(cropActivity, model.mode, false);
    }

    if(model.layerId == 1) {
      cropActivity.cropImageView.setCropRect(model.bounds);
    } else if(model.layerId == 2) {
      cropActivity.cropImageView.setCropRect(model.bounds);
    } else if(model.layerId == 3) {
      // model.rotation holds the angle after the turn, so redo assigns it directly; 180 and -180
      // encode horizontal and vertical flips, which toggle a sign and mirror about the view
      // centre.
      switch (model.flags) {
        case 90:
        case -90:
          cropActivity.resetRotation();
          cropActivity.rotation = model.rotation;
          cropActivity.swapSizeAndLayout();
          break;
        case 180:
          cropActivity.flipX *= -1;
          cropActivity.transform.postScale(-1, 1, (float) cropActivity.ivSource.getWidth() / 2, (float) cropActivity.ivSource.getHeight() / 2);
          cropActivity.ivSource.setImageMatrix(cropActivity.transform);
          cropActivity.ivSource.post(() -> cropActivity.applyMatrix());
          break;
        case -180:
          cropActivity.flipY *= -1;
          cropActivity.transform.postScale(1, -1, (float) cropActivity.ivSource.getWidth() / 2, (float) cropActivity.ivSource.getHeight() / 2);
          cropActivity.ivSource.setImageMatrix(cropActivity.transform);
          cropActivity.ivSource.post(() -> cropActivity.applyMatrix());
          break;
      }
    } else if(model.layerId == 4){
      // Redo takes the new fine angle from offsetX, while onUndo takes the previous one from
      // offsetY.
      cropActivity.fineRotation = model.offsetX;
      cropActivity.applyMatrix();
      cropActivity.rulerView.setCurrentText(cropActivity.fineRotation + "");

      //更新高亮区域
      cropActivity.cropImageView.setVisibility(View.INVISIBLE);
      // The overlay stays hidden until this task runs on the view's queue, after the matrix
      // change, and only then gets the stored bounds.
      cropActivity.cropImageView.post(() -> {
        cropActivity.cropImageView.setCropRect(model.bounds);
        cropActivity.cropImageView.setVisibility(View.VISIBLE);
      });
    }
  }

  @Override
  public void onUndo(TransformState model) {
    switch (model.layerId) {
      case 1:
      case 2:
        cropActivity.cropCount--;
        break;
      case 3:
        cropActivity.rotateCount--;
        break;
    }

    if (model.layerId == 3) {
      cropActivity.cropImageView.setVisibility(View.INVISIBLE);
      switch (model.flags) {
        case 90:
        case -90:
          cropActivity.resetRotation();
          // Subtracting the stored turn gives the rotation before it: rotation 180 with flags 90
          // restores 90.
          cropActivity.rotation = model.rotation - model.flags ;
          cropActivity.swapSizeAndLayout();
          break;
        case 180:
          cropActivity.flipX *= -1;
          cropActivity.transform.postScale(-1,1,(float)cropActivity.ivSource.getWidth()/2,(float)cropActivity.ivSource.getHeight()/2);
          cropActivity.ivSource.setImageMatrix(cropActivity.transform);
          break;
        case -180:
          cropActivity.flipY *= -1;
          cropActivity.transform.postScale(1,-1,(float)cropActivity.ivSource.getWidth()/2,(float)cropActivity.ivSource.getHeight()/2);
          cropActivity.ivSource.setImageMatrix(cropActivity.transform);
          break;
      }
      // Undoing a rotation entry also restores the fine angle kept in offsetY; a near-zero value
      // only resets the label, otherwise the matrix and ruler are refreshed on the image view's
      // queue after relayout.
      cropActivity.fineRotation = model.offsetY;

      //fine rotation
      if (Math.abs(cropActivity.fineRotation) < 0.0001f) {
        cropActivity.tvValue.setText("0.0");
      } else {
        cropActivity.ivSource.post(() -> {
          cropActivity.applyMatrix();
          cropActivity.rulerView.setCurrentText(cropActivity.fineRotation+"");
        });
      }
    } else if (model.layerId == 4) {
      cropActivity.fineRotation = model.offsetY;
      cropActivity.applyMatrix();
      cropActivity.rulerView.setCurrentText(cropActivity.fineRotation + "");
      return;
    }

    //恢复至最初状态
    if(cropActivity.historyManager.undoStack.empty()) {
      // With nothing left to undo, the overlay and image go back to their opening scale and
      // orientation instead of reading a top entry.
      cropActivity.cropImageView.setVisibility(View.VISIBLE);
      cropActivity.transform.setScale(cropActivity.displayScale, cropActivity.displayScale);
      cropActivity.rotation = 0;
      cropActivity.flipX = 1;
      cropActivity.flipY = 1;
      cropActivity.ivSource.setImageMatrix(cropActivity.transform);
      CropActivity.selectScaleByIndex(cropActivity, 0, true);
    } else {
      //更新高亮区域
      cropActivity.cropImageView.post(() -> {
        // Runs on the overlay's queue after any relayout from the rotation undo; when the top is a
        // rotation, the undone entry's bounds are shown instead of the top's.
        TransformState top = cropActivity.historyManager.undoStack.peek();
        if(top.layerId == 1) {
          if(top.mode != cropActivity.selectedScale) {
            CropActivity.selectScaleByIndex(cropActivity, top.mode, false);
          }
        } else if(top.layerId == 3) {
          cropActivity.cropImageView.setCropRect(model.bounds);
          cropActivity.cropImageView.setVisibility(View.VISIBLE);
          return;
        }

        cropActivity.cropImageView.setCropRect(top.bounds);
        cropActivity.cropImageView.setVisibility(View.VISIBLE);
      });
    }
  }
}
