package com.brivolia.touchretouch.retouch.model.step;

/**
 * Smart blur step, despite the name: TextureHistory.addSmartStep records it and hands type 3 to
 * its smart blur listener.
 */
public class ShapeBlurOperation extends ToolStep {

    public ShapeBlurOperation(int prevBlurType, int oldIntensity, int newIntensity, int oldSmooth, int newSmooth) {
        super(prevBlurType, oldIntensity, newIntensity, oldSmooth, newSmooth);
        type = 3;
    }
}
