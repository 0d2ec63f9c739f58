/*
 * Tests NetUtils' static helpers one group at a time: JSON detection, two checks on
 * newline-separated histories of millisecond timestamps, the CPU architecture name, the status
 * report posted to a local ConfigServer, and the version lookup and substring counting. HOUR is an
 * hour in milliseconds and is used to build timestamps relative to now.
 */
package com.evsalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import configserver.ConfigServer;

import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetUtilsTest {
    private static final long HOUR = 3600000L;

    @Test
    public void isValidJsonTakesObjectsAndArrays() {
        // An object and an array are both expected to count as JSON, and an HTML fragment is not.
        assertTrue(NetUtils.isValidJson("{\"status\":\"OK\"}"));
        assertTrue(NetUtils.isValidJson("[1, 2]"));
        assertFalse(NetUtils.isValidJson("<html>"));
    }

    @Test
    public void timestampHistoriesAreStaleOrRecent() {
        long now = System.currentTimeMillis();
        // With a limit of 60, an empty history and a single stamp two hours old are expected to be
        // stale, but a history whose later stamp is a minute old is not.
        assertTrue(NetUtils.isStaleTimestamp("", 60));
        assertTrue(NetUtils.isStaleTimestamp("" + (now - 2 * HOUR), 60));
        assertFalse(NetUtils.isStaleTimestamp((now - 2 * HOUR) + "\n" + (now - 60000), 60));

        // Expected true for an empty history, for one stamp 13 hours old, and for stamps 72, 48
        // and 1 hours old. Expected false for one stamp an hour old and for stamps 240, 240 and 1
        // hours old.
        assertTrue(NetUtils.isRecentHistory(""));
        assertTrue(NetUtils.isRecentHistory("" + (now - 13 * HOUR)));
        assertFalse(NetUtils.isRecentHistory("" + (now - HOUR)));
        assertFalse(NetUtils.isRecentHistory((now - 240 * HOUR) + "\n" + (now - 240 * HOUR) + "\n" + (now - HOUR)));
        assertTrue(NetUtils.isRecentHistory((now - 72 * HOUR) + "\n" + (now - 48 * HOUR) + "\n" + (now - HOUR)));
    }

    @Test
    public void getCpuArchNamesTheArchitecture() {
        String arch = System.getProperty("os.arch");
        // getCpuArch follows the os.arch property. Each case swaps that property, and finally
        // restores it, so later tests see the real value.
        try {
            String[][] cases = {{"armv7l", "armv7"}, {"armv8l", "armv8"}, {"aarch64", "armv8"}, {"x86_64", "x86"}};
            for (String[] c : cases) {
                System.setProperty("os.arch", c[0]);
                assertEquals(c[1], NetUtils.getCpuArch());
            }
        } finally {
            System.setProperty("os.arch", arch);
        }
    }

    @Test
    public void sendStatusReportPostsTheDevicesDetails() throws Exception {
        ConfigServer server = new ConfigServer("{\"version\":\"2\"}");
        try {
            // The returned text is expected to be the server's body with a trailing newline. The
            // report fields are then read back from what the server received.
            assertEquals("{\"status\":\"OK\"}\n", NetUtils.sendStatusReport(2, server.url(), "12", "id7", 4));
            Map<String, String> report = server.lastReport;
            assertEquals("2", report.get("status_code"));
            assertEquals("12", report.get("app_version"));
            assertEquals("id7", report.get("phone_id"));
            assertEquals("4", report.get("times_opened"));
            assertEquals(Build.MANUFACTURER + " " + Build.MODEL, report.get("phone_name"));
            assertEquals(Build.VERSION.RELEASE, report.get("android_version"));
            assertEquals(Locale.getDefault().toString(), report.get("lang"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void versionCodesAndCounts() {
        // An unknown package is expected to give an empty string, not an exception, and the app's
        // own package gives "1".
        assertEquals("", NetUtils.getVersionCode(RuntimeEnvironment.getApplication().getPackageManager(), "no.such.app"));
        assertEquals("1", NetUtils.getVersionCode(RuntimeEnvironment.getApplication().getPackageManager(), "com.evsalin"));
        // The three-letter text holds two commas, so the count is 2.
        assertEquals(2, NetUtils.countOccurrences("a,b,c", ","));
    }
}
