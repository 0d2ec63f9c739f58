package android.support.v7.app;

import android.app.Activity;

/**
 * Stand-in for appcompat-v7's AppCompatActivity, which can't run here: its android.arch
 * dependencies are not served. A plain Activity.
 */
public class AppCompatActivity extends Activity {
}
