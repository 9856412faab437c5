/*
 * Stand-in for the reporting SDK's device and package details, compiled into the app: the SDK
 * can't be had here. Every answer is read from the app's own package or the device. See README.md.
 */
package com.drarivik.common.kinfoc;

import android.content.Context;
import android.provider.Settings;

public class p {

    /**
     * The app's version code, 0 when it can't be read.
     */
    public static int a(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The channel the app was published through: the package that installed it, "" when unknown.
     */
    public static String l(Context context) {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installer != null ? installer : "";
    }

    /**
     * The device's id.
     */
    public static String e(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
