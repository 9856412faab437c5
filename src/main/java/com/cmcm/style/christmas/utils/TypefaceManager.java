/*
 * Loads typefaces from assets once per path and keeps them in a static cache shared by all
 * callers.
 */
package com.cmcm.style.christmas.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class TypefaceManager {
    private static final String TAG = "TypefaceManager";
    private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

    public static Typeface get(Context context, String assetPath) {
        // The lock makes check-then-create atomic, so each path is loaded at most once; a failed
        // load is not cached and returns null, so the next call retries.
        synchronized (cache) {
            if (!cache.containsKey(assetPath)) {
                try {
                    Typeface t = Typeface.createFromAsset(context.getAssets(),
                            assetPath);
                    cache.put(assetPath, t);
                } catch (Exception e) {
                    return null;
                }
            }
            return cache.get(assetPath);
        }
    }
}
