/*
 * probe reads the recent-crash flag from ServiceConfigManager once and keeps it; shouldPrintLogcat
 * returns that cached value for every throwable, and false until probe has run.
 */
package com.cmcm.style.christmas;

import android.content.Context;

import com.cmcm.style.christmas.config.ServiceConfigManager;

import java.util.concurrent.TimeoutException;

/**
 * Decides what a crash log carries beside its stack traces.
 */
public class ProbeCrash {

	private static boolean mCrashedRecently = false;

	/**
	 * Called once at start: remembers whether the app crashed within the last day.
	 */
	public static void probe(Context context) {
		mCrashedRecently = ServiceConfigManager.getInstanse(context).isCrashedWithInOneDay();
	}

	/**
	 * A crash that follows a recent one carries logcat.
	 */
	public static boolean shouldPrintLogcat(Throwable it) {
		return mCrashedRecently;
	}

	/**
	 * The finalizer watchdog throws a TimeoutException whose message says finalize() timed out.
	 */
	public static boolean isGcFinalizyCrash(Throwable it) {
		// Both the type and the message must match; a TimeoutException with a null message gives
		// false.
		return it instanceof TimeoutException && it.getMessage() != null
				&& it.getMessage().contains("finalize() timed out");
	}
}
