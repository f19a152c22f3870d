/*
 * Checks Security's digests against known MD5 and SHA-256 vectors for "abc", and checks that
 * encrypt yields one URL-safe Base64 RSA block without logging the plaintext.
 */
package com.selvalin.junhaisdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    @Test
    public void digestsAreLowerCaseHexOfKnownVectors() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Security.bytesToHex(Security.generateMD5("abc")));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                Security.bytesToHex(Security.generateSHA("abc")));
        // Each byte keeps its leading zero, so 0x0f prints as "0f", not "f".
        assertEquals("0fa0", Security.bytesToHex(new byte[] {0x0f, (byte) 0xa0}));
    }

    /**
     * A 128-byte result is one RSA block. Its input limit is 117 bytes, and 46 digits plus the 72
     * added characters make 118, so encrypt returns "".
     */
    @Test
    public void encryptGivesOneRsaBlockOrEmptyWhenTooLong() {
        String cipherText = Security.encrypt("uid=42&amount=100");
        assertEquals(128, Base64.decode(cipherText, Base64.URL_SAFE).length);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("uid=42"));
        }

        // 72 characters of "&digest=<hex>" are added, so 46 more leave no room in a 117-byte block
        assertEquals("", Security.encrypt("0123456789012345678901234567890123456789012345"));
    }
}
