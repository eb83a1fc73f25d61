/*
 * Holds one log line and its optional tag together with the LogConfig that picks its buffer, batch
 * size and upload metadata in LogHandler. All three fields are final, and toString prints them.
 */
package com.tds.common.log.entities;

public class LogMessage {
    public final LogConfig logConfig;
    public final String message;
    public final String customTag;

    public LogMessage(LogConfig logConfig, String message, String customTag) {
        this.logConfig = logConfig;
        this.message = message;
        this.customTag = customTag;
    }

    @Override
    public String toString() {
        return "LogMessage{"
                + "logConfig=" + logConfig
                + ", message='" + message + '\''
                + ", customTag='" + customTag + '\''
                + '}';
    }
}
