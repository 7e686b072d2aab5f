/*
 * Adds a signed pseudo-random offset to each pixel and clamps, leaving alpha untouched. Noise in
 * 0..1 is centred by subtracting 0.5, so at grain 0.25 a channel moves by less than 0.125 either
 * way. The hash takes only the pixel position modulo 256, so the pattern repeats every 256 pixels
 * and is identical on every draw.
 */
package com.brivolia.touchretouch.opengl.filter3;

import android.opengl.GLES20;

import com.brivolia.touchretouch.opengl.filter2.BaseFilter;

/**
 * Adds per-pixel noise of amplitude grain, 0..0.25; 0 leaves colour unchanged.
 */
public class GrainFilter extends BaseFilter {
   private int grainLocation;
   private boolean dirty = true;
   private float grain = 0.0F;

   public GrainFilter() {
      super(NO_FILTER_VERTEX_SHADER, "precision highp float;\nvarying highp vec2 textureCoordinate;\nuniform sampler2D inputImageTexture;\nuniform float grain;\nvoid main()\n{\nvec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\nfloat noise = fract(sin(dot(mod(gl_FragCoord.xy, 256.0), vec2(12.9898, 78.233))) * 43758.5453);\ngl_FragColor = vec4(clamp(textureColor.rgb + vec3((noise - 0.5) * grain), 0.0, 1.0), textureColor.a);\n}\n");
   }

   @Override
   protected void onDrawArraysPre() {
      if (this.dirty) {
         GLES20.glUniform1f(this.grainLocation, this.grain);
         this.dirty = false;
      }
   }

   @Override
   public void createProgram() {
      super.createProgram();
      this.grainLocation = GLES20.glGetUniformLocation(this.getProgram(), "grain");
   }

   public void setGrain(int progress) {
      this.grain = this.interpolate(progress, 0.0F, 0.25F);
      this.dirty = true;
   }
}
