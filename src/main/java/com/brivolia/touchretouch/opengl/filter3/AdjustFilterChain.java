/*
 * Turns the Adjust screen's slider values into a fixed sequence of GL filters and draws a picture
 * through them. The constructor compiles every filter's program, and setSize pushes the surface
 * size into each filter and into GlUtils. apply copies an Adjust's values into the filters and
 * switches off those left neutral, and render draws the enabled ones in list order. reset only
 * raises a flag; render consumes it first, clearing the structure texture and swapping in a
 * freshly built vibrance filter before drawing.
 */
package com.brivolia.touchretouch.opengl.filter3;

import android.opengl.GLES20;

import com.brivolia.touchretouch.bean.adjust.Adjust;
import com.brivolia.touchretouch.bean.adjust.ColorIconInfo;
import com.brivolia.touchretouch.opengl.core.FrameBuffer;
import com.brivolia.touchretouch.opengl.core.GlUtils;
import com.brivolia.touchretouch.opengl.filter2.BaseFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * The Adjust screen's filters in a fixed order. apply() sets them from an Adjust and disables
 * those at their neutral value; render() runs the enabled ones through two framebuffers in turn.
 * Build, size and render on the GL thread.
 */
public class AdjustFilterChain {

    /**
     * List order is draw order; render and getEnabledFilters walk it front to back.
     */
    private final List<BaseFilter> filters = new ArrayList<>();
    /**
     * Pass k writes frameBuffers[k % 2] while reading the other buffer's texture, so no pass
     * samples its own target. With three enabled filters the passes use buffers 0, 1, 0, and the
     * result sits in buffer 0.
     */
    private final FrameBuffer[] frameBuffers = {new FrameBuffer(), new FrameBuffer()};

    private final StructureFilter structureFilter = new StructureFilter();
    /**
     * Not final because render replaces it with a new instance when a reset is pending.
     */
    private VibranceFilter vibranceFilter = new VibranceFilter();
    private final ExposureFilter exposureFilter = new ExposureFilter();
    private final BrightnessFilter brightnessFilter = new BrightnessFilter();
    private final ContrastFilter contrastFilter = new ContrastFilter();
    private final ShadowHighlightFilter shadowHighlightFilter = new ShadowHighlightFilter();
    private final WhiteBalanceFilter whiteBalanceFilter = new WhiteBalanceFilter();
    private final SaturationFilter saturationFilter = new SaturationFilter();
    private final HueFilter hueFilter = new HueFilter();
    private final HslFilter hslFilter = new HslFilter();
    private final ShadowTintFilter shadowTintFilter = new ShadowTintFilter();
    private final FadeFilter fadeFilter = new FadeFilter();
    private final SharpenFilter sharpenFilter = new SharpenFilter();
    private final GlowFilter glowFilter = new GlowFilter();
    private final VignetteFilter vignetteFilter = new VignetteFilter();
    private final GrainFilter grainFilter = new GrainFilter();

    /**
     * Last size given to setSize; render compares against it so that setSize runs only on a
     * change.
     */
    private int width;
    private int height;
    /**
     * Last values given to the shadow/highlight curve, which is rebuilt on every change.
     */
    private int highlightsProgress = -1;
    /**
     * Starting at -1 makes the first apply differ from the stored pair, so the curve is built
     * before any draw.
     */
    private int shadowsProgress = -1;
    /**
     * volatile so that a reset raised on another thread is seen by the GL thread in render.
     */
    private volatile boolean resetPending;

    /**
     * Structure and vibrance come first: they keep a texture derived from their first input, which
     * should be the picture itself.
     */
    public AdjustFilterChain() {
        filters.add(structureFilter);
        filters.add(vibranceFilter);
        filters.add(exposureFilter);
        filters.add(brightnessFilter);
        filters.add(contrastFilter);
        filters.add(shadowHighlightFilter);
        filters.add(whiteBalanceFilter);
        filters.add(saturationFilter);
        filters.add(hueFilter);
        filters.add(hslFilter);
        filters.add(shadowTintFilter);
        filters.add(fadeFilter);
        filters.add(sharpenFilter);
        filters.add(glowFilter);
        filters.add(vignetteFilter);
        filters.add(grainFilter);
        for (BaseFilter filter : filters) {
            filter.createProgram();
            filter.onInitialized();
        }
    }

    /**
     * Size of the GL surface; the chain renders at this size and GlUtils.width/height hold it.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        // GlUtils.width and height are static, so any other code reading them sees this chain's
        // latest size.
        GlUtils.width = width;
        GlUtils.height = height;
        for (BaseFilter filter : filters) {
            filter.onOutputSizeChanged(width, height);
        }
    }

    public void apply(Adjust adjust) {
        exposureFilter.setExposure(adjust.exposureProgress);
        // Each value is set even when its filter ends up disabled, so the filter already holds it
        // if a later apply enables it. 50 is the neutral position for most sliders.
        exposureFilter.disabled = adjust.exposureProgress == 50;
        brightnessFilter.setBrightness(adjust.brightnessProgress);
        brightnessFilter.disabled = adjust.brightnessProgress == 50;
        contrastFilter.setContrast(adjust.contrastProgress);
        contrastFilter.disabled = adjust.contrastProgress == 50;
        // Rebuilding only when either value moved skips that work when apply runs for an unrelated
        // slider.
        if (adjust.highlightsProgress != highlightsProgress || adjust.shadowsProgress != shadowsProgress) {
            highlightsProgress = adjust.highlightsProgress;
            shadowsProgress = adjust.shadowsProgress;
            // setChannel picks which curve the next setIntensity writes, so each pair must stay in
            // this order: channel 0 takes highlights and channel 1 takes shadows.
            shadowHighlightFilter.setChannel(0);
            shadowHighlightFilter.setIntensity(highlightsProgress);
            shadowHighlightFilter.setChannel(1);
            shadowHighlightFilter.setIntensity(shadowsProgress);
        }
        shadowHighlightFilter.disabled = adjust.highlightsProgress == 50 && adjust.shadowsProgress == 50;

        // Same select-then-set pattern: mode 1 receives temperature and mode 0 receives tint.
        whiteBalanceFilter.setMode(1);
        whiteBalanceFilter.setAdjustValue(adjust.tempProgress);
        whiteBalanceFilter.setMode(0);
        whiteBalanceFilter.setAdjustValue(adjust.tintProgress);
        whiteBalanceFilter.disabled = adjust.tempProgress == 50 && adjust.tintProgress == 50;

        vibranceFilter.setIntensity(adjust.vibranceProgress);
        vibranceFilter.disabled = adjust.vibranceProgress == 50;
        saturationFilter.setSaturation(adjust.saturationProgress);
        saturationFilter.disabled = adjust.saturationProgress == 50;
        fadeFilter.setFade(adjust.fadeProgress);
        // Fade, like glow, vignette and grain below, is neutral at 0 rather than 50.
        fadeFilter.disabled = adjust.fadeProgress == 0;

        hslFilter.setParams(adjust.hsl.paramHSL);
        hslFilter.disabled = isNeutral(adjust.hsl.paramHSL);

        ColorIconInfo highlight = adjust.highlight.highlight;
        ColorIconInfo shadow = adjust.highlight.shadow;
        // A null colour takes the reset path instead of setting a colour and intensity. The tint
        // filter is skipped only when both are null.
        if (highlight == null) {
            shadowTintFilter.resetHighlight();
        } else {
            shadowTintFilter.setHighlightColorIndex(highlight.getColor());
            shadowTintFilter.setHighlightIntensity(highlight.percent);
        }
        if (shadow == null) {
            shadowTintFilter.resetShadow();
        } else {
            shadowTintFilter.setShadowColorIndex(shadow.getColor());
            shadowTintFilter.setShadowIntensity(shadow.percent);
        }
        shadowTintFilter.disabled = highlight == null && shadow == null;

        // Slider 0 and 100 are both a full turn, i.e. no hue change.
        hueFilter.setHue(adjust.hueProgress);
        hueFilter.disabled = adjust.hueProgress == 0 || adjust.hueProgress == 100;

        structureFilter.setIntensity(adjust.structureProgress);
        structureFilter.disabled = adjust.structureProgress == 50;
        sharpenFilter.setSharpness(adjust.sharpenProgress);
        sharpenFilter.disabled = adjust.sharpenProgress == 50;
        glowFilter.setGlow(adjust.glowProgress);
        glowFilter.disabled = adjust.glowProgress == 0;
        vignetteFilter.setVignetteStart(adjust.vignetteProgress);
        vignetteFilter.disabled = adjust.vignetteProgress == 0;
        grainFilter.setGrain(adjust.grainProgress);
        grainFilter.disabled = adjust.grainProgress == 0;
    }

    /**
     * The filters the next render draws, in order.
     */
    public List<BaseFilter> getEnabledFilters() {
        List<BaseFilter> enabled = new ArrayList<>();
        for (BaseFilter filter : filters) {
            if (!filter.disabled) {
                enabled.add(filter);
            }
        }
        return enabled;
    }

    /**
     * Draws textureId through the enabled filters at width x height.
     *
     * @return the texture holding the result; textureId itself when every filter is neutral
     */
    public int render(int textureId, int width, int height) {
        if (resetPending) {
            // Cleared first so the rebuild runs once per reset request.
            resetPending = false;
            structureFilter.clearTexture();
            // VibranceFilter keeps its blurred copy for good, so a fresh one replaces it.
            int index = filters.indexOf(vibranceFilter);
            // The replacement gets its program, the stored size and the old disabled flag here,
            // because this same render may draw it before any apply runs.
            VibranceFilter fresh = new VibranceFilter();
            fresh.createProgram();
            fresh.onInitialized();
            fresh.onOutputSizeChanged(this.width, this.height);
            fresh.disabled = vibranceFilter.disabled;
            vibranceFilter.destroy();
            vibranceFilter = fresh;
            filters.set(index, fresh);
        }
        // The parameters shadow the fields; a different size re-runs setSize so every filter
        // matches the framebuffers bound below.
        if (width != this.width || height != this.height) {
            setSize(width, height);
        }
        // The caller's viewport is saved here and put back after the passes, since each pass sets
        // its own.
        int[] viewport = new int[4];
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);
        int input = textureId;
        int pass = 0;
        for (BaseFilter filter : getEnabledFilters()) {
            FrameBuffer frameBuffer = frameBuffers[pass % 2];
            pass++;
            frameBuffer.bind(width, height);
            GLES20.glViewport(0, 0, width, height);
            GLES20.glClearColor(0f, 0f, 0f, 0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            // Every pass draws GlUtils' default full-screen quad, not buffers from the caller.
            filter.onDraw(input, GlUtils.defaultVertexBuffer, GlUtils.defaultTexCoordBuffer);
            frameBuffer.unbind();
            input = frameBuffer.getTextureId();
        }
        GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
        // Unless it is textureId itself, the returned texture belongs to one of the two
        // framebuffers, and the next render draws into them again.
        return input;
    }

    /**
     * Drops the textures derived from the old picture; takes effect at the next render, on the GL
     * thread.
     */
    public void reset() {
        resetPending = true;
    }

    public void release() {
        for (BaseFilter filter : filters) {
            filter.destroy();
        }
        for (FrameBuffer frameBuffer : frameBuffers) {
            frameBuffer.release();
        }
    }

    private static boolean isNeutral(float[] params) {
        for (float value : params) {
            // Each value is scaled by 100 and truncated, so 0.5 and 0.505 (50.5) count as neutral
            // while 0.499 (49.9, truncated to 49) does not. An empty array counts as neutral.
            if ((int) (value * 100) != 50) {
                return false;
            }
        }
        return true;
    }
}
