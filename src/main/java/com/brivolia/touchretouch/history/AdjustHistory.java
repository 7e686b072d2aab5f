/*
 * Singleton history of colour adjustments. It keeps undo and redo stacks of AdjustItems, the
 * Adjust being edited and a saved Adjust. undo and redo move the top item from one stack to the
 * other, show a toast naming the adjustment kind, and then tell the listener which item moved and
 * whether each stack is now empty. Nothing here creates the stacks, so the caller must assign
 * undoStack and redoStack before either method runs, or they throw NullPointerException.
 */
package com.brivolia.touchretouch.history;

import android.widget.Toast;

import com.brivolia.touchretouch.MyApplication;
import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.bean.adjust.Adjust;
import com.brivolia.touchretouch.retouch.model.AdjustItem;
import com.brivolia.touchretouch.support.ToastUtil;

import java.util.Stack;

public class AdjustHistory {

    public static AdjustHistory instance = new AdjustHistory();
    public int sourceTextureId;
    public int resultTextureId;
    public Stack<AdjustItem> undoStack;
    public Stack<AdjustItem> redoStack;
    public AdjustHistoryListener listener;
    public Adjust currentAdjust;
    public Adjust savedAdjust;

    private AdjustHistory() {
    }

    /**
     * Builds a label of the form "Action: Type" from two string resources, using the application
     * context.
     */
    private String buildLabel(int actionRes, int typeRes) {
        return MyApplication.appContext.getString(actionRes) + ": " + MyApplication.appContext.getString(typeRes);
    }

    /**
     * Linear interpolation with t as a percentage. For example, t = 50, start = 0, end = 10 gives
     * 5. t = 0 returns start, t = 100 returns end, and values outside 0–100 extrapolate.
     */
    public float interpolate(float t, float start, float end) {
        return (end - start) * t / 100f + start;
    }

    public void redo() {
        if (redoStack.empty()) {
            ToastUtil.show(R.string.No_more_redos, Toast.LENGTH_SHORT);
        } else {
            // The item goes back onto undoStack before the listener is told, so onStateChanged
            // reports the stacks after the move.
            AdjustItem adjustItem = redoStack.pop();
            undoStack.push(adjustItem);
            // Kinds 1 to 7 each have a toast. Any other kind is still moved and reported to the
            // listener, just without a toast.
            switch (adjustItem.kind) {
                case 1:
                    ToastUtil.show(buildLabel(R.string.Redo, R.string.Light), Toast.LENGTH_SHORT);
                    break;
                case 2:
                    ToastUtil.show(buildLabel(R.string.Redo, R.string.SplitTone), Toast.LENGTH_SHORT);
                    break;
                case 3:
                    ToastUtil.show(buildLabel(R.string.Redo, R.string.WB), Toast.LENGTH_SHORT);
                    break;
                case 4:
                    ToastUtil.show(buildLabel(R.string.Redo, R.string.HSL), Toast.LENGTH_SHORT);
                    break;
                case 5:
                    ToastUtil.show(buildLabel(R.string.Redo, R.string.Color), Toast.LENGTH_SHORT);
                    break;
                case 6:
                    ToastUtil.show(buildLabel(R.string.Redo, R.string.Details), Toast.LENGTH_SHORT);
                    break;
                case 7:
                    ToastUtil.show(buildLabel(R.string.Redo, R.string.Hue), Toast.LENGTH_SHORT);
                    break;
            }
            // Both notifications are skipped when no listener is set. The flags are
            // undo-stack-empty first, then redo-stack-empty.
            if (listener != null) {
                listener.onRedo(adjustItem);
                listener.onStateChanged(undoStack.empty(), redoStack.empty());
            }
        }
    }

    public void saveState() {
        // Keep the current adjustment and continue editing a copy
        savedAdjust = currentAdjust;
        currentAdjust = new Adjust(savedAdjust);
    }

    public void undo() {
        if (undoStack.empty()) {
            ToastUtil.show(R.string.No_more_undos, Toast.LENGTH_SHORT);
        } else {
            AdjustItem lastAdjustItem = undoStack.pop();
            // Peeked only after the pop, so this is the state being returned to. For example, with
            // undoStack [A, B], B is undone and A is passed as prev; with only [B], prev is null
            // and the listener must handle null.
            AdjustItem prevAdjustItem = undoStack.empty() ? null : undoStack.peek();
            redoStack.push(lastAdjustItem);
            switch (lastAdjustItem.kind) {
                case 1:
                    ToastUtil.show(buildLabel(R.string.Undo, R.string.Light), Toast.LENGTH_SHORT);
                    break;
                case 2:
                    ToastUtil.show(buildLabel(R.string.Undo, R.string.SplitTone), Toast.LENGTH_SHORT);
                    break;
                case 3:
                    ToastUtil.show(buildLabel(R.string.Undo, R.string.WB), Toast.LENGTH_SHORT);
                    break;
                case 4:
                    ToastUtil.show(buildLabel(R.string.Undo, R.string.HSL), Toast.LENGTH_SHORT);
                    break;
                case 5:
                    ToastUtil.show(buildLabel(R.string.Undo, R.string.Color), Toast.LENGTH_SHORT);
                    break;
                case 6:
                    ToastUtil.show(buildLabel(R.string.Undo, R.string.Details), Toast.LENGTH_SHORT);
                    break;
                case 7:
                    ToastUtil.show(buildLabel(R.string.Undo, R.string.Hue), Toast.LENGTH_SHORT);
                    break;
            }
            if (listener != null) {
                listener.onUndo(lastAdjustItem, prevAdjustItem);
                listener.onStateChanged(undoStack.empty(), redoStack.empty());
            }
        }
    }

    public interface AdjustHistoryListener {
        /**
         * lastAdjustItem is the step being reverted; prevAdjustItem is the step now on top of the
         * undo stack, or null.
         */
        void onUndo(AdjustItem lastAdjustItem, AdjustItem prevAdjustItem);

        void onStateChanged(boolean empty, boolean redoEmpty);

        void onRedo(AdjustItem adjustItem);
    }
}
