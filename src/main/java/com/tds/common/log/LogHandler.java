/*
 * Buffers log lines per SDK on a looper thread and posts them in JSON batches to one fixed upload
 * endpoint. Callers enqueue through sendLogMessage, and handleMessage appends each LogMessage to
 * its SDK's list. A list is posted as soon as it reaches its config's groupSize, and a delayed
 * flush is scheduled while anything stays buffered. The delayed flush drains every list in
 * groupSize chunks. A failed post leaves its messages buffered and schedules another delayed
 * flush.
 */
package com.tds.common.log;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tds.common.log.constants.CommonHeader;
import com.tds.common.log.entities.LogConfig;
import com.tds.common.log.entities.LogMessage;
import com.tds.common.net.TdsApiClient;
import com.tds.common.net.TdsHttp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LogHandler extends Handler {
    private static final String TAG = LogHandler.class.getSimpleName();
    /**
     * Per-SDK buffer size at which checkAbnormal reports the list as full. A full list takes no
     * new messages until a flush sends some.
     */
    public static final int MESSAGES_EXCEED = 2000;

    /**
     * Wait before a scheduled flush: 5 * 1000 ms, that is 5 seconds.
     */
    public static final int DELAY_MILLIS = 5 * 1000;
    /**
     * Message codes: LOG_TYPE carries one LogMessage in obj, and LOG_DELAY carries nothing and
     * triggers a flush of every list.
     */
    private static final int LOG_TYPE = 0x1;
    private static final int LOG_DELAY = 0x2;

    /**
     * Built once in the constructor; every post goes to its base URL with an empty path.
     */
    TdsApiClient tdsApiClient;

    /**
     * Buffers keyed by LogConfig.sdkName; a list is created on the first message for an SDK and is
     * afterwards only emptied, never taken out of the map.
     */
    Map<String, List<LogMessage>> messageListMap = new HashMap<>();

    /**
     * Sent as query parameters on each post; this class never adds to it.
     */
    Map<String, String> queries = new HashMap<>();

    /**
     * Request headers shared by every post, filled once in the constructor.
     */
    Map<String, String> headers = new HashMap<>();

    public LogHandler(Looper looper) {
        super(looper);
        TdsHttp.Client client = TdsHttp.newClientBuilder()
                .trustAllCerts(false)
                .build();

        tdsApiClient = new TdsApiClient.Builder()
                .tdsClient(client)
                .baseUrl("https://log-upload.example/logstores/app-logs/track")
                .build();

        // Fixed headers sent with every batch: API version, body raw size and a JSON content type.
        headers.put(CommonHeader.X_LOG_API_VERSION, "0.6.0");
        headers.put(CommonHeader.X_LOG_BODYRAWSIZE, "3145728");
        headers.put("Content-Type", "application/json");

    }

    @Override
    public void handleMessage(Message msg) {
        // Other codes are ignored, and a LOG_TYPE message whose obj is not a LogMessage is dropped
        // as well.
        if (!(msg.what == LOG_TYPE || msg.what == LOG_DELAY)) {
            return;
        }
        if (msg.what == LOG_TYPE) {
            if (!(msg.obj instanceof LogMessage)) {
                return;
            }
            doUploadLog((LogMessage) msg.obj);
        } else {
            doUploadLog();
        }
    }

    /**
     * 发送日志消息
     */
    public void sendLogMessage(LogConfig logConfig, String logMessage, String customTag) {
        LogMessage tdsLog = new LogMessage(logConfig, logMessage, customTag);
        // Message.obtain takes a pooled Message bound to this handler; the buffers are only
        // changed later, in handleMessage on the looper thread.
        Message msg = Message.obtain(this, LOG_TYPE, tdsLog);
        sendMessage(msg);
    }

    /**
     * 延时发送消息日志
     */
    public void sendLogMessageDelayed() {
        Message msg = Message.obtain(this, LOG_DELAY);
        // Each call queues its own flush and leaves earlier pending ones in place, so several
        // flushes can run in turn; a flush that finds empty lists posts nothing.
        sendMessageDelayed(msg, DELAY_MILLIS);
    }

    /**
     * 判断是否应该上传,检查集合里面有没有要上传的
     */
    private boolean checkShouldUpload() {
        // True if any SDK list still holds messages, which decides whether another delayed flush
        // is scheduled.
        for (Map.Entry<String, List<LogMessage>> entry : messageListMap.entrySet()) {
            if (entry.getValue().size() > 0) {
                return true;
            }
        }
        return false;
    }

    private boolean checkAbnormal(List<LogMessage> messageList) {
        // A null list counts as not full; a list already holding 2000 messages returns true.
        return messageList != null && messageList.size() >= MESSAGES_EXCEED;
    }

    /**
     * 具体处理上传log的地方
     */
    private void doUploadLog(LogMessage logMessage) {
        LogConfig logConfig = logMessage.logConfig;
        List<LogMessage> logMessagesList;
        // The first message for an SDK creates and registers its list, so later messages with the
        // same sdkName share it.
        if (messageListMap.containsKey(logConfig.sdkName)) {
            logMessagesList = messageListMap.get(logConfig.sdkName);
        } else {
            logMessagesList = new ArrayList<>();
            messageListMap.put(logConfig.sdkName, logMessagesList);
        }
        // Guards a key that was put with a null list.
        if (logMessagesList != null) {
            // A full list drops the new message and returns without scheduling a flush.
            if (checkAbnormal(logMessagesList)) {
                return;
            }
            logMessagesList.add(logMessage);
            // Size-triggered flush: with groupSize 50, the 50th buffered message posts entries 0
            // to 49 right away.
            if (logMessagesList.size() >= logConfig.groupSize) {
                try {
                    List<LogMessage> dealLogMessageList = logMessagesList.subList(0, logConfig.groupSize);
                    tdsApiClient.post("", queries, headers, makeUploadJsonObject(dealLogMessageList));
                    // Entries are removed only after post returns, so a post that throws keeps the
                    // batch buffered for the next flush.
                    logMessagesList.removeAll(dealLogMessageList);
                } catch (Exception e) {
                    // On failure the remaining-work check is skipped, because this delayed flush
                    // retries everything.
                    sendLogMessageDelayed();
                    e.printStackTrace();
                    return;
                }
            }
            // Anything still buffered, including other SDKs' lists, gets a flush after
            // DELAY_MILLIS.
            if (checkShouldUpload()) {
                sendLogMessageDelayed();
            }
        }
    }

    /**
     * 间隔时间到，做上传
     */
    private void doUploadLog() {
        // Drains each SDK's list in chunks; the first failure schedules a retry and returns,
        // leaving that list and any lists not yet visited untouched.
        for (Map.Entry<String, List<LogMessage>> entry : messageListMap.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            List<LogMessage> logMessagesList = entry.getValue();
            while (logMessagesList.size() > 0) {
                // Chunk size comes from the oldest buffered message's config; 120 messages with
                // groupSize 50 go out as 50, 50, then 20.
                LogConfig logConfig = logMessagesList.get(0).logConfig;
                int dealSize = Math.min(logMessagesList.size(), logConfig.groupSize);
                try {
                    List<LogMessage> dealLogMessageList = logMessagesList.subList(0, dealSize);
                    tdsApiClient.post("", queries, headers, makeUploadJsonObject(dealLogMessageList));
                    logMessagesList.removeAll(dealLogMessageList);
                } catch (Exception e) {
                    sendLogMessageDelayed();
                    e.printStackTrace();
                    return;
                }
            }
        }
    }

    /**
     * 生成log上传的json
     * @throws JSONException
     */
    private JSONObject makeUploadJsonObject(List<LogMessage> logMessageList) throws JSONException {
        // Batch-level fields (__topic__, __source__, __tags__) come only from the first message's
        // config, while each log entry carries its own message, tag and SDK version.
        JSONObject result = new JSONObject();
        JSONArray logArray = new JSONArray();
        for (int i = 0; i < logMessageList.size(); i++) {
            LogMessage logMessage = logMessageList.get(i);
            LogConfig logConfig = logMessage.logConfig;
            if (i == 0) {
                result.put("__topic__", logConfig.sdkName);
                if (!TextUtils.isEmpty(logConfig.source)) {
                    result.put("__source__", logConfig.source);
                }
                JSONObject tags = new JSONObject();
                for (Map.Entry<String, String> tagEntry : logConfig.tagsMap.entrySet()) {
                    // Tags with an empty or null value are left out.
                    if (!TextUtils.isEmpty(tagEntry.getValue())) {
                        tags.put(tagEntry.getKey(), tagEntry.getValue());
                    }
                }
                result.put("__tags__", tags);
            }

            JSONObject log = new JSONObject();
            log.put("message", logMessage.message);
            if (!TextUtils.isEmpty(logMessage.customTag)) {
                log.put("logTag", logMessage.customTag);
            }
            //默认
            log.put("logType", "Debug");
            //SDK版本信息
            log.put("SDK_VERSION_CODE", String.valueOf(logConfig.sdkVersionCode));
            log.put("SDK_VERSION_NAME", logConfig.sdkVersionName);
            logArray.put(log);
        }
        // An empty list yields an object with no keys at all.
        if (logArray.length() > 0) {
            result.put("__logs__", logArray);
        }
        return result;
    }
}
