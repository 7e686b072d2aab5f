package com.brivolia.touchretouch.opengl.filter3;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * Screens a blurred copy of the bright areas over the image; glow 0..1, 0 leaves colour unchanged.
 * The blur is redrawn from each new input and handed over as the second texture.
 */
public class GlowFilter extends TextureInputFilter {
   private final GaussianBlurFilter blurFilter = new GaussianBlurFilter(3.0F);
   private int glowLocation;
   private boolean dirty = true;
   private float glow = 0.0F;

   public GlowFilter() {
      super(NO_FILTER_VERTEX_SHADER, "precision mediump float;\nvarying highp vec2 textureCoordinate;\nuniform sampler2D inputImageTexture;\nuniform sampler2D inputImageTexture2;\nuniform float glow;\nconst vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\nvoid main()\n{\nvec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\nvec3 blurred = texture2D(inputImageTexture2, textureCoordinate).rgb;\nvec3 light = blurred * smoothstep(0.4, 1.0, dot(blurred, luminanceWeighting)) * glow;\ngl_FragColor = vec4(1.0 - (1.0 - textureColor.rgb) * (1.0 - light), textureColor.a);\n}\n");
      blurFilter.disabled = false;
   }

   @Override
   public int onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
      this.textureId = blurFilter.onDraw(textureId, cubeBuffer, textureBuffer);
      return super.onDraw(textureId, cubeBuffer, textureBuffer);
   }

   @Override
   protected void onDrawArraysPre() {
      super.onDrawArraysPre();
      if (this.dirty) {
         GLES20.glUniform1f(this.glowLocation, this.glow);
         this.dirty = false;
      }
   }

   @Override
   public void createProgram() {
      super.createProgram();
      this.glowLocation = GLES20.glGetUniformLocation(this.getProgram(), "glow");
      blurFilter.createProgram();
   }

   @Override
   public void onOutputSizeChanged(int width, int height) {
      super.onOutputSizeChanged(width, height);
      blurFilter.onOutputSizeChanged(width, height);
   }

   /**
    * The second texture belongs to the blur's framebuffer, so only the blur is destroyed.
    */
   @Override
   public void onDestroy() {
      blurFilter.destroy();
      this.textureId = 0;
   }

   public void setGlow(int progress) {
      this.glow = this.interpolate(progress, 0.0F, 1.0F);
      this.dirty = true;
   }
}
