/*
 * Checks SdkInfo's readers against the manifest meta-data and a Robolectric device, after the same
 * initSdk call that JHStatistics.init makes. Each test starts from a cleared channel cache and
 * mounted external storage. Tests change meta-data in place through the shadow package manager and
 * switch the storage state to steer each lookup. The channel tests rely on a fixed order: the
 * process-wide cache first, then the channel file, then the manifest, then an "UNSET_"
 * placeholder.
 */
package com.selvalin.junhaisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.Surface;

import java.lang.reflect.Field;
import java.net.InetAddress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * SdkInfo against the app's manifest (src/main/AndroidManifest.xml), as JHStatistics.init sets it up.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkInfoTest {
    /**
     * The bare 32-character statistics id. The getters return it whether the meta-data holds it as
     * is or behind a four-letter prefix.
     */
    private static final String ID_32 = "a1b2c3d4e5f6a7b8c9d0e1f2a3b4c5d6";
    private Application app;

    @Before
    public void setUp() throws Exception {
        // SdkInfo keeps the channel in a static field, so this must run before initSdk, or a
        // channel cached by an earlier test would mask the file and manifest values.
        forgetChannel();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        SdkInfo.initSdk(app);
    }

    /** Clears the channel that SdkInfo caches for the process. */
    public static void forgetChannel() throws Exception {
        Field channelId = SdkInfo.class.getDeclaredField("channelId");
        channelId.setAccessible(true);
        // Null is both the receiver, because the field is static, and the new value, which sends
        // the next getChannelId back to the file and the manifest.
        channelId.set(null, null);
    }

    /** The meta-data that getApplicationInfo hands out, to change in a test. */
    private Bundle metaData() {
        // The shadow package manager hands out this same Bundle, so putString or remove here
        // changes what SdkInfo reads next, with no reinstall.
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
    }

    @Test
    public void manifestIds() {
        assertEquals("10042", SdkInfo.getJHAppId());
        assertEquals("10042", SdkInfo.getJHAppIdOldVersion());
        assertEquals("example-app-key", SdkInfo.getJHAppKey());
        assertEquals("example-sign", SdkInfo.getJHSign());
        assertEquals("example-signup-sign", SdkInfo.getJHSignUpSign());
        assertEquals(ID_32, SdkInfo.getStatisticsId());

        // A "JHSI"-prefixed value is stripped back to the bare 32 characters.
        metaData().putString("JH_STATISTICS_ID", "JHSI" + ID_32);
        assertEquals(ID_32, SdkInfo.getStatisticsId());

        // With JH_STATISTICS_ID empty, getStatisticsId falls back to JH_APPID and strips its
        // "JHAP" prefix. getJHAppIdOldVersion strips it the same way, while getJHAppId returns the
        // raw value.
        metaData().putString("JH_STATISTICS_ID", "");
        metaData().putString("JH_APPID", "JHAP" + ID_32);
        assertEquals(ID_32, SdkInfo.getStatisticsId());
        assertEquals(ID_32, SdkInfo.getJHAppIdOldVersion());
        assertEquals("JHAP" + ID_32, SdkInfo.getJHAppId());
    }

    @Test
    public void channelComesFromTheCacheThenTheFileThenTheManifest() throws Exception {
        assertEquals("1001", SdkInfo.getChannelId());
        assertEquals("1001", SdkInfo.getChannelIdFromFile());

        // Writing "2002" to the file leaves getChannelId at the cached "1001", and getJHChannel
        // stays at the manifest's "1001". The file value shows only once the cache is cleared.
        assertTrue(SdkInfo.storeChannel2File("JUNHAI_CHANNEL_ID.DB", "2002"));
        assertEquals("2002", SdkInfo.getChannelIdFromFile());
        assertEquals("1001", SdkInfo.getChannelId());
        assertEquals("1001", SdkInfo.getJHChannel());
        forgetChannel();
        assertEquals("2002", SdkInfo.getChannelId());

        // With storage unmounted the file can't be read, so the cleared lookup drops through to
        // the manifest's "1001".
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertNull(SdkInfo.getChannelIdFromFile());
        forgetChannel();
        assertEquals("1001", SdkInfo.getChannelId());
    }

    @Test
    public void channelFromManifestFallsBackToTheOldKeyThenThePlaceholder() throws Exception {
        // Under the old "Channel ID" key, getChannelFromXML still finds "3003", but getJHChannel
        // ignores that key and gives its placeholder.
        metaData().remove("JUNHAI Channel");
        metaData().putString("Channel ID", "3003");
        assertEquals("3003", SdkInfo.getChannelFromXML());
        assertTrue(SdkInfo.getJHChannel().startsWith("UNSET_"));

        // With neither key, no readable file and no cache, a fresh initSdk leaves getChannelId at
        // the "UNSET_" placeholder.
        metaData().remove("Channel ID");
        assertNull(SdkInfo.getChannelFromXML());
        forgetChannel();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        SdkInfo.initSdk(app);
        assertTrue(SdkInfo.getChannelId().startsWith("UNSET_"));
    }

    @Test
    public void deviceFacts() throws Exception {
        // Robolectric runs this test at API level 35, which the release string reports as "15".
        assertEquals(35, SdkInfo.getAndroidSDKInt());
        assertEquals("15", SdkInfo.getAndroidVersion());
        assertEquals(Surface.ROTATION_0, SdkInfo.getRotation());

        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("861234567890123");
        assertEquals("861234567890123", SdkInfo.getIMEI());
        // The device id is derived from the IMEI. It stays the same across calls and changes when
        // the IMEI changes.
        Object deviceId = SdkInfo.getDeviceID();
        assertEquals(deviceId, SdkInfo.getDeviceID());
        shadowOf(tm).setDeviceId("869999999999999");
        assertNotEquals(deviceId, SdkInfo.getDeviceID());

        // Under Robolectric there may be no usable interface, so null is allowed. A returned
        // address must not be loopback.
        String ip = SdkInfo.getLocalIpAddress();
        assertTrue(ip, ip == null || !InetAddress.getByName(ip).isLoopbackAddress());

        // A read-only mount counts as readable but not writable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        assertTrue(SdkInfo.isExternalStorageReadable());
        assertFalse(SdkInfo.isExternalStorageWritable());
    }
}
