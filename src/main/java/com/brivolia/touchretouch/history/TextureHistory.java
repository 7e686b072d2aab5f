/*
 * Shared holder of the OpenGL texture ids and mask paths used by the blur tools, plus undo and
 * redo history of EditSteps. The add*Step methods push a step and clear the redo stack. undo and
 * redo move the top step between the stacks, dispatch it by type to that tool's OperationListener,
 * show a toast and notify changeListener. release deletes every allocated texture, resets the ids
 * and labels, and empties both stacks; like any GLES20 call, it must run on a thread with the
 * owning GL context current.
 */
package com.brivolia.touchretouch.history;

import android.opengl.GLES20;
import android.widget.Toast;

import com.brivolia.touchretouch.MyApplication;
import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.retouch.model.step.BlurOperation;
import com.brivolia.touchretouch.retouch.model.step.DualPointStep;
import com.brivolia.touchretouch.retouch.model.step.EditStep;
import com.brivolia.touchretouch.retouch.model.step.PointStep;
import com.brivolia.touchretouch.retouch.model.step.ShapeBlurOperation;
import com.brivolia.touchretouch.support.ToastUtil;

import java.util.Stack;

/**
 * 作用：用于管理纹理，事务操作的类
 */
public class TextureHistory {

    public static TextureHistory instance = new TextureHistory();
    /**
     * -1 means no texture is allocated, and release skips ids at -1.
     */
    public int originalTexture = -1;
    public int sourceTexture = -1;
    public int blurTexture = -1;
    public int smartBlurTexture = -1;
    public int shapeTexture = -1;
    /**
     * Unlike the OperationListeners, changeListener is null-checked everywhere. The
     * OperationListener for a step's type must be set before undo or redo reaches that step.
     */
    public Stack<EditStep> undoStack = new Stack<>();
    public Stack<EditStep> redoStack = new Stack<>();
    public OperationListener blurListener;
    public ChangeListener changeListener;
    public OperationListener smartBlurListener;
    public OperationListener shapeBlurListener;
    public OperationListener eraseListener;
    private String labelFirst;
    private String labelSecond;
    private String labelThird;

    public TextureHistory() {
    }

    private String buildLabel(int actionRes, int typeRes) {
        return MyApplication.appContext.getString(actionRes) + ": " + MyApplication.appContext.getString(typeRes);
    }

    /**
     * changeListener fires twice here: once inside clearRedoStack and once below.
     */
    public void addNormalStep(int prevBlurType, int oldIntensity, int newIntensity, int oldSmooth, int newSmooth) {
        BlurOperation blurOperation = new BlurOperation(prevBlurType, oldIntensity, newIntensity, oldSmooth, newSmooth);
        undoStack.add(blurOperation);
        clearRedoStack();
        if (changeListener != null) {
            changeListener.onChanged();
        }
    }

    public void addShapeStep(int i, int i2, int i3, int i4, int i5, int i6, int i7, boolean z, boolean z2, PointStep pointStep, PointStep pointStep2) {
        DualPointStep dualPointStep = new DualPointStep(i, i2, i3, i4, i5, i6, i7, z, z2, pointStep, pointStep2);
        // Unlike addNormalStep, this notifies changeListener only once, through clearRedoStack.
        undoStack.add(dualPointStep);
        clearRedoStack();
    }

    public void addSmartStep(int prevBlurType, int oldIntensity, int newIntensity, int oldSmooth, int newSmooth) {
        ShapeBlurOperation shapeBlurOperation = new ShapeBlurOperation(prevBlurType, oldIntensity, newIntensity, oldSmooth, newSmooth);
        // Notifies changeListener only once, through clearRedoStack.
        undoStack.add(shapeBlurOperation);
        clearRedoStack();
    }

    /**
     * Tools 0, 1 and 2 map to the normal, shape and smart blur slots, the same order used by
     * getMaskTexture and by BlurActivity's blurType. Any other tool gives null.
     */
    public String getMaskPath(int toolType) {
        if (toolType == 0) {
            return labelFirst;
        } else if (toolType == 1) {
            return labelSecond;
        } else if (toolType == 2) {
            return labelThird;
        }
        return null;
    }

    /**
     * Unknown tools return -1, the same value as an unset texture, so callers cannot tell the two
     * apart.
     */
    public int getMaskTexture(int toolType) {
        if (toolType == 0) {
            return blurTexture;
        } else if (toolType == 1) {
            return shapeTexture;
        } else if (toolType == 2) {
            return smartBlurTexture;
        }
        return -1;
    }

    public void redo() {
        if (redoStack.isEmpty()) {
            ToastUtil.show(R.string.No_more_redos, Toast.LENGTH_SHORT);
            return;
        }

        EditStep editStep = redoStack.pop();
        // The step moves to undoStack before dispatch, so if dispatch throws, the step stays there
        // and changeListener is not notified.
        undoStack.push(editStep);

        // Steps of type 0 and 2 have no handler
        int editType = editStep.type;
        if (editType == 0) {
            // The throw happens after the move, leaving the step on undoStack.
            throw new NullPointerException();
        }
        if (editType == 1) {
            blurListener.onRedo(editStep);
            ToastUtil.show(buildLabel(R.string.Redo, R.string.Blur), Toast.LENGTH_SHORT);
        } else if (editType == 2) {
            throw new NullPointerException();
        } else if (editType == 3) {
            smartBlurListener.onRedo(editStep);
            ToastUtil.show(buildLabel(R.string.Redo, R.string.Smart_Blur), Toast.LENGTH_SHORT);
        } else if (editType == 4) {
            shapeBlurListener.onRedo(editStep);
            ToastUtil.show(buildLabel(R.string.Redo, R.string.Shape_Blur), Toast.LENGTH_SHORT);
        } else if (editType == 5) {
            // Types above 5 are moved and still notify changeListener, but reach no listener and
            // show no toast.
            eraseListener.onRedo(editStep);
            ToastUtil.show(buildLabel(R.string.Redo, R.string.Erase), Toast.LENGTH_SHORT);
        }

        if (changeListener != null) {
            changeListener.onChanged();
        }
    }

    /**
     * Each allocated texture is deleted in its own glDeleteTextures call and reset to -1, so a
     * second release deletes nothing again.
     */
    public void release() {
        if (originalTexture != -1) {
            int[] arr = new int[1];
            arr[0] = originalTexture;
            GLES20.glDeleteTextures(1, arr, 0);
            originalTexture = -1;
        }
        if (blurTexture != -1) {
            int[] arr = new int[1];
            arr[0] = blurTexture;
            GLES20.glDeleteTextures(1, arr, 0);
            blurTexture = -1;
        }
        if (smartBlurTexture != -1) {
            int[] arr = new int[1];
            arr[0] = smartBlurTexture;
            GLES20.glDeleteTextures(1, arr, 0);
            smartBlurTexture = -1;
        }
        if (shapeTexture != -1) {
            int[] arr = new int[1];
            arr[0] = shapeTexture;
            GLES20.glDeleteTextures(1, arr, 0);
            shapeTexture = -1;
        }
        // sourceTexture is freed here too, but it has no getter by tool and no label.
        if (sourceTexture != -1) {
            int[] arr = new int[1];
            arr[0] = sourceTexture;
            GLES20.glDeleteTextures(1, arr, 0);
            sourceTexture = -1;
        }
        labelFirst = null;
        labelSecond = null;
        labelThird = null;
        // The stacks are cleared in place rather than replaced, so references to them held
        // elsewhere stay valid.
        if (undoStack != null) {
            undoStack.clear();
        }
        if (redoStack != null) {
            redoStack.clear();
        }
        if (changeListener != null) {
            changeListener.onChanged();
        }
    }

    /**
     * Also serves as the common change notification for the add*Step methods.
     */
    public void clearRedoStack() {
        if (redoStack != null) {
            redoStack.clear();
        }
        if (changeListener != null) {
            changeListener.onChanged();
        }
    }

    /**
     * Tools other than 0, 1 and 2 are ignored, matching getMaskPath.
     */
    public void setMaskPath(int tool, String label) {
        if (tool == 0) {
            labelFirst = label;
        } else if (tool == 1) {
            labelSecond = label;
        } else if (tool == 2) {
            labelThird = label;
        }
    }

    public void undo() {
        if (undoStack.isEmpty()) {
            ToastUtil.show(R.string.No_more_undos, Toast.LENGTH_SHORT);
            return;
        }
        EditStep editStep = undoStack.pop();
        // As in redo, the step moves before dispatch, so a throw leaves it on redoStack.
        redoStack.push(editStep);
        // Steps of type 0 and 2 have no handler
        int type = editStep.type;
        if (type == 0) {
            throw new NullPointerException();
        }
        if (type == 1) {
            blurListener.onUndo(editStep);
            ToastUtil.show(buildLabel(R.string.Undo, R.string.Blur), Toast.LENGTH_SHORT);
        } else if (type == 2) {
            throw new NullPointerException();
        } else if (type == 3) {
            smartBlurListener.onUndo(editStep);
            ToastUtil.show(buildLabel(R.string.Undo, R.string.Smart_Blur), Toast.LENGTH_SHORT);
        } else if (type == 4) {
            shapeBlurListener.onUndo(editStep);
            ToastUtil.show(buildLabel(R.string.Undo, R.string.Shape_Blur), Toast.LENGTH_SHORT);
        } else if (type == 5) {
            eraseListener.onUndo(editStep);
            ToastUtil.show(buildLabel(R.string.Undo, R.string.Erase), Toast.LENGTH_SHORT);
        }
        if (changeListener != null) {
            changeListener.onChanged();
        }
    }

    /**
     * For a step pushed straight onto undoStack; the redo steps are kept.
     */
    public void notifyStackChanged() {
        if (changeListener != null) {
            changeListener.onChanged();
        }
    }

    public interface ChangeListener {
        void onChanged();
    }

    public interface OperationListener {
        /**
         * Receives the whole EditStep, so the handler must work out from the step what to re-apply
         * or revert.
         */
        void onRedo(EditStep editStep);

        void onUndo(EditStep editStep);
    }
}
