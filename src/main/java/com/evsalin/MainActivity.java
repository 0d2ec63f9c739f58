package com.evsalin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;

import java.io.File;

/**
 * Lists the config's sites above a banner ad, and sends the banner's events to analytics.
 */
public class MainActivity extends Activity implements EventLogger {

    /**
     * The saved config, read by SiteListFragment when its layout is inflated.
     */
    public static String configJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before setContentView, because inflating the layout builds SiteListFragment, which
        // reads configJson. It is null if no config was saved.
        configJson = getSharedPreferences("CONFIG", MODE_PRIVATE).getString("FULLCONFIG", null);
        setContentView(R.layout.activity_main);

        if (getIntent().getBooleanExtra("clearCache", false)) {
            // Only files directly in the cache directory go. A subdirectory that still holds files
            // isn't removed.
            for (File file : getCacheDir().listFiles()) {
                file.delete();
            }
        }
        if (getIntent().getBooleanExtra("showRateUs", false)) {
            showRateDialog();
        }
    }

    @Override
    public void logEvent(String eventString) {
        ((AnalyticsApplication) getApplication()).getTracker()
                .send(new HitBuilders.EventBuilder().setCategory("Ad").setAction(eventString).build());
    }

    /**
     * Asks the user to rate the app. Rating opens its store page and asks no more.
     */
    private void showRateDialog() {
        new AlertDialog.Builder(this)
                .setMessage("Ju p\u00eblqen aplikacioni? Na vler\u00ebsoni n\u00eb Google Play.")
                .setPositiveButton("Vler\u00ebso", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor e = getSharedPreferences("CONFIG", MODE_PRIVATE).edit();
                        e.putString("AskRate", "NoMore");
                        // commit writes at once, before the store page opens, so "NoMore" is kept
                        // even if the app is left right away.
                        e.commit();
                        splash.openStorePage(MainActivity.this, getPackageName());
                    }
                })
                .setNegativeButton("M\u00eb von\u00eb", null)
                .show();
    }
}
