/*
 * Static entry points to native image routines in the "glea4j" library, which the static
 * initializer loads the first time the class is used. Most methods pass image, mask, scratch and
 * output Bitmaps to native code. getAssetContents is the only Java-side helper, and it reads raw
 * asset bytes through EncryptShaderUtil. The four-argument inpaintPixmixScale overload passes
 * ALEX_SCALE_SIZE as its scale size.
 */
package com.prilaren.hotdl.gleffect.jni;

import android.graphics.Bitmap;

import com.prilaren.utils.EncryptShaderUtil;

public class RetouchJniUtil {
    /**
     * asset 文件byte数组
     *
     * @param fileName asset文件名
     * @return 文件内容, fileName为null时返回null
     */
    public static byte[] getAssetContents(String fileName) {
        // A null name returns null without reaching EncryptShaderUtil.
        if(fileName == null){
            return null;
        }
        return EncryptShaderUtil.instance.getBinFromAsset(fileName);
    }

    public static native void init(int w, int h);

    public static native void inpaintPixmix(Bitmap image, Bitmap mask, Bitmap scratch, Bitmap out);

    public static void inpaintPixmixScale(Bitmap image, Bitmap mask, Bitmap scratch, Bitmap out){
        inpaintPixmixScale(image,mask,scratch,out,ALEX_SCALE_SIZE);
    }

    public static native void inpaintPixmixScale(Bitmap image, Bitmap mask, Bitmap scratch, Bitmap out, int scaleSize);

    public static native void inpaintJFA(Bitmap image, Bitmap mask, Bitmap scratch, Bitmap out);

    public static native void inpaintShiftmap(Bitmap image, Bitmap mask, Bitmap scratch, Bitmap out);

    public static native void test(Bitmap image, Bitmap mask, Bitmap scratch);

    public static native void smoothEdge(Bitmap image, Bitmap mask, int offsetX, int offseY, int targetWidth, int targetHeight);

    public static native void spotLines(Bitmap image, Bitmap out);

    public static native void dispose();

    /** 处理bitmap 缩放比例 **/
    public static final int ALEX_SCALE_SIZE = 1000000;

    // loads the 'glea4j' library when the class is loaded.
    static {
        // If the library cannot be found, the UnsatisfiedLinkError escapes class initialization
        // and every later use of this class fails.
        System.loadLibrary("glea4j");
    }
}
