/*
 * Draws a vignette through a shader whose centre, colour, start and end are uploaded as uniforms
 * on the first draw after a change. The centre starts at (0.5, 0.5), the colour at black, start at
 * 0.7 and end at 0.8. Only start is adjustable, through setVignetteStart, which sets the dirty
 * flag.
 */
package com.brivolia.touchretouch.opengl.filter3;

import android.graphics.PointF;
import android.opengl.GLES20;

import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.opengl.filter2.BaseFilter;
import com.brivolia.touchretouch.opengl.core.GlUtils;

import java.nio.FloatBuffer;

public class VignetteFilter extends BaseFilter {
   public static final String VIGNETTE_FRAGMENT_SHADER = GlUtils.loadShaderSource(R.raw.filter_vignette_fs);
   private int centerLocation;
   private int colorLocation;
   private boolean dirty = true;
   private int endLocation;
   private int startLocation;
   private PointF center = new PointF(0.5F, 0.5F);
   private float[] color = new float[]{0.0F, 0.0F, 0.0F};
   private float end;
   private float start;

   public VignetteFilter() {
      super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n   textureCoordinate = inputTextureCoordinate.xy;\n}", VIGNETTE_FRAGMENT_SHADER);
      this.start = 0.7F;
      this.end = 0.8F;
   }

   @Override
   protected void onDrawArraysPre() {
      // Skipped while nothing has changed, since the program keeps the values it was last given.
      if (this.dirty) {
         int location = this.centerLocation;
         PointF center = this.center;
         // The centre is passed as a two-float array at offset 0, while the colour goes through a
         // wrapped buffer; each call sends one vector.
         GLES20.glUniform2fv(location, 1, new float[]{center.x, center.y}, 0);
         GLES20.glUniform3fv(this.colorLocation, 1, FloatBuffer.wrap(this.color));
         GLES20.glUniform1f(this.startLocation, this.start);
         GLES20.glUniform1f(this.endLocation, this.end);
         this.dirty = false;
      }

   }

   @Override
   public void createProgram() {
      super.createProgram();
      this.centerLocation = GLES20.glGetUniformLocation(this.getProgram(), "vignetteCenter");
      this.colorLocation = GLES20.glGetUniformLocation(this.getProgram(), "vignetteColor");
      this.startLocation = GLES20.glGetUniformLocation(this.getProgram(), "vignetteStart");
      this.endLocation = GLES20.glGetUniformLocation(this.getProgram(), "vignetteEnd");
   }

   @Override
   public void onInitialized() {
      GLES20.glUseProgram(this.getProgram());
      this.center = this.center;
      this.color = this.color;
      this.start = this.start;
      this.end = this.end;
   }

   public void setVignetteStart(int progress) {
      // Progress 0 gives 0.7, 50 gives 0.35 and 100 gives 0, while end stays at 0.8.
      this.start = (100 - progress) / 100.0F * 0.7F;
      this.dirty = true;
   }
}
