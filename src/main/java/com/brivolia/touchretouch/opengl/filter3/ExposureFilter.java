/*
 * Multiplies each channel by 2 raised to the exposure and clamps, leaving alpha untouched. At −1 a
 * channel halves (0.6 becomes 0.3); at 1 it doubles, so 0.6 clips to 1.
 */
package com.brivolia.touchretouch.opengl.filter3;

import android.opengl.GLES20;

import com.brivolia.touchretouch.opengl.filter2.BaseFilter;

/**
 * Scales colour by 2^exposure, exposure -1..1 stops; slider 50 is 0.
 */
public class ExposureFilter extends BaseFilter {
   private int exposureLocation;
   /**
    * Set at start and by setExposure. onDrawArraysPre uploads the uniform only then, relying on
    * the program to keep it between draws.
    */
   private boolean dirty = true;
   private float exposure = 0.0F;

   public ExposureFilter() {
      super(NO_FILTER_VERTEX_SHADER, "precision mediump float;\nvarying highp vec2 textureCoordinate;\nuniform sampler2D inputImageTexture;\nuniform float exposure;\nvoid main()\n{\nvec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\ngl_FragColor = vec4(clamp(textureColor.rgb * pow(2.0, exposure), 0.0, 1.0), textureColor.a);\n}\n");
   }

   @Override
   protected void onDrawArraysPre() {
      if (this.dirty) {
         GLES20.glUniform1f(this.exposureLocation, this.exposure);
         this.dirty = false;
      }
   }

   @Override
   public void createProgram() {
      super.createProgram();
      this.exposureLocation = GLES20.glGetUniformLocation(this.getProgram(), "exposure");
   }

   public void setExposure(int progress) {
      this.exposure = this.interpolate(progress, -1.0F, 1.0F);
      this.dirty = true;
   }
}
