/*
 * A single Robolectric test walks the drawing screen opened from the editor. It draws a stroke in
 * a palette colour and another in a colour taken with the eyedropper, checks undo and redo, and
 * saves. It then opens the eraser screen at the current zoom, erases with one stroke, and feeds
 * the eraser's result back. Finally it applies the drawing to the editor and checks the pixels and
 * history there.
 */
package com.brivolia.touchretouch.activity;

import static com.brivolia.touchretouch.activity.BlurActivityTest.stroke;
import static com.brivolia.touchretouch.activity.MosaicActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;

import com.brivolia.touchretouch.Fixtures;
import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.bean.Project;
import com.brivolia.touchretouch.data.DataManager;
import com.brivolia.touchretouch.history.EditHistory;
import com.brivolia.touchretouch.history.StampEraserHelper;
import com.brivolia.touchretouch.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** Editor -> effects -> drawing, and its eraser screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingActivityTest {

    /**
     * A stroke in a palette colour and one in the colour the eyedropper picked (now first among the
     * recent colours) land in the saved merge; undo and redo take the newest off and back; the
     * eraser screen returns an image the doodle takes as an undoable step; back hands the editor
     * the merge, which records a drawing step.
     */
    @Test
    public void strokesEyedropperEraserAndApply() throws Exception {
        EditActivity editor = EditorTools.editor(400, 300);
        // The editor surface gets its size before the drawing screen opens, so that the drawing
        // view is laid out over it.
        Fixtures.giveSurface(editor.surfaceView, 360, 270);
        DrawingActivity drawing = EditorTools.open(editor, R.id.drawingBtn, DrawingActivity.class);
        View touch = drawing.touchPointView;
        // Strokes run at this height and 60 px above or below it.
        float middle = touch.getHeight() / 2f;

        // The palette entry at index 1 draws black, as the saved pixel at (200, 150) shows.
        drawing.colorBaseLayout.getChildAt(1).performClick();
        stroke(touch, null, 20, middle, 340, middle);
        click(drawing, R.id.ivPicker);
        assertEquals(View.VISIBLE, drawing.colorPickerView.getVisibility());
        // A zero-length stroke at x 300 picks the colour there, in the photo's blue half.
        stroke(drawing.colorPickerView, null, 300, middle - 60, 300, middle - 60);
        assertEquals(View.VISIBLE, touch.getVisibility());
        // The picked colour becomes the only recent colour.
        assertEquals(1, drawing.colorPickerLayout.getChildCount());
        // The blue stroke crosses the red half; at a scale of 10/9, the view row 60 px below
        // middle maps to image row 217.
        stroke(touch, null, 20, middle + 60, 160, middle + 60);
        // Undo removes the blue stroke and redo puts it back, so both strokes are in the save.
        click(drawing, R.id.ivUndo);
        assertTrue(drawing.ivRedo.isSelected());
        click(drawing, R.id.ivRedo);

        click(drawing, R.id.ivSave);
        Fixtures.idle(500);
        assertEquals(ResultActivity.class.getName(), shadowOf(drawing).getNextStartedActivity().getComponent().getClassName());
        Project project = DataManager.getInstance().findProjectById(editor.projectId);
        Bitmap saved = BitmapFactory.decodeFile(project.getImagePath());
        assertEquals(Color.BLACK, saved.getPixel(200, 150));
        assertEquals(Color.BLUE, saved.getPixel(100, 217));
        // (100, 30) lies under neither stroke, so it still shows the photo's red.
        assertEquals(Color.RED, saved.getPixel(100, 30));

        // The eraser screen opens at the drawing's zoom.
        EditActivityTest.pinch(touch, 180, middle, 30, 60, 0);
        // AppState.scaleX holds the zoom beyond 1, so the pinch must raise it above 0.1.
        float zoom = 1 + AppState.scaleX;
        assertTrue(zoom > 1.1f);
        click(drawing, R.id.ivToErase);
        ShadowActivity.IntentForResult request = shadowOf(drawing).getNextStartedActivityForResult();
        assertEquals(1001, request.requestCode);
        // The eraser screen is started by hand from the recorded request, since Robolectric does
        // not launch it.
        DrawingEraserActivity eraser = Fixtures.start(DrawingEraserActivity.class, request.intent);
        Fixtures.giveSurface(eraser.surfaceView, 360, 270);
        // The surface callback is invoked directly with the magnifier's holder to start the
        // eraser's drawing.
        eraser.surfaceCreated(eraser.magnifierView.getSurfaceHolder());
        Fixtures.idle(1500);
        assertEquals(zoom, eraser.surfaceView.getScaleX(), 0.01f);
        int eraserSteps = StampEraserHelper.instance.undoStack.size();
        // The GL view is passed in, so the queued work from each touch is flushed and the stroke
        // records exactly one eraser step.
        stroke(eraser.touchPointView, eraser.surfaceView, 100, middle, 200, middle);
        assertEquals(eraserSteps + 1, StampEraserHelper.instance.undoStack.size());
        click(eraser, R.id.ivBack);
        EditorTools.flushGl(eraser.surfaceView);
        Intent erased = shadowOf(eraser).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(eraser).getResultCode());
        // The eraser's result is delivered to the drawing screen under the same request.
        shadowOf(drawing).receiveResult(request.intent, Activity.RESULT_OK, erased);
        Fixtures.idle(100);
        // The returned image is one step: undoing it brings the strokes back.
        click(drawing, R.id.ivUndo);

        // Counted before apply, because the editor history is shared across tests.
        int records = EditHistory.instance.undoStack.size();
        click(drawing, R.id.btnBack);
        Fixtures.idle(500);
        assertEquals(Activity.RESULT_OK, shadowOf(drawing).getResultCode());
        assertTrue(shadowOf(drawing).getResultIntent().getBooleanExtra("drawAgain", false));
        // After the undo of the erased image, the current bitmap still has the black and blue
        // strokes.
        assertEquals(Color.BLACK, EditHistory.instance.getCurrentBitmap().getPixel(200, 150));
        assertEquals(Color.BLUE, EditHistory.instance.getCurrentBitmap().getPixel(100, 217));
        EditorTools.returnTo(editor, drawing);
        assertEquals(records + 1, EditHistory.instance.undoStack.size());
        // Apply adds one editor step, of type 8.
        assertEquals(8, EditHistory.instance.undoStack.peek().type);
    }
}
