/*
 * Holds one sampled touch for ColorMaskView: view position, stroke width at that moment and edit
 * type. A stroke's first point decides width and type for the whole stroke, and toString writes
 * all three as text.
 */
package com.brivolia.touchretouch.view.color;

import android.graphics.PointF;

import app.text.TextBuilder;

/**
 * 一个触摸点的描述
 * 包括位置、半径和edit type(0表示涂色,1表示选区,3表示次颜色,4表示擦除镜像)
 */
public class TouchPoint {
    public PointF position;
    public float radius;
    public int editType;

    public TouchPoint(PointF position, float radius, int editType) {
        this.position = position;
        this.radius = radius;
        this.editType = editType;
    }

    @Override
    public String toString() {
        return TextBuilder.createBuilder("TouchPoint:(")
                .append(position.x).append(",").append(position.y).append(")")
                .append(",radius = ").append(radius)
                .append(",editType = ").append(editType)
                .toString();
    }
}
