package com.brivolia.touchretouch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brivolia.touchretouch.Fixtures;
import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.bean.Project;
import com.brivolia.touchretouch.data.DataManager;
import com.brivolia.touchretouch.history.EditHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Editor -> tools -> mosaic. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MosaicActivityTest {

    /** Counts the pixels of row y that differ between the two bitmaps. */
    static int changedInRow(Bitmap a, Bitmap b, int y) {
        int changed = 0;
        for (int x = 0; x < a.getWidth(); x++) {
            if (a.getPixel(x, y) != b.getPixel(x, y)) {
                changed++;
            }
        }
        return changed;
    }

    /**
     * A stroke across the middle pixelates the photo under it only; undo and redo take it off and
     * put it back; save writes the merged image into the project; apply hands the editor the image
     * path and the editor records a mosaic step.
     */
    @Test
    public void strokePixelatesUnderItAndTheEditorGetsTheImage() throws Exception {
        EditActivity editor = EditorTools.editor(400, 300);
        Fixtures.giveSurface(editor.surfaceView, 360, 270);
        Bitmap photo = EditHistory.instance.getCurrentBitmap().copy(Bitmap.Config.ARGB_8888, false);
        MosaicActivity mosaic = EditorTools.open(editor, R.id.mosaicBtn, MosaicActivity.class);

        // The photo's middle row crosses the red/white edge at x 150, which mosaic cells move.
        float y = mosaic.touchPointView.getHeight() / 2f;
        BlurActivityTest.stroke(mosaic.touchPointView, null, 10, y, mosaic.touchPointView.getWidth() - 10, y);
        assertTrue(mosaic.ivUndo.isSelected());
        click(mosaic, R.id.ivUndo);
        assertFalse(mosaic.mosaicView.canUndo());
        assertTrue(mosaic.ivRedo.isSelected());
        click(mosaic, R.id.ivRedo);
        assertTrue(mosaic.mosaicView.canUndo());

        click(mosaic, R.id.ivSave);
        Fixtures.idle(500);
        assertEquals(ResultActivity.class.getName(), shadowOf(mosaic).getNextStartedActivity().getComponent().getClassName());
        Project project = DataManager.getInstance().findProjectById(editor.projectId);
        Bitmap saved = BitmapFactory.decodeFile(project.getImagePath());
        assertTrue(changedInRow(photo, saved, 150) > 0);
        assertEquals(0, changedInRow(photo, saved, 10));

        click(mosaic, R.id.btnBack);
        Fixtures.idle(500);
        Intent result = shadowOf(mosaic).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(mosaic).getResultCode());
        assertTrue(result.getBooleanExtra("drawAgain", false));
        Bitmap merged = EditHistory.instance.getCurrentBitmap();
        assertTrue(changedInRow(photo, merged, 150) > 0);
        assertEquals(0, changedInRow(photo, merged, 10));
        Bitmap returned = BitmapFactory.decodeFile(result.getStringExtra("imagePath"));
        assertEquals(0, changedInRow(merged, returned, 150));

        int records = EditHistory.instance.undoStack.size();
        EditorTools.returnTo(editor, mosaic);
        assertEquals(records + 1, EditHistory.instance.undoStack.size());
        assertEquals(11, EditHistory.instance.undoStack.peek().type);
        assertNotEquals(0, changedInRow(photo, EditHistory.instance.getCurrentBitmap(), 150));
    }

    /** A click as a finger gives it, then the main looper runs (ButterKnife drops a second click until it does). */
    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        Fixtures.idle(0);
    }
}
