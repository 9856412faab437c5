/*
 * Backs the service settings with one shared-preferences store and provides a single process-wide
 * instance. Every typed accessor delegates to ServiceSharedPreferences, and the named accessors
 * are thin wrappers that fix the key and default. Crash history is kept as three timestamp slots
 * that saveRecentCrashTime fills in turn; the two crash checks then compare those slots against
 * the current clock. getInstanse must be called with a context before the instance is first built.
 */
package com.cmcm.style.christmas.config;

import android.content.Context;

import com.drarivik.common.kinfoc.q;

public class ServiceConfigManager implements IServiceConfig {

    /**
     * Written by getInstanse before the holder class is touched, so the constructor sees a
     * non-null application context on first use.
     */
    static Context mContext = null;

    private static final String LAST_BUG_FEED_COUNT = "LastBugFeedCount";
    private static final String LAST_BUG_FEED_TIME = "LastBugFeedTime";
    private static final String CRASHFEEDBACKINTERVAL = "CrashFeedbackInterval";
    private static final String RECENT_CRASH_TIME_ONE = "recent_crash_time_one";
    private static final String RECENT_CRASH_TIME_TWO = "recent_crash_time_two";
    private static final String RECENT_CRASH_TIME_THREE = "recent_crash_time_three";
    private static final String WALLPAPER_START_TIMES = "wallpaper_start_times";

    private static final String ISALLOWEDREPORTINFO = "isAllowedReportInfo";

    /**
     * Prefixing keeps info public-data entries apart from other keys in the same preferences file.
     */
    private static final String INFOC_PUB_DATA_SEC_PREFIX = "ifcpds_";

    private ServiceSharedPreferences mServiceSharedPreferences = null;

    // --------------- Singleton ---------------------//
    ServiceConfigManager(Context context) {
        // The file name is the package name plus "_preferences", so an app named a.b uses
        // "a.b_preferences".
        mServiceSharedPreferences = new ServiceSharedPreferences(context.getPackageName() + "_preferences", context);
    }

    private static class InnerConfigManager {
        /**
         * Built once, when the holder class is first loaded, using whatever context getInstanse
         * stored just before; contexts passed on later calls do not change this instance.
         */
        static final ServiceConfigManager instanse = new ServiceConfigManager(ServiceConfigManager.mContext);

        private InnerConfigManager(){}
    }

    public static ServiceConfigManager getInstanse(Context context) {
        mContext = context.getApplicationContext();

        return InnerConfigManager.instanse;
    }
    // --------------- Singleton ---------------------//

    public IAppConfig getAppConfig() {
        return mServiceSharedPreferences;
    }

    public long getLongValue(String key, long defaultValue) {
        return mServiceSharedPreferences.getLongValue(key, defaultValue);
    }

    public boolean getBooleanValue(String key, boolean defaultValue) {
        return mServiceSharedPreferences.getBooleanValue(key, defaultValue);
    }

    public int getIntValue(String key, int defaultValue) {
        return mServiceSharedPreferences.getIntValue(key, defaultValue);
    }

    public String getStringValue(String key, String defaultValue) {
        return mServiceSharedPreferences.getStringValue(key, defaultValue);
    }

    public void setBooleanValue(String key, boolean value) {
        mServiceSharedPreferences.setBooleanValue(key, value);
    }

    public void setLongValue(String key, long value) {
        mServiceSharedPreferences.setLongValue(key, value);
    }

    public void setIntValue(String key, int value) {
        mServiceSharedPreferences.setIntValue(key, value);
    }

    public void setStringValue(String key, String value) {
        mServiceSharedPreferences.setStringValue(key, value);
    }

    public int getLastBugFeedCount() {
        return getIntValue(LAST_BUG_FEED_COUNT, 0);
    }

    public void setLastBugFeedCount(int count) {
        setIntValue(LAST_BUG_FEED_COUNT, count);
    }

    public long getLastBugFeedTime() {
        return getLongValue(LAST_BUG_FEED_TIME, 0);
    }

    public void setLastBugFeedTime(long time) {
        setLongValue(LAST_BUG_FEED_TIME, time);
    }

    public long getLastCrashFeedbackTime() {
        // Despite the key's name, the value stored here is the last crash feedback time.
        return getLongValue(CRASHFEEDBACKINTERVAL, 0);
    }

    public void setLastCrashFeedbackTime(long time) {
        setLongValue(CRASHFEEDBACKINTERVAL, time);
    }

    /**
     * 用新的崩溃时间戳覆盖三条记录中最早的那一条
     */
    public void saveRecentCrashTime(long time) {
        // Missing slots read as 0, so empty slots are filled before any real timestamp is
        // overwritten, and ties go to the lower slot. Trace: (0,0,0) writes slot one; (t1,0,0)
        // writes slot two; (t1,t2,0) writes slot three; then the smallest of the three is replaced
        // each time, keeping the three latest crashes.
        long timeOne = getLongValue(RECENT_CRASH_TIME_ONE, 0);
        long timeTwo = getLongValue(RECENT_CRASH_TIME_TWO, 0);
        long timeThree = getLongValue(RECENT_CRASH_TIME_THREE, 0);

            if (timeOne <= timeTwo && timeOne <= timeThree) {
                setLongValue(RECENT_CRASH_TIME_ONE, time);
            } else if (timeTwo <= timeOne && timeTwo <= timeThree) {
                setLongValue(RECENT_CRASH_TIME_TWO, time);
            } else {
                setLongValue(RECENT_CRASH_TIME_THREE, time);
            }
    }

    public boolean isCrashedWithInOneDay() {
        long now = System.currentTimeMillis();
        long timeOne = getLongValue(RECENT_CRASH_TIME_ONE, 0);
        long timeTwo = getLongValue(RECENT_CRASH_TIME_TWO, 0);
        long timeThree = getLongValue(RECENT_CRASH_TIME_THREE, 0);
        // 24*60*60*1000 is 86,400,000 ms, one day, computed in int without overflow. An empty slot
        // holds 0, so now minus 0 is far beyond a day and that slot never makes this true.
        return ((now - timeOne <= 24*60*60*1000) ||
                (now - timeTwo <= 24*60*60*1000) ||
                (now - timeThree <= 24*60*60*1000));
    }

    /**
     * 记录的三次崩溃是否都发生在一周之内
     */
    public boolean isCrashExceedThreeTimesWithinOneWeek() {
        long now = System.currentTimeMillis();
        long timeOne = getLongValue(RECENT_CRASH_TIME_ONE, 0);
        long timeTwo = getLongValue(RECENT_CRASH_TIME_TWO, 0);
        long timeThree = getLongValue(RECENT_CRASH_TIME_THREE, 0);
        // 86,400,000 * 7 is 604,800,000 ms, still inside int range. Because an empty slot reads 0
        // and fails the test, this is true only after three crashes have been saved and all three
        // fall within the last seven days.
        return ((now - timeOne <= 24*60*60*1000 * 7) &&
                (now - timeTwo <= 24*60*60*1000 * 7) &&
                (now - timeThree <= 24*60*60*1000 * 7));
    }

    public boolean isAllowedReportInfo() {
        // Reporting counts as allowed until the flag is explicitly stored as false.
        return getBooleanValue(ISALLOWEDREPORTINFO, true);
    }

    public void setAllowedReportInfoFlag(boolean isAllowed) {
        setBooleanValue(ISALLOWEDREPORTINFO, isAllowed);
        // The flag is persisted first and then passed to q.a.
        q.a(isAllowed);
    }

    public void setInfocPublicData(String key, String value) {
        // Null or empty keys and values are ignored, so this method cannot clear an entry to an
        // empty string.
        if (key == null || key.equals("") || value == null || value.equals(""))
            return;

        setStringValue(INFOC_PUB_DATA_SEC_PREFIX + key, value);
    }

    public String getInfocPublicData(String key) {
        // Returns an empty string when no value has been stored under the prefixed key.
        return getStringValue(INFOC_PUB_DATA_SEC_PREFIX + key, "");
    }
}
