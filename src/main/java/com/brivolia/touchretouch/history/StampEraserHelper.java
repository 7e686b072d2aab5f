/*
 * Keeps bounded undo and redo stacks of layer steps for the erase, restore and reverse tools. It
 * also holds the shared GL texture ids, frame buffer and bitmaps those tools draw with. doErase
 * and doRestore each record a step, first dropping the oldest step when the limit is reached, and
 * then empty the redo history. undo and redo move one step between the stacks and pass it to the
 * handler chosen by the step's type. The single instance sets its step limit once, from device
 * memory and model. release frees both stacks and the shared textures, so it must run where the GL
 * context is current.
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
import com.brivolia.touchretouch.retouch.model.layer.EraseStep;
import com.brivolia.touchretouch.retouch.model.layer.LayerStep;
import com.brivolia.touchretouch.retouch.model.layer.PaintStep;
import com.brivolia.touchretouch.opengl.core.FrameBuffer;
import com.brivolia.touchretouch.support.ToastUtil;

import app.image.ImageUtils;

import java.util.Stack;

/**
 * 用于橡皮擦、擦除恢复、反选功能的撤销/重做记录
 */
public class StampEraserHelper {
    /**
     * Created when the class loads, so the constructor reads memory info through
     * MyApplication.appContext at that moment.
     */
    public static StampEraserHelper instance = new StampEraserHelper();
    public Bitmap sourceBitmap;
    public Bitmap maskBitmap;
    public Bitmap blankBitmap;

    /**
     * GL texture ids, where -1 means not yet assigned; release deletes all five of these and sets
     * them back to -1.
     */
    public int sourceTexture = -1;
    public int maskTexture = -1;
    public int resultTexture = -1;
    public int previewTexture = -1;
    public FrameBuffer renderer = null;

    public int overlayTexture = -1;

    /**
     * Index 0 holds the oldest step and the top holds the newest; doErase and doRestore remove
     * index 0 once the size reaches maxUndoSteps.
     */
    public Stack<LayerStep> undoStack = new Stack<>();
    public Stack<LayerStep> redoStack = new Stack<>();

    /**
     * The constructor overwrites this with a value from 3 to 8, so the initial 10 is never the
     * limit in effect.
     */
    public int maxUndoSteps = 10; // 最多可以多少步
    /**
     * Set to 1.5 in the lowest memory band and to 2.0 in every other case.
     */
    public float memoryScale = 1.0f;

    /**
     * undo and redo call these methods only after the step has moved to the other stack.
     */
    public interface HistoryHandler {
        void undo(LayerStep step);

        void redo(LayerStep step);
    }

    public HistoryHandler eraseHandler; // 处理擦除撤销/重做
    public HistoryHandler restoreHandler; // 处理擦除恢复的撤销/重做
    public HistoryHandler reverseHandler; // 处理反选功能的撤销/重做

    /**
     * Chooses the step limit from the MemTotal value returned by ImageUtils.readMemInfo. For
     * example, 3000 is below 4296 and gives 4 steps with scale 2.0, while 7000 gives 8 steps. A
     * value of zero or less gets 3 steps, like the smallest band, but with scale 2.0.
     */
    private StampEraserHelper() {
        long memTotal = ImageUtils.readMemInfo(MyApplication.appContext, "MemTotal");
        if (memTotal <= 0) {
            maxUndoSteps = 3;
            memoryScale = 2.0f;
        } else if (memTotal < 2248) {
            maxUndoSteps = 3;
            memoryScale = 1.5f;
        } else if (memTotal < 4296) {
            maxUndoSteps = 4;
            memoryScale = 2.0f;
        } else if (memTotal < 6344) {
            maxUndoSteps = 5;
            memoryScale = 2.0f;
        } else {
            maxUndoSteps = 8;
            memoryScale = 2.0f;
        }

        // A model found in DeviceList sets 4 steps whatever the memory band, so 5 or 8 is lowered
        // and 3 is raised. An exception during the check is swallowed and the memory-based limit
        // stays.
        try {
            String model = Build.MODEL;
            for (int i = 0; i < DeviceList.deviceModels.length; i++) {
                if (DeviceList.deviceModels[i].equals(model)) {
                    maxUndoSteps = 4;
                    break;
                }
            }
        } catch (Exception e) {
        }

    }

    public interface UndoStateListener {
        void setUndoEnabled(boolean enabled);

        void setRedoEnabled(boolean enabled);
    }

    public UndoStateListener stateListener;

    /**
     * Keeps the caller's bitmap as sourceBitmap. It then builds two new ARGB_8888 bitmaps of
     * modelWidth by modelHeight, a size that can differ from the source: a mask filled opaque
     * black and a transparent blank. A null bitmap returns at once and leaves all three fields as
     * they were.
     */
    public void initBitmaps(Bitmap bitmap, int modelWidth, int modelHeight) {
        if (bitmap == null) {
            return;
        }
        sourceBitmap = bitmap;
        maskBitmap = Bitmap.createBitmap(modelWidth, modelHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(maskBitmap);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(Color.BLACK);
        canvas.drawRect(new Rect(0, 0, modelWidth, modelHeight), paint);
        canvas.save();


        blankBitmap = Bitmap.createBitmap(modelWidth, modelHeight, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(blankBitmap);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(Color.TRANSPARENT);
        canvas.drawRect(new Rect(0, 0, modelWidth, modelHeight), paint);
        canvas.save();

    }

    /**
     * Records one PaintStep built from the target and source buffers. At the limit, the oldest
     * step is removed and its resources freed first: with maxUndoSteps 4 and four steps stored, a
     * fifth call still leaves four. refreshUndoState then empties the redo stack, so a new edit
     * cuts off any steps that were undone.
     */
    public void doErase(FrameBuffer target, FrameBuffer source, int width, int height) {
        Log.e("StampEraserHelper", "doErase: " + width + ", " + height);
        // 收缩栈
        if (undoStack.size() >= maxUndoSteps) {
            LayerStep bs = undoStack.get(0);
            undoStack.remove(bs);
            releaseAction(bs);
        }
        LayerStep action = new PaintStep(target, source, width, height);
        undoStack.add(action);
        refreshUndoState();
        Log.e("StampEraserHelper", "doErase: undos=" + undoStack.size() + ",redos =" + redoStack.size());
    }

    /**
     * Trims and clears redo exactly as doErase does, but the step it records is an EraseStep.
     */
    public void doRestore(FrameBuffer target, FrameBuffer source, int width, int height) {
        Log.e("StampEraserHelper", "doRestore: " + width + ", " + height);
        // 收缩栈
        if (undoStack.size() >= maxUndoSteps) {
            LayerStep bs = undoStack.get(0);
            undoStack.remove(bs);
            releaseAction(bs);
        }
        EraseStep action = new EraseStep(target, source, width, height);
        undoStack.add(action);
        refreshUndoState();
        Log.e("StampEraserHelper", "doRestore: undos=" + undoStack.size() + ",redos =" + redoStack.size());
    }

    /**
     * Moves the newest redo step back onto the undo stack before dispatching, so the stacks are
     * already updated when the handler runs. Type 1 goes to eraseHandler, 2 to restoreHandler and
     * 3 to reverseHandler, and the matching handler must be set. A step of any other type is still
     * moved but gets no handler call and no toast.
     */
    public void redo() {
        if (redoStack.isEmpty()) {
            ToastUtil.showResource(R.string.No_more_redos, Toast.LENGTH_SHORT);
            return;
        }
        LayerStep action = redoStack.pop();
        undoStack.push(action);
        switch (action.type) {
            case 1:
                eraseHandler.redo(action);
                ToastUtil.showText(buildLabel(R.string.Redo,R.string.Erase),Toast.LENGTH_SHORT);
                break;
            case 2:
                restoreHandler.redo(action);
                ToastUtil.showText(buildLabel(R.string.Redo,R.string.Restore),Toast.LENGTH_SHORT);
                break;
            case 3:
                reverseHandler.redo(action);
                ToastUtil.showText(buildLabel(R.string.Redo,R.string.Reverse),Toast.LENGTH_SHORT);
                break;
        }
        if (stateListener != null) {
            stateListener.setUndoEnabled(undoStack == null || undoStack.isEmpty());
            stateListener.setRedoEnabled(redoStack == null || redoStack.isEmpty());
        }
        Log.e("StampEraserHelper", "redo: undos=" + undoStack.size() + ",redos =" + redoStack.size());
    }

    /**
     * Mirrors redo: it pops the newest undo step, pushes it onto the redo stack, then asks the
     * handler for that type to reverse it. An empty undo stack only shows a toast.
     */
    public void undo() {
        if (undoStack.isEmpty()) {
            ToastUtil.showResource(R.string.No_more_undos, Toast.LENGTH_SHORT);
            return;
        }
        LayerStep action = undoStack.pop();
        redoStack.push(action);
        switch (action.type) {
            case 1:
                eraseHandler.undo(action);
                ToastUtil.showText(buildLabel(R.string.Undo,R.string.Erase),Toast.LENGTH_SHORT);
                break;
            case 2:
                restoreHandler.undo(action);
                ToastUtil.showText(buildLabel(R.string.Undo,R.string.Restore),Toast.LENGTH_SHORT);
                break;
            case 3:
                reverseHandler.undo(action);
                ToastUtil.showText(buildLabel(R.string.Undo,R.string.Reverse),Toast.LENGTH_SHORT);
                break;
        }
        if (stateListener != null) {
            stateListener.setUndoEnabled(undoStack == null || undoStack.isEmpty());
            stateListener.setRedoEnabled(redoStack == null || redoStack.isEmpty());
        }
        Log.e("StampEraserHelper", "undo: undos=" + undoStack.size() + ",redos =" + redoStack.size());
    }

    /**
     * 构建-> Undo/Redo: 功能
     */
    private String buildLabel(int type,int typeLabel){
        // Joins the two string resources with a colon and a space, for example the Undo label
        // followed by the Erase label.
        return MyApplication.appContext.getString(type)+": "+MyApplication.appContext.getString(typeLabel);
    }

    /**
     * Empties the redo stack and skips null entries. For each step it releases the sourceTexture
     * buffer and deletes the originX texture when that id is not -1. Both record methods call this
     * after each new step, so redo is never possible across a fresh edit.
     */
    private void refreshUndoState() {
        while (!redoStack.isEmpty()) {
            LayerStep step = redoStack.pop();
            if (step == null) {
                continue;
            }
            if (step.sourceTexture != null) {
                step.sourceTexture.release();
            }
            if (step.originX != -1) {
                GLES20.glDeleteTextures(1, new int[]{step.originX}, 0);
            }
        }
        if (stateListener != null) {
            stateListener.setUndoEnabled(undoStack == null || undoStack.isEmpty());
            stateListener.setRedoEnabled(redoStack == null || redoStack.isEmpty());
        }
    }


    /**
     * Frees a step trimmed off the bottom of the undo stack. Its originY texture is deleted unless
     * it equals the shared maskTexture id, which keeps the global mask alive. Its targetTexture
     * buffer is released and cleared, while its sourceTexture and originX are left alone.
     */
    private void releaseAction(LayerStep step) {
        if (step == null) {
            return;
        }
        if (step.originY != maskTexture) {
            GLES20.glDeleteTextures(1, new int[]{step.originY}, 0);
        }

        if (step.targetTexture != null) {
            step.targetTexture.release();
            step.targetTexture = null;
        }
    }

    // 释放所有的撤销/重做记录和全局纹理
    public void release(boolean releaseBitmap) {
        // Drains the redo stack and then the undo stack. For each step it releases the
        // sourceTexture and targetTexture buffers and deletes the originX and originY textures
        // when they are not -1.
        Log.e("橡皮擦", "release: ");
        while (!redoStack.isEmpty()) {
            LayerStep step = redoStack.pop();
            if (step == null) {
                continue;
            }
            if (step.sourceTexture != null) {
                step.sourceTexture.release();
                step.sourceTexture = null;
            }
            if (step.originX != -1) {
                GLES20.glDeleteTextures(1, new int[]{step.originX}, 0);
            }
            if (step.targetTexture != null) {
                step.targetTexture.release();
                step.targetTexture = null;
            }
            if (step.originY != -1) {
                GLES20.glDeleteTextures(1, new int[]{step.originY}, 0);
            }
        }
        while (!undoStack.isEmpty()) {
            LayerStep step = undoStack.pop();
            if (step == null) {
                continue;
            }
            if (step.sourceTexture != null) {
                step.sourceTexture.release();
                step.sourceTexture = null;
            }
            if (step.originX != -1) {
                GLES20.glDeleteTextures(1, new int[]{step.originX}, 0);
            }
            if (step.targetTexture != null) {
                step.targetTexture.release();
                step.targetTexture = null;
            }
            if (step.originY != -1) {
                GLES20.glDeleteTextures(1, new int[]{step.originY}, 0);
            }
        }

        if (stateListener != null) {
            stateListener.setUndoEnabled(undoStack == null || undoStack.isEmpty());
            stateListener.setRedoEnabled(redoStack == null || redoStack.isEmpty());
        }

        // Only sourceBitmap and maskBitmap are recycled and cleared; blankBitmap keeps its
        // reference.
        if (releaseBitmap) {
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                sourceBitmap.recycle();
                sourceBitmap = null;
            }
            if (maskBitmap != null && !maskBitmap.isRecycled()) {
                maskBitmap.recycle();
                maskBitmap = null;
            }
        }

        // The shared ids are deleted without checking for -1 and are then reset to -1, so the
        // fields read -1 after any release.
        GLES20.glDeleteTextures(1, new int[]{sourceTexture}, 0);
        GLES20.glDeleteTextures(1, new int[]{maskTexture}, 0);
        GLES20.glDeleteTextures(1, new int[]{resultTexture}, 0);
        GLES20.glDeleteTextures(1, new int[]{previewTexture}, 0);

        GLES20.glDeleteTextures(1, new int[]{overlayTexture}, 0);

        sourceTexture = -1;
        maskTexture = -1;
        resultTexture = -1;
        previewTexture = -1;

        overlayTexture = -1;
        if (renderer != null) {
            renderer.release();
        }
    }
}
