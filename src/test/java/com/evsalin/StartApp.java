/*
 * Holds helpers shared by the splash and screen tests, plus a runnable test that walks the app
 * from splash to MainActivity and prints what each screen shows. start() reads a config file,
 * serves it from a local ConfigServer, launches splash through the launcher intent, waits for it,
 * and prints its message and visible buttons. It then lets any open_anyway_after delay pass. Only
 * when MainActivity was the next screen started does it open MainActivity with that intent and
 * print its rows and whether the banner shows.
 */
package com.evsalin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import configserver.ConfigServer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The start: runs the app against the config server replacement and prints what its screens show.
 * mvn test -Dtest=StartApp [-Dconfig=a config file; stubs/config.json by default]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Gives the device what a phone has and Robolectric's lacks: an Android id and a connected
     * network.
     */
    static void givePhone() {
        Application app = RuntimeEnvironment.getApplication();
        // The id goes into the Secure settings, so code that reads ANDROID_ID gets a fixed value.
        // The splash tests expect this value as phone_id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f2a3b4c5d6e7f");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Tests that want no network replace this connected Wi-Fi network with null after calling
        // givePhone.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the main looper, while background tasks answer, until done or 20 s have passed. */
    static void runUntil(BooleanSupplier done) throws InterruptedException {
        // On timeout the loop just returns, so the caller's checks fail instead of the run
        // hanging.
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // The sleep gives background threads time to answer, and idle() then runs whatever
            // they posted to the main looper.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static splash launchSplash() {
        // A MAIN intent in the LAUNCHER category, like the one the home screen sends. setup() then
        // runs create, start and resume.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(splash.class, launcher).setup().get();
    }

    @Test
    public void start() throws Exception {
        // The config property names a file path. Without it, the sample stubs/config.json is read.
        String config = new String(Files.readAllBytes(Paths.get(System.getProperty("config", "stubs/config.json"))), "UTF-8");
        ConfigServer server = new ConfigServer(config);
        try {
            givePhone();
            // The splash reads configUrl to find the server, so it is set before launch.
            System.setProperty("configUrl", server.url());
            final splash splashScreen = launchSplash();
            runUntil(() -> splashScreen.isFinishing() || splashScreen.progressBar.getVisibility() == View.GONE);

            System.out.println("== splash");
            if (splashScreen.messageView.getVisibility() == View.VISIBLE) {
                System.out.println("message: " + splashScreen.messageView.getText());
            }
            for (Button button : new Button[] {splashScreen.okButton, splashScreen.playStoreButton,
                    splashScreen.webButton, splashScreen.tryAgainButton}) {
                if (button.getVisibility() == View.VISIBLE) {
                    System.out.println("button: " + button.getText());
                }
            }
            // Skipped when the splash has already finished, as it does with open_instantly, or
            // when no config was loaded.
            if (!splashScreen.isFinishing() && splashScreen.config != null && splashScreen.config.openAnywayAfter > 0) {
                System.out.println("(waiting " + splashScreen.config.openAnywayAfter + " ms, open_anyway_after)");
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(splashScreen.config.openAnywayAfter));
            }

            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null || !MainActivity.class.getName().equals(next.getComponent().getClassName())) {
                return;
            }
            // The splash's own intent is reused, so its extras, such as showRateUs and clearCache,
            // reach MainActivity as they would on a device.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            System.out.println("== MainActivity");
            RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_view);
            // The RecyclerView's children are only the rows it has laid out, so a long list may
            // print only its first rows.
            for (int i = 0; i < list.getChildCount(); i++) {
                ViewGroup row = (ViewGroup) list.getChildAt(i);
                System.out.println("site: " + ((TextView) row.findViewById(R.id.title)).getText()
                        + " | " + ((TextView) row.findViewById(R.id.description)).getText()
                        + " | " + ((TextView) row.findViewById(R.id.url)).getText()
                        + " | icon: " + (((ImageView) row.findViewById(R.id.thumbnail)).getDrawable() != null ? "yes" : "none"));
            }
            // The banner counts as shown only while it is VISIBLE. Its failed load sets it to
            // GONE.
            System.out.println("banner shows: " + (main.findViewById(R.id.bannersizes_fb).getVisibility() == View.VISIBLE));
        } finally {
            server.stop();
        }
    }
}
