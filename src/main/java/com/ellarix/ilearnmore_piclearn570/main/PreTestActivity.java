/*
 * Shows no layout of its own: it refreshes the tracker, picks the next screen by whether level 1
 * holds any words, and finishes.
 */
package com.ellarix.ilearnmore_piclearn570.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ellarix.ilearnmore_piclearn570.progress.ProgressTracker;

/**
 * Starts the day: takes today's new words, then shows them, or goes to the test when there are none.
 */
public class PreTestActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProgressTracker tracker = ProgressTracker.instance;
        tracker.refresh();
        // Read after refresh, so the count reflects what refresh changed.
        startActivity(new Intent(this, tracker.countByLevel(1) > 0 ? MainItemGuideActivity.class : TestActivity.class));
        finish();
    }
}
