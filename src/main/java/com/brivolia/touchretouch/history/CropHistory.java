/*
 * Singleton undo and redo history of crop and rotate transforms. recordTransform pushes a
 * TransformState snapshot and discards the redo branch. undo and redo move the top state between
 * the stacks, tell stateListener the new stack emptiness, pass the state to operationListener,
 * show a toast, and only then push the state onto the other stack. Both listeners are optional,
 * and each call to them is null-checked.
 */
package com.brivolia.touchretouch.history;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.widget.Toast;

import com.brivolia.touchretouch.MyApplication;
import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.retouch.model.TransformState;
import com.brivolia.touchretouch.support.ToastUtil;

import java.util.Stack;

public class CropHistory {

    public static CropHistory INSTANCE = new CropHistory();
    public Stack<TransformState> undoStack = new Stack<>();
    public Stack<TransformState> redoStack = new Stack<>();
    public OperationListener operationListener;
    public StateListener stateListener;

    private CropHistory() {
    }

    private String buildLabel(int actionRes, int typeRes) {
        return MyApplication.appContext.getString(actionRes) + ": " + MyApplication.appContext.getString(typeRes);
    }

    public void recordTransform(Matrix matrix, int selectedScale, float rotation, float flipX,
                                float flipY, RectF cropRect) {
        TransformState transformState = new TransformState(1, matrix, selectedScale, rotation, flipX, flipY, cropRect);
        undoStack.push(transformState);
        // A new record invalidates any redone branch, so the listener is told the undo stack is
        // non-empty and the redo stack is empty.
        redoStack.clear();
        if(stateListener != null) {
            stateListener.onStateChanged(false, true);
        }
    }

    public void redo() {
        if(redoStack.isEmpty()) {
            ToastUtil.show(R.string.No_more_redos, Toast.LENGTH_SHORT);
            return;
        }
        TransformState pop = redoStack.pop();
        if(stateListener != null) {
            // Notified before the state is pushed back onto undoStack. The first flag is false
            // because that push always follows.
            stateListener.onStateChanged(false, redoStack.empty());
        }
        // Types 1 and 2 are reported as Crop, and 3 and 4 as Rotate. Any other type reaches no
        // listener and shows no toast, but still moves to undoStack.
        int type = pop.layerId;
        if(type == 1 || type == 2) {
            if(operationListener != null) {
                operationListener.onRedo(pop);
            }
            ToastUtil.show(buildLabel(R.string.Redo, R.string.Crop), Toast.LENGTH_SHORT);
        } else if(type == 3 || type == 4) {
            if(operationListener != null) {
                operationListener.onRedo(pop);
            }
            ToastUtil.show(buildLabel(R.string.Redo, R.string.Rotate), Toast.LENGTH_SHORT);
        }
        // The push comes after operationListener runs, so the listener sees undoStack without this
        // state.
        undoStack.push(pop);
    }

    public void clearHistory() {
        if(undoStack != null) {
            undoStack.clear();
        }
        if(redoStack != null) {
            redoStack.clear();
        }
        // Both stacks are now empty, so both flags are true.
        if(stateListener != null) {
            stateListener.onStateChanged(true, true);
        }
    }

    public void undo() {
        if(undoStack.isEmpty()) {
            ToastUtil.show(R.string.No_more_undos, Toast.LENGTH_SHORT);
            return;
        }
        TransformState pop = undoStack.pop();

        if(stateListener != null) {
            // The second flag is false because the popped state always goes onto redoStack below.
            stateListener.onStateChanged(undoStack.empty(), false);
        }
        int type = pop.layerId;
        if(type == 1 || type == 2) {
            if(operationListener != null) {
                operationListener.onUndo(pop);
            }
            ToastUtil.show(buildLabel(R.string.Undo, R.string.Crop), Toast.LENGTH_SHORT);
        } else if(type == 3 || type == 4) {
            if(operationListener != null) {
                operationListener.onUndo(pop);
            }
            ToastUtil.show(buildLabel(R.string.Undo, R.string.Rotate), Toast.LENGTH_SHORT);
        }
        // Pushed after the listener runs, so the listener sees redoStack without this state.
        redoStack.push(pop);
    }

    public interface StateListener {
        /**
         * Callers pass undo-stack-empty first and redo-stack-empty second.
         */
        void onStateChanged(boolean empty, boolean flag);
    }

    public interface OperationListener {
        void onUndo(TransformState transformState);

        void onRedo(TransformState transformState);
    }
}
