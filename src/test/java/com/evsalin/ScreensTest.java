/*
 * Drives MainActivity, AboutActivity and wv under Robolectric against the stored sample config.
 * setUp gives the device an Android id and a network. It then saves stubs/config.json as
 * FULLCONFIG before any activity starts, because MainActivity reads that preference in onCreate.
 * Each test opens a screen, taps what it needs, and checks views, started intents, preferences and
 * the ad event actions logged under the Tracker tag.
 */
package com.evsalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsalin.wv.wv;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private Context app;

    @Before
    public void setUp() throws Exception {
        StartApp.givePhone();
        app = RuntimeEnvironment.getApplication();
        String sample = new String(Files.readAllBytes(Paths.get("stubs/config.json")), "UTF-8");
        app.getSharedPreferences("CONFIG", Context.MODE_PRIVATE).edit().putString("FULLCONFIG", sample).commit();
    }

    private MainActivity openMain(Intent intent) {
        // setup() takes the activity through create, start and resume. The 100 ms of main-looper
        // time lets work posted during startup, such as the banner's load, run before the checks.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return main;
    }

    private List<String> adEvents() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
            // Keeps only the word after "action=" in each logged line, so the list holds the event
            // actions in the order they were logged.
            events.add(item.msg.replaceAll(".*action=(\\w+).*", "$1"));
        }
        return events;
    }

    @Test
    public void mainActivityListsTheSitesAboveTheBanner() {
        MainActivity main = openMain(new Intent(app, MainActivity.class));

        RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_view);
        // All three sample sites are expected to be laid out. The third row's texts and its
        // 16-pixel-wide decoded icon come from the sample config.
        assertEquals(3, list.getChildCount());
        View row = list.getChildAt(2);
        assertEquals("Moti", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("Parashikimi i motit", ((TextView) row.findViewById(R.id.description)).getText().toString());
        assertEquals("http://example.com/moti", ((TextView) row.findViewById(R.id.url)).getText().toString());
        assertEquals(16, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.thumbnail)).getDrawable()).getBitmap().getWidth());

        row.findViewById(R.id.recLayout).performClick();
        // getNextStartedActivity returns and removes the next intent the activity started, so this
        // reads the intent sent by the tap.
        assertEquals(wv.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        View banner = main.findViewById(R.id.bannersizes_fb);
        assertEquals(View.VISIBLE, banner.getVisibility());
        ((ViewGroup) banner).getChildAt(0).performClick();
        // Showing the banner is expected to log "shwf", and the tap on its first child "clk", in
        // that order.
        assertEquals(Arrays.asList("shwf", "clk"), adEvents());
    }

    @Test
    public void theBannerHidesWhenItsAdFails() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the banner is expected to be gone and to log "hdn" and then
        // "erf".
        shadowOf(cm).setActiveNetworkInfo(null);

        MainActivity main = openMain(new Intent(app, MainActivity.class));

        assertEquals(View.GONE, main.findViewById(R.id.bannersizes_fb).getVisibility());
        assertEquals(Arrays.asList("hdn", "erf"), adEvents());
    }

    @Test
    public void rateDialogAsksNoMoreAndClearCacheEmptiesTheCache() throws Exception {
        File cached = new File(app.getCacheDir(), "page.html");
        // The file must exist before MainActivity starts, because clearCache empties the cache
        // directory during onCreate.
        assertTrue(cached.createNewFile());

        MainActivity main = openMain(new Intent(app, MainActivity.class)
                .putExtra("showRateUs", true).putExtra("clearCache", true));

        assertFalse(cached.exists());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the click's posted work, so the dialog has closed before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("NoMore", app.getSharedPreferences("CONFIG", Context.MODE_PRIVATE).getString("AskRate", null));
        // The rate button is also expected to open the app's store page through its market URL.
        assertEquals("market://details?id=com.evsalin", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void aboutActivityShowsThePageWithItsTitleAndWvOpens() {
        String html = "<html><body><iframe src='http://example.com/'></iframe></body></html>";
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                new Intent(app, AboutActivity.class).putExtra("HTML", html).putExtra("TITLE", "Faqja")).setup().get();

        assertEquals("Faqja", about.getTitle().toString());
        WebView webView = (WebView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        // The shadow keeps the last data handed to loadDataWithBaseURL, so the page is checked as
        // it was sent, without rendering.
        assertEquals(html, shadowOf(webView).getLastLoadDataWithBaseURL().data);

        // wv is expected to start with no extras and stay open.
        assertFalse(Robolectric.buildActivity(wv.class).setup().get().isFinishing());
    }
}
