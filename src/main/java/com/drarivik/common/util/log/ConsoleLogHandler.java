/*
 * A single shared instance hands every record, together with System.out, to LogHandler's
 * writeLine; open always succeeds, and close leaves System.out open.
 */
package com.drarivik.common.util.log;

/**
 * Writes each record to the standard output.
 */
public class ConsoleLogHandler extends LogHandler
{
    public static final ConsoleLogHandler instance = new ConsoleLogHandler();

    private ConsoleLogHandler()
    {
    }

    @Override
    public void write(int level, String tag, String string)
    {
        writeLine(level, tag, string, System.out);
    }

    @Override
    public boolean open()
    {
        return true;
    }

    @Override
    public void close()
    {
    }
}
