/*
 * Records one repair history entry, either as before/after file paths with a sequence number or as
 * a label with circles; kind names the operation. Fields the chosen constructor skips stay null or
 * zero.
 */
package com.brivolia.touchretouch.history;

import com.brivolia.touchretouch.bean.Circle;

import java.util.List;

public class HistoryStep {
    public int sequence;

    public int kind;

    public String beforeFile;

    public String afterFile;

    /**
     * RepairHistory clears this list when discarding the step.
     */
    public List<Circle> circles;

    public String label;

    public HistoryStep(int kind, int sequence, String beforeFile, String afterFile) {
        this.sequence = sequence;
        this.kind = kind;
        this.beforeFile = beforeFile;
        this.afterFile = afterFile;
    }

    public HistoryStep(int kind, String label, List<Circle> circles) {
        this.kind = kind;
        this.label = label;
        this.circles = circles;
    }
}
