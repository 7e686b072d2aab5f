/*
 * Stretches each channel's distance from 0.5 by the contrast factor and clamps, leaving alpha
 * untouched. At 1.5, a channel of 0.8 becomes 0.5 + 0.3 × 1.5 = 0.95, and 0.1 gives −0.1, which
 * clamps to 0.
 */
package com.brivolia.touchretouch.opengl.filter3;

import android.opengl.GLES20;

import com.brivolia.touchretouch.opengl.filter2.BaseFilter;

/**
 * Scales colour away from mid grey, contrast 0.5..1.5; slider 50 is 1.
 */
public class ContrastFilter extends BaseFilter {
   private int contrastLocation;
   /**
    * True at start so the first draw sends the factor. Afterwards the program keeps the uniform,
    * and only setContrast marks a new upload.
    */
   private boolean dirty = true;
   private float contrast = 1.0F;

   public ContrastFilter() {
      super(NO_FILTER_VERTEX_SHADER, "precision mediump float;\nvarying highp vec2 textureCoordinate;\nuniform sampler2D inputImageTexture;\nuniform float contrast;\nvoid main()\n{\nvec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\ngl_FragColor = vec4(clamp((textureColor.rgb - vec3(0.5)) * contrast + vec3(0.5), 0.0, 1.0), textureColor.a);\n}\n");
   }

   @Override
   protected void onDrawArraysPre() {
      if (this.dirty) {
         GLES20.glUniform1f(this.contrastLocation, this.contrast);
         this.dirty = false;
      }
   }

   @Override
   public void createProgram() {
      super.createProgram();
      this.contrastLocation = GLES20.glGetUniformLocation(this.getProgram(), "contrast");
   }

   public void setContrast(int progress) {
      this.contrast = this.interpolate(progress, 0.5F, 1.5F);
      this.dirty = true;
   }
}
