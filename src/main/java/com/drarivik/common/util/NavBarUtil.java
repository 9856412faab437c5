/*
 * Both methods look up a framework resource by name; getIdentifier returns 0 when it is absent, so
 * hasNavBar gives false and getNavBarHeight gives 0.
 */
package com.drarivik.common.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * Reads the navigation bar from the system's resources, as StatusBarHelper reads the status bar.
 */
public class NavBarUtil {

    public static boolean hasNavBar(Context context) {
        Resources res = context.getResources();
        int resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return resourceId > 0 && res.getBoolean(resourceId);
    }

    public static int getNavBarHeight(Context context) {
        Resources res = context.getResources();
        int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
        // getDimensionPixelSize converts for the device density and rounds to whole pixels.
        return resourceId > 0 ? res.getDimensionPixelSize(resourceId) : 0;
    }
}
