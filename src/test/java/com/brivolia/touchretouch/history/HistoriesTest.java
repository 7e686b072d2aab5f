/*
 * Drives each of the editor's undo/redo histories through short sequences and checks the order and
 * routing of callbacks. Most histories are singletons reached through instance fields, so each
 * test first resets or replaces their stacks, limits and listeners directly. Handlers append
 * strings to the calls list, and the whole list is compared at the end, so both order and target
 * are checked. A buffer bound to 4 by 4 shows that a dropped record released it when its texture
 * id reads -1. Toasts are read after idling the main looper.
 */
package com.brivolia.touchretouch.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.brivolia.touchretouch.bean.Filter;
import com.brivolia.touchretouch.bean.adjust.Adjust;
import com.brivolia.touchretouch.opengl.core.FrameBuffer;
import com.brivolia.touchretouch.retouch.model.AdjustItem;
import com.brivolia.touchretouch.retouch.model.EditRecord;
import com.brivolia.touchretouch.retouch.model.FilterPair;
import com.brivolia.touchretouch.retouch.model.TransformState;
import com.brivolia.touchretouch.retouch.model.layer.LayerStep;
import com.brivolia.touchretouch.retouch.model.step.EditStep;
import com.brivolia.touchretouch.retouch.model.step.PointStep;
import com.brivolia.touchretouch.retouch.model.texture.TextureState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

/** Undo/redo order, routing and limits of the editor's histories. */
@RunWith(RobolectricTestRunner.class)
public class HistoriesTest {

    /**
     * Filled by the handlers in call order. JUnit makes a new instance of the class for each test
     * method, so each test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * bind gives the buffer a texture id, so a later -1 from getTextureId shows the history
     * released it.
     */
    private static FrameBuffer allocated() {
        FrameBuffer frameBuffer = new FrameBuffer();
        frameBuffer.bind(4, 4);
        return frameBuffer;
    }

    private static String lastToast() {
        // The main looper is idled first so a toast posted by undo or redo has been shown before
        // its text is read.
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast().toString();
    }

    /**
     * Logs the handler's name with the record type, so the expected list shows which handler
     * received each record.
     */
    private EditHistory.OperationHandler editHandler(String name) {
        return new EditHistory.OperationHandler() {
            @Override
            public void redoOperation(EditRecord record) {
                calls.add("redo " + name + " " + record.type);
            }

            @Override
            public void undoOperation(EditRecord record) {
                calls.add("undo " + name + " " + record.type);
            }
        };
    }

    /** At the limit the oldest record is dropped and its buffer freed; every new record drops the redo steps. */
    @Test
    public void editHistoryDropsTheOldestAtItsLimitAndEachAddClearsRedo() {
        EditHistory.instance.reset();
        EditHistory history = EditHistory.instance;
        // With a limit of 3, the fourth add has to drop the drawing record at the bottom of the
        // stack.
        history.maxHistorySize = 3;
        history.repairHandler = editHandler("repair");
        FrameBuffer oldest = allocated();
        history.addDrawing(1, 2, oldest, oldest, 30, 30);
        history.addFilters(3, 4, null, allocated(), 30, 30);
        history.addAdjust(5, 6, null, allocated(), 30, 30);
        // Taken before the fourth add: once the oldest record is dropped, the record at index 1
        // moves to index 0, which assertSame then shows.
        EditRecord second = history.undoStack.get(1);
        history.addMosaic(7, 8, null, allocated(), 30, 30);

        assertEquals(3, history.undoStack.size());
        assertSame(second, history.undoStack.get(0));
        // oldest was passed as both buffers of the drawing record, and its texture id of -1 shows
        // the dropped record released it.
        assertEquals(-1, oldest.getTextureId());

        history.undo();
        history.undo();
        assertEquals(2, history.redoStack.size());
        // Two undos leave two records to redo; the blur add empties the redo stack and leaves two
        // records on the undo stack.
        history.addBlur(9, 10, null, allocated(), 30, 30);
        assertTrue(history.redoStack.isEmpty());
        assertEquals(2, history.undoStack.size());
        assertEquals(9, history.undoStack.get(0).type);
        assertEquals(10, history.undoStack.get(1).type);
    }

    /** Undo takes the newest record first and redo gives it back; restore and crop have their own handlers. */
    @Test
    public void editHistoryUndoesNewestFirstAndRoutesRestoreAndCropToTheirHandlers() {
        EditHistory.instance.reset();
        EditHistory history = EditHistory.instance;
        history.maxHistorySize = 8;
        history.repairHandler = editHandler("repair");
        history.restoreHandler = editHandler("restore");
        history.cropHandler = editHandler("crop");
        // Restore goes to restoreHandler, crop to cropHandler and stamp to repairHandler, as the
        // expected list shows: "undo repair 4" is the stamp.
        history.addRestore(null, null, 1, 2, 3);
        history.addCrop(1, 2, null, null, 4, 4, "a", "b", "c", "d");
        history.addStamp(1, 2, null, null, 4, 4);
        for (int i = 0; i < 3; i++) {
            history.undo();
        }
        // The fourth undo finds the stack empty: it adds nothing to calls and only shows the "No
        // more undos" toast.
        history.undo();
        assertEquals("No more undos", lastToast());
        // The two redos give back restore and then crop, the reverse of the undo order. This
        // leaves the stamp on the redo stack and two records to undo.
        history.redo();
        history.redo();

        assertEquals(Arrays.asList("undo repair 4", "undo crop 6", "undo restore 3", "redo restore 3", "redo crop 6"), calls);
        assertEquals(2, history.undoStack.size());
        assertEquals(1, history.redoStack.size());
    }

    /** Normal, smart and shape steps go to their own listeners, newest first; a new step drops the redo steps. */
    @Test
    public void textureHistoryRoutesEachBlurStepToItsListener() {
        // A new TextureHistory rather than a shared instance, so no reset is needed; each listener
        // captures its own name from the loop.
        TextureHistory history = new TextureHistory();
        for (String name : new String[]{"blur", "smart", "shape"}) {
            TextureHistory.OperationListener listener = new TextureHistory.OperationListener() {
                @Override
                public void onRedo(EditStep step) {
                    calls.add("redo " + name);
                }

                @Override
                public void onUndo(EditStep step) {
                    calls.add("undo " + name);
                }
            };
            if (name.equals("blur")) {
                history.blurListener = listener;
            } else if (name.equals("smart")) {
                history.smartBlurListener = listener;
            } else {
                history.shapeBlurListener = listener;
            }
        }
        history.addNormalStep(-1, 0, 40, 0, 20);
        history.addSmartStep(0, 40, 60, 20, 20);
        history.addShapeStep(2, 60, 60, 20, 30, 100, 100, false, false,
                new PointStep(null, 1, 0), new PointStep(null, 1.5f, 90));
        // Three undos take shape, smart and blur, newest first. The redo gives back blur, leaving
        // smart and shape to redo.
        history.undo();
        history.undo();
        history.undo();
        history.redo();
        assertEquals(Arrays.asList("undo shape", "undo smart", "undo blur", "redo blur"), calls);

        // A new step after that redo empties the redo stack, so the undo stack holds the redone
        // blur and this step.
        history.addNormalStep(0, 40, 80, 20, 20);
        assertTrue(history.redoStack.isEmpty());
        assertEquals(2, history.undoStack.size());
    }

    /**
     * Erase and restore steps go to their own listeners; undo hands over the buffer and texture from
     * before the stroke, redo those after it; at the limit the oldest step's old buffer is freed.
     */
    @Test
    public void eraserHelperHandsUndoTheOldStateAndRedoTheNew() {
        EraserHelper helper = EraserHelper.instance;
        // release(false) empties the shared helper before the limit of 2 is set.
        helper.release(false);
        helper.maxHistorySize = 2;
        List<Object> seen = new ArrayList<>();
        helper.eraseListener = new EraserHelper.OnUndoRedoListener() {
            @Override
            public void onRedo(LayerStep step) {
                seen.add("redo erase");
                seen.add(step.sourceTexture);
                seen.add(step.originX);
            }

            @Override
            public void onUndo(LayerStep step) {
                seen.add("undo erase");
                seen.add(step.targetTexture);
                seen.add(step.originY);
            }
        };
        helper.restoreListener = new EraserHelper.OnUndoRedoListener() {
            @Override
            public void onRedo(LayerStep step) {
                seen.add("redo restore");
            }

            @Override
            public void onUndo(LayerStep step) {
                seen.add("undo restore");
            }
        };
        FrameBuffer firstBefore = allocated();
        FrameBuffer before = allocated();
        FrameBuffer after = allocated();
        // Three records with a limit of 2 drop the first erase, and its before buffer is then
        // released.
        helper.recordErase(firstBefore, allocated(), 10, 11);
        helper.recordErase(before, after, 20, 21);
        helper.recordRestore(allocated(), allocated(), 30, 31);

        assertEquals(2, helper.undoStack.size());
        assertEquals(-1, firstBefore.getTextureId());
        helper.undo();
        helper.undo();
        helper.redo();
        // The expected list shows where recordErase stores its arguments. before becomes
        // targetTexture and 20 becomes originY, both read on undo; after becomes sourceTexture and
        // 21 becomes originX, both read on redo.
        assertEquals(Arrays.asList("undo restore", "undo erase", before, 20, "redo erase", after, 21), seen);
    }

    /** The stamp eraser keeps the same limit and routes erase, restore and reverse steps to their handlers. */
    @Test
    public void stampEraserHelperRoutesByStepTypeWithinItsLimit() {
        StampEraserHelper helper = StampEraserHelper.instance;
        helper.release(false);
        helper.maxUndoSteps = 2;
        for (String name : new String[]{"erase", "restore"}) {
            StampEraserHelper.HistoryHandler handler = new StampEraserHelper.HistoryHandler() {
                @Override
                public void undo(LayerStep step) {
                    calls.add("undo " + name + " " + step.originY);
                }

                @Override
                public void redo(LayerStep step) {
                    calls.add("redo " + name + " " + step.originX);
                }
            };
            if (name.equals("erase")) {
                helper.eraseHandler = handler;
            } else {
                helper.restoreHandler = handler;
            }
        }
        // With a limit of 2, the restore drops the first erase, so the third undo finds the stack
        // empty and logs nothing. The third argument is read as originY on undo and the fourth as
        // originX on redo.
        helper.doErase(allocated(), allocated(), 1, 2);
        helper.doErase(allocated(), allocated(), 3, 4);
        helper.doRestore(allocated(), allocated(), 5, 6);
        helper.undo();
        helper.undo();
        helper.undo();
        helper.redo();
        assertEquals(Arrays.asList("undo restore 5", "undo erase 3", "redo erase 4"), calls);
        // The latest toast comes from the redo and names the erase step.
        assertEquals("Redo: Erase", lastToast());
    }

    /** Clone-stamp steps stay within the limit, and a new one drops the redo steps. */
    @Test
    public void stampHelperDropsTheOldestAtItsLimitAndANewStepClearsRedo() {
        StampHelper helper = StampHelper.instance;
        helper.release(false);
        helper.maxUndoSteps = 2;
        FrameBuffer oldestTarget = allocated();
        // The third stamp drops the first one, which releases oldestTarget. The bottom record is
        // then the variant stamp, with type 2.
        helper.doCloneStamp(oldestTarget, allocated(), allocated(), allocated(), 8, 8, 1, 1);
        helper.doCloneStampVariant(allocated(), allocated(), allocated(), allocated(), 8, 8, 2, 2);
        helper.doCloneStamp(allocated(), allocated(), allocated(), allocated(), 8, 8, 3, 3);
        assertEquals(2, helper.undoStack.size());
        assertEquals(-1, oldestTarget.getTextureId());
        assertEquals(2, helper.undoStack.get(0).type);

        // A record is moved to redo by hand, without calling undo, and the next stamp still
        // empties the redo stack.
        TextureState undone = helper.undoStack.pop();
        helper.redoStack.push(undone);
        helper.doCloneStamp(allocated(), allocated(), allocated(), allocated(), 8, 8, 4, 4);
        assertTrue(helper.redoStack.isEmpty());
    }

    /** Repair steps undo newest first; the listener hears the step and the "disabled" flags of both buttons. */
    @Test
    public void repairHistoryUndoesNewestFirstAndReportsDisabledButtons() {
        RepairHistory history = RepairHistory.instance;
        // The step lists are replaced directly. Cleanser is added last, so it is the first to
        // undo.
        history.undoSteps = new ArrayList<>();
        history.redoSteps = new ArrayList<>();
        HistoryStep repair = new HistoryStep(1, 0, "before", "after");
        HistoryStep cleanser = new HistoryStep(2, "label", new ArrayList<>());
        history.undoSteps.add(repair);
        history.undoSteps.add(cleanser);
        history.stepListener = new RepairHistory.OnRepairStepListener() {
            @Override
            public void onRedo(HistoryStep step) {
                calls.add("redo " + step.kind);
            }

            @Override
            public void onUndo(HistoryStep step) {
                calls.add("undo " + step.kind);
            }
        };
        history.stateListener = new RepairHistory.OnRepairStateListener() {
            @Override
            public void onUndoEnabledChanged(boolean isUndoDisabled) {
                calls.add("undo disabled " + isUndoDisabled);
            }

            @Override
            public void onRedoEnabledChanged(boolean isRedoDisabled) {
                calls.add("redo disabled " + isRedoDisabled);
            }
        };
        // Each undo reports the step, then the undo flag, then the redo flag; redo reports the
        // redo flag before the undo flag. Undo reads as disabled only after the second undo
        // empties the list.
        history.undo();
        // The toast after the first undo names the cleanser step, which has kind 2.
        assertEquals("Undo: Cleanser", lastToast());
        history.undo();
        history.redo();
        assertEquals(Arrays.asList("undo 2", "undo disabled false", "redo disabled false",
                "undo 1", "undo disabled true", "redo disabled false",
                "redo 1", "redo disabled false", "undo disabled false"), calls);
        assertEquals(Arrays.asList(repair), history.undoSteps);
        assertEquals(Arrays.asList(cleanser), history.redoSteps);
    }

    /** Crop transforms undo newest first; recording drops the redo steps and reports undo available, redo empty. */
    @Test
    public void cropHistoryRecordsTransformsAndUndoesNewestFirst() {
        // clearHistory empties the shared instance. The state listener gets (undoEmpty, redoEmpty)
        // after every record, undo and redo.
        CropHistory history = CropHistory.INSTANCE;
        history.clearHistory();
        List<TransformState> undone = new ArrayList<>();
        List<TransformState> redone = new ArrayList<>();
        history.operationListener = new CropHistory.OperationListener() {
            @Override
            public void onUndo(TransformState state) {
                undone.add(state);
            }

            @Override
            public void onRedo(TransformState state) {
                redone.add(state);
            }
        };
        history.stateListener = (undoEmpty, redoEmpty) -> calls.add(undoEmpty + "/" + redoEmpty);
        history.recordTransform(new Matrix(), 0, 1f, 0f, 0f, new RectF(0, 0, 10, 10));
        history.recordTransform(new Matrix(), 0, 2f, 0f, 0f, new RectF(0, 0, 5, 5));
        // Peeked before undoing, so the first onUndo can be checked by identity against the newest
        // record.
        TransformState newest = history.undoStack.peek();
        history.undo();
        history.undo();
        history.redo();
        history.recordTransform(new Matrix(), 0, 3f, 0f, 0f, new RectF(0, 0, 8, 8));

        assertSame(newest, undone.get(0));
        assertSame(undone.get(1), redone.get(0));
        assertTrue(history.redoStack.isEmpty());
        // The trace runs: two records give false/true twice, the first undo gives false/false, the
        // second undo true/false, the redo false/false, and the last record false/true because it
        // clears redo.
        assertEquals(Arrays.asList("false/true", "false/true", "false/false", "true/false", "false/false", "false/true"), calls);
    }

    /** Filter and adjust steps move between the stacks; adjust's undo also hands over the step to go back to. */
    @Test
    public void filterAndAdjustHistoriesMoveStepsAndReportEmptyStacks() {
        FilterHistory filters = FilterHistory.instance;
        // The stacks are replaced with new ones so no state from other tests remains; the pair is
        // pushed by hand rather than recorded.
        filters.undoStack = new Stack<>();
        filters.redoStack = new Stack<>();
        FilterPair pair = new FilterPair(new Filter(), Filter.getNoneFilter());
        filters.undoStack.push(pair);
        filters.listener = new FilterHistory.OnFilterHistoryListener() {
            @Override
            public void onUndone(FilterPair p) {
                calls.add("filter undo " + (p == pair));
            }

            @Override
            public void onRedone(FilterPair p) {
                calls.add("filter redo " + (p == pair));
            }

            @Override
            public void onStackStateChanged(boolean undoEmpty, boolean redoEmpty) {
                calls.add(undoEmpty + "/" + redoEmpty);
            }
        };
        // Undo reports the pair and then true/false; redo reports it and then false/true.
        filters.undo();
        filters.redo();

        AdjustHistory adjusts = AdjustHistory.instance;
        adjusts.undoStack = new Stack<>();
        adjusts.redoStack = new Stack<>();
        // first (kind 1) sits below second (kind 3), so undo takes second first and passes first
        // as the item to go back to.
        AdjustItem first = new AdjustItem(1, new Adjust());
        AdjustItem second = new AdjustItem(3, new Adjust());
        adjusts.undoStack.push(first);
        adjusts.undoStack.push(second);
        adjusts.listener = new AdjustHistory.AdjustHistoryListener() {
            @Override
            public void onUndo(AdjustItem last, AdjustItem previous) {
                calls.add("adjust undo " + last.kind + " back to " + (previous == null ? "none" : previous.kind));
            }

            @Override
            public void onStateChanged(boolean undoEmpty, boolean redoEmpty) {
                calls.add(undoEmpty + "/" + redoEmpty);
            }

            @Override
            public void onRedo(AdjustItem item) {
                calls.add("adjust redo " + item.kind);
            }
        };
        // The second undo takes first with no previous item, so it passes null, logged as "none",
        // and reports true/false.
        adjusts.undo();
        adjusts.undo();
        // The latest toast is the one from the second undo, for the kind 1 item.
        assertEquals("Undo: Light", lastToast());
        // Redo gives back first, the last item undone, and reports false/false.
        adjusts.redo();

        assertEquals(Arrays.asList("filter undo true", "true/false", "filter redo true", "false/true",
                "adjust undo 3 back to 1", "false/false", "adjust undo 1 back to none", "true/false",
                "adjust redo 1", "false/false"), calls);
    }
}
