/*
 * An immutable triple built only inside this package; the handlers read its fields directly.
 */
package com.drarivik.common.util.log;

/**
 * One log line on its way from LogcatLogger to the handlers. Levels: 1000 debug, 2000 info,
 * 3000 error.
 */
public class LogRecord
{
    final int level;
    final String tag;
    final String message;

    LogRecord(int level, String tag, String message)
    {
        this.level = level;
        this.tag = tag;
        this.message = message;
    }
}
