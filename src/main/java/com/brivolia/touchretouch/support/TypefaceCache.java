/*
 * Loads one bold typeface lazily, trying the app assets first and then a file under the images
 * directory. The result is cached in a map keyed by the asset path.
 */
package com.brivolia.touchretouch.support;

import android.graphics.Typeface;

import com.brivolia.touchretouch.MyApplication;
import com.brivolia.touchretouch.data.StoragePaths;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class TypefaceCache {

    private static TypefaceCache instance = new TypefaceCache();

    private Map<String,Typeface> typefaceCache = new HashMap<>();

    private TypefaceCache(){

    }

    public static TypefaceCache getInstance() {
        return instance;
    }

    public Typeface loadBalooTypeface() {
        Typeface typeface = typefaceCache.get("font/BalooTamma2_Bold.ttf");

        // A failed load stores null, and null fails this check, so the next call tries both
        // sources again.
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(MyApplication.appContext.getAssets(), "font/BalooTamma2_Bold.ttf");
            } catch (Exception e) {
                try {
                    // The path is the images directory string followed directly by the asset path,
                    // with no separator added.
                    typeface = Typeface.createFromFile(new File(StoragePaths.getInstance().getImagesDir()+"font/BalooTamma2_Bold.ttf"));
                } catch (Exception ignored) {
                }
            }

            typefaceCache.put("font/BalooTamma2_Bold.ttf",typeface);

        }
        return typeface;
    }

    public Typeface getTypeface() {
        return loadBalooTypeface();
    }

}
