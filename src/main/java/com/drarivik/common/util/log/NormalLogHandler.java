/*
 * Singleton file handler for ordinary logs, whose directory defaults to the app files directory
 * plus "/logs". The config of the first getInstance call fixes the prefix and context, and later
 * configs are ignored.
 */
package com.drarivik.common.util.log;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

public class NormalLogHandler extends FileLogHandler
{
    private Context context = null;
    private static NormalLogHandler instance = null;
    private static final String LOG_DIR_NAME = "/logs";

    public synchronized static NormalLogHandler getInstance(LogConfig config)
    {
        if (instance == null)
        {
            instance = new NormalLogHandler(config);
        }

        return instance;
    }

    private NormalLogHandler(LogConfig config)
    {
        super(config);
        context = config.getContext();
    }

    @Override
    public String getOutputPath()
    {
        // An empty or null path set through setOutputPath falls back to the default, which is then
        // cached.
        if (TextUtils.isEmpty(outputPath))
        {
            String defaultPath = null;
            File filesDir = context.getFilesDir();
            if (filesDir != null)
            {
                defaultPath = filesDir.getPath();
            }
            if (TextUtils.isEmpty(defaultPath))
            {
                // The path is built from the package name when getFilesDir returns null.
                defaultPath = "/data/data" + "/" +
                        context.getPackageName() + "/files";
            }
            defaultPath += LOG_DIR_NAME;
            outputPath = defaultPath;
        }

        return outputPath;
    }

}
