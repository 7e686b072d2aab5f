package com.brivolia.touchretouch.activity;

import static com.brivolia.touchretouch.activity.BlurActivityTest.stroke;
import static com.brivolia.touchretouch.activity.MosaicActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.brivolia.touchretouch.Fixtures;
import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.history.EditHistory;
import com.brivolia.touchretouch.history.StampEraserHelper;
import com.brivolia.touchretouch.history.StampHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Editor -> stamp, on Robolectric's no-op GL. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StampActivityTest {

    /**
     * A tap places the source marker and switches to the stamp tab; a stroke is one undoable stamp
     * step; the eraser mode starts with its brush at the size its circle shows, records its strokes
     * and, on back, folds them in as a stamp step; the size bar resizes the marker; save opens the
     * result page; back hands the editor the image, which records a stamp step.
     */
    @Test
    public void markerStrokesEraserModeAndApply() throws Exception {
        EditActivity editor = EditorTools.editor(400, 300);
        Fixtures.giveSurface(editor.surfaceView, 360, 270);
        StampActivity stamp = EditorTools.open(editor, R.id.stampBtn, StampActivity.class);
        Fixtures.giveSurface(stamp.surfaceView, 360, 270);
        stamp.surfaceCreated(stamp.magnifierView.getSurfaceHolder());
        Fixtures.idle(1500);
        StampHelper history = StampHelper.instance;

        stroke(stamp.touchStampView, stamp.surfaceView, 100, 200, 100, 200);
        assertEquals(1, stamp.selectedTab);
        assertEquals(100f, stamp.ivClone.getX() + stamp.ivClone.getWidth() / 2f, 1f);

        // The helpers are app-wide singletons: counts are taken from where this screen found them.
        int steps = history.undoStack.size();
        stroke(stamp.touchStampView, stamp.surfaceView, 200, 200, 280, 220);
        assertEquals(steps + 1, history.undoStack.size());
        assertTrue(stamp.ivUndo.isSelected());
        click(stamp, R.id.ivUndo);
        assertEquals(steps, history.undoStack.size());
        assertEquals(1, history.redoStack.size());
        click(stamp, R.id.ivRedo);
        assertEquals(steps + 1, history.undoStack.size());

        click(stamp, R.id.ivToErase);
        EditorTools.flushGl(stamp.surfaceView);
        assertEquals(View.VISIBLE, stamp.eraserTools.getVisibility());
        // Size 35 of the image width (as wide as the surface here): 35 / 800 + 0.01.
        assertEquals(0.05375f, stamp.stampRenderer.radius, 1e-4f);
        int erased = StampEraserHelper.instance.undoStack.size();
        stroke(stamp.touchEraserView, stamp.surfaceView, 200, 200, 280, 220);
        assertEquals(erased + 1, StampEraserHelper.instance.undoStack.size());
        click(stamp, R.id.ivBack);
        EditorTools.flushGl(stamp.surfaceView);
        EditorTools.flushGl(stamp.surfaceView);
        assertEquals(0, stamp.editMode);
        assertEquals(steps + 2, history.undoStack.size());
        int width = stamp.ivClone.getLayoutParams().width;
        stamp.sizeSeekBar.setProgress(80);
        assertTrue(stamp.ivClone.getLayoutParams().width > width);
        stamp.opacitySeekBar.setProgress(60);
        stroke(stamp.touchStampView, stamp.surfaceView, 200, 240, 280, 240);
        assertEquals(steps + 3, history.undoStack.size());

        click(stamp, R.id.ivSave);
        EditorTools.flushGl(stamp.surfaceView);
        assertEquals(ResultActivity.class.getName(), shadowOf(stamp).getNextStartedActivity().getComponent().getClassName());

        int records = EditHistory.instance.undoStack.size();
        click(stamp, R.id.ivBack);
        EditorTools.flushGl(stamp.surfaceView);
        assertEquals(Activity.RESULT_OK, shadowOf(stamp).getResultCode());
        assertTrue(shadowOf(stamp).getResultIntent().getBooleanExtra("drawAgain", false));
        EditorTools.returnTo(editor, stamp);
        assertEquals(records + 1, EditHistory.instance.undoStack.size());
        assertEquals(4, EditHistory.instance.undoStack.peek().type);
    }
}
