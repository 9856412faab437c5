/*
 * init must run first, because dp2px and getWindowHeight read the saved metrics and throw
 * NullPointerException before it. The getReal methods instead query the default display on each
 * call for its full size.
 */
package com.cmcm.style.christmas.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Display sizes in pixels. init keeps the display metrics that dp2px and getWindowHeight read.
 */
public class DimenUtils {

    private static DisplayMetrics mMetrics = null;

    public static void init(Context context) {
        mMetrics = context.getResources().getDisplayMetrics();
    }

    private static DisplayMetrics getRealMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    public static int getRealHeight(Context context) {
        return getRealMetrics(context).heightPixels;
    }

    public static int getRealWidth(Context context) {
        return getRealMetrics(context).widthPixels;
    }

    /**
     * At density 3, 10dp gives 30px.
     */
    public static int dp2px(int dp) {
        // Adding 0.5 before the cast rounds half up: at density 1.5, 3dp is 4.5 and gives 5.
        return (int) (dp * mMetrics.density + 0.5f);
    }

    public static int getWindowHeight() {
        return mMetrics.heightPixels;
    }
}
