/*
 * Declares a settings service that exposes the general typed key-value access plus named accessors
 * for bug-feed counters, crash timestamps and the info-reporting permission. It also hands out the
 * underlying IAppConfig so callers can reach the raw store.
 */
package com.cmcm.style.christmas.config;

/**
 * Has no access modifier, so only types in this package can refer to it by this name.
 */
interface IServiceConfig {
    public long getLongValue(String key, long defaultValue);
    public boolean getBooleanValue(String key, boolean defaultValue);
    public int getIntValue(String key, int defaultValue);
    public String getStringValue(String key, String defaultValue);
    public void setLongValue(String key, long value);
    public void setBooleanValue(String key, boolean value);
    public void setIntValue(String key, int value);
    public void setStringValue(String key, String value);

    public IAppConfig getAppConfig();

    public int getLastBugFeedCount();
    public void setLastBugFeedCount(int count);

    public long getLastBugFeedTime();
    public void setLastBugFeedTime(long time);

    public long getLastCrashFeedbackTime();
    public void setLastCrashFeedbackTime(long time);

    /**
     * saveRecentCrashTime records a crash, and the two checks below read the same stored crash
     * times.
     */
    public void saveRecentCrashTime(long time);
    public boolean isCrashedWithInOneDay();
    public boolean isCrashExceedThreeTimesWithinOneWeek();

    public boolean isAllowedReportInfo();
    public void setAllowedReportInfoFlag(boolean isAllowed);
}
