/*
 * Applies a sharpen shader whose strength is set by setSharpness and whose radius starts at 0.3.
 * Sharpness and radius are uploaded on the first draw after a change, while imageWidthFactor and
 * imageHeightFactor receive the output size each time it changes. createProgram must run first so
 * all four uniform locations exist.
 */
package com.brivolia.touchretouch.opengl.filter3;

import android.opengl.GLES20;

import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.opengl.filter2.BaseFilter;
import com.brivolia.touchretouch.opengl.core.GlUtils;

import java.nio.FloatBuffer;

public class SharpenFilter extends BaseFilter {
  private int imageHeightFactorLocation;
  private int imageWidthFactorLocation;
  private int radiusLocation;
  private int sharpnessLocation;
  private boolean dirty = true;
  private float radius = 0.3F;
  private float sharpness = 0.0F;

  public SharpenFilter() {
    super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n   textureCoordinate = inputTextureCoordinate.xy;\n}", GlUtils.loadShaderSource(R.raw.filter_sharpen_fs));
  }

  @Override
  public void onDestroy() {
  }

  @Override
  public int onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
    return super.onDraw(textureId, cubeBuffer, textureBuffer);
  }

  @Override
  protected void onDrawArraysPre() {
    if (this.dirty) {
      GLES20.glUniform1f(this.sharpnessLocation, this.sharpness);
      GLES20.glUniform1f(this.radiusLocation, this.radius);
      this.dirty = false;
    }
  }

  @Override
  public void createProgram() {
    super.createProgram();
    this.sharpnessLocation = GLES20.glGetUniformLocation(this.getProgram(), "sharpness");
    this.imageWidthFactorLocation = GLES20.glGetUniformLocation(this.getProgram(), "imageWidthFactor");
    this.imageHeightFactorLocation = GLES20.glGetUniformLocation(this.getProgram(), "imageHeightFactor");
    this.radiusLocation = GLES20.glGetUniformLocation(this.getProgram(), "radius");
  }

  @Override
  public void onInitialized() {
    this.sharpness = this.sharpness;
    this.radius = this.radius;
  }

  @Override
  public void onOutputSizeChanged(int width, int height) {
    super.onOutputSizeChanged(width, height);
    // glUniform targets the program in use and this method can run outside a draw, so the program
    // is bound first. The factors receive the raw pixel size, for example 1080 and 1920.
    GLES20.glUseProgram(this.getProgram());
    GLES20.glUniform1f(this.imageWidthFactorLocation, (float)width);
    GLES20.glUniform1f(this.imageHeightFactorLocation, (float)height);
  }

  public void setSharpness(int progress) {
    // Progress goes to interpolate with bounds -3 and 3.
    this.sharpness = this.interpolate(progress, -3.0F, 3.0F);
    this.dirty = true;
  }
}
