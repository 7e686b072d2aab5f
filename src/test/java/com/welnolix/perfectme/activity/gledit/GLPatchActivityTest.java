package com.welnolix.perfectme.activity.gledit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.brivolia.touchretouch.Fixtures;
import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.activity.EditActivity;
import com.brivolia.touchretouch.activity.ResultActivity;
import com.brivolia.touchretouch.bean.Project;
import com.brivolia.touchretouch.history.EditHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import patch.view.PatchView;

/** Editor -> patch, the seamless clone through the OpenCV stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GLPatchActivityTest {

    static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x1, y1, 0));
        Fixtures.idle(0);
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        Fixtures.idle(0);
    }

    /** Pixels that differ between a and b in the given box. */
    static int changed(Bitmap a, Bitmap b, int left, int top, int right, int bottom) {
        int n = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                if (a.getPixel(x, y) != b.getPixel(x, y)) {
                    n++;
                }
            }
        }
        return n;
    }

    /**
     * The source circle dragged onto the red/white edge, the size bar shrinking both circles and
     * Apply clone that edge into the blue below right (and only there); undo and redo move the
     * patch between the lists; save writes the patched image; back hands it to the editor, which
     * records a patch step.
     */
    @Test
    public void circlesSeamlessCloneAndApply() throws Exception {
        Project project = Fixtures.newProject(400, 300);
        EditActivity editor = Fixtures.start(EditActivity.class, Fixtures.projectIntent(EditActivity.class, project, 0));
        Fixtures.idle(300);
        Fixtures.giveSurface((android.view.TextureView) editor.findViewById(R.id.surfaceView), 360, 270);
        Bitmap photo = EditHistory.instance.getCurrentBitmap().copy(Bitmap.Config.ARGB_8888, false);
        click(editor, R.id.patchBtn);
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(5, request.requestCode);
        ActivityController<GLPatchActivity> controller = Robolectric.buildActivity(GLPatchActivity.class, request.intent).setup();
        Fixtures.idle(300);
        controller.windowFocusChanged(true);
        Fixtures.idle(500);
        GLPatchActivity patch = controller.get();
        PatchView view = patch.patchView;

        PointF first = view.createPatch().getOrigin();
        // The photo is 400 px across 360 dp: its red/white edge (x 150) lies 45 px left of the centre.
        drag(view, first.x, first.y, first.x - 45, first.y);
        float radius = view.radius;
        drag(patch.mSbCircle, patch.mSbCircle.getWidth() * 0.2f, 5, patch.mSbCircle.getWidth() * 0.2f, 5);
        assertTrue(view.radius < radius);
        drag(patch.mSbGradient, patch.mSbGradient.getWidth() * 0.5f, 5, patch.mSbGradient.getWidth() * 0.5f, 5);
        PointF target = view.createPatch().getTarget();

        click(patch, R.id.btnApply);
        assertEquals(1, view.patchHistory.size());
        assertNotEquals(target, view.createPatch().getTarget());
        click(patch, R.id.ivUndo);
        assertEquals(0, view.patchHistory.size());
        assertTrue(patch.ivRedo.isSelected());
        click(patch, R.id.ivRedo);
        assertEquals(1, view.patchHistory.size());

        // The preview that the drag's end posts (100 ms) renders before Save, as it does while a
        // user reaches for the button.
        Fixtures.idle(200);
        click(patch, R.id.ivSave);
        Fixtures.idle(500);
        assertEquals(ResultActivity.class.getName(), shadowOf(patch).getNextStartedActivity().getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(project.getImagePath());
        // The target circle (bitmap ~ x 260..320, y 215..275) got the edge; the top rows are untouched.
        assertTrue(changed(photo, saved, 250, 200, 330, 290) > 100);
        assertEquals(0, changed(photo, saved, 0, 0, 400, 60));

        int records = EditHistory.instance.undoStack.size();
        click(patch, R.id.ivBack);
        Fixtures.idle(500);
        assertEquals(Activity.RESULT_OK, shadowOf(patch).getResultCode());
        assertTrue(shadowOf(patch).getResultIntent().getBooleanExtra("drawAgain", false));
        assertTrue(changed(photo, EditHistory.instance.getCurrentBitmap(), 250, 200, 330, 290) > 100);
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(patch).getResultIntent());
        Fixtures.idle(300);
        assertEquals(records + 1, EditHistory.instance.undoStack.size());
        assertEquals(5, EditHistory.instance.undoStack.peek().type);
    }
}
