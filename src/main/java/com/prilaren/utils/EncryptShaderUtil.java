package com.prilaren.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Hands asset files (shaders, models) to native code as bytes. The assets ship unencrypted, so the
 * bytes are returned as read.
 */
public class EncryptShaderUtil {
    public static EncryptShaderUtil instance = new EncryptShaderUtil();
    private Context context;

    private EncryptShaderUtil() {
    }

    public void init(Context context, boolean encrypted) {
        this.context = context;
    }

    /**
     * Returns null when the asset is missing or unreadable.
     */
    public byte[] getBinFromAsset(String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
