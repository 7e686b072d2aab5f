/*
 * Turns crop-view gestures into the crop activity's state and its CropHistory. Finishing a crop
 * drag pushes a type-2 TransformState onto the undo stack, clears redo and notifies the state
 * listener. That state holds the current matrix, ratio, rotation, flips and crop rect.
 * recordTransform hands the same values to CropHistory instead. Both paths set drawAgain on the
 * activity. Starting a drag releases the crop view's fixed ratio unless the activity has locked
 * it.
 */
package com.brivolia.touchretouch.activity;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.brivolia.touchretouch.history.CropHistory;
import com.brivolia.touchretouch.retouch.model.TransformState;
import com.edmodo.cropper.CropImageView;

class CropListener implements CropImageView.OnCropChangeListener {
    final CropActivity activity;

    CropListener(CropActivity cropActivity) {
        this.activity = cropActivity;
    }

    @Override
    public boolean hasCropArea() {
        // Delegates to the activity's static check, so the crop view asks the activity whether a
        // crop area exists.
        return CropActivity.hasCropArea(this.activity);
    }

    @Override
    public void onCropEnd(float width, float height) {
        this.activity.drawAgain = true;
        RectF cropRect = this.activity.cropImageView.getCropRect();
        // cropCount counts finished crop drags and is incremented before the step is recorded.
        this.activity.cropCount++;
        CropHistory cropHistory = this.activity.historyManager;
        Matrix matrix = this.activity.transform;
        int selectedScale = this.activity.selectedScale;
        // push a crop step onto the undo stack and drop the redo steps
        TransformState state = new TransformState(2, matrix, selectedScale, this.activity.rotation, this.activity.flipX, this.activity.flipY, cropRect);
        cropHistory.undoStack.push(state);
        // A new step makes the redo history invalid, so the redo stack is emptied right after the
        // push.
        cropHistory.redoStack.clear();
        CropHistory.StateListener listener = cropHistory.stateListener;
        // The state listener is optional; with none set, the step is still recorded.
        if (listener != null) {
            listener.onStateChanged(false, true);
        }
    }

    @Override
    public void onCropMove(float width, float height) {
    }

    @Override
    public void a(float w, PointF scale) {
    }

    @Override
    public void g(float w, PointF scale) {
    }

    @Override
    public void onCropStart() {
        if (!this.activity.ratioLocked) {
            // Clearing fixedAspectRatio lets a free-ratio crop change shape; with ratioLocked set,
            // the view keeps the fixed ratio it already has.
            this.activity.cropImageView.fixedAspectRatio = false;
        }
    }

    @Override
    public void recordTransform() {
        this.activity.drawAgain = true;
        RectF cropRect = this.activity.cropImageView.getCropRect();
        CropHistory cropHistory = this.activity.historyManager;
        Matrix matrix = this.activity.transform;
        int selectedScale = this.activity.selectedScale;
        // Unlike onCropEnd, this records through recordTransform rather than pushing a
        // TransformState directly.
        cropHistory.recordTransform(matrix, selectedScale, this.activity.rotation, this.activity.flipX, this.activity.flipY, cropRect);
    }
}
