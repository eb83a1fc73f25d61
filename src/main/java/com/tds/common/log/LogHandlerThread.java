package com.tds.common.log;

import android.os.HandlerThread;

import com.tds.common.log.entities.LogConfig;

public class LogHandlerThread extends HandlerThread {

    private LogHandler handler;

    /**
     * 创建线程
     *
     * @param name 线程名称
     */
    public LogHandlerThread(String name) {
        // The second argument is the thread priority passed to HandlerThread.
        super(name, 1);
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();
        handler = new LogHandler(getLooper());
    }

    /**
     * 发送Log消息
     */
    void write(LogConfig logConfig, String logMessage, String customTag) {
        // Until onLooperPrepared has run, handler is null and writes are dropped.
        if (handler == null) {
            return;
        }
        handler.sendLogMessage(logConfig, logMessage, customTag);
    }
}
