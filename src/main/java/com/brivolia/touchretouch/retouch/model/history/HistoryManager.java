/*
 * Keeps the editor's undo and redo history as two stacks of HistoryItem records. Each push method
 * adds a record to the undo stack, clears the redo stack and reports through stateListener whether
 * undo and redo are possible. undo and redo move one record between the stacks, show a toast
 * naming the action and pass the record to the stroke, image or alter listener chosen by its type.
 * The peek methods search the undo stack and leave it unchanged.
 */
package com.brivolia.touchretouch.retouch.model.history;

import android.widget.Toast;

import com.brivolia.touchretouch.MyApplication;
import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.callback.DualCallback;
import com.brivolia.touchretouch.callback.FlagCallback;
import com.brivolia.touchretouch.support.ToastUtil;
import com.brivolia.touchretouch.view.color.TouchPoint;

import java.util.List;
import java.util.Stack;

public class HistoryManager {
    /**
     * Created eagerly when the class loads, so every caller shares one history.
     */
    public static HistoryManager instance = new HistoryManager();
    public Stack<HistoryItem> undoStack;
    public Stack<HistoryItem> redoStack;

    /**
     * Scratch space used only by peekColor; it is empty again when that method returns.
     */
    public Stack<HistoryItem> tempStack;
    public int textureId;

    public DualCallback<StrokeRecord> strokeListener;
    public DualCallback<ImageHistory> imageListener;
    public DualCallback<AlterRecord> alterListener;

    public FlagCallback stateListener;

    private HistoryManager() {
        undoStack = new Stack<>();
        redoStack = new Stack<>();
        tempStack = new Stack<>();
    }

    /**
     * Joins two string resources as "action: target", for example the Undo and Brush strings,
     * resolved through the application context.
     */
    private String formatLabel(int action, int to) {
        return MyApplication.appContext.getString(action) + ": " + MyApplication.appContext.getString(to);
    }

    public void pushAlter(AlterRecord record) {
        undoStack.push(record);
        // A new edit discards the redo stack, since those records no longer follow from the
        // current state; every push method keeps this rule.
        redoStack.clear();
        if (stateListener != null) {
            stateListener.onChanged(!undoStack.empty(), !redoStack.empty());
        }
    }

    public void recordColor(int tool, List<List<TouchPoint>> before, List<List<TouchPoint>> after, String title,
                           String label, int size, int count) {
        undoStack.push(new StrokeRecord(tool, before, after, title, label, size, count));
        redoStack.clear();
        if (stateListener != null) {
            stateListener.onChanged(!undoStack.empty(), !redoStack.empty());
        }
    }

    public void recordColorNotify(int tool, List<List<TouchPoint>> before, List<List<TouchPoint>> after, String title,
                                  String label, boolean inverted, int size, int count) {
        undoStack.push(new StrokeRecord(tool, before, after, title, label, inverted, size, count));
        redoStack.clear();
        if (stateListener != null) {
            stateListener.onChanged(!undoStack.empty(), !redoStack.empty());
        }
    }

    public void pushImage(ImageHistory img) {
        undoStack.push(img);
        redoStack.clear();
        if (stateListener != null) {
            stateListener.onChanged(!undoStack.empty(), !redoStack.empty());
        }
    }

    /**
     * Finds the newest type-1 StrokeRecord by popping records into tempStack until one matches,
     * then pushes them all back so the undo stack keeps its order. Example: with [image, stroke,
     * alter] (top last), alter and stroke move to tempStack, the stroke is returned, and both go
     * back. Returns null when no stroke is found.
     */
    public StrokeRecord peekColor() {
        if (undoStack.empty()) {
            return null;
        }
        StrokeRecord record = null;
        // 暂存弹出的记录，找到后再按原顺序放回
        while (!undoStack.empty()) {
            HistoryItem top = undoStack.pop();
            tempStack.push(top);
            if (top.type == 1 && top instanceof StrokeRecord) {
                record = (StrokeRecord) top;
                break;
            }
        }
        while (!tempStack.empty()) {
            undoStack.push(tempStack.pop());
        }
        return record;
    }

    /**
     * Returns the newest record of any type without removing it, or null when there is nothing to
     * undo.
     */
    public HistoryItem peekEdit() {
        if (undoStack.empty()) {
            return null;
        }
        return undoStack.peek();
    }

    /**
     * Newest Go or Alter record (an ImageHistory) still on the undo stack, or null. The stack is
     * left unchanged.
     */
    public ImageHistory peekUndoMask() {
        // Stack extends Vector, so get(i) counts from the bottom; scanning down from size-1 visits
        // the newest record first.
        for (int i = undoStack.size() - 1; i >= 0; i--) {
            if (undoStack.get(i) instanceof ImageHistory) {
                return (ImageHistory) undoStack.get(i);
            }
        }
        return null;
    }

    /**
     * Newest Alter record still on the undo stack, or null. The stack is left unchanged.
     */
    public AlterRecord peekRedoMask() {
        for (int i = undoStack.size() - 1; i >= 0; i--) {
            if (undoStack.get(i) instanceof AlterRecord) {
                return (AlterRecord) undoStack.get(i);
            }
        }
        return null;
    }

    public boolean canUndo() {
        return !undoStack.empty();
    }

    public boolean canRedo() {
        return !redoStack.empty();
    }

    /**
     * Drops every record. The state listener is not told, so the caller sets its buttons itself.
     */
    public void clear() {
        undoStack.clear();
        redoStack.clear();
        tempStack.clear();
    }

    /**
     * The record moves back to the undo stack before its listener runs, so the listener sees the
     * restored history. If the listener for its type is null, the record still moves but nothing
     * is shown or applied. Returns false only when there was nothing to redo, and true even after
     * a listener failure.
     */
    public boolean redo() {
        if (redoStack.empty()) {
            return false;
        }
        HistoryItem item = redoStack.pop();
        undoStack.push(item);
        try {
            switch (item.type) {
                case 1: // 笔画
                    if (strokeListener != null) {
                        StrokeRecord record = (StrokeRecord) item;
                        // Tool codes 0 to 4 pick the toast text; any other code shows no toast,
                        // but the listener is still called.
                        if (record.tool == 0) {
                            ToastUtil.show(formatLabel(R.string.Redo, R.string.Brush), Toast.LENGTH_SHORT);
                        } else if (record.tool == 1) {
                            ToastUtil.show(formatLabel(R.string.Redo, R.string.Lasso), Toast.LENGTH_SHORT);
                        } else if (record.tool == 2) {
                            ToastUtil.show(formatLabel(R.string.Redo, R.string.Target), Toast.LENGTH_SHORT);
                        } else if (record.tool == 3) {
                            ToastUtil.show(formatLabel(R.string.Redo, R.string.Mask), Toast.LENGTH_SHORT);
                        } else if (record.tool == 4) {
                            ToastUtil.show(formatLabel(R.string.Redo, R.string.Erase), Toast.LENGTH_SHORT);
                        }
                        // Redo calls reject and undo calls accept with the same record; the
                        // listener decides what each does to the image.
                        strokeListener.reject(record);
                    }
                    break;
                case 2: // 图片
                    if (imageListener != null) {
                        ToastUtil.show(formatLabel(R.string.Redo, R.string.Go), Toast.LENGTH_SHORT);
                        imageListener.reject((ImageHistory) item);
                    }
                    break;
                case 3: // 修改
                    if (alterListener != null) {
                        ToastUtil.show(formatLabel(R.string.Redo, R.string.Alter), Toast.LENGTH_SHORT);
                        alterListener.reject((AlterRecord) item);
                    }
                default:
            }
        } catch (Exception e) {
            ToastUtil.show(R.string.error, Toast.LENGTH_SHORT);
            // Rolls the move back only if the failing record is still on top of undoStack, so
            // records a listener pushed itself are left in place.
            if (undoStack.empty()) {
                ;
            } else if (item == undoStack.peek()) {
                redoStack.push(undoStack.pop());
            }
        }
        // Reported after any rollback, so the listener sees the final state of both stacks.
        if (stateListener != null) {
            stateListener.onChanged(!undoStack.empty(), !redoStack.empty());
        }
        return true;
    }

    /**
     * Mirror of redo: the record moves from undoStack to redoStack before the listener's accept
     * runs. On an exception it returns to undoStack only if it is still on top of redoStack.
     */
    public boolean undo() {
        if (undoStack.empty()) {
            return false;
        }
        HistoryItem item = undoStack.pop();
        redoStack.push(item);
        try {
            switch (item.type) {
                case 1: // 笔画
                    if (strokeListener != null) {
                        StrokeRecord record = (StrokeRecord) item;
                        if (record.tool == 0) {
                            ToastUtil.show(formatLabel(R.string.Undo, R.string.Brush), Toast.LENGTH_SHORT);
                        } else if (record.tool == 1) {
                            ToastUtil.show(formatLabel(R.string.Undo, R.string.Lasso), Toast.LENGTH_SHORT);
                        } else if (record.tool == 2) {
                            ToastUtil.show(formatLabel(R.string.Undo, R.string.Target), Toast.LENGTH_SHORT);
                        } else if (record.tool == 3) {
                            ToastUtil.show(formatLabel(R.string.Undo, R.string.Mask), Toast.LENGTH_SHORT);
                        } else if (record.tool == 4) {
                            ToastUtil.show(formatLabel(R.string.Undo, R.string.Erase), Toast.LENGTH_SHORT);
                        }
                        strokeListener.accept(record);
                    }
                    break;
                case 2: // 图片
                    if (imageListener != null) {
                        ToastUtil.show(formatLabel(R.string.Undo, R.string.Go), Toast.LENGTH_SHORT);
                        imageListener.accept((ImageHistory) item);
                    }
                    break;
                case 3: // 修改
                    if (alterListener != null) {
                        ToastUtil.show(formatLabel(R.string.Undo, R.string.Alter), Toast.LENGTH_SHORT);
                        alterListener.accept((AlterRecord) item);
                    }
                default:
            }
        } catch (Exception e) {
            ToastUtil.show(R.string.error, Toast.LENGTH_SHORT);
            if (redoStack.empty()) {
                ;
            } else if (item == redoStack.peek()) {
                undoStack.push(redoStack.pop());
            }
        }

        if (stateListener != null) {
            stateListener.onChanged(!undoStack.empty(), !redoStack.empty());
        }
        return true;
    }
}
