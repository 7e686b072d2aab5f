/*
 * Blends each channel toward 0.25 + 0.65 × colour by the fade amount, leaving alpha untouched. At
 * fade 1, black becomes 0.25 and white becomes 0.9; at fade 0.5, black becomes 0.125. No clamp is
 * needed because both ends of the blend stay within 0..1.
 */
package com.brivolia.touchretouch.opengl.filter3;

import android.opengl.GLES20;

import com.brivolia.touchretouch.opengl.filter2.BaseFilter;

/**
 * Lifts blacks and lowers whites toward a washed-out look; fade 0..1, 0 leaves colour unchanged.
 */
public class FadeFilter extends BaseFilter {
   private int fadeLocation;
   /**
    * Only a pending change is uploaded. The first draw always sends the field because this flag
    * starts true.
    */
   private boolean dirty = true;
   private float fade = 0.0F;

   public FadeFilter() {
      super(NO_FILTER_VERTEX_SHADER, "precision mediump float;\nvarying highp vec2 textureCoordinate;\nuniform sampler2D inputImageTexture;\nuniform float fade;\nvoid main()\n{\nvec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\ngl_FragColor = vec4(mix(textureColor.rgb, vec3(0.25) + textureColor.rgb * 0.65, fade), textureColor.a);\n}\n");
   }

   @Override
   protected void onDrawArraysPre() {
      if (this.dirty) {
         GLES20.glUniform1f(this.fadeLocation, this.fade);
         this.dirty = false;
      }
   }

   @Override
   public void createProgram() {
      super.createProgram();
      this.fadeLocation = GLES20.glGetUniformLocation(this.getProgram(), "fade");
   }

   public void setFade(int progress) {
      this.fade = this.interpolate(progress, 0.0F, 1.0F);
      this.dirty = true;
   }
}
