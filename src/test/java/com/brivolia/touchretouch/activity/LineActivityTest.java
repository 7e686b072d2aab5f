/*
 * Robolectric tests, with native graphics so that bitmaps hold real pixels, for the two line
 * screens. The first opens LineRemovalActivity from the editor's tools menu, backs out, and checks
 * that the editor records nothing. The second builds a photo with a one-pixel black line and lists
 * it through the media store. It picks that photo in AlbumActivity, passes the album's result back
 * to LineActivity, and checks the shown image for red on the line's row. Last, it drags a finger
 * across the touch view and reads a yellow stroke from the drawing overlay.
 */
package com.brivolia.touchretouch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.brivolia.touchretouch.Fixtures;
import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.history.EditHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/** The line screens, where the editor and the album lead to them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LineActivityTest {

    @Test
    public void editorLineButtonOpensLineRemovalForTheProjectAndBackChangesNothing() throws Exception {
        EditActivity editor = EditorTools.editor(400, 300);
        EditActivityTest.click(editor, R.id.toolsBtn);
        EditActivityTest.click(editor, R.id.lineBtn);
        // The editor starts the line screen for a result; the request code and the projectId extra
        // tie that result to the current project.
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(LineRemovalActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(12, started.requestCode);
        assertEquals(editor.project.id, started.intent.getLongExtra("projectId", -1));

        // The line screen is built from the intent the editor sent, and its container is laid out
        // with a real width.
        LineRemovalActivity line = Fixtures.start(LineRemovalActivity.class, started.intent);
        assertTrue(line.container.getWidth() > 0);
        line.onBackPressed();
        assertTrue(line.isFinishing());
        // The line screen's result code and intent go back to the editor, as the framework would
        // deliver them.
        shadowOf(editor).receiveResult(started.intent, shadowOf(line).getResultCode(), shadowOf(line).getResultIntent());
        Fixtures.idle(50);
        // Backing out records no edit step in the history.
        assertTrue(EditHistory.instance.undoStack.isEmpty());
        assertEquals(6, editor.mode);
    }

    @Test
    public void lineScreenShowsTheAlbumsPickAndDrawsTheStrokeOverIt() throws Exception {
        // Storage is mounted and read/write permission granted so that the album can list the
        // photo file.
        Fixtures.mountStorage();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A photo crossed by a thin black line, which the line search removes before it is shown.
        Bitmap lined = Fixtures.photo(200, 100);
        // A default Paint fills black; rows 24 to 25 give a one-pixel line at y 24 of the
        // 100-pixel-tall photo.
        new Canvas(lined).drawRect(0, 24, 200, 25, new android.graphics.Paint());
        File photo = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera/lined.png");
        photo.getParentFile().mkdirs();
        try (java.io.FileOutputStream os = new java.io.FileOutputStream(photo)) {
            lined.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        // Registers the file with the media store so that the album lists it.
        AlbumActivityTest.mediaStore(photo, "100");
        LineActivity line = Robolectric.buildActivity(LineActivity.class).setup().get();
        Fixtures.idle(0);

        ((ViewGroup) line.findViewById(R.id.lineButtons)).getChildAt(1).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(line).getNextStartedActivityForResult();
        assertEquals(AlbumActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The extra tells the album which screen asked for the pick.
        assertEquals("LineActivity", pick.intent.getStringExtra("activityType"));
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, pick.intent).setup().get();
        // The album loads its list asynchronously; it must hold exactly the one registered photo.
        EditActivityTest.waitFor(() -> album.fileItemAdapter.getItemCount() == 1);
        AlbumActivityTest.cell(album.rvFileItem, 0).performClick();
        assertTrue(album.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        // The album's result intent, which names the picked photo, is delivered to the line
        // screen.
        shadowOf(line).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(album).getResultIntent());

        // The photo, decoded to fit the screen, shows once the line search has run on it.
        EditActivityTest.waitFor(() -> line.binding.imageView.getDrawable() != null);
        Bitmap shown = ((BitmapDrawable) line.binding.imageView.getDrawable()).getBitmap();
        // The 200x100 source keeps its 2:1 shape after scaling to fit the screen, within 0.05.
        assertEquals(2f, shown.getWidth() / (float) shown.getHeight(), 0.05f);
        // The line's centre at 24.5 of 100 rows, scaled: a shown height of 540 gives 132.3,
        // rounded to row 132.
        int lineRow = Math.round(24.5f * shown.getHeight() / 100f);
        // ORing in 0xFF000000 forces full alpha, so only the colour channels are compared with
        // red.
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 8, lineRow) | 0xFF000000);
        ViewGroup.LayoutParams overlay = line.binding.lineDrawView.getLayoutParams();
        // The overlay spans the container's width and is half as tall, within one pixel, matching
        // the photo's shape.
        assertEquals(line.binding.container.getWidth(), overlay.width);
        assertEquals(overlay.width / 2, overlay.height, 1);

        // 1 << 30 is MeasureSpec.EXACTLY; measuring and laying out at exactly the overlay's size
        // makes drawing into a bitmap of that size line up.
        line.binding.lineDrawView.measure(overlay.width | 1 << 30, overlay.height | 1 << 30);
        line.binding.lineDrawView.layout(0, 0, overlay.width, overlay.height);
        // The overlay sits centred in the container, so touch coordinates are shifted by this
        // offset: a container 800 tall with an overlay 400 tall gives 200.
        int top = (line.binding.container.getHeight() - overlay.height) / 2;
        long t = SystemClock.uptimeMillis();
        // Down at x 20 and up at x 120, both 20 pixels below the overlay's top, make a horizontal
        // stroke.
        line.binding.touchView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, top + 20, 0));
        line.binding.touchView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 120, top + 20, 0));
        Bitmap drawn = Bitmap.createBitmap(overlay.width, overlay.height, Bitmap.Config.ARGB_8888);
        line.binding.lineDrawView.draw(new Canvas(drawn));
        // The stroke's midpoint is yellow, while 20 pixels below it the overlay stays fully
        // transparent.
        assertEquals(Color.YELLOW, drawn.getPixel(70, 20));
        assertEquals(0, drawn.getPixel(70, 40));
    }
}
