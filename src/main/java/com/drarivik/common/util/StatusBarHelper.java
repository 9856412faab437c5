/*
 * Gives the system status bar height in pixels, or 0 on devices in a fixed exclusion list.
 * getStatusBarHeight first asks needsStatusBarHeight, which builds the device's MODEL:BRAND key
 * and looks it up in that list. Only when the device is not listed does it read the framework
 * dimen resource.
 */
package com.drarivik.common.util;

import android.content.Context;
import android.os.Build;

public class StatusBarHelper {

    public final static String[] EXCLUDED_MODELS = {
        "SM-N9008V:samsung",
        "GT-I9300:samsung"
    };

    private static boolean isCurrentDeviceExcluded() {
        // The key uses the same MODEL:BRAND form as the list entries, and equals makes the match
        // exact and case-sensitive.
        String modelStr = Build.MODEL + ":" + Build.BRAND;

        return isExcludedModel(modelStr);
    }

    private static boolean isExcludedModel(String modelStr) {
        boolean isExcluded = false;

        for (String model : EXCLUDED_MODELS) {
            if (model.equals(modelStr)) {
                isExcluded = true;
                break;
            }
        }

        return isExcluded;
    }

    public static boolean needsStatusBarHeight(Context context) {
        return !isCurrentDeviceExcluded();
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;

        if (needsStatusBarHeight(context)) {
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");

            // getIdentifier returns 0 when no such resource exists, which leaves the result at 0.
            if (resourceId > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId);
            }
        }

        return result;
    }
}
