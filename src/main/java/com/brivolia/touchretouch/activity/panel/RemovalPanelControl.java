/*
 * Runs an object-removal editing panel. It keeps two ColorMaskView layers, one for brush, lasso
 * and target-area strokes and one for mask strokes, plus a TargetAreaView cursor, and sends each
 * touch to them according to the current tool mode. Pressing the apply button ("Go") runs
 * onEraseClicked, captureBrush and runMaskTask: these build an image-sized mask and unmask,
 * inpaint with RetouchJniUtil on a background thread and push an ImageHistory. Pressing it again
 * runs generateAlter, which steps a counter through three cached result slots. Strokes, Go runs
 * and alters go into the shared HistoryManager.instance, and the four listeners installed here
 * rebuild fields, overlays and the texture when a record is rejected or accepted. Background work
 * publishes only while its task still equals currentTask, and setApplyButton must be called before
 * enterEdit or any history callback because both use lastButton.
 */
package com.brivolia.touchretouch.activity.panel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.activity.GuideActivity;
import com.brivolia.touchretouch.AppState;
import com.brivolia.touchretouch.dialog.ProgressLoadingDialog;
import com.brivolia.touchretouch.history.CursorRect;
import com.brivolia.touchretouch.retouch.view.TargetAreaView;
import com.brivolia.touchretouch.retouch.model.history.AlterRecord;
import com.brivolia.touchretouch.retouch.model.history.StrokeRecord;
import com.brivolia.touchretouch.retouch.model.history.HistoryManager;
import com.brivolia.touchretouch.retouch.model.history.HistoryItem;
import com.brivolia.touchretouch.retouch.model.history.ImageHistory;
import com.brivolia.touchretouch.retouch.view.EdgeSmoother;
import com.brivolia.touchretouch.history.ThreadHelper;
import com.brivolia.touchretouch.callback.DualCallback;
import app.image.ImageUtils;
import com.brivolia.touchretouch.support.ToastUtil;
import com.brivolia.touchretouch.ui.remote.PrefsManager;
import com.brivolia.touchretouch.view.color.ColorMaskView;
import com.prilaren.hotdl.gleffect.jni.RetouchJniUtil;
import com.prilaren.analytics.Analytics;

import java.util.List;

public class RemovalPanelControl {
    /**
     * DST_OUT keeps destination pixels only where the source is transparent; buildMaskedResult
     * uses it to cut the brush-covered area out of the mask layer.
     */
    private final static PorterDuffXfermode dstOutMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    /**
     * SRC_ATOP draws the source only over opaque destination pixels and keeps the destination
     * alpha; runMaskTask uses it to stamp the black brush shape onto an opaque white canvas.
     */
    private final static PorterDuffXfermode srcAtopMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
    /**
     * Active tool: 0 brush, 1 lasso, 2 target area, 3 mask, 4 erase, as set by onViewClicked; the
     * same numbers are stored as StrokeRecord.tool.
     */
    private int mode;
    /**
     * Cleared only while a native init/inpaint/dispose sequence runs inside lock; the dialog's
     * cancel handler requests a refresh only while this is true.
     */
    private Boolean idle = true;
    /**
     * Serialises RetouchJniUtil init, inpaint and dispose between Go runs and alters, since each
     * sequence initialises the native side for one image size and disposes it afterwards.
     */
    private Object lock = new Object();
    Callback callback;
    private Context context;
    ColorMaskView brushView;
    ColorMaskView maskView;
    TargetAreaView cursorView;
    /**
     * Image on screen and the source every inpaint call reads. It is recycled and replaced each
     * time a result or history record is applied, so callers that keep it must copy it.
     */
    Bitmap currentBitmap;
    /**
     * Result slot 0 of the alter cycle (inpaintJfa output, also the Go result); brushPath is the
     * PNG it was saved to and is used to reload it once recycled.
     */
    Bitmap brushBitmap;
    public String brushPath;

    /**
     * Result slot 1 of the alter cycle (inpaintPixmix output); a Go sets it to null, so it is
     * computed on the first alter that reaches slot 1.
     */
    Bitmap lassoBitmap;
    public String lassoPath;

    /**
     * Result slot 2 of the alter cycle (inpaintShiftmap output); like slot 1 it is cleared by each
     * Go and recomputed on demand.
     */
    Bitmap targetBitmap;
    public String targetPath;

    /**
     * Mask from the last Go: opaque white at image size with black where the brush layer was
     * painted; reloaded from maskPath when an alter needs it.
     */
    private Bitmap maskBitmap;
    public String maskPath;

    /**
     * Unmask from the last Go: white at image size with black where the mask tool painted outside
     * the brush strokes; reloaded from unMaskPath when needed.
     */
    private Bitmap unMaskBitmap;
    public String unMaskPath;

    private View panelRoot;
    private ViewGroup container;
    private FrameLayout overlay;
    private boolean editing;
    /**
     * Colour threshold passed to EdgeSmoother in target mode, shown by bindSizeBar and stored as
     * StrokeRecord.size; resetState puts it back to 20.
     */
    int threshold = 20;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Matrix matrix = new Matrix();

    /**
     * Apply button given by setApplyButton. When it is selected, a Go result is on screen, so the
     * next click runs generateAlter instead of a new Go.
     */
    View lastButton;
    /**
     * Visibility of lastButton captured on touch down; onTouchUp and restoreButtonVisibility put
     * it back after the button was hidden during the stroke.
     */
    private int savedVisibility;

    @BindView(R.id.ivErase)
    ImageView ivErase;

    @BindView(R.id.tvErase)
    TextView tvErase;

    @BindView(R.id.btnErase)
    View btnErase;
    /**
     * The order matters: setMode selects the entry whose index equals the mode, so brush, lasso,
     * target area, mask and erase map to modes 0 to 4, and mode 3 selects ivMask and tvMask.
     */
    @BindViews({
            R.id.ivBrush,
            R.id.ivLasso,
            R.id.ivTargetArea,
            R.id.ivMask,
            R.id.ivErase
    })
    List<ImageView> removalIvList;
    @BindViews({
            R.id.tvBrush,
            R.id.tvLasso,
            R.id.tvTargetArea,
            R.id.tvMask,
            R.id.tvErase
    })
    List<TextView> removalTvList;

    /**
     * Progress value for the target cursor radius, passed to cursorView.setRadiusByProgress and
     * stored as StrokeRecord.count so history can restore it.
     */
    int targetArea = 0;

    /**
     * Task allowed to publish its result. Background code compares its own task with this field
     * before publishing, and cancel sets it to null so work that is still running is dropped.
     */
    private ImageHistory currentTask;

    /**
     * Position in the alter cycle; counter % 3 picks the slot. A Go sets it to 0, and history
     * callbacks restore it from records.
     */
    int counter;

    /**
     * Per-tool stroke counts, read only for the confirm analytics; they rise on touch up and on
     * stroke reject, and fall on stroke accept.
     */
    int lassoCount;
    int brushCount;
    int maskCount;
    int targetCount;

    /**
     * Set by the cancel handler so that the dismiss which follows skips the timing event; the
     * dismiss listener clears it again.
     */
    private boolean cancelled;

    private ProgressLoadingDialog loadingDialog;

    HistoryManager history;

    /**
     * Number of Go and alter runs in effect. It rises when one starts or is re-applied from
     * history and falls on failure, cancel or accept. At zero, confirming passes null instead of
     * an image.
     */
    int editCount;

    /**
     * Builds and attaches all views immediately; the callback and the apply button are supplied
     * later through setCallback and setApplyButton.
     */
    public RemovalPanelControl(FrameLayout overlay, ViewGroup container, Context context) {
        this.overlay = overlay;
        this.container = container;
        this.context = context;
        init();
    }

    private void init() {
        brushView = new ColorMaskView(context);
        maskView = new ColorMaskView(context);
        // Both layers are 60% opaque so the photo shows through painted strokes.
        brushView.setAlpha(0.6f);
        maskView.setAlpha(0.6f);
        cursorView = new TargetAreaView(context);

        // Inflated without attaching, so it can be added below with explicit match-parent
        // parameters.
        panelRoot = LayoutInflater.from(context).inflate(R.layout.panel_removal, container, false);
        // consume clicks so they do not reach the views below the panel
        panelRoot.setOnClickListener(v -> {

        });
        // -1 is MATCH_PARENT for width and height. The overlays are added in the order brush,
        // mask, cursor, so the cursor is drawn on top.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, -1);
        container.addView(panelRoot, layoutParams);
        overlay.addView(brushView, layoutParams);
        overlay.addView(maskView, layoutParams);
        overlay.addView(cursorView, layoutParams);
        // Binding happens after the inflate, so every @BindView and @OnClick id resolves inside
        // panelRoot.
        ButterKnife.bind(this, panelRoot);

        initListeners();
    }

    /**
     * Assigns the dialog callbacks and the four HistoryManager listener fields. Because they are
     * plain assignments, any listeners set on the shared instance before are replaced.
     */
    private void initListeners() {
        history = HistoryManager.instance;

        // Cancel handler. It undoes the editCount increment made by onEraseClicked and puts the
        // apply button back to its state before the task: the selection stored in an alter record,
        // or unselected for a Go.
        loadingDialog = new ProgressLoadingDialog(context, () -> {
            editCount--;
            cancelled = true;
            if (currentTask != null) {
                // AlterRecord is tested first because it is stored in an ImageHistory field, so
                // the ImageHistory branch would otherwise catch alters too.
                if (currentTask instanceof AlterRecord) {
                    lastButton.setVisibility(View.VISIBLE);
                    lastButton.setSelected(((AlterRecord) currentTask).selected);
                } else if (currentTask instanceof ImageHistory) {
                    lastButton.setVisibility(View.VISIBLE);
                    lastButton.setSelected(false);
                }
            }

            // While native work runs (idle false), no refresh is sent here; the background path
            // sends its own onRefresh once it finds its task is no longer current.
            if (idle && callback != null) {
                callback.onRefresh(true);
            }
            // After this, every later "task == currentTask" check in the running work fails, so
            // its result is recycled instead of shown.
            currentTask = null;
        });

        loadingDialog.setOnDismissListener(dialog -> {
            if (cancelled) {
                cancelled = false;
                return;
            }
            if (currentTask != null) {
                // Elapsed time since the task's startTime is sorted into buckets by upper bound.
                // For example, 7000 ms fails the 5000 test and lands in the 10000 bucket, and
                // anything over 600000 lands in the last one.
                long menTime = (System.currentTimeMillis() - currentTask.startTime);
                if (menTime <= 5000) {
                    Analytics.sendEvent("主编辑页面_loading_1_5秒");
                } else if (menTime <= 10000) {
                    Analytics.sendEvent("主编辑页面_loading_6_10秒");
                } else if (menTime <= 20000) {
                    Analytics.sendEvent("主编辑页面_loading_11_20秒");
                } else if (menTime <= 30000) {
                    Analytics.sendEvent("主编辑页面_loading_21_30秒");
                } else if (menTime <= 60000) {
                    Analytics.sendEvent("主编辑页面_loading_31_60秒");
                } else if (menTime <= 300000) {
                    Analytics.sendEvent("主编辑页面_loading_1_5分钟");
                } else if (menTime <= 600000) {
                    Analytics.sendEvent("主编辑页面_loading_5_10分钟");
                } else {
                    Analytics.sendEvent("主编辑页面_loading_10分钟以上");
                }
            }
        });
        // Forwards history availability so the host can enable its undo and redo controls.
        history.stateListener = (canUndo, canRedo) -> {
            if (callback != null) {
                callback.onUndoStateChanged(canUndo, canRedo);
            }
        };
        history.strokeListener = new DualCallback<StrokeRecord>() {
            // Re-applies a stroke record: it restores that record's tool, threshold, radius and
            // both layers, then recomputes the erase and apply buttons from the restored strokes.
            @Override
            public void reject(StrokeRecord task) {
                if (task.inverted) {
                    EdgeSmoother.getInstance().label = task.label;
                    EdgeSmoother.getInstance().normCenter = null;
                }
                // Tool codes follow the mode numbers; erase strokes (4) have no counter.
                if (task.tool == 0) {
                    brushCount++;
                } else if (task.tool == 1) {
                    lassoCount++;
                } else if (task.tool == 3) {
                    maskCount++;
                } else if (task.tool == 2) {
                    targetCount++;
                }
                // Threshold and radius are restored before setMode, so the cursor radius and the
                // onModeChanged callback already see the record's values.
                threshold = task.size;
                targetArea = task.count;
                cursorView.setRadiusByProgress(targetArea);
                setMode(task.tool);
                // beforePaths feed the brush layer and afterPaths the mask layer; restoreMaskState
                // also restores the overlay id pair saved in title and label.
                brushView.setMaskBitmap(task.beforePaths);
                maskView.setMaskBitmap(task.afterPaths);
                brushView.restoreMaskState(task.title, task.label);
                updateEraseButtons();
            }

            // Reverts a stroke record and shows the state left at the top of history: the newest
            // colour record plus the newest edit item. If either is missing, the panel returns to
            // its entry state through resetState.
            @Override
            public void accept(StrokeRecord task) {
                StrokeRecord last = history.peekColor();
                HistoryItem editTask = history.peekEdit();
                if (editTask != null && last != null) {
                    threshold = last.size;
                    targetArea = last.count;
                    cursorView.setRadiusByProgress(targetArea);
                    setMode(last.tool);
                    // A stroke on top brings its layers back. An image or alter on top means a Go
                    // has already used up the strokes, so the layers stay empty and the apply
                    // button is selected so the next click alters.
                    if (editTask instanceof StrokeRecord) {
                        brushView.setMaskBitmap(last.beforePaths);
                        maskView.setMaskBitmap(last.afterPaths);
                        brushView.restoreMaskState(last.title, last.label);
                        if (last.inverted) {
                            EdgeSmoother.getInstance().label = last.label;
                        }
                        updateEraseButtons();
                    } else if (editTask instanceof ImageHistory || editTask instanceof AlterRecord) {
                        brushView.clear();
                        maskView.clear();
                        lastButton.setVisibility(View.VISIBLE);
                        lastButton.setSelected(true);
                        setEraseEnabled(false);
                    }
                } else {
                    resetState();
                }
                // Reverses the increment made when the stroke was recorded.
                if (task.tool == 0) {
                    brushCount--;
                } else if (task.tool == 1) {
                    lassoCount--;
                } else if (task.tool == 3) {
                    maskCount--;
                } else if (task.tool == 2) {
                    targetCount--;
                }
                if (task.inverted) {
                    EdgeSmoother.getInstance().normCenter = null;
                }
            }
        };
        history.imageListener = new DualCallback<ImageHistory>() {
            // Re-applies a Go. Cached slots are freed, the overlays are cleared and the erase
            // button is disabled. The record's paths become current, the image is decoded from its
            // jfaPath result, and counter is reset to 0 as after a fresh Go.
            @Override
            public void reject(ImageHistory task) {
                editCount++;
                // After this, slots 1 and 2 are null and slot 0 is recycled, so the next alter
                // reloads slot 0 from brushPath and computes the other two again.
                recycleBitmaps();
                clearViews();
                setEraseEnabled(false);
                unMaskPath = task.unMaskPath;
                maskPath = task.tempMaskPath;
                brushPath = task.jfaPath;
                cursorView.reset();
                lastButton.setVisibility(View.VISIBLE);
                lastButton.setSelected(true);
                ImageUtils.recycleBitmap(currentBitmap);
                currentBitmap = BitmapFactory.decodeFile(task.jfaPath);
                counter = 0;
                if (callback != null) {
                    // Texture upload is handed to the host as a runnable; the new id is stored on
                    // the history for later drawing.
                    callback.onRefreshTexture(() -> {
                        history.textureId = ImageUtils.uploadTexture(currentBitmap, -1, false);

                    }, true);
                }
            }

            // Reverts a Go. It shows the image saved just before it (lastShowPath), brings back
            // the strokes from the newest colour record, and takes the Go paths and alter paths
            // from the records now on top of history.
            @Override
            public void accept(ImageHistory task) {
                editCount--;
                recycleBitmaps();
                // Erase is enabled here even when no colour record remains to restore.
                setEraseEnabled(true);
                ImageHistory last = history.peekUndoMask();
                ImageHistory lastAlter = history.peekRedoMask();
                StrokeRecord lastColor = history.peekColor();
                counter = 0;
                if (lastColor != null) {
                    brushView.setMaskBitmap(lastColor.beforePaths);
                    maskView.setMaskBitmap(lastColor.afterPaths);
                    brushView.restoreMaskState(lastColor.title, lastColor.label);
                    lastButton.setVisibility(View.VISIBLE);
                    lastButton.setSelected(false);
                }
                // The previous Go provides mask, unmask and slot 0 paths; the previous alter
                // provides the slot 1 and slot 2 paths and the cycle position.
                if (last != null) {
                    unMaskPath = last.unMaskPath;
                    maskPath = last.tempMaskPath;
                    brushPath = last.jfaPath;
                }

                if (lastAlter != null) {
                    targetPath = lastAlter.targetPath;
                    lassoPath = lastAlter.lassoPath;
                    counter = lastAlter.counter;
                }

                ImageUtils.recycleBitmap(currentBitmap);
                currentBitmap = BitmapFactory.decodeFile(task.lastShowPath);
                if (callback != null) {
                    callback.onRefreshTexture(() -> {
                        history.textureId = ImageUtils.uploadTexture(currentBitmap, -1, false);

                    }, true);
                }
            }
        };
        history.alterListener = new DualCallback<AlterRecord>() {
            // Re-applies an alter. The slot chosen by the record's counter is reloaded from its
            // path and shown. For example, counter 4 gives 4 % 3 = 1, so the lasso slot is decoded
            // from lassoPath.
            @Override
            public void reject(AlterRecord task) {
                editCount++;
                counter = task.counter;
                cursorView.reset();
                setEraseEnabled(false);
                ImageUtils.recycleBitmap(currentBitmap);
                // Math.abs keeps the case inside 0..2 even for a negative counter, since Java's
                // remainder keeps the sign: -1 % 3 is -1, which becomes 1.
                switch (Math.abs(task.counter % 3)) {
                    case 0:
                        ImageUtils.recycleBitmap(brushBitmap);
                        brushPath = task.jfaPath;
                        // With no saved path, the method stops after a toast; the texture refresh
                        // and button selection below are skipped.
                        if (brushPath == null) {
                            brushBitmap = null;
                            ToastUtil.show(R.string.error);
                            return;
                        }
                        brushBitmap = BitmapFactory.decodeFile(brushPath);
                        // The screen gets a mutable copy, so the cached slot survives when
                        // currentBitmap is recycled later.
                        currentBitmap = brushBitmap.copy(brushBitmap.getConfig(), true);

                        break;
                    case 1:
                        ImageUtils.recycleBitmap(lassoBitmap);
                        lassoPath = task.lassoPath;
                        if (lassoPath == null) {
                            lassoBitmap = null;
                            ToastUtil.show(R.string.error);
                            return;
                        }
                        lassoBitmap = BitmapFactory.decodeFile(lassoPath);
                        currentBitmap = lassoBitmap.copy(lassoBitmap.getConfig(), true);
                        break;

                    case 2:
                        ImageUtils.recycleBitmap(targetBitmap);
                        targetPath = task.targetPath;
                        if (targetPath == null) {
                            targetBitmap = null;
                            ToastUtil.show(R.string.error);
                            return;
                        }
                        targetBitmap = BitmapFactory.decodeFile(targetPath);
                        currentBitmap = targetBitmap.copy(targetBitmap.getConfig(), true);
                        break;
                }

                if (callback != null) {
                    callback.onRefreshTexture(() -> {
                        history.textureId = ImageUtils.uploadTexture(currentBitmap, -1, false);
                    }, true);
                }
                // The button stays selected so that the next click continues the alter cycle.
                lastButton.setSelected(true);
            }

            // Reverts an alter and shows the slot before it in the cycle: reverting slot 0 shows
            // slot 2, slot 1 shows slot 0, and slot 2 shows slot 1. Work is done only when the
            // edit now on top is an ImageHistory, which includes alter records.
            @Override
            public void accept(AlterRecord task) {
                editCount--;
                HistoryItem last = history.peekEdit();
                setEraseEnabled(false);
                if (last != null && last instanceof ImageHistory) {
                    ImageHistory maskTask = (ImageHistory) last;
                    counter = maskTask.counter;
                    ImageUtils.recycleBitmap(currentBitmap);
                    // The reverted slot is reloaded from the top record's path, and the slot to be
                    // shown is decoded again from its own path if it was freed.
                    switch (Math.abs(task.counter % 3)) {
                        case 0:
                            ImageUtils.recycleBitmap(brushBitmap);
                            brushPath = maskTask.jfaPath;
                            if (brushPath != null) {
                                brushBitmap = BitmapFactory.decodeFile(brushPath);
                            } else {
                                brushBitmap = null;
                            }

                            if (targetBitmap == null || targetBitmap.isRecycled()) {
                                if (targetPath != null) {
                                    targetBitmap = BitmapFactory.decodeFile(targetPath);
                                }
                            }
                            currentBitmap = targetBitmap.copy(targetBitmap.getConfig(), true);
                            break;
                        case 1:
                            ImageUtils.recycleBitmap(lassoBitmap);
                            lassoPath = maskTask.lassoPath;
                            if (lassoPath != null) {
                                lassoBitmap = BitmapFactory.decodeFile(lassoPath);
                            } else {
                                lassoBitmap = null;
                            }

                            if (brushBitmap == null || brushBitmap.isRecycled()) {
                                if (brushPath != null) {
                                    brushBitmap = BitmapFactory.decodeFile(brushPath);
                                }
                            }
                            currentBitmap = brushBitmap.copy(brushBitmap.getConfig(), true);
                            break;

                        case 2:
                            ImageUtils.recycleBitmap(targetBitmap);
                            targetPath = maskTask.targetPath;
                            if (targetPath != null) {
                                targetBitmap = BitmapFactory.decodeFile(targetPath);
                            } else {
                                targetBitmap = null;
                            }
                            if (lassoBitmap == null || lassoBitmap.isRecycled()) {
                                if (lassoPath != null) {
                                    lassoBitmap = BitmapFactory.decodeFile(lassoPath);
                                }
                            }
                            currentBitmap = lassoBitmap.copy(lassoBitmap.getConfig(), true);
                            break;
                    }
                }
                if (callback != null) {
                    callback.onRefreshTexture(() -> {
                        history.textureId = ImageUtils.uploadTexture(currentBitmap, -1, false);

                    }, true);
                }
                // The record captured the button's selection when generateAlter created it, so
                // reverting restores that state.
                lastButton.setSelected(task.selected);
            }
        };
    }

    /**
     * Frees every bitmap the panel holds and clears the lasso, mask, brush and unmask paths. Only
     * the lasso and target references become null; the rest keep recycled objects, which is why
     * other code tests isRecycled() as well as null.
     */
    public void recycleBitmaps() {
        ImageUtils.recycleBitmap(currentBitmap);
        ImageUtils.recycleBitmap(unMaskBitmap);
        ImageUtils.recycleBitmap(maskBitmap);
        ImageUtils.recycleBitmap(brushBitmap);
        ImageUtils.recycleBitmap(targetBitmap);
        ImageUtils.recycleBitmap(lassoBitmap);
        lassoPath = null;
        maskPath = null;
        brushPath = null;
        targetBitmap = null;
        lassoBitmap = null;
        unMaskPath = null;
    }

    /**
     * Draws the brush layer and, in target mode, the cursor bitmap into a canvas supplied by the
     * caller.
     */
    public void drawBrush(Canvas canvas) {
        brushView.draw(canvas);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xff0000ff);
        if (isTargetMode()) {
            Bitmap bitmap = cursorView.getCursorBitmap();
            // The cursor bitmap is first translated so its centre sits on the CursorRect position,
            // then scaled about that point so the centre stays fixed. For example, a 200-pixel
            // cursor at (500,400) with scale 2 covers x 300..700 and y 200..600.
            matrix.setTranslate(CursorRect.instance.position[0] - bitmap.getWidth() / 2f,
                    CursorRect.instance.position[1] - bitmap.getHeight() / 2f);
            matrix.postScale(cursorView.scale, cursorView.scale,
                    CursorRect.instance.position[0], CursorRect.instance.position[1]);
            canvas.drawBitmap(bitmap, matrix, null);
        }
    }

    /**
     * Draws only the mask layer into a canvas supplied by the caller.
     */
    public void drawMask(Canvas canvas) {
        maskView.draw(canvas);
    }


    /**
     * Each layer is invalidated after clearing so the empty state is redrawn.
     */
    public void clearViews() {
        brushView.clear();
        maskView.clear();
        brushView.invalidate();
        maskView.invalidate();
    }

    /**
     * Hides the apply button for the length of the stroke and starts the stroke on the layer or
     * layers the mode uses.
     */
    public void onTouchDown(PointF pointF) {
        savedVisibility = lastButton.getVisibility();
        lastButton.setVisibility(View.INVISIBLE);
        if (callback != null) {
            callback.onTouchState(true, getMaskColor());
        }
        // Lasso also sets the touching flag on the brush layer. Target mode reports touch state
        // false right after true, then moves the cursor instead of painting. Erase starts a stroke
        // on both layers.
        switch (mode) {
            case 0:
                // A new PointF is passed so the views never hold the caller's instance.
                brushView.startStroke(new PointF(pointF.x, pointF.y));
                break;
            case 1:
                brushView.setTouching(true);
                brushView.startStroke(new PointF(pointF.x, pointF.y));
                break;
            case 2:
                if (callback != null) {
                    callback.onTouchState(false, getMaskColor());
                }
                PointF centerP = new PointF(pointF.x, pointF.y);
                cursorView.setVisibility(View.VISIBLE);
                cursorView.setCenterP(centerP);
                break;
            case 3:
                maskView.startStroke(new PointF(pointF.x, pointF.y));
                break;
            case 4:
                brushView.startStroke(new PointF(pointF.x, pointF.y));
                maskView.startStroke(new PointF(pointF.x, pointF.y));
                break;
        }
    }

    /**
     * Ends the edit session: it hides every view, frees the bitmaps, and clears history and the
     * EdgeSmoother selection. The confirm path copies currentBitmap for the host before calling
     * this.
     */
    public void close() {
        editing = false;
        currentTask = null;
        brushView.setVisibility(View.GONE);
        maskView.setVisibility(View.GONE);
        panelRoot.setVisibility(View.GONE);
        lastButton.setVisibility(View.INVISIBLE);
        lastButton.setSelected(false);
        cursorView.setVisibility(View.GONE);
        cursorView.reset();
        recycleBitmaps();
        clearViews();
        history.clear();
        EdgeSmoother.getInstance().reset();
    }

    /**
     * Mirrors onTouchDown: each mode extends the stroke on the same layers, and target mode just
     * follows the finger with the cursor.
     */
    public void onTouchMove(PointF pointF) {
        switch (mode) {
            case 0:
                brushView.moveStroke(new PointF(pointF.x, pointF.y));
                break;
            case 1:
                brushView.moveStroke(new PointF(pointF.x, pointF.y));
                break;
            case 2:
                cursorView.setCenterP(new PointF(pointF.x, pointF.y));
                break;
            case 3:
                maskView.moveStroke(new PointF(pointF.x, pointF.y));
                break;
            case 4:
                brushView.moveStroke(new PointF(pointF.x, pointF.y));
                maskView.moveStroke(new PointF(pointF.x, pointF.y));
                break;
        }
    }

    /**
     * The mask tool uses its own highlight colour; both colours share alpha 0xAA.
     */
    public int getMaskColor() {
        return mode == 3 ? 0xAADB490F : 0xAADDFF00;
    }

    /**
     * Ends the stroke, updates that tool's counter and records a StrokeRecord with both layers'
     * strokes, the overlay id pair, the threshold and targetArea.
     */
    public void onTouchUp(PointF pointF) {
        lastButton.setVisibility(savedVisibility);
        if (callback != null) {
            callback.onTouchState(false, getMaskColor());
        }
        switch (mode) {
            case 0:
                // The id before the commit is kept so the record holds both the previous and the
                // new overlay id.
                brushView.previousOverlayId = brushView.overlayId;
                brushView.commit();
                brushCount++;
                break;
            case 1:
                brushView.previousOverlayId = brushView.overlayId;
                brushView.setTouching(false);
                brushView.invalidate();
                brushView.commit();
                lassoCount++;
                break;
            case 2:
                targetCount++;
                cursorView.setVisibility(View.INVISIBLE);
                // The tap is normalised to 0..1 of the brush layer and written back into the
                // caller's PointF. For example, (540,960) on a 1080×1920 view becomes (0.5,0.5).
                // setTargetArea uses this to put the cursor back later.
                pointF.set(pointF.x / brushView.getWidth(), pointF.y / brushView.getHeight());
                EdgeSmoother.getInstance().normCenter = new float[]{pointF.x, pointF.y};
                // The radius is converted from view pixels to bitmap pixels by getScale. With a
                // 3000-pixel-wide bitmap and a 1000-pixel-wide view the scale is 3, so a radius of
                // 40 becomes 120.
                EdgeSmoother.getInstance().smoothEdgeAsync(currentBitmap,
                        threshold, (int) (cursorView.getRadius() * getScale()), bitmap -> {
                            ThreadHelper.runOnUi(() -> {
                                brushView.applyBitmap(bitmap);
                                updateEraseButtons();
                                lastButton.setSelected(false);
                                // In target mode the record is written inside the async result,
                                // after the bitmap is applied; the return below skips the
                                // synchronous recordColor.
                                history.recordColorNotify(mode, brushView.strokes, maskView.strokes,
                                        brushView.overlayId, brushView.previousOverlayId, true, threshold, targetArea);
                                EdgeSmoother.getInstance().label = brushView.previousOverlayId;
                            });
                        });
                return;
            case 3:
                brushView.previousOverlayId = brushView.overlayId;
                maskView.commit();
                maskCount++;
                break;
            // Erase commits both layers and changes no tool counter.
            case 4:
                brushView.commit();
                maskView.commit();
                break;

        }
        // After any stroke that is not a target tap, the erase and apply buttons are refreshed and
        // the apply button is unselected, so the next click starts a new Go rather than an alter.
        updateEraseButtons();
        lastButton.setSelected(false);
        history.recordColor(mode, brushView.strokes, maskView.strokes,
                brushView.overlayId, brushView.previousOverlayId, threshold, targetArea);
    }

    @OnClick({R.id.btnBrush, R.id.btnLasso, R.id.btnTargetArea, R.id.btnErase, R.id.btnMask, R.id.btnRemovalLast})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btnBrush:
                Analytics.sendEvent("主编辑页面_移除物体_画笔");
                setMode(0);
                break;
            case R.id.btnLasso:
                Analytics.sendEvent("主编辑页面_移除物体_套索");
                setMode(1);
                break;
            case R.id.btnTargetArea:
                Analytics.sendEvent("主编辑页面_移除物体_识别");
                setMode(2);
                break;
            case R.id.btnErase:
                Analytics.sendEvent("主编辑页面_移除物体_橡皮擦");
                setMode(4);
                break;
            case R.id.btnMask:
                Analytics.sendEvent("主编辑页面_移除物体_遮罩");
                setMode(3);
                // The preference defaults to true, so the mask guide is requested once, on the
                // first mask selection; the flag is then stored as false.
                if (PrefsManager.getInstance().getPrefs().getBoolean("guideFirstUseMask", true)) {
                    if (callback != null) {
                        callback.onGuideMask();
                    }
                    PrefsManager.getInstance().getPrefs().putBoolean("guideFirstUseMask", false);
                }
                break;
            case R.id.btnRemovalLast:
                if (callback != null) {
                    // With editCount at 0 no Go or alter is in effect, so null tells the host
                    // nothing changed. Otherwise a copy is passed, because close() below recycles
                    // currentBitmap.
                    if (editCount == 0) {
                        callback.onLastBitmap(null);
                    } else {
                        callback.onLastBitmap(currentBitmap.copy(currentBitmap.getConfig(), true));

                    }
                }
                // Per-tool confirm events are sent only when an edit remains in history, one for
                // each tool that was used at least once.
                if (history.peekEdit() != null) {
                    if (maskCount > 0) {
                        Analytics.sendEvent("主编辑页面_移除物体_遮罩_确定");
                    }
                    if (lassoCount > 0) {
                        Analytics.sendEvent("主编辑页面_移除物体_套索_确定");
                    }
                    if (brushCount > 0) {
                        Analytics.sendEvent("主编辑页面_移除物体_画笔_确定");
                    }
                    if (targetCount > 0) {
                        Analytics.sendEvent("主编辑页面_移除物体_识别_确定");
                    }
                }
                if (targetCount <= 0) {
                    Analytics.sendEvent("主编辑页面_移除物体_识别_没应用");
                }
                // close runs after the host has received the bitmap, then resets the panel and
                // clears history.
                close();
                break;
        }
    }

    /**
     * Opens GuideActivity with a type chosen by mode: lasso 1, target area 2, mask 5, and 0 for
     * brush and erase.
     */
    public void openGuide() {
        Intent intent = new Intent(context, GuideActivity.class);
        int type = 0;
        if (mode == 1) {
            Analytics.sendEvent("主编辑页面_移除物体_套索_教程");
            type = 1;
        } else if (mode == 3) {
            Analytics.sendEvent("主编辑页面_移除物体_遮罩_教程");
            type = 5;
        } else if (mode == 2) {
            Analytics.sendEvent("主编辑页面_移除物体_识别_教程");
            type = 2;
        }
        Analytics.sendEvent("主编辑页面_移除物体_教程");
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * Fits the shared size slider to the mode. Lasso has no size, so the group is hidden but keeps
     * its space. Target area edits the colour threshold, and the other tools show the global
     * default brush size.
     */
    public void bindSizeBar(ViewGroup group, TextView title, SeekBar seekBar) {
        switch (mode) {
            case 1:
                group.setVisibility(View.INVISIBLE);
                break;
            case 2:
                group.setVisibility(View.VISIBLE);
                title.setText(R.string.Color_Threshold);
                seekBar.setProgress(threshold);
                break;
            case 0:
            case 3:
            case 4:
                group.setVisibility(View.VISIBLE);
                title.setText(R.string.Size);
                seekBar.setProgress(AppState.defaultBrushSize);
                break;
        }
    }

    /**
     * Same pattern for the second slider: hidden for lasso, target radius progress for target
     * area, global offset progress for the others.
     */
    public void bindOffsetBar(ViewGroup group, TextView title, SeekBar seekBar) {
        switch (mode) {
            case 1:
                group.setVisibility(View.INVISIBLE);
                break;
            case 2:
                group.setVisibility(View.VISIBLE);
                title.setText(R.string.Target_Area);
                seekBar.setProgress(targetArea);
                break;
            case 0:
            case 3:
            case 4:
                group.setVisibility(View.VISIBLE);
                title.setText(R.string.Offset);
                seekBar.setProgress(AppState.offsetProgress);
                break;
        }
    }


    /**
     * Tells the layers which tool is painting; target area (2) has no case because it moves the
     * cursor instead.
     */
    private void applyEditType() {
        switch (mode) {
            case 0:
                brushView.setEditType(0);
                break;
            case 3:
                maskView.setEditType(3);
                break;
            case 4:
                brushView.setEditType(4);
                maskView.setEditType(4);
                break;
            case 1:
                brushView.setEditType(1);
                break;
        }
    }

    /**
     * Selects the button whose index equals mode. Any pending target selection in EdgeSmoother
     * is reset on every mode change, and the edit type is set after the mode field so it reads the
     * new value.
     */
    void setMode(int mode) {
        for (int i = 0; i < removalIvList.size(); i++) {
            if (mode == i) {
                removalIvList.get(i).setSelected(true);
                removalTvList.get(i).setSelected(true);
            } else {
                removalIvList.get(i).setSelected(false);
                removalTvList.get(i).setSelected(false);
            }
        }
        this.mode = mode;
        if (callback != null) {
            callback.onModeChanged();
        }
        if (this.mode == 2) {
            setTargetVisible(true);
            cursorView.centerOnScreen();
        } else {
            setTargetVisible(false);
        }
        EdgeSmoother.getInstance().reset();
        applyEditType();
    }

    /**
     * Inpaints currentBitmap into the given output bitmap and reports an exception as false. The
     * caller must call RetouchJniUtil.init before it and dispose after it, inside lock.
     */
    private boolean inpaintJfa(Bitmap maskBitmap, Bitmap unMaskBitmap, Bitmap bitmap) {
        try {
            RetouchJniUtil.inpaintJFA(currentBitmap, maskBitmap, unMaskBitmap, bitmap);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same contract as inpaintJfa, using the Pixmix routine; used for alter slot 1.
     */
    private boolean inpaintPixmix(Bitmap maskBitmap, Bitmap unMaskBitmap, Bitmap bitmap) {
        try {
            RetouchJniUtil.inpaintPixmix(currentBitmap, maskBitmap, unMaskBitmap, bitmap);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same contract as inpaintJfa, using the Shiftmap routine; used for alter slot 2.
     */
    private boolean inpaintShiftmap(Bitmap maskBitmap, Bitmap unMaskBitmap, Bitmap bitmap) {
        try {
            RetouchJniUtil.inpaintShiftmap(currentBitmap, maskBitmap, unMaskBitmap, bitmap);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Moves to the next alter slot and shows it. A slot is computed natively when empty, decoded
     * from its PNG when recycled, or reused as it is. The shown image and the cycle position
     * change only if this task is still current once the slot is ready.
     */
    private void generateAlter() {
        // The dialog is shown only when some slot reference is null; when all three exist, the
        // result is reused or decoded without a wait.
        if (targetBitmap == null || brushBitmap == null || lassoBitmap == null) {
            loadingDialog.show();
        }
        Analytics.sendEvent("主编辑页面_loading");
        // Assigned on the UI thread before the work starts, so a cancel always stops the new task.
        AlterRecord alterTask = new AlterRecord(lassoPath, targetPath, brushPath,
                unMaskPath, maskPath, lastButton.isSelected(), counter);
        currentTask = alterTask;
        // The counter moves before a slot is chosen. After a Go (counter 0), the first alter uses
        // 1 (Pixmix), the next 2 (Shiftmap), and the third 3 % 3 = 0, which reuses the Go's JFA
        // result.
        alterTask.counter++;
        ThreadHelper.runBackground(() -> {
            // Mask and unmask are needed only when a slot may have to be computed, so they are
            // decoded from the Go's saved PNGs only in that case and only if freed.
            if (brushBitmap == null || targetBitmap == null || lassoBitmap == null) {
                if (maskBitmap == null || maskBitmap.isRecycled()) {
                    if (maskPath == null) {
                        // On failure, editCount is lowered only if this task is still current,
                        // because a cancel has already lowered it otherwise.
                        ThreadHelper.runOnUi(() -> {
                            if (alterTask == currentTask) {
                                editCount--;
                            }
                            loadingDialog.dismiss();
                            ToastUtil.show(R.string.error);
                        });
                        return;
                    }
                    maskBitmap = BitmapFactory.decodeFile(maskPath);
                }
                if (unMaskBitmap == null || unMaskBitmap.isRecycled()) {
                    if (unMaskPath == null) {
                        ThreadHelper.runOnUi(() -> {
                            if (alterTask == currentTask) {
                                editCount--;
                            }
                            loadingDialog.dismiss();
                            ToastUtil.show(R.string.error);
                        });
                        return;
                    }
                    unMaskBitmap = BitmapFactory.decodeFile(unMaskPath);
                }
            }

            Bitmap currentGenerate = null;
            // each alter cycles through the JFA, Pixmix and Shiftmap results
            switch (Math.abs(alterTask.counter % 3)) {
                case 0: {
                    if (brushBitmap == null) {
                        currentGenerate = Bitmap.createBitmap(currentBitmap.getWidth(), currentBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                        if (currentGenerate == null) {
                            ThreadHelper.runOnUi(() -> {
                                if (alterTask == currentTask) {
                                    editCount--;
                                }
                                loadingDialog.dismiss();
                            });
                            return;
                        }

                        // The native sequence runs under lock with idle cleared. Both the success
                        // and the failure path dispose and set idle back before leaving.
                        synchronized (lock) {
                            idle = false;
                            RetouchJniUtil.init(currentBitmap.getWidth(), currentBitmap.getHeight());
                            boolean ok = inpaintJfa(maskBitmap, unMaskBitmap, currentGenerate);
                            if (!ok) {
                                RetouchJniUtil.dispose();
                                idle = true;
                                ToastUtil.show(R.string.Something_went_wrong);
                                ThreadHelper.runOnUi(() -> {
                                    if (alterTask == currentTask) {
                                        editCount--;
                                    }
                                    loadingDialog.dismiss();
                                });
                                return;
                            }
                            RetouchJniUtil.dispose();
                            idle = true;
                        }
                    } else if (brushBitmap.isRecycled()) {
                        if (brushPath != null) {
                            currentGenerate = ImageUtils.decodeScaledBitmap(brushPath, currentBitmap.getWidth(), currentBitmap.getHeight(), false);
                        }
                        if (currentGenerate == null || currentGenerate.isRecycled()) {
                            ThreadHelper.runOnUi(() -> {
                                if (alterTask == currentTask) {
                                    editCount--;
                                }
                                loadingDialog.dismiss();
                            });
                            return;
                        }
                    } else {
                        // A live slot is used as it is; the reference comparison when publishing
                        // then skips saving it again.
                        currentGenerate = brushBitmap;
                    }
                    break;
                }
                case 1: {
                    if (lassoBitmap == null) {
                        currentGenerate = Bitmap.createBitmap(currentBitmap.getWidth(), currentBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                        if (currentGenerate == null) {
                            ThreadHelper.runOnUi(() -> {
                                if (alterTask == currentTask) {
                                    editCount--;
                                }
                                loadingDialog.dismiss();
                            });
                            return;
                        }
                        synchronized (lock) {

                            idle = false;
                            RetouchJniUtil.init(currentBitmap.getWidth(), currentBitmap.getHeight());
                            boolean ok = inpaintPixmix(maskBitmap, unMaskBitmap, currentGenerate);
                            if (!ok) {
                                RetouchJniUtil.dispose();
                                idle = true;
                                ToastUtil.show(R.string.Something_went_wrong);
                                ThreadHelper.runOnUi(() -> {
                                    if (alterTask == currentTask) {
                                        editCount--;
                                    }
                                    loadingDialog.dismiss();
                                });
                                return;
                            }
                            RetouchJniUtil.dispose();
                            idle = true;
                        }
                    } else if (lassoBitmap.isRecycled()) {
                        if (lassoPath != null) {
                            currentGenerate = ImageUtils.decodeScaledBitmap(lassoPath, currentBitmap.getWidth(), currentBitmap.getHeight(), false);
                        }
                        if (currentGenerate == null || currentGenerate.isRecycled()) {
                            ThreadHelper.runOnUi(() -> {
                                if (alterTask == currentTask) {
                                    editCount--;
                                }
                                loadingDialog.dismiss();
                            });
                            return;
                        }
                    } else {
                        currentGenerate = lassoBitmap;
                    }
                    break;
                }
                case 2: {
                    if (targetBitmap == null) {
                        currentGenerate = Bitmap.createBitmap(currentBitmap.getWidth(), currentBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                        if (currentGenerate == null) {
                            ThreadHelper.runOnUi(() -> {
                                if (alterTask == currentTask) {
                                    editCount--;
                                }
                                loadingDialog.dismiss();
                            });
                            return;
                        }

                        synchronized (lock) {
                            idle = false;
                            RetouchJniUtil.init(currentBitmap.getWidth(), currentBitmap.getHeight());
                            boolean ok = inpaintShiftmap(maskBitmap, unMaskBitmap, currentGenerate);
                            if (!ok) {
                                RetouchJniUtil.dispose();
                                idle = true;
                                ToastUtil.show(R.string.Something_went_wrong);
                                ThreadHelper.runOnUi(() -> {
                                    if (alterTask == currentTask) {
                                        editCount--;
                                    }
                                    loadingDialog.dismiss();
                                });
                                return;
                            }
                            RetouchJniUtil.dispose();
                            idle = true;
                        }
                    } else if (targetBitmap.isRecycled()) {
                        if (targetPath != null) {
                            currentGenerate = ImageUtils.decodeScaledBitmap(targetPath, currentBitmap.getWidth(), currentBitmap.getHeight(), false);
                        }

                        if (currentGenerate == null || currentGenerate.isRecycled()) {
                            ThreadHelper.runOnUi(() -> {
                                if (alterTask == currentTask) {
                                    editCount--;
                                }
                                loadingDialog.dismiss();
                            });
                            return;
                        }
                    } else {
                        currentGenerate = targetBitmap;
                    }
                    break;
                }
                // Unreachable for the values 0..2 that Math.abs of a remainder by 3 yields.
                default:
                    return;
            }

            // File name for a freshly computed slot. This local shadows the maskPath field, so the
            // fields below are set through "this".
            String maskPath = ImageUtils.createTempFilePath() + "_alter.png";
            // A task that is no longer current asks for a refresh instead of publishing.
            if (alterTask != currentTask) {
                ImageUtils.recycleBitmap(currentGenerate);
                if (callback != null) {
                    callback.onRefresh(false);
                }
                return;
            }
            final Bitmap generated = currentGenerate;
            // Publishing runs on the UI thread so the fields and the texture change together with
            // the history push.
            ThreadHelper.runOnUi(() -> {
                this.counter = alterTask.counter;
                AppState.pendingIndex = this.counter;
                ImageUtils.recycleBitmap(currentBitmap);
                currentBitmap = generated.copy(generated.getConfig(), true);
                switch (Math.abs(alterTask.counter % 3)) {
                    case 0:
                        // Reference equality tells a fresh result from a reused slot. Only a fresh
                        // one replaces the slot, is written to PNG and has its path stored in both
                        // the record and the field.
                        if (brushBitmap != generated) {
                            ImageUtils.recycleBitmap(brushBitmap);
                            brushBitmap = generated;
                            ImageUtils.saveBitmapPng(brushBitmap, maskPath);
                            alterTask.jfaPath = maskPath;
                            this.brushPath = maskPath;
                        }
                        break;
                    case 1:
                        if (lassoBitmap != generated) {
                            ImageUtils.recycleBitmap(lassoBitmap);
                            lassoBitmap = generated;
                            ImageUtils.saveBitmapPng(lassoBitmap, maskPath);
                            alterTask.lassoPath = maskPath;
                            this.lassoPath = maskPath;
                        }
                        break;
                    case 2:
                        if (targetBitmap != generated) {
                            ImageUtils.recycleBitmap(targetBitmap);
                            targetBitmap = generated;
                            ImageUtils.saveBitmapPng(targetBitmap, maskPath);
                            alterTask.targetPath = maskPath;
                            this.targetPath = maskPath;
                        }
                        break;
                }

                if (callback != null) {
                    callback.onRefreshTexture(() -> {
                        history.textureId = ImageUtils.uploadTexture(currentBitmap, -1, false);
                    }, true);
                }

                // The record is pushed after it holds the new path, so redoing it later can reload
                // the slot.
                history.pushAlter(alterTask);
                // Posting again runs the dismiss after the current UI work, so the dismiss
                // listener sees this task as still current and logs its timing.
                ThreadHelper.runOnUi(() -> {
                    Log.d("RemovalPanelControl", "alter: 2");
                    loadingDialog.dismiss();

                });
                if (callback != null) {
                    callback.onRefresh(false);
                }
            });
        });
    }

    /**
     * Only shows the toast when nothing can be undone; the undo itself happens elsewhere.
     */
    public void checkUndo() {
        if (!history.canUndo()) {
            ToastUtil.show(R.string.No_more_undos);
        }
    }

    /**
     * Only shows the toast when nothing can be redone.
     */
    public void checkRedo() {
        if (!history.canRedo()) {
            ToastUtil.show(R.string.No_more_redos);
        }
    }

    /**
     * Returns the live instance, which is recycled when the next result or record is applied; copy
     * it to keep it.
     */
    public Bitmap getCurrentBitmap() {
        return currentBitmap;
    }

    public void restoreButtonVisibility() {
        lastButton.setVisibility(savedVisibility);
    }

    /**
     * While the original is compared, the painted layers and the target cursor are hidden.
     */
    public void hideForCompare() {
        brushView.setVisibility(View.INVISIBLE);
        maskView.setVisibility(View.INVISIBLE);
        cursorView.setVisibility(View.INVISIBLE);
    }

    /**
     * Layers come back visible; the cursor only returns in target mode.
     */
    public void showAfterCompare() {
        brushView.setVisibility(View.VISIBLE);
        maskView.setVisibility(View.VISIBLE);
        setTargetVisible(isTargetMode());
    }

    /**
     * Resets tools, views, bitmaps, history and the target selection, then shows a copy of the
     * given image so the caller keeps its own bitmap.
     */
    public void resetWithBitmap(Bitmap currentBitmap) {
        resetState();
        currentTask = null;
        cursorView.reset();
        resetViews();
        recycleBitmaps();
        history.clear();
        EdgeSmoother.getInstance().reset();
        setCurrentBitmap(currentBitmap.copy(currentBitmap.getConfig(), true));
    }

    /**
     * Resets both layers and clears the cursor's translation and scale set by setTranslation and
     * setBrushScale.
     */
    public void resetViews() {
        brushView.reset();
        maskView.reset();
        cursorView.setTranslationX(0f);
        cursorView.setTranslationY(0f);
        cursorView.setScaleX(1f);
        cursorView.setScaleY(1f);
    }

    /**
     * Shows the cursor at the new radius. Without a stored tap it is centred; otherwise the
     * normalised tap is scaled back to view pixels, e.g. (0.5,0.5) on 1080×1920 gives (540,960).
     */
    public void setTargetArea(int value) {
        this.targetArea = value;
        cursorView.setVisibility(View.VISIBLE);
        if (EdgeSmoother.getInstance().normCenter == null) {
            cursorView.centerOnScreen();
        } else {
            PointF pointF = new PointF(EdgeSmoother.getInstance().normCenter[0] * brushView.getWidth(), EdgeSmoother.getInstance().normCenter[1] * brushView.getHeight());
            cursorView.setCenterP(pointF);
        }
        cursorView.setRadiusByProgress(value);

    }

    /**
     * Bitmap pixels per brush-layer pixel, measured on width, used to turn the cursor radius into
     * image pixels; the layer must already be laid out.
     */
    private float getScale() {
        return currentBitmap.getWidth() * 1f / brushView.getWidth();
    }

    /**
     * Resets the cursor, then runs EdgeSmoother on the current image with the threshold and scaled
     * radius. A false return means there was nothing to run on, and a toast asks for a tap first.
     * The result is applied under the stored label, recycled, and recorded as a stroke.
     */
    public void applyRemoval() {
        cursorView.reset();
        boolean result = EdgeSmoother.getInstance()
                .smoothEdgeAsync(currentBitmap, threshold, (int) (cursorView.getRadius() * getScale()), bitmap -> {
                    ThreadHelper.runOnUi(() -> {
                        brushView.applyResult(EdgeSmoother.getInstance().label, bitmap);
                        ImageUtils.recycleBitmap(bitmap);
                        // && binds tighter than ||, so this reads (enabled and erase mode) or
                        // disabled. For example, with erase enabled in brush mode the buttons are
                        // left as they are.
                        if (btnErase.isEnabled() && mode == 4 || !btnErase.isEnabled()) {
                            updateEraseButtons();
                        }

                        lastButton.setSelected(false);
                        history.recordColor(mode, brushView.strokes, maskView.strokes,
                                brushView.overlayId, brushView.previousOverlayId, threshold, targetArea);
                    });
                });
        if (!result) {
            ToastUtil.show(R.string.Please_click_where_you_want_to_remove_firstly);
        }
    }

    /**
     * Same as applyRemoval except that the cursor is not reset first.
     */
    public void applyRemovalAlt() {
        boolean result = EdgeSmoother.getInstance()
                .smoothEdgeAsync(currentBitmap, threshold, (int) (cursorView.getRadius() * getScale()), bitmap -> {
                    ThreadHelper.runOnUi(() -> {
                        brushView.applyResult(EdgeSmoother.getInstance().label, bitmap);
                        ImageUtils.recycleBitmap(bitmap);
                        if (btnErase.isEnabled() && mode == 4 || !btnErase.isEnabled()) {
                            updateEraseButtons();
                        }
                        lastButton.setSelected(false);
                        history.recordColor(mode, brushView.strokes, maskView.strokes,
                                brushView.overlayId, brushView.previousOverlayId, threshold, targetArea);
                    });
                });
        if (!result) {
            ToastUtil.show(R.string.Please_click_where_you_want_to_remove_firstly);
        }
    }

    public boolean isLassoMode() {
        return mode == 1;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public boolean isEditing() {
        return editing;
    }

    /**
     * Must be called before enterEdit and before any history callback, since those use lastButton;
     * every click on the view goes to onEraseClicked.
     */
    public void setApplyButton(View view) {
        lastButton = view;
        view.setOnClickListener(v -> {
            onEraseClicked();
        });
    }

    public boolean isTargetMode() {
        return mode == 2;
    }

    /**
     * Both layers share one base stroke width.
     */
    public void setBrushRadius(float progress) {
        brushView.setBaseStrokeWidth(progress);
        maskView.setBaseStrokeWidth(progress);
    }

    /**
     * Layers get the zoom as a drawing scale, while the cursor view itself is scaled.
     */
    public void setBrushScale(float scale) {
        brushView.setZoom(scale);
        maskView.setZoom(scale);
        cursorView.setScaleX(scale);
        cursorView.setScaleY(scale);
    }

    /**
     * Takes the given bitmap without copying and has the host upload it, passing false for
     * recycleAndCreate.
     */
    public void setCurrentBitmap(Bitmap currentBitmap) {
        this.currentBitmap = currentBitmap;
        if (callback != null) {
            callback.onRefreshTexture(() -> {
                Log.d("test", "onRemoval: " + currentBitmap.isRecycled());
                history.textureId = ImageUtils.uploadTexture(currentBitmap, -1, false);
            }, false);
        }
    }

    public void setThreshold(int progress) {
        this.threshold = progress;
    }

    /**
     * Layers shift their drawing offset, while the cursor view is translated as a whole.
     */
    public void setTranslation(float x, float y) {
        brushView.setOffset(x, y);
        maskView.setOffset(x, y);
        cursorView.setTranslationX(x);
        cursorView.setTranslationY(y);
    }

    /**
     * Starts a session with undo and redo off and all views shown; resetState uses lastButton, so
     * setApplyButton must come first.
     */
    public void enterEdit() {
        if (callback != null) {
            callback.onUndoStateChanged(false, false);
        }
        resetState();
        editing = true;
        brushView.setVisibility(View.VISIBLE);
        maskView.setVisibility(View.VISIBLE);
        panelRoot.setVisibility(View.VISIBLE);
        cursorView.setVisibility(View.VISIBLE);
    }

    /**
     * Puts tools, settings, layers and counters back to their entry values.
     */
    void resetState() {
        mode = 0;
        threshold = 20;
        targetArea = 0;
        cursorView.setRadiusByProgress(targetArea);
        EdgeSmoother.getInstance().reset();
        lastButton.setVisibility(View.INVISIBLE);
        lastButton.setSelected(false);
        // If erase was enabled, this may call setMode on its own with the last stroke's tool; the
        // setMode(mode) at the end still leaves mode 0.
        setEraseEnabled(false);
        clearViews();
        resetCounters();
        // Applies mode 0 to the buttons, cursor visibility and edit type; assigning the field
        // above is not enough on its own.
        setMode(mode);
    }

    private void resetCounters() {
        brushCount = 0;
        lassoCount = 0;
        maskCount = 0;
        editCount = 0;
        targetCount = 0;
    }


    /**
     * INVISIBLE rather than GONE keeps the cursor view in layout.
     */
    public void setTargetVisible(boolean visible) {
        if (visible) {
            cursorView.setVisibility(View.VISIBLE);
        } else {
            cursorView.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Handles the apply button: with a Go result on screen (button selected) it runs an alter,
     * otherwise it starts a new Go in the background.
     */
    private void onEraseClicked() {
        // Raised before any work; every failure or cancel path lowers it again while the task is
        // still current.
        editCount++;
        cursorView.reset();
        if (lastButton.isSelected()) {
            if (mode != 3) {
                if(mode == 1){
                    Analytics.sendEvent("主编辑页面_移除物体_套索_alter");
                }else if(mode == 4){
                    Analytics.sendEvent("主编辑页面_移除物体_橡皮擦_alter");
                }else if(mode == 0){
                    Analytics.sendEvent("主编辑页面_移除物体_画笔_alter");
                }else if(mode == 2){
                    Analytics.sendEvent("主编辑页面_移除物体_识别_alter");
                }
            }
            Analytics.sendEvent("主编辑页面_移除物体_alter");
            generateAlter();
            return;
        }

        // The per-tool event is skipped for mask mode; the general events below are sent for every
        // tool.
        if (mode != 3) {
            if(mode == 1){
                Analytics.sendEvent("主编辑页面_移除物体_套索_go");
            }else if(mode == 4){
                Analytics.sendEvent("主编辑页面_移除物体_橡皮擦_go");
            }else if(mode == 0){
                Analytics.sendEvent("主编辑页面_移除物体_画笔_go");
            }else if(mode == 2){
                Analytics.sendEvent("主编辑页面_移除物体_识别_go");
            }
        }
        Analytics.sendEvent("主编辑页面_loading");
        loadingDialog.show();
        Analytics.sendEvent("主编辑页面_移除物体_go");
        // Assigned on the UI thread before the work starts, so a cancel always stops the new task.
        ImageHistory task = new ImageHistory(counter);
        currentTask = task;
        // Capture and inpaint run off the UI thread; the task object ties the run to currentTask.
        ThreadHelper.runBackground(() -> {
            Bitmap currentGenerate = captureBrush();
            runMaskTask(currentGenerate, task);
        });
    }

    /**
     * Renders the brush layer at view size and turns every painted pixel opaque black with SRC_IN,
     * keeping its alpha, so the result is a pure shape.
     */
    private synchronized Bitmap captureBrush() {
        Bitmap out = Bitmap.createBitmap(brushView.getWidth(), brushView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        brushView.draw(canvas);
        canvas.drawColor(0xff000000, PorterDuff.Mode.SRC_IN);
        return out;
    }

    /**
     * Builds mask and unmask from the brush shape, inpaints with inpaintJfa, saves four PNGs and
     * publishes on the UI thread. The result is dropped if the task stops being current, and the
     * task fails on any missing bitmap or native error.
     */
    private void runMaskTask(Bitmap bitmap, ImageHistory task) {
        if (bitmap == null) {
            return;
        }
        // A Go starts the alter cycle at 0, so the first alter afterwards uses slot 1.
        task.counter = 0;
        // Coverage is measured on a 100×100 copy to keep it cheap: area is 1 minus the ratio
        // transparentRatio returns, and the run stops when area reaches 1.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 100, 100, false);
        float area = 1f - ImageUtils.transparentRatio(scaled, false);
        if (scaled != null && !scaled.isRecycled()) {
            scaled.recycle();
        }

        if (area >= 1f) {
            ThreadHelper.runOnUi(() -> {
                if (task == currentTask) {
                    editCount--;
                }
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                ToastUtil.show(R.string.Something_went_wrong);
            });
            return;
        }

        // The mask has the image's size and config: it is filled opaque white, then the view-sized
        // shape is stretched onto it in black. For example, a 1080-wide view on a 3240-wide image
        // is scaled by 3.
        Bitmap tempMaskBitmap = Bitmap.createBitmap(currentBitmap.getWidth(), currentBitmap.getHeight(),
                currentBitmap.getConfig());
        Canvas maskCanvas = new Canvas(tempMaskBitmap);

        maskCanvas.drawARGB(0xff, 0xff, 0xff, 0xff);
        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        paint.setFilterBitmap(true);
        paint.setXfermode(srcAtopMode);
        maskCanvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, currentBitmap.getWidth(), currentBitmap.getHeight()), paint);
        task.mask = tempMaskBitmap;
        // The unmask is built from the mask layer with the brush shape cut out.
        task.unmask = buildMaskedResult(bitmap);
        if (task.mask == null || task.unmask == null) {
            ImageUtils.recycleBitmap(task.mask);
            ImageUtils.recycleBitmap(task.unmask);
            ImageUtils.recycleBitmap(bitmap);
            ThreadHelper.runOnUi(() -> {
                if (task == currentTask) {
                    editCount--;
                }
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                ToastUtil.show(R.string.Something_went_wrong);
            });
            return;
        }

        // First staleness check, before any native work: everything made so far is freed and a
        // refresh is requested.
        if (task != currentTask) {
            ImageUtils.recycleBitmap(task.mask);
            ImageUtils.recycleBitmap(task.unmask);
            ImageUtils.recycleBitmap(bitmap);
            if (currentTask != null) {
                // The task that is current now has its startTime set to this moment, so the
                // dismiss listener times it from here.
                currentTask.startTime = System.currentTimeMillis();
            }
            if (callback != null) {
                callback.onRefresh(true);
            }
            return;
        }

        Bitmap currentGenerate = Bitmap.createBitmap(currentBitmap.getWidth(), currentBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        if (currentGenerate == null) {
            ImageUtils.recycleBitmap(task.mask);
            ImageUtils.recycleBitmap(task.unmask);
            ImageUtils.recycleBitmap(bitmap);

            ThreadHelper.runOnUi(() -> {
                if (task == currentTask) {
                    editCount--;
                }
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                ToastUtil.show(R.string.Something_went_wrong);
            });

            if (callback != null) {
                callback.onRefresh(true);
            }
            return;
        }

        // Native work runs under lock with idle false; the two log lines report whether mask and
        // unmask were recycled before and after the call.
        synchronized (lock) {
            Log.e("RemovalPanelControl", "onDoneMask  1: " + task.mask.isRecycled() + "   " + task.unmask.isRecycled() + "  ------------------");
            idle = false;
            RetouchJniUtil.init(currentBitmap.getWidth(), currentBitmap.getHeight());
            boolean ok = inpaintJfa(task.mask, task.unmask, currentGenerate);
            Log.e("RemovalPanelControl", "onDoneMask  2: " + task.mask.isRecycled() + "   " + task.unmask.isRecycled() + "------------------");

            if (!ok) {
                ImageUtils.recycleBitmap(task.mask);
                ImageUtils.recycleBitmap(task.unmask);
                ImageUtils.recycleBitmap(bitmap);
                ImageUtils.recycleBitmap(currentGenerate);
                RetouchJniUtil.dispose();
                idle = true;

                ThreadHelper.runOnUi(() -> {
                    if (task == currentTask) {
                        editCount--;
                    }
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ToastUtil.show(R.string.Something_went_wrong);
                });
                if (callback != null) {
                    callback.onRefresh(true);
                }
                return;
            }
            RetouchJniUtil.dispose();
            idle = true;
        }


        // Four PNGs are kept for history: the image before the Go, the JFA result, the mask and
        // the unmask. The history listeners decode them to rebuild state.
        task.lastShowPath = ImageUtils.createTempFilePath() + "_lastShow.png";
        ImageUtils.saveBitmapPng(currentBitmap, task.lastShowPath);

        task.jfaPath = ImageUtils.createTempFilePath() + "_jfa.png";
        ImageUtils.saveBitmapPng(currentGenerate, task.jfaPath);

        task.tempMaskPath = ImageUtils.createTempFilePath() + "_tempMask.png";
        ImageUtils.saveBitmapPng(task.mask, task.tempMaskPath);

        task.unMaskPath = ImageUtils.createTempFilePath() + "_unMask.png";
        ImageUtils.saveBitmapPng(task.unmask, task.unMaskPath);


        // Second staleness check, after the slow native and file work.
        if (task != currentTask) {
            ImageUtils.recycleBitmap(task.mask);
            ImageUtils.recycleBitmap(task.unmask);
            ImageUtils.recycleBitmap(bitmap);
            ImageUtils.recycleBitmap(currentGenerate);
            if (currentTask != null) {
                currentTask.startTime = System.currentTimeMillis();
            }

            if (callback != null) {
                callback.onRefresh(true);
            }
            return;
        }

        // Publishing on the UI thread: the old bitmaps are freed and this task's bitmaps and paths
        // become the panel's state.
        ThreadHelper.runOnUi(() -> {
            ImageUtils.recycleBitmap(bitmap);
            ImageUtils.recycleBitmap(currentBitmap);
            ImageUtils.recycleBitmap(brushBitmap);
            ImageUtils.recycleBitmap(lassoBitmap);
            ImageUtils.recycleBitmap(targetBitmap);
            ImageUtils.recycleBitmap(maskBitmap);
            ImageUtils.recycleBitmap(unMaskBitmap);
            maskBitmap = task.mask;
            unMaskBitmap = task.unmask;
            // The Go result becomes slot 0. Slots 1 and 2 are cleared so that alters compute them
            // against the new mask.
            brushBitmap = currentGenerate;
            targetBitmap = null;
            lassoBitmap = null;
            brushPath = task.jfaPath;
            lassoPath = task.lassoPath;
            targetPath = task.targetPath;
            unMaskPath = task.unMaskPath;
            maskPath = task.tempMaskPath;
            // The screen gets a copy so slot 0 stays intact when currentBitmap is recycled.
            currentBitmap = currentGenerate.copy(currentGenerate.getConfig(), true);
            counter = task.counter;
            AppState.pendingIndex = this.counter;
            // Erase is disabled without the automatic tool switch done by setEraseEnabled.
            updateEraseState(false, false);
            EdgeSmoother.getInstance().reset();
            history.pushImage(task);
            // The first-use hook fires once, guarded by a preference that defaults to true.
            if (PrefsManager.getInstance().getPrefs().getBoolean("firstGo", true)) {
                if (callback != null) {
                    callback.onFirstUse();
                }
                PrefsManager.getInstance().getPrefs().putBoolean("firstGo", false);
            }

            // The strokes have been used by this Go, so both layers are emptied.
            clearViews();
            if (callback != null) {
                callback.onRefresh(false);
                callback.onRefreshTexture(() -> {
                    history.textureId = ImageUtils.uploadTexture(currentBitmap, -1, false);
                }, true);
            }
            // Selected, so the next click on the button runs generateAlter.
            lastButton.setSelected(true);
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Counts opaque pixels in a 100×100 copy of the brush layer; a failed capture counts as empty.
     */
    private boolean isBrushEmpty() {
        Bitmap bitmap = ImageUtils.captureView(brushView);
        if (bitmap == null) {
            return true;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 100, 100, false);
        // createScaledBitmap can return the same object when the size already matches, so the
        // source is recycled only when it differs.
        if (scaled != bitmap) {
            ImageUtils.recycleBitmap(bitmap);
        }

        return ImageUtils.countOpaquePixels(scaled, true) == 0;
    }

    /**
     * Same check as isBrushEmpty, run on the mask layer.
     */
    private boolean isMaskEmpty() {
        Bitmap bitmap = ImageUtils.captureView(maskView);
        if (bitmap == null) {
            return true;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 100, 100, false);
        if (scaled != bitmap) {
            ImageUtils.recycleBitmap(bitmap);
        }

        return ImageUtils.countOpaquePixels(scaled, true) == 0;
    }

    /**
     * Enables or disables erase, with the automatic tool switch from updateEraseState.
     */
    void setEraseEnabled(boolean enabled) {
        updateEraseState(enabled, true);
    }

    /**
     * Sets the erase icon, label and button together. With automations on, turning erase off when
     * it was on switches to the last colour record's tool, or to brush when history has none; a
     * record with tool 4 matches no case and leaves the mode as it is.
     */
    private void updateEraseState(boolean enabled, boolean automations) {
        boolean origin = btnErase.isEnabled();
        ivErase.setEnabled(enabled);
        tvErase.setEnabled(enabled);
        btnErase.setEnabled(enabled);
        if (origin && !enabled && automations) {
            StrokeRecord lastTask = history.peekColor();
            if (lastTask != null) {
                switch (lastTask.tool) {
                    case 0:
                        setMode(0);
                        break;
                    case 1:
                        setMode(1);
                        break;
                    case 3:
                        setMode(3);
                        break;
                    case 2:
                        setMode(2);
                        break;
                }
            } else {
                setMode(0);
            }
        }
    }

    /**
     * Erase is enabled when either layer has paint. The apply button is shown, unselected, only
     * when the brush layer has paint, because a Go inpaints only that shape.
     */
    void updateEraseButtons() {
        boolean hasTarget = !isBrushEmpty();
        boolean hasMask = !isMaskEmpty();

        setEraseEnabled(hasTarget || hasMask);
        if (hasTarget) {
            lastButton.setVisibility(View.VISIBLE);
            lastButton.setSelected(false);
        } else {
            lastButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Takes the view-sized brush shape and returns an image-sized white bitmap that is black where
     * the mask tool painted outside that shape.
     */
    private Bitmap buildMaskedResult(Bitmap mask) {
        Bitmap result = Bitmap.createBitmap(maskView.getWidth(), maskView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas resultCanvas = new Canvas(result);
        maskView.draw(resultCanvas);
        // Turns mask strokes opaque black with SRC_IN; DST_OUT below then removes every part
        // covered by the brush shape.
        resultCanvas.drawColor(0xff000000, PorterDuff.Mode.SRC_IN);
        if (mask != null) {
            if (paint == null) {
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            paint.setFilterBitmap(true);
            paint.setXfermode(dstOutMode);
            resultCanvas.drawBitmap(mask, new Rect(0, 0, mask.getWidth(), mask.getHeight()),
                    new RectF(0, 0, maskView.getWidth(), maskView.getHeight()), paint);
        }

        // The white background makes unpainted areas read white, as in the mask from runMaskTask;
        // the view-sized result is stretched to image size.
        Bitmap out = Bitmap.createBitmap(currentBitmap.getWidth(), currentBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(0xffffffff);
        canvas.drawBitmap(result, new Rect(0, 0, result.getWidth(), result.getHeight()),
                new RectF(0, 0, out.getWidth(), out.getHeight()), null);
        ImageUtils.recycleBitmap(result);
        return out;
    }

    /**
     * Hooks to the host. onRefreshTexture gets a runnable that uploads currentBitmap and stores
     * the id; results and history pass true, setCurrentBitmap passes false.
     */
    public interface Callback {
        void onUndoStateChanged(boolean canUndo, boolean canRedo);

        void onLastBitmap(Bitmap currentBitmap);

        void onGuideMask();

        void onTouchState(boolean touch, int color);

        void onModeChanged();

        /**
         * Called with true after a Go fails, is cancelled while idle, or is found stale, and with
         * false after a published Go or alter and after a stale alter.
         */
        void onRefresh(boolean runLastTask);

        void onRefreshTexture(Runnable run, boolean recycleAndCreate);

        void onFirstUse();
    }
}
