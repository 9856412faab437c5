/*
 * Frees a bitmap's pixel memory only when it is non-null and not yet recycled, so repeat calls do
 * nothing.
 */
package com.cmcm.style.christmas.utils;

import android.graphics.Bitmap;

public class ImageUtil {

    public static void silentRecycle(Bitmap bitmap) {
        
        if (bitmap != null && ! bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
    
}
