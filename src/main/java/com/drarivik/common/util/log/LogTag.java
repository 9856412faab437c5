/*
 * toString returns the name so that a tag can be joined into text; a null name joins as "null".
 */
package com.drarivik.common.util.log;

/**
 * Names the part of the app a message comes from; SdkLogger writes it as "[name] message".
 */
public class LogTag
{
    private final String name;

    public LogTag(String name)
    {
        this.name = name;
    }

    @Override
    public String toString()
    {
        return name;
    }
}
