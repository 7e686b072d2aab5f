/*
 * Keeps the editor's image state and a bounded undo/redo history in one shared instance. The
 * source, back and current bitmaps are each paired with a PNG path, so a getter that finds its
 * bitmap missing or recycled decodes it again from that file. The back image is saved in the
 * background, and a latch guards that save. Each add method pushes an EditRecord with a numeric
 * type, evicts the oldest record once maxHistorySize is reached, and discards the redo stack. undo
 * and redo move a record between the two stacks and hand it to one of three OperationHandlers,
 * chosen by type.
 */
package com.brivolia.touchretouch.history;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.util.Log;
import android.widget.Toast;

import com.brivolia.touchretouch.AppState;
import com.brivolia.touchretouch.MyApplication;
import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.retouch.model.EditRecord;
import com.brivolia.touchretouch.opengl.core.FrameBuffer;
import com.brivolia.touchretouch.support.ToastUtil;

import app.image.ImageUtils;

import java.util.Stack;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class EditHistory {
    /**
     * Each bitmap is paired with the PNG path it is saved to and reloaded from. The getters treat
     * a null or recycled bitmap as a signal to decode that file again.
     */
    public volatile Bitmap sourceBitmap;
    public volatile String sourcePath;
    public volatile Bitmap backBitmap;
    public volatile String backPath;
    public volatile Bitmap currentBitmap;
    public volatile String currentPath;
    /**
     * Texture ids use -1 to mean none.
     */
    public int noTexture = -1;
    /**
     * currentTexture and backTexture are compared with record texture ids, so eviction and redo
     * clearing leave the textures matching these ids undeleted.
     */
    public int currentTexture = -1;
    public int backTexture = -1;
    public int maskTexture = -1;
    // The mask texture held before an object removal replaced maskTexture.
    public int prevMaskTexture = -1;
    /**
     * The size that getCurrentBitmap and getBackBitmap decode to. setCurrentBitmap sets it from
     * the bitmap it is given.
     */
    public volatile int currentWidth;
    public volatile int currentHeight;
    public Bitmap maskBitmap;
    public FrameBuffer renderer = null;
    /**
     * Stack extends Vector, so index 0 holds the oldest record and push/add append at the top. The
     * add methods rely on this order to evict the oldest record.
     */
    public Stack<EditRecord> undoStack = new Stack<EditRecord>();
    public Stack<EditRecord> redoStack = new Stack<EditRecord>();
    /**
     * These are the dispatch targets for undo and redo. restoreHandler takes type 3, cropHandler
     * takes type 6, and repairHandler takes every other type from 1 to 11. Each handler must be
     * assigned before a record of its type is undone or redone.
     */
    public OperationHandler restoreHandler;
    public OperationHandler repairHandler;
    public OperationHandler cropHandler;
    /**
     * Created when the class is initialized. That runs the constructor, which reads
     * MyApplication.appContext, so the context must be set before EditHistory is first used.
     */
    public static EditHistory instance = new EditHistory();

    // The history depth depends on the device's total memory.
    private EditHistory() {
        super();
        long totalMemory = ImageUtils.readMemInfo(MyApplication.appContext, "MemTotal");
        // Readings of zero or below fall back to the smallest depth.
        if(totalMemory <= 0L) {
            this.maxHistorySize = 3;
        } else if(totalMemory < 2248L) {
            this.maxHistorySize = 3;
        } else if(totalMemory < 4296L) {
            this.maxHistorySize = 4;
        } else if(totalMemory < 6344L) {
            this.maxHistorySize = 5;
        } else {
            this.maxHistorySize = 8;
        }

    }
    /**
     * Instance field initializers run before the constructor body, so this 10 is always
     * overwritten with 3, 4, 5 or 8.
     */
    public int maxHistorySize = 10;

    /**
     * Takes ownership of the bitmap. A different previous bitmap is recycled, while passing the
     * same object only refreshes the size and the file. Null is ignored. The PNG is written
     * synchronously to currentPath, which setSource must already have assigned, so
     * getCurrentBitmap can decode it later.
     */
    public void setCurrentBitmap(final Bitmap bitmap) {
        if(bitmap != null) {
            if(bitmap != this.currentBitmap) {
                recycleBitmap(this.currentBitmap);
                this.currentBitmap = bitmap;
            } else {
                this.currentBitmap = bitmap;
            }

            this.currentWidth = this.currentBitmap.getWidth();
            this.currentHeight = this.currentBitmap.getHeight();
            ImageUtils.saveBitmapPng(this.currentBitmap, this.currentPath);
        }
    }

    public Bitmap getCurrentBitmap() {
        // Rebuilds the bitmap lazily from the last PNG that setCurrentBitmap saved, scaled to the
        // stored size. A bitmap that was recycled elsewhere is replaced rather than returned.
        if(this.currentBitmap == null || this.currentBitmap.isRecycled()) {
            this.currentBitmap = ImageUtils.decodeScaledBitmap(this.currentPath, this.currentWidth, this.currentHeight, false);
        }

        return this.currentBitmap;
    }

    public Bitmap getBackBitmap() {
        if(this.backBitmap == null || this.backBitmap.isRecycled()) {
            // Decodes from backPath, after waiting at most 2 seconds for a setBackBitmap save that
            // may still be writing.
            if(this.loadLatch != null && this.loadLatch.getCount() > 0L) {
                try {
                    // await returns once the timeout passes even if the save has not finished, and
                    // the decode then reads backPath as it stands.
                    this.loadLatch.await(2L, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            this.backBitmap = ImageUtils.decodeScaledBitmap(this.backPath, this.currentWidth, this.currentHeight, false);
        }

        return this.backBitmap;
    }

    public Bitmap getSourceBitmap() {
        if(this.sourceBitmap == null || this.sourceBitmap.isRecycled()) {
            // Unlike the other getters, the source is decoded to AppState.imageWidth and
            // imageHeight rather than to the current size.
            this.sourceBitmap = ImageUtils.decodeScaledBitmap(this.sourcePath, AppState.imageWidth, AppState.imageHeight, false);
        }

        return this.sourceBitmap;
    }

    /**
     * Installs a new source image and starts a fresh set of temp files. The old source and back
     * bitmaps are recycled and three new paths are built. The back image starts as a mutable copy
     * of the source, and both images are saved in the background. Null is ignored.
     */
    public void setSource(Bitmap bitmap) {
        if(bitmap != null) {
            recycleBitmap(this.sourceBitmap);
            recycleBitmap(this.backBitmap);
            this.sourceBitmap = bitmap;
            // Each path is the .temp retouch directory, then a timestamp, then a role label, then
            // AppState.lastFilePath. formatTimestamp is called separately for each path.
            this.sourcePath = ImageUtils.getRetouchDir(".temp") + ImageUtils.formatTimestamp() + "sourceImage" + AppState.lastFilePath;
            this.currentPath = ImageUtils.getRetouchDir(".temp") + ImageUtils.formatTimestamp() + "currImage" + AppState.lastFilePath;
            this.backPath = ImageUtils.getRetouchDir(".temp") + ImageUtils.formatTimestamp() + "backImage" + AppState.lastFilePath;
            // The paths must be set before this call, because setBackBitmap's background save
            // reads this.backPath. The copy lets the back bitmap be recycled without touching the
            // source.
            this.setBackBitmap(this.sourceBitmap.copy(this.sourceBitmap.getConfig(), true));
            // The local variable makes the task save this exact bitmap even if sourceBitmap is
            // later reassigned. sourcePath, however, is read from the field when the task runs.
            final Bitmap source = this.sourceBitmap;
            ThreadHelper.runBackground(() -> {
                ImageUtils.saveBitmapPng(source, sourcePath);
            });
            Bitmap mask = this.maskBitmap;
            // A mask is created only when none exists or it has no width. An existing mask
            // therefore survives a new source, even if its size differs.
            if(mask == null || mask.getWidth() <= 0) {
                // The new mask is an ARGB_8888 bitmap of the source's size, filled with black.
                this.maskBitmap = Bitmap.createBitmap(this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(this.maskBitmap);
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setColor(Color.BLACK);
                canvas.drawRect(new Rect(0, 0, this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight()), paint);
                canvas.save();
            }

        }
    }

    /**
     * Recycles the previous back bitmap and stores the new one, then saves it to backPath on a
     * background thread. Each call makes a fresh latch, so getBackBitmap waits only on the most
     * recent save.
     */
    public void setBackBitmap(Bitmap bitmap) {
        recycleBitmap(this.backBitmap);
        this.backBitmap = bitmap;
        final CountDownLatch latch = new CountDownLatch(1);
        this.loadLatch = latch;
        ThreadHelper.runBackground(() -> {
            // The latch is created before this task is queued, so getBackBitmap waits for this
            // save even before the task has started.
            ImageUtils.saveBitmapPng(bitmap, this.backPath);
            // Counting down releases any getBackBitmap call that is waiting on this latch.
            if(latch.getCount() > 0L) {
                latch.countDown();
            }

        });
    }

    /**
     * Tears down the history. It optionally recycles all four bitmaps, then empties both stacks.
     * For each record it destroys the result and source FrameBuffers and deletes the hardness and
     * strength texture ids that are not -1. Unlike eviction, this spares no id. The GLES20 calls
     * need the GL context to be current on the calling thread.
     */
    public void release(boolean recycleBitmaps) {
        if(recycleBitmaps) {
            recycleBitmap(this.sourceBitmap);
            recycleBitmap(this.maskBitmap);
            recycleBitmap(this.backBitmap);
            recycleBitmap(this.currentBitmap);
        }

        while(!this.redoStack.isEmpty()) {
            EditRecord record = this.redoStack.pop();
            if(record != null) {
                if(record.resultTexture != null) {
                    record.resultTexture.destroy();
                    record.resultTexture = null;
                }

                if(record.hardness != -1) {
                    GLES20.glDeleteTextures(1, new int[]{record.hardness}, 0);
                }

                if(record.sourceTexture != null) {
                    record.sourceTexture.destroy();
                    record.sourceTexture = null;
                }

                if(record.strength != -1) {
                    GLES20.glDeleteTextures(1, new int[]{record.strength}, 0);
                }
            }
        }

        while(!this.undoStack.isEmpty()) {
            EditRecord record = this.undoStack.pop();
            if(record != null) {
                if(record.resultTexture != null) {
                    record.resultTexture.destroy();
                    record.resultTexture = null;
                }

                if(record.hardness != -1) {
                    GLES20.glDeleteTextures(1, new int[]{record.hardness}, 0);
                }

                if(record.sourceTexture != null) {
                    record.sourceTexture.destroy();
                    record.sourceTexture = null;
                }

                if(record.strength != -1) {
                    GLES20.glDeleteTextures(1, new int[]{record.strength}, 0);
                }
            }
        }

        // Cleared so that later comparisons in eviction and redo clearing don't match ids from the
        // emptied history.
        this.currentTexture = -1;
        this.backTexture = -1;
    }

    /**
     * Accepts null and already recycled bitmaps, so callers can pass any field.
     */
    private void recycleBitmap(Bitmap bitmap) {
        if(bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

    }

    /**
     * Records a type 8 step. When the undo stack is full, the bottom record is removed and passed
     * to releaseOperation. For example, with maxHistorySize 4 and four records, a fifth add still
     * leaves four. updateUndoRedoState then drops every redo record, so any new edit ends the redo
     * history.
     */
    public void addDrawing(int resultTextureId, int sourceTextureId, FrameBuffer resultTexture, FrameBuffer sourceTexture, int width, int height) {
        if(this.undoStack.size() >= this.maxHistorySize) {
            EditRecord oldest = this.undoStack.get(0);
            this.undoStack.remove(oldest);
            this.releaseOperation(oldest);
        }

        EditRecord record = new EditRecord(8, resultTextureId, sourceTextureId, resultTexture, sourceTexture, width, height);
        this.undoStack.add(record);
        this.updateUndoRedoState();
    }

    /**
     * Same steps as addDrawing, with type 9.
     */
    public void addFilters(int resultTextureId, int sourceTextureId, FrameBuffer resultTexture, FrameBuffer sourceTexture, int width, int height) {
        if(this.undoStack.size() >= this.maxHistorySize) {
            EditRecord oldest = this.undoStack.get(0);
            this.undoStack.remove(oldest);
            this.releaseOperation(oldest);
        }

        EditRecord record = new EditRecord(9, resultTextureId, sourceTextureId, resultTexture, sourceTexture, width, height);
        this.undoStack.add(record);
        this.updateUndoRedoState();
    }

    /**
     * Same eviction and redo clearing, with type 1, which undo and redo label as object removal.
     */
    public void addObjectRemoval(int resultTextureId, int sourceTextureId, FrameBuffer resultTexture, FrameBuffer sourceTexture, int width, int height) {
        if(this.undoStack.size() >= this.maxHistorySize) {
            EditRecord oldest = this.undoStack.get(0);
            this.undoStack.remove(oldest);
            this.releaseOperation(oldest);
        }

        EditRecord record = new EditRecord(1, resultTextureId, sourceTextureId, resultTexture, sourceTexture, width, height);
        this.undoStack.add(record);
        this.updateUndoRedoState();
    }

    /**
     * Runs on the GL thread once the removal result and its mask are uploaded. The new image and
     * mask become the current and back textures, with newFrameBuffer as the screen's buffer, and
     * the change is recorded as an object-removal step that undo swaps back.
     */
    public void processObjectRemovalChain(int oldTexture, int newTexture, FrameBuffer oldFrameBuffer, FrameBuffer newFrameBuffer, int oldMask, int newMask) {
        // Both ids are assigned before the record is added. The redo clearing inside
        // addObjectRemoval then skips records whose hardness matches either id, and
        // releaseOperation skips a matching strength id.
        this.currentTexture = newTexture;
        this.backTexture = newMask;
        addObjectRemoval(oldTexture, newTexture, oldFrameBuffer, newFrameBuffer, oldMask, newMask);
    }

    /**
     * Type 2, labeled as quick repair.
     */
    public void addQuickRepair(int resultTextureId, int sourceTextureId, FrameBuffer resultTexture, FrameBuffer sourceTexture, int width, int height) {
        if(this.undoStack.size() >= this.maxHistorySize) {
            EditRecord oldest = this.undoStack.get(0);
            this.undoStack.remove(oldest);
            this.releaseOperation(oldest);
        }

        EditRecord record = new EditRecord(2, resultTextureId, sourceTextureId, resultTexture, sourceTexture, width, height);
        this.undoStack.add(record);
        this.updateUndoRedoState();
    }

    /**
     * A type 3 record built with a different EditRecord constructor, which takes the FrameBuffers
     * first and no size. originY is stored on the record afterwards, and undo and redo hand the
     * record to restoreHandler.
     */
    public void addRestore(FrameBuffer resultTexture, FrameBuffer sourceTexture, int resultTextureId, int sourceTextureId, int originY) {
        if(this.undoStack.size() >= this.maxHistorySize) {
            EditRecord oldest = this.undoStack.get(0);
            this.undoStack.remove(oldest);
            this.releaseOperation(oldest);
        }

        EditRecord record = new EditRecord(3, resultTexture, sourceTexture, resultTextureId, sourceTextureId);
        record.originY = originY;
        this.undoStack.add(record);
        this.updateUndoRedoState();
    }

    /**
     * Type 4, labeled as stamp.
     */
    public void addStamp(int resultTextureId, int sourceTextureId, FrameBuffer resultTexture, FrameBuffer sourceTexture, int width, int height) {
        if(this.undoStack.size() >= this.maxHistorySize) {
            EditRecord oldest = this.undoStack.get(0);
            this.undoStack.remove(oldest);
            this.releaseOperation(oldest);
        }

        EditRecord record = new EditRecord(4, resultTextureId, sourceTextureId, resultTexture, sourceTexture, width, height);
        this.undoStack.add(record);
        this.updateUndoRedoState();
    }

    /**
     * Type 5, labeled as patch.
     */
    public void addPatch(int resultTextureId, int sourceTextureId, FrameBuffer resultTexture, FrameBuffer sourceTexture, int width, int height) {
        if(this.undoStack.size() >= this.maxHistorySize) {
            EditRecord oldest = this.undoStack.get(0);
            this.undoStack.remove(oldest);
            this.releaseOperation(oldest);
        }

        EditRecord record = new EditRecord(5, resultTextureId, sourceTextureId, resultTexture, sourceTexture, width, height);
        this.undoStack.add(record);
        this.updateUndoRedoState();
    }

    /**
     * Type 6 is the only record that also carries four file paths. undo and redo route it to
     * cropHandler.
     */
    public void addCrop(int resultTextureId, int sourceTextureId, FrameBuffer resultTexture, FrameBuffer sourceTexture, int width, int height, String firstPath, String secondPath, String thirdPath, String fourthPath) {
        if(this.undoStack.size() >= this.maxHistorySize) {
            EditRecord oldest = this.undoStack.get(0);
            this.undoStack.remove(oldest);
            this.releaseOperation(oldest);
        }

        EditRecord record = new EditRecord(6, resultTextureId, sourceTextureId, resultTexture, sourceTexture, width, height, firstPath, secondPath, thirdPath, fourthPath);
        this.undoStack.add(record);
        this.updateUndoRedoState();
    }

    /**
     * Type 7, labeled as adjust. When updateUndoRedoState reports state, a stack holding only one
     * type 7 record counts the same as an empty stack.
     */
    public void addAdjust(int resultTextureId, int sourceTextureId, FrameBuffer resultTexture, FrameBuffer sourceTexture, int width, int height) {
        if(this.undoStack.size() >= this.maxHistorySize) {
            EditRecord oldest = this.undoStack.get(0);
            this.undoStack.remove(oldest);
            this.releaseOperation(oldest);
        }

        EditRecord record = new EditRecord(7, resultTextureId, sourceTextureId, resultTexture, sourceTexture, width, height);
        this.undoStack.add(record);
        this.updateUndoRedoState();
    }

    /**
     * Type 10, labeled as blur.
     */
    public void addBlur(int resultTextureId, int sourceTextureId, FrameBuffer resultTexture, FrameBuffer sourceTexture, int width, int height) {
        if(this.undoStack.size() >= this.maxHistorySize) {
            EditRecord oldest = this.undoStack.get(0);
            this.undoStack.remove(oldest);
            this.releaseOperation(oldest);
        }

        EditRecord record = new EditRecord(10, resultTextureId, sourceTextureId, resultTexture, sourceTexture, width, height);
        this.undoStack.add(record);
        this.updateUndoRedoState();
    }

    /**
     * Type 11, labeled as mosaic.
     */
    public void addMosaic(int resultTextureId, int sourceTextureId, FrameBuffer resultTexture, FrameBuffer sourceTexture, int width, int height) {
        if(this.undoStack.size() >= this.maxHistorySize) {
            EditRecord oldest = this.undoStack.get(0);
            this.undoStack.remove(oldest);
            this.releaseOperation(oldest);
        }

        EditRecord record = new EditRecord(11, resultTextureId, sourceTextureId, resultTexture, sourceTexture, width, height);
        // Copies AppState.needsRefresh, as it is at the time of the edit, into the record's
        // applied flag.
        record.applied = AppState.needsRefresh;
        this.undoStack.add(record);
        this.updateUndoRedoState();
    }

    // Drops the redo history and reports the new undo/redo state to the listener.
    private void updateUndoRedoState() {
        if(this.redoStack != null) {
            while(!this.redoStack.isEmpty()) {
                EditRecord record = this.redoStack.pop();
                if(record != null) {
                    // A record's hardness texture and result FrameBuffer are freed only when
                    // hardness is set and matches neither the current nor the back texture.
                    // Otherwise the record is dropped and its textures are left alone.
                    if(record.hardness != -1 && record.hardness != this.backTexture && record.hardness != this.currentTexture) {
                        GLES20.glDeleteTextures(1, new int[]{record.hardness}, 0);
                        if(record.resultTexture != null) {
                            record.resultTexture.destroy();
                        }
                    }
                }
            }

            if(this.stateListener != null) {
                try {
                    // Each value is true when its stack is null, empty, or holds exactly one type
                    // 7 record, and false otherwise. For example, an undo stack of [type 2] gives
                    // false and one of [type 7] gives true. The single-record test peeks the
                    // static instance's stacks.
                    this.stateListener.setUndoEnabled(this.undoStack == null || this.undoStack.empty() || this.undoStack.size() == 1 && instance.undoStack.peek().type == 7);
                    this.stateListener.setRedoEnabled(this.redoStack == null || this.redoStack.empty() || this.redoStack.size() == 1 && instance.redoStack.peek().type == 7);
                } catch (Exception e) {
                    this.stateListener.setUndoEnabled(true);
                    this.stateListener.setRedoEnabled(true);
                }
            }

        }
    }

    /**
     * Frees an evicted record's strength texture and source FrameBuffer, unless that strength id
     * equals the current or back texture.
     */
    private void releaseOperation(EditRecord record) {
        if(record.strength != this.currentTexture && record.strength != this.backTexture) {
            GLES20.glDeleteTextures(1, new int[]{record.strength}, 0);
            if(record.sourceTexture != null) {
                record.sourceTexture.destroy();
                record.sourceTexture = null;
            }
        }

    }

    /**
     * Only swaps the static instance. This object's stacks, textures and bitmaps stay as they are,
     * and references held elsewhere still see the old history.
     */
    public void reset() {
        instance = new EditHistory();
    }

    /**
     * Moves the top undo record onto the redo stack before its handler runs, so the handler sees
     * the stacks already updated. It then shows a toast built by formatLabel. An empty stack only
     * shows a toast. A type outside 1 to 11 still moves between stacks, but no handler runs and no
     * toast appears. This method does not call stateListener.
     */
    public void undo() {
        if(this.undoStack.isEmpty()) {
            ToastUtil.showToast(R.string.No_more_undos, Toast.LENGTH_SHORT);
        } else {
            EditRecord record = this.undoStack.pop();
            this.redoStack.push(record);
            switch(record.type) {
                case 1:
                    this.repairHandler.undoOperation(record);
                    ToastUtil.showText(this.formatLabel(R.string.Undo,  R.string.Object_removal), Toast.LENGTH_SHORT);
                    break;
                case 2:
                    this.repairHandler.undoOperation(record);
                    ToastUtil.showText(this.formatLabel(R.string.Undo,  R.string.Quick_repair), Toast.LENGTH_SHORT);
                    break;
                case 3:
                    this.restoreHandler.undoOperation(record);
                    ToastUtil.showText(this.formatLabel(R.string.Undo,  R.string.Restore), Toast.LENGTH_SHORT);
                    break;
                case 4:
                    this.repairHandler.undoOperation(record);
                    ToastUtil.showText(this.formatLabel(R.string.Undo,  R.string.Stamp), Toast.LENGTH_SHORT);
                    break;
                case 5:
                    this.repairHandler.undoOperation(record);
                    ToastUtil.showText(this.formatLabel(R.string.Undo,  R.string.patch), Toast.LENGTH_SHORT);
                    break;
                case 6:
                    this.cropHandler.undoOperation(record);
                    ToastUtil.showText(this.formatLabel(R.string.Undo, R.string.Crop), Toast.LENGTH_SHORT);
                    break;
                case 7:
                    this.repairHandler.undoOperation(record);
                    ToastUtil.showText(this.formatLabel(R.string.Undo,  R.string.Adjust), Toast.LENGTH_SHORT);
                    break;
                case 8:
                    this.repairHandler.undoOperation(record);
                    ToastUtil.showText(this.formatLabel(R.string.Undo,  R.string.Drawing), Toast.LENGTH_SHORT);
                    break;
                case 9:
                    this.repairHandler.undoOperation(record);
                    ToastUtil.showText(this.formatLabel(R.string.Undo,  R.string.Filters), Toast.LENGTH_SHORT);
                    break;
                case 10:
                    this.repairHandler.undoOperation(record);
                    ToastUtil.showText(this.formatLabel(R.string.Undo, R.string.Blur), Toast.LENGTH_SHORT);
                    break;
                case 11:
                    this.repairHandler.undoOperation(record);
                    ToastUtil.showText(this.formatLabel(R.string.Undo,  R.string.Mosaic), Toast.LENGTH_SHORT);
            }

            Log.e("RetouchHelper", "undo: undos=" + this.undoStack.size() + ",redos =" + this.redoStack.size());
        }
    }

    /**
     * Mirrors undo. The top redo record goes back onto the undo stack, and the same
     * type-to-handler mapping calls redoOperation. Neither eviction nor redo clearing runs here.
     */
    public void redo() {
        if(this.redoStack.isEmpty()) {
            ToastUtil.showToast(R.string.No_more_redos, Toast.LENGTH_SHORT);
        } else {
            EditRecord record = this.redoStack.pop();
            this.undoStack.push(record);
            switch(record.type) {
                case 1:
                    this.repairHandler.redoOperation(record);
                    ToastUtil.showText(this.formatLabel(R.string.Redo, R.string.Object_removal), Toast.LENGTH_SHORT);
                    break;
                case 2:
                    this.repairHandler.redoOperation(record);
                    ToastUtil.showText(this.formatLabel(R.string.Redo, R.string.Quick_repair), Toast.LENGTH_SHORT);
                    break;
                case 3:
                    this.restoreHandler.redoOperation(record);
                    ToastUtil.showText(this.formatLabel(R.string.Redo, R.string.Restore), Toast.LENGTH_SHORT);
                    break;
                case 4:
                    this.repairHandler.redoOperation(record);
                    ToastUtil.showText(this.formatLabel(R.string.Redo, R.string.Stamp), Toast.LENGTH_SHORT);
                    break;
                case 5:
                    this.repairHandler.redoOperation(record);
                    ToastUtil.showText(this.formatLabel(R.string.Redo, R.string.patch), Toast.LENGTH_SHORT);
                    break;
                case 6:
                    this.cropHandler.redoOperation(record);
                    ToastUtil.showText(this.formatLabel(R.string.Redo, R.string.Crop), Toast.LENGTH_SHORT);
                    break;
                case 7:
                    this.repairHandler.redoOperation(record);
                    ToastUtil.showText(this.formatLabel(R.string.Redo,  R.string.Adjust), Toast.LENGTH_SHORT);
                    break;
                case 8:
                    this.repairHandler.redoOperation(record);
                    ToastUtil.showText(this.formatLabel(R.string.Redo,  R.string.Drawing), Toast.LENGTH_SHORT);
                    break;
                case 9:
                    this.repairHandler.redoOperation(record);
                    ToastUtil.showText(this.formatLabel(R.string.Redo,  R.string.Filters), Toast.LENGTH_SHORT);
                    break;
                case 10:
                    this.repairHandler.redoOperation(record);
                    ToastUtil.showText(this.formatLabel(R.string.Redo,  R.string.Blur), Toast.LENGTH_SHORT);
                    break;
                case 11:
                    this.repairHandler.redoOperation(record);
                    ToastUtil.showText(this.formatLabel(R.string.Redo,  R.string.Mosaic), Toast.LENGTH_SHORT);
            }

            Log.e("RetouchHelper", "redo: undos=" + this.undoStack.size() + ",redos =" + this.redoStack.size());
        }
    }

    /**
     * Set by setBackBitmap and awaited by getBackBitmap. It stays null until the first
     * setBackBitmap call, and getBackBitmap then decodes without waiting.
     */
    private CountDownLatch loadLatch;

    /**
     * Receives a record only after undo or redo has already moved it to the other stack.
     */
    public interface OperationHandler {
        void redoOperation(EditRecord record);

        void undoOperation(EditRecord record);
    }

    /**
     * Receives the two flags that updateUndoRedoState computes after each recorded edit.
     */
    public interface UndoStateListener {
        void setUndoEnabled(boolean enabled);

        void setRedoEnabled(boolean enabled);
    }
    /**
     * When null, no undo or redo state is reported.
     */
    public UndoStateListener stateListener;
    /**
     * Joins the two localized strings with a colon and a space to form the toast text.
     */
    private String formatLabel(int actionRes, int nameRes){
        return MyApplication.appContext.getString(actionRes) + ": " + MyApplication.appContext.getString(nameRes);
    }
}
