/*
 * Tints shadows and highlights with two colours chosen by index, blending them by pixel luminance
 * in an inline fragment shader. The setters only store the colour indices and intensities. Every
 * draw expands each index into its RGBA array through GlUtils.fillColor and uploads both colours
 * and both intensities, so no dirty flag is needed. createProgram looks up the four uniform
 * locations that the draw uses.
 */
package com.brivolia.touchretouch.opengl.filter3;

import android.opengl.GLES20;

import com.brivolia.touchretouch.opengl.filter2.BaseFilter;
import com.brivolia.touchretouch.opengl.core.GlUtils;

import java.nio.FloatBuffer;

public class ShadowTintFilter extends BaseFilter {
  private int highlightColorIndex = 0;
  private float[] highlightColor = new float[4];
  private float highlightIntensity = 0.0F;
  private int highlightColorLocation;
  private int highlightIntensityLocation;
  private int shadowColorIndex = 0;
  private float[] shadowColor = new float[4];
  private float shadowIntensity = 0.0F;
  private int shadowColorLocation;
  private int shadowIntensityLocation;

  public ShadowTintFilter() {
    // Luminance uses the weights 0.2125, 0.7154 and 0.0721. shadowResult can only raise each
    // channel, toward a mix of the shadow colour and the pixel, and highlightResult can only lower
    // it, toward the highlight colour. The output mixes the two by luminance, so dark pixels
    // follow the shadow tint and bright pixels follow the highlight tint.
    super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n   textureCoordinate = inputTextureCoordinate.xy;\n}", "precision lowp float;\nvarying highp vec2 textureCoordinate;\nuniform sampler2D inputImageTexture;\nuniform lowp float shadowTintIntensity;\nuniform lowp float highlightTintIntensity;\nuniform highp vec4 shadowTintColor;\nuniform highp vec4 highlightTintColor;\nconst mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\nvoid main()\n{\nlowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\nhighp float luminance = dot(textureColor.rgb, luminanceWeighting);\nhighp vec4 shadowResult = mix(textureColor, max(textureColor, vec4( mix(shadowTintColor.rgb, textureColor.rgb, luminance), textureColor.a)), shadowTintIntensity);\nhighp vec4 highlightResult = mix(textureColor, min(shadowResult, vec4( mix(shadowResult.rgb, highlightTintColor.rgb, luminance), textureColor.a)), highlightTintIntensity);\ngl_FragColor = vec4( mix(shadowResult.rgb, highlightResult.rgb, luminance), textureColor.a);\n}\n");
  }

  @Override
  protected void onDrawArraysPre() {
    // This runs on every draw, so a setter takes effect on the next frame. The two four-float
    // arrays are reused as the target passed to fillColor.
    GlUtils.fillColor(this.shadowColor, this.shadowColorIndex);
    GLES20.glUniform4fv(this.shadowColorLocation, 1, FloatBuffer.wrap(this.shadowColor));
    GlUtils.fillColor(this.highlightColor, this.highlightColorIndex);
    GLES20.glUniform4fv(this.highlightColorLocation, 1, FloatBuffer.wrap(this.highlightColor));
    GLES20.glUniform1f(this.shadowIntensityLocation, this.shadowIntensity);
    GLES20.glUniform1f(this.highlightIntensityLocation, this.highlightIntensity);
  }

  @Override
  public void createProgram() {
    super.createProgram();
    this.shadowIntensityLocation = GLES20.glGetUniformLocation(this.getProgram(), "shadowTintIntensity");
    this.highlightIntensityLocation = GLES20.glGetUniformLocation(this.getProgram(), "highlightTintIntensity");
    this.shadowColorLocation = GLES20.glGetUniformLocation(this.getProgram(), "shadowTintColor");
    this.highlightColorLocation = GLES20.glGetUniformLocation(this.getProgram(), "highlightTintColor");
  }

  @Override
  public void onInitialized() {
    this.highlightColorIndex = this.highlightColorIndex;
    this.shadowColorIndex = this.shadowColorIndex;
    this.highlightIntensity = this.highlightIntensity;
    this.shadowIntensity = this.shadowIntensity;
  }

  /**
   * With an intensity of 0, the shader's mix returns the pixel unchanged for that tint, so
   * resetting the intensity to 0 switches the highlight tint off whatever the colour index is.
   */
  public void resetHighlight() {
    this.highlightColorIndex = 0;
    this.highlightIntensity = 0.0F;
    this.highlightColorIndex = 0;
    this.highlightIntensity = 0.0F;
  }

  public void resetShadow() {
    this.shadowColorIndex = 0;
    this.shadowIntensity = 0.0F;
    this.shadowColorIndex = 0;
    this.shadowIntensity = 0.0F;
  }

  public void setHighlightColorIndex(int highlightColorIndex) {
    this.highlightColorIndex = highlightColorIndex;
  }

  public void setHighlightIntensity(float highlightIntensity) {
    this.highlightIntensity = highlightIntensity;
  }

  public void setShadowColorIndex(int shadowColorIndex) {
    this.shadowColorIndex = shadowColorIndex;
  }

  public void setShadowIntensity(float shadowIntensity) {
    this.shadowIntensity = shadowIntensity;
  }
}
