/*
 * Drives one AdjustFilterChain through a series of Adjust settings. After each apply it checks
 * which filters are enabled and whether render passes the input texture id straight through.
 * Because one chain is reused, each apply must also turn off the filters the previous settings
 * enabled; the singleton-list check after each slider proves it does.
 */
package com.brivolia.touchretouch.opengl.filter3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.brivolia.touchretouch.bean.adjust.Adjust;
import com.brivolia.touchretouch.bean.adjust.ColorIconInfo;
import com.brivolia.touchretouch.bean.adjust.Highlight;
import com.brivolia.touchretouch.opengl.filter2.BaseFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class AdjustFilterChainTest {

    /**
     * Lists the classes of the enabled filters in the order getEnabledFilters returns them; the
     * last check relies on that order.
     */
    private static List<Class<?>> enabled(AdjustFilterChain chain) {
        List<Class<?>> classes = new ArrayList<>();
        for (BaseFilter filter : chain.getEnabledFilters()) {
            classes.add(filter.getClass());
        }
        return classes;
    }

    /**
     * Neutral values enable no filter and render hands back the input; each slider enables its own
     * filter alone (hue's full turn at 100 counts as neutral), and with all of them set, structure
     * and vibrance come first, ahead of the colour filters.
     */
    @Test
    public void eachSliderEnablesOnlyItsFilterAndNeutralValuesRenderTheInput() {
        AdjustFilterChain chain = new AdjustFilterChain();
        chain.setSize(64, 48);
        chain.apply(new Adjust());
        assertEquals(Collections.emptyList(), enabled(chain));
        // Texture id 7 goes in, and with no filter enabled the same id comes back.
        assertEquals(7, chain.render(7, 64, 48));

        // The LinkedHashMap keeps the sliders in this order. Several sliders share a filter
        // (highlights and shadows, temp and tint, and the two tint colours), so 19 entries cover
        // 16 filter classes.
        Map<Consumer<Adjust>, Class<?>> sliders = new LinkedHashMap<>();
        sliders.put(a -> a.exposureProgress = 70, ExposureFilter.class);
        sliders.put(a -> a.brightnessProgress = 30, BrightnessFilter.class);
        sliders.put(a -> a.contrastProgress = 60, ContrastFilter.class);
        sliders.put(a -> a.highlightsProgress = 20, ShadowHighlightFilter.class);
        sliders.put(a -> a.shadowsProgress = 80, ShadowHighlightFilter.class);
        sliders.put(a -> a.tempProgress = 40, WhiteBalanceFilter.class);
        sliders.put(a -> a.tintProgress = 90, WhiteBalanceFilter.class);
        sliders.put(a -> a.vibranceProgress = 75, VibranceFilter.class);
        sliders.put(a -> a.saturationProgress = 10, SaturationFilter.class);
        sliders.put(a -> a.fadeProgress = 40, FadeFilter.class);
        sliders.put(a -> a.hsl.paramHSL[4] = 0.8f, HslFilter.class);
        sliders.put(a -> a.highlight.highlight = new ColorIconInfo(Highlight.highlightColors.get(1)), ShadowTintFilter.class);
        sliders.put(a -> a.highlight.shadow = new ColorIconInfo(Highlight.shadowsColors.get(2)), ShadowTintFilter.class);
        sliders.put(a -> a.hueProgress = 25, HueFilter.class);
        sliders.put(a -> a.structureProgress = 65, StructureFilter.class);
        sliders.put(a -> a.sharpenProgress = 90, SharpenFilter.class);
        sliders.put(a -> a.glowProgress = 50, GlowFilter.class);
        sliders.put(a -> a.vignetteProgress = 50, VignetteFilter.class);
        sliders.put(a -> a.grainProgress = 30, GrainFilter.class);
        Adjust all = new Adjust();
        for (Map.Entry<Consumer<Adjust>, Class<?>> slider : sliders.entrySet()) {
            // A fresh Adjust for each slider means only that one value differs from neutral.
            Adjust adjust = new Adjust();
            slider.getKey().accept(adjust);
            chain.apply(adjust);
            assertEquals(Collections.singletonList(slider.getValue()), enabled(chain));
            // Any enabled filter makes render return a texture other than the input.
            assertNotEquals(7, chain.render(7, 64, 48));
            // all gathers every slider's value for the combined check below.
            slider.getKey().accept(all);
        }

        Adjust fullTurn = new Adjust();
        fullTurn.hueProgress = 100;
        chain.apply(fullTurn);
        assertTrue(enabled(chain).isEmpty());

        chain.apply(all);
        List<Class<?>> order = enabled(chain);
        // 16 is the count of distinct classes in the map: 19 sliders minus the 3 shared pairs. So
        // each filter appears once even when several of its sliders are set.
        assertEquals(16, order.size());
        assertEquals(Arrays.asList(StructureFilter.class, VibranceFilter.class), order.subList(0, 2));
    }
}
