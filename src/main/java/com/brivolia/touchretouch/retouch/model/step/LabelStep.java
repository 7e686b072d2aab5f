/*
 * Edit step holding a count with a key and a text string.
 */
package com.brivolia.touchretouch.retouch.model.step;

public class LabelStep extends EditStep {
    public int count;
    public String key;
    public String text;

    public LabelStep(int count, String key, String text) {
        // Same value as EditStep.TYPE_LABEL.
        type = 5; // Label

        this.count = count;
        this.key = key;
        this.text = text;
    }
}
