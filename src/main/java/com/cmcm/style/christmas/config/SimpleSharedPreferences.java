/*
 * Wraps one private SharedPreferences file. Each getter reads a key with a default for when it is
 * missing, each setter opens an editor, writes one key and commits, and removes batches all its
 * removals into a single commit.
 */
package com.cmcm.style.christmas.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

/**
 * Typed values kept in the app's SharedPreferences file of the given name. Writes are committed
 * at once, so a crash time saved just before the process dies is kept.
 */
public class SimpleSharedPreferences {

    private final String mFileName;
    private final SharedPreferences mPreferences;

    public SimpleSharedPreferences(String fileName, Context context) {
        mFileName = fileName;
        // MODE_PRIVATE keeps the file readable only by this app.
        mPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public String getFileName() {
        return mFileName;
    }

    public long getLongValue(String key, long defaultValue) {
        // Reading a key that was stored with another type throws ClassCastException, as
        // SharedPreferences does.
        return mPreferences.getLong(key, defaultValue);
    }

    public boolean getBooleanValue(String key, boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }

    public int getIntValue(String key, int defaultValue) {
        return mPreferences.getInt(key, defaultValue);
    }

    public String getStringValue(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }

    public void setLongValue(String key, long value) {
        // commit writes to disk before it returns; its success flag is dropped.
        mPreferences.edit().putLong(key, value).commit();
    }

    public void setBooleanValue(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).commit();
    }

    public void setIntValue(String key, int value) {
        mPreferences.edit().putInt(key, value).commit();
    }

    public void setStringValue(String key, String value) {
        mPreferences.edit().putString(key, value).commit();
    }

    /**
     * Removes every key in the list.
     */
    public void removes(List keys) {
        SharedPreferences.Editor editor = mPreferences.edit();
        for (Object key : keys) {
            // String.valueOf lets keys of any type be removed by their text; a null element
            // removes the key "null".
            editor.remove(String.valueOf(key));
        }
        editor.commit();
    }
}
