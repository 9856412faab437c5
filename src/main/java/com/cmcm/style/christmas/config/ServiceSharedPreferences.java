/*
 * Adapts a SimpleSharedPreferences store to the IAppConfig interface. The constructor opens the
 * store under the given file name, and every getter, setter and removes call passes straight
 * through to it with the same key and default, adding no logic of its own.
 */
package com.cmcm.style.christmas.config;

import android.content.Context;

import java.util.List;

public class ServiceSharedPreferences implements IAppConfig {

    private String mConfigName = null;
    private SimpleSharedPreferences mShardPreferences = null;

    public ServiceSharedPreferences(String fileName, Context context) {
        mConfigName = fileName;
        mShardPreferences = new SimpleSharedPreferences(fileName, context);
    }

    @Override
    public String getConfigName() {
        // The name comes from the wrapped store rather than from mConfigName.
        return mShardPreferences.getFileName();
    }

    @Override
    public long getLongValue(String key, long defaultValue) {
        return mShardPreferences.getLongValue(key, defaultValue);
    }

    @Override
    public boolean getBooleanValue(String key, boolean defaultValue) {
        return mShardPreferences.getBooleanValue(key, defaultValue);
    }

    @Override
    public int getIntValue(String key, int defaultValue) {
        return mShardPreferences.getIntValue(key, defaultValue);
    }

    @Override
    public String getStringValue(String key, String defaultValue) {
        return mShardPreferences.getStringValue(key, defaultValue);
    }

    @Override
    public void setBooleanValue(String key, boolean value) {
        mShardPreferences.setBooleanValue(key, value);
    }

    @Override
    public void setLongValue(String key, long value) {
        mShardPreferences.setLongValue(key, value);
    }

    @Override
    public void setIntValue(String key, int value) {
        mShardPreferences.setIntValue(key, value);
    }

    @Override
    public void setStringValue(String key, String value) {
        mShardPreferences.setStringValue(key, value);
    }

    @Override
    public void removes(List list) {
        // The list is handed over unchanged, so which entries it removes depends on
        // SimpleSharedPreferences.
        mShardPreferences.removes(list);
    }
}
