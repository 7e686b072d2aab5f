/*
 * Uploads a bitmap into the owning TextureInputFilter's texture on GL texture unit 3 when run, and
 * writes the resulting id back to the owner.
 */
package com.brivolia.touchretouch.opengl.filter3;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import app.image.ImageUtils;

class BitmapUploadTask implements Runnable {
   final TextureInputFilter owner;
   final Bitmap bitmap;
   final boolean recycleBitmap;

   BitmapUploadTask(TextureInputFilter owner, Bitmap bitmap, boolean recycleBitmap) {
      this.owner = owner;
      this.bitmap = bitmap;
      this.recycleBitmap = recycleBitmap;
   }

   @Override
   public void run() {
      Bitmap bitmap = this.bitmap;
      // A null or already recycled bitmap is skipped, which leaves the owner's texture id as it
      // was.
      if (bitmap != null && !bitmap.isRecycled()) {
         GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
         TextureInputFilter owner = this.owner;
         owner.textureId = ImageUtils.uploadTextureInto(this.bitmap, owner.textureId, this.recycleBitmap);
      }

   }
}
