/*
 * Applies a vibrance adjustment in two passes: a GaussianBlurFilter first blurs the source, the
 * result is cached as textureId3 for the main shader, and a tone curve is sent to that shader as
 * knot positions, knot values and per-knot tangents. When intensity is non-negative,
 * onDrawArraysPre blends the curve's y values by intensity and recomputes monotone cubic Hermite
 * tangents with the Fritsch–Carlson method. Uniforms are written only on draws after setIntensity
 * marks the state dirty.
 */
package com.brivolia.touchretouch.opengl.filter3;

import android.opengl.GLES20;
import android.util.Log;

import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.opengl.core.FrameBuffer;
import com.brivolia.touchretouch.opengl.core.GlUtils;
import app.text.TextBuilder;

import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * 鲜艳度滤镜
 *
 */
public class VibranceFilter extends TextureInputFilter {

    private float intensity;

    /**
     * xKnots and yKnots pair up as seven curve points on a 0–255 scale; xKnots never changes, and
     * yKnots is rewritten from defaultYKnots on each recompute.
     */
    private float[] xKnots = new float[]{0, 1, 2, 10, 92, 220, 255};//关键点的X坐标
    private float[] yKnots = new float[]{0, 1, 5, 10, 92, 220, 255};
    private float[] defaultYKnots = new float[]{0, 1, 5, 10, 200, 235, 255};
    /**
     * This array is rebuilt in onDrawArraysPre with one tangent per knot.
     */
    private float[] tangents = new float[]{1, 1, 1, 1, 1, 1};//切点值
    private int xsLocation;
    private int ysLocation;
    private int msLocation;
    private int intensityLocation;
    private boolean dirty = true;

    private int textureId3 = 0;
    private GaussianBlurFilter curveFilter = new GaussianBlurFilter(2.0F);
    private FrameBuffer frameBuffer = new FrameBuffer();

    public VibranceFilter() {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n   textureCoordinate = inputTextureCoordinate.xy;\n}",
                GlUtils.readRawShader(R.raw.filter_vibrance_pub_fs));
        disabled = false;

        curveFilter.disabled = false;


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        GLES20.glDeleteTextures(1, new int[]{textureId3}, 0);
        curveFilter.destroy();
        if (frameBuffer != null) {
            frameBuffer.release();
        }
    }


    @Override
    public int onDraw(int textureId, FloatBuffer cubeBuffer,
                      FloatBuffer textureBuffer) {

        // The blur pass runs only while textureId3 is 0, so later draws reuse the first blurred
        // texture.
        if (textureId3 == 0) {
            textureId3 = curveFilter.onDraw(textureId, cubeBuffer, textureBuffer);
        }
        this.textureId = textureId3;

        return super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        if (dirty) {
            // For negative intensity the knots and tangents keep their last values and are re-sent
            // unchanged below.
            if (intensity >= 0) {
                for (int i = 0; i < yKnots.length; i++) {
                    // Each y value comes from TextBuilder.blend of the default value and the
                    // identity value xKnots[i], weighted by intensity.
                    yKnots[i] = TextBuilder.blend(defaultYKnots[i], xKnots[i], intensity, xKnots[i]);
                }

                //计算曲线的在该点的切线斜率
                float[] dxs = new float[xKnots.length];
                ArrayList tangents2 = new ArrayList<>();
                for (int i = 0; i < xKnots.length; i++){
                    tangents2.add(0.0F);
                }
                Float dx;
                // dxs[i] is the secant slope of segment i, and each inner knot's tangent is the
                // mean of the slopes on either side; with x 1, 2, 10 and y 1, 5, 10 the slopes are
                // 4 and 0.625, so that knot gets 2.3125.
                for (int i = 0; i < dxs.length - 1; i++) {
                    dx = yKnots[i + 1] - yKnots[i];
                    dxs[i] = dx / (xKnots[i + 1] - xKnots[i]);
                    if (i > 0) {
                        tangents2.set(i, (dxs[i - 1] + dxs[i]) / 2.0F);
                    }
                }
                // The end knots take the one-sided slope of their only segment.
                tangents2.set(0, dxs[0]);
                tangents2.set(xKnots.length - 1,dxs[xKnots.length - 2]);
                ArrayList zeroDeltaInfoIndex = new ArrayList();

                for (int i = 0; i < xKnots.length - 1; ++i) {
                    if (dxs[i] == 0) {
                        zeroDeltaInfoIndex.add(i);
                    }
                }

                // A flat segment forces both of its end tangents to 0, so the curve does not
                // overshoot between equal values.
                for(int i = 0; i < zeroDeltaInfoIndex.size(); ++i) {
                    tangents2.set((int) zeroDeltaInfoIndex.get(i) + 1, 0.0F);
                    tangents2.set((Integer) zeroDeltaInfoIndex.get(i), 0.0F);
                }

                ArrayList m1 = new ArrayList();
                ArrayList m2 = new ArrayList();
                ArrayList arr = new ArrayList();
                ArrayList m3 = new ArrayList();

                int k;
                // For each segment, m1 and m2 are the end tangents divided by the segment slope,
                // arr is m1² + m2², and m3 is 3 / sqrt(arr); all are computed before any tangent
                // is changed.
                for(k = 0; k < dxs.length - 1; ++k) {
                    m1.add((Float)tangents2.get(k) / dxs[k]);
                    m2.add((Float)tangents2.get(k + 1) / dxs[k]);
                    arr.add((float)Math.pow((Float)m1.get(k), 2.0) + (float)Math.pow((Float)m2.get(k), 2.0));
                    m3.add(3 / (float)Math.sqrt((Float)arr.get(k)));
                }

                k = 0;
                ArrayList modifiedArr = new ArrayList();

                for(int i = 0; i < dxs.length - 1; ++i) {
                    // Where arr exceeds 9, both tangents are scaled by m3, which keeps the segment
                    // monotone. For example, the segment from x 2 to 10 has slope 0.625 and
                    // tangents 2.3125 and 0.8125, so m1 = 3.7, m2 = 1.3, arr ≈ 15.38 and m3 ≈
                    // 0.765, and the tangents become about 1.77 and 0.62.
                    if ((Float)arr.get(i) > 9.0F) {
                        modifiedArr.add(i);
                        ++k;
                    }
                }

                for(int i = 0; i < k; ++i) {
                    tangents2.set((Integer)modifiedArr.get(i), (Float)m3.get((Integer)modifiedArr.get(i)) * (Float)m1.get((Integer)modifiedArr.get(i)) * dxs[(Integer)modifiedArr.get(i)]);
                    tangents2.set((Integer)modifiedArr.get(i) + 1, (Float)m3.get((Integer)modifiedArr.get(i)) * (Float)m2.get((Integer)modifiedArr.get(i)) * dxs[(Integer)modifiedArr.get(i)]);
                }

                // The list is copied into a plain float array for glUniform1fv.
                tangents = new float[tangents2.size()];
                for(int i = 0; i < tangents.length; ++i) {
                    tangents[i] = ((Float)tangents2.get(i));
                }

            }

            //传当前点和切线到着色器
            GLES20.glUniform1fv(xsLocation, xKnots.length, xKnots, 0);
            GLES20.glUniform1fv(ysLocation, yKnots.length, yKnots, 0);
            GLES20.glUniform1fv(msLocation, tangents.length, tangents, 0);
            GLES20.glUniform1f(intensityLocation, intensity);
            dirty = false;
        }
    }

    @Override
    public void createProgram() {
        super.createProgram();
        // This logs the four locations before and after lookup; the first line shows whatever
        // values the fields held beforehand.
        Log.e("VibrancePubFilter", TextBuilder.builder("onInit: 初始化前 ").append(xsLocation).append("  ").append(ysLocation).append("  ")
                .append(msLocation).append("  ").append(intensityLocation).toString());
        xsLocation = GLES20.glGetUniformLocation(getProgram(), "xs");
        ysLocation = GLES20.glGetUniformLocation(getProgram(), "ys");
        msLocation = GLES20.glGetUniformLocation(getProgram(), "ms");
        intensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity");
        Log.e("VibrancePubFilter", TextBuilder.builder("onInit: 初始化后 ").append(xsLocation).append("  ").append(ysLocation).append("  ")
                .append(msLocation).append("  ").append(intensityLocation).toString());

        // The blur program is built here, so it exists before onDraw's first pass.
        curveFilter.createProgram();
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        if (curveFilter == null) {
            throw null;
        }
    }


    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        curveFilter.onOutputSizeChanged(width, height);
    }


    public void setIntensity(int value) {
        // interpolate maps value onto -1.0 to 1.0, and the sign decides in onDrawArraysPre whether
        // the curve is recomputed.
        this.intensity = interpolate(value,-1.0F, 1.0F);
        dirty = true;
    }
}
