/*
 * Pairs an integer kind code with an Adjust value so both travel together as a single item.
 */
package com.brivolia.touchretouch.retouch.model;

import com.brivolia.touchretouch.bean.adjust.Adjust;

public class AdjustItem {
    public int kind;
    public Adjust adjust;

    public AdjustItem(int kind, Adjust adjust) {
        this.kind = kind;
        this.adjust = adjust;
    }
}
