/*
 * Robolectric tests drive the photo editor with real clicks, touches and pinches on
 * native-graphics bitmaps, then read its histories and bitmaps to check each tool. The helpers
 * start an editor over a fixture photo and give its GL surface the size of the fitted frame. They
 * wait on the GL thread and the main looper so that background results are in place before any
 * assertion. The singletons RepairHistory, EditHistory, HistoryManager and AppState carry state
 * between tools and between tests, which is why the editor helper resets the repair stacks first.
 * Touch helpers map image pixels to view pixels through frameRect, so a stroke lands on the same
 * image spot however the photo is fitted.
 */
package com.brivolia.touchretouch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivolia.touchretouch.AppState;
import com.brivolia.touchretouch.Fixtures;
import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.history.EditHistory;
import com.brivolia.touchretouch.history.HistoryStep;
import com.brivolia.touchretouch.history.RepairHistory;
import com.brivolia.touchretouch.retouch.model.history.AlterRecord;
import com.brivolia.touchretouch.retouch.model.history.HistoryItem;
import com.brivolia.touchretouch.retouch.model.history.HistoryManager;
import com.brivolia.touchretouch.retouch.model.history.ImageHistory;
import com.brivolia.touchretouch.retouch.model.history.StrokeRecord;
import com.brivolia.touchretouch.ui.remote.PrefsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The editor, object removal, quick repair and cleanser, restore brush. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditActivityTest {

    /** The editor on a w x h photo (red | blue, a white square in the middle), its GL surface handed over. */
    static EditActivity editor(int w, int h) throws Exception {
        return editor(Fixtures.photo(w, h));
    }

    /**
     * Starts the editor and waits until layout has produced frameRect, because the surface size
     * comes from that rect. The final flushGl makes sure whatever the surface hand-over queued on
     * the GL thread has run before the test touches or reads anything.
     */
    static EditActivity editor(Bitmap photo) throws Exception {
        // Left behind by an editor of an earlier test that was never destroyed.
        RepairHistory.instance.undoSteps = new ArrayList<>();
        // Both stacks start empty, so checks such as undoSteps.size() == 1 count only this test's
        // repairs.
        RepairHistory.instance.redoSteps = new ArrayList<>();
        EditActivity editor = EditorTools.editor(photo);
        // Until layout has run, frameRect is null and the wInt() call below would throw.
        waitFor(() -> editor.frameRect != null);
        Fixtures.giveSurface(editor.surfaceView, editor.frameRect.wInt(), editor.frameRect.hInt());
        EditorTools.flushGl(editor.surfaceView);
        return editor;
    }

    /**
     * Polls up to 200 rounds, with Fixtures.idle(50) between them, and fails through assertTrue if
     * the condition still does not hold. The last check evaluates the supplier once more, so a
     * condition that becomes true on the final idle still passes.
     */
    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 200 && !holds(done); i++) {
            Fixtures.idle(50);
        }
        assertTrue(holds(done));
    }

    /** A bitmap the background work is swapping out reads as "not yet". */
    private static boolean holds(BooleanSupplier done) {
        try {
            // Only IllegalStateException is caught and read as false; any other exception from the
            // supplier propagates and fails the test.
            return done.getAsBoolean();
        } catch (IllegalStateException recycled) {
            return false;
        }
    }

    /** Clicks and lets the main looper run, so that ButterKnife takes the next click too. */
    static void click(View view) {
        view.performClick();
        Fixtures.idle(0);
    }

    static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    static String toast() {
        // String.valueOf turns a missing toast text into the string "null", so assertEquals
        // compares two strings instead of failing on a null.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    static int pixel(Bitmap bitmap, int x, int y) {
        // Forces alpha to full so the result compares with opaque Color constants. For example, a
        // stored 0x00FFFFFF reads as 0xFFFFFFFF, which is Color.WHITE.
        return bitmap.getPixel(x, y) | 0xFF000000;
    }

    static Bitmap current() {
        // The editor's committed image lives in the EditHistory singleton, so this returns
        // whatever the last tool left there.
        return EditHistory.instance.getCurrentBitmap();
    }

    /** One finger from (x0, y0) to (x1, y1) in image pixels, on the view over the image. */
    static void stroke(EditActivity editor, View view, float x0, float y0, float x1, float y1) {
        // Scale is view pixels per image pixel. A 400-pixel-wide image fitted to a 360-wide frame
        // gives 0.9, so image x 200 becomes ox + 180. This needs current() to be non-null.
        float scale = editor.frameRect.width / current().getWidth();
        float ox = editor.frameRect.x, oy = editor.frameRect.y;
        // One offscreen bitmap is reused for every frame drawn during the stroke.
        Bitmap frame = Bitmap.createBitmap(view.getRootView().getWidth(), view.getRootView().getHeight(), Bitmap.Config.ARGB_8888);
        long t = SystemClock.uptimeMillis();
        // When the start and end points are equal, the eight moves stay on one spot, so the stroke
        // acts as a tap with movement events.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, ox + x0 * scale, oy + y0 * scale, 0));
        for (int i = 1; i <= 8; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    ox + (x0 + (x1 - x0) * i / 8) * scale, oy + (y0 + (y1 - y0) * i / 8) * scale, 0));
            // A frame is drawn after each move, as on a device (the erase commit reuses its paint).
            view.getRootView().draw(new Canvas(frame));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, ox + x1 * scale, oy + y1 * scale, 0));
        // Lets the handlers posted by the up event run before the caller checks the records.
        Fixtures.idle(150);
    }

    /** Two fingers about (cx, cy) in view pixels, spreading from span 2*from to 2*to while moving by pan. */
    static void pinch(View view, float cx, float cy, float from, float to, float pan) {
        long t = SystemClock.uptimeMillis();
        // Both events keep downTime t, so the view sees one gesture that starts with pointer 0.
        view.dispatchTouchEvent(touches(t, MotionEvent.ACTION_DOWN, cx - from, cy));
        // The shift binds tighter than the |, so this marks pointer index 1 as the finger going
        // down.
        view.dispatchTouchEvent(touches(t, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                cx - from, cy, cx + from, cy));
        // x and half live outside the loop so that the pointer-up and up events use the last
        // move's positions. With cx 180, from 30, to 80 and pan 60, the fingers end at 160 and
        // 320.
        float x = cx, half = from;
        for (int i = 1; i <= 5; i++) {
            x = cx + pan * i / 5;
            half = from + (to - from) * i / 5;
            view.dispatchTouchEvent(touches(t, MotionEvent.ACTION_MOVE, x - half, cy, x + half, cy));
        }
        view.dispatchTouchEvent(touches(t, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                x - half, cy, x + half, cy));
        view.dispatchTouchEvent(touches(t, MotionEvent.ACTION_UP, x - half, cy));
        Fixtures.idle(150);
    }

    private static MotionEvent touches(long t, int action, float... xy) {
        // Pointers get ids 0 to n-1 from consecutive x, y pairs; with an odd-length array, the
        // last value is ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // eventTime is taken now, while downTime stays the gesture's start. The trailing arguments
        // are metaState, buttonState, x and y precision, deviceId, edgeFlags, source and flags.
        return MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Quick repair with the largest brush on the white square; the work image is repaired once. */
    static void repairSquare(EditActivity editor) throws Exception {
        click(editor, R.id.quickRepairBtn);
        // Progress 100 sets the brush radius so that the short stroke covers the middle square.
        editor.radiusSeekBar.setProgress(100);
        stroke(editor, editor.touchPointView, 195, 150, 205, 150);
        // Waits for both the single repair step and the closed progress dialog, so that the work
        // image is final before the GL flush.
        waitFor(() -> RepairHistory.instance.undoSteps.size() == 1 && !editor.repairDialog.isShowing());
        EditorTools.flushGl(editor.surfaceView);
    }

    @Test
    public void editorFitsTheImageZoomsPansResetsAndCompares() throws Exception {
        EditActivity editor = editor(400, 300);
        // A 400x300 photo is fitted to 360x270, a 0.9 scale that keeps the aspect ratio, and is
        // centred vertically in tabContent to within 1 pixel.
        assertEquals(360, editor.frameRect.wInt());
        assertEquals(270, editor.frameRect.hInt());
        assertEquals(editor.tabContent.getHeight() / 2f, editor.frameRect.y + editor.frameRect.height / 2, 1);
        assertEquals(360, editor.surfaceView.getLayoutParams().width);

        click(editor, R.id.restoreBtn);
        // The fingers start 60 apart, end 160 apart and move 60 to the right. The checks expect a
        // scale above 1.3, a translation of about 60, and AppState.scaleX holding the scale minus
        // one.
        pinch(editor.touchPointView, 180, 190, 30, 80, 60);
        assertTrue(editor.surfaceView.getScaleX() > 1.3f);
        assertEquals(editor.surfaceView.getScaleX() - 1, AppState.scaleX, 0.001f);
        assertEquals(60, editor.surfaceView.getTranslationX(), 2);
        assertEquals(editor.surfaceView.getScaleX(), editor.backImageView.getScaleX(), 0);
        assertEquals(View.VISIBLE, editor.ivReset.getVisibility());
        // Reset puts the scale back to 1 and the translation to 0, and AppState.scaleX back to 0.
        click(editor.ivReset);
        assertEquals(1, editor.surfaceView.getScaleX(), 0);
        assertEquals(0, editor.surfaceView.getTranslationX(), 0);
        assertEquals(0, AppState.scaleX, 0);

        // While compare is held, the plain imageView shows in place of the GL surface.
        EditorTools.touch(editor.ivCompare, MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, editor.imageView.getVisibility());
        assertEquals(View.INVISIBLE, editor.surfaceView.getVisibility());
        EditorTools.touch(editor.ivCompare, MotionEvent.ACTION_UP);
        assertEquals(View.INVISIBLE, editor.imageView.getVisibility());
        assertEquals(View.VISIBLE, editor.surfaceView.getVisibility());
        // A hold that the system cancels brings the edit back too.
        EditorTools.touch(editor.ivCompare, MotionEvent.ACTION_DOWN);
        EditorTools.touch(editor.ivCompare, MotionEvent.ACTION_CANCEL);
        assertEquals(View.INVISIBLE, editor.imageView.getVisibility());
        assertEquals(View.VISIBLE, editor.surfaceView.getVisibility());
    }

    @Test
    public void toolScreenGetsTheProjectAndItsResultBecomesAnUndoableRecord() throws Exception {
        EditActivity editor = editor(400, 300);
        click(editor, R.id.effectsBtn);
        assertEquals(View.VISIBLE, editor.effectsToolsView.getVisibility());
        click(editor, R.id.filtersBtn);
        // The editor starts the filter screen for a result with request code 9, passing its
        // project id and type as extras.
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(FilterActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(9, started.requestCode);
        assertEquals(editor.project.id, started.intent.getLongExtra("projectId", -1));
        assertEquals(editor.type, started.intent.getIntExtra("type", -1));

        // The tool leaves its result as EditHistory's current image, then returns "drawAgain".
        Bitmap applied = Fixtures.photo(400, 300);
        applied.eraseColor(Color.GREEN);
        EditHistory.instance.setCurrentBitmap(applied);
        click(editor, R.id.toolsBtn);
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("drawAgain", true));
        EditorTools.flushGl(editor.surfaceView);
        // The pushed record's type equals the request code, 9, and the undo button becomes
        // selected.
        assertEquals(9, EditHistory.instance.undoStack.peek().type);
        assertTrue(editor.ivUndo.isSelected());

        click(editor, R.id.ivUndo);
        EditorTools.flushGl(editor.surfaceView);
        assertEquals("Undo: Filters", toast());
        assertEquals(7, editor.mode);
        // Undoing brings back the fixture's white centre square; redoing brings back the all-green
        // image.
        assertEquals(Color.WHITE, pixel(current(), 200, 150));
        click(editor, R.id.ivRedo);
        EditorTools.flushGl(editor.surfaceView);
        assertEquals("Redo: Filters", toast());
        assertEquals(Color.GREEN, pixel(current(), 200, 150));
    }

    @Test
    public void saveOpensTheResultAndHomeOrStartingOverAskFirst() throws Exception {
        EditActivity editor = editor(400, 300);
        repairSquare(editor);
        // btnQuickLast commits the repaired work image into EditHistory, so the centre is no
        // longer white.
        click(editor, R.id.btnQuickLast);
        EditorTools.flushGl(editor.surfaceView);
        assertNotEquals(Color.WHITE, pixel(current(), 200, 150));

        // Starting over asks for confirmation first, then restores the original photo and empties
        // the undo stack.
        click(editor, R.id.ivReDraw);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm));
        EditorTools.flushGl(editor.surfaceView);
        assertEquals(Color.WHITE, pixel(current(), 200, 150));
        assertTrue(EditHistory.instance.undoStack.isEmpty());
        assertFalse(editor.ivUndo.isSelected());

        click(editor, R.id.ivHome);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Until tvConfirm is clicked, Home starts no activity.
        assertNull(shadowOf(editor).peekNextStartedActivity());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm));
        assertEquals(MainActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());

        click(editor, R.id.ivSave);
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent result = shadowOf(editor).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(editor.project.id, result.getLongExtra("projectId", -1));
        // The saved file has the photo's full width of 400, and the centre is white again because
        // of the earlier start-over.
        Bitmap saved = BitmapFactory.decodeFile(editor.project.getImagePath());
        assertEquals(400, saved.getWidth());
        assertEquals(Color.WHITE, pixel(saved, 200, 150));
        Dialog shown = ShadowDialog.getLatestDialog();
        click(editor, R.id.ivHome);
        // After a save, Home opens no new dialog and goes straight to the main screen.
        assertSame(shown, ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tutorialOpensTheGuideOfTheCurrentTool() throws Exception {
        EditActivity editor = editor(400, 300);
        // Each pair is a button to click (0 means no click) and the guide type that is expected
        // next. The clicks build on each other, so Lasso and Target area are clicked after
        // Removal.
        int[][] clicksAndType = {{0, 0}, {R.id.restoreBtn, 3}, {R.id.quickRepairBtn, 0}, {R.id.btnCleanser, 4},
                {R.id.btnRemoval, 0}, {R.id.btnLasso, 1}, {R.id.btnTargetArea, 2}};
        for (int[] step : clicksAndType) {
            if (step[0] != 0) {
                click(editor, step[0]);
            }
            click(editor, R.id.ivTutorial);
            Intent guide = shadowOf(editor).getNextStartedActivity();
            assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
            assertEquals(step[1], guide.getIntExtra("type", -1));
        }
    }

    @Test
    public void removalGoesAltersThroughThreeFillsAndConfirmsAnUndoableStep() throws Exception {
        // With "firstGo" set, the first Go shows the tip popup that is checked below.
        PrefsManager.getInstance().getPrefs().putBoolean("firstGo", true);
        EditActivity editor = editor(400, 300);
        click(editor, R.id.btnRemoval);
        assertEquals(1, editor.mode);
        editor.radiusSeekBar.setProgress(100);
        stroke(editor, editor.touchPointView, 195, 150, 205, 150);
        // A removal brush stroke is recorded as tool 0, and Go appears.
        assertEquals(0, ((StrokeRecord) HistoryManager.instance.peekEdit()).tool);
        assertEquals(View.VISIBLE, editor.btnGo.getVisibility());

        click(editor.btnGo);
        waitFor(() -> HistoryManager.instance.peekEdit() instanceof ImageHistory);
        EditorTools.flushGl(editor.surfaceView);
        // The copy keeps this result fixed while later Go presses redraw the panel's bitmap.
        Bitmap jfa = editor.removalPanel.getCurrentBitmap().copy(Bitmap.Config.ARGB_8888, false);
        assertNotEquals(Color.WHITE, pixel(jfa, 200, 150));
        assertEquals(Color.RED, pixel(jfa, 20, 20));
        // The first Go shows its tip over the dimmed screen; closing it puts Go back.
        PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(tip.isShowing());
        // While the tip shows, Go is moved into tempLayout; dismissing the tip puts it back in
        // mainContainer.
        assertSame(editor.tempLayout, editor.btnGo.getParent());
        tip.dismiss();
        assertSame(editor.mainContainer, editor.btnGo.getParent());

        assertTrue(editor.btnGo.isSelected());
        List<Bitmap> fills = new ArrayList<>();
        for (int counter = 1; counter <= 3; counter++) {
            click(editor.btnGo);
            // The effectively final copy lets the lambda wait for the AlterRecord whose counter
            // matches this press: 1, 2, then 3.
            int expected = counter;
            waitFor(() -> HistoryManager.instance.peekEdit() instanceof AlterRecord
                    && ((AlterRecord) HistoryManager.instance.peekEdit()).counter == expected);
            EditorTools.flushGl(editor.surfaceView);
            fills.add(editor.removalPanel.getCurrentBitmap().copy(Bitmap.Config.ARGB_8888, false));
        }
        assertFalse(fills.get(0).sameAs(jfa));
        assertFalse(fills.get(1).sameAs(jfa));
        assertFalse(fills.get(1).sameAs(fills.get(0)));
        // The third Alter gives the same image as the first Go, while the first two differ from it
        // and from each other.
        assertTrue(fills.get(2).sameAs(jfa));

        click(editor, R.id.ivUndo);
        // Undo removes the third Alter, so the panel shows the second fill again.
        assertEquals("Undo: Alter", toast());
        EditorTools.flushGl(editor.surfaceView);
        assertTrue(editor.removalPanel.getCurrentBitmap().sameAs(fills.get(1)));

        click(editor, R.id.btnRemovalLast);
        EditorTools.flushGl(editor.surfaceView);
        assertEquals(0, editor.mode);
        // Committing removal returns to mode 0 and pushes an EditHistory record of type 1 holding
        // the second fill.
        assertEquals(1, EditHistory.instance.undoStack.peek().type);
        assertTrue(current().sameAs(fills.get(1)));
        click(editor, R.id.ivUndo);
        EditorTools.flushGl(editor.surfaceView);
        assertEquals("Undo: Object removal", toast());
        assertEquals(Color.WHITE, pixel(current(), 200, 150));
        click(editor, R.id.ivRedo);
        EditorTools.flushGl(editor.surfaceView);
        assertTrue(current().sameAs(fills.get(1)));
    }

    @Test
    public void targetAreaMaskBrushAndEraseAreRecordedAndGoLeavesTheMaskedAreaOut() throws Exception {
        // With this flag set, the first Mask click opens the guide (type 5), which is checked
        // below.
        PrefsManager.getInstance().getPrefs().putBoolean("guideFirstUseMask", true);
        EditActivity editor = editor(400, 300);
        click(editor, R.id.btnRemoval);
        click(editor, R.id.btnTargetArea);
        stroke(editor, editor.touchPointView, 200, 150, 200, 150);
        waitFor(() -> HistoryManager.instance.peekEdit() != null);
        // The target is the region of the tapped colour: the white square, not the red around it.
        String region = ((StrokeRecord) HistoryManager.instance.peekEdit()).title;
        waitFor(() -> BitmapFactory.decodeFile(region) != null);
        Bitmap target = BitmapFactory.decodeFile(region);
        assertTrue(Color.alpha(target.getPixel(200, 150)) > 0);
        assertEquals(0, Color.alpha(target.getPixel(100, 150)));

        // Protect all of the red half (the mask's first use opens its guide), brush the square
        // away, erase a corner of the mask.
        click(editor, R.id.btnMask);
        assertEquals(5, shadowOf(editor).getNextStartedActivity().getIntExtra("type", -1));
        editor.radiusSeekBar.setProgress(100);
        // Three full-height strokes at x 40, 110 and 180 with the largest brush cover the red half
        // as protected mask.
        for (int x : new int[]{40, 110, 180}) {
            stroke(editor, editor.touchPointView, x, 0, x, 300);
        }
        click(editor, R.id.btnBrush);
        stroke(editor, editor.touchPointView, 195, 150, 205, 150);
        click(editor, R.id.btnErase);
        stroke(editor, editor.touchPointView, 10, 290, 20, 290);
        List<Integer> tools = new ArrayList<>();
        for (HistoryItem item : HistoryManager.instance.undoStack) {
            tools.add(((StrokeRecord) item).tool);
        }
        // The undo stack holds one target tap (2), three mask strokes (3), the brush stroke (0)
        // and the erase (4).
        assertEquals(List.of(2, 3, 3, 3, 0, 4), tools);
        click(editor, R.id.ivUndo);
        assertEquals("Undo: Erase", toast());
        click(editor, R.id.ivRedo);
        assertEquals("Redo: Erase", toast());

        click(editor.btnGo);
        waitFor(() -> HistoryManager.instance.peekEdit() instanceof ImageHistory);
        Bitmap result = editor.removalPanel.getCurrentBitmap();
        assertNotEquals(Color.WHITE, pixel(result, 200, 150));
        // What Go handed to the inpainting: the hole, and the protected area left out as a source.
        ImageHistory go = (ImageHistory) HistoryManager.instance.peekEdit();
        Bitmap hole = BitmapFactory.decodeFile(go.tempMaskPath);
        Bitmap protectedArea = BitmapFactory.decodeFile(go.unMaskPath);
        // In the hole file, black marks the brushed square and white marks the rest.
        assertEquals(Color.BLACK, pixel(hole, 200, 150));
        assertEquals(Color.WHITE, pixel(hole, 100, 150));
        // The protected file is black over the red half, white at the square and on the blue side,
        // and white at (15, 295), where the erase at y 290 removed the mask.
        assertEquals(Color.BLACK, pixel(protectedArea, 100, 150));
        assertEquals(Color.WHITE, pixel(protectedArea, 200, 150));
        assertEquals(Color.WHITE, pixel(protectedArea, 300, 150));
        assertEquals(Color.WHITE, pixel(protectedArea, 15, 295));
    }

    /** Magenta pixels in the hole of the last Go. */
    private static int magentaInTheFill(EditActivity editor) {
        // Reads the hole of the topmost record, so this must be called right after a Go. A dark
        // blue channel marks a hole pixel, which is counted if the fill there has high red, low
        // green and high blue.
        Bitmap hole = BitmapFactory.decodeFile(((ImageHistory) HistoryManager.instance.peekEdit()).tempMaskPath);
        Bitmap fill = editor.removalPanel.getCurrentBitmap();
        int n = 0;
        for (int y = 0; y < hole.getHeight(); y++) {
            for (int x = 0; x < hole.getWidth(); x++) {
                int p = fill.getPixel(x, y);
                if (Color.blue(hole.getPixel(x, y)) < 128 && Color.red(p) > 128 && Color.green(p) < 128 && Color.blue(p) > 128) {
                    n++;
                }
            }
        }
        return n;
    }

    /**
     * Green, a magenta block, a yellow dot touching it: removing the dot fills in some magenta from
     * the block; once the block is protected, none of it, its soft edge included, reaches the fill.
     */
    @Test
    public void removalFillsFromNothingTheProtectedMaskCovers() throws Exception {
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.GREEN);
        Paint paint = new Paint();
        paint.setColor(Color.MAGENTA);
        // The block spans x 120 to 200; the dot at x 210 with radius 10 reaches x 200, where it
        // touches the block.
        canvas.drawRect(120, 100, 200, 200, paint);
        paint.setColor(Color.YELLOW);
        canvas.drawCircle(210, 150, 10, paint);
        EditActivity editor = editor(photo);
        click(editor, R.id.btnRemoval);
        // A radius of 20 keeps the stroke over the dot, so only the fill can bring in magenta.
        editor.radiusSeekBar.setProgress(20);
        stroke(editor, editor.touchPointView, 208, 150, 212, 150);
        click(editor.btnGo);
        waitFor(() -> HistoryManager.instance.peekEdit() instanceof ImageHistory);
        assertTrue(magentaInTheFill(editor) > 0);

        click(editor, R.id.ivUndo);
        // Undoing Go leaves the dot's stroke in place, so the second Go removes the same spot.
        waitFor(() -> !(HistoryManager.instance.peekEdit() instanceof ImageHistory));
        click(editor, R.id.btnMask);
        // Four vertical mask strokes from x 130 to 190 cover the block from top to bottom.
        for (int x : new int[]{130, 150, 170, 190}) {
            stroke(editor, editor.touchPointView, x, 100, x, 200);
        }
        click(editor.btnGo);
        waitFor(() -> HistoryManager.instance.peekEdit() instanceof ImageHistory);
        assertEquals(0, magentaInTheFill(editor));
    }

    @Test
    public void quickRepairInpaintsASpotAndTheCleanserSmoothsADiscOfThePickedSize() throws Exception {
        EditActivity editor = editor(720, 540);
        click(editor, R.id.quickRepairBtn);
        editor.radiusSeekBar.setProgress(100);
        stroke(editor, editor.touchPointView, 350, 270, 370, 270);
        waitFor(() -> RepairHistory.instance.undoSteps.size() == 1 && !editor.repairDialog.isShowing());
        EditorTools.flushGl(editor.surfaceView);
        // A quick repair step has kind 1. The centre is repaired while the red corner at (40, 40)
        // stays untouched.
        assertEquals(1, RepairHistory.instance.undoSteps.get(0).kind);
        assertNotEquals(Color.WHITE, pixel(editor.workBitmap, 360, 270));
        assertEquals(Color.RED, pixel(editor.workBitmap, 40, 40));
        assertTrue(editor.ivUndo.isSelected());
        click(editor, R.id.ivUndo);
        assertEquals("Undo: Repair", toast());
        // Undo and redo restore the work bitmap in the background, so these checks poll instead of
        // asserting at once.
        waitFor(() -> pixel(editor.workBitmap, 360, 270) == Color.WHITE);
        click(editor, R.id.ivRedo);
        assertEquals("Redo: Repair", toast());
        waitFor(() -> pixel(editor.workBitmap, 360, 270) != Color.WHITE);

        click(editor, R.id.btnCleanser);
        // The Cleanser switches quickRepairTab to 1.
        assertEquals(1, editor.quickRepairTab);
        // The largest size: a disc of 50/800 of the frame width, 45 image pixels here.
        EditorTools.touch(editor.gradeView, MotionEvent.ACTION_DOWN);
        long t = SystemClock.uptimeMillis();
        // Lifting the finger at the grade view's last pixel picks its largest size.
        editor.gradeView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, editor.gradeView.getWidth() - 1, editor.gradeView.getHeight() / 2f, 0));
        Fixtures.idle(0);
        // The tap at x 360 sits on the red and blue border. With radius 45, x 324 (36 away) is
        // smoothed, while x 305 (55 away) stays red.
        stroke(editor, editor.cleanserTouchView, 360, 80, 360, 80);
        HistoryStep step = RepairHistory.instance.topUndoStep();
        assertEquals(2, step.kind);
        assertEquals(45, step.circles.get(0).radius, 1);
        assertEquals(1, editor.quickRepairCount);
        Bitmap cleansed = editor.meshView.bitmap;
        assertNotEquals(Color.RED, pixel(cleansed, 324, 80));
        assertEquals(Color.RED, pixel(cleansed, 305, 80));

        pinch(editor.cleanserTouchView, 180, 190, 30, 80, 0);
        assertTrue(AppState.scaleX > 0.2f);
        // A pinch on the cleanser view zooms through AppState and shows a toast beginning with
        // "Zoom ".
        assertTrue(((TextView) editor.tvToast.getChildAt(0)).getText().toString().startsWith("Zoom "));
        click(editor, R.id.ivReset);
        assertEquals(0, AppState.scaleX, 0);

        click(editor, R.id.ivUndo);
        assertEquals("Undo: Cleanser", toast());
        // The repair image under the cleanser step comes back to the work bitmap in the background.
        waitFor(() -> pixel(editor.workBitmap, 324, 80) == Color.RED);
        click(editor, R.id.ivRedo);
        assertEquals("Redo: Cleanser", toast());
        waitFor(() -> pixel(editor.meshView.bitmap, 324, 80) != Color.RED);
        click(editor, R.id.btnQuickLast);
        // Committing the repair tab gives one EditHistory record of type 2 that keeps both the
        // repaired square and the cleansed border.
        EditorTools.flushGl(editor.surfaceView);
        assertEquals(0, editor.mode);
        assertEquals(2, EditHistory.instance.undoStack.peek().type);
        assertNotEquals(Color.RED, pixel(current(), 324, 80));
        assertNotEquals(Color.WHITE, pixel(current(), 360, 270));
    }

    @Test
    public void restoreStrokesBringTheOriginalBackAndUndo() throws Exception {
        EditActivity editor = editor(400, 300);
        repairSquare(editor);
        click(editor, R.id.btnQuickLast);
        EditorTools.flushGl(editor.surfaceView);
        assertNotEquals(Color.WHITE, pixel(current(), 200, 150));

        click(editor, R.id.restoreBtn);
        assertEquals(3, editor.mode);
        // Progress 0 picks the smallest restore brush.
        editor.radiusSeekBar.setProgress(0);
        stroke(editor, editor.touchPointView, 190, 150, 210, 150);
        EditorTools.flushGl(editor.surfaceView);
        assertEquals(3, EditHistory.instance.undoStack.peek().type);
        // The stroke along y 150 brings the original white back at (200, 150), but not 20 pixels
        // above it at (200, 130). The step is recorded as type 3.
        assertEquals(Color.WHITE, pixel(current(), 200, 150));
        assertNotEquals(Color.WHITE, pixel(current(), 200, 130));
        click(editor, R.id.ivUndo);
        EditorTools.flushGl(editor.surfaceView);
        assertEquals("Undo: Restore", toast());
        assertNotEquals(Color.WHITE, pixel(current(), 200, 150));
        click(editor, R.id.ivRedo);
        EditorTools.flushGl(editor.surfaceView);
        assertEquals(Color.WHITE, pixel(current(), 200, 150));
    }
}

