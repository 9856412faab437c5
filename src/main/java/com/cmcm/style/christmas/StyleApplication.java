/*
 * Keeps itself as a static instance, and at startup sets up process detection, logging, crash
 * handling and reporting. It also tracks open activities. onCreate reads the process name first
 * because RuntimeCheck.init needs it, and KLogHelper and CrashHandler then query RuntimeCheck.
 * Activities sit in a list guarded by synchronizing on the list itself. Removing the last one
 * triggers trimMemory, and finishApp finishes all of them newest first.
 */
package com.cmcm.style.christmas;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.view.ViewConfiguration;

import com.cmcm.style.christmas.config.ServiceConfigManager;
import com.drarivik.common.kinfoc.KInfocClient;
import com.drarivik.common.util.log.SdkLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class StyleApplication extends Application{

	private static StyleApplication mInstance;	
	private List<Activity> mActivities = new ArrayList<Activity>();
	private long mTimeStartApp = 0;
	private String mProcName = "";
	
	public StyleApplication(){
		// Set in the constructor as well as in onCreate, so getInstance is non-null from
		// construction on, before onCreate runs.
		mInstance = this;
	}
	
	public static StyleApplication getInstance()
	{
		return mInstance;
	}
	
	@Override
	public void onCreate() {					
		super.onCreate();
		
		mInstance = this;	
		mProcName = readProcessName();
		mTimeStartApp = System.currentTimeMillis();
		// RuntimeCheck is set up before SdkLogger and CrashHandler, which ask it for the process
		// kind.
		RuntimeCheck.init(mProcName);
		
		SdkLogger.init(KLogHelper.getInstance());
		SdkLogger.enable();
		
		ProbeCrash.probe(this);
		ViewConfiguration.get(this);
		CrashHandler.getInstance().register(this,
				RuntimeCheck.isUIProcess());	
		
		// This stored setting decides whether KInfocClient sends reports; it is applied right
		// after init.
		boolean flag = ServiceConfigManager.getInstanse(this)
				.isAllowedReportInfo();
		
		KInfocClient.init(this);
		KInfocClient.setReportEnabled(flag);
		
	}
	
	public String getProcName(){
		return mProcName;
	}
	
	public long getAppStartTime(){
		return mTimeStartApp;
	}
	
	public int getActivityNumber(){
		synchronized (mActivities) {
			return mActivities.size();
		}
	}

	public String getForegroundActName() {
		synchronized (mActivities) {
			if (mActivities.isEmpty()) {
				return "";
			}
			// The most recently added activity counts as the foreground one; an empty list returns
			// "".
			Activity act = mActivities.get(mActivities.size() - 1);
			return act.getClass().getName();
		}
	}

	@SuppressWarnings("resource")
	public String readProcessName() {
		// Reads the first line of /proc/self/cmdline; the name is the text before the first NUL
		// byte. A missing, empty or unreadable file falls back to ApplicationInfo.processName.
		File cmdlineFile = new File("/proc/self/cmdline");
		if (!cmdlineFile.exists() || cmdlineFile.isDirectory()) {
			return getApplicationInfo().processName;
		}
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(cmdlineFile)));
			String line = reader.readLine();
			if (TextUtils.isEmpty(line)) {
				return getApplicationInfo().processName;
			}
			return line.split("\0", 2)[0].trim();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The reader is closed in finally on success and on failure; an exception falls
			// through to the processName return below.
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return getApplicationInfo().processName;
	}

	public void addActivity(Activity act) {
		synchronized (mActivities) {
			mActivities.add(act);
		}
	}

	public File getExternalFilesRootDir() {
		File dir = null;
		try {
			// Any of the three caught exceptions leaves dir null, so callers must handle a null
			// result.
			dir = getExternalFilesDir(null);
		} catch (NullPointerException e) {
		} catch (SecurityException e) {
		} catch (ArrayIndexOutOfBoundsException e) {
		}
		return dir;
	}

	public void removeActivity(Activity act) {
		synchronized (mActivities) {
			mActivities.remove(act);
			// Trimming runs while the list lock is held, and only when this removal leaves no
			// activities.
			if (mActivities.size() == 0) {
				trimMemory();
			}
		}
	}

	public void trimMemory() {
		try {
			// Uses reflection on framework classes outside the public SDK: it gets the current
			// ActivityThread and its application thread, then calls scheduleTrimMemory on it. Any
			// Throwable along the way is printed and ignored.
			Class<?> activityThreadClass = Class
					.forName("android.app.ActivityThread");
			Class<?> iApplicationThreedCls = Class
					.forName("android.app.IApplicationThread");
			Method currentActivityThreadMethod = activityThreadClass
					.getMethod("currentActivityThread");
			Method getApplicationThreadMethod = activityThreadClass
					.getMethod("getApplicationThread");
			Method scheduleTrimMemoryMethod = iApplicationThreedCls.getMethod(
					"scheduleTrimMemory", int.class);
			Object currentActivityThread = currentActivityThreadMethod
					.invoke(null);
			Object applicationThread = getApplicationThreadMethod
					.invoke(currentActivityThread);
			scheduleTrimMemoryMethod
					.invoke(applicationThread,
							/** 80: TRIM_MEMORY_COMPLETE **/
							80);
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void finishApp() {
		synchronized (mActivities) {
			if (!mActivities.isEmpty()) {
				int nSize = mActivities.size() - 1;
				// Walks from newest to oldest and skips null entries, then clears the list so
				// later calls see it empty.
				for (int i = nSize; i >= 0; i--) {
					Activity activity = mActivities.get(i);
					if (activity != null) {
						activity.finish();
					}
				}
				mActivities.clear();
			}
		}
	}
}
