/*
 * Keeps bounded undo and redo stacks of texture states for the clone stamp tool. It also holds the
 * shared GL texture ids, frame buffers and bitmaps the tool uses. doCloneStamp and
 * doCloneStampVariant each record one state built from frame buffers, the model size and an
 * offset. Both first drop the oldest state at the limit and afterwards empty the redo stack. The
 * class only records and frees states; callers move states between the public stacks and call the
 * two handlers. release frees everything and needs the GL context to be current.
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

import com.brivolia.touchretouch.MyApplication;
import com.brivolia.touchretouch.retouch.model.texture.FirstTextureState;
import com.brivolia.touchretouch.retouch.model.texture.SecondTextureState;
import com.brivolia.touchretouch.retouch.model.texture.TextureState;
import com.brivolia.touchretouch.opengl.core.FrameBuffer;

import app.image.ImageUtils;

import java.util.Stack;

/**
 * 用于仿制章功能的撤销/重做记录
 */
public class StampHelper {
    /**
     * Created when the class loads, so the constructor reads memory info through
     * MyApplication.appContext at that moment.
     */
    public static StampHelper instance = new StampHelper();
    public Bitmap sourceBitmap;
    public Bitmap maskBitmap;
    /**
     * GL texture ids, where -1 means not assigned. release deletes source, result, brush and aux
     * and resets them to -1, while mask, preview and clone keep their values.
     */
    public int sourceTexture = -1;
    public int maskTexture = -1;
    public int resultTexture = -1;
    public int previewTexture = -1;
    public int cloneTexture = -1;

    public int auxTexture = -1;
    public int brushTexture = -1;

    public FrameBuffer renderer = null;
    public FrameBuffer secondaryRenderer = null;
    /**
     * Index 0 holds the oldest state; both record methods remove it once the size reaches
     * maxUndoSteps.
     */
    public Stack<TextureState> undoStack = new Stack<>();
    public Stack<TextureState> redoStack = new Stack<>();

    /**
     * The constructor overwrites this with 3, 4, 5 or 8.
     */
    public int maxUndoSteps = 10; // 最多可以多少步
    public float memoryScale = 1.0f;


    public interface HistoryHandler {
        void undo(TextureState action);

        void redo(TextureState action);
    }

    public HistoryHandler eraseHandler;
    public HistoryHandler restoreHandler;

    /**
     * Uses the same MemTotal bands as the eraser helper. Zero or less, or under 2248, gives 3
     * steps; under 4296 gives 4; under 6344 gives 5; anything higher gives 8. memoryScale is 1.5
     * only in the under-2248 band.
     */
    private StampHelper() {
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

        // A DeviceList match sets 4 steps regardless of memory; any exception is ignored and the
        // memory-based limit stays.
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
     * Stores the caller's bitmap and builds a transparent ARGB_8888 mask of exactly its size. A
     * null bitmap returns early without touching either field.
     */
    public void initBitmaps(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        sourceBitmap = bitmap;

        maskBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(maskBitmap);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(Color.TRANSPARENT);
        canvas.drawRect(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);
        canvas.save();
    }

    /**
     * Trims the oldest state at the limit, then records a FirstTextureState holding both source
     * buffers, both result buffers, the model size and the offset. It then clears redo. With
     * maxUndoSteps 3 and three states stored, the call removes index 0 before adding, leaving
     * three.
     */
    public void doCloneStamp(FrameBuffer srcSBuffer, FrameBuffer srcRBuffer,
                             FrameBuffer resultSBuffer, FrameBuffer resultRBuffer,
                             int modelWidth, int modelHeight, int offsetX, int offsetY) {
        Log.e("StampHelper", "doCloneStamp: " + modelWidth + ", " + modelHeight);
        // 收缩栈
        if (undoStack.size() >= maxUndoSteps) {
            TextureState bs = undoStack.get(0);
            undoStack.remove(bs);
            releaseAction(bs);
        }
        FirstTextureState action = new FirstTextureState(srcSBuffer,srcRBuffer,resultSBuffer, resultRBuffer,
                modelWidth, modelHeight,offsetX,offsetY);
        undoStack.add(action);
        refreshUndoState();
        Log.e("StampHelper", "doCloneStamp: undos=" + undoStack.size() + ",redos =" + redoStack.size());
    }

    /**
     * Follows the same flow as doCloneStamp, but records a SecondTextureState built from
     * destination, mask, source and result buffers.
     */
    public void doCloneStampVariant(FrameBuffer dstBuffer, FrameBuffer maskBuffer,FrameBuffer srcBuffer, FrameBuffer resultBuffer,
                                    int modelWidth, int modelHeight, int offsetX, int offsetY) {
        Log.e("StampHelper", "doCloneStamp: " + modelWidth + ", " + modelHeight);
        // 收缩栈
        if (undoStack.size() >= maxUndoSteps) {
            TextureState bs = undoStack.get(0);
            undoStack.remove(bs);
            releaseAction(bs);
        }
        SecondTextureState action = new SecondTextureState(dstBuffer,maskBuffer, srcBuffer, resultBuffer,
                modelWidth, modelHeight,offsetX,offsetY);
        undoStack.add(action);
        refreshUndoState();
        Log.e("StampHelper", "doCloneStamp: undos=" + undoStack.size() + ",redos =" + redoStack.size());
    }

    /**
     * Empties the redo stack after a new state is recorded. The width texture is deleted when it
     * is not -1. The offsetX texture is deleted unless it is -1 or equals the shared maskTexture
     * id. The sourceTexture buffer is always released. The maskTexture buffer is released only
     * when offsetX differs from the shared mask id.
     */
    private void refreshUndoState() {
        if (redoStack == null) {
            return;
        }
        while (!redoStack.isEmpty()) {
            TextureState step = redoStack.pop();
            if (step.width != -1) {
                GLES20.glDeleteTextures(1, new int[]{step.width}, 0);
            }
            if (step.offsetX != -1 && step.offsetX != maskTexture) {
                GLES20.glDeleteTextures(1, new int[]{step.offsetX}, 0);
            }
            if (step.sourceTexture != null) {
                step.sourceTexture.release();
            }
            if (step.maskTexture != null && step.offsetX != maskTexture) {
                step.maskTexture.release();
            }
        }
        if (stateListener != null) {
            stateListener.setUndoEnabled(undoStack == null || undoStack.isEmpty());
            stateListener.setRedoEnabled(redoStack == null || redoStack.isEmpty());
        }
    }


    /**
     * Frees a state trimmed off the bottom of the undo stack, skipping any id that equals a shared
     * global id so those textures survive.
     */
    private void releaseAction(TextureState action) {
        if (action == null) {
            return;
        }
        // 与全局纹理相同的纹理不删除
        if (action.height != resultTexture) {
            GLES20.glDeleteTextures(1, new int[]{action.height}, 0);
        }
        // offsetY is kept when it matches either the shared sourceTexture id or the shared
        // maskTexture id.
        if (action.offsetY != sourceTexture && action.offsetY != maskTexture) {
            GLES20.glDeleteTextures(1, new int[]{action.offsetY}, 0);
        }

        if (action.targetTexture != null) {
            action.targetTexture.release();
            action.targetTexture = null;
        }

        // The resultTexture buffer follows the mask test: when offsetY equals the shared mask id,
        // the buffer is kept along with that texture.
        if (action.resultTexture != null) {
            if (action.offsetY != maskTexture) {
                action.resultTexture.release();
                action.resultTexture = null;
            }
        }
    }

    // 释放所有的撤销/重做记录和全局纹理
    public void release(boolean releaseBitmap) {
        // Drains redo and then undo, releasing every buffer and deleting every texture id other
        // than -1 in each state. A state whose sourceTexture is null is skipped entirely, so none
        // of its other buffers or textures are freed here.
        Log.e("橡皮擦", "release: ");
        while (!redoStack.isEmpty()) {
            TextureState action = redoStack.pop();
            if (action.sourceTexture == null) {
                continue;
            }
            if (action.sourceTexture != null) {
                action.sourceTexture.release();
                action.sourceTexture = null;
            }
            if (action.width != -1) {
                GLES20.glDeleteTextures(1, new int[]{action.width}, 0);
            }
            if (action.targetTexture != null) {
                action.targetTexture.release();
                action.targetTexture = null;
            }
            if (action.height != -1) {
                GLES20.glDeleteTextures(1, new int[]{action.height}, 0);
            }
            if (action.maskTexture != null) {
                action.maskTexture.release();
                action.maskTexture = null;
            }
            if (action.offsetX != -1) {
                GLES20.glDeleteTextures(1, new int[]{action.offsetX}, 0);
            }
            if (action.resultTexture != null) {
                action.resultTexture.release();
                action.resultTexture = null;
            }
            if (action.offsetY != -1) {
                GLES20.glDeleteTextures(1, new int[]{action.offsetY}, 0);
            }
        }
        while (!undoStack.isEmpty()) {
            TextureState action = undoStack.pop();
            if (action.sourceTexture == null) {
                continue;
            }
            if (action.sourceTexture != null) {
                action.sourceTexture.release();
                action.sourceTexture = null;
            }
            if (action.width != -1) {
                GLES20.glDeleteTextures(1, new int[]{action.width}, 0);
            }
            if (action.targetTexture != null) {
                action.targetTexture.release();
                action.targetTexture = null;
            }
            if (action.height != -1) {
                GLES20.glDeleteTextures(1, new int[]{action.height}, 0);
            }
            if (action.maskTexture != null) {
                action.maskTexture.release();
                action.maskTexture = null;
            }
            if (action.offsetX != -1) {
                GLES20.glDeleteTextures(1, new int[]{action.offsetX}, 0);
            }
            if (action.resultTexture != null) {
                action.resultTexture.release();
                action.resultTexture = null;
            }
            if (action.offsetY != -1) {
                GLES20.glDeleteTextures(1, new int[]{action.offsetY}, 0);
            }
        }

        if (stateListener != null) {
            stateListener.setUndoEnabled(undoStack == null || undoStack.isEmpty());
            stateListener.setRedoEnabled(redoStack == null || redoStack.isEmpty());
        }

        // Only the mask, which initBitmaps created, is recycled; the reference to the caller's
        // source bitmap is simply dropped.
        if (releaseBitmap) {
            if (maskBitmap != null && !maskBitmap.isRecycled()) {
                maskBitmap.recycle();
            }
            sourceBitmap = null;
            maskBitmap = null;
        }

        // Deletes and resets only source, result, brush and aux. The renderer fields and the mask,
        // preview and clone ids are left untouched.
        GLES20.glDeleteTextures(1, new int[]{sourceTexture}, 0);
        GLES20.glDeleteTextures(1, new int[]{resultTexture}, 0);
        GLES20.glDeleteTextures(1, new int[]{brushTexture}, 0);
        GLES20.glDeleteTextures(1, new int[]{auxTexture}, 0);
        sourceTexture = -1;
        resultTexture = -1;
        brushTexture = -1;
        auxTexture = -1;

    }
}
