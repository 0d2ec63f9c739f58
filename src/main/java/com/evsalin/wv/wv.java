/*
 * Activity that, when created, only sets the activity_wv layout as its content and adds no other
 * behavior.
 */
package com.evsalin.wv;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.evsalin.R;

public class wv extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wv);

    }

}
