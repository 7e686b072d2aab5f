/*
 * Robolectric tests for the adjust screen opened from the editor, with native graphics so bitmaps
 * really draw. Each test builds an editor over a generated 400x300 photo, opens the screen with
 * openAdjust and moves sliders through adjust or EditorTools.drag. It then checks the screen's
 * adjustState, the tools' selected flags and the filters the chain draws, which drawnFilters reads
 * by reflection. Fixtures.idle and EditorTools.flushGl follow UI steps so main-looper tasks and GL
 * work have run before anything is asserted.
 */
package com.brivolia.touchretouch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.brivolia.touchretouch.Fixtures;
import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.bean.Project;
import com.brivolia.touchretouch.data.DataManager;
import com.brivolia.touchretouch.history.EditHistory;
import com.brivolia.touchretouch.opengl.filter2.BaseFilter;
import com.brivolia.touchretouch.opengl.filter3.AdjustFilterChain;
import com.brivolia.touchretouch.opengl.filter3.BrightnessFilter;
import com.brivolia.touchretouch.opengl.filter3.HslFilter;
import com.brivolia.touchretouch.opengl.filter3.HueFilter;
import com.brivolia.touchretouch.opengl.filter3.SaturationFilter;
import com.brivolia.touchretouch.opengl.filter3.ShadowTintFilter;
import com.brivolia.touchretouch.opengl.filter3.SharpenFilter;
import com.brivolia.touchretouch.opengl.filter3.WhiteBalanceFilter;
import com.brivolia.touchretouch.view.CenterSeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdjustActivityTest {
    @After
    public void closeScreens() {
        EditorTools.closeAll();
    }

    /**
     * Clicks the editor's adjustBtn to start the screen, then hands its TextureView a 300x300
     * surface, idles 300 ms and flushes the GL thread before returning.
     */
    static AdjustActivity openAdjust(EditActivity editor) throws InterruptedException {
        AdjustActivity screen = EditorTools.open(editor, R.id.adjustBtn, AdjustActivity.class);
        Fixtures.giveSurface(screen.surfaceView, 300, 300);
        Fixtures.idle(300);
        EditorTools.flushGl(screen.surfaceView);
        return screen;
    }

    /** The filters the screen's chain draws, once the GL thread has drawn the last change. */
    static List<Class<?>> drawnFilters(AdjustActivity screen) throws Exception {
        EditorTools.flushGl(screen.surfaceView);
        // filterRenderer is a private field of AdjustActivity, so it is read by reflection.
        // Renaming it makes this helper fail with NoSuchFieldException.
        Field chain = AdjustActivity.class.getDeclaredField("filterRenderer");
        chain.setAccessible(true);
        List<Class<?>> classes = new ArrayList<>();
        // Only enabled filters are listed. The result holds one class per filter, so the size
        // checks in the tests count filters, not distinct classes.
        for (BaseFilter filter : ((AdjustFilterChain) chain.get(screen)).getEnabledFilters()) {
            classes.add(filter.getClass());
        }
        return classes;
    }

    /** Opens a tool, drags one of its sliders from its thumb to 80% and confirms. */
    static void adjust(AdjustActivity screen, RadioButton tool, View slider, float thumbX) {
        tool.performClick();
        Fixtures.idle(100);
        // Ends at 80% of the slider's width, e.g. 240 px on a 300 px bar. Callers start at the
        // thumb's centre, the middle or 0, according to the slider.
        EditorTools.drag(slider, thumbX, slider.getWidth() * 0.8f);
        Fixtures.idle(50);
        // Confirms with ivSure. The first test expects each confirmed change to add one undo
        // entry: seven adjust calls give seven.
        screen.findViewById(R.id.ivSure).performClick();
        Fixtures.idle(50);
    }

    static float middle(View view) {
        return view.getWidth() / 2f;
    }

    /**
     * Editor -> adjust: one slider in each of the seven tools, each confirmed; every value reaches the
     * filter chain and lights its tool. Undo and redo the last, compare, apply: the editor records an
     * adjust step.
     */
    @Test
    public void adjustJobReturnsTheAdjustedImageToTheEditor() throws Exception {
        // The editor's photo is 400 px wide; the last test expects the saved image to keep that
        // width.
        EditActivity editor = EditorTools.editor(400, 300);
        AdjustActivity screen = openAdjust(editor);

        // The white-balance tool is opened once before adjust so the temperature thumb's bounds
        // are read from a slider that is already shown.
        screen.wbTool.performClick();
        Fixtures.idle(100);
        SeekBar temp = screen.sbTemp;
        adjust(screen, screen.wbTool, temp, temp.getThumb().getBounds().centerX());
        adjust(screen, screen.lightTool, screen.sbBrightness, middle(screen.sbBrightness));
        adjust(screen, screen.colorTool, screen.sbSaturation, middle(screen.sbSaturation));
        // The split-tone and hue sliders are dragged from 0 to 80%, while the centred sliders
        // start from their middle.
        adjust(screen, screen.splitToneTool, screen.seekBarSplitTone, 0);
        adjust(screen, screen.hueTool, screen.sbHue, 0);
        screen.hslTool.performClick();
        Fixtures.idle(100);
        // An entry of the HSL colour list is picked before the saturation drag. The check on
        // paramHSL[4] below expects this drag to leave that value above 0.5.
        screen.rvHsl.getChildAt(1).performClick();
        adjust(screen, screen.hslTool, screen.seekBarS, middle(screen.seekBarS));
        adjust(screen, screen.detailsTool, screen.sbSharpen, middle(screen.sbSharpen));

        // Seven confirmed changes, one per tool, give seven undo entries and light all seven
        // tools.
        assertEquals(7, screen.adjustState.undoStack.size());
        for (RadioButton tool : Arrays.asList(screen.wbTool, screen.lightTool, screen.colorTool, screen.splitToneTool,
                screen.hueTool, screen.hslTool, screen.detailsTool)) {
            assertTrue(tool.isSelected());
        }
        assertTrue(screen.adjustState.currentAdjust.hsl.paramHSL[4] > 0.5f);
        List<Class<?>> all = Arrays.asList(WhiteBalanceFilter.class, SaturationFilter.class, HueFilter.class,
                HslFilter.class, ShadowTintFilter.class, SharpenFilter.class, BrightnessFilter.class);
        // containsAll together with a size of 7 means the chain draws exactly these seven classes,
        // in any order.
        assertTrue(drawnFilters(screen).containsAll(all));
        assertEquals(7, drawnFilters(screen).size());

        // Undo reverts only the last confirmed change: the toast names Details, that tool is
        // deselected and SharpenFilter leaves the chain. Redo restores both.
        screen.ivUndo.performClick();
        Fixtures.idle(50);
        assertEquals("Undo: Details", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.detailsTool.isSelected());
        assertFalse(drawnFilters(screen).contains(SharpenFilter.class));
        screen.ivRedo.performClick();
        Fixtures.idle(50);
        assertTrue(screen.detailsTool.isSelected());
        assertTrue(drawnFilters(screen).contains(SharpenFilter.class));

        // While compare is held down the static ivImage is shown, and on release the GL surface is
        // visible again.
        EditorTools.touch(screen.ivCompare, MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, screen.ivImage.getVisibility());
        EditorTools.touch(screen.ivCompare, MotionEvent.ACTION_UP);
        assertEquals(View.VISIBLE, screen.surfaceView.getVisibility());

        // Back finishes the screen with RESULT_OK and drawAgain set. returnTo hands that result to
        // the editor, whose newest history entry must then have type 7.
        screen.ivBack.performClick();
        Fixtures.idle(50);
        EditorTools.flushGl(screen.surfaceView);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("drawAgain", false));
        EditorTools.returnTo(editor, screen);
        assertEquals(7, EditHistory.instance.undoStack.peek().type);
    }

    /**
     * Cancel and the tool's reset drop unconfirmed changes; a confirmed light change alone then
     * counts as an adjustment when it is applied.
     */
    @Test
    public void cancelAndToolResetDropChangesAndALightChangeAloneIsApplied() throws Exception {
        EditActivity editor = EditorTools.editor(400, 300);
        AdjustActivity screen = openAdjust(editor);
        CenterSeekBar brightness = screen.sbBrightness;
        screen.lightTool.performClick();
        Fixtures.idle(100);
        // Moving the centred brightness slider from its middle to 80% shows tabReset and enables
        // BrightnessFilter before anything is confirmed.
        EditorTools.drag(brightness, middle(brightness), brightness.getWidth() * 0.8f);
        Fixtures.idle(50);
        assertEquals(View.VISIBLE, screen.tabReset.getVisibility());
        assertTrue(drawnFilters(screen).contains(BrightnessFilter.class));
        // Cancel drops the unconfirmed drag: progress goes back to 50 (the neutral point, whose
        // label the reset below shows as "0"), the bottom panel goes GONE and no filter is drawn.
        screen.findViewById(R.id.ivCancel).performClick();
        Fixtures.idle(50);
        assertEquals(50, screen.adjustState.currentAdjust.brightnessProgress);
        assertEquals(View.GONE, screen.bottomView.getVisibility());
        assertTrue(drawnFilters(screen).isEmpty());

        screen.lightTool.performClick();
        Fixtures.idle(100);
        EditorTools.drag(brightness, middle(brightness), brightness.getWidth() * 0.8f);
        Fixtures.idle(50);
        // The tool's reset restores progress 50 and label "0", and hides itself with INVISIBLE
        // rather than GONE.
        screen.tabReset.performClick();
        Fixtures.idle(50);
        assertEquals(50, screen.adjustState.currentAdjust.brightnessProgress);
        assertEquals("0", screen.tvBrightnessValue.getText().toString());
        assertEquals(View.INVISIBLE, screen.tabReset.getVisibility());
        // A drag to 20% goes below the neutral point. Confirming this lone change is enough to
        // select lightTool.
        EditorTools.drag(brightness, middle(brightness), brightness.getWidth() * 0.2f);
        Fixtures.idle(50);
        screen.findViewById(R.id.ivSure).performClick();
        Fixtures.idle(50);
        assertTrue(screen.lightTool.isSelected());

        // The log is cleared first so the check below sees only messages logged after the back
        // click.
        ShadowLog.clear();
        screen.ivBack.performClick();
        Fixtures.idle(50);
        EditorTools.flushGl(screen.surfaceView);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // ShadowLog records android.util.Log calls. The test expects an entry under tag Analytics
        // whose message equals this exact text.
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(log -> log.msg.equals("主编辑页面_调节_确定")));
    }

    /** Reset drops every tool's values and the history; save then writes the project and opens the result screen. */
    @Test
    public void resetThenSaveOpensTheResult() throws Exception {
        EditActivity editor = EditorTools.editor(400, 300);
        AdjustActivity screen = openAdjust(editor);
        // A confirmed hue change selects hueTool, so the reset below has something to drop.
        adjust(screen, screen.hueTool, screen.sbHue, 0);
        assertTrue(screen.hueTool.isSelected());

        // ivReDraw opens a dialog, and its tvConfirm clears the undo stack, the tool selection and
        // the values. Hue returns to 0, unlike brightness, whose neutral value is 50.
        screen.findViewById(R.id.ivReDraw).performClick();
        Fixtures.idle(50);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        Fixtures.idle(50);
        assertTrue(screen.adjustState.undoStack.isEmpty());
        assertFalse(screen.hueTool.isSelected());
        assertEquals(0, screen.adjustState.currentAdjust.hueProgress);
        assertTrue(drawnFilters(screen).isEmpty());

        // Save starts ResultActivity with a projectId. The project found by that id must be marked
        // saved, and its image must keep the editor photo's 400 px width.
        screen.findViewById(R.id.ivSave).performClick();
        Fixtures.idle(50);
        EditorTools.flushGl(screen.surfaceView);
        Intent result = shadowOf(screen).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        Project project = DataManager.getInstance().findProjectById(result.getLongExtra("projectId", -1));
        assertTrue(project.saved);
        assertEquals(400, BitmapFactory.decodeFile(project.getImagePath()).getWidth());
    }
}
