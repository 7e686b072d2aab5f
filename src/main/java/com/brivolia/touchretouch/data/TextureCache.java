/*
 * Caches OpenGL texture ids by image path, so each image is decoded and uploaded once until
 * release deletes every cached texture.
 */
package com.brivolia.touchretouch.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.brivolia.touchretouch.bean.Filter;
import com.brivolia.touchretouch.opengl.core.GlUtils;

import app.image.ImageUtils;

import java.util.HashMap;
import java.util.Map;

public class TextureCache {
    private Map<String , Integer> textureIds = new HashMap<>();

    /**
     * Returns -1 for an empty path or a file that cannot be decoded. The cache key is the path
     * alone, so a later call with other size limits or another loadRawBitmap value returns the
     * texture made by the first call.
     */
    public int loadTexture(String imagePath, int maxWidth, int maxHeight, boolean loadRawBitmap) {
        if (imagePath==null || imagePath.length()==0) {
            return -1;
        }
        Integer textureId = textureIds.get(imagePath);
        if (textureId==null) {
            Bitmap bitmap;
            if (loadRawBitmap) {
                bitmap = BitmapFactory.decodeFile(imagePath);
            } else {
                bitmap = ImageUtils.decodeFileScaled(imagePath, maxWidth, maxHeight, false, false);
            }
            if (bitmap==null) {
                return -1;
            }
            textureId = GlUtils.createTexture(bitmap);
            textureIds.put(imagePath, textureId);
        }
        return textureId;
    }

    public boolean hasTexture(Filter filter) {
        String imagePath = filter.getImagePath();
        return textureIds.containsKey(imagePath);
    }

    /**
     * glDeleteTextures needs the GL context that created the textures to be current on this
     * thread. The map is then replaced, so later loads decode again.
     */
    public void release() {
        int[] trash = new int[1];
        for (Integer textureId : textureIds.values()) {
            trash[0] = textureId;
            GLES20.glDeleteTextures(1, trash, 0);
        }
        textureIds = new HashMap<>();
    }
}
