/*
 * init stores the name once and the checks then match its suffix, so "pkg:service" is the service
 * process.
 */
package com.cmcm.style.christmas;

/**
 * Tells which process this is from its name. Android names a secondary process
 * "<package>:<name>", so a name without ':' is the UI process.
 */
public class RuntimeCheck {

	private static String mProcName = "";

	public static void init(String processName) {
		// A null name is kept as "", which, like the state before init, counts as the UI process.
		mProcName = processName != null ? processName : "";
	}

	public static boolean isUIProcess() {
		return !mProcName.contains(":");
	}

	public static boolean isServiceProcess() {
		return mProcName.endsWith(":service");
	}

	public static boolean isCrashProcess() {
		return mProcName.endsWith(":crash");
	}
}
