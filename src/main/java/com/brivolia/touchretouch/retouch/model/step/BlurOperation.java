package com.brivolia.touchretouch.retouch.model.step;

/**
 * Normal blur step; TextureHistory hands type 1 to its blur listener.
 */
public class BlurOperation extends ToolStep {

    public BlurOperation(int prevBlurType, int oldIntensity, int newIntensity, int oldSmooth, int newSmooth) {
        super(prevBlurType, oldIntensity, newIntensity, oldSmooth, newSmooth);
        type = 1;
    }
}
