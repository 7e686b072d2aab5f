/*
 * Shifts every colour channel by one offset and clamps the result to 0..1, leaving alpha
 * untouched. At 0.25, a channel of 0.6 becomes 0.85 and one of 0.9 clips to 1.
 */
package com.brivolia.touchretouch.opengl.filter3;

import android.opengl.GLES20;

import com.brivolia.touchretouch.opengl.filter2.BaseFilter;

/**
 * Adds a brightness offset, -0.25..0.25; slider 50 is 0.
 */
public class BrightnessFilter extends BaseFilter {
   private int brightnessLocation;
   /**
    * Starts true so the first draw uploads the field. GL keeps a uniform's value in its program
    * between draws, so later uploads are needed only after a setter marks a change.
    */
   private boolean dirty = true;
   private float brightness = 0.0F;

   public BrightnessFilter() {
      super(NO_FILTER_VERTEX_SHADER, "precision mediump float;\nvarying highp vec2 textureCoordinate;\nuniform sampler2D inputImageTexture;\nuniform float brightness;\nvoid main()\n{\nvec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\ngl_FragColor = vec4(clamp(textureColor.rgb + vec3(brightness), 0.0, 1.0), textureColor.a);\n}\n");
   }

   @Override
   protected void onDrawArraysPre() {
      if (this.dirty) {
         GLES20.glUniform1f(this.brightnessLocation, this.brightness);
         this.dirty = false;
      }
   }

   @Override
   public void createProgram() {
      super.createProgram();
      this.brightnessLocation = GLES20.glGetUniformLocation(this.getProgram(), "brightness");
   }

   public void setBrightness(int progress) {
      this.brightness = this.interpolate(progress, -0.25F, 0.25F);
      this.dirty = true;
   }
}
