/*
 * Writes log lines to a rotating set of up to three numbered files in the output directory, and a
 * file is picked only while it is under 3 MB. The file prefix comes from the process kind in the
 * config, tested in the order crash, UI, then service. Callers open before write and close after.
 * write does nothing without an open stream, and the level of 2000 set here drops records below
 * it.
 */
package com.drarivik.common.util.log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class FileLogHandler extends LogHandler
{
    private static final int MAX_FILE_SIZE = 3 * 1024 * 1024; // 3MB
    private static final int MAX_FILE_COUNT = 3;
    protected OutputStream stream = null;
    protected String outputPath = null;

    protected final String filePrefix;

    FileLogHandler(LogConfig config)
    {
        super();
        setLevel(2000);
        if (config.isCrashProcess())
        {
            filePrefix = "android_crash_log_";
        }
        else if (config.isUIProcess())
        {
            filePrefix = "android_ui_log_";
        }
        else if (config.isServiceProcess())
        {
            filePrefix = "android_service_log_";
        }
        else
        {
            filePrefix = "android_log_";
        }
    }

    public String getOutputPath()
    {
        return outputPath;
    }

    public void setOutputPath(String path)
    {
        outputPath = path;
    }

    /**
     * 返回应该输出日志的文件对象. 该函数依据文件大小创建新文件或覆盖旧文件.
     * 
     * @return File.
     */
    private File getCurrentLogFile()
    {
        File file = null;
        // With no path the result is null, which makes open return false.
        if (getOutputPath() == null)
        {
            return file;
        }

        File path = new File(getOutputPath());
        if (!path.exists())
        {
            path.mkdirs();
        }

        // log output path is writable.
        if (path.exists())
        {
            int count;

            // find the newest log file.
            for (count = 1; count <= MAX_FILE_COUNT; count++)
            {
                // The lowest-numbered file that is missing or under 3 MB is chosen. For example,
                // with prefix1 full and prefix2 at 1 MB, prefix2 gets the next lines.
                File target = new File(getOutputPath(), filePrefix + count);
                if (!target.exists() || target.exists() &&
                        target.length() < MAX_FILE_SIZE)
                {
                    file = target;
                    break;
                }
            }

            // all log files are out of size.
            // rotate the oldest first, and create new log file.
            if (count > MAX_FILE_COUNT)
            {
                // Every file is full here: prefix1 is deleted, prefix2 becomes prefix1 and prefix3
                // becomes prefix2. The returned prefix3 then no longer exists and starts empty.
                for (int index = 1; index <= MAX_FILE_COUNT; index++)
                {
                    File f = new File(getOutputPath(), filePrefix + index);
                    if (index == 1)
                    {
                        f.delete();
                    }
                    else
                    {
                        f.renameTo(new File(getOutputPath(),
                                filePrefix + (index - 1)));
                    }
                }
                file = new File(getOutputPath(), filePrefix +
                        MAX_FILE_COUNT);
            }
        }

        return file;
    }

    public boolean open()
    {
        try
        {
            File file = getCurrentLogFile();
            if (file != null)
            {
                // An already open stream is kept, so the file chosen by an earlier open stays in
                // use until close. The size cap is checked only when a file is chosen.
                if (stream == null)
                {
                    // Append mode keeps the earlier lines of the file.
                    stream = new FileOutputStream(file, true);
                }
                return true;
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        return false;
    }

    public void close()
    {
        if (stream != null)
        {
            try
            {
                stream.close();
                // The stream is cleared only after a successful close, so a failed close leaves it
                // set.
                stream = null;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    public void write(int level, String tag, String string)
    {

        try
        {
            if (stream != null)
            {
                if (level >= getLevel())
                {
                    writeLine(level, tag, string, stream);
                    stream.flush();
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
