/*
 * Runs the game-facing JHStatistics calls on a Robolectric Activity, using the ids in the app's
 * manifest. Results are read back from the log lines written under the "TalkingData" tag. setUp
 * clears the cached channel and mounts external storage before init, so init can write the channel
 * file. The tests cover init, lifecycle forwarding, login events, and the delayed pay completion
 * on the main looper.
 */
package com.selvalin.junhaisdk.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import com.selvalin.junhaisdk.SdkInfoTest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The game's calls, with the ids of src/main/AndroidManifest.xml, read back from what the
 * TalkingData stand-in logged.
 */
@RunWith(RobolectricTestRunner.class)
public class JHStatisticsTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        SdkInfoTest.forgetChannel();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // setup() drives the Activity through create, start and resume before init runs.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        JHStatistics.init(activity);
    }

    /** What the stand-in logged, in order. */
    static List<String> reported(String prefix) {
        // Filtering by message prefix gives each assertion one kind of call, in logging order.
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TalkingData")) {
            if (item.msg.startsWith(prefix)) {
                lines.add(item.msg);
            }
        }
        return lines;
    }

    @Test
    public void initStartsTalkingDataWithManifestIdsAndStoresTheChannel() throws Exception {
        // init passes the statistics id, not JH_APPID, as the appId, together with the manifest
        // channel.
        assertEquals("[init appId=a1b2c3d4e5f6a7b8c9d0e1f2a3b4c5d6 channelId=1001]", reported("init").toString());
        // The channel file sits under external storage in a folder named after the JH app id, and
        // holds the channel plus a newline.
        File file = new File(Environment.getExternalStorageDirectory(), "junhai/statistics/10042/JUNHAI_CHANNEL_ID.DB");
        assertEquals("1001\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void lifecycleIsForwarded() {
        JHStatistics.onResume(activity);
        JHStatistics.onPause(activity);
        assertEquals("[onResume android.app.Activity]", reported("onResume").toString());
        assertEquals("[onPause android.app.Activity]", reported("onPause").toString());
    }

    @Test
    public void loginLogSetsTheAccountAndSendsTheEventWithDeviceFacts() {
        // With the flag false, the account is typed REGISTERED. The two-argument form below sets
        // no type and reports is_channel_account=true. The server comes from server_id in the JSON
        // extra.
        JHStatistics.loginLog("abc", "{\"server_id\":\"s7\"}", false);
        assertEquals("[setAccountType abc REGISTERED]", reported("setAccountType").toString());
        assertEquals("[setGameServer abc s7]", reported("setGameServer").toString());
        String event = reported("onEvent LoginLog").get(0);
        // The user id is prefixed with the channel and an underscore: "1001" and "abc" give
        // "1001_abc".
        assertTrue(event, event.contains("jh_user_id=1001_abc"));
        assertTrue(event, event.contains("jh_app_id=10042"));
        // Only the keys of imei, device_id and ip_addr are checked, since their values may be
        // empty on Robolectric.
        for (String fact : new String[] {"sdk_version=V_1.2.11.19", "imei=", "device_id=", "ip_addr=",
                "android_sdk_level=35", "android_version=15"}) {
            assertTrue(event, event.contains(fact));
        }
    }

    @Test
    public void loginLogOfChannelAccountWithoutServerId() {
        // An extra that isn't JSON yields the game server "unset".
        JHStatistics.loginLog("abc", "not json");
        assertEquals("[setGameServer abc unset]", reported("setGameServer").toString());
        assertTrue(reported("setAccountType").isEmpty());
        assertTrue(reported("onEvent LoginLog").get(0).contains("is_channel_account=true"));
    }

    @Test
    public void payLogRequestsTheChargeAndCompletesItAfterFiveSeconds() {
        JHStatistics.payLog("abc", 1999, "gems", "p1", "{}");
        String request = reported("onChargeRequest").get(0);
        // "onChargeRequest orderId=" is 24 characters, so the id runs from index 24 up to the next
        // space.
        String orderId = request.substring("onChargeRequest orderId=".length(), request.indexOf(' ', 24));
        assertEquals(63, orderId.length());
        // The amount 1999 becomes 19.99 CNY in the charge request, divided by 100. The PayLog
        // event below keeps the raw 1999.
        assertTrue(request, request.endsWith(" iapId=gems amount=19.99 CNY virtualCurrency=0.0 payment=Alipay"));
        String event = reported("onEvent PayLog").get(0);
        assertTrue(event, event.contains("amount=1999"));
        assertTrue(event, event.contains("jh_user_id=1001_abc"));

        // The completion is posted to the main looper with a 5000 ms delay. Nothing fires at 4999
        // ms, and the next millisecond reports onChargeSuccess with the same order id.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999));
        assertTrue(reported("onChargeSuccess").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("[onChargeSuccess orderId=" + orderId + "]", reported("onChargeSuccess").toString());
    }
}
