/*
 * Queries the package manager and launches other apps: it opens a store page in the Play Store app
 * with a browser fallback, starts another app through a custom action, and toggles MainActivity's
 * launcher entry. Lookups turn any failure into null or 0 and launches go through startActivity,
 * which turns any failure into false, so callers branch on return values instead of catching
 * exceptions.
 */
package com.cmcm.style.christmas.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.cmcm.style.christmas.MainActivity;
import com.cmcm.style.christmas.StyleApplication;

public class PackageUtil {

    /**
     * Returns null for a null context, an empty name, or a package that cannot be found, since
     * every exception from the lookup is swallowed.
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        PackageInfo packageInfo = null;
        if (context != null && !TextUtils.isEmpty(packageName)) {
            try {
                packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            } catch (Exception e) {
            }
        }
        return packageInfo;
    }

    /**
     * Requires both the Play Store app and the Google Services Framework package; either one alone
     * gives false.
     */
    public static boolean isGooglePlayAvailable(Context context) {
        return isPkgInstalled(context, "com" + ".android" + ".vending")
                && getPackageInfo(context, "com" + ".google" + ".android" + ".gsf") != null;
    }


    /**
     * Tries the Play Store first and falls back to the web page when it is absent or its launch
     * fails, so false means the web launch failed as well.
     */
    public static boolean openGooglePlay(Context context, String packageName) {
        if (isGooglePlayAvailable(context)) {
            if (!startWithGooglePlay(context, packageName)) {
                return startWithBrowser(context, packageName);
            }
            return true;
        } else {
            return startWithBrowser(context, packageName);
        }
    }

    private static boolean startWithGooglePlay(final Context context, final String packageName) {
        boolean started = false;
        if (context != null && !TextUtils.isEmpty(packageName)) {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage("com" + ".android" + ".vending");
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; from
            // an Activity the store page joins the caller's task and is cleared when that task is
            // reset.
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            }
            intent.setData(Uri.parse("market" + "://details?id=" + packageName
                    + "&referrer=utm_source%3D200104"));
            started = startActivity(context, intent);
        }
        return started;
    }

    private static boolean startWithBrowser(final Context context, final String packageName) {
        boolean started = false;
        if (context != null && !TextUtils.isEmpty(packageName)) {
            final Intent webIntent = new Intent(Intent.ACTION_VIEW);
            webIntent.setData(Uri.parse("https" + "://play" + ".google" + ".com" + "/store" + "/apps"
                    + "/details?id=" + packageName + "&referrer=utm_source%3D200104"));

            // Pins the stock browser activity when that package is installed; otherwise the system
            // picks any app that handles the https URI.
            if (isPkgInstalled(context, "com" + ".android" + ".browser")) {
                webIntent.setClassName("com" + ".android" + ".browser", "com" + ".android" + ".browser" + ".BrowserActivity");
            }

            // Set for every context type, unlike the Play Store path, so a non-Activity context
            // can also start it.
            webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            started = startActivity(context, webIntent);
        }
        return started;
    }

    /**
     * Any exception, such as no activity matching the intent or a null context, yields false
     * instead of propagating.
     */
    public static boolean startActivity(final Context context, final Intent intent) {
        boolean started = false;
        try {
            context.startActivity(intent);
            started = true;
        } catch (final Exception ignored) {
        }
        return started;
    }

    public static boolean isPkgInstalled(final Context context, final String pkgName) {
        ApplicationInfo appInfo = getApplicationInfo(context, pkgName);
        return appInfo != null;
    }

    public static ApplicationInfo getApplicationInfo(final Context context, final String pkgName) {
        ApplicationInfo appInfo = null;
        if (!TextUtils.isEmpty(pkgName)) {
            try {
                final PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
                if (pkgInfo != null) {
                    appInfo = pkgInfo.applicationInfo;
                }
            } catch (final Exception ignored) {
            }
        }
        return appInfo;
    }

    /**
     * Returns the integer versionCode, or 0 when the name is empty or the package is not
     * installed; only NameNotFoundException is caught.
     */
    public static int getAppVersion(Context context, String packageName) {
        int version = 0;
        if (!TextUtils.isEmpty(packageName)) {
            context = context.getApplicationContext();
            try {
                final PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);
                if (pi != null) {
                    version = pi.versionCode;
                }
            } catch (final PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return version;
    }

    /**
     * A disabled MainActivity no longer appears in the launcher, and DONT_KILL_APP keeps the
     * running process alive; showApp reverses this.
     */
    public static void hideApp(Context context){
        context.getPackageManager().setComponentEnabledSetting(
                new ComponentName(context, MainActivity.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    public static void showApp(Context context){
        context.getPackageManager().setComponentEnabledSetting(
                new ComponentName(context, MainActivity.class),
                PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                PackageManager.DONT_KILL_APP);
    }

    private static final String ACTION_KEYGUARD_LAUNCH = "com.cmcm.locker.style_ACTION";
    private static final String EXTRA_PACKAGE = "extra_package";
    private static final String EXTRA_TYPE = "extra_type";

    /**
     * Sends an implicit intent with the ACTION_KEYGUARD_LAUNCH action, carrying this app's package
     * name and a type of 1; returns false for a null context or when no activity handles the
     * action.
     */
    public static boolean openLocker(Context context){
        if (context == null) {
            return false;
        }

        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction(ACTION_KEYGUARD_LAUNCH);
        intent.putExtra(EXTRA_PACKAGE, context.getPackageName());
        intent.putExtra(EXTRA_TYPE, 1);
        return startActivity(context, intent);
    }

    private static final String LOCKER_PACKAGE = "com" + ".cmcm" + ".locker";
    private static final int LOCKER_VERSION = 33020985;
    /**
     * True only when that package is installed with a versionCode below LOCKER_VERSION: 33020000
     * gives true, 33020985 or higher gives false, and an absent package gives false even though
     * getAppVersion then returns 0.
     */
    public static boolean checkUpdate(){
        StyleApplication app = StyleApplication.getInstance();
        int locker_ver = getAppVersion(app, LOCKER_PACKAGE);
        return isPkgInstalled(app, LOCKER_PACKAGE) && locker_ver < LOCKER_VERSION;
    }
}
