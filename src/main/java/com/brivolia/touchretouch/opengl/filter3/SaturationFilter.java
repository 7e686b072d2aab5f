/*
 * Applies a saturation shader whose saturation uniform starts at 1.0 and is uploaded only on the
 * first draw after it changes. setSaturation sets the value and the dirty flag, and createProgram
 * must have looked up the uniform location before that draw.
 */
package com.brivolia.touchretouch.opengl.filter3;

import android.opengl.GLES20;

import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.opengl.filter2.BaseFilter;
import com.brivolia.touchretouch.opengl.core.GlUtils;

public class SaturationFilter extends BaseFilter {
   public static final String SATURATION_FRAGMENT_SHADER = GlUtils.loadShaderSource(R.raw.filter_saturation_fs);
   private int saturationLocation;
   private boolean dirty = true;
   private float saturation = 1.0F;

   public SaturationFilter() {
      super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n   textureCoordinate = inputTextureCoordinate.xy;\n}", SATURATION_FRAGMENT_SHADER);
   }

   @Override
   protected void onDrawArraysPre() {
      // A GL program keeps its uniform values between draws, so uploading only when dirty is
      // enough while this program stays bound.
      if (this.dirty) {
         GLES20.glUniform1f(this.saturationLocation, this.saturation);
         this.dirty = false;
      }

   }

   @Override
   public void createProgram() {
      super.createProgram();
      this.saturationLocation = GLES20.glGetUniformLocation(this.getProgram(), "saturation");
   }

   @Override
   public void onInitialized() {
      this.saturation = this.saturation;
   }

   public void setSaturation(int progress) {
      // Progress goes to interpolate with bounds 0 and 2.
      this.saturation = this.interpolate(progress, 0.0F, 2.0F);
      this.dirty = true;
   }
}
