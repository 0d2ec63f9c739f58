/*
 * Runs the splash screen end to end under Robolectric against a local ConfigServer that answers
 * with a given config. Each test checks the status report the server received, what was saved in
 * the CONFIG preferences, the views shown and the activities started. open() points the configUrl
 * property at a fresh server, launches splash, and waits until it finishes or hides its progress
 * bar, while nextStarted reads the started intents one at a time. JSONObject.put changes the
 * sample in place, so later steps in a test build on earlier ones.
 */
package com.evsalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import configserver.ConfigServer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private ConfigServer server;
    private JSONObject sample;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        StartApp.givePhone();
        sample = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/config.json")), "UTF-8"));
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        // Every test calls open(), which sets server, so there is always a server to stop here.
        server.stop();
    }

    private splash open(String config) throws Exception {
        // A second open in the same test stops the previous server before starting another.
        if (server != null) server.stop();
        server = new ConfigServer(config);
        // The property is set before launch, so the splash fetches its config from this server.
        System.setProperty("configUrl", server.url());
        final splash screen = StartApp.launchSplash();
        StartApp.runUntil(() -> screen.isFinishing() || screen.progressBar.getVisibility() == View.GONE);
        return screen;
    }

    private Intent nextStarted() {
        // getNextStartedActivity removes the intent it returns, so null means nothing was started
        // since the last read.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void firstOpenSavesTheConfigAndShowsItsNotice() throws Exception {
        splash screen = open(sample.toString());

        // On a fresh device, the report is expected to carry status_code 0, count the first open,
        // and send the Android id that givePhone set.
        assertEquals("0", server.lastReport.get("status_code"));
        assertEquals("1", server.lastReport.get("times_opened"));
        assertEquals("5e1f2a3b4c5d6e7f", server.lastReport.get("phone_id"));
        // The expected version 3 and visit id are saved along with the whole config text, which is
        // compared after trimming.
        assertEquals(3, prefs.getInt("configVersion", 0));
        assertEquals("v3", prefs.getString("visitId", null));
        assertEquals(sample.toString(), prefs.getString("FULLCONFIG", null).trim());

        assertEquals("Versioni i ri \u00ebsht\u00eb gati. P\u00ebrdit\u00ebsoni aplikacionin.", screen.messageView.getText().toString());
        assertEquals(View.VISIBLE, screen.messageView.getVisibility());
        assertEquals("Vazhdo", screen.okButton.getText().toString());
        assertEquals(View.VISIBLE, screen.okButton.getVisibility());
        assertEquals("Dyqani", screen.playStoreButton.getText().toString());
        assertEquals(View.VISIBLE, screen.playStoreButton.getVisibility());
        assertEquals("Faqja", screen.webButton.getText().toString());
        assertEquals(View.VISIBLE, screen.webButton.getVisibility());
        assertEquals(View.GONE, screen.tryAgainButton.getVisibility());

        // open_anyway_after: the main screen opens after the delay without a tap.
        assertEquals(null, nextStarted());
        // Five seconds of main-looper time are expected to cover the sample's open_anyway_after
        // delay, before which nothing had started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aCurrentSavedConfigIsApplied() throws Exception {
        String saved = sample.put("message", "E ruajtura").toString();
        // The server's answer differs from this saved copy only in "message", so both carry the
        // same version. The saved copy and its message are expected to be used and kept.
        prefs.edit().putInt("configVersion", 3).putString("FULLCONFIG", saved).commit();

        splash screen = open(sample.put("message", "E reja").toString());

        // The status_code here is the saved version, 3, where it was 0 when nothing was saved.
        assertEquals("3", server.lastReport.get("status_code"));
        assertEquals("E ruajtura", screen.messageView.getText().toString());
        assertEquals(saved, prefs.getString("FULLCONFIG", null));

        // A config without a message is applied without one.
        sample.remove("message");
        // Version 4 is above the saved 3, so this answer is expected to be applied and its version
        // saved.
        screen = open(sample.put("version", "4").toString());
        assertEquals(4, prefs.getInt("configVersion", 0));
        assertEquals(View.GONE, screen.messageView.getVisibility());
    }

    @Test
    public void openInstantlyStartsMainActivityWithRateAndCacheByOpenCount() throws Exception {
        String config = sample.put("open_instantly", "1").toString();
        // {opens before, asked no more (1), showRateUs, clearCache}
        int[][] cases = {{4, 0, 1, 0}, {7, 0, 1, 0}, {9, 0, 0, 1}, {15, 1, 0, 0}};
        // Each case writes timesOpened, and writes AskRate as "NoMore" or as "-", a value other
        // than that, then opens again. With open_instantly, the splash finishes at once and starts
        // MainActivity. With 4 or 7 opens before, it is expected to ask for a rating. With 9, it
        // clears the cache without asking. With 15 and NoMore, it does neither.
        for (int[] c : cases) {
            prefs.edit().putInt("timesOpened", c[0]).putString("AskRate", c[1] == 1 ? "NoMore" : "-").commit();
            assertTrue(open(config).isFinishing());
            Intent main = nextStarted();
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            assertEquals(c[2] == 1, main.getBooleanExtra("showRateUs", false));
            assertEquals(c[3] == 1, main.getBooleanExtra("clearCache", false));
        }
    }

    @Test
    public void theButtonsOpenTheMainScreenTheStoreAndTheWeb() throws Exception {
        splash screen = open(sample.toString());

        // The OK button is expected to start the main screen at once, without waiting for the
        // delay.
        screen.okButton.performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The open_anyway_after delay doesn't open the main screen a second time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(null, nextStarted());
        screen.playStoreButton.performClick();
        assertEquals("market://details?id=com.evsalin", nextStarted().getDataString());
        // The web button is expected to open AboutActivity with the title "Faqja" and an HTML page
        // that frames the sample's web address.
        screen.webButton.performClick();
        Intent about = nextStarted();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        assertEquals("Faqja", about.getStringExtra("TITLE"));
        assertTrue(about.getStringExtra("HTML").contains("<iframe src='http://example.com/'>"));

        // The version is raised to 4 so this answer is applied over the saved 3. With a
        // button_to_web_url that starts with "BROWSER,,", the web button is expected to open the
        // browser on the address, with %s filled by the CPU architecture name.
        screen = open(sample.put("version", "4").put("button_to_web_url", "BROWSER,,http://example.com/app-%s.apk").toString());
        screen.webButton.performClick();
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.com/app-" + NetUtils.getCpuArch() + ".apk", browser.getDataString());
        // Back leaves the app: the open_anyway_after delay doesn't open the main screen.
        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(null, nextStarted());
    }

    @Test
    public void anInvalidAnswerShowsTheErrorAndTryAgainFetchesAgain() throws Exception {
        // For an answer that is not JSON, the splash is expected to show its error message once
        // try again is enabled, and the first Tracker log line names the JSON failure.
        final splash screen = open("not json");
        StartApp.runUntil(() -> screen.tryAgainButton.isEnabled());

        assertEquals(screen.errorMessage, screen.messageView.getText().toString());
        assertEquals(View.VISIBLE, screen.tryAgainButton.getVisibility());
        assertTrue(screen.tryAgainButton.isEnabled());
        assertTrue(ShadowLog.getLogsForTag("Tracker").get(0).msg.contains("ERROR LOADING JSON"));

        server.lastReport = null;
        // Try again is expected to fetch anew, and the new report still counts one open.
        screen.tryAgainButton.performClick();
        StartApp.runUntil(() -> server.lastReport != null);
        assertEquals("1", server.lastReport.get("times_opened"));
    }

    @Test
    public void withoutNetworkTheNoInternetMessageShows() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the splash is expected to show noInternetMessage and never
        // contact the server, so lastReport stays null.
        shadowOf(cm).setActiveNetworkInfo(null);

        splash screen = open(sample.toString());

        assertEquals(screen.noInternetMessage, screen.messageView.getText().toString());
        assertEquals(View.VISIBLE, screen.tryAgainButton.getVisibility());
        assertEquals(null, server.lastReport);
    }
}
