/*
 * LogcatLogger calls add and a worker calls take. Records added before open or after close are
 * dropped, and close also clears any still waiting.
 */
package com.drarivik.common.util.log;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * The queue between LogcatLogger and LogWorkerThread. Records are kept only while it is open.
 */
public class DefaultLogger
{
    /**
     * Unbounded, so offer always succeeds.
     */
    private final LinkedBlockingQueue<LogRecord> queue = new LinkedBlockingQueue<LogRecord>();
    private volatile boolean opened = false;

    public void open()
    {
        opened = true;
    }

    public void close()
    {
        opened = false;
        queue.clear();
    }

    void add(LogRecord record)
    {
        if (opened)
        {
            queue.offer(record);
        }
    }

    /**
     * Waits for the next record.
     */
    public LogRecord take() throws InterruptedException
    {
        // Blocks even while closed, until a record arrives or the thread is interrupted.
        return queue.take();
    }
}
