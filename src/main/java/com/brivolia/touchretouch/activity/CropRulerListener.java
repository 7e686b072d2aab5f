package com.brivolia.touchretouch.activity;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.brivolia.touchretouch.history.CropHistory;
import com.brivolia.touchretouch.retouch.model.TransformState;
import com.prilaren.analytics.Analytics;
import com.brivolia.touchretouch.view.ruler.RulerListener;

/**
 * Turns ruler drags into fine rotation and records one undo step per finished drag that changed it.
 */
class CropRulerListener implements RulerListener {
    final CropActivity activity;
    float lastRotation;
    /**
     * True means the next accepted value starts a new drag, so the angle before the drag gets
     * captured.
     */
    boolean rotating = true;

    CropRulerListener(CropActivity cropActivity) {
        this.activity = cropActivity;
    }

    @Override
    public void onValueChanged(String text) {
        if (text != null) {
            // Non-numeric text makes parseFloat throw NumberFormatException.
            float value = Float.parseFloat(text);
            // Values beyond ±45 are ignored. Exactly 45 and -45 are accepted.
            if (!(value > 45.0f) && !(value < -45.0f)) {
                // The angle before the drag's first change is kept so undo can return to it.
                if (this.rotating) {
                    this.lastRotation = this.activity.fineRotation;
                    this.rotating = false;
                }
                this.activity.fineRotation = value;
                this.activity.applyMatrix();
            }
        }
    }

    @Override
    public void onDragStateChanged(boolean dragging) {
        if (!dragging) {
            if (this.rotating) {
                return;
            }
            // Re-arms capture so the next drag stores its own starting angle.
            this.rotating = true;
            CropHistory cropHistory = this.activity.historyManager;
            Matrix matrix = this.activity.transform;
            // The step stores both the new angle and the angle from before the drag.
            float fineRotation = this.activity.fineRotation;
            float lastRotation = this.lastRotation;
            RectF cropRect = this.activity.cropImageView.getCropRect();
            // push a rotation step onto the undo stack and drop the redo steps
            TransformState state = new TransformState(4, matrix, fineRotation, lastRotation, cropRect);
            // Keeps the ratio in the step, so a redo of it leaves the selected ratio as it is.
            state.mode = this.activity.selectedScale;
            cropHistory.undoStack.push(state);
            cropHistory.redoStack.clear();
            CropHistory.StateListener listener = cropHistory.stateListener;
            if (listener != null) {
                listener.onStateChanged(false, true);
            }
            this.activity.drawAgain = true;
            Analytics.sendEvent("主编辑页面_旋转总次数");
        }
    }
}
