/*
 * Stores the 24 HSL settings in a float array that each instance owns. Both constructors allocate
 * a fresh 24-slot array and then initHSL fills it. A null source, or a source with a null array,
 * gives 0.5 everywhere; otherwise the source values are copied.
 */
package com.brivolia.touchretouch.bean.adjust;

public class HSL {

    /**
     * hsl 24个参数 各取值范围的意义定义：
     * 取值 [0(-100), 1(100)]
     * 0.5 表示原值
     */
    public float[] paramHSL;

    public HSL() {
        paramHSL = new float[24];
        initHSL(null);
    }

    /**
     * 拷贝构造
     */
    public HSL(HSL hsl) {
        paramHSL = new float[24];
        initHSL(hsl);
    }

    private void initHSL(HSL hsl) {
        if (hsl == null || hsl.paramHSL == null) {
            for (int i = 0; i < paramHSL.length; i++) {
                paramHSL[i] = 0.5f;
            }
        } else {
            // The loop runs over this array's length, so the source array needs at least 24
            // entries.
            for (int i = 0; i < paramHSL.length; i++) {
                paramHSL[i] = hsl.paramHSL[i];
            }
        }
    }

    /**
     * Resets in place, whereas Adjust.setHSLDefault swaps in a new HSL object.
     */
    public void resetHSL() {
        for (int i = 0; i < paramHSL.length; i++) {
            paramHSL[i] = 0.5f;
        }
    }

}
