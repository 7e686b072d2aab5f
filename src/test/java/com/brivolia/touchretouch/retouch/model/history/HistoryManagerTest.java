/*
 * Tests the shared HistoryManager instance through listeners that log each undo, each redo and
 * each change in undo/redo availability. One list therefore shows both the order of replays and
 * what the manager reported after every step.
 */
package com.brivolia.touchretouch.retouch.model.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.brivolia.touchretouch.callback.DualCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The object-removal panel's history: stack order, what it reports, and which listener replays a record. */
@RunWith(RobolectricTestRunner.class)
public class HistoryManagerTest {

    /**
     * A singleton, so setUp clears it and installs fresh listeners before each test.
     */
    private final HistoryManager history = HistoryManager.instance;
    private final List<String> calls = new ArrayList<>();

    /**
     * accept logs an undo and reject logs a redo, tagged with the listener's name, so the log
     * shows which type of record was replayed.
     */
    private <T> DualCallback<T> listener(String name) {
        return new DualCallback<T>() {
            @Override
            public void accept(T value) {
                calls.add("undo " + name);
            }

            @Override
            public void reject(T value) {
                calls.add("redo " + name);
            }
        };
    }

    @Before
    public void setUp() {
        history.clear();
        history.strokeListener = listener("stroke");
        history.imageListener = listener("image");
        history.alterListener = listener("alter");
        // Logs canUndo and canRedo as "true/false" style text.
        history.stateListener = (canUndo, canRedo) -> calls.add(canUndo + "/" + canRedo);
    }

    /** Undo (accept) and redo (reject) go to the listener of the record's type, newest first; a push drops the redo records. */
    @Test
    public void routesRecordsByTypeNewestFirstAndAPushClearsRedo() {
        history.recordColor(0, new ArrayList<>(), new ArrayList<>(), "t", "l", 10, 1);
        history.pushImage(new ImageHistory(1));
        history.pushAlter(new AlterRecord("src", "res", "name", "old", "new", true, 2));
        history.undo();
        history.undo();
        history.undo();
        // With the stack empty, undo returns false and, per the expected log, reports no new
        // state.
        assertFalse(history.undo());
        history.redo();
        history.pushImage(new ImageHistory(2));

        // Trace: each of the three pushes reports true/false. The undos replay alter, image and
        // stroke, reporting true/true twice and then false/true. The redo replays stroke and
        // reports true/true, and the final push reports true/false because the redo record is
        // dropped.
        assertEquals(Arrays.asList("true/false", "true/false", "true/false",
                "undo alter", "true/true", "undo image", "true/true", "undo stroke", "false/true",
                "redo stroke", "true/true", "true/false"), calls);
        assertFalse(history.canRedo());
        // The stroke record and the second image record remain.
        assertEquals(2, history.undoStack.size());
    }

    /** A record whose replay fails goes back to the stack it came from, with an error toast. */
    @Test
    public void aFailedUndoLeavesTheRecordToUndoAgain() {
        ImageHistory image = new ImageHistory(1);
        history.pushImage(image);
        history.imageListener = new DualCallback<ImageHistory>() {
            @Override
            public void accept(ImageHistory value) {
                throw new IllegalStateException("mask missing");
            }

            @Override
            public void reject(ImageHistory value) {
            }
        };
        history.undo();
        // Runs queued main-thread work, including any posted toast, before the checks.
        ShadowLooper.idleMainLooper();

        assertSame(image, history.undoStack.peek());
        assertFalse(history.canRedo());
        assertEquals("error", ShadowToast.getTextOfLatestToast().toString().toLowerCase());
    }
}
