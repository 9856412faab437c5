/*
 * Declares the key-value settings store that callers read and write by key with typed getters and
 * setters. Each getter takes a default, and the name of the underlying store can be queried.
 */
package com.cmcm.style.christmas.config;

import java.util.List;

public interface IAppConfig {
    public String getConfigName();

    public long getLongValue(String key, long defaultValue);

    public boolean getBooleanValue(String key, boolean defaultValue);

    public int getIntValue(String key, int defaultValue);

    public String getStringValue(String key, String defaultValue);

    public void setLongValue(String key, long value);

    public void setBooleanValue(String key, boolean value);

    public void setIntValue(String key, int value);

    public void setStringValue(String key, String value);

    /**
     * Takes a raw List, so the element type is not checked at compile time and is set by the
     * implementation.
     */
    public void removes(List list);
}
