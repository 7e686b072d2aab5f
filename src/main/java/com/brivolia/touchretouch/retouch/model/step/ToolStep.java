package com.brivolia.touchretouch.retouch.model.step;

/**
 * A blur step: the blur type that was active before it (-1 for none) and the intensity and
 * transition values before and after. type stays the dispatch code set by the subclass.
 */
public class ToolStep extends EditStep {
    public int prevBlurType;
    public int oldIntensity;
    public int newIntensity;
    public int oldSmooth;
    public int newSmooth;

    public ToolStep(int prevBlurType, int oldIntensity, int newIntensity, int oldSmooth, int newSmooth) {
        this.prevBlurType = prevBlurType;
        this.oldIntensity = oldIntensity;
        this.newIntensity = newIntensity;
        this.oldSmooth = oldSmooth;
        this.newSmooth = newSmooth;
    }
}
