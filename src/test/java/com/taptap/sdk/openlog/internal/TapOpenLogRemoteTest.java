/*
 * Checks TapOpenLogRemote against a native core that appends one line per call to tapsdkcore.log.
 * setUp runs a single init for the whole class. Each test then reads only the lines added after it
 * started, while startConfig reads the first line, where the core recorded the init config.
 */
package com.taptap.sdk.openlog.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.tds.common.TapCommon;
import com.tds.common.TapConfig;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

/**
 * The native stand-in writes each call it gets to tapsdkcore.log. Only the first init counts: the
 * first test makes it, in a sandbox, for a test region and without a token.
 */
@RunWith(RobolectricTestRunner.class)
public class TapOpenLogRemoteTest {
    /**
     * Null until the first setUp runs, so it marks whether init has happened.
     */
    private static File coreLog;

    private final TapOpenLogRemote remote = TapOpenLogRemote.getInstance();
    private int linesBefore;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Set anew before each test, because commonVariablesWithoutAppContext clears it.
        TapCommon.setTapConfig(new TapConfig(context));
        if (coreLog == null) {
            // The isolated uid makes init see a sandbox, which gives env "sandbox". The uid is
            // reset right after, so later calls see a normal uid.
            ShadowProcess.setIsolatedUid();
            remote.init(context, true, 5, "client-1", null);
            ShadowProcess.reset();
            coreLog = new File(context.getFilesDir(), "tapsdk/tapsdkcore.log");
        }
        // Counted after the one-time init, so newLines leaves out the onAppStarted line and the
        // calls made by earlier tests.
        linesBefore = lines().size();
    }

    private static List<String> lines() throws Exception {
        return Files.readAllLines(coreLog.toPath());
    }

    private List<String> newLines() throws Exception {
        List<String> lines = lines();
        return lines.subList(linesBefore, lines.size());
    }

    private static JSONObject startConfig() throws Exception {
        // The first line is "onAppStarted " followed by the config as JSON; the prefix is stripped
        // before parsing.
        return new JSONObject(lines().get(0).replaceFirst("^onAppStarted ", ""));
    }

    @Test
    public void initStartsTheCoreOnce() throws Exception {
        remote.init(RuntimeEnvironment.getApplication(), false, 1, "client-2", "token");

        // The second init adds no line, and the stored config still holds client-1.
        assertEquals(List.of(), newLines());
        JSONObject config = startConfig();
        assertEquals("client-1 " + coreLog.getParent(), config.getString("client_id") + " " + config.getString("data_dir"));
    }

    @Test
    public void initConfigRules() throws Exception {
        JSONObject config = startConfig();
        // The null token passed to init shows up as an empty string.
        assertEquals("2 '' sandbox", config.getInt("region") + " '" + config.getString("client_token") + "' "
                + config.getString("env"));
        // Unlike getCommonParams, the start config's common block carries neither the screen size
        // nor the user id.
        assertFalse(config.getJSONObject("common").has("sr") || config.getJSONObject("common").has("tds_user_id"));
    }

    @Test
    public void sendOpenlogCarriesUserAndCommonVariables() throws Exception {
        remote.onLogin("user-9");
        remote.sendOpenlog("login", "click");
        remote.onLogout();
        remote.sendOpenlog("logout", "click");

        String common = remote.getCommonVariables();
        assertEquals("{\"network_type\":\"mobile\"}", common);
        // The user id rides on each event until onLogout; after that, "none" takes its place.
        assertEquals(List.of("onLogin user-9", "sendOpenlog login click user-9 " + common, "onLogout",
                "sendOpenlog logout click none " + common), newLines());
    }

    @Test
    public void appDurationCalls() throws Exception {
        remote.onForeground();
        remote.setExtraAppDurationParams("{\"level\":3}");
        remote.onBackground();
        remote.onAppStopped();

        assertEquals(List.of("onForeground", "setExtraAppDurationParams {\"level\":3}", "onBackground",
                "onAppStopped"), newLines());
    }

    @Test
    public void commonVariablesWithoutAppContext() {
        TapCommon.setTapConfig(null);
        // A null TapConfig yields an empty JSON object.
        assertEquals("{}", remote.getCommonVariables());
    }
}
