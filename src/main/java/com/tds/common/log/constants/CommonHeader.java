/*
 * Header names that LogHandler puts on every upload request.
 */
package com.tds.common.log.constants;

public class CommonHeader {
    public static final String X_LOG_BODYRAWSIZE = "x-log-bodyrawsize";
    public static final String X_LOG_API_VERSION = "x-log-apiversion";
}
