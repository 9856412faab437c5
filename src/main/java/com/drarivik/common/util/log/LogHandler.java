/*
 * Base for log outputs: it holds a level threshold and formats records into text lines that
 * subclasses write.
 */
package com.drarivik.common.util.log;

import java.io.OutputStream;
import java.io.PrintWriter;

public abstract class LogHandler
{
    private int level;

    public void setLevel(int ilevel)
    {
        level = ilevel;
    }

    public int getLevel()
    {
        return level;
    }

    abstract public void write(int level, String tag, String string);

    abstract public boolean open();

    abstract public void close();

    /**
     * Writes one line of the form time [ LEVEL ] message [ tag ], naming 3000 ERROR, 2000 INFO and
     * any other value DEBUG.
     */
    protected static void writeLine(int level, String tag, String string,
            OutputStream stream)
    {
        // A new PrintWriter is made on each call and flushed but not closed, so the caller's
        // stream stays open.
        PrintWriter writer = new PrintWriter(stream);
        if (writer != null)
        {
            StringBuffer std = new StringBuffer();
            std.append(LogDispatcher.formatTime(0));

            std.append(" [");
            if (level == 3000)
            {
                std.append("ERROR");
            }
            else if (level == 2000)
            {
                std.append("INFO");
            }
            else
            {
                std.append("DEBUG");
            }
            std.append(" ] ");
            std.append(string);
            std.append(" [ ");
            std.append(tag);
            std.append(" ] ");

            // println adds the platform line separator after this carriage return.
            std.append("\r");
            writer.println(std.toString());
            writer.flush();
        }
    }
}
