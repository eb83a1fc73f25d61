/*
 * Runs a local HTTP server that records each posted batch with its path and headers, and sends
 * logs through TdsLogger. Tests drive the log thread by idling every looper, and move time with
 * ShadowSystemClock to trigger the delayed flush. Method names fix the run order, so buffers left
 * by one test do not spill into the next.
 */
package com.tds.common.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.tds.common.log.entities.LogConfig;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Logs go to a log store on 127.0.0.1 through the https stand-in. The log thread and its buffers
 * outlive each test: each test leaves its buffer empty, and the one that fills it runs last.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TdsLoggerTest {
    /**
     * Filled on the server's thread and read by the tests, so it must be thread-safe.
     */
    private static final LinkedBlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();
    /**
     * Read by the server's thread for each request; tests set it to 500 to make posts fail.
     */
    private static volatile int status = 200;

    @BeforeClass
    public static void startLogStore() throws Exception {
        // Port 0 lets the system choose a free port, which is published below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            int code = status;
            try {
                JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(),
                        StandardCharsets.UTF_8));
                // Each header value prints as a list, hence the brackets in the expected text.
                request.put("request", exchange.getRequestURI().getPath() + " "
                        + exchange.getRequestHeaders().get("x-log-apiversion")
                        + exchange.getRequestHeaders().get("x-log-bodyrawsize")
                        + exchange.getRequestHeaders().get("Content-Type"));
                received.add(request);
            } catch (Exception e) {
                // A body that is not JSON is answered with 400 and not recorded.
                code = 400;
            }
            // -1 means the response has no body.
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
        });
        server.start();
        System.setProperty("logstore.port", String.valueOf(server.getAddress().getPort()));
    }

    private static void log(String sdkName, int groupSize, String... messages) {
        for (String message : messages) {
            // Only "first" carries a tag. The expected body shows logTag on that message alone,
            // and the tag with an empty value dropped.
            TdsLogger.log(new LogConfig(sdkName, "unit", Map.of("channel", "test", "empty", ""), groupSize, 30,
                    "3.0.0"), message, message.equals("first") ? "tag-1" : null);
        }
    }

    /** The next batch that arrived by the time the loopers, the log thread's too, are idle. */
    private static JSONObject next() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        // poll does not wait: null means nothing was posted by the time the loopers went idle.
        return received.poll();
    }

    private static void afterDelay() {
        // Once the clock has moved past DELAY_MILLIS, the next idle runs any work that was delayed
        // by that much.
        ShadowSystemClock.advanceBy(Duration.ofMillis(LogHandler.DELAY_MILLIS));
    }

    private static String messages(JSONObject batch) throws Exception {
        JSONArray logs = batch.getJSONArray("__logs__");
        StringBuilder result = new StringBuilder(batch.getString("__topic__"));
        for (int i = 0; i < logs.length(); i++) {
            // For example, topic "leftover" with two logs gives "leftover one,two".
            result.append(i == 0 ? " " : ",").append(logs.getJSONObject(i).getString("message"));
        }
        return result.toString();
    }

    @Test
    public void a_batchOfGroupSizeIsPosted() throws Exception {
        log("batch", 2, "first", "second");

        assertEquals("{\"__topic__\":\"batch\",\"__source__\":\"unit\",\"__tags__\":{\"channel\":\"test\"},"
                + "\"__logs__\":[{\"message\":\"first\",\"logTag\":\"tag-1\",\"logType\":\"Debug\","
                + "\"SDK_VERSION_CODE\":\"30\",\"SDK_VERSION_NAME\":\"3.0.0\"},{\"message\":\"second\","
                + "\"logType\":\"Debug\",\"SDK_VERSION_CODE\":\"30\",\"SDK_VERSION_NAME\":\"3.0.0\"}],"
                + "\"request\":\"\\/logstores\\/app-logs\\/track [0.6.0][3145728][application\\/json]\"}",
                next().toString());
    }

    @Test
    public void b_leftoversGoOutAfterTheDelay() throws Exception {
        log("leftover", 3, "one", "two");
        // Two messages out of a groupSize of three: the batch stays until the delay.
        assertNull(next());

        afterDelay();
        assertEquals("leftover one,two", messages(next()));
    }

    @Test
    public void c_failedPostKeepsItsBatch() throws Exception {
        status = 500;
        log("retry", 2, "one", "two");
        // The 500 still reaches the server, so the batch is recorded once here.
        assertEquals("retry one,two", messages(next()));

        status = 200;
        afterDelay();
        // The same two messages are posted again after the delay, and the null below shows there
        // is no third copy.
        assertEquals("retry one,two", messages(next()));
        assertNull(next());
    }

    @Test
    public void d_sdkNamesAreBatchedApart() throws Exception {
        log("left", 2, "l1");
        log("right", 2, "r1");
        log("left", 2, "l2");
        log("right", 2, "r2");

        // Each name keeps its own list, which fills at its second message. left fills first, so it
        // arrives first.
        assertEquals("left l1,l2", messages(next()));
        assertEquals("right r1,r2", messages(next()));
    }

    @Test
    public void z_fullListTakesNoMore() throws Exception {
        status = 500;
        for (int i = 0; i < LogHandler.MESSAGES_EXCEED; i++) {
            log("full", LogHandler.MESSAGES_EXCEED, "m" + i);
        }
        // The list is full and the post fails, so every message stays.
        assertEquals(LogHandler.MESSAGES_EXCEED, next().getJSONArray("__logs__").length());

        // A list with room would take this one and post its first groupSize again.
        log("full", LogHandler.MESSAGES_EXCEED, "more");
        assertNull(next());
        status = 200;
        afterDelay();
        // Still MESSAGES_EXCEED logs after the delay, and nothing arrives after this batch.
        assertEquals(LogHandler.MESSAGES_EXCEED, next().getJSONArray("__logs__").length());
        assertNull(next());
    }
}
