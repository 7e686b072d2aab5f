/*
 * Binds a second input texture, kept in textureId, to unit 3 and the inputImageTexture2 sampler on
 * each draw. On initialization a non-recycled bitmap is queued with runOnDraw as a
 * BitmapUploadTask, which uploads on unit 3 and writes the new id back into textureId. Until that
 * task runs, unit 3 is bound to texture 0. onDestroy deletes the texture and resets the id.
 */
package com.brivolia.touchretouch.opengl.filter3;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.brivolia.touchretouch.opengl.filter2.BaseFilter;
import com.brivolia.touchretouch.opengl.filter2.ImageRotation;
import com.brivolia.touchretouch.opengl.filter2.TextureRotationUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class TextureInputFilter extends BaseFilter {
   private Bitmap bitmap;
   public int textureId = 0;
   private int texture2Location;

   public TextureInputFilter(String vertexShader, String fragmentShader) {
      super(vertexShader, fragmentShader);
      float[] coords = TextureRotationUtil.getTextureCoords(ImageRotation.NORMAL, false, false);
      // 32 bytes hold eight floats, four texture-coordinate pairs.
      FloatBuffer coordBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
      coordBuffer.put(coords);
      ((Buffer) coordBuffer).flip();
      this.disabled = false;
   }

   @Override
   public void onDestroy() {
      int[] textures = new int[]{this.textureId};
      // GL ignores name 0, so destroying before an upload deletes nothing.
      GLES20.glDeleteTextures(1, textures, 0);
      this.textureId = 0;
   }

   @Override
   public void createProgram() {
      super.createProgram();
      GLES20.glGetAttribLocation(this.getProgram(), "inputTextureCoordinate2");
      texture2Location = GLES20.glGetUniformLocation(this.getProgram(), "inputImageTexture2");
   }

   /**
    * The second texture goes on unit 3, the unit BitmapUploadTask uploads through.
    */
   @Override
   protected void onDrawArraysPre() {
      GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);
      GLES20.glUniform1i(texture2Location, 3);
   }

   @Override
   public void onInitialized() {
      Bitmap current = this.bitmap;
      if (current != null && !current.isRecycled()) {
         Bitmap pending = this.bitmap;
         if (pending == null || !pending.isRecycled()) {
            this.bitmap = pending;
            if (pending != null) {
               // The task passes true as recycleBitmap to ImageUtils.uploadTextureInto.
               this.runOnDraw(new BitmapUploadTask(this, pending, true));
            }
         }
      }

   }
}
