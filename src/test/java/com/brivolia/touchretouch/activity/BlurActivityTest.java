package com.brivolia.touchretouch.activity;

import static com.brivolia.touchretouch.activity.MosaicActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.brivolia.touchretouch.Fixtures;
import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.history.EditHistory;
import com.brivolia.touchretouch.history.EraserHelper;
import com.brivolia.touchretouch.history.TextureHistory;
import com.brivolia.touchretouch.opengl.VideoTextureView;
import com.brivolia.touchretouch.retouch.model.step.LabelStep;
import com.prilaren.ncnn4j.HumanSegModels;
import com.prilaren.ncnn4j.SegHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Editor -> effects -> blur, on Robolectric's no-op GL. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlurActivityTest {

    /** A one-finger stroke; with a GL view, its thread runs what each touch queued before the next touch. */
    static void stroke(View view, VideoTextureView gl, float x0, float y0, float x1, float y1) throws Exception {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 6; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float f = Math.min(i, 5) / 5f;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, x0 + (x1 - x0) * f, y0 + (y1 - y0) * f, 0));
            if (gl != null) {
                EditorTools.flushGl(gl);
            }
        }
        Fixtures.idle(50);
    }

    static BlurActivity openBlur(EditActivity editor) throws Exception {
        BlurActivity blur = EditorTools.open(editor, R.id.blurBtn, BlurActivity.class);
        Fixtures.giveSurface(blur.surfaceView, 360, 270);
        Fixtures.idle(1500);
        return blur;
    }

    /** The local segmentation path: its model files present (the stand-in engine reads none) and the network one off. */
    static void localSegmentation() throws Exception {
        for (String path : new String[]{HumanSegModels.getBinPath(), HumanSegModels.getParamPath()}) {
            new File(path).getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(path)) {
                out.write(1);
            }
        }
        SegHelper.getInstance().baiduIgnored = true;
    }

    /** SegHelper is an app-wide singleton: its switches go back to how the app starts them. */
    @After
    public void resetSegmentation() {
        SegHelper.getInstance().baiduIgnored = false;
        SegHelper.getInstance().ready = true;
    }

    /**
     * Normal, shape and smart blur each push a step, and undo goes back to the type before it;
     * redraw starts over with an empty history; the eraser mode records its strokes for undo and
     * redo, shows the original while compare is held, and leaves a mask file that blur-mode undo
     * and redo take away and bring back; save opens the result page; apply hands the merge to the
     * editor, which starts over and records a blur step.
     */
    @Test
    public void blurTypesEraserMaskAndApply() throws Exception {
        EditActivity editor = EditorTools.editor(400, 300);
        Fixtures.giveSurface(editor.surfaceView, 360, 270);
        localSegmentation();
        BlurActivity blur = openBlur(editor);
        TextureHistory history = TextureHistory.instance;
        View normalIcon = blur.findViewById(R.id.blurBtn);
        View shapeIcon = blur.findViewById(R.id.shapeBtn);

        // The history is an app-wide singleton: counts are taken from where this screen found it.
        int steps = history.undoStack.size();
        click(blur, R.id.btnBlur);
        click(blur, R.id.btnShape);
        assertEquals(steps + 2, history.undoStack.size());
        assertTrue(shapeIcon.isSelected());
        click(blur, R.id.ivUndo);
        assertTrue(normalIcon.isSelected());
        click(blur, R.id.ivRedo);
        assertTrue(shapeIcon.isSelected());
        click(blur, R.id.ivReDraw);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        EditorTools.flushGl(blur.surfaceView);
        assertTrue(history.undoStack.isEmpty());

        click(blur, R.id.btnSmart);
        Fixtures.idle(1500);
        assertEquals(View.VISIBLE, blur.portraitView.getVisibility());
        // The layer kept sharp is the figure in the middle, clear over the background around it.
        Bitmap portrait = ((BitmapDrawable) blur.portraitView.getDrawable()).getBitmap();
        assertEquals(255, Color.alpha(portrait.getPixel(portrait.getWidth() / 2, portrait.getHeight() / 2)));
        assertEquals(0, Color.alpha(portrait.getPixel(0, 0)));
        assertEquals(1, history.undoStack.size());

        String oldMask = history.getMaskPath(2);
        click(blur, R.id.btnToErase);
        EditorTools.flushGl(blur.surfaceView);
        assertEquals(View.VISIBLE, blur.eraserTools.getVisibility());
        EraserHelper eraser = EraserHelper.instance;
        int strokes = eraser.undoStack.size();
        stroke(blur.touchEraserView, blur.surfaceView, 100, 200, 260, 200);
        assertEquals(strokes + 1, eraser.undoStack.size());
        assertTrue(blur.ivUndo.isSelected());
        click(blur, R.id.ivUndo);
        EditorTools.flushGl(blur.surfaceView);
        assertEquals(strokes, eraser.undoStack.size());
        assertTrue(blur.ivRedo.isSelected());
        click(blur, R.id.ivRedo);
        EditorTools.flushGl(blur.surfaceView);
        assertEquals(strokes + 1, eraser.undoStack.size());
        EditorTools.touch(blur.findViewById(R.id.ivContrast), MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, blur.imageView.getVisibility());
        assertEquals(View.INVISIBLE, blur.surfaceView.getVisibility());
        EditorTools.touch(blur.findViewById(R.id.ivContrast), MotionEvent.ACTION_UP);
        assertEquals(View.VISIBLE, blur.surfaceView.getVisibility());

        click(blur, R.id.btnLast);
        EditorTools.flushGl(blur.surfaceView);
        EditorTools.flushGl(blur.surfaceView);
        assertEquals(View.VISIBLE, blur.blurTools.getVisibility());
        String mask = history.getMaskPath(2);
        assertTrue(new File(mask).exists());
        assertTrue(history.undoStack.peek() instanceof LabelStep);
        click(blur, R.id.ivUndo);
        assertEquals(oldMask, history.getMaskPath(2));
        assertTrue(blur.findViewById(R.id.smartBtn).isSelected());
        click(blur, R.id.ivRedo);
        assertEquals(mask, history.getMaskPath(2));

        click(blur, R.id.ivSave);
        EditorTools.flushGl(blur.surfaceView);
        assertEquals(ResultActivity.class.getName(), shadowOf(blur).getNextStartedActivity().getComponent().getClassName());

        click(blur, R.id.btnLast);
        EditorTools.flushGl(blur.surfaceView);
        assertEquals(Activity.RESULT_OK, shadowOf(blur).getResultCode());
        assertTrue(shadowOf(blur).getResultIntent().getBooleanExtra("redraw", false));
        assertTrue(shadowOf(blur).getResultIntent().getBooleanExtra("drawAgain", false));
        assertTrue(blur.isFinishing());
        // The editor starts over from the source, then records the blur as the one step.
        EditorTools.returnTo(editor, blur);
        assertEquals(1, EditHistory.instance.undoStack.size());
        assertEquals(10, EditHistory.instance.undoStack.peek().type);
    }

    /** Segmentation that gives no cut-out tells the user so and shows no portrait layer. */
    @Test
    public void smartBlurWithoutACutOutShowsAnError() throws Exception {
        EditActivity editor = EditorTools.editor(400, 300);
        localSegmentation();
        BlurActivity blur = openBlur(editor);
        SegHelper.getInstance().ready = false;
        click(blur, R.id.btnSmart);
        Fixtures.idle(300);
        assertEquals(blur.getString(R.string.Something_went_wrong), ShadowToast.getTextOfLatestToast());
        assertFalse(blur.portraitView.getVisibility() == View.VISIBLE);
    }
}
