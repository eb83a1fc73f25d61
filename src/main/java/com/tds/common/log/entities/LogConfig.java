/*
 * Carries one SDK's upload settings and is passed with every log call. LogHandler groups messages
 * by sdkName and posts a batch once groupSize of them have gathered, as TdsLoggerTest shows.
 */
package com.tds.common.log.entities;

import java.util.Map;

/**
 * How one SDK's logs are uploaded: LogHandler batches them by sdkName, groupSize at a time.
 */
public class LogConfig {
    public final String sdkName;
    public final String source;
    /**
     * The map is stored as given, not copied, so later changes made by the caller show through
     * here.
     */
    public final Map<String, String> tagsMap;
    public final int groupSize;
    public final int sdkVersionCode;
    public final String sdkVersionName;

    public LogConfig(String sdkName, String source, Map<String, String> tagsMap, int groupSize,
                     int sdkVersionCode, String sdkVersionName) {
        this.sdkName = sdkName;
        this.source = source;
        this.tagsMap = tagsMap;
        this.groupSize = groupSize;
        this.sdkVersionCode = sdkVersionCode;
        this.sdkVersionName = sdkVersionName;
    }
}
