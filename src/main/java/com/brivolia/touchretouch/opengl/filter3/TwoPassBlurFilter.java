/*
 * Runs a blur as a group of two filters built from the same shaders, the first offsetting samples
 * along x and the second along y. Subclasses supply the blur size per axis. applyTexelOffsets
 * divides it by the output size and writes the result into each pass's program after program
 * creation and after every output size change.
 */
package com.brivolia.touchretouch.opengl.filter3;

import android.opengl.GLES20;

import com.brivolia.touchretouch.opengl.filter2.BaseFilter;
import com.brivolia.touchretouch.opengl.filter2.FilterGroup2;

public abstract class TwoPassBlurFilter extends FilterGroup2 {
   public TwoPassBlurFilter(String vertexShader, String fragmentShader) {
      super(null);
      this.addFilter(new BaseFilter(vertexShader, fragmentShader, false));
      this.addFilter(new BaseFilter(vertexShader, fragmentShader, false));
      this.disabled = false;
      this.disabled = false;
   }

   @Override
   public void createProgram() {
      super.createProgram();
      this.applyTexelOffsets();
   }

   public abstract float getBlurSizeX();

   public abstract float getBlurSizeY();

   @Override
   public void onOutputSizeChanged(int width, int height) {
      super.onOutputSizeChanged(width, height);
      this.applyTexelOffsets();
   }

   // First pass blurs horizontally, second pass vertically.
   protected void applyTexelOffsets() {
      float blurSizeX = this.getBlurSizeX();
      BaseFilter horizontal = this.getFilters().get(0);
      GLES20.glUseProgram(horizontal.getProgram());
      int widthOffsetLocation = GLES20.glGetUniformLocation(horizontal.getProgram(), "texelWidthOffset");
      int heightOffsetLocation = GLES20.glGetUniformLocation(horizontal.getProgram(), "texelHeightOffset");
      // Dividing by the output width converts pixels to texture units: blur size 1.0 at width 1080
      // gives about 0.000926, one texel. The zero height offset keeps this pass horizontal.
      GLES20.glUniform1f(widthOffsetLocation, blurSizeX / (float)this.getOutputWidth());
      GLES20.glUniform1f(heightOffsetLocation, 0.0F);
      float blurSizeY = this.getBlurSizeY();
      BaseFilter vertical = this.getFilters().get(1);
      // Each program is bound before its uniforms are set because glUniform writes to the program
      // in use.
      GLES20.glUseProgram(vertical.getProgram());
      int verticalWidthOffsetLocation = GLES20.glGetUniformLocation(vertical.getProgram(), "texelWidthOffset");
      int verticalHeightOffsetLocation = GLES20.glGetUniformLocation(vertical.getProgram(), "texelHeightOffset");
      GLES20.glUniform1f(verticalWidthOffsetLocation, 0.0F);
      GLES20.glUniform1f(verticalHeightOffsetLocation, blurSizeY / (float)this.getOutputHeight());
   }
}
