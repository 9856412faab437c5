/*
 * Each getter asks the package manager afresh through getPackageInfo, which turns any failure into
 * null, so the name falls back to "" and the code to 0.
 */
package com.cmcm.style.christmas;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * This app's package name and version, as the package manager gives them.
 */
public class Env {

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info != null && info.versionName != null ? info.versionName : "";
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info != null ? info.versionCode : 0;
	}

	/**
	 * For example "1.0(1)".
	 */
	public static String getRealVersionNameAndCode() {
		// Uses the application singleton, so StyleApplication must exist; if the lookup fails, the
		// result is "(0)".
		Context context = StyleApplication.getInstance();
		return getVersionName(context) + "(" + getVersionCode(context) + ")";
	}

	public static String getPkgName(Context context) {
		return context.getPackageName();
	}
}
