/*
 * Routes queued log records to a static, shared list of handlers on a background worker thread.
 * start registers the normal file handler and the console handler and starts LogWorkerThread,
 * which feeds each record taken from the logger into dispatch. logToDebugPath and flush add or
 * remove the debug handler and move every handler's level between 1000 and 3000, and stop closes
 * and clears them all. Each of these holds the handlers list's lock, so dispatch never sees the
 * list change mid-loop.
 */
package com.drarivik.common.util.log;

import com.drarivik.common.util.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public class LogDispatcher
{
    private static ArrayList<LogHandler> handlers = new ArrayList<LogHandler>();
    static DefaultLogger logger;

    private static SimpleDateFormat dateFormat =
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);

    static String formatTime(long time)
    {
        // A time of 0 or below means the current time, and writeLine passes 0.
        Date date = time > 0 ? new Date(time) : new Date();
        return dateFormat.format(date);
    }

    void dispatch(LogRecord record)
    {
        synchronized (handlers)
        {
            int level = record.level;
            String tag = record.tag;
            String string = record.message;
            for (Iterator<LogHandler> iter = handlers.iterator(); iter.hasNext();)
            {
                LogHandler handler = iter.next();
                // The level test runs before open, so a file is not opened for a record its
                // handler drops. close runs for every handler after each record, so files are
                // reopened for each record and rotation can happen between records.
                if (level >= handler.getLevel() && handler.open())
                {
                    handler.write(level, tag, string);
                }
                handler.close();
            }
        }
    }

    private static boolean addHandler(LogHandler handler)
    {
        synchronized (handlers)
        {
            // The contains test keeps each handler in the list at most once.
            return !handlers.contains(handler) && handlers.add(handler);
        }
    }

    private static boolean removeHandler(LogHandler handler)
    {
        if (handler == null)
        {
            return false;
        }

        synchronized (handlers)
        {
            return handlers.remove(handler);
        }
    }

    /**
     * Empties the phone folder under the debug path, then copies into it the normal log directory
     * and the parent folder of the app database path.
     */
    private static void cleanOldLogs(LogConfig config)
    {
        String debugOutputPath =
            DebugLogHandler.getInstance(config).getOutputPath();
        String normalOutputPath =
            NormalLogHandler.getInstance(config).getOutputPath();
        File debugPath = new File(debugOutputPath + "/phone");
        File[] files = debugPath.listFiles();
        if (files != null)
        {
            for (File file : files)
            {
                file.delete();
            }
        }
        FileUtils.copyDirectory(normalOutputPath,
                debugOutputPath + "/phone");

        if (config.getContext().getDatabasePath("test") != null)
        {
            FileUtils.copyDirectory(
                    config.getContext()
                            .getDatabasePath("test").getParent(),
                    debugOutputPath + "/phone");
        }

    }

    private LogWorkerThread workerThread = null;

    public LogDispatcher(DefaultLogger l)
    {
        logger = l;
    }

    public void start(LogConfig config)
    {
        synchronized (handlers)
        {
            addHandler(NormalLogHandler.getInstance(config));
            addHandler(ConsoleLogHandler.instance);

            if (workerThread == null)
            {
                workerThread = new LogWorkerThread(this);
            }
            // A thread that has already ended cannot be started again. Its
            // IllegalThreadStateException is swallowed, and only stop, which nulls the thread,
            // lets a fresh one be created.
            try
            {
                if (!workerThread.isAlive())
                {
                    workerThread.start();
                }
            }
            catch (IllegalThreadStateException e)
            {
            }
        }
    }

    public void stop()
    {
        synchronized (handlers)
        {
            for (Iterator<LogHandler> iterator = handlers.iterator(); iterator.hasNext();)
            {
                LogHandler handler = iterator.next();
                handler.close();
            }
            handlers.clear();

            if (workerThread != null)
            {
                workerThread.interrupt();
                workerThread = null;
            }
        }
    }

    public void logToDebugPath(LogConfig config)
    {
        synchronized (handlers)
        {
            if (config.isNeedToUseDebugPath())
            {
                if (!handlers.contains(DebugLogHandler.getInstance(config)))
                {
                    addHandler(DebugLogHandler.getInstance(config));
                }
                cleanOldLogs(config);
            }
            for (Iterator<LogHandler> iterator = handlers.iterator(); iterator.hasNext();)
            {
                LogHandler handler = iterator.next();
                // Level 1000 lets debug, info and error records through to every handler.
                handler.setLevel(1000);
            }
        }
    }

    public void flush()
    {
        synchronized (handlers)
        {
            // Removing the debug handler and raising every level to 3000 leaves only error records
            // being written.
            removeHandler(DebugLogHandler.instance);
            for (Iterator<LogHandler> iterator = handlers.iterator(); iterator.hasNext();)
            {
                LogHandler handler = iterator.next();
                handler.setLevel(3000);
            }
        }
    }
}
