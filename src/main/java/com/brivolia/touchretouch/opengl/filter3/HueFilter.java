/*
 * Applies a hue-rotation shader. setHue turns a progress value into degrees and marks the filter
 * dirty, and the next draw converts those degrees to radians and uploads them into the hueAdjust
 * uniform. createProgram must run before that draw so the uniform location is valid.
 */
package com.brivolia.touchretouch.opengl.filter3;

import android.opengl.GLES20;

import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.opengl.filter2.BaseFilter;
import com.brivolia.touchretouch.opengl.core.GlUtils;

import java.nio.FloatBuffer;

public class HueFilter extends BaseFilter {
   public static final String HUE_FRAGMENT_SHADER = GlUtils.loadShaderSource(R.raw.filter_hue_fs);
   private int hueAdjustLocation;
   private boolean dirty = true;
   private float hueDegrees = 0.0F;

   public HueFilter() {
      super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n   textureCoordinate = inputTextureCoordinate.xy;\n}", HUE_FRAGMENT_SHADER);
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
         // Degrees to radians.
         GLES20.glUniform1f(this.hueAdjustLocation, this.hueDegrees % 360.0F * 3.1415927F / 180.0F);
         this.dirty = false;
      }

   }

   @Override
   public void createProgram() {
      super.createProgram();
      this.hueAdjustLocation = GLES20.glGetUniformLocation(this.getProgram(), "hueAdjust");
   }

   @Override
   public void onInitialized() {
      this.hueDegrees = this.hueDegrees;
   }

   public void setHue(int progress) {
      // Progress goes to interpolate with 360 as the first bound and 0 as the second.
      this.hueDegrees = this.interpolate(progress, 360.0F, 0.0F);
      this.dirty = true;
   }
}
