/*
 * Holds the brush cursor's centre and turns it into a four-corner quad normalised to the image
 * size. Callers set the centre with setPosition, in the same pixel units as imageW and imageH,
 * then call updateCorners, which rewrites cornerCoords in place; cornerCoords stays stale until
 * that call.
 */
package com.brivolia.touchretouch.history;

import com.brivolia.touchretouch.support.DisplayUtil;

public class CursorRect {
    /**
     * Shared instance; the public constructor still allows separate cursors.
     */
    public static CursorRect instance = new CursorRect();
    // 当前画笔的中心点坐标
    public float[] position;

    // 画笔尺寸
    public float[] size;

    // 四个顶点的坐标，已按图像宽高归一化
    public float[] cornerCoords;

    public CursorRect(){
        position = new float[2];
        size = new float[2];
        cornerCoords = new float[8];
        size[0] = DisplayUtil.dp2px(50);
        size[1] = DisplayUtil.dp2px(50);
    }


    /**
     * Half-extent is 50 dp divided by scaleFactor, so the quad keeps one on-screen size as the
     * view zooms. Example: dp2px(50)=150, scaleFactor 2, centre (400,300), image 800x600 gives
     * halfW 75 and first corner (325,225), normalised to (0.40625,0.375). needWipe swaps each
     * corner's y, flipping the quad vertically.
     */
    public void updateCorners(int imageW, int imageH, boolean needWipe, float scaleFactor) {
        float px = position[0];
        float py = position[1];
        float halfW = DisplayUtil.dp2px(50) * 1.0f / scaleFactor ;
        float halfH = halfW;
        float[] corners = this.cornerCoords;
        if (!needWipe) {
            corners[0] = px - halfW;
            corners[1] = py - halfH;

            corners[2] = px - halfW;
            corners[3] = py + halfH;

            corners[4] = px + halfW;
            corners[5] = py - halfH;

            corners[6] = px + halfW;
            corners[7] = py + halfH;
        } else {
            corners[0] = px - halfW;
            corners[1] = py + halfH;

            corners[2] = px - halfW;
            corners[3] = py - halfH;

            corners[4] = px + halfW;
            corners[5] = py + halfH;

            corners[6] = px + halfW;
            corners[7] = py - halfH;
        }

        // Even indices hold x and odd ones y, so each is divided by its own dimension; a zero
        // width or height yields infinity or NaN.
        for (int i = 0; i < corners.length; i += 2) {
            corners[i] = corners[i] * 1.0f / imageW;
            corners[i + 1] = corners[i + 1] * 1.0f / imageH;
        }
    }

    public void setPosition(float x,float y){
        position[0] = x;
        position[1] = y;

    }


}
