/*
 * Every call goes through accept, which filters by level and, while started, queues a copy in
 * DefaultLogger. The DefaultLogger must also be open for that copy to be kept.
 */
package com.drarivik.common.util.log;

import android.util.Log;

/**
 * Writes to logcat and, while started, queues each record for the log files. Records below the
 * level are dropped: enable() lets debug through, disable() only errors.
 */
public class LogcatLogger
{
    private final DefaultLogger logger;
    private volatile boolean started = false;
    /**
     * Starts at 2000, so debug records are dropped until enable is called.
     */
    private volatile int level = 2000;

    public LogcatLogger(DefaultLogger logger)
    {
        this.logger = logger;
    }

    public void start()
    {
        started = true;
    }

    public void stop()
    {
        started = false;
    }

    public void enable()
    {
        level = 1000;
    }

    public void disable()
    {
        level = 3000;
    }

    public void debug(String tag, String message)
    {
        if (accept(1000, tag, message))
        {
            Log.d(tag, message);
        }
    }

    public void info(String tag, String message)
    {
        if (accept(2000, tag, message))
        {
            Log.i(tag, message);
        }
    }

    public void error(String tag, String message)
    {
        if (accept(3000, tag, message))
        {
            Log.e(tag, message);
        }
    }

    private boolean accept(int recordLevel, String tag, String message)
    {
        // For example, after disable sets 3000, info at 2000 is dropped from logcat and from the
        // queue alike.
        if (recordLevel < level)
        {
            return false;
        }
        if (started)
        {
            // Records still reach logcat when the logger is not started; only the queued copy
            // depends on start.
            logger.add(new LogRecord(recordLevel, tag, message));
        }
        return true;
    }
}
