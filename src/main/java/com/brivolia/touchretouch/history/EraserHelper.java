/*
 * Keeps a bounded undo/redo history of eraser strokes plus the bitmaps and texture ids the eraser
 * tool shares. recordErase and recordRestore push a step, evict the oldest once the limit is
 * reached and clear the redo stack. undo and redo move a step between the stacks and hand it to
 * eraseListener or restoreListener by its type, while changeListener hears about stack changes.
 * History depth is fixed once at construction from total memory and a device model list. GL
 * textures are deleted here, so recording, discarding and release need a current GL context.
 */
package com.brivolia.touchretouch.history;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.brivolia.touchretouch.MyApplication;
import com.brivolia.touchretouch.R;
import app.image.ImageUtils;
import com.brivolia.touchretouch.opengl.core.FrameBuffer;
import com.brivolia.touchretouch.retouch.model.layer.EraseStep;
import com.brivolia.touchretouch.retouch.model.layer.LayerStep;
import com.brivolia.touchretouch.retouch.model.layer.PaintStep;
import com.brivolia.touchretouch.support.ToastUtil;

import java.util.Stack;

public class EraserHelper {
    public static EraserHelper instance = new EraserHelper();
    public Bitmap baseBitmap;
    public Bitmap sourceBitmap;
    /**
     * -1 means no texture; releaseEntry spares a step's originY when it equals this id, so the
     * base texture outlives evicted steps.
     */
    public int baseTextureId = -1;
    public int prevTextureId = -1;
    public int pendingTextureId = -1;
    public FrameBuffer eraseTarget = null;
    public Bitmap maskBitmap;
    // BlurActivity's transparent counterpart to its opaque black maskBitmap.
    public Bitmap blankBitmap;
    public int activeTextureId = -1;
    /**
     * Index 0 holds the oldest step, which is what eviction removes.
     */
    public Stack<LayerStep> undoStack;
    public Stack<LayerStep> redoStack;
    /**
     * Both defaults are overwritten by the constructor.
     */
    public int maxHistorySize = 10;
    public float memoryScale = 1.2f;
    public OnHistoryChangedListener changeListener;
    public OnUndoRedoListener eraseListener;
    public OnUndoRedoListener restoreListener;

    private EraserHelper() {
        undoStack = new Stack<>();
        redoStack = new Stack<>();
        // The returned MemTotal figure picks a band, e.g. 3000 falls below 4296 and gives 4 steps;
        // zero or less, taken as unreadable, gives 3.
        long memTotal = ImageUtils.readMemInfo(MyApplication.appContext, "MemTotal");
        if (memTotal <= 0) {
            maxHistorySize = 3;
            memoryScale = 2.0f;
        } else if (memTotal < 2248) {
            maxHistorySize = 3;
            memoryScale = 1.5f;
        } else if (memTotal < 4296) {
            maxHistorySize = 4;
            memoryScale = 2.0f;
        } else if (memTotal < 6344) {
            maxHistorySize = 5;
            memoryScale = 2.0f;
        } else {
            maxHistorySize = 8;
            memoryScale = 2.0f;
        }
        try {
            String model = Build.MODEL;
            // A listed model overrides the memory band with 4, lowering the limit on large-memory
            // devices and raising it on small ones; any exception keeps the memory-based values.
            for (int i = 0; i < DeviceList.deviceModels.length; i++) {
                if (DeviceList.deviceModels[i].equals(model)) {
                    maxHistorySize = 4;
                    break;
                }
            }
        } catch (Exception e) {
        }
    }

    private String buildLabel(int actionRes, int targetRes) {
        return MyApplication.appContext.getString(actionRes) + ": " + MyApplication.appContext.getString(targetRes);
    }

    /**
     * Frees what an evicted oldest step owns on the target side: its originY texture, unless that
     * is the base texture, and its target frame buffer.
     */
    private void releaseEntry(LayerStep item) {
        if (item == null) {
            return;
        }
        if (item.originY != baseTextureId) {
            GLES20.glDeleteTextures(1, new int[]{item.originY}, 0);
        }
        if (item.targetTexture != null) {
            item.targetTexture.release();
            item.targetTexture = null;
        }
    }

    /**
     * A fresh edit makes the redo branch unreachable, so each redo step's source buffer and
     * originX texture are freed, -1 meaning none.
     */
    private void discardRedoEntries() {
        if (redoStack == null) {
            return;
        }
        while (!redoStack.isEmpty()) {
            LayerStep item = redoStack.pop();
            if (item == null) {
                continue;
            }
            if (item.sourceTexture != null) {
                item.sourceTexture.release();
            }
            if (item.originX != -1) {
                GLES20.glDeleteTextures(1, new int[]{item.originX}, 0);
            }
        }
        if (changeListener != null) {
            changeListener.onHistoryChanged();
        }
    }

    public void recordErase(FrameBuffer source, FrameBuffer target, int originX, int originY) {
        Log.e("EraserHelper", "doErase: " + originX + ", " + originY);
        // Eviction precedes the push, so the stack never exceeds maxHistorySize; with limit 4 and
        // 4 stored, the oldest is released and the new step becomes the fourth.
        if (undoStack.size() >= maxHistorySize) {
            LayerStep item = undoStack.get(0);
            undoStack.remove(item);
            releaseEntry(item);
        }
        PaintStep step = new PaintStep(source, target, originX, originY);
        undoStack.add(step);
        // Runs after the push, so the changeListener call it makes sees the new undo size.
        discardRedoEntries();
        Log.e("EraserHelper", new StringBuilder("doErase: undos=").append(undoStack.size()).append(",redos =").append(redoStack.size()).toString());
    }

    /**
     * Same bookkeeping as recordErase, with the other step class.
     */
    public void recordRestore(FrameBuffer source, FrameBuffer target, int originX, int originY) {
        Log.e("EraserHelper", "doRestore: " + originX + ", " + originY);
        if (undoStack.size() >= maxHistorySize) {
            LayerStep item = undoStack.get(0);
            undoStack.remove(item);
            releaseEntry(item);
        }
        EraseStep step = new EraseStep(source, target, originX, originY);
        undoStack.add(step);
        discardRedoEntries();
        Log.e("EraserHelper", new StringBuilder("doRestore: undos=").append(undoStack.size()).append(",redos =").append(redoStack.size()).toString());
    }

    /**
     * sourceBitmap is replaced on every call, but baseBitmap and maskBitmap are created only when
     * absent, so their sizes come from the first call that creates them. baseBitmap is an opaque
     * black fill of the source size; width or height of -1 skips the mask, which otherwise is
     * cleared to fully transparent.
     */
    public void initBitmaps(Bitmap bitmap, float width, float height) {
        if (bitmap == null) {
            return;
        }
        sourceBitmap = bitmap;
        if (baseBitmap == null || baseBitmap.getWidth() <= 0) {
            baseBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(baseBitmap);
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(Color.BLACK);
            canvas.drawRect(new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight()), paint);
            canvas.save();
        }
        if (maskBitmap == null && width != -1.0f && height != -1.0f) {
            maskBitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(maskBitmap);
            canvas.drawColor(0);
            canvas.save();
        }
    }

    /**
     * The step is pushed onto the undo stack before its listener runs, so listeners see the stacks
     * already updated. Type 1 goes to eraseListener and type 2 to restoreListener, which must be
     * set before history is replayed.
     */
    public void redo() {
        if (redoStack.isEmpty()) {
            ToastUtil.showMessage(R.string.No_more_redos, Toast.LENGTH_SHORT);
            return;
        }
        LayerStep step = redoStack.pop();
        undoStack.push(step);
        int type = step.type;
        if (type != 1) {
            if (type != 2) {
                if (type == 3) {
                    throw null;
                }
            } else {
                restoreListener.onRedo(step);
                ToastUtil.showText(buildLabel(R.string.Redo, R.string.Restore), Toast.LENGTH_SHORT);
            }
        } else {
            eraseListener.onRedo(step);
            ToastUtil.showText(buildLabel(R.string.Redo, R.string.Erase), Toast.LENGTH_SHORT);
        }
        if (changeListener != null) {
            changeListener.onHistoryChanged();
        }
        Log.e("EraserHelper", new StringBuilder("redo: undos=").append(undoStack.size()).append(",redos =").append(redoStack.size()).toString());
    }

    /**
     * Empties both stacks, freeing each step's source and target buffers and each texture id that
     * is not -1, then resets the three texture ids to -1. Bitmaps are recycled only when
     * releaseBitmaps is true; maskBitmap, blankBitmap, eraseTarget and pendingTextureId are left
     * as they are.
     */
    public void release(boolean releaseBitmaps) {
        Log.e("橡皮擦", "release: ");
        while (!redoStack.isEmpty()) {
            LayerStep item = redoStack.pop();
            if (item == null) {
                continue;
            }
            if (item.sourceTexture != null) {
                item.sourceTexture.release();
                item.sourceTexture = null;
            }
            if (item.originX != -1) {
                GLES20.glDeleteTextures(1, new int[]{item.originX}, 0);
            }
            if (item.targetTexture != null) {
                item.targetTexture.release();
                item.targetTexture = null;
            }
            if (item.originY != -1) {
                GLES20.glDeleteTextures(1, new int[]{item.originY}, 0);
            }
        }
        while (!undoStack.isEmpty()) {
            LayerStep item = undoStack.pop();
            if (item == null) {
                continue;
            }
            if (item.sourceTexture != null) {
                item.sourceTexture.release();
                item.sourceTexture = null;
            }
            if (item.originX != -1) {
                GLES20.glDeleteTextures(1, new int[]{item.originX}, 0);
            }
            if (item.targetTexture != null) {
                item.targetTexture.release();
                item.targetTexture = null;
            }
            if (item.originY != -1) {
                GLES20.glDeleteTextures(1, new int[]{item.originY}, 0);
            }
        }
        if (releaseBitmaps) {
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                sourceBitmap.recycle();
            }
            if (baseBitmap != null && !baseBitmap.isRecycled()) {
                baseBitmap.recycle();
            }
            sourceBitmap = null;
            baseBitmap = null;
        }
        baseTextureId = -1;
        prevTextureId = -1;
        activeTextureId = -1;
        if (changeListener != null) {
            changeListener.onHistoryChanged();
        }
    }

    /**
     * Mirror of redo: the step goes onto the redo stack first, then type 1 calls
     * eraseListener.onUndo and type 2 restoreListener.onUndo.
     */
    public void undo() {
        if (undoStack.isEmpty()) {
            ToastUtil.showMessage(R.string.No_more_undos, Toast.LENGTH_SHORT);
            return;
        }
        LayerStep step = undoStack.pop();
        redoStack.push(step);
        int type = step.type;
        if (type != 1) {
            if (type != 2) {
                if (type == 3) {
                    throw null;
                }
            } else {
                restoreListener.onUndo(step);
                ToastUtil.showText(buildLabel(R.string.Undo, R.string.Restore), Toast.LENGTH_SHORT);
            }
        } else {
            eraseListener.onUndo(step);
            ToastUtil.showText(buildLabel(R.string.Undo, R.string.Erase), Toast.LENGTH_SHORT);
        }
        if (changeListener != null) {
            changeListener.onHistoryChanged();
        }
        Log.e("EraserHelper", new StringBuilder("undo: undos=").append(undoStack.size()).append(",redos =").append(redoStack.size()).toString());
    }

    public interface OnHistoryChangedListener {
        void onHistoryChanged();
    }

    public interface OnUndoRedoListener {
        void onRedo(LayerStep step);

        void onUndo(LayerStep step);
    }
}
