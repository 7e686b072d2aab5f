/*
 * Robolectric tests of the crop screen opened from the editor on a synthetic photo with a red left
 * half and a blue right half. They drive ratio buttons, quarter turns, the straightening ruler,
 * free edge drags, undo, redo, compare, reset, apply and save. Results are checked by decoding the
 * image file the screen hands back, through either the result intent's imagePath or the saved
 * project. The editor's own history is then checked after the crop returns. Screens left open by a
 * test are closed after it.
 */
package com.brivolia.touchretouch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.brivolia.touchretouch.Fixtures;
import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.bean.Project;
import com.brivolia.touchretouch.data.DataManager;
import com.brivolia.touchretouch.history.EditHistory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Native graphics mode makes bitmaps hold real pixels, so the getPixel and size checks on decoded
 * output test actual rendering.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest {
    @After
    public void closeScreens() {
        EditorTools.closeAll();
    }

    /**
     * Editor -> crop on a 400x300 photo (red left, blue right): 1:1, turn right, straighten, flip
     * vertically, two undos and two redos, compare, apply. The editor gets a 300x300 image, blue on
     * top and red below, every corner covered, as a crop step that its undo takes back with the back image.
     */
    @Test
    public void cropJobReturnsTheCroppedImageToTheEditor() throws Exception {
        EditActivity editor = EditorTools.editor(400, 300);
        CropActivity crop = EditorTools.open(editor, R.id.cropBtn, CropActivity.class);

        // Four steps are recorded: the 1:1 ratio, the turn right, the ruler drag and the vertical
        // flip.
        crop.ivScale11.performClick();
        crop.findViewById(R.id.ivRotate2).performClick();
        Fixtures.idle(100);
        EditorTools.drawFrame(crop);
        // Dragging the ruler from x 100 to x 160 gives a negative fine rotation.
        EditorTools.drag(crop.rulerView, 100, 160);
        Fixtures.idle(100);
        float tilt = crop.fineRotation;
        assertTrue(tilt < 0);
        // A tap on the ruler turns nothing and so records no step.
        EditorTools.touch(crop.rulerView, MotionEvent.ACTION_DOWN);
        EditorTools.touch(crop.rulerView, MotionEvent.ACTION_UP);
        Fixtures.idle(100);
        crop.findViewById(R.id.ivRotate4).performClick();
        Fixtures.idle(100);
        // The four steps are the ratio, the turn, the straightening and the flip; the tap on the
        // ruler added nothing.
        assertEquals(4, crop.historyManager.undoStack.size());

        // The first undo removes only the flip, so the tilt text still reads the straightening
        // angle, formatted as Float.toString.
        crop.ivUndo.performClick();
        Fixtures.idle(100);
        assertEquals(tilt + "", crop.tvValue.getText().toString());
        // The second undo removes the straightening, bringing the angle back to "0.0".
        crop.ivUndo.performClick();
        Fixtures.idle(100);
        assertEquals("0.0", crop.tvValue.getText().toString());
        crop.ivRedo.performClick();
        Fixtures.idle(100);
        // Redo restores the exact tilt, and the ratio chosen earlier remains selected.
        assertEquals(tilt, crop.fineRotation, 0f);
        assertTrue(crop.ivScale11.isSelected());
        crop.ivRedo.performClick();
        Fixtures.idle(100);
        RectF frame = crop.cropImageView.getCropRect();
        // After the flip is redone, the frame stays square within one pixel.
        assertEquals(frame.width(), frame.height(), 1f);

        EditorTools.touch(crop.ivCompare, MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, crop.ivBackImage.getVisibility());
        assertEquals(View.INVISIBLE, crop.ivSource.getVisibility());
        EditorTools.touch(crop.ivCompare, MotionEvent.ACTION_UP);
        assertEquals(View.VISIBLE, crop.ivSource.getVisibility());

        crop.findViewById(R.id.btnBack).performClick();
        Fixtures.idle(1000);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Bitmap out = BitmapFactory.decodeFile(shadowOf(crop).getResultIntent().getStringExtra("imagePath"));
        // A 1:1 frame on a 400x300 photo is limited by the 300 px height, so the output is
        // 300x300.
        assertEquals(300, out.getWidth());
        assertEquals(300, out.getHeight());
        // Turning right moves the left red half to the top and the blue half to the bottom; the
        // vertical flip then swaps them, putting blue at y 20 and red at y 280.
        assertEquals(Color.BLUE, out.getPixel(150, 20));
        assertEquals(Color.RED, out.getPixel(150, 280));
        for (int[] corner : new int[][]{{0, 0}, {299, 0}, {0, 299}, {299, 299}}) {
            // Despite the tilt, all four corners are opaque, because the image still fills the
            // straightened frame.
            assertEquals(255, Color.alpha(out.getPixel(corner[0], corner[1])));
        }

        EditorTools.returnTo(editor, crop);
        assertEquals(300, EditHistory.instance.getCurrentBitmap().getHeight());
        // The newest editor step is of type 6.
        assertEquals(6, EditHistory.instance.undoStack.peek().type);
        // Undoing the crop in the editor restores the 400-wide image for both the current bitmap
        // and the back bitmap.
        editor.ivUndo.performClick();
        Fixtures.idle(500);
        assertEquals(400, EditHistory.instance.getCurrentBitmap().getWidth());
        assertEquals(400, EditHistory.instance.getBackBitmap().getWidth());
    }

    /**
     * Free frame on a 400x200 photo: two edge drags are two crop steps; undoing both puts the frame
     * back on the whole picture, so apply hands the editor the whole image.
     */
    @Test
    public void undoingEveryFreeCropStepPutsTheFrameBackOnTheWholePicture() throws Exception {
        EditActivity editor = EditorTools.editor(400, 200);
        CropActivity crop = EditorTools.open(editor, R.id.cropBtn, CropActivity.class);
        // Taken before any drag; the final check expects this rectangle back exactly.
        RectF whole = crop.cropImageView.getCropRect();
        // The left edge moves right by 60 px and the right edge moves left by 40 px, one step
        // each.
        EditorTools.drag(crop.cropImageView, whole.left, whole.left + 60);
        EditorTools.drag(crop.cropImageView, whole.right, whole.right - 40);
        assertEquals(2, crop.historyManager.undoStack.size());

        crop.ivUndo.performClick();
        Fixtures.idle(100);
        crop.ivUndo.performClick();
        Fixtures.idle(100);
        assertTrue(crop.historyManager.undoStack.isEmpty());
        // Once the history is empty, the frame is back to the full picture with no rounding left
        // over.
        assertEquals(whole, crop.cropImageView.getCropRect());

        crop.findViewById(R.id.btnBack).performClick();
        Fixtures.idle(1000);
        Bitmap out = BitmapFactory.decodeFile(shadowOf(crop).getResultIntent().getStringExtra("imagePath"));
        assertEquals(400, out.getWidth());
        // The apply output is the full 400x200 picture.
        assertEquals(200, out.getHeight());
    }

    /**
     * Reset drops the turn, the ratio and the history; save then writes the whole uncropped picture
     * into the project and opens the result screen, leaving the crop screen open.
     */
    @Test
    public void resetThenSaveWritesTheWholePictureAndOpensTheResult() throws Exception {
        EditActivity editor = EditorTools.editor(400, 300);
        CropActivity crop = EditorTools.open(editor, R.id.cropBtn, CropActivity.class);
        // A turn and the 16:9 ratio give reset something to drop.
        crop.findViewById(R.id.ivRotate1).performClick();
        crop.ivScale169.performClick();
        Fixtures.idle(100);

        // Reset asks for confirmation first; nothing is dropped until the dialog's confirm is
        // pressed.
        crop.findViewById(R.id.ivReDraw).performClick();
        Fixtures.idle(50);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        Fixtures.idle(100);
        assertTrue(crop.historyManager.undoStack.isEmpty());
        assertTrue(crop.ivScaleFree.isSelected());
        assertEquals(0f, crop.rotation, 0f);

        crop.findViewById(R.id.ivSave).performClick();
        Fixtures.idle(1000);
        Intent result = shadowOf(crop).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        // The result screen receives the project through its projectId extra, which is used here
        // to look up the saved file.
        Project project = DataManager.getInstance().findProjectById(result.getLongExtra("projectId", -1));
        Bitmap saved = BitmapFactory.decodeFile(project.getImagePath());
        assertEquals(400, saved.getWidth());
        assertEquals(300, saved.getHeight());
        // Unlike apply, save leaves the crop screen open.
        assertFalse(crop.isFinishing());
    }
}
