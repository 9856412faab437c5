/*
 * Static helpers for the crash log: the Android ID, the default home app's package, and the data
 * partition's free and total bytes. The last two return a fallback rather than throw.
 */
package com.cmcm.style.christmas.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;

import com.cmcm.style.christmas.StyleApplication;

/**
 * The product id, and device details written into the crash log.
 */
public class Commons {

    /**
     * Product Id
     */
    public static final int PRODUCT_ID = 3;

    public static String getAndroidID() {
        // Reads through the application singleton, so StyleApplication must exist; the setting can
        // be null.
        return Settings.Secure.getString(StyleApplication.getInstance().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * The package of the default home screen, or "" when there is none.
     */
    public static String getCurrentLaucherName(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // With flags 0, this returns the single best match for the home intent, or null.
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        if (info == null || info.activityInfo == null || info.activityInfo.packageName == null) {
            return "";
        }
        return info.activityInfo.packageName;
    }

    /**
     * The available and total bytes of the data partition, or null when they can't be read.
     */
    public static StorageUtil.StorageSpace getDeviceStorageSpace() {
        try {
            // StatFs measures the file system that holds the data directory; any Exception it
            // throws yields null, so callers must check for null.
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            StorageUtil.StorageSpace space = new StorageUtil.StorageSpace();
            space.availableSize = stat.getAvailableBytes();
            space.totalSize = stat.getTotalBytes();
            return space;
        } catch (Exception e) {
            return null;
        }
    }
}
