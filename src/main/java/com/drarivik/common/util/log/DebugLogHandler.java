/*
 * A lazily created singleton: the first config given to getInstance fixes its context and
 * settings, and later configs are ignored.
 */
package com.drarivik.common.util.log;

import android.content.Context;
import android.text.TextUtils;

/**
 * The handler for the debug output path, added by LogDispatcher.logToDebugPath. Without a
 * configured path it writes to files/debuglogs in the app's storage.
 */
public class DebugLogHandler extends FileLogHandler
{
    static DebugLogHandler instance = null;
    private final Context context;

    public synchronized static DebugLogHandler getInstance(LogConfig config)
    {
        if (instance == null)
        {
            instance = new DebugLogHandler(config);
        }
        return instance;
    }

    private DebugLogHandler(LogConfig config)
    {
        super(config);
        context = config.getContext();
    }

    @Override
    public String getOutputPath()
    {
        // The default is worked out once and stored in outputPath, so later calls return the same
        // path.
        if (TextUtils.isEmpty(outputPath))
        {
            outputPath = context.getFilesDir().getPath() + "/debuglogs";
        }
        return outputPath;
    }
}
