/*
 * Queues each log message onto one background thread, which the first call creates and later calls
 * reuse. The method is synchronized, so first calls made at the same moment from different threads
 * still start only one thread. Writes then run on that thread one at a time, in the order they
 * were posted.
 */
package com.tds.common.log;

import android.os.Handler;

import com.tds.common.log.entities.LogConfig;

/**
 * The SDK modules' entry to log upload. The first call starts the one LogHandlerThread.
 */
public class TdsLogger {

    private static LogHandlerThread thread;
    private static Handler threadHandler;

    public static synchronized void log(final LogConfig logConfig, final String message, final String customTag) {
        if (thread == null) {
            thread = new LogHandlerThread("tds-log");
            thread.start();
            threadHandler = new Handler(thread.getLooper());
        }
        // Posted to the thread's own looper, the write runs after onLooperPrepared, so the first
        // logs are not dropped.
        threadHandler.post(new Runnable() {
            @Override
            public void run() {
                thread.write(logConfig, message, customTag);
            }
        });
    }
}
