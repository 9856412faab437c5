/*
 * A daemon thread checks the main looper every 5 seconds: it posts mTicker, sleeps, then sees
 * whether mTicks moved. A 12-second stall is reported at the 5-second check, kept silent at the
 * 10-second check by reported, and re-armed at the 15-second check once the queued tickers have
 * run. start runs once; later calls return at once, whatever listener they pass.
 */
package com.cmcm.style.christmas;

import android.os.Handler;
import android.os.Looper;

/**
 * Watchdog: posts to the main looper and reports an ANR when the post has not run within 5
 * seconds, once for each stall.
 */
public class ANRChecker {

	public interface ANRListener {
		void onAppAnr(String anrInfo, long mainTid);
	}

	private static final long ANR_TIMEOUT = 5000;
	private static final ANRChecker mIns = new ANRChecker();

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Written only by mTicker on the main thread and read by the watchdog thread, hence volatile.
	 */
	private volatile long mTicks = 0;
	private Thread mWatchdog = null;

	private final Runnable mTicker = new Runnable() {
		@Override
		public void run() {
			mTicks++;
		}
	};

	public static ANRChecker getIns() {
		return mIns;
	}

	public synchronized void start(final ANRListener listener) {
		if (mWatchdog != null) {
			return;
		}
		mWatchdog = new Thread("ANRChecker") {
			@Override
			public void run() {
				boolean reported = false;
				while (true) {
					long ticks = mTicks;
					mMainHandler.post(mTicker);
					try {
						sleep(ANR_TIMEOUT);
					} catch (InterruptedException e) {
						// An interrupt ends the loop, but mWatchdog stays set, so start will not
						// begin another.
						return;
					}
					if (ticks != mTicks) {
						reported = false;
					} else if (!reported) {
						reported = true;
						Thread main = Looper.getMainLooper().getThread();
						StringBuilder sb = new StringBuilder(main.toString()).append('\n');
						for (StackTraceElement element : main.getStackTrace()) {
							sb.append("\tat ").append(element).append('\n');
						}
						listener.onAppAnr(sb.toString(), main.getId());
					}
				}
			}
		};
		mWatchdog.setDaemon(true);
		mWatchdog.start();
	}
}
